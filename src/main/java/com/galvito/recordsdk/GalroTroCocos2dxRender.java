/*
 * Brackets every frame that the Cocos2d-x renderer draws with native begin and end calls for
 * recording. It also starts the recorder once the GL surface exists, using the surface size saved
 * by setScreenWidthAndHeight.
 */
package com.galvito.recordsdk;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class GalroTroCocos2dxRender extends Cocos2dxRenderer 
{
	
	private int mScreenWidth;	//游戏的显示区域宽
	private int mScreenHeight;	//游戏显示的区域高
	public static native int YmtxBeginDraw();	//开始渲染
	public static native void YmtxEndDraw(long drawObj); 	//结束渲染
	public static native void YmtxInit(int width,int height); //录像系统初始化
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		// The begin and end calls wrap the superclass draw, so everything the game renders in this
		// frame falls between them.
		YmtxBeginDraw();//录像系统开始渲染
        super.onDrawFrame(gl); //调用游戏渲染
		YmtxEndDraw(0);
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		// Uses the size stored by setScreenWidthAndHeight; if that has not run before the surface
		// is created, both fields are still 0.
		YmtxInit(mScreenWidth,mScreenHeight);//录像系统初始化
	}
	@Override
	public void setScreenWidthAndHeight(int surfaceWidth, int surfaceHeight) {
		super.setScreenWidthAndHeight(surfaceWidth, surfaceHeight);
		mScreenWidth = surfaceWidth;
		mScreenHeight = surfaceHeight;
	}



}
