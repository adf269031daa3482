/*
 * Shows a grid of apps fetched from a SOAP service and opens an app's link in a browser when its
 * cell is tapped. onCreateView inflates the layout once into the static basicinfo. It then starts
 * an AsyncTask whose background step builds MyAdapter. The adapter's constructor makes the
 * GetAppDetails call and decodes each record's logo, description and URL into parallel arrays.
 * onPostExecute attaches the adapter to the grid. The click listener reads the static URLofapp
 * that the adapter filled, and onDestroy clears basicinfo so the next onCreateView rebuilds
 * everything.
 */
package info.bks.menu.kittyparty;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("ResourceAsColor")
public class AppFragment extends Fragment implements View.OnClickListener {

	/**
	 * Loaded from assets in onCreate; being static, every instance shares the last-loaded fonts.
	 */
	public static Typeface myEngFont;
	public static Typeface myGujFont;
	public static TextView tv_noticeboard;
	public static String xNoticeTextEng;
	public static String xNoticeTextGuj;
	public static View popupView;
	private static final String[] LANGUAGE = new String[] {
			"\u0a97\ufffd?\u0a9c\u0ab0\u0abe\u0aa4\u0ac0", "English"};
	public static Spinner myLanguage;
	public static View basicinfo;
	public static Button btnNext;
	public Context cn;

	GridView gridView;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps this fragment object across configuration changes, so
		// onCreate and the font loading run once per instance rather than on each rotation.
		setRetainInstance(true);
		myEngFont = Typeface.createFromAsset(getActivity().getAssets(),
				"Carlito-Regular.ttf");
		myGujFont = Typeface.createFromAsset(getActivity().getAssets(),
				"shrutib.ttf");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A non-null static view is returned as it is, with its grid and adapter, and no new
		// request is made; only onDestroy resets it to null.
		if (basicinfo == null) {
			basicinfo = inflater.inflate(R.layout.fragment_app, container,
					false);
			// Captured here because the background task needs a context to build the adapter.
			cn = basicinfo.getContext();

			gridView = (GridView) basicinfo.findViewById(R.id.grid);
			// The SOAP call runs in the background; the grid shows its answer
			new AsyncTask<Void, Void, MyAdapter>() {
				@Override
				protected MyAdapter doInBackground(Void... params) {
					MyAdapter adapter = new MyAdapter(
							cn.getApplicationContext());
					return adapter;
				}

				@Override
				protected void onPostExecute(MyAdapter adapter) {
					gridView.setAdapter(adapter);
				}
			}.execute();
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// URLofapp is filled in the same order as the adapter's bitmaps, so grid
					// position i opens URLofapp[i]; cells exist only after onPostExecute, by which
					// time the array is set.
					Intent in = new Intent(Intent.ACTION_VIEW , Uri.parse(URLofapp[position]));
					in.addCategory(Intent.CATEGORY_BROWSABLE);
					// With no explicit component or selector, the intent is resolved only by its
					// action, the browsable category and the URI.
					in.setComponent(null);
					in.setSelector(null);
					startActivity(in);
				}
			});

		}

		return basicinfo;
	}
	
	public static String[] URLofapp;

	private final String URL = "http://soap.example/DigitalSaralRogopchar.asmx";
	private final String NAMESPACE = "http://tempuri.org/";

	private final String SOAP_ACTION_GetAppDetails = "http://tempuri.org/GetAppDetails";
	private final String METHOD_NAME_GetAppDetails = "GetAppDetails";

	/**
	 * The constructor does blocking network I/O, so it must be built off the main thread, as the
	 * AsyncTask in onCreateView does.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private Bitmap bitmap[];
		private String bitmaptext[];
		
		private LayoutInflater layoutInflater;

		MyAdapter(Context c) {
			context = c;
			layoutInflater = LayoutInflater.from(context);

			SoapObject request = new SoapObject(NAMESPACE,
					METHOD_NAME_GetAppDetails);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE se = new HttpTransportSE(URL);

			try {

				se.call(SOAP_ACTION_GetAppDetails, envelope);
				SoapObject response = null;

				response = (SoapObject) envelope.getResponse();
				// The rows container is the first child of the response's second property, with
				// one child per app record.
				SoapObject rows = (SoapObject) response.getProperty(1);
				rows = (SoapObject) rows.getProperty(0);
				int ichapterrow = 0;
				// The loop leaves ichapterrow equal to rows.getPropertyCount(); with 5 records,
				// all three arrays get length 5.
				for (int i = 0; i < rows.getPropertyCount(); i++) {
					ichapterrow = ichapterrow + 1;
				}

				bitmap = new Bitmap[ichapterrow];
				bitmaptext = new String[ichapterrow];
				URLofapp = new String[ichapterrow];
				for (int i = 0; i < ichapterrow; i++) {
					SoapObject record = null;
					record = (SoapObject) rows.getProperty(i);
	
					String str_encoded = record.getProperty("AppLogo").toString();
		            byte[] decodedString = Base64.decode(str_encoded,Base64.DEFAULT);
		            
		            // decodeByteArray returns null for bytes it cannot decode, and that cell then
		            // shows no image.
		            bitmap[i] = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);	
		            
		            bitmaptext[i] = record.getProperty("AppDescription").toString();
		            Log.d("Text", bitmaptext[i]);
		            URLofapp[i] = record.getProperty("AppURL").toString();
				}

			} catch (Exception e) {
				// Any failure is only logged. If it happens before the arrays are allocated,
				// bitmap stays null and the grid is empty; a failure mid-loop leaves the later
				// slots null.
				Log.d("Error", e.toString());
			}
		}

		public int getCount() {
			// A null bitmap array, meaning the call failed early, yields an empty grid rather than
			// an exception.
			return bitmap == null ? 0 : bitmap.length;
		}

		public Object getItem(int position) {
			return bitmap[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View gridView;
			// A recycled cell is reused and only its image and text are replaced.
			if (convertView == null) {
				gridView = layoutInflater.inflate(R.layout.row_appgrid, null);

			} else {
				gridView = convertView;
			}
			ImageView imageView = (ImageView) gridView.findViewById(R.id.image);
			imageView.setImageBitmap(bitmap[position]);
			TextView text = (TextView) gridView.findViewById(R.id.textbottom);
			text.setText(bitmaptext[position]);
			return gridView;
		}
	}
	
	private InterstitialAd interstitial;
	
	public void displayInterstitial() {
		
		if (interstitial.isLoaded()) {
			interstitial.show();
        }
    }
	
	
	private void stdimageclick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static view makes the next onCreateView inflate a fresh layout and fetch
		// the list again.
		basicinfo = null;
	}

	@Override
	public void onClick(View v) {

	}
	
}
