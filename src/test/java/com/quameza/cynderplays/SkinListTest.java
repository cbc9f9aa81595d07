/*
 * Tests the skin list's startup under both permission outcomes. When storage is granted before
 * launch, the cards get a rounded grey background and the thumbnails load from TestHost. Served
 * images replace the placeholder, and unserved ones end on it. When storage is not granted, the
 * screen first asks for it and styles nothing until the answer arrives.
 */
package com.quameza.cynderplays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinListTest {
	
	private final TestHost host = new TestHost();
	
	@After
	public void close() {
		host.close();
	}
	
	private static boolean showsPlaceholder(ImageView view) {
		Drawable drawable = view.getDrawable();
		// The placeholder is recognized by the resource id its drawable was created from, which
		// Robolectric's shadow records.
		return drawable != null && shadowOf(drawable).getCreatedFromResId() == R.drawable.default_image;
	}
	
	private static void assertRoundedGrey(FreedkinActivity activity, int card) {
		GradientDrawable background = (GradientDrawable) activity.findViewById(card).getBackground();
		// The expected background is a GradientDrawable filled with #9E9E9E and rounded to a
		// radius of 35.
		assertEquals(Color.parseColor("#9E9E9E"), background.getColor().getDefaultColor());
		assertEquals(35f, background.getCornerRadius(), 0f);
	}
	
	@Test
	public void grantedScreenRoundsCardsAndBindsThumbnails() throws Exception {
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Only this image path is served. The test expects it on choubackup's image; the other
		// thumbnails' hosts are not served and fail.
		host.serve("images-one.example", "/chou-skin-image/raw/main/images%20(11).jpeg", png.toByteArray());
		TestHost.grantStorage();
		FreedkinActivity activity = TestHost.launch();
		assertRoundedGrey(activity, R.id.angelavenomlinear);
		ImageView served = activity.findViewById(R.id.choubackup);
		ImageView unanswered = activity.findViewById(R.id.moskovbackup);
		// Thumbnails load in the background, so the test polls until the served image has replaced
		// the placeholder.
		TestHost.waitUntil(() -> !showsPlaceholder(served));
		Bitmap bitmap = ((BitmapDrawable) served.getDrawable()).getBitmap();
		// The bitmap may be scaled, so only its shape is compared: width × 2 = height × 3. For
		// 30×20 that gives 60 = 60.
		assertEquals("the served 30x20 image's shape", bitmap.getWidth() * 2, bitmap.getHeight() * 3);
		// This image's host is not served, so its request fails without any network, and the view
		// ends on the placeholder.
		TestHost.waitUntil(() -> showsPlaceholder(unanswered));
		assertTrue(showsPlaceholder(activity.findViewById(R.id.lingbackup)));
	}
	
	@Test
	public void deniedScreenAsksThenRunsItsLogicOnTheAnswer() throws Exception {
		FreedkinActivity activity = TestHost.launch();
		// Without a grant, launching asks for storage with request code 1000.
		assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
		// No background yet shows that the screen's setup has not run before the answer.
		assertNull(activity.findViewById(R.id.choubackuplinear).getBackground());
		// Both permissions are answered as denied, yet the cards get styled. The setup runs
		// whatever the answer is.
		activity.onRequestPermissionsResult(1000, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertRoundedGrey(activity, R.id.choubackuplinear);
	}
}
