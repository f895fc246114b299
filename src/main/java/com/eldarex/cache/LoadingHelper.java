/*
 * Shows one non-cancelable progress dialog at a time, held in a static field shared by every
 * LoadingHelper instance, and dismisses it on request.
 */
package com.eldarex.cache;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.eldarex.uicomponents.fragments.ThemedDialog;

public class LoadingHelper {

	public static ThemedDialog dialog = null;

	public void showLoading(Context context) {
		if (dialog == null) {
			dialog = new ThemedDialog(context);
			dialog.setCancelable(false);
			ProgressBar bar = new ProgressBar(context);
			bar.setBackgroundColor(context.getResources().getColor(android.R.color.black));
			dialog.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.show();
		} else if (dialog.isShowing()) {
			// already visible, nothing to do
		} else {
			// A dismissed dialog is not reused; a fresh one is built for the context passed now.
			dialog = new ThemedDialog(context);
			dialog.setCancelable(false);
			ProgressBar bar = new ProgressBar(context);
			bar.setBackgroundColor(context.getResources().getColor(android.R.color.black));
			dialog.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.show();
		}
	}

	public void hideLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Drops the reference without dismissing, so the next showLoading builds a new dialog even if
	 * this one is still showing.
	 */
	public void clearDialog() {
		dialog = null;
	}
}
