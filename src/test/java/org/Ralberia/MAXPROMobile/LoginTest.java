/*
 * Covers the login screen: a remembered user name, the settings button, and logins that open the
 * site list, or for an NVR the camera screen directly. It then covers each login failure alert,
 * the way credentials are sent, and a cancelled login. logIn and enter are also used by the other
 * test classes to get a signed-in session. Servers are chosen through useServer, kind 0 with a
 * full URL and kind 2 with a host and port only.
 */
package org.Ralberia.MAXPROMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

	static MAXPROMobileActivity enter(String username, String password) {
		// A null intent starts the screen as if it were launched with no extras.
		MAXPROMobileActivity login = start(MAXPROMobileActivity.class, null);
		((EditText) login.findViewById(R.id.etusername)).setText(username);
		((EditText) login.findViewById(R.id.etpass)).setText(password);
		return login;
	}

	/** Logs in through the login screen and returns the intent of the screen it opens. */
	static Intent logIn(String username, String password) throws InterruptedException {
		MAXPROMobileActivity login = enter(username, password);
		// button1 is the login button.
		login.findViewById(R.id.button1).performClick();
		return waitForNextActivity(login);
	}

	@Test
	public void startShowsLoginFormWithRememberedUserAndSettingsButton() {
		// A stored user name should fill the name field and check remember me.
		RuntimeEnvironment.getApplication().getSharedPreferences("Setup", 0).edit().putString("Username", "operator").commit();
		MAXPROMobileActivity login = start(MAXPROMobileActivity.class, null);
		assertEquals("operator", ((EditText) login.findViewById(R.id.etusername)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.cbrememberme)).isChecked());
		// The left title button opens the settings screen with the device list.
		login.findViewById(R.id.btnleft).performClick();
		assertEquals(SupportedDeviceListActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginOpensSortedSiteListAndRememberMeKeepsOrClearsUser() throws Exception {
		useServer(0, "http://127.0.0.1:" + port);
		MAXPROMobileActivity login = enter("operator", "secret");
		((CheckBox) login.findViewById(R.id.cbrememberme)).setChecked(true);
		login.findViewById(R.id.button1).performClick();
		Intent next = waitForNextActivity(login);
		assertEquals(SiteList.class.getName(), next.getComponent().getClassName());
		// With remember me checked, the user name is kept in the "Setup" preferences.
		assertEquals("operator", login.getSharedPreferences("Setup", 0).getString("Username", null));

		ListView sites = (ListView) start(SiteList.class, next).findViewById(R.id.sitelist);
		assertEquals(4, sites.getAdapter().getCount());
		// The four sites come back sorted, so "Harbour Gate" comes first.
		assertEquals("Harbour Gate", sites.getAdapter().getItem(0));

		login = enter("operator", "secret");
		((CheckBox) login.findViewById(R.id.cbrememberme)).setChecked(false);
		login.findViewById(R.id.button1).performClick();
		waitForNextActivity(login);
		// With remember me unchecked, the stored user name is replaced by an empty string, not
		// removed.
		assertEquals("", login.getSharedPreferences("Setup", 0).getString("Username", null));
	}

	@Test
	public void nvrLoginGoesStraightToItsCameras() throws Exception {
		// Server kind 2 takes host and port without a scheme and sends the login straight to the
		// camera screen.
		useServer(2, "127.0.0.1:" + port);
		Intent next = logIn("operator", "secret");
		assertEquals(DisplayNVR.class.getName(), next.getComponent().getClassName());
		DisplayNVR cameras = start(DisplayNVR.class, next);
		// DisplayNVR receives only the site here and discovers the cameras itself, so the test
		// waits for the two rows.
		waitFor(() -> cameras.getListAdapter().getCount() == 2);
		assertEquals("Entrance", cameras.getListAdapter().getItem(0));
	}

	@Test
	public void loginFailuresEachShowTheirAlert() throws Exception {
		useServer(0, "");
		enter("operator", "secret").findViewById(R.id.button1).performClick();
		assertEquals("ENTER VALID URL IN SETTING PAGE", waitForAlert());

		// The space after the colon makes the address invalid, the same as an empty one.
		useServer(0, "http://127.0.0.1: " + port);
		enter("operator", "secret").findViewById(R.id.button1).performClick();
		assertEquals("ENTER VALID URL IN SETTING PAGE", waitForAlert());

		useServer(0, "http://127.0.0.1:" + port);
		MAXPROMobileActivity login = enter("operator", "wrong");
		login.findViewById(R.id.button1).performClick();
		assertEquals("Authentication Failed.", waitForAlert());
		// A failed authentication also clears the password field.
		assertEquals("", ((EditText) login.findViewById(R.id.etpass)).getText().toString());

		enter("visitor", "visitor").findViewById(R.id.button1).performClick();
		assertEquals("No sites associated with this user", waitForAlert());

		// With the stub stopped, the login reports a connection failure.
		server.stop(0);
		enter("operator", "secret").findViewById(R.id.button1).performClick();
		assertEquals("Connection Failed. Please check whether device is connected to Proper Network.", waitForAlert());

		useServer(0, "https://127.0.0.1:" + port);
		enter("operator", "secret").findViewById(R.id.button1).performClick();
		// For https the test checks only that the login is under way with its progress dialog; it
		// does not wait for a result.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void credentialsGoInTheBodyAndBackOnTheProgressCancelsTheLogin() throws Exception {
		useServer(0, serve("<Response><SessionID>s1</SessionID><Sites>Main Office</Sites></Response>"));
		// The gate holds the server's reply until the login has been cancelled.
		gate = new CountDownLatch(1);
		MAXPROMobileActivity login = enter("operator", "secret");
		login.findViewById(R.id.button1).performClick();
		// Cancelling the progress dialog, as the back key does, cancels the login.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		gate.countDown();
		// Lets the held reply arrive and the background task finish, then runs what it posted, so
		// a late result cannot open a screen unseen.
		waitForTasks();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("Mode=Authentication", servedQuery);
		// The mode goes in the query string, while the user name and password go form-encoded in
		// the request body.
		assertEquals("UserName=operator&Password=secret", servedForm);
	}
}
