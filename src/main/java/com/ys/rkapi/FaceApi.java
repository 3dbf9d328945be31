/*
 * Forwards thirteen string queries, one per getter, to an IFaceApi object supplied from outside,
 * and returns each answer unchanged. setFaceApi must run first; until it does, every getter
 * returns null without making any call. Each getter follows the same pattern: check the stored
 * interface, call its matching method, and on RemoteException print the stack trace and return
 * null. Because of this, a caller cannot tell an unset interface from a failed remote call.
 */
package com.ys.rkapi;

import android.os.RemoteException;

import com.ys.myapi.IFaceApi;

public class FaceApi
{
    /**
     * Shared by all getters and null until setFaceApi runs; replacing it sends every later call to
     * the new object.
     */
    private IFaceApi mIFaceApi;

    /**
     * Passing null is accepted and puts every getter back on its null-returning branch.
     */
    public void setFaceApi(IFaceApi api) {
        this.mIFaceApi = api;
    }

    public String getVoicePath() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getVoicePath();
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            // Null here means no interface has been set, the same value a failed call produces.
            return null;
        }
    }

    public String getUsbOtgPath() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getUsbOtgPath();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    public String getUsb1Path() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getUsb1Path();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    public String getUsb2Path() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getUsb2Path();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    public String getUsb3Path() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getUsb3Path();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Same forward-or-null pattern as the getters above, so callers should check for null before
     * using the returned path.
     */
    public String getFanControlPath() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getFanControlPath();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    public String getInfraredLedPath() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getInfraredLedPath();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    public String getRelayPath() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getRelayPath();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    public String getGreenLightPath() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getGreenLightPath();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    public String getRedLightPath() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getRedLightPath();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    public String getWhiteLightPath() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getWhiteLightPath();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Null is returned when the interface is unset or the remote call fails; otherwise the
     * interface's string is returned as is, even if it is empty.
     */
    public String getScalingMaxFreqPath() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getScalingMaxFreqPath();
            }catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Mirrors getScalingMaxFreqPath, so callers that read both values need to check each result
     * for null separately.
     */
    public String getScalingMinFreqPath() {
        if(this.mIFaceApi != null) {
            try {
                return this.mIFaceApi.getScalingMinFreqPath();
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return null;
        }
    }
}
