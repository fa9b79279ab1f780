/*
 * Scanner callback that only logs the scanned path and the resulting Uri at debug level under tag
 * yxtl; a null Uri means the scan failed.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * 录制结束后，文件的扫描监听
 */
public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public final void onScanCompleted(String path, Uri uri) {
        Log.d("yxtl", "onScanCompleted : " + path + " , " + uri);
    }
}
