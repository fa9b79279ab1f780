/*
 * Adapts the Matrix game SDK to the plugin framework's InterfaceUser contract. login opens the
 * SDK's container activity and reports success or failure to UserWrapper; other calls open the
 * forum, settings and exit screens through the same container, each built with an orientation flag
 * and a function code. All state is static, the context, the last constructed instance as mAdapter
 * and the session token, so a new instance replaces the context every method uses. onInit must run
 * first with an Activity context, since Matrix.init casts it. UI work is posted through
 * PluginWrapper.runOnMainThread, and the record float view is started, stopped and queried through
 * GalroTroFloatView.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.galvito.recordsdk.GalroTroFloatView;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserQH360 implements InterfaceUser
{ 
    private static Context mContext = null;
    protected static String TAG = "UserQH360";
    private static InterfaceUser mAdapter = null;
	/**
	 * Holds the access token from the last login; isLogined treats any non-null value as logged
	 * in.
	 */
	public static String mSessionId = null;
    private static boolean isDebug = false;
	
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }
    
    public UserQH360(Context context) {
        mContext = context;
        mAdapter = this;
    }
    
	@Override
	public boolean onInit(Map<String, String> cpInfo, PluginWrapper.PluginWrapperListener listener) {
      	// Throws ClassCastException if the constructor got a context that is not an Activity;
      	// returns false whatever the outcome.
      	Matrix.init((Activity) mContext);
		return false;
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("Developer info should configed in AndroidManifest.xml");
	}
	
    /**
     * Expects {"data": {"access_token": ...}}; malformed JSON or a missing key gives null, which
     * login treats as failure.
     */
    private String parseAccessTokenFromLoginResult(String loginRes) {
        try {
            JSONObject jsonRes = new JSONObject(loginRes);
            return jsonRes.getJSONObject("data").getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
	public void login() {
        PluginWrapper.runOnMainThread(new Runnable(){
            @Override
            public void run() {
               	// The record float view is stopped before the login screen opens.
               	GalroTroFloatView.getInstance().stopGalroTroService();
                   
		    	Intent i = new Intent(mContext, ContainerActivity.class);
		    	i.putExtra("screen_orientation", true); //传递屏幕方向给Container组件
		    	// 设置该Activity的功能号，即360SDK服务中Activity的功能号
		    	i.putExtra("function_code", 257);
		    	i.putExtra("support_offline", false);
		    	Matrix.invokeActivity(mContext, i, new IDispatcherCallback() {        	        	
	        		@Override
	        		public void onFinished(final String data) {
	        			// Code 1 reports failure and 0 success. If the token cannot be parsed,
	        			// mSessionId becomes null and failure is reported.
	        			if ( data == null )
	        			{
	        				mSessionId = null;
	        				UserWrapper.onActionResult(mAdapter, 1, "用户登录失败");	
	        			}
	        			else if ( TextUtils.isEmpty(data) )
	        			{
	        				mSessionId = null;
	        				UserWrapper.onActionResult(mAdapter, 1, "用户登录失败");	
	        			}
	        			else
	        			{
	        				mSessionId = parseAccessTokenFromLoginResult(data);
	        				if (mSessionId != null) {
	        					UserWrapper.onActionResult(mAdapter, 0, "用户登录成功");
	        				} else {
	        					UserWrapper.onActionResult(mAdapter, 1, "用户登录失败");
	        				}
	        			}
	        		}
	        	});
            }
        });
	}
	
	@Override
	public void logout() {

	}

	@Override
	public boolean isLogined() {

		// Only checks for a token; logout has an empty body and leaves mSessionId as it is.
		return mSessionId != null;
	}

	@Override
	public String getSessionID() {
        LogD("getSessionID() " + mSessionId);
		return mSessionId;
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		// isDebug is static, so this setting changes LogD output for every instance.
		this.isDebug = isDebug;
	}

	@Override
	public String getPluginVersion() {
		return "0.2.0";
	}

	@Override
	public String getSDKVersion() {
		return "1.1.0";
	}

	@Override
	public void onDestroy() {
		Matrix.destroy(mContext);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onAppBackground() {

	}

	@Override
	public void onAppForeground() {

	}
   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

    /**
     * Packs the orientation flag and function code into a Bundle attached to an intent for the
     * SDK's container activity.
     */
    private Intent getBBSIntent(boolean landscape) {
		Bundle bundle = new Bundle();
		// 设置屏幕方向给Container组件
		bundle.putBoolean("screen_orientation", landscape);
		// 设置该Activity的功能号，即360SDK服务中Activity的功能号
		bundle.putInt("function_code", 2049);
		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	public void openAppBBS() {
        PluginWrapper.runOnMainThread(new Runnable(){
            @Override
            public void run() {
            	Intent intent = getBBSIntent(true);
		        // A null callback means the forum screen reports no result.
		        Matrix.invokeActivity(mContext, intent, null);
            }
        });
	}
	
	public void showFeedback()
	{
        PluginWrapper.runOnMainThread(new Runnable(){
            @Override
            public void run() {
            	
            }
        });
	}
	
	private Intent getSettingIntent(boolean landscape) {
		// 创建Bundle
		Bundle bundle = new Bundle();
		// 设置屏幕方向给Container组件
		bundle.putBoolean("screen_orientation", landscape);
		// 设置该Activity的功能号，即360SDK服务中Activity的功能号
		bundle.putInt("function_code", 2053);
		// 创建Intent
		Intent intent = new Intent(mContext, ContainerActivity.class);
		// 将Bundle添加到Intent
		intent.putExtras(bundle);
		return intent;
	}

	protected void showFloatButton(final boolean visible) {
        PluginWrapper.runOnMainThread(new Runnable(){
            @Override
            public void run() {
            	// Only visible == true does anything; false leaves the settings screen untouched.
            	if (visible)
            	{
					Intent intent = getSettingIntent(true);
					Matrix.execute(mContext, intent, new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
						}
					});
            	}
            }
        });
	}

	private Intent getQuitIntent(boolean landscape) {
		// 创建Bundle
		Bundle bundle = new Bundle();
		// 设置屏幕方向给Container组件
		bundle.putBoolean("screen_orientation", landscape);
		// 设置该Activity的功能号，即360SDK服务中Activity的功能号
		bundle.putInt("function_code", 2050);
		// 创建Intent
		Intent intent = new Intent(mContext, ContainerActivity.class);
		// 将Bundle添加到Intent
		intent.putExtras(bundle);
		return intent;
	}
	
	protected void showExitDialog() {
        PluginWrapper.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                Intent intent = getQuitIntent(true);
                Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        // The result is JSON with an optional "which" field; a missing field
                        // counts as -1. Any value other than 0 reports code 3, so {"which":1} is
                        // reported and {"which":0} is not; malformed JSON is printed and nothing
                        // is reported.
                        Log.d(TAG, "mQuitCallback, data is " + data);
                        try {
                    		int which = -1;
                    		JSONObject json = new JSONObject(data);
                            which = json.optInt("which", -1);
                            if (which != 0) {
                				UserWrapper.onActionResult(mAdapter, 3, "Exit Click");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
	}
	
	public boolean getSwitchState()
	{
		// All three record-view methods act on the GalroTroFloatView singleton directly, without
		// posting to the main thread.
		return GalroTroFloatView.getInstance().getSwitchState();
	}
	
	public void hideRecordMenu() 
	{
		GalroTroFloatView.getInstance().stopGalroTroService();
	}
	
	public void showRecordMenu() 
	{
		GalroTroFloatView.getInstance().startGalroTroService();
	}
	
	@Override
	public void onStart() {
	}
	
	@Override
	public void onStop() {
	}
}
