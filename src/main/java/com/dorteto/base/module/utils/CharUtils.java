/*
 * Each character is, with equal chance, a random uppercase letter, lowercase letter or digit; a
 * length of zero or less gives an empty string.
 */
package com.dorteto.base.module.utils;

import java.util.Random;

/**
 * 随机字符串工具
 */
public class CharUtils {

  public static String getRandomString(int length) { //length表示生成字符串的长度
    Random random = new Random();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < length; i++) {
      int number = random.nextInt(3);
      long result = 0;
      switch (number) {
        case 0:
          // 65 plus up to 25, rounded, gives codes 65 to 90, 'A' to 'Z'; the next case does the
          // same from 97 for 'a' to 'z'.
          result = Math.round(Math.random() * 25 + 65);
          sb.append(String.valueOf((char) result));
          break;
        case 1:
          result = Math.round(Math.random() * 25 + 97);
          sb.append(String.valueOf((char) result));
          break;
        case 2:
          sb.append(String.valueOf(new Random().nextInt(10)));
          break;
        default:
          break;
      }
    }
    return sb.toString();
  }

}
