/*
 * Posts a game-start record. The JSON is built from FileUtil.md5 of the given device id and the
 * service's game id, encrypted through DeviceUtils.rc4Crypt with a key from
 * DeviceUtils.getDeviceMd5, and sent as the request body. The response code is only logged.
 * Encoding, protocol and I/O errors are caught and dropped, so a failed report changes nothing for
 * the caller.
 */
package unnamed;

import android.util.Log;

import com.galvito.recordsdk.FloatViewService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 游戏启动信息上报。
 */
public final class StatsReportTask implements Runnable {
    private FloatViewService service;
    /**
     * The device id is fixed at construction, while the game id and context are read from the
     * service at run time.
     */
    private final String deviceId;

    public StatsReportTask(FloatViewService service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        try {
            HttpPost httpPost = new HttpPost("http://sdk.service.example/sdk/stats/");
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("X-Tuoluo-App", "android-sdk");
            httpPost.addHeader("X-Tuoluo-Version", "2.0.0");
            httpPost.addHeader("X-Tuoluo-Gameid", FloatViewService.getGameId(service) + "");
            httpPost.addHeader("X-Tuoluo-Token", "");

            HttpClient httpClient = new DefaultHttpClient();
            ReportJsonBuilder.getInstance();
            FileUtil.getInstance();
            String json = ReportJsonBuilder.buildGameEntryJson(FileUtil.md5(deviceId), FloatViewService.getGameId(service));
            httpPost.setEntity(new StringEntity(DeviceUtils.rc4Crypt(DeviceUtils.getDeviceMd5(FloatViewService.getContext(service)), json)));
            // Unlike ReportTask, nothing here depends on the status code, and no copy is kept for
            // another attempt.
            int responseCode = httpClient.execute(httpPost).getStatusLine().getStatusCode();
            Log.d("sdk", "Report Game Start Thread  :" + responseCode);
        } catch (UnsupportedEncodingException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
    }
}
