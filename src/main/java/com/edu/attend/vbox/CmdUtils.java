/*
 * Builds hex-string command frames for a device addressed by a decimal number. Every builder
 * except getPlayCMD lays out a body that starts with "10", then the device number in hex and fixed
 * fields. It takes ModusUtil.getCRC over that body, then prefixes "FEFE" and appends the CRC.
 * getPlayCMD instead wraps encoded text in an "FE" frame closed by a ModusUtil.getBCC XOR byte.
 * strToHexString and intToHexString turn numbers into even-length uppercase hex for the fields,
 * and nothing but the log tag is shared between calls.
 */
package com.edu.attend.vbox;

import android.util.Log;

import com.edu.attend.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CmdUtils {
    private static final String TAG = CmdUtils.class.getName();

    /**
     * 播放语音命令
     * @param Devno 设备编号
     * @param original 需要播放的语音txt
     * @return 生成完整命令
     */
    public static String getPlayCMD(String Devno, String original) {
        try {
            // The text from GbkCode.encode, with every '%' removed, is then handled as hex digits,
            // so half its length is the byte count n.
            original = GbkCode.encode(original).replace("%", "");
            // For n text bytes, textLen is n + 3 and dataLen is n + 6, one more than the n + 5
            // bytes of tempData; 4 text bytes give "07" and "0A".
            int dataLen = original.length() / 2 + 6;
            int textLen = original.length() / 2;
            textLen = textLen + 3;
            getHour();
            String tempData = "FD00" + intToHexString(textLen) + "01" + "01" + original;
            // The BCC covers only tempData, not the "FE", device, "03" or length fields written
            // before it.
            String cmd = "FE" + strToHexString(Devno) + strToHexString("03") + intToHexString(dataLen) + tempData + ModusUtil.getBCC(StringUtils.hextoBytes(tempData));
            Log.e(TAG, "GBKStrToHexStr: " + cmd);
            return cmd;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 音量调节 和 设备下发
     * @param Devno 设备编号
     * @param Volume  音量大小
     * @param DevType  设备参数
     * @return 生成完整命令
     */
    public static String getVolumeAndDeviceNOCMD(String Devno, String Volume, String DevType) {
        String strTemp = "00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        // Dropping the spaces leaves a fixed run of '0' digits that goes after the device type.
        String zeroPadding = strTemp.replace(" ", "");

        StringBuilder sb = new StringBuilder();
        sb.append("10");

        String devno = strToHexString(Devno);
        // Devno is parsed as a decimal integer, so "16" becomes "10"; a non-numeric value throws
        // NumberFormatException from strToHexString.
        sb.append(devno).append("5C08").append("6057").append("00000000");
        // Volume is converted the same way, so "100" becomes "64"; the fields around it are fixed.
        sb.append(strToHexString(Volume)).append("0003000000000000000000");
        sb.append(strToHexString(DevType)).append(zeroPadding);
        // The CRC must be taken before "FEFE" is inserted.
        String crc16 = ModusUtil.getCRC(sb.toString());
        sb.insert(0, "FEFE");
        sb.append(crc16);
        return sb.toString();
    }

    /**
     * 钉子下发
     * @param Devno 设备编号
     * @param DevType  设备参数
     * @return 生成完整命令
     */
    public static String getPublicDeviceCMD(String Devno, String DevType) {
        String strTemp = "00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        String zeroPadding = strTemp.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        sb.append("10");
        String devno = strToHexString(Devno);
        sb.append(devno).append("5C08").append("6057").append("00000000");
        // Differs from the volume frame only in the two bytes before "03": here "01" and "7F"
        // (from "1" and "127") take the place of the converted Volume and "00".
        sb.append(strToHexString("1")).append(strToHexString("127")).append("03000000000000000000");
        sb.append(strToHexString(DevType)).append(zeroPadding);
        String crc16 = ModusUtil.getCRC(sb.toString());
        sb.insert(0, "FEFE");
        sb.append(crc16);
        return sb.toString();
    }

    /**
     * 框子恢复出厂设置
     * @param Devno
     * @return
     */
    public static String getResetDeviceCMD(String Devno) {
        StringBuilder sb = new StringBuilder();
        sb.append("10");
        String devno = strToHexString(Devno);
        // Short frames carry no zero padding. The CRC is taken before "FEFE" here too.
        sb.append(devno).append("0A").append("08").append("9E");
        sb.append("500000");
        String crc16 = ModusUtil.getCRC(sb.toString());
        sb.insert(0, "FEFE");
        sb.append(crc16);
        return sb.toString();

    }

    /**
     * 返回当前的小时计算
     *
     * @return
     */
    public static String getHour() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        Date date = new Date();
        String hour = sdf.format(date);
        // "HH" yields 0 to 23, so the result runs from 3 to 95; hour 14 gives "59".
        int hour2 = Integer.valueOf(hour) * 4 + 3;
        return String.valueOf(hour2);
    }


    /**
     * 字符串转换，例如转换到16进制的"64"
     * @param str 需要转换的字符串
     * @return 转换后的字符串
     */
    private static String strToHexString(String str) {
        // Parses str as a decimal int, then pads an odd-length hex result with one '0': "10" gives
        // "0A" and "300" gives "012C". Null or non-numeric input throws NumberFormatException.
        str = Integer.toHexString(Integer.valueOf(str));
        if (str.length() % 2 > 0) {
            str = "0" + str;
        }
        str = str.toUpperCase();
        Log.d(TAG, ": " + str);
        return str;
    }

    /**
     * 整数转换为16进制字符串
     * @param length 需要转换的数值
     * @return
     */
    private static String intToHexString(int length) {
        // Same padding for a value already held as an int: 7 gives "07", 300 gives "012C".
        String hexString = Integer.toHexString(length);
        if (hexString.length() % 2 > 0) {
            hexString = "0" + hexString;
        }
        hexString = hexString.toUpperCase();
        Log.e(TAG, ": " + hexString);
        return hexString;
    }

    /**
     * 换Mac地址原来的MAC地址命令
     *
     * @param macOld 老的MAC 要换掉的
     * @param macNew 新的MAC地址
     * @return 命令
     */
    public static String changeDevice(String macOld, String macNew) {
        String strTemp = "00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
        String zeroPadding = strTemp.replace(" ", "");

        StringBuilder sb = new StringBuilder();
        sb.append("10");

        // Both MAC arguments must be decimal integer strings, since strToHexString parses them
        // with Integer.valueOf.
        String macOldHex = strToHexString(macOld);

        sb.append(macOldHex).append("5C08").append("6057").append("00000000");
        // The new value is written twice in a row, and the field after the fixed run is always
        // "01".
        sb.append(strToHexString(macNew)).append(strToHexString(macNew)).append("03000000000000000000");
        sb.append(strToHexString("1")).append(zeroPadding);
        String crc16 = ModusUtil.getCRC(sb.toString());
        sb.insert(0, "FEFE");
        sb.append(crc16);
        return sb.toString();
    }

    /**
     * 打开中集的模式
     * @param DevNO
     * @return
     */
    public static String openZhongJiModel(String DevNO){

        StringBuilder sb = new StringBuilder();
        sb.append("10");
        String devno = strToHexString(DevNO);
        // Short frame of fixed bytes after the device number; it differs from closeZhongJiModel
        // only in "E3" versus "23" and in the last byte, "41" versus "01".
        sb.append(devno).append("0A").append("08").append("E3");
        sb.append("4B");
        sb.append("4341");
        String crc16 = ModusUtil.getCRC(sb.toString());
        sb.insert(0, "FEFE");
        sb.append(crc16);
        return sb.toString();
    }

    /**
     * 关闭中集的模式
     * @param DevNO
     * @return
     */
    public static String closeZhongJiModel(String DevNO){

        StringBuilder sb = new StringBuilder();
        sb.append("10");
        String devno = strToHexString(DevNO);
        sb.append(devno).append("0A").append("08").append("23");
        sb.append("4B");
        sb.append("4301");
        String crc16 = ModusUtil.getCRC(sb.toString());
        sb.insert(0, "FEFE");
        sb.append(crc16);
        return sb.toString();
    }

}
