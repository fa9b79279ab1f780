/*
 * Starts FloatViewService with the game id, then binds to it with the same id plus isShow=true.
 * Because the service was started, it stays after the binding ends until stopService is called. A
 * new FloatServiceConnection is created on each run and stored on the float view before
 * bindService, so it is in place when the connection callbacks arrive.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 启动并绑定悬浮窗服务
 */
public final class StartServiceTask implements Runnable {
	private final GalroTroFloatView floatView;

	public StartServiceTask(GalroTroFloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void run() {
		Activity activity = GalroTroFloatView.getActivity(floatView);
		int gameId = GalroTroFloatView.getGameId(floatView);
		Intent intent = new Intent(activity, FloatViewService.class);
		intent.putExtra("game_id", gameId);
		activity.startService(intent);

		Intent bindIntent = new Intent(activity, FloatViewService.class);
		bindIntent.putExtra("game_id", gameId);
		bindIntent.putExtra("isShow", true);
		GalroTroFloatView.FloatServiceConnection connection = floatView.new FloatServiceConnection();
		GalroTroFloatView.setConnection(floatView, connection);
		// BIND_AUTO_CREATE creates the service if needed. The bind is asynchronous, so no binder
		// is available yet when run returns.
		activity.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
	}
}
