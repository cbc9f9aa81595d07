// Stand-in for the KProgressHUD library, which no registry here serves: a framework Dialog with a
// label, a horizontal bar filled to progress/max and a details label, open from show() to dismiss().
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
	
	/**
	 * The library's Style also has spinner, pie and annulus kinds. This stub has only the bar
	 * kind.
	 */
	public enum Style {
		BAR_DETERMINATE
	}
	
	private final Dialog dialog;
	private final TextView label;
	private final ProgressBar bar;
	private final TextView detailsLabel;
	
	public KProgressHUD(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(32, 32, 32, 32);
		label = new TextView(context);
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		detailsLabel = new TextView(context);
		root.addView(label);
		root.addView(bar, new LinearLayout.LayoutParams(480, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(detailsLabel);
		dialog.setContentView(root);
	}
	
	/** BAR_DETERMINATE, the one style there is, is the bar this box always shows. */
	public KProgressHUD setStyle(Style style) {
		return this;
	}
	
	public KProgressHUD setLabel(String text) {
		label.setText(text);
		return this;
	}
	
	public KProgressHUD setDetailsLabel(String text) {
		detailsLabel.setText(text);
		return this;
	}
	
	public KProgressHUD setMaxProgress(int max) {
		bar.setMax(max);
		return this;
	}
	
	public void setProgress(int progress) {
		bar.setProgress(progress);
	}
	
	public KProgressHUD show() {
		dialog.show();
		return this;
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
}
