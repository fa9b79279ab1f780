/*
 * Thread that, once started, creates an H.264 surface encoder and an MP4 muxer. It mirrors the
 * MediaProjection into a virtual display that draws onto the encoder's input surface, then polls
 * the encoder's output until the quit flag is set. The muxer starts only when the encoder reports
 * its output format, and every later output buffer goes to that single video track. quit() may be
 * called from any thread, including the projection's stop callback on the main looper. The loop
 * notices it within one dequeue timeout, and release() tears everything down on the recording
 * thread.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通过MediaProjection录屏：屏幕画到H.264编码器的输入Surface上，编码结果写入MP4文件，直到quit()
 */
public class ScreenRecorder extends Thread {
	private static final String TAG = "ScreenRecorder";
	private static final String MIME_TYPE = "video/avc";
	/**
	 * Encoder settings: 30 frames per second and a key frame every 10 seconds.
	 */
	private static final int FRAME_RATE = 30;
	private static final int IFRAME_INTERVAL = 10;
	/**
	 * Dequeue wait in microseconds (10 ms); it bounds how long quit() takes to be noticed.
	 */
	private static final int TIMEOUT_US = 10000;

	private final int width;
	private final int height;
	private final int bitRate;
	private final int dpi;
	private final String path;
	private MediaProjection mediaProjection;

	private MediaCodec encoder;
	private Surface surface;
	private MediaMuxer muxer;
	/**
	 * Set once the encoder's format has been added as a track; release() stops the muxer only when
	 * this is true.
	 */
	private boolean muxerStarted = false;
	private int videoTrackIndex = -1;
	/**
	 * Atomic because quit() runs on other threads than the loop that reads the flag.
	 */
	private final AtomicBoolean quit = new AtomicBoolean(false);
	private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	private VirtualDisplay virtualDisplay;

	public ScreenRecorder(int width, int height, int bitRate, int dpi, MediaProjection mediaProjection, String path) {
		super(TAG);
		this.width = width;
		this.height = height;
		this.bitRate = bitRate;
		this.dpi = dpi;
		this.mediaProjection = mediaProjection;
		this.path = path;
		// 投影被系统或用户停止时结束录制
		mediaProjection.registerCallback(new MediaProjection.Callback() {
			@Override
			public void onStop() {
				quit();
			}
		}, new Handler(Looper.getMainLooper()));
	}

	/** 停止录制 */
	public final void quit() {
		quit.set(true);
	}

	@Override
	public void run() {
		try {
			// path must include a parent directory, since getParentFile is null otherwise.
			new File(path).getParentFile().mkdirs();
			prepareEncoder();
			// The muxer must exist before recordVirtualDisplay, which adds the track on the first
			// format change.
			muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			// The display has the encoder's size and draws straight onto its input surface, so
			// frames reach the encoder without being copied in this class.
			virtualDisplay = mediaProjection.createVirtualDisplay(TAG + "-display", width, height, dpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
			Log.d(TAG, "created virtual display: " + virtualDisplay);
			recordVirtualDisplay();
		} catch (IOException e) {
			Log.e(TAG, "recording failed", e);
		} finally {
			release();
		}
	}

	private void prepareEncoder() throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		// COLOR_FormatSurface makes the encoder take frames from its input Surface instead of from
		// byte buffers.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
		encoder = MediaCodec.createEncoderByType(MIME_TYPE);
		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// MediaCodec requires createInputSurface after configure and before start.
		surface = encoder.createInputSurface();
		encoder.start();
	}

	private void recordVirtualDisplay() {
		while (!quit.get()) {
			int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
			// The format change carries the codec configuration; only then can the track be added
			// and the muxer started.
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				if (muxerStarted)
					throw new IllegalStateException("output format changed twice");
				videoTrackIndex = muxer.addTrack(encoder.getOutputFormat());
				muxer.start();
				muxerStarted = true;
			} else if (index >= 0) {
				if (!muxerStarted)
					throw new IllegalStateException("muxer has not started");
				encodeToVideoTrack(index);
				// Each output buffer is returned to the encoder after writing; false means it is
				// not rendered to a surface.
				encoder.releaseOutputBuffer(index, false);
			}
		}
	}

	private void encodeToVideoTrack(int index) {
		ByteBuffer encodedData = encoder.getOutputBuffer(index);
		// Codec-config buffers are skipped by setting their size to zero.
		if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
			// 编码配置已通过格式变化交给了混合器
			bufferInfo.size = 0;
		}
		if (bufferInfo.size != 0 && encodedData != null) {
			// Position and limit restrict the buffer to the valid sample bytes before the muxer
			// reads it.
			encodedData.position(bufferInfo.offset);
			encodedData.limit(bufferInfo.offset + bufferInfo.size);
			muxer.writeSampleData(videoTrackIndex, encodedData, bufferInfo);
		}
	}

	private void release() {
		// Teardown order is encoder, display, projection, then muxer. Each field is set to null,
		// so a repeated call skips it.
		if (encoder != null) {
			encoder.stop();
			encoder.release();
			encoder = null;
		}
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
		if (muxer != null) {
			// Stopping a muxer that never started throws IllegalStateException, hence the flag
			// check.
			if (muxerStarted)
				muxer.stop();
			muxer.release();
			muxer = null;
		}
	}
}
