/*
 * Global configuration held in mutable static fields. AdSdkManager setters write them, and its
 * init reads DEBUG, COMPILE_EXTERNAL_NETWORK and SAVE_ID_TO_FILE. Defaults are debug on, device
 * checks on, id saving on and license verification off.
 */
package com.dorteto.adv.library;

public class SettingManager {
	public static final String ADDRESS_NAMESPACE = "/router";
    public static final String HTTP = "http://";

    /**
     * This is copied from ServiceAddress.prodUrl once, at class load, so later reassignments of
     * prodUrl are not reflected here.
     */
    public static String SERVICE_ADDRESS = ServiceAddress.prodUrl;

    /**
     * whether to display detailed app info
     */
    public static boolean SHOW_APPINFO = true;
    /**
     * sdk version name
     */
    public static String SDK_VERSION_NAME = "1.4.8";

    /**
     * true puts the id into sd card
     */
    public static boolean SAVE_ID_TO_FILE = true;
    /**
     * default check device
     */
    public static boolean CHECK_DEVICE = true;
    /**
     * self set channel
     */
    public static boolean SELF_CHANNEL = false;
    /**
     * self set mac
     */
    public static boolean SELF_MAC = false;
    /**
     * self set channel value
     */
    public static String ADV_CHANNEL_STRING = "";
    /**
     * self set mac value
     */
    public static String ADV_MAC_STRING = "";
    /**
     * This fixed name is distinct from ADV_CHANNEL_STRING, which holds the value passed to
     * setChannel.
     */
    public static final String ADV_CHANNEL = "ADV_CHANNEL";

    /**
     * whether to use license verification
     */
    public static boolean USE_VERIFY_LICENSE = false;

    /**
     * debug mode
     */
    public static boolean DEBUG = true;

    /**
     * whether use the ping mode to check the network
     */
    public static boolean CHECK_NET_WORK_BY_PING = false;

    /**
     * use the external license addresses
     */
    public static boolean COMPILE_EXTERNAL_NETWORK = true;

    /**
     * external serial id
     */
    public static String EX_SERIAL_ID = "";

    /**
     * external mc id
     */
    public static String EX_MC = "";

    //advSDK version number
    public static String LIB_VERSION = "1.0.0";

}
