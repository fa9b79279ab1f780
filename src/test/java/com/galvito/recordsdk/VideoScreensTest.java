/*
 * Robolectric tests of the player and crop screens, using real clips that YmtxRecordSDK writes
 * into the external cache. Each clip is registered with ShadowMediaPlayer under its length so the
 * fake decoder reports it. Screens are opened with path and game_id extras. The tests drive play,
 * pause, seek, completion, back and the crop bar, then check the cut file's name, its duration
 * read through VideoInfoLoader, its scanner entry and the deletion of the original. A stub content
 * provider under the media authority records the path arguments of delete calls.
 */
package com.galvito.recordsdk;

import static com.renlatix.dzxy.qh360.TestEnv.app;
import static com.renlatix.dzxy.qh360.TestEnv.idle;
import static com.renlatix.dzxy.qh360.TestEnv.idleFor;
import static com.renlatix.dzxy.qh360.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.renlatix.dzxy.qh360.R;
import com.renlatix.dzxy.qh360.TestEnv;
import com.ymtx.recordsdk.YmtxRecordSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.VideoInfoLoader;

/** Player and crop screen, on clips made by the recorder for the purpose. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.reset();
	}

	/** The device's media store: the crop screen deletes the original's entry from it. */
	public static final class MediaStore extends ContentProvider {
		/**
		 * The selection arguments of every delete, in order; after a crop they are expected to
		 * hold just the original's path.
		 */
		final List<String> deleted = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public int delete(Uri uri, String selection, String[] args) {
			deleted.addAll(Arrays.asList(args));
			// Reports one deleted row for each argument.
			return args.length;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A clip of the given length, as the recorder makes it. */
	private static String clip(long ms) {
		YmtxRecordSDK.setProperty("video_dir", app().getExternalCacheDir() + "/clips/");
		// The recording really runs for ms of scheduler time, so the file on disk has about that
		// length.
		YmtxRecordSDK.startRecording();
		idleFor(ms);
		String path = YmtxRecordSDK.stopRecording();
		// MediaInfo with duration ms and no preparation delay lets MediaPlayer and VideoView
		// accept this path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
		return path;
	}

	private static <T extends Activity> T open(Class<T> screen, String path) {
		Intent intent = new Intent(app(), screen).putExtra("path", path).putExtra("game_id", TestEnv.GAME_ID);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The device's decoder has prepared the clip. */
	private static MediaPlayer prepared(String path) throws Exception {
		// The decoder is prepared here by hand and passed to the VideoView's listeners as if the
		// view had prepared it.
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(path);
		player.prepare();
		return player;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void drag(View view, float fromX, float toX) {
		// All three events share one time stamp and the view's vertical middle: down at fromX,
		// then move and up at toX.
		long now = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? fromX : toX, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	@Test
	public void playerPlaysPausesSeeksAndResets() throws Exception {
		String path = clip(8000);
		VideoPlayerActivity player = open(VideoPlayerActivity.class, path);
		VideoView video = player.findViewById(R.id.vv_crop_video);
		View play = player.findViewById(R.id.ib_player);
		SeekBar seekBar = player.findViewById(R.id.sb_progress);
		// An 8000 ms clip shows 00:08, and the seek bar counts in milliseconds.
		assertEquals("00:08", text(player, R.id.tv_video_time));
		assertEquals(8000, seekBar.getMax());
		assertEquals(path, shadowOf(video).getVideoPath());

		// Once prepared, the play overlay hides. The first click plays and shows the pause
		// drawable, and the second pauses and shows play again.
		shadowOf(video).getOnPreparedListener().onPrepared(prepared(path));
		assertEquals(View.GONE, play.getVisibility());
		play.performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.ic_crop_pause, background(play));
		play.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.ic_crop_play, background(play));

		// Within about 600 ms the progress timer copies the seek to the bar and the time label.
		video.seekTo(3000);
		Thread.sleep(600);
		idle();
		assertEquals(3000, seekBar.getProgress());
		assertEquals("00:03", text(player, R.id.tv_propress_time));

		// Releasing the seek bar seeks the video to the bar's progress.
		seekBar.setProgress(5000);
		player.onStopTrackingTouch(seekBar);
		assertEquals(5000, video.getCurrentPosition());

		// Completion resets the bar and the label to zero and shows the play button again.
		shadowOf(video).getOnCompletionListener().onCompletion(prepared(path));
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(0, seekBar.getProgress());
		assertEquals("00:00", text(player, R.id.tv_propress_time));

		player.findViewById(R.id.btn_back_game).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void screensStopTheirProgressTimersWhenClosed() throws Exception {
		String path = clip(20000);
		// After back and destroy, a seek must no longer reach the label, which stays 00:00, so
		// each screen's timer must have stopped.
		for (Class<? extends Activity> screen : List.of(VideoPlayerActivity.class, VideoCropActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
					new Intent(app(), screen).putExtra("path", path)).setup();
			Activity activity = controller.get();
			activity.findViewById(R.id.btn_back_game).performClick();
			controller.pause().stop().destroy();
			((VideoView) activity.findViewById(R.id.vv_crop_video)).seekTo(3000);
			Thread.sleep(600);
			idle();
			assertEquals(screen.getName(), "00:00", text(activity, R.id.tv_propress_time));
		}
	}

	@Test
	public void unreadableClipIsRefused() throws Exception {
		File broken = new File(app().getCacheDir(), "broken.mp4");
		// A file that is not a readable movie makes the player finish during create and toast
		// video_error.
		Files.write(broken.toPath(), new byte[] { 0, 0, 0, 8, 'f', 'r', 'e', 'e', 1, 2 });
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(app(), VideoPlayerActivity.class).putExtra("path", broken.getPath())).create().get();
		assertTrue(player.isFinishing());
		assertEquals(app().getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cropScreenTakesDraggedRangeAndCrops() throws Exception {
		MediaStore mediaStore = Robolectric.setupContentProvider(MediaStore.class, "media");
		String path = clip(20000);
		VideoCropActivity crop = open(VideoCropActivity.class, path);
		VideoSliceSeekBar bar = crop.findViewById(R.id.cut_progress);
		assertEquals("00:20", text(crop, R.id.tv_video_time));

		// Confirming before a range has been chosen only toasts not_choose_crop.
		crop.findViewById(R.id.btn_cut_video).performClick();
		idle();
		assertEquals(View.VISIBLE, crop.findViewById(R.id.btn_confirm_cut).getVisibility());
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		assertEquals(app().getString(R.string.not_choose_crop), ShadowToast.getTextOfLatestToast());

		// The test takes the track to be inset 10 dp on each side. Dragging the start to 90% of a
		// 20 s clip would put it at 18000, but it stops at 15000, five seconds before the end.
		float left = 10 * crop.getResources().getDisplayMetrics().density;
		float track = bar.getWidth() - 2 * left;
		drag(bar, left, left + track * 0.9f);
		assertEquals(15000, VideoCropActivity.getCropStart(crop));
		assertEquals(20000, VideoCropActivity.getCropEnd(crop));

		// Cancel restores the full 0 to 20000 range and shows the cut button again.
		crop.findViewById(R.id.btn_cancel_cut).performClick();
		idle();
		assertEquals(0, VideoCropActivity.getCropStart(crop));
		assertEquals(20000, VideoCropActivity.getCropEnd(crop));
		assertEquals(View.VISIBLE, crop.findViewById(R.id.btn_cut_video).getVisibility());

		// 3000 ms is shorter than the five-second range kept above, so confirming toasts
		// crop_limit.
		crop.onCropRangeChanged(10000, 13000);
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		assertEquals(app().getString(R.string.crop_limit), ShadowToast.getTextOfLatestToast());

		crop.findViewById(R.id.btn_cut_video).performClick();
		idle();
		// 40% of 20000 gives a start of 8000. Confirming 8 to 20 s finishes the screen and opens
		// the player on the cut.
		drag(bar, left, left + track * 0.4f);
		assertEquals(8000, VideoCropActivity.getCropStart(crop));
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		waitFor(crop::isFinishing);

		Intent next = shadowOf(app()).getNextStartedActivity();
		String cut = next.getStringExtra("path");
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
		// The cut's name appends start and end with full-width colons. The original file and its
		// media entry are deleted, and the cut, about 12000 ms long, is scanned.
		assertTrue(cut.endsWith("__00：08-00：20.mp4"));
		assertFalse(new File(path).exists());
		assertEquals(Arrays.asList(path), mediaStore.deleted);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(cut));
		assertEquals(12000, new VideoInfoLoader(app()).load(cut).getDuration(), 100);
	}

	@Test
	public void cropOfMissingClipFailsAndPluginButtonsLeave() throws Exception {
		Robolectric.setupContentProvider(MediaStore.class, "media");
		String recorded = clip(20000);
		// The clip is renamed to an upper-case .MP4 extension; the cut replaces it with the range,
		// here 5 to 15 s, and a lower-case .mp4, and lasts about 10000 ms.
		String upper = recorded.replace(".mp4", ".MP4");
		new File(recorded).renameTo(new File(upper));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(upper), new ShadowMediaPlayer.MediaInfo(20000, 0));
		VideoCropActivity crop = open(VideoCropActivity.class, upper);
		crop.onCropRangeChanged(5000, 15000);
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		waitFor(crop::isFinishing);
		String cut = shadowOf(app()).getNextStartedActivity().getStringExtra("path");
		assertEquals(upper.replace(".MP4", "__00：05-00：15.mp4"), cut);
		assertEquals(10000, new VideoInfoLoader(app()).load(cut).getDuration(), 100);

		String path = clip(20000);
		crop = open(VideoCropActivity.class, path);
		crop.onCropRangeChanged(5000, 15000);
		// With the source deleted before confirming, the crop toasts crop_failed and the screen
		// stays open; the my-video button still leaves.
		new File(path).delete();
		crop.findViewById(R.id.btn_confirm_cut).performClick();
		waitFor(() -> app().getString(R.string.crop_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(crop.isFinishing());

		crop.findViewById(R.id.iv_my_video).performClick();
		assertTrue(crop.isFinishing());
	}
}
