/*
 * Receives the media scanner's completion callback for a scanned recording and only logs the path
 * and resulting Uri under the yxtl tag; the small view argument is discarded.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.galvito.recordsdk.FloatWindowSmallView;

/**
 * 录制结束后，文件的扫描监听
 */
public final class SmallViewScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public SmallViewScanListener(FloatWindowSmallView smallView) {
    }

    public final void onScanCompleted(String path, Uri uri) {
        Log.d("yxtl", "onScanCompleted : " + path + " , " + uri);
    }
}
