/*
 * Drives the android.hardware.Camera API from the host's lifecycle calls. onResume either opens
 * the camera at once or waits for the preview SurfaceView or TextureView to be ready, and onPause
 * releases it. Opening is posted to a background handler. It binds the preview to the configured
 * view, sets the preview size and feeds preview frames to the config's callback through one reused
 * buffer. The isCreate and isResume flags decide which event opens the camera: whichever of resume
 * or surface creation happens second triggers the open.
 */
package com.dorteto.base.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.dorteto.base.module.log.LogUtils;

@SuppressWarnings("deprecation")
public class AndroidCamera extends BaseCamera {

    public static final String TAG = "AndroidCamera";
    /**
     * True while the display surface exists. The surface and texture listeners set and clear it.
     */
    private boolean isCreate;
    /**
     * True between onResume and onPause, so the surface callbacks open the camera only while
     * resumed.
     */
    private boolean isResume;

    private Camera mCamera;


    public AndroidCamera(CameraConfig config) {
        super(config);
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtils.i(TAG,"surfaceCreated");
            isCreate = true;
            if(!isResume)return;
            handlerOpenCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtils.i(TAG,"surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtils.i(TAG,"surfaceDestroyed");
            isCreate = false;
        }

    };

    private final TextureView.SurfaceTextureListener mTextureListener =new TextureView.SurfaceTextureListener(){

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.i(TAG,"onSurfaceTextureAvailable");
            isCreate = true;
            if(!isResume)return;
            handlerOpenCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.i(TAG,"onSurfaceTextureSizeChanged");

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.i(TAG,"onSurfaceTextureDestroyed");
            isCreate = false;
            // True tells the TextureView it may release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

    };
    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The buffer is handed back to the camera after the callback returns. With a single
            // buffer, frames arriving while it is out are dropped. A callback must copy any data
            // it keeps past this call, since the same array is refilled.
            if(mConfig.getCallback()!=null) mConfig.getCallback().cameraData(data,mConfig);
            if(camera!=null) camera.addCallbackBuffer(data);
        }
    };

    /**
     * Runs openCamera on the background handler instead of the calling thread, which is the UI
     * thread for the lifecycle and surface callbacks.
     */
    private synchronized void handlerOpenCamera() {
        startBackgroundThread();
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    private void openCamera() {
        try {
            mCamera = Camera.open(mConfig.getCameraId());
            mCamera.setDisplayOrientation(mConfig.getDisplayOrientation());
            LogUtils.i(TAG,"Camera open id = " + mConfig.getCameraId() + " preview orientation = "  + mConfig.getDisplayOrientation() );
            // With display off, no preview target is set and frames still reach the callback. A
            // view of any other type throws, and the catch below turns that into a logged error
            // and a released camera.
            if(!mConfig.isDisplay()){

            }else {
                if(mConfig.getDisplayView() instanceof SurfaceView){
                    mCamera.setPreviewDisplay(((SurfaceView)mConfig.getDisplayView()).getHolder());
                }else if(mConfig.getDisplayView() instanceof  TextureView){
                    mCamera.setPreviewTexture(((TextureView)mConfig.getDisplayView()).getSurfaceTexture());
                }else{
                    throw new RuntimeException("please use SurfaceView or TextureView");
                }
            }
            doStartPreview();
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(TAG,"open camera exception = " + e.getMessage());
            releaseCamera();
        }
    }

    private void doStartPreview() {
        if(mCamera!=null){
            Camera.Parameters parameters = mCamera.getParameters();
            // The configured size must be one the camera supports; otherwise setParameters throws
            // and openCamera releases the camera.
            parameters.setPreviewSize(mConfig.getPreviewWidth(),mConfig.getPreviewHeight());
            mCamera.setParameters(parameters);
            mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
            // One buffer sized for a 12-bit-per-pixel frame, as in the default NV21 preview
            // format. For example, 640x480 gives 640*480*3/2 = 460800 bytes.
            mCamera.addCallbackBuffer(new byte[mConfig.getPreviewWidth() * mConfig.getPreviewHeight() * 3 / 2]);
            mCamera.startPreview();
        }
    }

    private void releaseCamera() {
        // The background thread is stopped first: that waits for an open still pending on it, so
        // the camera it opens is released here too.
        stopBackgroundThread();
        if (mCamera != null) {
            LogUtils.i(TAG, "releaseCamera camera id = " + mConfig.getCameraId());
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * The surface callback opens the camera once the SurfaceView's surface is created. The screen
     * is kept on while the view is shown.
     */
    private void initSurfaceViewHolder(){
        SurfaceHolder holder = ((SurfaceView) mConfig.getDisplayView()).getHolder();
        holder.addCallback(surfaceCallback);
        holder.setKeepScreenOn(true);
    }

    @Override
    public void onPause() {
        // Cleared before release so that a surface created afterwards does not reopen the camera.
        isResume = false;
        releaseCamera();
    }

    @Override
    public void onResume() {
        isResume = true;
        // Opens now when no preview view is needed or its surface already exists. Otherwise
        // listeners are registered and the open waits for the surface.
        if(!mConfig.isDisplay() || isCreate){
            handlerOpenCamera();
        }else {
            if(mConfig.getDisplayView()!=null){
                if(mConfig.getDisplayView() instanceof  SurfaceView){
                    initSurfaceViewHolder();
                }else if(mConfig.getDisplayView() instanceof  TextureView){
                    ((TextureView) mConfig.getDisplayView()).setSurfaceTextureListener(mTextureListener);
                    ((TextureView) mConfig.getDisplayView()).setKeepScreenOn(true);
                }else{
                    throw new RuntimeException("Please bindDisplayView SurfaceView or TextureView");
                }
            }else{
                // Display mode with no bound view is a usage error and fails fast.
                throw new RuntimeException("Please bindDisplayView SurfaceView or TextureView");
            }
        }
    }


}
