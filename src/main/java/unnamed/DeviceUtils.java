/*
 * Static helpers for recording setup: preferences, reflection lookup of resource ids, network and
 * codec checks, an RC4 routine and a cached device id. initRecordSupport ties them together. It
 * copies the bundled list file from assets to external storage if absent, asks the recording SDK
 * for this model's status, and starts one of two background tasks with the handler. The device id
 * from getDeviceMd5 is the key SupportChecker passes to rc4Crypt to decrypt the server reply.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeviceUtils {

	final Context context;

	/**
	 * 获取R文件中的整形变量id
	 */
	public static int getResourceId(Context context, String type, String id) {
		String resPkgName = context.getPackageName();
		int resId = 0;
		try {
			Class<?> rClass = Class.forName(resPkgName + ".R");
			Class<?> typeClass = null;
			Class<?>[] classes = rClass.getClasses();
			for (int i = 0; i < classes.length; i++) {
				// Nested classes of R have binary names such as R$drawable, so the part after '$'
				// is compared with type. If the class or field is missing, the exception is
				// printed and 0 is returned.
				String name = classes[i].getName().split("\\$")[1];
				if (name.equals(type)) {
					typeClass = classes[i];
					break;
				}
			}
			if (null != typeClass)
				resId = typeClass.getField(id).getInt(typeClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return resId;
	}

	public DeviceUtils(Context context) {
		this.context = context;

		context.getAssets();
	}

	/**
	 * 保存boolean值到share preference
	 */
	public static void saveBoolean(Context context, String key, boolean value) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preference.edit();
		edit.putBoolean(key, value);
		// commit writes synchronously and returns only after the value is stored.
		edit.commit();
	}

	/**
	 * 读取系统属性 ro.miui.ui.version.name，可用于判断是否是小米手机
	 *
	 * @return MIUI版本名；没有该属性或读取失败时为null
	 */
	public static String getMiuiVersion() {
		try {
			BuildProps inst = new BuildProps();
			return inst.props.getProperty("ro.miui.ui.version.name", null);
		} catch (IOException e) {
			return null;
		}
	}

	public static int getPrefInt(Context context, String key, int defaultValue) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			// A key stored under another type makes getInt throw ClassCastException, and the
			// default is returned in that case.
			return preference.getInt(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public static boolean getPrefBoolean(Context context, String key,
			boolean defaultValue) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			return preference.getBoolean(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 初始化录屏功能：SDK版本 >= 16 时复制名单文件并查询机型状态，
	 * 返回是否可能支持录屏
	 */
	public static boolean initRecordSupport(Context context, int gameId, Handler handler) {
		boolean possibleSupport = false;
		// Below API 16 nothing is copied or queried, and false is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			DeviceUtils utils = new DeviceUtils(context);
			AssetManager am = utils.context.getAssets();

			// 名单文件不存在时从assets复制
			try {
				File file = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/galrotro.plugin/blist");
				// An existing file is kept as it is, so the asset copy is written only on the
				// first run or after the file is deleted.
				if (file.exists()) {
					Log.d("copy", "file is exists@!!!");
				} else {
					InputStream is = am.open("wblist");
					Log.d("copy", "start copy file@");
					file.createNewFile();
					FileOutputStream os = new FileOutputStream(file);
					copyStream(is, os);
					os.flush();
					is.close();
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.d("SDK", "sdk: " + Build.VERSION.RELEASE + " "
					+ Build.VERSION.SDK_INT);
			// The SDK gets the directory holding the list plus the model and release. Status 1
			// starts the query task and returns false, and any other value starts the status task
			// and returns true.
			int status = YmtxRecordSDK.isSupport(Environment
					.getExternalStorageDirectory().getPath() + "/galrotro.plugin/",
					Build.MODEL, Build.VERSION.RELEASE);
			if (status == 1) {
				// 黑名单
				Log.d("sdk", "black list");
				new Thread(new WhiteListQueryTask(context, handler ,gameId)).start();
			} else {
				// 未知或白名单
				Log.d("sdk", "not exist or white!");
				new Thread(new WhiteListStatusTask(context, handler, gameId)).start();
				possibleSupport = true;
			}
		}
		return possibleSupport;
	}

	/**
	 * rc4加密的方法
	 */
	public static String rc4Crypt(String key, String message) {
		char[] iK = new char[256];
		char[] iS = new char[256];

		// iK repeats the key out to 256 chars (key "ab" gives a,b,a,b,…), and iS starts as the
		// identity permutation that the next loop shuffles.
		for (int i = 0; i < 256; i++) {
			iK[i] = key.charAt(i % key.length());
			iS[i] = (char) i;
		}

		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + iS[i] + iK[i]) & 0xff;
			char tmp = iS[i];
			iS[i] = iS[j];
			iS[j] = tmp;
		}

		int i = 0;
		j = 0;

		String output = "";
		// Each message char is XORed with one keystream value taken from the evolving permutation,
		// so encrypting twice with the same key returns the input. Keystream values stay within
		// 0–255, so chars above 255 keep their high byte.
		for (int y = 0; y < message.length(); y++) {
			i++;
			i = i & 0xff;
			char k = iS[i];
			j = ((j + k) & 0xff);
			char n = (char) ((iS[j] + k) & 0xff);
			iS[i] = iS[j];
			iS[j] = k;
			try {
				output = output + new String(new char[] { (char) (iS[n] ^ message.charAt(y)) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return output;
	}

	/**
	 * 将输入流的内容复制到输出流
	 */
	static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] readBuffer = new byte[1024];
		int read;
		// Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is closed
		// here.
		while ((read = in.read(readBuffer)) != -1) {
			out.write(readBuffer, 0, read);
		}
	}

	/**
	 * 获取机子的唯一标示
	 */
	public static String getDeviceMd5(Context context) {
		// 先从本地存储读取，没有时从SDK获取并保存
		EncryptedPrefs ep = new EncryptedPrefs(context, "tv", "#$%123", true);
		// A miss falls back to the SDK. A non-null result is written back through putValue under
		// the encoded key, and a null one removes that entry, so the next call asks the SDK again.
		String md = ep.getValue("md5");
		if (md == null) {
			md = YmtxRecordSDK.getProperty("&^%$");
			if (md == null) {
				ep.prefs.edit()
						.remove(ep.encodeKey("md5")).commit();
			} else {
				ep.putValue(ep.encodeKey("md5"),
						md);
			}
		}
		return md;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = connectivityManager
				.getAllNetworkInfo();
		if (networkInfos != null) {
			for (int i = 0; i < networkInfos.length; i++) {
				// Returns true as soon as any network reports CONNECTED. A null array gives false.
				if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}
		return false;
	}

	// 获取h264编码可支持的格式
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static int findAvcColorFormat() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			MediaCodecInfo codecInfo = null;
			final int NUM_CODECS = MediaCodecList.getCodecCount();
			// Takes the first encoder listing video/avc (case-insensitive). Later AVC encoders are
			// not examined.
			for (int i = 0; i < NUM_CODECS; i++) {
				MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
				if (info.isEncoder()) {
					boolean found = false;
					String[] TYPES = info.getSupportedTypes();
					for (int j = 0; j < TYPES.length; j++) {
						if (TYPES[j].equalsIgnoreCase("video/avc")) {
							found = true;
							break;
						}
					}
					if (found) {
						codecInfo = info;
						break;
					}
				}
			}
			if (null != codecInfo) {
				MediaCodecInfo.CodecCapabilities CAPABILITIES = codecInfo
						.getCapabilitiesForType("video/avc");
				// Returns whichever of planar or semi-planar YUV420 comes first in the codec's
				// list. -1 means API below 16, no AVC encoder, or neither format.
				for (int i = 0; i < CAPABILITIES.colorFormats.length; i++) {
					int format = CAPABILITIES.colorFormats[i];
					if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
							|| format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
						return format;
					}
				}
			}
		}

		return -1;
	}

}
