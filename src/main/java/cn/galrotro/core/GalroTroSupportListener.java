/*
 * Callbacks for the device support check started by GalroTroHelper.isSupport.
 */
package cn.galrotro.core;

public interface GalroTroSupportListener {
	public void onSupportDevice();
	public void onNonSupportDevice();
	public void onUnKnownDevice();
	public void onCheckFaild(String msg);
}
