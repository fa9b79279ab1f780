package unnamed;

import android.content.Context;

import cn.galrotro.core.GalroTroRecordListener;
import cn.galrotro.core.GalroTroSupportListener;

/**
 * 录制控制器，用于控制视频录制。
 *
 */
public abstract class RecordController {

	/**
	 * Package-visible static slot holding the controller instance.
	 */
	static RecordController instance;

	/**
	 * 检查是否支持手机录屏。
	 *
	 * @param listener
	 *            检查结果的监听器
	 * @param context
	 *            上下文
	 * @param gameId
	 *            游戏ID
	 */
	public abstract void checkSupport(GalroTroSupportListener listener, Context context, int gameId);

	/**
	 * 设置录制相关的监听器。
	 *
	 * @param listener
	 *            录屏相关监听器
	 */
	public abstract void setRecordListener(GalroTroRecordListener listener);

	/**
	 * 设置录制时间
	 */
	public abstract void setRecordTime(long recordTime);

	/**
	 * 获取SDK版本号。
	 */
	public abstract String getVersion();

	/**
	 * 是否正在录制
	 */
	public abstract boolean isRecording();

	/**
	 * 设置属性
	 */
	public abstract  void setProperty(String key, String value);

	/**
	 * 初始化录像目录和插件目录
	 */
	public abstract void init(String videoDir, String pluginDir);

	/**
	 * 开始录制
	 */
	public abstract void startRecord();

	/**
	 * 停止录制，返回视频路径
	 */
	public abstract String stopRecord();


}
