/*
 * Sends one recording statistics report for a record view as an HTTP POST when run, blocking the
 * thread that calls run. The body is a VideoRecord JSON built from an MD5 of the device hash, the
 * duration and the view's game id. That JSON is then passed through DeviceUtils.rc4Crypt keyed
 * with the device MD5 of the host context. The game id is also sent as a header. Encoding,
 * protocol and I/O failures are printed and dropped, so nothing reaches the caller.
 */
package unnamed;

import android.util.Log;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 录制视频完毕之后， 统计
 */
public final class RecordStatsTask implements Runnable {
    private final String deviceHash;
    /**
     * Narrowed to int when written into the JSON body.
     */
    private final long duration;
    private  FloatWindowRecordView recordView;

    public RecordStatsTask(FloatWindowRecordView recordView, String deviceHash, long duration) {
    	this.recordView = recordView;
        this.deviceHash = deviceHash;
        this.duration = duration;
    }

    public final void run() {
        try {
            HttpPost request = new HttpPost("http://sdk.stats.example/sdk/stats/");
            request.addHeader("Content-Type", "application/json");
            request.addHeader("X-Tuoluo-App", "android-sdk");
            request.addHeader("X-Tuoluo-Version", "2.0.0");
            request.addHeader("X-Tuoluo-Gameid", String.valueOf(FloatWindowRecordView.getGameId(recordView)));
            request.addHeader("X-Tuoluo-Token", "");
            HttpClient client = new DefaultHttpClient();
            // Return values are unused; the md5 and JSON builder calls below are static.
            ReportJsonBuilder.getInstance();
            FileUtil.getInstance();
			String md5 = FileUtil.md5(deviceHash);
			String videoRecordJson = ReportJsonBuilder.buildVideoRecordJson(md5, duration, FloatWindowRecordView.getGameId(recordView));
            // The key comes from the host context, so the same view always encrypts with the same
            // device-derived key.
            String str = DeviceUtils.rc4Crypt(DeviceUtils.getDeviceMd5(FloatWindowRecordView.getHostContext(recordView)), videoRecordJson);
            StringEntity data = new StringEntity(str);
            request.setEntity(data);
            // Only the status code is logged. Shutting the client down then releases its connection.
            Log.d("sdk", "ReportThread  :" + client.execute(request).getStatusLine().getStatusCode());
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
