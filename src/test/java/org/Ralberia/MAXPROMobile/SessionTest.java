/*
 * Checks SessionHandler, the app-wide singleton, against loopback HTTP servers: session renewal,
 * reply parsing and logout. Two tests log in through the real screens. The others call
 * SessionHandler directly with canned replies from serve. Time moves by idling Robolectric's main
 * looper, and results of background requests are polled with waitFor.
 */
package org.Ralberia.MAXPROMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SessionTest extends AppTestBase {

	/**
	 * Returns the text of the reply's RenewSession element for the given id; the tests read "TRUE"
	 * as a live session and "FALSE" as an ended one.
	 */
	String renew(String sessionID) {
		return SessionHandler.getInstance().ExecuteHttpRequest(
				"http://127.0.0.1:" + port + "/default.aspx?Mode=RenewSession&SessionID=" + sessionID).mRenewSession;
	}

	@Test
	public void forgottenSessionIsRenewedByLoggingInAgain() throws Exception {
		useServer(0, "http://127.0.0.1:" + port);
		start(SiteList.class, LoginTest.logIn("operator", "secret"));
		SessionHandler session = SessionHandler.getInstance();
		String first = session.getSessionID();

		restartServer();
		// Runs main-looper work due within five virtual seconds, so a renewal against the
		// restarted server can fail before the dialog is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog reconnect = ShadowDialog.getLatestDialog();
		assertEquals("Server Connection Lost. Please wait till we reconnect back...",
				((TextView) reconnect.findViewById(android.R.id.message)).getText().toString());
		// Once the reconnect dialog closes, the handler must hold a new id from logging in again,
		// and the server must report that id as live.
		waitFor(() -> !reconnect.isShowing());
		assertNotEquals(first, session.getSessionID());
		assertEquals("TRUE", renew(session.getSessionID()));
	}

	@Test
	public void renewInFlightWhenRenewingStopsIsTheLast() throws Exception {
		SessionHandler session = SessionHandler.getInstance();
		session.setSessionID("s1");
		session.setDeviceURL(serve("<Response><RenewSession>TRUE</RenewSession></Response>"));
		session.StartRenewRequest();
		// StopRenewRequest is called while the first renewal is in flight and the latch is still
		// closed. Ten more idle seconds after the latch opens must bring no second request.
		gate = new CountDownLatch(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> served.get() == 1);
		session.StopRenewRequest();
		gate.countDown();
		waitForTasks();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitForTasks();
		assertEquals(1, served.get());
	}

	@Test
	public void repliesAreReadElementByElement() throws Exception {
		SessionHandler session = SessionHandler.getInstance();
		// Entities are decoded, so a&amp;b reads as a&b. The newlines and spaces between elements
		// add nothing to siteList or cameraList.
		XMLContentHandler reply = session.ExecuteHttpRequest(serve(
				"<Response>\n <SessionID>a&amp;b</SessionID>\n <Sites>Smith &amp; Sons</Sites>\n <Cameras>Lobby</Cameras>\n</Response>"));
		assertEquals("a&b", reply.mSessionID);
		assertEquals(Arrays.asList("Smith & Sons"), reply.siteList);
		assertEquals(Arrays.asList("Lobby"), reply.cameraList);
		reply = session.ExecuteHttpRequest(serve("<Response>\n <RenewSession>FALSE</RenewSession>\n</Response>"));
		assertEquals("FALSE", reply.mRenewSession);
	}

	@Test
	public void logoutSendsLogoffAndReturnsToLogin() throws Exception {
		useServer(0, "http://127.0.0.1:" + port);
		DisplayNVR cameras = BrowseTest.openSite(start(SiteList.class, LoginTest.logIn("operator", "secret")), "Warehouse");
		String sessionID = SessionHandler.getInstance().getSessionID();
		cameras.findViewById(R.id.btnright).performClick();
		assertEquals("Are you sure you want to logout?", waitForAlert());
		clickLatestDialog(OK);
		Intent next = shadowOf(cameras).getNextStartedActivity();
		assertEquals(MAXPROMobileActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(cameras.isFinishing());
		// The logoff reaches the server after the screen has finished, so renew is polled until
		// the old id reads FALSE.
		waitFor(() -> "FALSE".equals(renew(sessionID)));
	}
}
