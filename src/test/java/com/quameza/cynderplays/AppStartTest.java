/*
 * Checks under Robolectric that the manifest makes SketchApplication the application class and
 * that the launcher entry opens FreedkinActivity.
 */
package com.quameza.cynderplays;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	
	@Test
	public void launcherEntryStartsTheSkinList() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof SketchApplication);
		assertTrue(TestHost.launch() instanceof FreedkinActivity);
	}
}
