/*
 * Every server call builds a parameter map, usually starting from the stored device serial via
 * deviceParams or classParams, and hands it to request, which signs it, posts it as a URL-encoded
 * form and returns the answer's data element. The public methods then map that element to domain
 * objects with JsonUtils, using readList for arrays. request adds entries to the map it is given,
 * so each call needs a fresh map.
 */
package com.edu.attend.utils;

import android.content.Context;

import com.dorteto.adv.library.common.utils.SignatureUtils;
import com.edu.attend.activity.EduApplication;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.constant.OperationMethod;
import com.edu.attend.domain.AttendDevice;
import com.edu.attend.domain.Banner;
import com.edu.attend.domain.CardInfo;
import com.edu.attend.domain.CheckInfo;
import com.edu.attend.domain.ClassInfo;
import com.edu.attend.domain.FaceInfo;
import com.edu.attend.domain.TimeConfig;
import com.edu.attend.exception.DataUpdateException;
import com.edu.attend.exception.HttpRequestException;
import com.edu.attend.obs.ObsConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤服务器请求: form POST to server.request.url + OperationMethod path, with the device, a
 * timestamp and a sign keyed by server.request.token (SignatureUtils); the answer is
 * {code, message, data}, a negative code (ResultCode) raises DataUpdateException.
 */
public abstract class DataRequestUtils {

    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private final static int TIMEOUT = 10000;

    /**
     * 设备注册: by the built-in id, or binding it to the given serial
     */
    public static AttendDevice register(Context context, String deviceId, String serialNo)
            throws HttpRequestException, DataUpdateException {
        // Builds its own map instead of deviceParams, so the stored device serial is not read
        // here; serialNo is sent, and signed, only when the caller passes one.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        if (serialNo != null) {
            params.put("serialNo", serialNo);
        }
        return JsonUtils.readForObject(request(context, OperationMethod.LOGIN, params), AttendDevice.class);
    }

    public static ObsConfig updateObs(Context context) throws HttpRequestException, DataUpdateException {
        return JsonUtils.readForObject(request(context, OperationMethod.OBS, deviceParams(context)), ObsConfig.class);
    }

    public static List<TimeConfig> updateTimeConfig(Context context) throws HttpRequestException, DataUpdateException {
        return readList(request(context, OperationMethod.TIME_CONFIG, deviceParams(context)), TimeConfig.class);
    }

    public static List<ClassInfo> updateClass(Context context) throws HttpRequestException, DataUpdateException {
        return readList(request(context, OperationMethod.CLASS, deviceParams(context)), ClassInfo.class);
    }

    /**
     * 卡信息: teachers' cards and the cards of the students of the given classes
     */
    public static List<CardInfo> updateCard(Context context, List<ClassInfo> classInfoList)
            throws HttpRequestException, DataUpdateException {
        return readList(request(context, OperationMethod.CARD, classParams(context, classInfoList)), CardInfo.class);
    }

    public static List<Banner> updateBanner(Context context) throws HttpRequestException, DataUpdateException {
        return readList(request(context, OperationMethod.BANNER, deviceParams(context)), Banner.class);
    }

    /**
     * 人脸信息: teachers' faces and the faces of the students of the given classes
     */
    public static List<FaceInfo> updateFace(Context context, List<ClassInfo> classInfoList)
            throws HttpRequestException, DataUpdateException {
        return readList(request(context, OperationMethod.FACE, classParams(context, classInfoList)), FaceInfo.class);
    }

    /**
     * 考勤记录登记
     */
    public static void uploadCheckInfo(Context context, CheckInfo checkInfo) throws HttpRequestException, DataUpdateException {
        // The record goes as one JSON string in "data" beside serialNo; Gson omits null fields, so
        // unset CheckInfo values are absent rather than null.
        Map<String, String> params = deviceParams(context);
        params.put("data", JsonUtils.toJson(checkInfo));
        request(context, OperationMethod.ATTEND_REGISTER, params);
    }

    public static void uploadException(Context context, String deviceNo, long checkTime, String content)
            throws HttpRequestException, DataUpdateException {
        // Uses the serial passed in as deviceNo rather than the stored device, and sends checkTime
        // as its decimal string.
        Map<String, String> params = new HashMap<>();
        params.put("serialNo", deviceNo);
        params.put("checkTime", String.valueOf(checkTime));
        params.put("content", content);
        request(context, OperationMethod.EXCEPTION, params);
    }

    private static Map<String, String> deviceParams(Context context) {
        Map<String, String> params = new HashMap<>();
        // The stored device is read on every call; if getDevice returns null, the getSerialNo call
        // fails with a NullPointerException.
        params.put("serialNo", DeviceConfigTool.getDevice(context).getSerialNo());
        return params;
    }

    private static Map<String, String> classParams(Context context, List<ClassInfo> classInfoList) {
        Map<String, String> params = deviceParams(context);
        // Joins the class ids with commas, e.g. classes 12 and 15 give "12,15"; an empty list
        // sends an empty string, a null id is appended as "null" and a null list throws.
        StringBuilder classIds = new StringBuilder();
        for (ClassInfo classInfo : classInfoList) {
            classIds.append(classIds.length() > 0 ? "," : "").append(classInfo.getClassId());
        }
        params.put("classIds", classIds.toString());
        return params;
    }

    private static <T> List<T> readList(JsonElement data, Class<T> clazz) {
        // Missing or JSON null data yields null, not an empty list, so callers must check for
        // null.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        List<T> list = new ArrayList<>();
        // getAsJsonArray throws IllegalStateException when data is not an array; this runs after
        // request has returned, so it is not wrapped as HttpRequestException.
        for (JsonElement item : data.getAsJsonArray()) {
            list.add(JsonUtils.readForObject(item, clazz));
        }
        return list;
    }

    /**
     * Signs and posts the params, returns the answer's data
     */
    private static JsonElement request(Context context, OperationMethod method, Map<String, String> params)
            throws HttpRequestException, DataUpdateException {
        EduApplication application = (EduApplication) context.getApplicationContext();
        // The timestamp is added before signing so the sign covers it, and sign itself is added
        // last so it is not part of what it signs.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("sign", SignatureUtils.sign(params, null, application.getServerRequestToken()));
        String url = application.getServerRequestUrl() + method.getRequestURI();
        JsonObject result;
        try {
            StringBuilder body = new StringBuilder();
            // Key order follows the HashMap, so it is arbitrary; each key and value is URL-encoded
            // as UTF-8, and a null value is sent as the text "null".
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // setDoOutput makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The whole body is written and the stream closed before the status is read, which
            // completes the request.
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body.toString().getBytes("UTF-8"));
            } finally {
                IOUtils.closeResource(os);
            }
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (status != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new HttpRequestException("HTTP " + status + ": " + url);
            }
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            try {
                result = JsonParser.parseReader(reader).getAsJsonObject();
            } finally {
                IOUtils.closeResource(reader);
            }
        } catch (IOException | JsonParseException | IllegalStateException e) {
            // Network errors, malformed JSON and a top level that is not an object all become
            // HttpRequestException with the cause kept.
            throw new HttpRequestException(e.getMessage(), e);
        }
        // A code of 0 or more counts as success; only a negative code is a server error.
        int code = result.get("code").getAsInt();
        if (code < 0) {
            throw new DataUpdateException(code, result.get("message").getAsString());
        }
        // Returns null when the answer has no data member and JsonNull when data is null; readList
        // treats both as no list.
        return result.get("data");
    }
}
