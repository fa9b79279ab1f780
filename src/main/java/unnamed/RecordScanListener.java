/*
 * Receives the media scanner's completion callback after a finished recording and only logs the
 * scanned path and Uri under the yxtl tag; the record view argument is dropped.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.galvito.recordsdk.FloatWindowRecordView;

/**
 * 录制结束后，文件的扫描监听
 */
public final class RecordScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public RecordScanListener(FloatWindowRecordView recordView) {
    }

    public final void onScanCompleted(String path, Uri uri) {
        Log.d("yxtl", "onScanCompleted : " + path + " , " + uri);
    }
}
