/*
 * Hosts the app's screens as fragments in the window's content area. It asks for the app tracker
 * and shows BasicInfoFragment on first creation. The menu's apps item swaps in AppFragment with a
 * back-stack entry, so Back returns to the same basic-info fragment. The z_ fields are static, so
 * they outlive any one instance of this activity.
 */
package info.bks.menu.kittyparty;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends Activity {

	public static int z_noticeflag;
	public static int z_languagecode;
	public static String z_noticeboardMessage1Eng, z_noticeboardMessage1Guj,
			z_noticeboardMessage2Eng, z_noticeboardMessage2Guj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((GoogleAnalyticsApp) getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// On re-creation the fragment manager restores the earlier fragment itself, so adding here
		// again would stack a second BasicInfoFragment.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, new BasicInfoFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_apps) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new AppFragment())
					.addToBackStack(null).commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
