/*
 * Finds which server URL license requests should use. findHttpAddress POSTs to the first lookup
 * URL, and parser turns the JSON reply into a default URL list and a per-API address map.
 * pingAddress then sets the active URL from that list. If a lookup fails on the last lookup URL,
 * getFindAddressList fetches a new lookup list and starts findHttpAddress again. All address state
 * lives in public static fields shared by every caller. Requests run on executor threads, so
 * listener callbacks arrive off the calling thread.
 */
package com.dorteto.adv.library.verifylicense;

import android.text.TextUtils;

import com.dorteto.adv.library.SettingManager;
import com.dorteto.adv.library.ServiceAddress;
import com.dorteto.adv.library.common.http.HttpRequest;
import com.dorteto.adv.library.common.http.HttpResponse2;
import com.dorteto.adv.library.common.http.HttpUtil;
import com.dorteto.adv.library.common.http.RequestCallback;
import com.dorteto.adv.library.common.utils.AdLog;
import com.dorteto.adv.library.common.utils.IJsonUtil;
import com.dorteto.adv.library.common.utils.INetworkUtils;
import com.dorteto.adv.library.logic.service.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public class VLFindAddress extends BaseService {
  public static final String TAG = "VLUtils";
  /**
   * These four static URLs start as production values; setLicenseAddress, pingAddress and
   * getFindAddressList overwrite them at runtime for every user of the class.
   */
  public static String URL_VERIFY_LICENSE_ADDRESS =
      ServiceAddress.prodUrl;
  public static String[] URL_VERIFY_LICENSE_ADDRESS_LIST =
      ServiceAddress.prodUrls;
  public static String[] URL_VERIFY_LICENSE_FIND_ADDRESS =
      ServiceAddress.backupUrls;
  public static String URL_VERIFY_LICENSE_FIND_ADDRESS_ADD =
      ServiceAddress.phUrl;

  public static final String METHOD_FIND_HTTP_ADDRESS =
      "jz.album.mobile.urlserver";
  public static final String METHOD_FIND_HTTP_ADDRESS_LIST =
      "jz.album.mobile.urllist";

  /**
   * When true, pingAddress skips network pings and simply picks the first default URL that differs
   * from the current address.
   */
  public static boolean PING_SERVICE_ADDRESS_ALL_FAIL = false;
  public static boolean VERIFY_LICENSE_FIND_ADDRESS_ENABLE = true;
  /**
   * Maps an apiPath from the lookup reply to its candidate URLs, with the default URLs placed
   * first; it is replaced only when a reply contains a non-empty "apis" array.
   */
  public Map<String, List<String>> findHttpAddressMap;

  /**
   * Built by parser from the current license address plus the reply's default host; it keeps its
   * old contents when a reply has no usable "defaults".
   */
  public List<String> defaultUrlList;

  private static VLFindAddress instance;

  /**
   * Creation is synchronized on the class, so concurrent first calls still share one instance.
   */
  public static VLFindAddress getInstance() {
    synchronized (VLFindAddress.class) {
      if (instance == null) {
        instance = new VLFindAddress();
      }
    }
    return instance;
  }

  /**
   * Also copies the chosen license URL into SettingManager.SERVICE_ADDRESS, keeping the two in
   * step. The other fields are read when a request is built, so this must run before
   * findHttpAddress to affect it.
   */
  public void setLicenseAddress(boolean isProd) {
    URL_VERIFY_LICENSE_ADDRESS = isProd ? ServiceAddress.prodUrl
        : ServiceAddress.devUrl;
    SettingManager.SERVICE_ADDRESS =
        URL_VERIFY_LICENSE_ADDRESS;
    URL_VERIFY_LICENSE_ADDRESS_LIST = isProd ? ServiceAddress.prodUrls
        : ServiceAddress.devUrls;
    URL_VERIFY_LICENSE_FIND_ADDRESS = isProd ? ServiceAddress.backupUrls
        : ServiceAddress.backupDevUrls;
    URL_VERIFY_LICENSE_FIND_ADDRESS_ADD = isProd ? ServiceAddress.phUrl
        : ServiceAddress.devPhUrl;
  }

  /**
   * Always queries index 0 of the current lookup array, so after getFindAddressList replaces the
   * array, the retry targets the new first entry.
   */
  public void findHttpAddress(final VListener vListener) {

    AdLog.i(TAG, "[VLFindAddress] findHttpAddress");
    AdLog.i(TAG, "[VLFindAddress] findHttpAddress = "
        + URL_VERIFY_LICENSE_FIND_ADDRESS[0]);
    AdLog.i(TAG, "[VLFindAddress] findHttpAddress method = "
        + METHOD_FIND_HTTP_ADDRESS);
    HttpRequest request = new HttpRequest("POST");

    request.setUrl(URL_VERIFY_LICENSE_FIND_ADDRESS[0]);
    request.setApiMethod(METHOD_FIND_HTTP_ADDRESS);
    request.setListener(new RequestCallback() {
      @Override
      public void requestBefore() {

      }

      @Override
      public void requestAfter(HttpResponse2 httpResponse) {

        AdLog.i(TAG, "[VLFindAddress] findHttpAddress requestAfter = " +
            httpResponse.getJson());
        // parser must run before pingAddress, because pingAddress reads the defaultUrlList that
        // parser builds.
        if (httpResponse.isSuccess()) {
          VLFindAddress.this.parser(httpResponse.getJson());
          pingAddress(vListener);
        } else {
          String url = httpResponse.getErrorMessage();
          if (!TextUtils.isEmpty(url)) {
            // the last lookup address failed, fetch a new address list
            if (url.equals(URL_VERIFY_LICENSE_FIND_ADDRESS[URL_VERIFY_LICENSE_FIND_ADDRESS.length - 1])) {
              getFindAddressList(vListener);
            }
          } else {
            // An empty error message reports failure with code 0 and an empty message.
            vListener.onFail(0,"");
          }
        }
      }
    });
    submitRequest(request);
  }

  /**
   * Picks the first usable URL in defaultUrlList order and stores it in
   * URL_VERIFY_LICENSE_ADDRESS. If no URL qualifies, the address is left unchanged, but onComplete
   * is still called.
   */
  private void pingAddress(VListener vListener) {
    AdLog.i(TAG, "[VLFindAddress] pingAddress");
    if (VERIFY_LICENSE_FIND_ADDRESS_ENABLE) {
      if (defaultUrlList == null || defaultUrlList.isEmpty()) {
        vListener.onFail(0,"");
        AdLog.i(TAG, "[VLFindAddress] FindAddress defaultUrlList is empty or is null");
      } else {
        for (int i = 0; i < defaultUrlList.size(); i++) {
          String url = defaultUrlList.get(i);
          if (PING_SERVICE_ADDRESS_ALL_FAIL) {
            if (!TextUtils.equals(url, URL_VERIFY_LICENSE_ADDRESS)) {
              URL_VERIFY_LICENSE_ADDRESS = url;
              break;
            }
          } else {
            // Each candidate is probed once with INetworkUtils.ping(url, 1), and the loop stops at
            // the first one that responds.
            if (INetworkUtils.ping(url, 1)) {
              URL_VERIFY_LICENSE_ADDRESS = url;
              break;
            }
          }
        }
        vListener.onComplete();
      }
    } else {
      AdLog.i(TAG, "[VLFindAddress] enable false");
    }
  }

  /**
   * Asks a separate endpoint for a replacement set of lookup servers and then restarts the lookup
   * with them.
   */
  public void getFindAddressList(final VListener vListener) {

    AdLog.i(TAG, "[VLFindAddress] getFindAddressList");
    HttpRequest request = new HttpRequest("POST");
    request.setUrl(URL_VERIFY_LICENSE_FIND_ADDRESS_ADD);
    request.setApiMethod(METHOD_FIND_HTTP_ADDRESS_LIST);
    request.setListener(new RequestCallback() {
      @Override
      public void requestBefore() {

      }

      @Override
      public void requestAfter(HttpResponse2 httpResponse) {

        if (httpResponse.isSuccess()) {
          JSONArray jsonArray = IJsonUtil.getJSONArray("list",
              httpResponse.getJson());
          if (jsonArray == null || jsonArray.length() <= 0) {
            vListener.onFail(0,"");
            return;
          }
          try {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
              list.add("http://" + jsonArray.getString(i) + "/router");
            }
            if (!list.isEmpty()) {
              // Replaces the shared lookup array before the recursive call, so findHttpAddress
              // reads the new first entry.
              URL_VERIFY_LICENSE_FIND_ADDRESS = (String[]) list.toArray(new String[list.size()]);
              VLFindAddress.this.findHttpAddress(vListener);
            }
          } catch (Exception e) {
            e.printStackTrace();
            vListener.onFail(0,"");
          }
        } else {
          vListener.onFail(0,"");
        }
      }
    });

    submitRequest(request);
  }

  public void submitRequest(HttpRequest request) {
    // Sets the cancelled flag here so that ServiceTask.run adds the HTTP header and common
    // parameters on the worker thread. This happens after addHttpHeaderUIThread has run on the
    // caller's thread.
    request.setCancelled(true);
    addHttpHeaderUIThread(request);
    submit(request);
  }

  public void submit(HttpRequest request) {
    if (request == null) {
      return;
    }

    try {
      // Each request gets its own cached pool, and the returned Future is stored on the request.
      ExecutorService service =
          (ThreadPoolExecutor) Executors.newCachedThreadPool();

      request.setFuture(service.submit(new ServiceTask(request)));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private class ServiceTask implements Runnable {

    private HttpRequest request;

    public ServiceTask(HttpRequest request) {
      this.request = request;
    }

    @Override
    public void run() {

      try {
        // Acts on the flag that submitRequest set before submitting.
        if (request.isCancelled()) {
          addHttpHeader(request);
          addCommonParams(request);
        }
        request.requestBefore();
        HttpResponse2 response = HttpUtil.request(request);

        // A null response is replaced with an empty HttpResponse2, so the callback always receives
        // a non-null object.
        if (response == null) {
          response = new HttpResponse2(null);
        }
        request.requestAfter(response);

      } catch (Exception e) {
        e.printStackTrace();
        AdLog.i(TAG,
            "[VLFindAddress] submit request exception " + e.toString());
      }
    }
  }

  public void parser(JSONObject inputObject) {
    if (inputObject == null || inputObject.length() <= 0) {
      return;
    }

    JSONObject defaultObject =
        IJsonUtil.getJSONObject("defaults", inputObject);
    if (defaultObject != null && defaultObject.length() > 0) {
      String defaultHost = IJsonUtil.getString("host", defaultObject);
      String defaultPort = IJsonUtil.getString("port", defaultObject);
      if (!TextUtils.isEmpty(defaultHost)) {
        String defaultUrl = "";
        if (!TextUtils.isEmpty(defaultPort)) {
          defaultUrl = "http://" + defaultHost + ":" + defaultPort + "/router";
        } else {
          defaultUrl = "http://" + defaultHost + "/router";
        }
        // The current license address always comes first, and the reply's default URL is added
        // only if it differs, so the list holds one or two entries.
        defaultUrlList = new ArrayList<String>();
        defaultUrlList.add(URL_VERIFY_LICENSE_ADDRESS);
        if (!defaultUrlList.contains(defaultUrl)) {
          defaultUrlList.add(defaultUrl);
        }
      }
    }

    JSONArray jsonArray = IJsonUtil.getJSONArray("apis", inputObject);
    if (jsonArray != null && jsonArray.length() > 0) {
      findHttpAddressMap = new HashMap<String, List<String>>();
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject object;
        try {
          object = jsonArray.getJSONObject(i);
          if (object == null || object.length() <= 0) {
            continue;
          }
          String apiPath = IJsonUtil.getString("apiPath", object);
          JSONArray serverArray = IJsonUtil.getJSONArray("servers", object);
          if (serverArray == null || serverArray.length() <= 0) {
            continue;
          }
          List<String> addressList = new ArrayList<String>();
          for (int j = 0; j < serverArray.length(); j++) {
            JSONObject serverObject = serverArray.getJSONObject(j);
            if (serverObject == null || serverObject.length() <= 0) {
              continue;
            }
            String host = IJsonUtil.getString("host", serverObject);
            String port = IJsonUtil.getString("port", serverObject);
            if (!TextUtils.isEmpty(host)) {
              String url = host;
              if (!TextUtils.isEmpty(port)) {
                url = host + ":" + port;
              }
              addressList.add("http://" + url + "/router");
            }
          }
          if (!TextUtils.isEmpty(apiPath) && !addressList.isEmpty()) {
            if (defaultUrlList != null && !defaultUrlList.isEmpty()) {
              // Walking backwards and inserting at 0 keeps defaultUrlList's order at the front.
              // With defaults [D0, D1] and servers [S0], the list becomes [D1, S0] and then [D0,
              // D1, S0], and any URL already present is skipped.
              for (int t = defaultUrlList.size() - 1; t >= 0; t--) {
                String url = defaultUrlList.get(t);
                if (!TextUtils.isEmpty(url)
                    && !addressList.contains(url)) {
                  addressList.add(0, url);
                }
              }
            }
            findHttpAddressMap.put(apiPath, addressList);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
