/*
 * Holds string key/value pairs and compares them against an AppInfoBean, where each key is a field
 * name that AppInfoBean.getItem accepts. Pairs come from a JSON object string or from addItem, and
 * toString writes them back as JSON. getUUID joins every stored value and returns the MD5 digest
 * of the result as uppercase hex, built by MD5Encode and then bytesToHexString.
 */
package com.dorteto.crypt.inner;

import android.util.Log;

import com.dorteto.crypt.BaseLicense;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCheckItem {

    /**
     * Keys are the field names passed to AppInfoBean.getItem. A HashMap keeps no insertion order,
     * so check, toString and getUUID all visit entries in its iteration order.
     */
    Map<String, String> itemMap = new HashMap<String, String>();

    public AppCheckItem(){

    }

    /**
     * Any parse error is caught and only printed, so the map keeps whatever pairs were stored
     * before the failure, possibly none.
     */
    public AppCheckItem(String json){
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> iter = object.keys();
            String key;
            while (iter.hasNext()) {
                key = iter.next();
                // Non-string JSON values are kept as text, so a number 5 is stored as "5" and a
                // nested object as its JSON text.
                String value = object.get(key).toString();
                itemMap.put(key,value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int size(){
        return itemMap.size();
    }

    public void addItem(String key,String value){
        itemMap.put(key, value);
    }

    /**
     * Passes only when every stored key maps to a non-null value that equals the bean's value for
     * that key, case-sensitively. An empty map passes. A key unknown to getItem yields null there
     * and so fails.
     */
    public boolean check(AppInfoBean bean){

        for (String key:itemMap.keySet()){
            String value = itemMap.get(key);
            if(value == null){
                Log.e(BaseLicense.TAG,"key:" + key + " value is null");
                return false;
            }
            if(bean.getItem(key) == null){
                Log.e(BaseLicense.TAG,"key:" + key + " bean is null");
                return false;
            }
            if(!value.contentEquals(bean.getItem(key))){
                Log.e(BaseLicense.TAG,"check failed!key:" + key + " value:" + value + " bean:" + bean.getItem(key));
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        for (String key:itemMap.keySet()){
            String value = itemMap.get(key);
            try {
                // Android's org.json removes a key when it is put with a null value, so null
                // values are left out of the output. A null key throws JSONException, and the
                // method then returns null.
                object.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return object.toString();
    }

    /**
     * Each byte becomes two uppercase hex digits. For example, 0x0A gives "a", which is padded to
     * "0A", and -1 masks to 255, which gives "FF". Null or empty input returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv.toUpperCase());
        }
        return stringBuilder.toString();
    }

    String MD5Encode(String origin) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        // getBytes uses the platform default charset, so the digest of non-ASCII values depends on
        // that charset.
        md.update(origin.getBytes());
        byte[] digest = md.digest();
        return bytesToHexString(digest);
    }

    public String getUUID(){
        String uuid_src = "";
        for (String key:itemMap.keySet()){
            String value = itemMap.get(key);
            // Values are joined with no separator, and a null value appends the text "null".
            uuid_src += value;
        }
        String uuid;
        // A 16-byte MD5 digest gives 32 hex characters.
        if (uuid_src.length()>0){
            uuid = MD5Encode(uuid_src);
        }else {
            Log.e(BaseLicense.TAG,"uuid src is empty");
            uuid = null;
        }
        return uuid;
    }
}
