/*
 * Cocos2d-x game activity with the recording float view attached. The "game" and "galrotro" native
 * libraries load once, with the class. onCreate sets up the view with this activity and fixed
 * arguments. Each lifecycle callback calls the superclass first and then the matching
 * GalroTroFloatView method.
 */
package com.renlatix.dzxy.qh360;

import android.os.Bundle;

import com.galvito.recordsdk.GalroTroFloatView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class zxy extends Cocos2dxActivity{
	static{
		System.loadLibrary("game");
		System.loadLibrary("galrotro");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalroTroFloatView.getInstance().initRecordView(this,10490,false);
	}
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB565 color, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	@Override
	protected void onResume() {
		super.onResume();
		GalroTroFloatView.getInstance().onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		GalroTroFloatView.getInstance().onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GalroTroFloatView.getInstance().onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GalroTroFloatView.getInstance().onDestroy();
	}
}
