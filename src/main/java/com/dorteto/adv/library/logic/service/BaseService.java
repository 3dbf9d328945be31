/*
 * Fills in the parts shared by every request: a User-Agent header from the http.agent system
 * property, a JSON Accept header, and the sdkver and timestamp parameters. It also offers a static
 * lookup of the unknown-sources setting. Each method only adds to the HttpRequest it is given.
 */
package com.dorteto.adv.library.logic.service;

import android.content.Context;
import android.provider.Settings;

import com.dorteto.adv.library.SettingManager;
import com.dorteto.adv.library.common.http.HttpRequest;

/**
 * Base of the licence client's services: headers and parameters every request carries.
 */
public class BaseService {

    /**
     * Headers read on the calling thread, before the request goes to its worker.
     */
    public void addHttpHeaderUIThread(HttpRequest request) {
        // String.valueOf turns a missing property into the text "null" rather than passing null to
        // putHeader.
        request.putHeader("User-Agent", String.valueOf(System.getProperty("http.agent")));
    }

    public void addHttpHeader(HttpRequest request) {
        request.putHeader("Accept", "application/json");
    }

    public void addCommonParams(HttpRequest request) {
        request.addParam("sdkver", SettingManager.SDK_VERSION_NAME);
        // Milliseconds since the epoch, taken when the parameters are added, not when the request
        // is sent.
        request.addParam("timestamp", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 1 when apps from unknown sources may be installed, else 0.
     */
    @SuppressWarnings("deprecation")
    public static int getInstallNonMarketApps(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
    }
}
