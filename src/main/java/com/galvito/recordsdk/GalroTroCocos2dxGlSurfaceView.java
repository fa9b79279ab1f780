package com.galvito.recordsdk;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class GalroTroCocos2dxGlSurfaceView extends Cocos2dxGLSurfaceView {
	public GalroTroCocos2dxGlSurfaceView(Context context) {
		super(context);
	}
	@Override
    public void setCocos2dxRenderer(Cocos2dxRenderer cocos2dxRenderer) {
		
        // The renderer passed in is ignored; a GalroTroCocos2dxRender always replaces it so every
        // frame goes through the recording hooks.
        super.setCocos2dxRenderer(new GalroTroCocos2dxRender());
    }
}
