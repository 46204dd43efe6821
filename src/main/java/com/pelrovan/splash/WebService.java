/*
 * Background task that fills a number of ad slots: for each slot it posts device and app details
 * to an ad web service, saves the XML reply as xmlN.xml under the app's files/splash_ad directory,
 * and parses it into the static fields of xml_parser. It then downloads the ad's picture or page
 * to imgN.jpg when a stored counter allows it. doInBackground first empties the directory, then
 * for each slot retries the fetch up to five times while the advertised package is already
 * installed. Because xml_parser keeps its results in static fields, each slot must read them
 * before the next fetch overwrites them. Errors go to ErrorReport, and the outer loop continues
 * with the next slot.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelrovan.com.pelrovan.gen.ID_Store;
import com.pelrovan.com.pelrovan.gen.Markets;
import com.pelrovan.com.pelrovan.gen.RestClient;
import com.pelrovan.com.pelrovan.gen.Version;
import com.pelrovan.com.pelrovan.gen.ErrorReport;
import com.pelrovan.com.pelrovan.gen.size_version;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebService extends AsyncTask<Void, Void, Void> {

	Context context;
	/**
	 * Number of slots; slot i uses the files xml<i>.xml and img<i>.jpg, with i running from 0 to
	 * count - 1.
	 */
	int count = 0;

	public WebService(Context con, int c) {

		context = con;
		count = c;

	}

	@Override
	protected Void doInBackground(Void... params) {
		// Declared once for all slots and never reset, so once one slot accepts an ad the flag
		// stays true for every later slot.
		Boolean show_ad = false;

		// Runs before any fetch, so files from an earlier run never survive; it also creates
		// splash_ad, which the writes below need.
		DeleteFiles();
		for (int i = 0; i < count; i++) {
			// fetch another ad (up to 5 tries) while the advertised app is already installed
			for (int j = 0; j < 5; j++) {
				try {
					Dl_XML("xml" + i + ".xml");
					xml_parser.clear();
					xml_parser.read("xml" + i + ".xml");

					// An empty package means the ad promotes no app, so it is accepted at once;
					// clear() also leaves it empty when read() fails before reaching the package
					// tag.
					if (xml_parser.package_s.equals("")) {
						show_ad = true;
						break;
					} else {
						// If the promoted app is already installed, the loop fetches another ad;
						// after five installed ads show_ad keeps its earlier value.
						if (isPackageExisted(xml_parser.package_s))
							continue;
						show_ad = true;
						break;
					}

				} catch (Exception e) {
					ErrorReport exp = new ErrorReport(context);
					String[] dl_params = { "downloading XML process",
							e.toString(), "Splash" };
					exp.execute(dl_params);
					e.printStackTrace();
					// Ends the retries for this slot only; the download step below still runs on
					// whatever xml_parser holds.
					break;
				}
			}

			try {
				// check_counter() is evaluated first, so the counter advances or resets even when
				// show_ad is false.
				if (check_counter() && show_ad) {
					// an image ad's picture or an HTML ad's page; MainActivity shows the ad only when it is here
					DL_image(xml_parser.dl_url_s, "img" + i + ".jpg");
				}
			} catch (Exception e) {
				

				ErrorReport exp = new ErrorReport(context);
				String[] dl_params = { "downloading Image process",
						e.toString(), "Splash" };
				// When the reply had neither Image nor HTML, dl_url_s stays "" and new URL("")
				// throws; that expected failure is not reported.
				if(!xml_parser.EMPTY_LIST)
					exp.execute(dl_params);
				e.printStackTrace();
			}
		}
		return null;

	}

	/**
	 * Sends the ad id left in xml_parser by the previous read, because clear() runs only after
	 * this download.
	 */
	@SuppressWarnings("deprecation")
	private void Dl_XML(final String xml_name) throws IOException {

		RestClient client = new RestClient();
		ArrayList<NameValuePair> outparams = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();


		ID_Store id_store = new ID_Store(context);
		String phoneId2 = id_store.get_ID();

		String networkType = get_network(context);

		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = tManager.getNetworkOperatorName();
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String device = Build.DEVICE;
		String product = Build.PRODUCT;
		String screenSize = size_version.getScreenSize(context);
		String appVersion = size_version.getVersion(context);
		String sdkVersion = Build.VERSION.SDK;

		final String PACKAGE_NAME = context.getPackageName();

		headers.add(new BasicNameValuePair("Accept", "application/json"));
		outparams.add(new BasicNameValuePair("phoneId1", getId1()));
		outparams.add(new BasicNameValuePair("phoneId2", phoneId2));
		outparams.add(new BasicNameValuePair("packageName", PACKAGE_NAME));
		outparams.add(new BasicNameValuePair("adId", xml_parser.ad_id_s));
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
		outparams.add(new BasicNameValuePair("token_identity", Splash.identity));
		outparams.add(new BasicNameValuePair("screenSize", screenSize));
		Markets market = new Markets();
		outparams.add(new BasicNameValuePair("markets", market.installed(context)));
		outparams.add(new BasicNameValuePair("version", Version.version));

		try {

			String xml_string = client.Execute(RestClient.RequestMethod.POST,
					"http://webservice.adnetwork.example/ads.svc/gsi/", headers,
					outparams);
			File file = new File(context.getFilesDir() + "/splash_ad", xml_name);
			// Removes any earlier reply under this name before the new one is written.
			boolean deleted = file.delete();
			Log.d("the image xml is deleted? : ", deleted + " . ");

			FileOutputStream outputStream = new FileOutputStream(file);

			OutputStreamWriter out = new OutputStreamWriter(outputStream);
			try {
				out.write(xml_string);
			} finally {
				out.close();
				outputStream.close();
			}

		} catch (Exception e) {
			ErrorReport exp = new ErrorReport(context);
			String[] params = { "downloading xml", e.toString(), "Splash" };
			exp.execute(params);
			e.printStackTrace();
		}

	}

	/**
	 * Streams the URL into the file in 1 KB chunks through a 10 KB buffer; if the connection
	 * fails, the old file is already gone and nothing is written.
	 */
	private void DL_image(String dl_url, String img_name) throws IOException {

		File file = new File(context.getFilesDir() + "/splash_ad", img_name);

		boolean deleted = file.delete();
		Log.d("the image file is deleted? : ", deleted + " . ");

		URL url = new URL(dl_url);
		InputStream inputStream = new BufferedInputStream(url.openStream(),
				10240);

		FileOutputStream outputStream = new FileOutputStream(file);

		byte[] buffer = new byte[1024];
		int dataSize;
		try {
			while ((dataSize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, dataSize);
			}
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	private void DeleteFiles() {
		final File cacheDir = context.getFilesDir();
		final File mydir = new File(cacheDir, "splash_ad");

		if (!mydir.exists())
			mydir.mkdirs();

		// Removes only the entries directly inside splash_ad.
		if (mydir.isDirectory()) {
			File[] fList = mydir.listFiles();
			for (File file : fList)
				file.delete();
		}
	}

	/**
	 * Builds the same UUID string on every call for the same device; a null ANDROID_ID becomes the
	 * text "null" through the string concatenation.
	 */
	public String getId1() {
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode() + Build.MANUFACTURER.hashCode(),
				((long) Build.PRODUCT.hashCode() << 32)
						| Build.MODEL.hashCode());
		return deviceUuid.toString();
	}

	public String get_network(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		int Type = telephonyManager.getNetworkType();

		String netWorkType = "";
		// Any network type code not listed here returns an empty string.
		switch (Type) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			netWorkType = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			netWorkType = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			netWorkType = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			netWorkType = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			netWorkType = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			netWorkType = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			netWorkType = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			netWorkType = "HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			netWorkType = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			netWorkType = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			netWorkType = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			netWorkType = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			netWorkType = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			netWorkType = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			netWorkType = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			netWorkType = "Unknown";
			break;
		}

		return netWorkType;

	}

	/**
	 * If fre_s is "3", calls seeing get_count() at 0, 1 and 2 call plus() and return false; at 3,
	 * reset() runs and true is returned. A non-numeric fre_s, including "", throws
	 * NumberFormatException, which doInBackground's download block catches.
	 */
	private Boolean check_counter() {
		Boolean check = true;
		Counter_Store counter_store = new Counter_Store(context);
		if (Integer.parseInt(xml_parser.fre_s) > counter_store.get_count()) {
			counter_store.plus();
			check = false;
		} else if (Integer.parseInt(xml_parser.fre_s) <= counter_store
				.get_count()) {
			counter_store.reset();
			check = true;
		}
		return check;
	}

	/**
	 * Any package the PackageManager cannot find counts as absent.
	 */
	private boolean isPackageExisted(String targetPackage) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
}
