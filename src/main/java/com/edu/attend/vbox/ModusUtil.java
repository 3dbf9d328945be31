/*
 * Hex, checksum and character-code helpers for framing device commands, plus console and file
 * output. getCRC and getBCC take the hex body built in CmdUtils and turn it into bytes through
 * toBytes or StringUtils.hextoBytes. They return uppercase hex check digits. getCRC_16CheckSum
 * instead sums the bytes and relies on hexInt and format. The character helpers convert between
 * text, char codes and comma-separated lists, and the private digit table is the only field, only
 * ever read.
 */
package com.edu.attend.vbox;

import com.edu.attend.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ModusUtil {

    /**
     * 字节数组转成指定格式字符串
     * @param data
     * @param length
     * @return
     */
    public static String byteToStr(byte[] data, int length) {
        String str = "";
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF keeps bytes of 80 or more positive, so (byte) 0xFF gives "FF"
            // rather than "ffffffff"; {0x0A, (byte) 0xFF} becomes "0AFF". A length beyond
            // data.length throws.
            String tem = Integer.toHexString(data[i] & 0xFF);
            tem = (tem.length() == 1) ? ("0" + tem) : tem;
            str += tem.toUpperCase();
        }
        return str;
    }

    //制作数组
    public static byte[] toBytes(String source) {
        // Two hex digits a byte, leading zero bytes and bytes of 80 or more kept as they are.
        return StringUtils.hextoBytes(source);
    }

    /**
     * 得到CRC16校验码
     * @param valString
     *            要校验的字串
     * @return
     */
    public static String getCRC(String valString) {
        byte bytes[] = toBytes(valString);
        // Modbus CRC-16: start at 0xFFFF and XOR each byte into the low end. Then shift right
        // eight times, XORing the reflected polynomial 0xA001 whenever the bit shifted out was 1.
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        for (i = 0; i < bytes.length; i++) {
            CRC ^= (bytes[i] & 0xff);
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x00000001) != 0) {
                    CRC >>= 1;
                    CRC ^= POLYNOMIAL;
                } else {
                    CRC >>= 1;
                }
            }
        }

        String crcStr = Integer.toHexString(CRC);
        // Pads to four digits so the substrings below always have four chars to cut: 0xAB becomes
        // "00ab".
        if (crcStr.length() == 1) {
            crcStr = "000" + crcStr;
        } else if (crcStr.length() == 2) {
            crcStr = "00" + crcStr;
        } else if (crcStr.length() == 3) {
            crcStr = "0" + crcStr;
        }

        // Swaps to low byte first: CRC 0x1234 is returned as "3412", and "00ab" as "AB00".
        return (crcStr.substring(2, 4) + crcStr.substring(0, 2)).toUpperCase();

    }


    /**
     * 取十六进制字符串的累加校验和
     *
     * @param s
     * @return
     */
    public static String getCRC_16CheckSum(String s) {
        // Null, empty and odd-length input all return "00", the same text as a real sum whose low
        // byte is zero.
        if (s == null || s.equals("")) {
            return "00";
        }
        s = s.replaceAll(" ", "");
        int total = 0;
        int len = s.length();
        int num = 0;
        if (len % 2 != 0) {
            return "00";
        }
        while (num < len) {
            String temp = s.substring(num, num + 2);
            // A plain byte sum: "FF 02" adds 255 and 2 to make 257.
            total += Integer.parseInt(temp, 16);
            num = num + 2;

        }
        String hexString = hexInt(total);
        // Keeps the last two digits of hexInt, so 257 gives "0101" and then "01"; letters come out
        // lowercase because format does not upper-case them.
        return hexString.substring(hexString.length() - 2, hexString.length());
    }

    /**
     *  将整数转换为按字节分组的16进制字符串
     * @param n
     * @return
     */
    public static String hexInt(int n) {

        // Peels one byte per call from the low end: 70000 splits into 273 and 112, and 273
        // recurses into 1 and 17, giving "01", "11" and "70", that is "011170".
        int div = n / 256;

        int mod = n % 256;
        if (div > 255) {
            return hexInt(div) + format(mod);
        } else {
            return format(div) + format(mod);
        }
    }

    public static String format(int num) {

        // Only single digits are padded; values over 255 pass through with more than two digits.
        String hex = Integer.toHexString(num);

        if (hex.length() < 2) {
            hex = "0" + hex;
        }

        return hex;

    }

    /**
     *  BCC校验码计算
     * @param b
     * @return
     */
    public static String getBCC(byte[] b) {
        byte[] BCC = new byte[1];

        for (int i = 0; i < b.length; i++) {
            // XOR of every byte, so an empty array gives "00" and {0x12, 0x34} gives "26".
            BCC[0] ^= b[i];
        }

        String tempValue = Integer.toHexString(BCC[0] & 0xFF);
        String s = "";

        if (tempValue.length() == 1) {
            s += "0" + tempValue;
        } else {
            s += tempValue;
        }
        s = s.toUpperCase();
        return s;
    }


    private static String hexString = "0123456789ABCDEF";



    public static String decode(String bytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(
                bytes.length() / 2);
        // 将每2位16进制整数组装成一个字节
        for (int i = 0; i < bytes.length(); i += 2)
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString
                    .indexOf(bytes.charAt(i + 1))));
        // The bytes become text through the platform default charset.
        return new String(baos.toByteArray());
    }

    /**
     *  String 的字符串转换成unicode的String
     * @param strText
     * @return
     */
    public static String toHexString(String strText) {
        String hexStr = "";
        for (int i = 0; i < strText.length(); i++) {
            // Each char code is written in hex without padding, so "A\n" gives "41a".
            hexStr += Integer.toHexString(strText.charAt(i));
        }
        return hexStr;
    }

    /**
     * int转字符
     *
     * @param ascii
     * @return
     */
    public static char ascii2Char(int ascii) {
        return (char) ascii;
    }

    /**
     * ascii -> String
     * @param array
     * @return
     */
    public static String ascii2String(int[] array) {
        StringBuffer sbu = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            sbu.append(ascii2Char(array[i]));
        }
        return sbu.toString();
    }

    public static String ascii2String(String asciisTemp) {
        // String.split drops trailing empty strings, so the "72,105," that getIntArrayString
        // produces reads back as "Hi"; any part that is not an integer throws
        // NumberFormatException.
        String[] asciis = asciisTemp.split(",");
        StringBuffer sbu = new StringBuffer();
        for (int i = 0; i < asciis.length; i++) {
            sbu.append(ascii2Char(Integer.parseInt(asciis[i])));
        }
        return sbu.toString();
    }

    public  static int char2ASCII(char ch){
        return ch;
    }

    public static int[] string2ASCII(String str){
        // Null or empty input returns null rather than an empty array.
        if(str==null||"".equals(str))
            return null;
        char[] chars = str.toCharArray();
        int[] ascii = new int[chars.length];

        for(int i=0;i<chars.length;i++){
            ascii[i] = char2ASCII(chars[i]);
        }
        return ascii;
    }


    public static String getIntArrayString(int[] array){
        return getIntArrayString(array, ",");
    }
    public static String getIntArrayString(int[] array, String separator){
        StringBuffer sbu = new StringBuffer();
        for(int i=0; i < array.length; i++){
            // The separator follows every item, the last one included: {1, 2} gives "1,2,".
            sbu.append(array[i]).append(separator);
        }
        return sbu.toString();
    }

    public static String getASCII(int start, int end){
        StringBuffer sbu = new StringBuffer();
        int i = start;
        // end is exclusive, and a newline follows each code that is a multiple of 10, so the first
        // line can hold fewer than ten entries.
        while(i < end){
            sbu.append(i).append(":").append((char)i).append("\t");
            if(i % 10 == 0){
                sbu.append("\n");
            }
            i++;
        }
        return sbu.toString();
    }

    public static String getCHASCII(int start , int end){
        // Lists codes from 0x4E00 up to but not including 0x9FA5 through getASCII.
        return getASCII(0x4E00, 0x9FA5);
    }

    public static void showASCII(int start, int end){
        int i = start;
        while(i < end){
            System.out.print((char)i + "\t");
            if(i % 10 == 0){
                System.out.println();
            }
            i++;
        }
    }

    public static void showCHASCII(){
        showASCII(0x4E00, 0x9FA5);
    }

    public static void showIntArray(int[] array){
        showIntArray(array, ",");
    }
    public static void showIntArray(int[] array, String separator){
        for(int i=0; i < array.length; i++){
            System.out.print(array[i] + separator);
        }
    }



    public static void createFile(String filePath, String context) throws IOException{
        StringBuffer sb = new StringBuffer();
        sb.append(filePath);
        String path = sb.toString();
        File f = new File(path);
        // A missing file is created first; FileWriter then replaces any existing content, and
        // println adds a line separator after context.
        if(!f.exists()){
            f.createNewFile();
        }
        FileWriter fw = new FileWriter(f);
        PrintWriter out = new PrintWriter(fw);
        out.println(context);
        // Closing the PrintWriter already closes fw, so the second close has no further effect.
        out.close();
        fw.close();
    }

}
