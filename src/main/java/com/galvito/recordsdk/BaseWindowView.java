/*
 * Abstract LinearLayout base whose only constructor forwards the context to the superclass.
 */
package com.galvito.recordsdk;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BaseWindowView extends LinearLayout {

	public BaseWindowView(Context context) {
		super(context);
	}
}
