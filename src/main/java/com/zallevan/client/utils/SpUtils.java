/*
 * Keeps an in-memory map from "ip;port;boxId" address keys to user phone IDs, mirrored as a JSON
 * array string in the app's private SharedPreferences. init must run first: it obtains the
 * preferences, handles a legacy key and reloads the map; later additions rewrite the stored array,
 * and exit saves it once more. Lookups by user ID scan the map values and split the matching key
 * on ";" to return one of its parts. The map and preferences are static and shared process-wide;
 * only the save and add methods are synchronized.
 */
package com.zallevan.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cylara.utils.Log;
import com.cylara.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpUtils {

    /**
     * Current storage key. The legacy key below is only checked at init: its presence clears the
     * cloud cache and the key is then removed.
     */
    public static String PHONE_INFO_KEY = "user_phone_info_v1";
    public static String OLD_PHONE_INFO_KEY = "user_phone_info";
    //userPhoneInfo
    public static Map<String, String> userPhoneInfoMap = new HashMap<>();

    /**
     * Set by getPreferences and init; while it is null, saveUserPhoneInfo and clearUserPhoneCache
     * skip writing to storage.
     */
    public static SharedPreferences sharedPreferences;


    /**
     * Created once and named after the app's package name; later calls return the cached instance
     * whatever context is passed. If creation throws, the result is null.
     */
    public static SharedPreferences getPreferences(Context context) {

        try {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(context.getPackageName(), context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sharedPreferences;
    }

    public static Map<String, String> getUserPhoneInfoMap() {

        return userPhoneInfoMap;
    }

    public static String decodeString(byte[] bytes) {

        return StringUtils.toUtf8String(bytes);
    }

    /**
     * Returns the first address key whose value equals userId, or "" when userId is empty or
     * unmatched; addUserPhoneInfo keeps at most one key per ID.
     */
    public static String getKeyByUserId(String userId) {

        if (TextUtils.isEmpty(userId)) {
            return "";
        }

        for (Map.Entry<String, String> entry : userPhoneInfoMap.entrySet()) {

            if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().equals(userId)) {
                return entry.getKey();
            }
        }
        return "";
    }

    public static void printUserPhoneInfo() {

        for (Map.Entry<String, String> entry : userPhoneInfoMap.entrySet()) {

            Log.info("spUtils", "print  key " + entry.getKey() + ", value " + entry.getValue());
        }
    }

    /**
     * Writes nothing when the map is empty, so an empty map never overwrites the stored string.
     * Entries with an empty key or value are left out of the array, and commit writes
     * synchronously.
     */
    public synchronized static void saveUserPhoneInfo() {

        if (userPhoneInfoMap.size() > 0) {
            JSONArray jsonArray = new JSONArray();

            for (Map.Entry<String, String> entry : userPhoneInfoMap.entrySet()) {

                try {
                    JSONObject jsonObject = new JSONObject();

                    String ipAndPort = entry.getKey();
                    String userPhoneId = entry.getValue();
                    if (!TextUtils.isEmpty(ipAndPort) && !TextUtils.isEmpty(userPhoneId)) {
                        jsonObject.put("address", ipAndPort);
                        jsonObject.put("userPhoneId", userPhoneId);
                        jsonArray.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.info("spUtils", "saveToSpData  jsonArray  " + jsonArray.toString());
            if (sharedPreferences != null && (!TextUtils.isEmpty(jsonArray.toString()))) {

                sharedPreferences.edit().putString(PHONE_INFO_KEY, jsonArray.toString()).commit();
            }
        }
    }

    public static boolean loadUserPhoneInfo(String userPhoneInfoStr) {

        if (TextUtils.isEmpty(userPhoneInfoStr)) {

            return false;
        }

        boolean isOldVersionData = false;

        try {
            JSONArray jsonArray = new JSONArray(userPhoneInfoStr);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    String ipAndPort = jsonObject.optString("address");
                    String userPhoneId = jsonObject.optString("userPhoneId");

                    if (!TextUtils.isEmpty(ipAndPort)) {

                        String[] srcIpPort = ipAndPort.split(";", -1);
                        Log.info("spUtils", "srcIpPort len " + srcIpPort.length);

                        //是旧版本的数据
                        if (srcIpPort.length < 3) {
                            isOldVersionData = true;
                            break;
                        }
                    }
                    userPhoneInfoMap.put(ipAndPort, userPhoneId);
                }
            }

            Log.info("spUtils", "readLocalData isOldVersionData " + isOldVersionData);
            //如果是旧版本的数据，需要清除数据
            if (isOldVersionData) {
                clearUserPhoneCache();
            }
            return false;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized static void addUserPhoneInfo(String userPhoneId, String ip, int port, String boxId) {

        if (TextUtils.isEmpty(userPhoneId) || TextUtils.isEmpty(ip) || port == 0) {

            return;
        }
        if (isExistUserId(userPhoneId)) {

            String oldKey = getKeyByUserId(userPhoneId);
            if (!TextUtils.isEmpty(oldKey)) {
                userPhoneInfoMap.remove(oldKey);
            }
        }
        userPhoneInfoMap.put(ip + ";" + port + ";" + boxId, userPhoneId);
        saveUserPhoneInfo();
        printUserPhoneInfo();
    }

    /**
     * Exact key match, so the argument must be the full "ip;port;boxId" form.
     */
    public static boolean isExistIpPort(String ipAndPort) {

        return userPhoneInfoMap.containsKey(ipAndPort);
    }

    public static boolean isExistUserId(String userId) {

        for (Map.Entry<String, String> entry : userPhoneInfoMap.entrySet()) {

            String value = entry.getValue();
            if (!TextUtils.isEmpty(value) && value.equals(userId)) {

                return true;
            }
        }
        return false;
    }


    /**
     * Returns part 0 of the key for the first entry mapped to userId, or "" when none matches.
     */
    public static String getIP(String userId) {

        for (Map.Entry<String, String> entry : userPhoneInfoMap.entrySet()) {

            if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().equals(userId)) {

                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String[] srcIpPort = key.split(";");
                return srcIpPort[0];
            }
        }
        return "";
    }

    public static String getBoxId(String userId) {

        for (Map.Entry<String, String> entry : userPhoneInfoMap.entrySet()) {

            if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().equals(userId)) {

                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String[] srcIpPort = key.split(";", -1);
                return srcIpPort[2];
            }
        }
        return "";
    }

    /**
     * Returns part 1 of the key, the port, as a string.
     */
    public static String getPort(String userId) {

        for (Map.Entry<String, String> entry : userPhoneInfoMap.entrySet()) {

            if (!TextUtils.isEmpty(entry.getValue()) && entry.getValue().equals(userId)) {

                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String[] srcIpPort = key.split(";");
                return srcIpPort[1];
            }
        }
        return "";
    }

    /**
     * Empties the map and stores "" under the current key, so the next init loads nothing.
     */
    public static void clearUserPhoneCache() {

        getUserPhoneInfoMap().clear();
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(PHONE_INFO_KEY, "").commit();
        }
        Log.info("spUtils", "clearUserPhoneCache");
    }

    /**
     * Saves the map once more; an empty map leaves the stored string unchanged.
     */
    public static void exit() {
        Log.info("spUtils", " exit");
        SpUtils.saveUserPhoneInfo();
    }

    /**
     * Must run before other methods that touch storage, since it sets sharedPreferences. The map
     * is cleared first so a repeated init does not merge with stale entries.
     */
    public static void init(Context context) {

        userPhoneInfoMap.clear();
        sharedPreferences = getPreferences(context);


        try {

            // A non-empty legacy value clears the cloud cache and removes the legacy key, so this
            // branch runs at most once for a stored value.
            String oldPhoneInfo = sharedPreferences.getString(OLD_PHONE_INFO_KEY, "");
            if (!TextUtils.isEmpty(oldPhoneInfo)) {

                Log.info("spUtils", " It is old version data ");
                com.zallevan.client.cache.CloudCache.getInstance().clear();
                Log.info("spUtils", " del KEY_SP_NAME_OLD ");

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove(OLD_PHONE_INFO_KEY);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The current key is then parsed; a parse error is printed and the map keeps whatever
        // entries were loaded before it.
        String userPhoneInfo = sharedPreferences.getString(PHONE_INFO_KEY, "");
        Log.info("spUtils", "init " + userPhoneInfo);

        if (!TextUtils.isEmpty(userPhoneInfo)) {

            try {
                SpUtils.loadUserPhoneInfo(userPhoneInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        printUserPhoneInfo();
        Log.info("spUtils", "init end ");
        com.zallevan.client.cache.CacheDir.getInstance().init(context);
    }

}
