/*
 * Shows a full-screen list of ads held in xml_parser's static lists and reports views and clicks
 * to a web service. onCreate shows either the list or a centered error text, depending on whether
 * xml_parser.title_s is empty; when it shows the list, it first starts one "View" report per ad
 * id. The adapter, the click handler and the report task all read those lists by row position, so
 * the lists must stay aligned and be at least as long as title_s. Tapping a row sends a "Click"
 * report and then launches a view, call, sms or email intent chosen by intent_type_s. Reports and
 * row icons are fetched on AsyncTask background threads.
 */
package com.pelrovan.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.com.pelrovan.gen.ID_Store;
import com.pelrovan.com.pelrovan.gen.RestClient;
import com.pelrovan.com.pelrovan.gen.ErrorReport;
import com.pelrovan.com.pelrovan.gen.size_version;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends Activity {
	/**
	 * Token passed in by the launching intent under the "identity" extra and sent with every
	 * report as token_identity; it stays null if the extra is absent.
	 */
	String identity = "";
	/**
	 * Message type that each AsyncCallWS copies when it is constructed; the senders set it just
	 * before creating tasks, so changing it later does not affect tasks already built.
	 */
	String View_Click = "View";

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		identity = getIntent().getStringExtra("identity");

        RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout ll = new LinearLayout(this);
		ListView lv = new ListView(this);
		lv.setLayoutParams(listParam);

        // Setting selector of list view
        TypedArray a = this.obtainStyledAttributes(null, new int[]{android.R.attr.listSelector}, android.R.attr.listViewStyle, 0);
        Drawable drawable = a.getDrawable(0);

        lv.setSelector(drawable);

        AdListAdapter adapter = new AdListAdapter(this);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				start_intent(position);
			}
		});

		TextView error = new TextView(getApplicationContext());
        RelativeLayout.LayoutParams errorParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		error.setGravity(Gravity.CENTER);
    	errorParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		error.setTextSize(20);
		error.setText("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید");

		// The text set above is the default; when xml_parser.EMPTY_LIST is set, the other message
		// replaces it, so the error view can tell the two situations apart.
		if(xml_parser.EMPTY_LIST){
			error.setText("در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید.");
		}
		
		error.setLayoutParams(errorParam);

		ImageView loading = new ImageView(getApplicationContext());
		RelativeLayout.LayoutParams loadParam = new RelativeLayout.LayoutParams(50, 50);
		loadParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading.setImageResource(android.R.drawable.spinner_background);
		loading.setLayoutParams(loadParam);
		
		// Tapping the error text retries after a one-second delay by calling Display on a new
		// AppList, then finishes this activity so Back does not return to the error screen.
		error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final AppList splash = new AppList(getApplicationContext());
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						splash.Display();
						finish();
					}
				}, 1000);
			}
		});

		// The row count comes from title_s, so the check uses the same list; view reports go out
		// only when the list is actually shown, one per entry in ad_id_s.
		if (xml_parser.title_s.size() != 0) {
			senddisplayallmessage();
			ll.addView(lv, ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT);
		} else {
			ll.addView(error, ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT);
		}

		setContentView(ll);
    }

	/**
	 * The click is reported before dispatching, so the report is queued even if startActivity
	 * throws because no app handles the intent. An intent_type_s value that matches none of the
	 * four cases still sends the report but opens nothing.
	 */
	private void start_intent(int position) {
		sendclickmessage(position);

		switch(xml_parser.intent_type_s.get(position)){
			case "view":
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(xml_parser.intent_s.get(position)));
				startActivity(intent);
			break;

			case "call":
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather
				// than placing the call.
				callIntent.setData(Uri.parse("tel:"+xml_parser.intent_s.get(position)));   
				startActivity(callIntent);
			break;

			case "sms":
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", xml_parser.intent_s.get(position));
				smsIntent.putExtra("sms_body",xml_parser.ad_id_s.get(position)+"درخواست اطلاعات بیشتر برای تبلیغ ");
				smsIntent.putExtra("sms_body","درخواست اطلاعات بیشتر");
				startActivity(smsIntent); 
			break;

			case "email":
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.setType("text/html");
				email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{xml_parser.intent_s.get(position)});
				email.putExtra(android.content.Intent.EXTRA_SUBJECT,xml_parser.ad_id_s.get(position)+"درخواست اطلاعات بیشتر برای تبلیغ ");
				email.putExtra(android.content.Intent.EXTRA_TEXT, "متن درخواست خود را بنویسید ...");
				// Wrapping the intent in a chooser lets the user pick which mail app sends it.
				startActivity(Intent.createChooser(email, "Send Email"));
			break;
		}
	}

	/**
	 * View_Click must be set before the task is constructed, because the constructor captures it;
	 * id is the list position, which doInBackground uses to look up ad_id_s.
	 */
	private void sendclickmessage(int id) {
		View_Click = "Click";
		AsyncCallWS s = new AsyncCallWS(id);
		s.execute();
	}

	private void senddisplayallmessage() {
		View_Click = "View";
		// Starts one separate task per ad, each capturing "View" from the line above.
		for (int i = 0; i < xml_parser.ad_id_s.size(); i++) {
			AsyncCallWS s = new AsyncCallWS(i);
			s.execute();
		}
	}

	/**
	 * Builds an identifier that is the same on every call as long as ANDROID_ID and the build
	 * strings do not change; the "" + prefix turns a null ANDROID_ID into the text "null" instead
	 * of failing on hashCode.
	 */
	public String getId1()
	{
		String androidId = "" + Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		String model = Build.MODEL;
		String manufacture = Build.MANUFACTURER;
		String production = Build.PRODUCT;

		// The high 64 bits are the int sum of two hash codes, which wraps in int before widening;
		// the low 64 bits put the product hash in the upper 32 bits and OR in the model hash.
		UUID deviceUuid = new UUID(androidId.hashCode() + manufacture.hashCode(), ((long) production.hashCode() << 32) | model.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * Maps the TelephonyManager network-type constant to a readable label; any type not listed
	 * returns an empty string rather than "Unknown".
	 */
	public String get_network( Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int Type = telephonyManager.getNetworkType();
		switch (Type) {
		    case TelephonyManager.NETWORK_TYPE_CDMA: 
		         return "CDMA";
		    case TelephonyManager.NETWORK_TYPE_EDGE: 
		         return "EDGE";
		    case TelephonyManager.NETWORK_TYPE_EVDO_0: 
		         return "EVDO rev. 0";
		    case TelephonyManager.NETWORK_TYPE_EVDO_A: 
		         return "EVDO rev. A";
		    case TelephonyManager.NETWORK_TYPE_GPRS: 
		         return "GPRS";
		    case TelephonyManager.NETWORK_TYPE_HSDPA: 
		         return "HSDPA";
		    case TelephonyManager.NETWORK_TYPE_HSPA: 
		         return "HSPA";
		    case TelephonyManager.NETWORK_TYPE_HSUPA: 
		         return "HSUPA";
		    case TelephonyManager.NETWORK_TYPE_UMTS: 
		         return "UMTS";
		    case TelephonyManager.NETWORK_TYPE_EHRPD: 
		         return "eHRPD";
		    case TelephonyManager.NETWORK_TYPE_EVDO_B: 
		         return "EVDO rev. B";
		    case TelephonyManager.NETWORK_TYPE_HSPAP: 
		         return "HSPA+";
		    case TelephonyManager.NETWORK_TYPE_IDEN: 
		         return "iDen";
		    case TelephonyManager.NETWORK_TYPE_LTE: 
		         return "LTE";
		    case TelephonyManager.NETWORK_TYPE_1xRTT: 
		         return "1xRTT";
		    case TelephonyManager.NETWORK_TYPE_UNKNOWN: 
		         return "Unknown";
		    default:
		         return "";
		}
	}	

    /**
     * Sends one report per instance. The index is read from ad_id_s only when doInBackground runs,
     * so it must still be valid at that time.
     */
    private class AsyncCallWS extends AsyncTask<Void, Void, Void> {
		private int index;
		// message type ("View" or "Click") at the time the task was created
		private String type;

		public AsyncCallWS(int id) {
			index = id;
			type = View_Click;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// All device details are gathered on the background thread for each report; ip is sent
			// empty, and latitude and longitude are sent as the fixed value "1".
			RestClient client = new RestClient();
			ArrayList<NameValuePair> outparams = new ArrayList<NameValuePair>();
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();

			ID_Store id_store = new ID_Store(getApplicationContext());
			String phoneId2 = id_store.get_ID();

			String networkType = get_network(getApplicationContext());

			TelephonyManager tManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName = tManager.getNetworkOperatorName();
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			String device = android.os.Build.DEVICE;
			String product = android.os.Build.PRODUCT;
			String screenSize = size_version.getScreenSize(MainActivity.this);
			String appVersion = size_version.getVersion(getApplicationContext());
			String sdkVersion = android.os.Build.VERSION.SDK;

			String PACKAGE_NAME = getPackageName();

			headers.add(new BasicNameValuePair("Accept","application/json"));
			outparams.add(new BasicNameValuePair("phoneId1", getId1()));
            outparams.add(new BasicNameValuePair("phoneId2", phoneId2));
			outparams.add(new BasicNameValuePair("packageName", PACKAGE_NAME));
			outparams.add(new BasicNameValuePair("adId", xml_parser.ad_id_s.get(index)));
			outparams.add(new BasicNameValuePair("ip", ""));
			outparams.add(new BasicNameValuePair("networkType", networkType));
			outparams.add(new BasicNameValuePair("carrierName", carrierName));
			outparams.add(new BasicNameValuePair("manufacturer", manufacturer));
			outparams.add(new BasicNameValuePair("model", model));
			outparams.add(new BasicNameValuePair("device", device));
			outparams.add(new BasicNameValuePair("product", product));
			outparams.add(new BasicNameValuePair("Version", appVersion));
			outparams.add(new BasicNameValuePair("sdkVersion", sdkVersion));
			outparams.add(new BasicNameValuePair("latitude", "1"));
			outparams.add(new BasicNameValuePair("longitude", "1"));
			outparams.add(new BasicNameValuePair("token_identity", identity));
			outparams.add(new BasicNameValuePair("screenSize", screenSize));

			try {
				// The captured type picks the endpoint: "View" posts to the alavi path and "Click"
				// to the alaci path, with identical fields; any other value sends nothing.
				if("View".equals(type)){
					client.Execute(RestClient.RequestMethod.POST, "http://webservice.adnetwork.example/ads.svc/alavi/", headers, outparams);
				}else if("Click".equals(type)){
					client.Execute(RestClient.RequestMethod.POST, "http://webservice.adnetwork.example/ads.svc/alaci/", headers, outparams);
				}
			} catch (Exception e) {
				ErrorReport exp = new ErrorReport(getApplicationContext());
				exp.execute("alavi or alaci webservices",e.toString(),"AppList");

				e.printStackTrace();
			}

			return null;
		}
    }

	/**
	 * Backed by ad_id_s through the base class, but getCount and getView read xml_parser's lists
	 * directly, so the backing list only satisfies the ArrayAdapter constructor.
	 */
	public class AdListAdapter extends ArrayAdapter<String> {
		Context context;
		/**
		 * getCount and getView ignore the values array passed here and still read xml_parser's
		 * lists.
		 */
		public AdListAdapter(Context context, String[] values)
		{
			super(context, android.R.layout.simple_list_item_1, values);
			this.context = context;
		}

		public AdListAdapter(Context context){
			super(context, android.R.layout.simple_list_item_1, xml_parser.ad_id_s);
			this.context = context;
		}


		@Override
		public int getCount() {
			// Other lists read by position (msg_s, click_s, ad_id_s, intent_type_s, intent_s) need
			// at least this many entries, or getView or start_intent throws
			// IndexOutOfBoundsException.
			return xml_parser.title_s.size();
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent){

            //LayoutParams
            int screenWidth = getResources().getDisplayMetrics().widthPixels - 20;
            // Both sides get a 20 px margin; for example, 1080x1920 gives 1060 and 1900.
            int screenHeight = getResources().getDisplayMetrics().heightPixels - 20;

            int width = screenWidth;
            // The row height is a third of the shorter side, so it scales with orientation: with
            // 1060 and 1900 it is 1060/3 = 353.
            int height = screenWidth < screenHeight ? screenWidth : screenHeight;
            height /= 3;

            // Linear Layout
			LinearLayout list_row = new LinearLayout(context);
			list_row.setOrientation(LinearLayout.HORIZONTAL);
			list_row.setHorizontalGravity(Gravity.RIGHT);
			list_row.setVerticalGravity(Gravity.CENTER_VERTICAL);
			list_row.setLayoutParams(new AbsListView.LayoutParams(width, height));

            // Image Params
			RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(height - 5, height - 5);
			imageParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			imageParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            // img
			ImageView img = new ImageView(getApplicationContext());
            img.setLayoutParams(imageParam);
			img.setImageResource(android.R.drawable.progress_indeterminate_horizontal);
			new LoadImg(context, img, position);

            // center view
			View view = new View(getApplicationContext());
			RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(10, 10);
			centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			centerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			view.setLayoutParams(centerParams);

            // right-aligned text column
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setVerticalGravity(Gravity.CENTER_VERTICAL);
			texts.setHorizontalGravity(Gravity.RIGHT);
			// Text column width is what remains after the image, a 15 px gap and the arrow icon
			// (height/5); for example, 1060 - 353 - 15 - 70 = 622.
			RelativeLayout.LayoutParams txtsParam = new RelativeLayout.LayoutParams(width - height - 15 - height/5, ViewGroup.LayoutParams.WRAP_CONTENT);
			texts.setLayoutParams(txtsParam);

            // titleParam
            RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(width - height - 15, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView title = new TextView(getApplicationContext());
			title.setGravity(Gravity.RIGHT);
			title.setTextSize(20);
			title.setLayoutParams(titleParam);

            // msgParam
			RelativeLayout.LayoutParams msgParam = new RelativeLayout.LayoutParams(width - height - 15, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView msg = new TextView(getApplicationContext());
			msg.setGravity(Gravity.RIGHT);
			msg.setLayoutParams(msgParam);

            int iconSize = height/5;
            // arrowParam
			RelativeLayout.LayoutParams arrowParam = new RelativeLayout.LayoutParams(iconSize, iconSize);
			ImageView arrow = new ImageView(getApplicationContext());
			arrow.setLayoutParams(arrowParam);

			// The arrow icon is downloaded from the row's click_s URL; until it arrives, the arrow
			// view is empty.
			new DownloadImageTask(arrow).execute(xml_parser.click_s.get(position));

			title.setText(xml_parser.title_s.get(position));
			msg.setText(xml_parser.msg_s.get(position));

			texts.addView(title);
			texts.addView(msg);
			// In this horizontal row, the add order sets left-to-right placement: arrow, text
			// column, spacer, then the image at the right end.
			list_row.addView(arrow);
			list_row.addView(texts);
			list_row.addView(view);
			list_row.addView(img);

			return list_row;
		}
	}

	/**
	 * Decodes a bitmap from a URL stream off the main thread; on any failure it returns null, and
	 * onPostExecute then sets a null bitmap, leaving the view blank.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    @Override
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];

	        Bitmap icon = null;
			try {
	            InputStream in = new URL(urldisplay).openStream();
	            icon = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
				ErrorReport exp = new ErrorReport(getApplicationContext());
				exp.execute("DownloadImageTask ", e.toString(), "AppList");

	            Log.e("Error", e.getMessage());
            	e.printStackTrace();
	        }
	        return icon;
	    }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	    @Override
	    protected void onPostExecute(Bitmap result) {
			// Runs on the main thread, so the bitmap can be set on the view directly.
			bmImage.setImageBitmap(result);
		}
	}
	
	
	/**
	 * Defers to the default behaviour, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
