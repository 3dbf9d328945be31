/*
 * Lifecycle callbacks for a data request: start, progress text, success, and two failure paths
 * split by HttpRequestException versus DataUpdateException.
 */
package com.edu.attend.listener;

import com.edu.attend.exception.DataUpdateException;
import com.edu.attend.exception.HttpRequestException;

public interface DataRequestListener {

    void begin();

    void onProgress(String message);

    void onSuccess();

    void onFailed(HttpRequestException e);

    void onError(DataUpdateException e);
}
