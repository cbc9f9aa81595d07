/*
 * The static block installs an https handler for the whole JVM. It reads a system property
 * "loopback.<host>" for each request. serve starts one loopback HttpServer per TestHost, stores
 * the body under its raw path and sets that property to the server's port. close clears the
 * properties again. A test must call serve before the app makes its request, and close after the
 * test, so later tests see unserved hosts fail again. launch, waitUntil and find are stateless
 * helpers.
 */
package com.quameza.cynderplays;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, and stands in for the hosts that the code names: the app's
 * https requests go to a loopback server for the hosts a test serves, and fail locally for others.
 */
final class TestHost {
	
	private static final String ROUTE = "loopback.";
	
	static {
		try {
			// A URL stream handler factory can be set only once per JVM. Returning null for other
			// protocols leaves their default handlers in place.
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					// A host that was never served has no port property and fails at once with a
					// ConnectException, so no real network is used.
					String port = System.getProperty(ROUTE + url.getHost());
					if (port == null) {
						throw new ConnectException(url.getHost() + " does not answer");
					}
					return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection();
				}
			} : null);
		} catch (Error alreadySet) {
			// An earlier sandbox's copy of this class set it; it routes by the same properties.
		}
	}
	
	/**
	 * Bodies are keyed by path alone, so the same path served for two hosts gives the later body
	 * to both.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final List<String> hosts = new CopyOnWriteArrayList<>();
	/**
	 * The server's threads add every requested raw path here, including ones that get a 404. That
	 * is why thread-safe lists are used.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;
	
	/** Answers GET rawPath on host with body; any other path of a served host answers 404. */
	void serve(String host, String rawPath, byte[] body) throws IOException {
		if (server == null) {
			// Port 0 lets the system choose a free port. Later serve calls reuse the same server.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", this::answer);
			server.start();
		}
		files.put(rawPath, body);
		hosts.add(host);
		System.setProperty(ROUTE + host, String.valueOf(server.getAddress().getPort()));
	}
	
	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		requests.add(path);
		byte[] body = files.get(path);
		// A length of -1 sends a 404 with no body. A served path gets 200 and its exact length.
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}
	
	void close() {
		for (String host : hosts) {
			// Clearing the properties makes these hosts fail again for the handler, which stays
			// installed for later tests.
			System.clearProperty(ROUTE + host);
		}
		if (server != null) {
			// stop(0) closes the server without waiting for open exchanges.
			server.stop(0);
		}
	}
	
	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	/** Starts the activity that the manifest's launcher entry names. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// The package manager answers from the manifest's launcher entry, so the test starts
		// whichever activity that entry names.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The cast is unchecked. A caller that expects the wrong activity type gets a
		// ClassCastException where it uses the result.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
	
	/** Runs the main looper until the condition holds, failing after ten seconds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Each round idles the main looper, checks the condition, then sleeps 10 ms. The deadline
		// is 10000 ms from the first call.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}
	
	/** The TextView under root that shows text, or null. */
	static TextView find(View root, String text) {
		// contentEquals compares characters, so styled or spanned text matches too. The search is
		// depth first and returns the first match.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
