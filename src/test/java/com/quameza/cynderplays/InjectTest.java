/*
 * Drives the skin "inject" flow end to end against TestHost. Each test creates the game's assets
 * folder, grants storage and launches the app. It then taps a skin image and answers the confirm
 * dialog. Downloads run off the main thread, so tests either poll with waitUntil until a toast
 * appears or drain AsyncTask's queue with finishTasks. They then check the server's request log,
 * the files unpacked into assets, the progress dialog and the toasts. The loopback server must be
 * serving before a tap, because a host that is not served fails at once.
 */
package com.quameza.cynderplays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InjectTest {
	
	/**
	 * The app's skin URLs name this host. TestHost routes https requests for it to its loopback
	 * server.
	 */
	private static final String HOST = "skins-one.example";
	/**
	 * The path keeps its %20 escapes because the server looks files up by the raw request path.
	 */
	private static final String PATH = "/Chou-new-V6/raw/main/CHOU%20EPIC%20DRAGON%20BOY.zip";
	
	private final TestHost host = new TestHost();
	private File assets;
	private FreedkinActivity activity;
	
	@Before
	public void launch() throws Exception {
		// The game, when installed, owns this folder; the app writes into it.
		assets = new File(FileUtil.getExternalStorageDir(), "Android/data/com.mobile.legends/files/dragon2017/assets");
		// mkdirs returns true only when it creates the folder, so the folder must not exist before
		// the test starts.
		assertTrue(assets.mkdirs());
		// Storage is granted before launch, so the activity sees the permission as already held
		// when it starts.
		TestHost.grantStorage();
		activity = TestHost.launch();
	}
	
	@After
	public void close() {
		host.close();
	}
	
	/**
	 * Builds an archive with a 4000-byte file at the top and a small file in the Art subfolder.
	 * Unpacking it must therefore create folders and keep each entry's exact size and bytes.
	 */
	private static byte[] zip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("skin.txt"));
			zip.write(new byte[4000]);
			zip.putNextEntry(new ZipEntry("Art/hero.bin"));
			zip.write("hero".getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}
	
	/** Waits for the tasks that AsyncTask runs in turn, then delivers their results. */
	private static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this countDown runs only after
		// every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Results that background tasks post back to the main looper are delivered only when the
		// looper is idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Taps the skin's image with the id image and returns the dialog it opens. */
	private Dialog tapSkin(int image) {
		activity.findViewById(image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
	
	/** Taps the dialog's label that shows answer; the dialog closes. */
	private static void answer(Dialog dialog, String answer) {
		TestHost.find(dialog.getWindow().getDecorView(), answer).performClick();
		// Idling runs the click's posted work, such as the dismissal, before the dialog's state is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
	
	@Test
	public void injectDownloadsAndUnpacksTheSkin() throws Exception {
		host.serve(HOST, PATH, zip());
		Dialog dialog = tapSkin(R.id.chouepic);
		assertNotNull(TestHost.find(dialog.getWindow().getDecorView(), "Chou Epic"));
		assertNotNull(TestHost.find(dialog.getWindow().getDecorView(), "ARE YOU SURE?"));
		TextView inject = TestHost.find(dialog.getWindow().getDecorView(), "INJECT");
		// Masking with BOLD checks only the bold bit, so other style bits on the label do not
		// matter.
		assertEquals(Typeface.BOLD, inject.getTypeface().getStyle() & Typeface.BOLD);
		answer(dialog, "INJECT");
		// The download runs in the background, so the test polls until the success toast appears
		// instead of checking at once.
		TestHost.waitUntil(() -> "ACTIVATED SKIN".equals(ShadowToast.getTextOfLatestToast()));
		// The archive is saved under its decoded name: each %20 in the URL becomes a space.
		assertTrue(new File(assets, "CHOU EPIC DRAGON BOY.zip").isFile());
		// 4000 here is the size of the zero-filled entry written by zip(), which shows that the
		// entry was unpacked in full.
		assertEquals(4000, new File(assets, "skin.txt").length());
		assertEquals("hero", new String(Files.readAllBytes(new File(assets, "Art/hero.bin").toPath()), StandardCharsets.UTF_8));
		// The progress dialog is the last one opened after the confirm dialog. Its texts are kept
		// after it closes, so they show its final state.
		Dialog hud = ShadowDialog.getLatestDialog();
		assertNotNull(TestHost.find(hud.getWindow().getDecorView(), "Skin Helper"));
		// The details label joins the percentage and "Downloading.." with no space between them.
		// Here it shows that progress reached 100 before the dialog closed.
		assertNotNull(TestHost.find(hud.getWindow().getDecorView(), "100%Downloading.."));
		assertFalse(hud.isShowing());
	}
	
	@Test
	public void backupInjectFetchesTheBackupArchive() throws Exception {
		// The backup skin fetches its own archive path on the same host.
		host.serve(HOST, "/Chou-new-V6/raw/main/BACKUP%20CHOU.zip", zip());
		answer(tapSkin(R.id.choubackup), "INJECT");
		TestHost.waitUntil(() -> "ACTIVATED SKIN".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(assets, "BACKUP CHOU.zip").isFile());
	}
	
	@Test
	public void cancelFetchesNothing() throws Exception {
		host.serve(HOST, PATH, zip());
		answer(tapSkin(R.id.chouepic), "CANCEL");
		// Draining the queue gives any download the chance to run. An empty request log then
		// proves that cancelling started none.
		finishTasks();
		assertTrue(host.requests.isEmpty());
		// No toast was shown at all, neither for success nor for an error.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void hostAnsweringNot200ActivatesNothing() throws Exception {
		// Only another path is served, so the host is routed but the skin's path answers 404.
		// Exactly one request should therefore arrive.
		host.serve(HOST, "/elsewhere.zip", zip());
		answer(tapSkin(R.id.chouepic), "INJECT");
		finishTasks();
		assertEquals(1, host.requests.size());
		assertEquals("There was an error", ShadowToast.getTextOfLatestToast());
		// The progress dialog must also close on the error path.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new File(assets, "CHOU EPIC DRAGON BOY.zip").exists());
		// An error leaves the activity open.
		assertFalse(activity.isFinishing());
	}
	
	@Test
	public void lingImagesSaySoonAndOpenNoDialog() {
		// This image is wired to a notice instead of a download.
		activity.findViewById(R.id.lingepic).performClick();
		assertEquals("Soon.", ShadowToast.getTextOfLatestToast());
		// No dialog was created at all during this test.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
