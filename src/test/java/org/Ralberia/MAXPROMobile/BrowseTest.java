/*
 * Drives the site list and the camera screen against the recording server stub, after logging in
 * through LoginTest.logIn or by starting SiteList directly with a site list. It covers filtering
 * by the search box, camera taps that depend on playback support, chunked discovery replies from a
 * second server, and discovery failures that open no camera screen.
 */
package org.Ralberia.MAXPROMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTestBase {

	/** Logs in to server 0 and opens the site list it leads to. */
	SiteList openSiteList() throws Exception {
		useServer(0, "http://127.0.0.1:" + port);
		return start(SiteList.class, LoginTest.logIn("operator", "secret"));
	}

	/** Taps the site in the (possibly filtered) list and returns the camera screen it opens. */
	static DisplayNVR openSite(SiteList sites, String name) throws Exception {
		((EditText) sites.findViewById(R.id.searchbox)).setText(name);
		// Only row 0 is tapped, so the text typed into the search box must leave the wanted site
		// at the top of the filtered list.
		shadowOf((ListView) sites.findViewById(R.id.sitelist)).performItemClick(0);
		// SiteList discovers cameras in the background before it starts DisplayNVR, so the intent
		// has to be polled for.
		Intent next = waitForNextActivity(sites);
		assertEquals(DisplayNVR.class.getName(), next.getComponent().getClassName());
		// The intent already carries the camera list, so this screen shows the list at once and
		// does not discover again.
		return start(DisplayNVR.class, next);
	}

	@Test
	public void searchBoxFiltersSitesAndTappedSiteShowsItsCameras() throws Exception {
		SiteList sites = openSiteList();
		ListView list = (ListView) sites.findViewById(R.id.sitelist);
		((EditText) sites.findViewById(R.id.searchbox)).setText("OFF");
		// "OFF" matches "Main Office", so the filter ignores case and leaves one site.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Main Office", list.getAdapter().getItem(0));

		DisplayNVR cameras = openSite(sites, "office");
		assertEquals("Main Office", ((android.widget.TextView) cameras.findViewById(R.id.textView1)).getText().toString());
		// Shows the three cameras that discovery put into the intent.
		assertEquals(3, cameras.getListAdapter().getCount());
		assertEquals("Front Door", cameras.getListAdapter().getItem(0));
	}

	@Test
	public void tappedCameraOpensClipSearchOnlyWhereSiteSupportsPlayback() throws Exception {
		SiteList sites = openSiteList();
		DisplayNVR cameras = openSite(sites, "Main Office");
		// Row 1 is the camera "Lobby".
		shadowOf(cameras.getListView()).performItemClick(1);
		Intent search = shadowOf(cameras).getNextStartedActivity();
		assertEquals(SearchClips.class.getName(), search.getComponent().getClassName());
		assertEquals("Lobby", search.getStringExtra("cameraname"));
		assertEquals("Main Office", search.getStringExtra("sitename"));
		assertEquals(3, search.getStringArrayListExtra("cameranameList").size());

		// The Harbour site does not support playback, so a tap only shows a toast and starts
		// nothing.
		DisplayNVR gate = openSite(sites, "Harbour");
		shadowOf(gate.getListView()).performItemClick(0);
		assertNull(shadowOf(gate).getNextStartedActivity());
		assertEquals("Playback is not supported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chunkedDiscoveryIsReadAndALaterFailureOpensNoCameraScreen() throws Exception {
		// serve sends its body with a zero length, which means chunked transfer, so the test
		// covers a reply that is read in chunks.
		useServer(0, serve("<Response><Cameras>Dock 1</Cameras></Response>"));
		SiteList sites = start(SiteList.class, new Intent().putStringArrayListExtra("sitelist", new ArrayList<>(Arrays.asList("Warehouse"))));
		ListView list = (ListView) sites.findViewById(R.id.sitelist);
		shadowOf(list).performItemClick(0);
		assertEquals(Arrays.asList("Dock 1"), waitForNextActivity(sites).getStringArrayListExtra("cameraList"));

		// Stopping the second server makes the next discovery fail to connect.
		fixedServer.stop(0);
		shadowOf(list).performItemClick(0);
		assertEquals("Camera discovery Failed", waitForAlert());
		assertNull(shadowOf(sites).getNextStartedActivity());
	}

	@Test
	public void discoveryErrorAlertsAndBackAsksToLogOut() throws Exception {
		SiteList sites = openSiteList();
		// The restarted stub has forgotten the session from the login, so the next discovery is
		// refused.
		restartServer();
		shadowOf((ListView) sites.findViewById(R.id.sitelist)).performItemClick(0);
		assertEquals("Camera discovery Failed", waitForAlert());
		assertNull(shadowOf(sites).getNextStartedActivity());

		// On the site list, the back button asks to log out instead of closing the screen.
		sites.findViewById(R.id.btnleft).performClick();
		assertEquals("Are you sure you want to logout?", waitForAlert());
	}
}
