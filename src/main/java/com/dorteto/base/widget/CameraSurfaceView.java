/*
 * A SurfaceView that sets up its holder when constructed and registers itself as the holder's
 * callback. The surface lifecycle callbacks log each change and keep the public hasCreated flag
 * true only between surfaceCreated and surfaceDestroyed. Callers can read that flag before using
 * getSurfaceHolder.
 */
package com.dorteto.base.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorteto.base.module.log.LogUtils;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    SurfaceHolder mSurfaceHolder;
    Context mContext;
    /**
     * Starts false, becomes true in surfaceCreated and false again in surfaceDestroyed, so it
     * shows whether the surface currently exists.
     */
    public boolean hasCreated = false;

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    public CameraSurfaceView(Context mContext,AttributeSet attrs) {
        super(mContext, attrs);
        this.mContext = mContext;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.setKeepScreenOn(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer Android, where the type is
        // set automatically.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // This registration is what drives hasCreated; without it the flag would stay false.
        mSurfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.d(CameraInterface.HEAD,"CameraSurfaceView changed");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.d(CameraInterface.HEAD,"CameraSurfaceView created");
        hasCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        LogUtils.d(CameraInterface.HEAD,"CameraSurfaceView destroyed");
        hasCreated = false;
    }
}
