package org.Ralberia.MAXPROMobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import recorder.RecordingServerStub;

/** Runs each test against the recording server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	HttpServer server;
	int port;
	/** serve()'s server: what its last request carried, how many it got, and a gate that holds its answers. */
	HttpServer fixedServer;
	volatile String servedQuery, servedForm;
	final AtomicInteger served = new AtomicInteger();
	volatile CountDownLatch gate = new CountDownLatch(0);

	@Before
	public void startServer() throws Exception {
		// Fixes the zone so that clip times and date checks give the same results on any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Port 0 takes any free port; the actual port is read back for the test URLs.
		server = RecordingServerStub.start(0, Paths.get("stubs/recorder/recorder-data.txt"));
		port = server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
		if (fixedServer != null)
			fixedServer.stop(0);
		// The session singleton and its renew timer outlive a test; stopping them keeps the next
		// test from starting logged in.
		SessionHandler.getInstance().StopRenewRequest();
		SessionHandler.InvalidateSession();
	}

	/** A restart of the server, which forgets every session. */
	void restartServer() throws Exception {
		server.stop(0);
		// Same port, so addresses already stored in preferences still reach the new server.
		server = RecordingServerStub.start(port, Paths.get("stubs/recorder/recorder-data.txt"));
	}

	/** Starts a second loopback server that answers every request with this body, chunked; returns its address. */
	String serve(String body) throws IOException {
		if (fixedServer != null)
			fixedServer.stop(0);
		fixedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fixedServer.createContext("/", exchange -> {
			// Recorded before the gate, so a test can inspect the request while the reply is still
			// held.
			servedQuery = exchange.getRequestURI().getRawQuery();
			servedForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			served.incrementAndGet();
			try {
				// The default latch has count 0 and passes at once; a test installs a closed one
				// to hold replies.
				gate.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// A length of 0 makes the reply chunked.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		});
		fixedServer.start();
		return "http://127.0.0.1:" + fixedServer.getAddress().getPort();
	}

	/** Waits until the background tasks started so far have ended, then runs what they posted. */
	static void waitForTasks() throws Exception {
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		// SERIAL_EXECUTOR runs one task at a time in order, so once this marker has run, every
		// task queued before it has finished; idling then delivers their onPostExecute.
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a server kind and its address as the settings screen stores them. */
	void useServer(int device, String address) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("DeviceRelated", 0).edit().putInt("deviceselected", device)
				.putString(device == 2 ? "ip" : "rapideyeserveraddress", address).commit();
	}

	/** Lets the background tasks and the main looper run until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean met = condition.getAsBoolean();
		// 200 rounds of 50 ms gives about 10 seconds before the assertion fails.
		for (int i = 0; i < 200 && !met; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			met = condition.getAsBoolean();
		}
		assertTrue("condition not met in time", met);
	}

	static Intent waitForNextActivity(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept in the array to be returned.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static String waitForAlert() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void clickButton(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickLatestDialog(int which) {
		clickButton(ShadowDialog.getLatestDialog(), which);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The first view of that type in the tree. */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	static final int OK = DialogInterface.BUTTON_POSITIVE;
}
