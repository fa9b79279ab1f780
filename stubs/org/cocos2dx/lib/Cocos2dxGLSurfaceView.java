/*
 * Stand-in for the Cocos2d-x engine's GL view: a GLSurfaceView that keeps the renderer handed to
 * setCocos2dxRenderer. No GL thread is started, since there is no engine to draw.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxRenderer cocos2dxRenderer;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		// The engine's own setter also hands the renderer to setRenderer; this stub only keeps it.
		cocos2dxRenderer = renderer;
	}

	public Cocos2dxRenderer getCocos2dxRenderer() {
		return cocos2dxRenderer;
	}
}
