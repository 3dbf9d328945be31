/*
 * Data-less completion callback used by VLFindAddress's address lookup flow.
 */
package com.dorteto.adv.library.verifylicense;

public interface VListener {
  void onComplete();
  void onFail(int errorCode, String errorMessage);
}
