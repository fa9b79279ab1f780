/*
 * Callbacks for recording events, set through GalroTroHelper.Recorder.setOnGalrotroRecordListener.
 */
package cn.galrotro.core;

public interface GalroTroRecordListener {
	public void onStartRecording();
	public void onStopRecording();
	public void onFailedRecording();
	public void onSuccessRecording(String path);
	public void onRecordTimeUpdate(long time);
}
