/*
 * Builds a crash screen in code. The trace sits in a selectable TextView inside a ScrollView, so a
 * long trace can be scrolled and copied.
 */
package com.quameza.cynderplays;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

// Shows the stack trace that SketchApplication's crash handler puts into the extra "error".
public class DebugActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		TextView textview = new TextView(this);
		textview.setText(getIntent().getStringExtra("error"));
		textview.setTextIsSelectable(true);
		ScrollView vscroll = new ScrollView(this);
		vscroll.addView(textview);
		setContentView(vscroll);
	}
}
