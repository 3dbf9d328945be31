/*
 * Process-wide singleton that must be handed the Application through init before getContext
 * returns anything. It also passes the application to Utils and switches debug logging for
 * BaseConstants and LogUtils.
 */
package com.dorteto.base;

import android.app.Application;
import android.content.Context;

import com.dorteto.base.module.BaseConstants;
import com.dorteto.base.module.log.LogUtils;
import com.dorteto.base.util.Utils;

public class DortetoManager {

    private static DortetoManager mInstance;

    private Context mContext;

    /**
     * Set only by init. Until then getContext returns null.
     */
    private boolean INIT_STATUS = false;

    private Application mBaseApp;

    public static DortetoManager getInstance() {
        if (mInstance == null) {
            synchronized (DortetoManager.class) {
                if (mInstance == null) {
                    mInstance = new DortetoManager();
                }
            }
        }
        return mInstance;
    }

    public Context getContext() {
        if (INIT_STATUS) {
            return mContext;
        } else {
            return null;
        }
    }

    public void init(Application application) {
        // A repeated call returns at once, so Utils is initialised only once and the first
        // Application is the one kept.
        if (INIT_STATUS) return;
        Utils.init(application);
        mBaseApp = application;
        mContext = application.getApplicationContext();
        INIT_STATUS = true;
        LogUtils.d("DORTETO_BASE", "Dorteto Base Manager Init < Version 1.0.8 >");
    }

    public void setDebug(boolean bool) {
        BaseConstants.DEBUG = bool;
        // Debug on gives LogUtils level 0, and debug off gives 3.
        LogUtils.mDebuggable = BaseConstants.DEBUG ? 0 : 3;
    }

}
