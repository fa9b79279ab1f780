/*
 * Captures stereo 16-bit PCM from the microphone on its own thread and hands each filled buffer to
 * the recording SDK. The private constructor, reached through create, picks the first sample rate
 * the device accepts and reports that rate and the buffer size to the SDK. startRecord then starts
 * the recorder and the thread, and stopRecord clears the flag and releases the recorder. If no
 * rate initializes, audioRecord stays null and run returns at once.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.ymtx.recordsdk.YmtxRecordSDK;

/**
 * 音频录制线程
 */
public final class AudioRecorderThread extends Thread {

	private AudioRecorderThread() {
		if (audioRecord == null) {
			// Rates are tried from highest to lowest, so 48000 is used whenever it initializes.
			int[] sampleRate = new int[] { 48000, 47250, 44100, 32000, 22050,
					16000, 11025, 8000 };
			// 依次尝试采样率，直到AudioRecord初始化成功
			for (int rate : sampleRate) {
				bufferSize = AudioRecord.getMinBufferSize(rate,
						AudioFormat.CHANNEL_IN_STEREO,
						AudioFormat.ENCODING_PCM_16BIT);
				// A negative size is an error code from getMinBufferSize, so that rate is skipped
				// without building a recorder.
				if (bufferSize >= 0) {
					buffer = new byte[bufferSize];
				} else {
					continue;
				}

				// The recorder's internal buffer is twice the minimum, while each read in run asks
				// for only bufferSize bytes.
				audioRecord = new AudioRecord(
						MediaRecorder.AudioSource.MIC,
						rate, AudioFormat.CHANNEL_IN_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
				Log.d("audio", "sampleRate: " + rate);
				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					YmtxRecordSDK.setAudioProperty(rate, bufferSize);
					return;
				} else {
					// The failed instance is released and the field cleared, so the next rate
					// starts from a null recorder.
					audioRecord.release();
					audioRecord = null;
				}
			}

		}
	}

	/**
	 * 创建实例
	 */
	public static AudioRecorderThread create() {
		return new AudioRecorderThread();
	}

	/**
	 * 开始录音线程
	 */
	public final void startRecord() {
		Log.d("audio", "getstaus====> : " + getState());
		if (audioRecord != null) {
			audioRecord.startRecording();
		}
		// Set before the thread starts, so a stop that comes before the loop still ends it.
		recording = true;
		start();
	}

	/**
	 * 停止录音线程
	 */
	public final void stopRecord() {
		if (audioRecord != null) {
			// The flag is cleared before release, so the loop ends after its current read.
			this.recording = false;
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			interrupt();
			Log.d("audio", "stop record audio!!!");
		}
	}

	/**
	 * 写入录像编码器
	 */
	@Override
	public final void run() {
		// stopRecord may clear the field from another thread while this loop runs; a read on the
		// released recorder only returns an error code.
		AudioRecord record = audioRecord;
		if (record == null) {
			return;
		}
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		int len;
		while (recording) {
			len = record.read(buffer, 0, bufferSize);
			// These two error codes restart the loop. Any other negative result reaches the len >
			// 0 check and is dropped.
			switch (len) {
			case AudioRecord.ERROR_INVALID_OPERATION:
			case AudioRecord.ERROR_BAD_VALUE:
				continue;
			}

			if (len > 0) {
				try {
					YmtxRecordSDK.writeAudioData(buffer, len);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	private AudioRecord audioRecord = null;

	private byte[] buffer;

	private int bufferSize;

	private volatile boolean recording = false;
}
