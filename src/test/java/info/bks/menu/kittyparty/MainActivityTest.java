/*
 * Runs MainActivity under Robolectric against the loopback server from WebServices, which each
 * test starts and stops. The tests check what the user sees: the notice board, the category
 * buttons and their lists, row marks, PDF downloads through ActivityResult, the apps grid and its
 * links, the ad and analytics classes, and the screens while the server is down. idle makes
 * background answers visible: it drains the main looper, waits on AsyncTask's serial executor,
 * then drains again. A test that needs a set order of calls captures them instead.
 */
package info.bks.menu.kittyparty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import soap.WebServices;

// What the app does, run from MainActivity with the web-service stand-in answering
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Started afresh for each test; failingServiceIsLoggedAndScreensStay stops it early so that
	 * every web call fails.
	 */
	private HttpServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = WebServices.start();
		// basicinfo is static in both fragments, so clearing it keeps a test from seeing what an
		// earlier test left there.
		BasicInfoFragment.basicinfo = null;
		AppFragment.basicinfo = null;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, and idle then lets the calls
	 * those started finish, so the screen already shows their answers.
	 */
	private ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return controller;
	}

	// Runs the main thread, waits for the calls that it started in the background, then shows their answers
	private static void idle() {
		// The first idle runs the work posted on the main thread, which may queue AsyncTasks.
		shadowOf(Looper.getMainLooper()).idle();
		FutureTask<Void> done = new FutureTask<>(() -> null);
		// The serial executor runs one task at a time in queue order, so done only completes after
		// every task queued before it. Tasks sent to another executor are not waited for.
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		try {
			done.get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The second idle delivers the finished tasks' onPostExecute results to the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String[] rows() {
		ListView list = activity.findViewById(R.id.listview1);
		// getChildCount counts only the row views the ListView has laid out, not every adapter
		// item.
		String[] rows = new String[list.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = ((TextView) list.getChildAt(i).findViewById(R.id.item1)).getText().toString();
		}
		return rows;
	}

	private View click(int id) {
		View view = activity.findViewById(id);
		view.performClick();
		idle();
		return view;
	}

	private int color(View view) {
		// Gives 0 both for a background that is not a plain colour and for a transparent one, so
		// the tests' checks against 0 mean "not green".
		return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
	}

	@Test
	public void startsWithBasicInfoUnderActionBarAndComesBackFromApps() {
		start();
		GoogleAnalyticsApp app = (GoogleAnalyticsApp) activity.getApplication();
		assertTrue(app.mTrackers.containsKey(GoogleAnalyticsApp.TrackerName.APP_TRACKER));
		assertTrue(activity.getActionBar().isShowing());
		Object basicInfo = activity.getFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(basicInfo instanceof BasicInfoFragment);

		shadowOf(activity).clickMenuItem(R.id.action_apps);
		idle();
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof AppFragment);
		// Back, as Activity.onBackPressed does it (Robolectric's shadow of it only finishes)
		activity.getFragmentManager().popBackStackImmediate();
		// Popping the back stack brings back the same fragment instance, not a new one.
		assertSame(basicInfo, activity.getFragmentManager().findFragmentById(android.R.id.content));
		assertTrue(activity.findViewById(R.id.listview1).isShown());
	}

	@Test
	public void noticeBoardShowsFirstNotice() {
		start();
		// Only one row shows, the first notice in Gujarati, although both notices in both
		// languages are loaded into the statics.
		assertArrayEquals(new String[] { "રવિવારે સાંજે કિટી પાર્ટી" }, rows());
		assertEquals("Kitty party on Sunday evening", MainActivity.z_noticeboardMessage1Eng);
		assertEquals("રવિવારે સાંજે કિટી પાર્ટી", MainActivity.z_noticeboardMessage1Guj);
		assertEquals("Welcome to our new members", MainActivity.z_noticeboardMessage2Eng);
		assertEquals("નવા સભ્યોનું સ્વાગત", MainActivity.z_noticeboardMessage2Guj);
	}

	@Test
	public void appsAndDownloadArriveAfterTheirScreensAreUp() {
		List<Runnable> calls = new ArrayList<>();
		// From here on, AsyncTask.execute hands its work to this list instead of running it. The
		// test can then open the apps screen and the download activity before their background
		// calls run.
		ShadowPausedAsyncTask.overrideExecutor(calls::add);
		start();
		click(R.id.Button1);
		((ListView) activity.findViewById(R.id.listview1)).getChildAt(1).findViewById(R.id.imageView4).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		ActivityResult result = Robolectric.buildActivity(ActivityResult.class, open).create().get();
		shadowOf(activity).clickMenuItem(R.id.action_apps);
		idle();
		assertEquals(0, ((GridView) activity.findViewById(R.id.grid)).getChildCount());
		assertFalse(result.isFinishing());
		// Two calls are captured: the download that ActivityResult started and the apps list, as
		// the grid and finish checks below show once both are run.
		assertEquals(2, calls.size());
		calls.forEach(Runnable::run);
		idle();
		assertEquals(2, ((GridView) activity.findViewById(R.id.grid)).getChildCount());
		assertTrue(result.isFinishing());
	}

	@Test
	public void buttonsListTheirCategoryAndTurnGreen() {
		start();
		int green = activity.getColor(R.color.Green);
		View button1 = click(R.id.Button1);
		assertArrayEquals(new String[] { "Party games", "Tambola tickets" }, rows());
		assertEquals(green, color(button1));
		View button2 = click(R.id.Button2);
		assertArrayEquals(new String[] { "Snack recipes" }, rows());
		assertEquals(green, color(button2));
		// Only the last tapped button stays green; the one tapped before it loses its colour.
		assertEquals(0, color(button1));
		click(R.id.Button3);
		assertArrayEquals(new String[] { "Kitty rules" }, rows());
		assertEquals(0, color(button2));
	}

	@Test
	public void tapOnRowTogglesItsMark() {
		start();
		click(R.id.Button1);
		ListView list = activity.findViewById(R.id.listview1);
		View row = list.getChildAt(1);
		// The arguments are position 1 and id 1; a second tap on the same row flips its mark back
		// to white.
		list.performItemClick(row, 1, 1);
		assertEquals(activity.getColor(R.color.GreenYellow), color(row));
		list.performItemClick(row, 1, 1);
		assertEquals(activity.getColor(R.color.White), color(row));
	}

	@Test
	public void imageOpensTheRowsDownloadAsPdf() throws Exception {
		start();
		click(R.id.Button1);
		ListView list = activity.findViewById(R.id.listview1);
		list.getChildAt(1).findViewById(R.id.imageView4).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityResult.class.getName(), open.getComponent().getClassName());

		ActivityResult result = Robolectric.buildActivity(ActivityResult.class, open).create().get();
		idle();
		File file = new File(result.getExternalFilesDir(null), "tambola.pdf");
		// The saved file must match byte for byte the file that WebServices serves from the data
		// folder.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/tambola.pdf")), Files.readAllBytes(file.toPath()));
		Intent view = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("application/pdf", view.getType());
		assertTrue(result.isFinishing());
	}

	@Test
	public void reopenedScreensStillOpenDownloadsAndApps() {
		ActivityController<MainActivity> closed = start();
		shadowOf(activity).clickMenuItem(R.id.action_apps);
		idle();
		activity.getFragmentManager().popBackStackImmediate();
		// The first activity also opened and left the apps screen before it was destroyed. The
		// second, built below, must still start activities from its image and tile taps.
		closed.pause().stop().destroy();
		start();
		click(R.id.Button1);
		((ListView) activity.findViewById(R.id.listview1)).getChildAt(0).findViewById(R.id.imageView4).performClick();
		assertEquals(ActivityResult.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_apps);
		idle();
		GridView grid = activity.findViewById(R.id.grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("http://apps.example/partygames", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuShowsOtherAppsAndTileOpensItsAddress() {
		start();
		shadowOf(activity).clickMenuItem(R.id.action_apps);
		idle();
		GridView grid = activity.findViewById(R.id.grid);
		assertEquals(2, grid.getChildCount());
		View tile = grid.getChildAt(1);
		assertEquals("Home remedies", ((TextView) tile.findViewById(R.id.textbottom)).getText().toString());
		// 16 is the pixel width of the decoded icon, which shows that the tile's image was fetched
		// and decoded.
		assertEquals(16, ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
		grid.performItemClick(tile, 1, 1);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://apps.example/remedies", browse.getDataString());
	}

	@Test
	public void bannerAndInterstitialGoThroughTheAdStandIn() {
		start();
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		// the interstitial that showads made is asked, and shows nothing, as no ad loads
		((BasicInfoFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).displayInterstitial();
	}

	@Test
	public void trackerIsMadeOncePerName() {
		// No activity is started here; the trackers come straight from the application object.
		GoogleAnalyticsApp app = (GoogleAnalyticsApp) RuntimeEnvironment.getApplication();
		Tracker appTracker = app.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		Tracker global = app.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER);
		// getTracker keeps one tracker per name: the same name gives the same object, and another
		// name gives another object.
		assertSame(appTracker, app.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER));
		assertSame(global, app.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER));
		assertNotSame(appTracker, global);
		assertNotSame(global, app.getTracker(GoogleAnalyticsApp.TrackerName.ECOMMERCE_TRACKER));
	}

	@Test
	public void failingServiceIsLoggedAndScreensStay() {
		// With nothing listening on the proxy port, every web call fails. The list then keeps one
		// empty row, the grid stays empty, and exactly three entries are logged under the tag
		// Error.
		server.stop(0);
		start();
		assertArrayEquals(new String[] { "" }, rows());
		click(R.id.Button1);
		assertArrayEquals(new String[] { "" }, rows());
		shadowOf(activity).clickMenuItem(R.id.action_apps);
		idle();
		assertEquals(0, ((GridView) activity.findViewById(R.id.grid)).getChildCount());
		assertEquals(3, ShadowLog.getLogsForTag("Error").size());
	}
}
