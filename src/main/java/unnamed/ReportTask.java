/*
 * Uploads one crash trace written by CrashHandler. It builds a login JSON from the hashed device
 * id and game id, encrypts it with DeviceUtils.rc4Crypt under a device-derived key, joins it to
 * the trace text with CRLF, and posts the result. The file is deleted only on HTTP 200, so a
 * failed upload leaves it on disk. It reads CrashHandler's context and gameId fields, so init must
 * have run first.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

final class ReportTask implements Runnable {
    private final File traceFile;
    private CrashHandler crashHandler;

    ReportTask(CrashHandler crashHandler, File traceFile) {
        this.crashHandler = crashHandler;
        this.traceFile = traceFile;
    }

    @Override
    public final void run() {
        try {
            String deviceId = ((TelephonyManager) crashHandler.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // Without a device id there is no device hash to post; the trace stays for a later upload.
            if (deviceId == null)
                return;
            HttpPost httpPost = new HttpPost("http://sdk.service.example/lists/report/");
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("X-Tuoluo-App", "android-sdk");
            httpPost.addHeader("X-Tuoluo-Version", "2.0.0");
            httpPost.addHeader("X-Tuoluo-Gameid", crashHandler.gameId + "");
            // The token header is sent as an empty value.
            httpPost.addHeader("X-Tuoluo-Token", "");

            HttpClient httpClient = new DefaultHttpClient();
            ReportJsonBuilder.getInstance();
            FileUtil.getInstance();
            String data = ReportJsonBuilder.buildLoginJson(FileUtil.md5(deviceId), crashHandler.gameId);
            String fileContent = FileUtil.readFileAsString(traceFile.getAbsolutePath());
            Log.d("report", "fileContent :" + fileContent);
            // The body is the encrypted JSON, then CRLF, then the plain trace text read from the
            // file.
            fileContent = DeviceUtils.rc4Crypt(DeviceUtils.getDeviceMd5(crashHandler.context), data) + "\r\n" + FileUtil.readFileAsString(traceFile.getAbsolutePath());
            httpPost.setEntity(new StringEntity(fileContent));
            int responseCode = httpClient.execute(httpPost).getStatusLine().getStatusCode();
            Log.d("report", "responseCode :" + responseCode);
            // Only a 200 status deletes the trace. Any other status, or an exception thrown by
            // execute, keeps the file.
            if(responseCode == 200){
                Log.d("report", "file delete success!!!");
                traceFile.delete();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
