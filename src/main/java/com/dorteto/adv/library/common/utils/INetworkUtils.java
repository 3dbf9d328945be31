/*
 * Answers questions about the device's connectivity for the SDK by reading the system connectivity
 * and telephony services through the context held by AdSdkManager. getNetworkType combines the
 * availability checks with the 2G, 3G and 4G classifiers into one numeric code, and getType turns
 * that code into a label. Other helpers run a shell ping gated by
 * SettingManager.CHECK_NET_WORK_BY_PING, map the SIM operator to a small code, read the wlan0
 * hardware address or a configured one, and pick the first non-loopback IP address. Nearly every
 * lookup catches all exceptions and falls back to false, -1, an empty string or a default, so
 * callers never see a failure.
 */
package com.dorteto.adv.library.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorteto.adv.library.AdSdkManager;
import com.dorteto.adv.library.SettingManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class INetworkUtils {
    private static final String TAG = "INetworkUtils";
    /**
     * Fallback returned by getLocalMacAddressFromWifiInfo when no address could be read.
     */
    public static final String WIFI_DEFAULT = "00:00:00:00:00:00";

    /**
     * Return codes of getTelephoneDetailByOperator; UNKONW (4) is also what any failure or
     * unmatched operator produces.
     */
    public static final int CHINA_MOBILE_CMCC = 1;
    public static final int CHINA_UNICOM = 2;
    public static final int CHINA_TELECOM = 3;
    public static final int UNKONW = 4;

    /**
     * Return codes of getNetworkType, which getType turns into labels.
     */
    public static final int NETWORK_TYPE_WIFI = 0;
    public static final int NETWORK_TYPE_3G = 1;
    public static final int NETWORK_TYPE_2G = 2;
    public static final int NETWORK_TYPE_4G = 3;
    public static final int NETWORK_TYPE_GPRS = 4;
    public static final int NETWORK_TYPE_TD_SCDMA = 17;
    public static final int NETWORK_TYPE_UNKNOWN = -1;
    /**
     * ping
     */
    public static boolean ping(String url,int count) {
        AdLog.i(TAG, "begin ping");
        url = url.replace("/router","");
        url = url.replace("http://","");
        AdLog.i(TAG, "host = "+url);
        // With ping checking switched off, the method reports success without running anything, so
        // callers treat the network as reachable.
        if(!SettingManager.CHECK_NET_WORK_BY_PING){
            AdLog.i(TAG, "sdk not limit use ping");
            return !SettingManager.CHECK_NET_WORK_BY_PING;
        }

        String ip = url;
        // For count 3 this builds ping -c 3 -w 0.5  host; -c limits the number of probes and -w
        // sets the deadline in seconds.
        String command = "ping -c " + count + " -w 0.5  " + ip;

        AdLog.i(TAG, "command = "+command);

        Process process = null;
        boolean success = false;

        try {
            Runtime runtime  = Runtime.getRuntime();
            process = runtime.exec(command);
            if(null == process){
                AdLog.i(TAG, "ping fail:process is null.");
                return success;
            }

            // Blocks the calling thread until the ping process ends; exit status 0 means replies
            // came back, and any other status or exception leaves success false.
            int status = process.waitFor();

            if (status == 0) {
                AdLog.i(TAG, "exec cmd success:"+command);
                success = true;
            } else {
                AdLog.i(TAG, "exec cmd fail. status is "+status);
            }
            AdLog.i(TAG, "exec finished.");
        }catch (Exception ex){
            AdLog.i(TAG, ex.toString());
        }finally {
            AdLog.i(TAG, "ping exit.");
            // The process is destroyed on every path, so no child process outlives the call.
            if(null != process){
                process.destroy();
            }
        }
        return success;
    }

    private static boolean isLinkable(NetworkInfo networkInfo) {
        // A network counts only when its info exists and is both connected and available; a null
        // from the system service gives false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * 检查网络是否可用
     * @return
     */
    public static boolean isNetworkAvailable() {
        boolean isnetconnect = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    AdSdkManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the info is null, which isLinkable turns into false; an
            // exception from the context or the service also leaves false.
            isnetconnect = isLinkable(cm.getActiveNetworkInfo());
        }catch (Exception ex){
        }
        return isnetconnect;
    }

    /**
     * 检查移动网络是否可用
     * @return
     */
    public static boolean isMobileNetAvailable() {
        boolean isnetconnect = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    AdSdkManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks at the mobile network whichever network is active, so this can be true while
            // wifi is also up.
            isnetconnect = isLinkable(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        }catch (Exception ex){
        }
        return isnetconnect;
    }

    /**
     * wifi是否可用
     *
     * @return
     */
    public static boolean isWifiAvailable() {
        boolean isnetconnect = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    AdSdkManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            isnetconnect = isLinkable(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        }catch (Exception ex){
        }
        return isnetconnect;
    }

    /**
     * 是否连接为3G网
     */
    public static boolean isConnection3G(){
        boolean isCon3g = false;
        try {
            TelephonyManager telman = (TelephonyManager) AdSdkManager.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Classifies by the radio technology that telephony reports, not by whether mobile
            // data is connected; any code not listed here, including LTE, leaves false.
            int t = telman.getNetworkType();
            switch (t) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    isCon3g = true;
                    break;
            }
        }catch (Exception ex){
        }
        return isCon3g;
    }

    /**
     * 判断是否是2G的网络
     * @return
     */
    public static boolean isConnection2G(){
        boolean isCon2g = false;
        try {
            TelephonyManager telman = (TelephonyManager) AdSdkManager.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Only the listed older radio codes count as 2G; anything else, or a failure reading
            // telephony, gives false.
            int t = telman.getNetworkType();
            switch (t) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    isCon2g = true;
                    break;

            }
        }catch (Exception ex){
        }
        return isCon2g;
    }

    /**
     * 判断是否为4G网络
     * @return
     */
    public static boolean isConnection4G(){
        boolean isCon4g = false;
        try {
            TelephonyManager telman = (TelephonyManager) AdSdkManager.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Only LTE counts as 4G; any other code gives false, and getNetworkType then goes on
            // to the 3G and 2G checks.
            int t = telman.getNetworkType();
            switch (t) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    isCon4g = true;
                    break;
            }
        }catch (Exception ex){
        }

        return isCon4g;
    }

    /**
     * 获取网络类型
     */
    public static String getType() {
        try{
            String type = "Unknown";
            // Maps the numeric code to a label; -1 and any unlisted value stay Unknown, and an
            // exception gives an empty string.
            int state = getNetworkType();
            switch (state) {
                case NETWORK_TYPE_WIFI:
                    type = "Wifi";
                    break;
                case NETWORK_TYPE_2G:
                    type = "2G";
                    break;
                case NETWORK_TYPE_3G:
                    type = "3G";
                    break;
                case NETWORK_TYPE_4G:
                    type = "4G";
                    break;
                case NETWORK_TYPE_GPRS:
                    type = "GPRS";
                    break;
            }
            return type;
        }catch (Exception e){
            return "";
        }
    }


    /**
     * Get the network info
     *
     * @return 4:未知 3:电信,2:联通,1:移动
     */
    public static int getTelephoneDetailByOperator() {
        try{
            String IMSI = "";
            int CTSoperator = 4;
            TelephonyManager telephonyManager = (TelephonyManager) AdSdkManager
                    .getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Compares the SIM operator code exactly against the listed values; a null or
            // unmatched code keeps 4, as does any exception.
            IMSI = telephonyManager.getSimOperator();
            if (IMSI != null) {
                if (IMSI.equals("46000") || IMSI.equals("46002")) // 中国移动
                {
                    CTSoperator = 1;
                } else if (IMSI.equals("46001")) // 中国联通
                {
                    CTSoperator = 2;
                } else if (IMSI.equals("46003")) // 中国电信
                {
                    CTSoperator = 3;
                }
            }
            return CTSoperator;
        }catch (Exception e){
        }

        return 4;
    }

    /**
     * 获取当前的网络类型
     *
     * @return 0：WIFI 1：3G 2：2G 3：4G 4：GPRS -1：未知
     */
    public static int getNetworkType() {
        int netType = NETWORK_TYPE_UNKNOWN;
        // Order matters: wifi wins over mobile, and within mobile the checks run 4G, 3G, 2G, then
        // GPRS as the catch-all for a linked mobile network of unrecognised type. For example,
        // wifi off with mobile on LTE gives 3; with neither network linked the result is -1.
        if(INetworkUtils.isWifiAvailable()){
            return NETWORK_TYPE_WIFI;
        }else if(INetworkUtils.isMobileNetAvailable()){
            if(INetworkUtils.isConnection4G()){
                return NETWORK_TYPE_4G;
            }else if(INetworkUtils.isConnection3G()){
                return NETWORK_TYPE_3G;
            }else if(INetworkUtils.isConnection2G()){
                return NETWORK_TYPE_2G;
            }else{
                return NETWORK_TYPE_GPRS;
            }
        }
        return netType;
    }

    public static String getLocalMacAddressFromWifiInfo() {

        // When SELF_MAC is set, the configured address from SettingManager is returned and no
        // hardware lookup happens.
        if(SettingManager.SELF_MAC){
            return SettingManager.ADV_MAC_STRING;
        }

        String macAddress = null;

        // On API 23 and later the address is read from the wlan0 network interface; earlier
        // versions ask WifiManager instead.
        if (Build.VERSION.SDK_INT >= 23) {
            try {

                List<NetworkInterface> interfs = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfs) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        continue;
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon; bytes 0x0A and
                        // 0xFF give 0A:FF:, and after the trailing colon is dropped the result is
                        // lowercased to 0a:ff.
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    // If more than one interface matches, the last one read wins.
                    macAddress = res1.toString().toLowerCase();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                WifiManager wifiMgr = (WifiManager) AdSdkManager.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (null != wifiMgr) {
                    // When wifi is off, it is switched on and straight back off before the
                    // connection info is read.
                    if (!wifiMgr.isWifiEnabled()) {
                        wifiMgr.setWifiEnabled(true);
                        wifiMgr.setWifiEnabled(false);
                    }
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        macAddress = wifiInfo.getMacAddress();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A null or empty result from either branch becomes WIFI_DEFAULT, so the hardware lookup
        // paths never return null or empty.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = INetworkUtils.WIFI_DEFAULT;
        }
        return macAddress;
    }

    public static int getNetworkInfoType() {
        try {
            // A null active network makes getType throw, which is caught, so having no connection
            // gives -1; otherwise the result is the platform's ConnectivityManager type constant,
            // not this class's NETWORK_TYPE codes.
            return ((ConnectivityManager) AdSdkManager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo().getType();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getIPAddress(boolean useIPv4) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                // Walks only interfaces that are up, skips loopback, and returns the first address
                // of the requested family; an address counts as IPv4 when it contains no colon.
                if (intf.isUp()) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();

                        // skip loopback addresses
                        if (!inetAddress.isLoopbackAddress()) {
                            String ip = inetAddress.getHostAddress();
                            boolean isIPv4 = ip.indexOf(':') < 0;

                            if (useIPv4) {
                                if (isIPv4)
                                    return ip;
                            } else {
                                if (!isIPv4) {
                                    // strip out the percentage sign suffix if any, example :
                                    // 2001:0db8:85a3:0042:1000:8a2e:0370:7334%wlan0
                                    int suffixSignIndex = ip.indexOf('%');
                                    return suffixSignIndex < 0 ?
                                            ip.toUpperCase() :
                                            ip.substring(0, suffixSignIndex).toUpperCase();
                                }

                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // No matching address, or a SocketException, yields an empty string.
        return "";
    }
}
