/*
 * Stand-in for the plug-in's screen (the plug-in's code is not loaded here): the plug-in loader's
 * activity, which runs in the game's own process, shows as plain text which class of which plug-in
 * package it stands for and the game name it was given.
 */
package com.ymtx.dynamicload.internal;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DLProxyActivity extends Activity {
	public static final String EXTRA_PACKAGE = "extra.package";
	public static final String EXTRA_CLASS = "extra.class";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String gameName = getIntent().getStringExtra("game_name");
		if (gameName == null)
			gameName = getIntent().getStringExtra("gameName");
		TextView text = new TextView(this);
		text.setText("Plug-in " + getIntent().getStringExtra(EXTRA_PACKAGE) + ": "
				+ getIntent().getStringExtra(EXTRA_CLASS) + "\nGame: " + gameName);
		setContentView(text);
	}
}
