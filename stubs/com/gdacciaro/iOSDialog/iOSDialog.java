// Stand-in for the iOSDialog library's dialog, which no registry here serves: a framework Dialog
// showing the title, the subtitle and two labels; a tap on a label calls its listener.
package com.gdacciaro.iOSDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class iOSDialog {
	
	private final Dialog dialog;
	
	iOSDialog(Context context, String title, String subtitle, boolean boldPositiveLabel, boolean cancelable,
			String positiveLabel, iOSDialogClickListener positiveListener,
			String negativeLabel, iOSDialogClickListener negativeListener) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 16);
		TextView titleView = text(context, title);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		root.addView(titleView);
		root.addView(text(context, subtitle));
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(label(context, negativeLabel, negativeListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		TextView positive = label(context, positiveLabel, positiveListener);
		if (boldPositiveLabel) {
			positive.setTypeface(Typeface.DEFAULT_BOLD);
		}
		buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		dialog.setContentView(root);
	}
	
	private static TextView text(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(16, 16, 16, 16);
		return view;
	}
	
	private TextView label(Context context, String label, final iOSDialogClickListener listener) {
		TextView view = text(context, label);
		view.setPadding(0, 16, 0, 16);
		view.setTextColor(0xFF007AFF);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(iOSDialog.this);
			}
		});
		return view;
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
}
