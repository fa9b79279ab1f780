/*
 * Runnable that asks a web service whether this device model and Android release support
 * recording, then reports the answer to the listener and to the recording SDK. The reply is
 * RC4-decrypted with the device id as key and parsed as JSON carrying status and optional fps and
 * rate. Even after a network or parse failure the finally block runs the status dispatch and SDK
 * updates. In that case the SDK receives status -1 with the defaults of 30 fps and rate 2000000.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.galrotro.core.GalroTroSupportListener;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/**
 * 使用Web参数检查视频录制支持情况。
 *
 */
final class SupportChecker implements Runnable {

	private final Context context;
	private final int gameId;
	private final GalroTroSupportListener listener;

	SupportChecker(GalroTroManager manager, Context context,
			GalroTroSupportListener listener, int gameId) {
		this.context = context;
		this.listener = listener;
		this.gameId = gameId;
	}

	@Override
	public final void run() {
		// Without a connection the listener gets a failure message, and neither the status
		// callbacks nor the SDK calls are reached.
		if (!DeviceUtils.isNetworkConnected(context)) {
			if (listener != null) {
				listener.onCheckFaild("网络连接错误！请检查网络是否正常");
			}
			return;
		}
		int status = -1;
		int fps = 30;
		long rate = 2000000;
		HttpURLConnection conn = null;
		try {
			String query = "?model="
					+ URLEncoder.encode(Build.MODEL, "utf-8")
					+ "&version=" + Build.VERSION.RELEASE;
			URL realUrl = new URL(
					"http://sdk.recorder.example/lists/query/" + query);
			conn = (HttpURLConnection) realUrl.openConnection();
			conn.addRequestProperty("X-Tuoluo-App", "android-sdk");
			conn.addRequestProperty("X-Tuoluo-Version", "2.0.0");
			conn.addRequestProperty("X-Tuoluo-Gameid", this.gameId + "");

			conn.addRequestProperty("X-Tuoluo-Token", "");
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(3000);
			conn.connect();

			BufferedInputStream in = new BufferedInputStream(
					conn.getInputStream());
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = in.read()) != -1) {
				baf.append((byte) current);
			}
			// ISO-8859-1 maps each byte to exactly one char in 0–255, keeping the encrypted bytes
			// intact for rc4Crypt.
			String jsonData = new String(baf.toByteArray(), "ISO-8859-1");
			final JSONObject obj = new JSONObject(DeviceUtils.rc4Crypt(
					DeviceUtils.getDeviceMd5(context), jsonData));
			Log.d("sdk", "obj is: " + obj.toString());
			status = obj.getInt("status");
			// fps and rate are read as a pair only when fps is present. Otherwise both keep their
			// defaults.
			if (!obj.isNull("fps")) {
				fps = obj.getInt("fps");
				rate = obj.getLong("rate");
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			if (listener != null) {
				listener.onCheckFaild("网络连接失败！请检查网络是否正常");
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			Log.d("sdk", "status: " + status);
			if (listener != null) {
				// Status -1, left after a failure, matches no branch, so the listener hears only
				// onCheckFaild then.
				if (status == 0) {
					listener.onUnKnownDevice();
				} else if (status == 1) {
					listener.onNonSupportDevice();
				} else if (status == 2) {
					listener.onSupportDevice();
				}
			}
			YmtxRecordSDK.setWhiteListStatus(status, Build.MODEL,
					Build.VERSION.RELEASE);
			YmtxRecordSDK.setVideoProperty(fps, rate);
		}
	}
}
