/*
 * Reacts only to the switch_state key: true starts the float service, while false or a removed key
 * (default false) stops it.
 */
package unnamed;

import android.content.SharedPreferences;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 悬浮开关 switch_state 变化时启动或停止悬浮窗服务
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	private final GalroTroFloatView floatView;

	public PreferenceChangeListener(GalroTroFloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if ("switch_state".equals(key)) {
			if (preferences.getBoolean(key, false))
				floatView.startGalroTroService();
			else
				floatView.stopGalroTroService();
		}
	}
}
