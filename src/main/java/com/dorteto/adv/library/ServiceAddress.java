/*
 * Holds static router endpoints: single production and debug addresses, lists of production and
 * debug addresses to switch between, backup lists, and a separate ph pair. The fields are not
 * final, so they can be reassigned at runtime. SettingManager.SERVICE_ADDRESS takes its starting
 * value from prodUrl.
 */
package com.dorteto.adv.library;

public class ServiceAddress {
    /**
     * Online address
     */
    public static  String prodUrl = "http://pro.alpha-ads.example/router";
    /**
     * debug address
     */
    public static  String devUrl = "http://192.168.1.109:8201/router";

    /**
     * Online addresses to switch between
     */
    public static String[] prodUrls = {"http://pro.alpha-ads.example/router","http://pro.beta-ads.example/router", "http://pro.gamma-ads.example/router", "http://pro.delta-ads.example/router", "http://pro.epsilon-ads.example/router", "http://pro.zeta-ads.example/router", "http://pro.eta-ads.example/router"};
    /**
     * debug addresses to switch between
     */
    public static String[] devUrls = {"http://192.168.1.109:8201/router"};

    /**
     * Standby address
     */
    public static String[] backupUrls = {"http://purl.alpha-ads.example/router","http://purl.beta-ads.example/router", "http://purl.gamma-ads.example/router"};

    /**
     * debug standby address
     */
    public static String[] backupDevUrls = {"http://192.168.1.109:8201/router" };


    /**
     * These form a production and debug pair kept apart from the switch and backup lists.
     */
    public static  String phUrl = "http://ph.delta-ads.example/router";
    public static  String devPhUrl = "http://192.168.1.109:8201/router";
}
