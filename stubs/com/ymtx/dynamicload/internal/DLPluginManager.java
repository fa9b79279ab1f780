/*
 * Stand-in for the maker's plug-in loader (not rebuilt): loadApk reads a plug-in archive's package
 * through PackageManager.getPackageArchiveInfo, and startPluginActivity runs the plug-in's activity
 * inside the game's process, through the loader's own DLProxyActivity, when that package was loaded.
 * No plug-in code is loaded into this process.
 */
package com.ymtx.dynamicload.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {
	public static final int START_RESULT_SUCCESS = 0;
	public static final int START_RESULT_NO_PKG = 1;

	private static DLPluginManager instance;

	private final Context context;
	private final Map<String, PackageInfo> loadedPackages = new HashMap<String, PackageInfo>();

	private DLPluginManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new DLPluginManager(context);
		}
		return instance;
	}

	/** Returns the archive's package, or null when the file is missing or not a readable archive. */
	public PackageInfo loadApk(String dexPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(dexPath, 0);
		if (info != null) {
			loadedPackages.put(info.packageName, info);
		}
		return info;
	}

	public int startPluginActivity(Context context, DLIntent dlIntent) {
		if (!loadedPackages.containsKey(dlIntent.getPluginPackage())) {
			return START_RESULT_NO_PKG;
		}
		Intent intent = new Intent(dlIntent);
		intent.setClass(context, DLProxyActivity.class);
		intent.putExtra(DLProxyActivity.EXTRA_PACKAGE, dlIntent.getPluginPackage());
		intent.putExtra(DLProxyActivity.EXTRA_CLASS, dlIntent.getPluginClass());
		context.startActivity(intent);
		return START_RESULT_SUCCESS;
	}
}
