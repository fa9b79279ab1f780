/*
 * Robolectric checks of three SDK pieces. The settings dialog's button opens the system details
 * screen for this app and closes the dialog. The alert fragment shows its title argument, has a
 * Cancel negative button and closes on the positive button. The Cocos2d-x GL view swaps whatever
 * renderer it is given for the recording renderer.
 */
package com.galvito.recordsdk;

import static com.renlatix.dzxy.qh360.TestEnv.app;
import static com.renlatix.dzxy.qh360.TestEnv.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.renlatix.dzxy.qh360.R;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SettingsDialog;

/** The SDK's dialogs, the GL recording hook. */
@RunWith(RobolectricTestRunner.class)
public class DialogsAndGlHookTest {

	@Test
	public void settingsDialogOpensThisAppsSettings() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SettingsDialog dialog = new SettingsDialog(game);
		dialog.show();
		dialog.findViewById(R.id.btn_settings).performClick();
		Intent settings = shadowOf(app()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The package URI makes the settings screen open on this app rather than on a list of
		// apps.
		assertEquals("package:" + app().getPackageName(), settings.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alertDialogShowsTitleAndCloses() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MyAlertDialogFragment fragment = new MyAlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", "录制完成");
		fragment.setArguments(args);
		fragment.show(game.getFragmentManager(), "alert");
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("录制完成", shadowOf(dialog).getTitle().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void glViewAlwaysRendersThroughTheRecordingRenderer() {
		// The renderer handed in is not the one used; the GL view keeps a GalroTroCocos2dxRender
		// instead. The lifecycle calls that follow only have to run without throwing, with null GL
		// arguments, at 1280x720.
		GalroTroCocos2dxGlSurfaceView view = new GalroTroCocos2dxGlSurfaceView(app());
		Cocos2dxRenderer engine = new Cocos2dxRenderer();
		view.setCocos2dxRenderer(engine);
		Cocos2dxRenderer used = view.getCocos2dxRenderer();
		assertTrue(used instanceof GalroTroCocos2dxRender);
		assertNotSame(engine, used);
		used.setScreenWidthAndHeight(1280, 720);
		used.onSurfaceCreated(null, null);
		used.onSurfaceChanged(null, 1280, 720);
		used.onDrawFrame(null);
	}
}
