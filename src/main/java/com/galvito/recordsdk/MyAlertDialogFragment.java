/*
 * A dialog fragment that builds an alert with its title taken from the "title" argument and OK and
 * Cancel buttons; the button clicks go to two listener classes, each given this fragment.
 */
package com.galvito.recordsdk;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import unnamed.CancelDialogListener;
import unnamed.ConfirmDialogListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyAlertDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments is null unless setArguments was called with a bundle before showing.
		String title = getArguments().getString("title");
		Log.d("show", "return dialog");
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setPositiveButton("OK", new ConfirmDialogListener(this))
				.setNegativeButton("Cancel",
						new CancelDialogListener(this)).create();
	}
}
