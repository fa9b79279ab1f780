/*
 * Reports a finished small-view recording to the stats endpoint with a single blocking HTTP POST
 * when run. The device hash is MD5-hashed and put into a VideoRecord JSON with the duration and
 * the view's game id. That text is passed through DeviceUtils.rc4Crypt, keyed by the host
 * context's device MD5, and sent as the request body. The game id also goes in a header. Encoding,
 * protocol and I/O errors are printed and swallowed, so the caller sees no failure.
 */
package unnamed;

import android.util.Log;

import com.galvito.recordsdk.FloatWindowSmallView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 录制视频完毕之后，统计
 */
public final class SmallViewStatsTask implements Runnable {
    /**
     * Raw value; only its MD5 is placed in the report.
     */
    private final String deviceHash;
    private final long duration;
    private FloatWindowSmallView smallView;

    public SmallViewStatsTask(FloatWindowSmallView smallView, String deviceHash, long duration) {
    	this.smallView = smallView;
        this.deviceHash = deviceHash;
        this.duration = duration;
    }

    public final void run() {
        try {
            HttpPost request = new HttpPost("http://sdk.stats.example/sdk/stats/");
            request.addHeader("Content-Type", "application/json");
            request.addHeader("X-Tuoluo-App", "android-sdk");
            request.addHeader("X-Tuoluo-Version", "2.0.0");
            // The same game id is written again into the JSON body below.
            request.addHeader("X-Tuoluo-Gameid", String.valueOf(FloatWindowSmallView.getGameId(smallView)));
            request.addHeader("X-Tuoluo-Token", "");
            HttpClient client = new DefaultHttpClient();
            ReportJsonBuilder.getInstance();
            FileUtil.getInstance();
			String md5 = FileUtil.md5(deviceHash);
			String videoRecordJson = ReportJsonBuilder.buildVideoRecordJson(md5, duration, FloatWindowSmallView.getGameId(smallView));
            // The encryption key is derived from the small view's host context.
            String str = DeviceUtils.rc4Crypt(DeviceUtils.getDeviceMd5(FloatWindowSmallView.getHostContext(smallView)), videoRecordJson);
            StringEntity data = new StringEntity(str);
            request.setEntity(data);
            // Only the status code is logged. Shutting the client down then releases its connection.
            Log.d("sdk", "ReportThread :" + client.execute(request).getStatusLine().getStatusCode());
            client.getConnectionManager().shutdown();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
