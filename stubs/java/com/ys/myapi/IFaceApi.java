/*
 * Stand-in for the board vendor's IFaceApi (com.ys.myapi, not served): the remote interface's
 * path getters that com.ys.rkapi.FaceApi wraps. Nothing in the tree implements it.
 */
package com.ys.myapi;

import android.os.RemoteException;

public interface IFaceApi {
    String getVoicePath() throws RemoteException;

    String getUsbOtgPath() throws RemoteException;

    String getUsb1Path() throws RemoteException;

    String getUsb2Path() throws RemoteException;

    String getUsb3Path() throws RemoteException;

    String getFanControlPath() throws RemoteException;

    String getInfraredLedPath() throws RemoteException;

    String getRelayPath() throws RemoteException;

    String getGreenLightPath() throws RemoteException;

    String getRedLightPath() throws RemoteException;

    String getWhiteLightPath() throws RemoteException;

    String getScalingMaxFreqPath() throws RemoteException;

    String getScalingMinFreqPath() throws RemoteException;
}
