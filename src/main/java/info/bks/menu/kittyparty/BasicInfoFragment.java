/*
 * Shows a list of downloadable PDFs for one of three codes chosen by buttons, together with a
 * notice-board fetch and ads. Each time onCreateView runs, it resets a set of static parallel
 * arrays to a single empty entry. It then fetches the notice board into MainActivity's statics and
 * draws that one row. Each button sets z_stdcode and calls stdimageclick. That method calls
 * GetDownloadDetails with the code, refills DisplayName, DownloadName, DownloadPath and PdfName,
 * resizes the display arrays to match, and redraws the list. The SOAP calls run on the main
 * thread, with StrictMode relaxed to allow it. Tapping a row toggles its selection flag and
 * colour. Tapping its icon stores the chosen names in statics and starts ActivityResult.
 */
package info.bks.menu.kittyparty;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressLint("ResourceAsColor")
public class BasicInfoFragment extends Fragment implements View.OnClickListener {

	public static Button btn1, btn2, btn3;
	public Context cn;
	public static Typeface myEngFont;
	public View row;

	public static Typeface myGujFont;

	public static PopupWindow popupWindow;
	public static View popupView;
	public static View basicinfo;
	public static ListView listView;
	public static TextView tv_totquestion, tv_textStd;
	public static String tStdName;
	public static int iposition;

	public static String xdownloadname;
	public static String xpdfname;
	public static int x1 = 0;

	/**
	 * Parallel arrays indexed by list position; displayListView reads ChapterNameGuj and
	 * ChapterTotRec for every index below PdfName.length, so both must be at least that long.
	 */
	public static String[] ChapterNameEng, ChapterNameGuj, ChapterCode,
			ChapterSelection, ChapterTotRec;

	public static String[] StdNameGuj;

	public static String[] QTypeNameEng;
	public static String[] QTypeNameGuj;
	public static String[] QTypeCode;
	public static String[] StdNameEng;
	public static String[] SubjectNameEng;
	public static String[] SubjectNameGuj;
	public static String[] SubjectFontType;
	public static String[] SubjectCode;

	public static String[] StdCode;
	public static String[] QTypeFlag;

	public static String[] DisplayName;
	public static String[] DownloadName;

	public static String[] PdfName;
	public static String[] DownloadPath;

	/**
	 * z_stdcode is set by the button pressed and sent as the StdCode parameter of
	 * GetDownloadDetails.
	 */
	public static String z_stdname, z_stdcode, z_qtypecode, z_qtype,
			z_subjectname, z_qtypeflag, z_subjectcode, z_chaptercode,
			z_subjectfonttype;

	public static int z_qsize;
	List<RowItem> rowItems;
	public int i;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);

		myGujFont = Typeface.createFromAsset(getActivity().getAssets(),
				"shrutib.ttf");

	}

	private final String NAMESPACE = "http://tempuri.org/";
	private final String URL1 = "http://soap.example/DigitalKittyParty.asmx";
	private final String SOAP_ACTION_GetNoticeBoard = "http://tempuri.org/GetNoticeBoard";
	private final String METHOD_NAME_GetNoticeBoard = "GetNoticeBoard";

	private final String SOAP_ACTION_GetDownloadDetails = "http://tempuri.org/GetDownloadDetails";
	private final String METHOD_NAME_GetDownloadDetails = "GetDownloadDetails";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only while the static basicinfo is null, but everything after this
		// block runs on every call.
		if (basicinfo == null) {
			basicinfo = inflater.inflate(R.layout.fragment_basicinfo,
					container, false);
			// The SOAP calls run on the main thread
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
				// permitAll switches off the check that would throw NetworkOnMainThreadException
				// for the blocking SOAP calls below; the policy stays set on the main thread.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			cn = basicinfo.getContext();
		}
		// Runs on every onCreateView, creating a new interstitial and loading both ads each time.
		showads();
		// One empty entry each, so PdfName.length is 1 and the list shows a single row until a
		// button is pressed.
		DisplayName = new String[1];
		DownloadName = new String[1];
		DownloadPath = new String[1];
		PdfName = new String[1];

		DisplayName[0] = "";
		DownloadName[0] = "";
		DownloadPath[0] = "";
		PdfName[0] = "";

		ChapterCode = new String[1];
		ChapterNameEng = new String[1];
		ChapterNameGuj = new String[1];
		ChapterSelection = new String[1];
		ChapterTotRec = new String[1];

		ChapterCode[0] = "";

		// Setting the flag to 0 makes fillnoticeboard always take its network path from here.
		MainActivity.z_noticeflag = 0;
		fillnoticeboard();

		// On a successful fetch the single row then shows ChapterNameGuj[0], the first notice's
		// Gujarati text, unselected.
		ChapterSelection[0] = "0";
		ChapterTotRec[0] = "";

		listView = (ListView) basicinfo.findViewById(R.id.listview1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				iposition = position;
				// Toggles between "0" and "1" and recolours at once; getView reapplies the colour
				// from this flag whenever the row is redrawn.
				if (ChapterSelection[position].equals("0")) {
					ChapterSelection[position] = "1";
					view.setBackgroundResource(R.color.GreenYellow);
				} else {
					ChapterSelection[position] = "0";
					view.setBackgroundResource(R.color.White);
				}

			}
		});

		displayListView();

		btn1 = (Button) basicinfo.findViewById(R.id.Button1);
		btn1.setOnClickListener(this);
		btn2 = (Button) basicinfo.findViewById(R.id.Button2);
		btn2.setOnClickListener(this);
		btn3 = (Button) basicinfo.findViewById(R.id.Button3);
		btn3.setOnClickListener(this);

		// Puts all three buttons back to the default background before any code is chosen.
		SetStdImageNormal(0);

		return basicinfo;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		basicinfo = null;
	}

	public void showads() {
		interstitial = new InterstitialAd(cn);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdView mAdView = (AdView) basicinfo.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		interstitial.loadAd(adRequest);
		
	
		// The interstitial is shown as soon as it finishes loading, without waiting for a user
		// action.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}

		});
	}

	private InterstitialAd interstitial;

	public void displayInterstitial() {
		// The isLoaded guard means show is called only once an ad is ready.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	private void stdimageclick(View v) {

		// filldownloaddetails replaces PdfName and its sibling arrays, then the display arrays are
		// resized to PdfName.length so displayListView stays in range. For example, 4 records give
		// 4 unselected rows titled with DisplayName. If the call fails early, PdfName keeps its
		// previous length.
		filldownloaddetails();
		ChapterNameGuj = new String[PdfName.length];
		ChapterTotRec = new String[PdfName.length];
		ChapterSelection = new String[PdfName.length];
		for (int i = 0; i < PdfName.length; i++) {
			ChapterNameGuj[i] = DisplayName[i];
			ChapterTotRec[i] = "";
			ChapterSelection[i] = "0";
		}

		displayListView();
	}

	public void SetStdImageNormal(int i) {
		btn1.setBackgroundResource(android.R.drawable.btn_default);
		btn2.setBackgroundResource(android.R.drawable.btn_default);
		btn3.setBackgroundResource(android.R.drawable.btn_default);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.Button1:
			SetStdImageNormal(1);
			// z_stdcode must be set before stdimageclick, which sends it. The displayListView call
			// first redraws the current rows, and stdimageclick redraws again with the new ones.
			btn1.setBackgroundResource(R.color.Green);
			z_stdcode = "1";
			displayListView();
			stdimageclick(v);

			break;
		case R.id.Button2:
			SetStdImageNormal(2);
			btn2.setBackgroundResource(R.color.Green);
			z_stdcode = "2";
			displayListView();
			stdimageclick(v);

			break;
		case R.id.Button3:
			SetStdImageNormal(3);
			btn3.setBackgroundResource(R.color.Green);
			z_stdcode = "3";
			displayListView();

			stdimageclick(v);

			break;
		}
	}

	// Fill Notice Board
	private void fillnoticeboard() {
		// Flag 0 fetches from the service; any other value reuses the cached first message for row
		// 0 and PdfName[0] without a network call.
		if (MainActivity.z_noticeflag == 0) {
			SoapObject request = new SoapObject(NAMESPACE,
					METHOD_NAME_GetNoticeBoard);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE se = new HttpTransportSE(URL1);

			try {

				se.call(SOAP_ACTION_GetNoticeBoard, envelope);
				SoapObject response = null;

				response = (SoapObject) envelope.getResponse();

				// The rows container is the first child of the response's second property.
				SoapObject rows = (SoapObject) response.getProperty(1);
				rows = (SoapObject) rows.getProperty(0);
				int ichapterrow = 0;
				for (int i = 0; i < rows.getPropertyCount(); i++) {
					ichapterrow = ichapterrow + 1;
				}
				ChapterNameEng = new String[1];
				ChapterNameGuj = new String[1];

				for (int i = 0; i < ichapterrow; i++) {
					SoapObject record = null;

					record = (SoapObject) rows.getProperty(i);

					// Only the first two records are used, as messages 1 and 2; any further
					// records are read but ignored.
					switch (i) {
					case 0:
						ChapterNameEng[0] = record.getProperty("English").toString();
						ChapterNameGuj[0] = record.getProperty("Gujarati").toString();

						MainActivity.z_noticeboardMessage1Eng = ChapterNameEng[0];
						MainActivity.z_noticeboardMessage1Guj = ChapterNameGuj[0];

						break;
					case 1:
						MainActivity.z_noticeboardMessage2Eng = record
								.getProperty("English").toString();
						MainActivity.z_noticeboardMessage2Guj = record
								.getProperty("Gujarati").toString();

						break;

					}

				}

				// Set only when the whole fetch succeeds; after an exception it stays 0.
				MainActivity.z_noticeflag = 1;

			} catch (Exception e) {
				Log.d("Error", e.toString());
			}

		} else {

			ChapterNameEng[0] = MainActivity.z_noticeboardMessage1Eng;
			ChapterNameGuj[0] = MainActivity.z_noticeboardMessage1Eng;

			PdfName[0] = MainActivity.z_noticeboardMessage1Eng;

		}
	}

	private void displayListView() {

		// Each row uses ChapterNameGuj[x] as its title and ChapterTotRec[x] as its description,
		// for every index below PdfName.length.
		rowItems = new ArrayList<RowItem>();

		for (int x = 0; x < PdfName.length; x++) {
			RowItem item = new RowItem(ChapterNameGuj[x], ChapterTotRec[x]);
			rowItems.add(item);

		}
		CustomListViewAdapter adapter = new CustomListViewAdapter(getActivity(),
				R.layout.listview_item, rowItems);
		listView.setAdapter(adapter);

	}

	public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

		Context context;

		public CustomListViewAdapter(Context context, int resourceId,
				List<RowItem> items) {
			super(context, resourceId, items);
			this.context = context;
		}

		/* private view holder class */
		private class ViewHolder {
			TextView txtTitle;
			TextView txtDesc;
			ImageView im2;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			RowItem rowItem = getItem(position);

			LayoutInflater mInflater = LayoutInflater.from(context);
			// Views are looked up once per inflated row and cached in a ViewHolder tag; recycled
			// rows reuse the holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item, null);
				holder = new ViewHolder();
				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.item1);

				holder.im2 = (ImageView) convertView
						.findViewById(R.id.imageView4);
			
				// The font chosen here by MainActivity.z_languagecode applies at inflation, but
				// the bind step below sets myGujFont on every row, so each row ends up in
				// myGujFont.
				if (MainActivity.z_languagecode == 0) {
					holder.txtTitle.setTypeface(myGujFont);
				} else {
					holder.txtTitle.setTypeface(myEngFont);
				}
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// The title set below replaces this text, so each row ends up showing its title.
			holder.txtTitle.setText(rowItem.getDesc());

			// With more than one row, the title is fixed to 60 pixels high; the single default row
			// keeps its layout height.
			if (PdfName.length > 1) {
				holder.txtTitle.setMinHeight(0);
				holder.txtTitle.setMinimumHeight(0);
				holder.txtTitle.setHeight(60);
			}
			holder.txtTitle.setTypeface(myGujFont);

			holder.txtTitle.setText(rowItem.getTitle());

			// The position is stored on the icon because rows are recycled. The click reads the
			// tag at that moment, so it uses the row currently bound. Tapping row 2 with
			// PdfName[2] equal to "abc" sets xpdfname to "abc.pdf".
			holder.im2.setTag(position);

			holder.im2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					xdownloadname = DownloadName[(Integer) v.getTag()];
					xpdfname = PdfName[(Integer) v.getTag()] + ".pdf";
					Intent intent = new Intent(cn, ActivityResult.class);
					startActivity(intent);
				}
			});

			// The colour is always reapplied from the flag, because a recycled view may still
			// carry another row's background.
			if (ChapterSelection[position].equals("1")) {
				convertView.setBackgroundResource(R.color.GreenYellow);
			} else {
				ChapterSelection[position] = "0";
				convertView.setBackgroundResource(R.color.White);
			}

			return convertView;
		}

	}

	// Download File Details
	private void filldownloaddetails() {
		SoapObject request = new SoapObject(NAMESPACE,
				METHOD_NAME_GetDownloadDetails);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL1);

		try {

			// The chosen code is sent as StdCode, declared as Integer; with no button pressed yet,
			// z_stdcode is null.
			PropertyInfo xp1 = new PropertyInfo();
			xp1.setName("StdCode");
			xp1.setValue(z_stdcode);
			xp1.setType(Integer.class);
			request.addProperty(xp1);

			androidHttpTransport.call(SOAP_ACTION_GetDownloadDetails, envelope);
			SoapObject response = null;

			response = (SoapObject) envelope.getResponse();
			SoapObject rows = (SoapObject) response.getProperty(1);
			rows = (SoapObject) rows.getProperty(0);
			int ichapterrow = 0;
			for (int i = 0; i < rows.getPropertyCount(); i++) {
				ichapterrow = ichapterrow + 1;
			}

			// Arrays are sized to the record count and every selection flag is reset to "0";
			// ChapterNameGuj and ChapterTotRec are resized by the caller, not here.
			DisplayName = new String[ichapterrow];
			DownloadName = new String[ichapterrow];
			DownloadPath = new String[ichapterrow];
			PdfName = new String[ichapterrow];
			ChapterSelection = new String[ichapterrow];

			for (int i = 0; i < ichapterrow; i++) {
				SoapObject record = null;

				record = (SoapObject) rows.getProperty(i);

				DisplayName[i] = record.getProperty("displayname").toString();
				DownloadName[i] = record.getProperty("downloadname").toString();
				DownloadPath[i] = record.getProperty("downloadpath").toString();
				PdfName[i] = record.getProperty("PdfName").toString();

				ChapterSelection[i] = "0";

			}
			MainActivity.z_noticeflag = 1;

		} catch (Exception e) {
			// If the failure comes before reallocation, the previous arrays are kept; a failure
			// mid-loop leaves the later entries null.
			Log.d("Error", e.toString());
		}
	}

}
