/*
 * Sends the same device query as WhiteListQueryTask and publishes the status, fps and rate to the
 * SDK's static setters. It runs only when the network is connected. The reply is decrypted with
 * rc4Crypt keyed by the device MD5 before JSON parsing. Here a status of 1, rather than 2, posts
 * message 12 to the handler.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

final class WhiteListStatusTask implements Runnable {

	private final Handler handler;
	private final Context context;
	private final int gameId;

	WhiteListStatusTask(Context context, Handler handler, int gameId) {
		this.context = context;
		this.handler = handler;
		this.gameId = gameId;
	}

	@Override
	public void run() {
		if (DeviceUtils.isNetworkConnected(this.context)) {
			int status = -1;
			int fps = 30;
			// These defaults survive when the request or parsing fails, and are then published
			// together with status -1.
			long rate = 2 * 1000000; // default rate is 2M
			HttpURLConnection conn = null;

			try {
				String deviceModel = URLEncoder.encode(Build.MODEL, "utf-8");

				// The model is URL-encoded because it may contain spaces; the release string is
				// appended as is.
				String param = "?model=" + deviceModel + "&version="
						+ Build.VERSION.RELEASE;
				URL url = new URL("http://sdk.recorder.example/lists/query/" + param);
				conn = (HttpURLConnection) url.openConnection();
				conn.addRequestProperty("X-Tuoluo-App","android-sdk");
				conn.addRequestProperty("X-Tuoluo-Version","2.0.0");
				conn.addRequestProperty("X-Tuoluo-Gameid", this.gameId+"");
				conn.addRequestProperty("X-Tuoluo-Token","");
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(3000);
				conn.connect();
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				// ISO-8859-1 keeps each byte as one char, so rc4Crypt receives exactly the
				// received bytes.
				String jsonStr = new String(baf.toByteArray(), "ISO-8859-1");
				String deviceMd5 = DeviceUtils.getDeviceMd5(this.context);
				JSONObject obj = new JSONObject(DeviceUtils.rc4Crypt(deviceMd5, jsonStr));
				Log.d("sdk", "obj is: "+obj.toString());
				status = obj.getInt("status");
				// fps and rate are read only when fps is present and non-null. If rate is then
				// missing, getLong throws after fps is set, so the server's fps goes out with the
				// default rate.
				if (!obj.isNull("fps")) {
					fps = obj.getInt("fps");
					rate = obj.getLong("rate");
				}
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				Log.d("sdk", "status: "+status);
				// The finally block runs after failures too, so status -1 never posts message 12
				// but is still published below.
				if (status == 1) {
					handler.sendEmptyMessage(12);
				}

				YmtxRecordSDK.setWhiteListStatus(status, Build.MODEL, Build.VERSION.RELEASE);
				YmtxRecordSDK.setVideoProperty(fps, rate);
			}
		}
	}

}
