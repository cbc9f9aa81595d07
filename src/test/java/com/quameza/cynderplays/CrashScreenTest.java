/*
 * Tests both halves of the crash path. Starting the app must replace the default
 * uncaught-exception handler with a class declared inside SketchApplication. DebugActivity must
 * then show a given trace as one scrollable text.
 */
package com.quameza.cynderplays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {
	
	@Test
	public void appStartInstallsItsCrashHandler() {
		// getEnclosingClass gives the class that declares the handler's type, so any nested or
		// anonymous class written in SketchApplication passes.
		assertEquals(SketchApplication.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
	}
	
	@Test
	public void debugActivityShowsTheTrace() {
		StringWriter trace = new StringWriter();
		// A trace with a cause spans many lines, including the "Caused by" part, so the lookup
		// below matches only if the whole extra is shown unchanged in one view.
		new IllegalStateException("boom", new RuntimeException("cause")).printStackTrace(new PrintWriter(trace));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugActivity.class).putExtra("error", trace.toString());
		DebugActivity activity = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
		TextView text = TestHost.find(activity.getWindow().getDecorView(), trace.toString());
		assertNotNull(text);
		// The text's direct parent must be the ScrollView, so the whole trace scrolls as one
		// block.
		assertTrue(text.getParent() instanceof ScrollView);
	}
}
