/*
 * Builds an MQTT payload; LinkedHashMap keeps "type" before "data", e.g. ("ping", 1) gives
 * {"type":"ping","data":1}, and Gson drops a null data.
 */
package com.edu.attend.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MQTT消息：{"type":..,"data":..}
 */
public abstract class MqttUtils {

    public static String buildPayload(String type, Object data) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("type", type);
        payload.put("data", data);
        return JsonUtils.toJson(payload);
    }
}
