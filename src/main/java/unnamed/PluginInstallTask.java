/*
 * Copies assets/plugin.apk into the app's files directory unless a file is already there. If the
 * asset cannot be opened, a log line is written and nothing is copied.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.galvito.recordsdk.GalroTroFloatView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 游戏的assets中带有plugin.apk时，把它放到应用的私有目录（其他应用不能改写）
 */
public final class PluginInstallTask implements Runnable {
	private final GalroTroFloatView floatView;

	public PluginInstallTask(GalroTroFloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void run() {
		Activity activity = GalroTroFloatView.getActivity(floatView);
		File plugin = new File(activity.getFilesDir().getPath() + "/plugin.apk");
		// Only existence is checked, not size or content, so any file already at this path is
		// kept.
		if (plugin.exists())
			return;
		try {
			InputStream is = activity.getAssets().open("plugin.apk");
			FileOutputStream os = new FileOutputStream(plugin);
			DeviceUtils.copyStream(is, os);
			os.close();
			is.close();
		} catch (IOException e) {
			Log.d("yxtl", "no plugin in assets");
		}
	}
}
