/*
 * Holds a process-wide Huawei OBS client that is built from an ObsConfig. It uploads files to the
 * configured bucket and gives back their public paths. initialize must run before getInstance,
 * which returns null until then. Calling initialize again replaces the instance without closing
 * the old client.
 */
package com.edu.attend.obs;

import android.util.Log;

import com.edu.attend.exception.FileUploadException;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;

import java.io.File;

public class ObsKit {

    private static final String TAG = ObsKit.class.getName();

    private static ObsKit obsKit;

    private ObsConfig obsConfig;
    private ObsClient obsClient;

    private ObsKit(ObsConfig obsConfig) {
        this.obsConfig = obsConfig;
        obsClient = new ObsClient(obsConfig.getAk(), obsConfig.getSk(), obsConfig.getEndPoint());
    }

    public static void initialize(ObsConfig obsConfig) {
        obsKit = new ObsKit(obsConfig);
    }

    public static boolean isInitialized() {
        return obsKit != null;
    }

    public static ObsKit getInstance() {
        return obsKit;
    }

    public String upload(File file, String objectKey) throws FileUploadException {
        try {
            // A null result from putObject is treated the same as an OBS error. Both are logged
            // and rethrown as FileUploadException.
            if (obsClient.putObject(obsConfig.getBucket(), objectKey, file) == null) {
                throw new ObsException("Upload file to huawei obs returns unexpected result.");
            }
        } catch (ObsException e) {
            Log.e(TAG, "Upload file [" + file.getAbsolutePath() + "] to huawei obs failed, caused by => ", e);
            throw new FileUploadException(e);
        }
        // On success the returned URL is the configured domain and the object key joined by one
        // slash, built the same way as getObsFilePath.
        return obsConfig.getDomain() + "/" + objectKey;
    }

    public String getObsFilePath(String objectKey) {
        return obsConfig.getDomain() + "/" + objectKey;
    }

    public void destroy() throws Exception {
        obsClient.close();
    }

}
