/*
 * Media scanner callback that only writes the scanned path and the returned content Uri to the
 * debug log under tag yxtl; the Uri is null when the scan fails.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.galvito.recordsdk.VideoCropActivity;

/**
 * 裁剪后的视频文件的扫描监听
 */
public final class CropMediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * The activity argument is not kept.
     */
    public CropMediaScanListener(VideoCropActivity activity) {
    }

    public final void onScanCompleted(String path, Uri uri) {
        Log.d("yxtl", "onScanCompleted : " + path + " , " + uri);
    }
}
