/*
 * Tests the server settings list (SupportedDeviceListActivity) and the site list (Configuration)
 * under Robolectric. Each test clicks rows and dialog buttons, then checks the "DeviceRelated"
 * shared preferences or the alert text. Every site is entered through the same dialog, which
 * saveSite fills in.
 */
package org.Ralberia.MAXPROMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

	/** Fills the name and address fields of the open site dialog and presses Save. */
	static void saveSite(String name, String ip) {
		// Acts on whichever dialog opened last, so the caller must open the site dialog just
		// before calling.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText_Pwd1)).setText(name);
		((EditText) dialog.findViewById(R.id.EditText_Pwd2)).setText(ip);
		clickButton(dialog, OK);
	}

	@Test
	public void tickingAServerAndSavingItsAddressAreStored() {
		SupportedDeviceListActivity settings = start(SupportedDeviceListActivity.class, null);
		ListView list = settings.getListView();
		assertEquals(3, list.getAdapter().getCount());
		TextView nvrAddress = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.ipaddress);
		assertEquals(Color.GRAY, nvrAddress.getCurrentTextColor());
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.devicechecked).performClick();
		SharedPreferences prefs = settings.getSharedPreferences("DeviceRelated", 0);
		// The stored value is the ticked row's index, 1 here. The default of -1 tells a missing
		// key apart from row 0.
		assertEquals(1, prefs.getInt("deviceselected", -1));

		shadowOf(list).performItemClick(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText_Pwd1)).setText("http://127.0.0.1:" + port);
		clickButton(dialog, OK);
		assertEquals("http://127.0.0.1:" + port, prefs.getString("rapideyeserveraddress", null));

		shadowOf(list).performItemClick(2);
		assertEquals(Configuration.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nvrSitesAreAddedDeletedAndSelected() {
		Configuration sites = start(Configuration.class, null);
		sites.findViewById(R.id.btnright).performClick();
		saveSite("Head Office", "127.0.0.1:" + port);
		shadowOf(sites).clickMenuItem(1);
		saveSite("Spare", "10.0.0.9:80");
		assertEquals(2, sites.getListAdapter().getCount());

		ListView list = sites.getListView();
		// Without measure and layout the list has no child views, so getChildAt(1) would have
		// nothing to long-click.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(1).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 of the long-press menu deletes the pressed row, "Spare", which leaves "Head
		// Office" at position 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1, sites.getListAdapter().getCount());

		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(sites).getNextStartedActivity();
		assertEquals(SupportedDeviceListActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences prefs = sites.getSharedPreferences("DeviceRelated", 0);
		assertEquals("Head Office", prefs.getString("SiteName", null));
		assertEquals("127.0.0.1:" + port, prefs.getString("ip", null));
		assertTrue(sites.isFinishing());
	}

	@Test
	public void emptyOrDuplicateSitesAreRefused() throws Exception {
		Configuration sites = start(Configuration.class, null);
		// onSave gets a null view, so it must open the site dialog without using its argument.
		sites.onSave(null);
		saveSite(" ", "127.0.0.1:80");
		// A name of a single space is refused as empty. The message, including its double space,
		// must match exactly.
		assertEquals("Site Name & IP Address are  Mandatory", waitForAlert());
		sites.onSave(null);
		saveSite("Head Office", "127.0.0.1:80");
		sites.onSave(null);
		saveSite("Other", "127.0.0.1:80");
		// A new name with an address that is already saved is also refused, and the list keeps one
		// site.
		assertEquals("Site Name or IP Address Already Exist", waitForAlert());
		assertEquals(1, sites.getListAdapter().getCount());
	}
}
