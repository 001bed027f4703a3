/*
 * Exercises the clip search screen through its real path (login, site, camera) or by starting it
 * directly with extras. Times are picked through the DateTimePicker dialog that each time button
 * opens. The tests check the result list, the count line, playback of a tapped clip, the status
 * rows shown for no clips or for a failed reply, and the rules that reject bad start and end
 * times. The base class fixes the zone at UTC, so the picked hours and the times shown line up.
 */
package org.Ralberia.MAXPROMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClipSearchTest extends AppTestBase {

	/** Logs in, opens the site and taps the camera, then starts the clip search screen it opens. */
	SearchClips openSearch(String site, int camera) throws Exception {
		useServer(0, "http://127.0.0.1:" + port);
		// openSite types the site into the search box and opens its camera screen; the camera
		// index picks the row that is tapped.
		DisplayNVR cameras = BrowseTest.openSite(start(SiteList.class, LoginTest.logIn("operator", "secret")), site);
		shadowOf(cameras.getListView()).performItemClick(camera);
		// Builds the search screen from the intent that the camera tap started.
		return start(SearchClips.class, shadowOf(cameras).getNextStartedActivity());
	}

	/** Opens the start or end picker through its button and sets that moment (UTC, the test's zone). */
	static void pick(SearchClips search, int button, int year, int month, int day, int hour) {
		// Each time button opens a DateTimePicker dialog, which is then the latest dialog.
		search.findViewById(button).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The month is zero-based here, the same as a Calendar constant such as Calendar.DECEMBER.
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
		TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
		time.setCurrentHour(hour);
		time.setCurrentMinute(0);
		// OK is the positive button, Set, which reports the moment through onSet.
		clickButton(picker, OK);
	}

	static void search(SearchClips search, int results) throws Exception {
		search.findViewById(R.id.buttonSearch).performClick();
		ListView clips = (ListView) search.findViewById(android.R.id.list);
		// The search runs in the background, so the test polls until the list holds exactly the
		// expected number of rows.
		waitFor(() -> clips.getAdapter() != null && clips.getAdapter().getCount() == results);
	}

	/** The time line of the first result row. */
	static String firstRow(ListView clips) {
		// Builds the first row with no view to reuse and reads its time line.
		return ((TextView) clips.getAdapter().getView(0, null, clips).findViewById(R.id.timing)).getText().toString();
	}

	static String text(SearchClips search, int id) {
		return ((TextView) search.findViewById(id)).getText().toString();
	}

	@Test
	public void searchListsTheCameraClipsAndPlaysTheTappedOne() throws Exception {
		SearchClips search = openSearch("Main Office", 0);
		pick(search, R.id.buttonStart, 2025, Calendar.DECEMBER, 1, 0);
		pick(search, R.id.buttonEnd, 2025, Calendar.DECEMBER, 2, 0);
		// From 1 December 00:00 to 2 December 00:00, camera 0 of Main Office has two clips in the
		// stub.
		search(search, 2);
		assertEquals(" 2 Result(s) found ", text(search, R.id.searchCountText));

		ListView clips = (ListView) search.findViewById(android.R.id.list);
		// The row shows the time as day-month-year with a 24-hour clock, so 1 December at 08:00
		// reads 01-12-2025 08:00:00.
		assertEquals("Time : 01-12-2025 08:00:00", firstRow(clips));

		shadowOf(clips).performItemClick(0);
		Intent play = shadowOf(search).getNextStartedActivity();
		ClipPlayBack playback = start(ClipPlayBack.class, play);
		assertEquals("Motion-01-12-2025 08:00:00", ((TextView) playback.findViewById(R.id.textView_clip)).getText().toString());
		// The clip address is built on the stub server the login used.
		assertEquals("http://127.0.0.1:" + port + "/clips/1.mp4",
				shadowOf((VideoView) playback.findViewById(R.id.videoView1)).getVideoURIString());
	}

	@Test
	public void noClipsAndServerErrorsShowAStatusRowThatDoesNotPlay() throws Exception {
		// Camera 1, Lobby, has no clips on 1 December, so the list shows a single status row and
		// the count stays 0.
		SearchClips search = openSearch("Main Office", 1);
		pick(search, R.id.buttonStart, 2025, Calendar.DECEMBER, 1, 0);
		pick(search, R.id.buttonEnd, 2025, Calendar.DECEMBER, 1, 23);
		search(search, 1);
		ListView clips = (ListView) search.findViewById(android.R.id.list);
		assertEquals("No Clips available for this search", firstRow(clips));
		assertEquals(" 0 Result(s) found ", text(search, R.id.searchCountText));
		// Tapping the status row must not open playback.
		shadowOf(clips).performItemClick(0);
		assertNull(shadowOf(search).getNextStartedActivity());

		// The restart drops the session, so the same search now returns the error row.
		restartServer();
		search(search, 1);
		assertEquals("Error in fetching Clip List !", firstRow(clips));
	}

	@Test
	public void aReplyThatIsNoClipListShowsTheErrorRow() throws Exception {
		// Points the stored clip URL at a server that answers with plain text that is not a clip
		// list, and starts the search screen without a login.
		RuntimeEnvironment.getApplication().getSharedPreferences("DeviceRelated", 0).edit().putString("httpURL", serve("Service busy")).commit();
		SearchClips search = start(SearchClips.class, new Intent().putExtra("cameraname", "Lobby").putExtra("sitename", "Main Office")
				.putStringArrayListExtra("cameranameList", new ArrayList<>(Arrays.asList("Lobby"))));
		pick(search, R.id.buttonStart, 2025, Calendar.DECEMBER, 1, 0);
		pick(search, R.id.buttonEnd, 2025, Calendar.DECEMBER, 2, 0);
		search(search, 1);
		assertEquals("Error in fetching Clip List !", firstRow((ListView) search.findViewById(android.R.id.list)));
		assertEquals(" 0 Result(s) found ", text(search, R.id.searchCountText));
	}

	@Test
	public void timeRulesAreEnforced() throws Exception {
		SearchClips search = openSearch("Main Office", 0);
		// Searching before any start time is picked is refused with a toast.
		search.findViewById(R.id.buttonSearch).performClick();
		assertEquals("Please select Start Date", ShadowToast.getTextOfLatestToast());
		// Closes the latest dialog with its negative button before any times are picked.
		clickLatestDialog(android.content.DialogInterface.BUTTON_NEGATIVE);

		pick(search, R.id.buttonEnd, 2025, Calendar.DECEMBER, 2, 0);
		// A start later than the end is refused, and the start button keeps its default label.
		pick(search, R.id.buttonStart, 2025, Calendar.DECEMBER, 3, 0);
		assertEquals("Start date should not be higher than end date.", ShadowToast.getTextOfLatestToast());
		assertEquals("Start Time", text(search, R.id.buttonStart));

		// Tomorrow is taken from the clock when the test runs, so this start time always lies in
		// the future and is rejected.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pick(search, R.id.buttonStart, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0);
		assertEquals("Search date cannot be greater than current date.", ShadowToast.getTextOfLatestToast());
		assertEquals("Start Time", text(search, R.id.buttonStart));
	}
}
