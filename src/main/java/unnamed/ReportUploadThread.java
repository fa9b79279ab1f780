/*
 * Uploads each file in the external-storage log directory and deletes the ones the server accepts
 * with status 200. The constructor starts the thread itself, and run waits 30 seconds before
 * scanning. Each POST body is an encrypted login JSON built from the hashed device id and game id,
 * then a CRLF, then the raw file text.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 上报日志目录中的文件，上报成功后删除
 *
 */
public final class ReportUploadThread extends Thread {
	private int gameId;
	private String deviceId;
	private static final String logDirectory = Environment.getExternalStorageDirectory().getPath() + "/galrotro.plugin/log/";

	public ReportUploadThread(int gameId, String deviceId) {
		this.gameId = gameId;
		this.deviceId = deviceId;
		// Creating the object is enough to begin the upload; calling start again throws
		// IllegalThreadStateException.
		start();
	}

	@Override
	public void run() {
		try {
			Thread.sleep(30000);
			Log.d("report", "==== start report ====");
			File f = new File(logDirectory);

			if (f.isDirectory()) {
				Log.d("report", "f is " + f.getAbsolutePath());
				// listFiles returns null when the directory cannot be read, hence the check.
				File[] files = f.listFiles();
				if (files != null) {
					Log.d("report", "files size :" + files.length);
					// A new request and client are built for each file. Any IOException ends the
					// whole loop, so files after the failing one stay for a later run.
					for (File file : files) {

						HttpPost request = new HttpPost("http://sdk.recorder.example/lists/report/");

						request.addHeader("Content-Type", "application/json");
						request.addHeader("X-Tuoluo-App", "android-sdk");
						request.addHeader("X-Tuoluo-Version", "2.0.0");
						request.addHeader("X-Tuoluo-Gameid", gameId + "");
						request.addHeader("X-Tuoluo-Token", "");

						HttpClient client = new DefaultHttpClient();

						String jsonString = ReportJsonBuilder.getInstance().buildLoginJson(FileUtil.getInstance().md5(deviceId), gameId);

						Log.d("report", "files path :" + file.getAbsolutePath());


						// The file is read twice, once for this log line and again for the body.
						Log.d("report", "fileContent :" + FileUtil.readFileAsString(file.getAbsolutePath()));

						StringEntity se = new StringEntity(DeviceUtils.rc4Crypt(YmtxRecordSDK.getProperty("&^%$"), jsonString) +
								"\r\n" + FileUtil.readFileAsString(file.getAbsolutePath()));
						request.setEntity(se);
						HttpResponse httpresponse = client.execute(request);
						int responseCode = httpresponse.getStatusLine().getStatusCode();
						Log.d("report", "responseCode :" + responseCode);
						// Only a 200 response deletes the file; any other status leaves it in
						// place to be sent again.
						if (responseCode == 200) {
							Log.d("report", "file " + file.getName() + " delete success!!!");
							file.delete();
						}
					}
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
