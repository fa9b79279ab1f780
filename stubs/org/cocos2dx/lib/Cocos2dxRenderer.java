/*
 * Stand-in for the Cocos2d-x engine's renderer: a GLSurfaceView.Renderer that keeps the surface
 * size. The engine's native drawing is not rebuilt, so the frame and surface calls draw nothing.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
	private int screenWidth;
	private int screenHeight;

	public void setScreenWidthAndHeight(int surfaceWidth, int surfaceHeight) {
		screenWidth = surfaceWidth;
		screenHeight = surfaceHeight;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}
