/*
 * Downloads the file at the address in BasicInfoFragment.xdownloadname into the app's external
 * files folder, under the name in BasicInfoFragment.xpdfname, on a background AsyncTask. It then
 * asks another app to show that file as a PDF and closes itself. Both static fields must be set
 * before this activity starts.
 */
package info.bks.menu.kittyparty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Fetches the download that BasicInfoFragment chose in the background and opens it in a PDF viewer
public class ActivityResult extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					File file = new File(getExternalFilesDir(null),
							BasicInfoFragment.xpdfname);
					InputStream in = new URL(BasicInfoFragment.xdownloadname)
							.openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					return file;
				} catch (Exception e) {
					Log.d("Error", e.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				// doInBackground returns null on any exception, for example a bad address or a
				// server that refuses the file, so nothing is opened then.
				if (file != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/pdf");
					startActivity(intent);
				}
				// Runs whether or not a viewer was started, so this screen never stays open after
				// the download ends.
				finish();
			}
		}.execute();
	}
}
