/*
 * Callback that delivers result data on success, or an error code and message.
 */
package com.dorteto.adv.library.verifylicense;

public interface VLCListener {
  void onComplete(String data);

  void onFail(int errorCode, String errorMessage);
}
