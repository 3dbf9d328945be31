/*
 * Pairs numeric license error codes 1 to 6 with message strings; each int constant sits next to
 * the message for the same case.
 */
package com.dorteto.adv.library.verifylicense;

public class VLConstants {
  public static final int INT_INIT_FAIL = 1;
  //验证license初始化失败
  public static final String STRING_INIT_FAIL = "Verify License Init Fail";

  /**
   * TIME_IS_SHORT and FIND_ADDRESS_FAIL lack the INT_ prefix but are codes in the same 1 to 6
   * sequence.
   */
  public static final int TIME_IS_SHORT = 2;
  //距离上次申请的时间太短
  public static final String STRING_TIME_IS_SHORT = "Verify License Time is Short";

  public static final int INT_CHECK_APMSG_FAIL = 3;
  //验证返回的认证信息失败
  public static final String STRING_CHECK_APMSG_FAIL =
      "Verify License check info msg fail";

  public static final int INT_CRYPT_APPLY_FAIL = 4;
  //对申请报文进行加密失败
  public static final String STRING_CRYPT_APPLY_FAIL = "Crypt Apply fail";

  public static final int FIND_ADDRESS_FAIL = 5;
  //find address fail
  public static final String STRING_FIND_ADDRESS_FAIL = "Find Address fail";

  /**
   * Code 6 pairs with STRING_LICENSE_DISABLE.
   */
  public static final int LICENSE_DISABLE = 6;
  public static final String STRING_LICENSE_DISABLE = "License disable";

  private static int BASE;
}
