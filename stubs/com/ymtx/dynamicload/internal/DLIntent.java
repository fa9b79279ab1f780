/*
 * Stand-in for the maker's plug-in loader (not rebuilt): an Intent naming the plug-in's package and
 * the activity class inside it.
 */
package com.ymtx.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
	private final String pluginPackage;
	private final String pluginClass;

	public DLIntent(String pluginPackage, String pluginClass) {
		this.pluginPackage = pluginPackage;
		this.pluginClass = pluginClass;
	}

	public String getPluginPackage() {
		return pluginPackage;
	}

	public String getPluginClass() {
		return pluginClass;
	}
}
