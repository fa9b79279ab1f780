/*
 * Builds the JSON text for the SDK's reports: device info, login, a finished video recording and a
 * game entry. Each static builder fills a fresh JSONObject with fields from android.os.Build and
 * its own arguments, then returns the object's string form. On any exception the builder prints it
 * and returns an empty string, so callers can get an empty body. The singleton holds no state and
 * is not needed to call the builders.
 */
package unnamed;

import android.os.Build;

import org.json.JSONObject;

/**
 * 生成报告json
 */
public final class ReportJsonBuilder {
    /**
     * Created lazily by getInstance, without locking; the class has no other fields.
     */
    private static ReportJsonBuilder instance;


    private ReportJsonBuilder() {
    }

    public static ReportJsonBuilder getInstance() {
        if (instance == null) {
            instance = new ReportJsonBuilder();
        }
        return instance;
    }

    /**
     * is_black is written as false on every call.
     */
    public static String buildDeviceJson(int gameId) {
        try {
            JSONObject json = new JSONObject();
            json.put("device_name", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("is_black", false);
            json.put("game_id", gameId);
            return json.toString();
        } catch (Exception e) {
            // A failed put produces an empty string rather than a thrown exception.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * platform is the constant 2 here, just as it is in the record and entry builders.
     */
    public static String buildLoginJson(String deviceHash, int gameId) {
        try {
            JSONObject json = new JSONObject();
            json.put("device_hash", deviceHash);
            json.put("device_name", Build.MODEL);
            json.put("platform", 2);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("game_id", gameId);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * duration is narrowed to int, so larger values wrap; for example, 2147483648 becomes
     * -2147483648.
     */
    public static String buildVideoRecordJson(String deviceHash, long duration, int gameId) {
        try {
            JSONObject json = new JSONObject();
            json.put("platform", 2);
            json.put("device_hash", deviceHash);
            json.put("game_id", gameId);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_version", "1.0");
            json.put("msg_type", "VideoRecord");
            json.put("duration", (int) duration);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Holds the same fields as buildVideoRecordJson, minus duration, with msg_type GameEntry.
     */
    public static String buildGameEntryJson(String deviceHash, int gameId) {
        try {
            JSONObject json = new JSONObject();
            json.put("platform", 2);
            json.put("device_hash", deviceHash);
            json.put("game_id", gameId);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_version", "1.0");
            json.put("msg_type", "GameEntry");
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
