/*
 * Shows a fixed-size banner ad in a WebView. init, which every constructor runs, packs network,
 * carrier, build, app and screen details into one query URL and hands it to LoadAdTask, which
 * polls for a connection every two seconds and then loads the page on the UI thread. The view
 * stays hidden until ClickHandler sees a page other than about:blank finish with no_error still
 * set. Taps on ad anchors with at least four ';'-separated fields open, dial, text or mail an
 * address and start AsyncCallWS to post the click with ad_id. Detaching cancels LoadAdTask so a
 * pending load is dropped.
 */
package com.pelrovan.admob.click;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrovan.com.pelrovan.gen.ID_Store;
import com.pelrovan.com.pelrovan.gen.Markets;
import com.pelrovan.com.pelrovan.gen.RestClient;
import com.pelrovan.com.pelrovan.gen.Version;
import com.pelrovan.com.pelrovan.gen.connection;
import com.pelrovan.com.pelrovan.gen.ErrorReport;
import com.pelrovan.com.pelrovan.gen.size_version;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClickView extends WebView {

    /**
     * Set by init from the constructor argument; the background tasks pass it to ErrorReport.
     */
    Context context;
    /**
     * Cleared by onReceivedError and reset at each page start; onPageFinished shows the view only
     * while it is true.
     */
    private boolean no_error = true;


    /**
     * Fourth ';'-field of the last tapped ad link; AsyncCallWS reads it when its background work
     * runs, not when the task is created.
     */
    public String ad_id;
    /**
     * Read from the XML attribute identity with no namespace; stays null for views built in code,
     * and is sent as the token in both requests.
     */
    public String identity;

    RestClient client;
    /**
     * Created in init, which every constructor calls; onDetachedFromWindow cancels it.
     */
    private LoadAdTask loadAdTask;

    public ClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClickView(Context context) {
        super(context);
        init(context, null);
    }


    public ClickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        // Only this constructor loads a fixed page at once; when LoadAdTask finishes,
        // onPostExecute loads the ad URL over it.
        loadUrl("http://google.com");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ClickView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClickView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void onChildViewAdded(View parent, View child) {
        super.onChildViewAdded(parent, child);
    }

    /**
     * Forces the banner to 320x48 dp in pixels; at density 2.0 it becomes 640x96 px, at 1.5 it
     * becomes 480x72, since the casts truncate. Any exception here is sent to ErrorReport, logged,
     * and followed by registering a global-layout listener.
     */
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
            ViewGroup.LayoutParams params = getLayoutParams();

            float density = getContext().getResources().getDisplayMetrics().density;

            // Fixed 320x48 dp banner size
            params.width = (int) (320 * density);
            params.height = (int) (48 * density);

            // setMeasuredDimension applies the size right away, while setLayoutParams makes later
            // layout passes keep it.
            setMeasuredDimension(params.width, params.height);
            setLayoutParams(params);

        } catch (Exception e) {
            ErrorReport exp = new ErrorReport(context);
            String[] connect_params = {" onAttachedToWindow",e.toString(),"banner"};
            exp.execute(connect_params);
            Log.e("Click Client", "Error while calling onAttachedToWindow()", e);
            getViewTreeObserver().addOnGlobalLayoutListener(new ClickLayoutListener(this));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // JavaScript runs only while the window is visible; hiding the window turns it off and
        // showing it turns it back on.
        if (visibility != View.VISIBLE) {
            getSettings().setJavaScriptEnabled(false);
        } else {
            getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // the view is gone: stop waiting for a connection to load its ad
        loadAdTask.cancel(false);
        super.onDetachedFromWindow();
    }

    /**
     * Maps the telephony network type code to a readable name for the ad query and the click
     * report; any code without a case here yields an empty string.
     */
    public String get_network(Context context)
    {

        TelephonyManager telephonyManager =  ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));

        String netWorkType = "";

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                netWorkType = "Unknown";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netWorkType =  "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netWorkType =  "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netWorkType =   "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                netWorkType =    "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netWorkType =  "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netWorkType =   "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netWorkType =   "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netWorkType =   "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                netWorkType =   "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                netWorkType =   "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netWorkType =   "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netWorkType =   "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netWorkType =   "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netWorkType =   "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netWorkType =   "HSPA+";
                break;
        }
        return netWorkType;

    }

    /**
     * Builds a repeatable id from hashes: the high 64 bits are the ANDROID_ID and manufacturer
     * hashes added as ints, wrapping on overflow, and the low 64 bits combine the product hash
     * shifted into the upper half with the model hash. The same inputs give the same string on
     * every call.
     */
    public String getId1() {

        // The empty-string prefix turns a null ANDROID_ID into the text "null", so hashCode is
        // never called on null.
        final String androidId = "" + Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String product = Build.PRODUCT;
        UUID deviceUuid = new UUID(androidId.hashCode() + manufacturer.hashCode(), (long) product.hashCode() << 32 | model.hashCode());
        return deviceUuid.toString();

    }

    /**
     * Configures the WebView for uncached, non-scrolling, non-focusable display with JavaScript
     * on, builds the ad query, starts LoadAdTask and installs the tap handler.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            identity = attrs.getAttributeValue(null, "identity");
        }
        // Together with LOAD_NO_CACHE below, each load fetches the ad page anew.
        super.clearCache(true);
        // ClickHandler keeps every navigation inside this view and decides when it becomes
        // visible.
        setWebViewClient(new ClickHandler(this));
        setFocusable(false);
        setFocusableInTouchMode(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setJavaScriptEnabled(true);

        String networkType = get_network(getContext());
        final TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = tm.getNetworkOperatorName();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String product =Build.PRODUCT;
        String sdkVersion= Build.VERSION.SDK;
        String packageName= getContext().getPackageName();
        // Stays empty, so the id parameter carries no value; the ANDROID_ID-based value goes out
        // only through pid1.
        String androidId= "";
        // Build.VERSION.SDK holds the API level as text and is parsed to compare with the version
        // codes.
        int sdkInt = Integer.valueOf(sdkVersion);
        if (sdkInt < Build.VERSION_CODES.HONEYCOMB_MR1 || sdkInt == Build.VERSION_CODES.HONEYCOMB_MR2) {
            setVisibility(View.INVISIBLE);
        }

        ID_Store id_store = new ID_Store(getContext());
        String phoneId2 = id_store.get_ID();
        String appVersion = size_version.getVersion(getContext());
        String screenSize = size_version.getScreenSize(getContext());

        Markets market = new Markets();

        String markets_lst = market.installed(getContext());
        // Each value passes through Uri.encode so spaces, '&' or '=' in carrier or model names
        // cannot break the query; a carrier named A&B is sent as A%26B.
        String link = "http://webservice.pelrovan.com/ad.aspx?n=" + Uri.encode(networkType) + "&c=" + Uri.encode(carrierName) + "&m=" + Uri.encode(manufacturer) + "&md=" + Uri.encode(model) + "&pv=" + Uri.encode(appVersion) + "&sdk=" + Uri.encode(sdkVersion) + "&token=" + Uri.encode(identity) + "&pn=" + Uri.encode(packageName) + "&id=" + Uri.encode(androidId) + "&dev=" + Uri.encode(device) + "&pr=" + Uri.encode(product) + "&pid1=" + Uri.encode(getId1()) + "&pid2=" + Uri.encode(phoneId2) + "&ss=" + Uri.encode(screenSize) + "&markets=" + Uri.encode(markets_lst)+"&version="+Uri.encode(Version.version);
        // Hidden until ClickHandler.onPageFinished shows it after an error-free load.
        setVisibility(View.INVISIBLE);
        loadAdTask = new LoadAdTask();
        // the wait for a connection runs beside the other tasks, not in their serial queue
        loadAdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);


        // Only ACTION_UP on an anchor is examined; other touch actions and taps outside links
        // return false and reach the WebView.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    final WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                    if (hr != null && hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        // Link target format: <prefix>;<action>;<address>;<ad id>
                        String[] splits = hr.getExtra().split(";");
                        // Needs four or more fields: "x;call;12345;77" sets ad_id to 77 and opens
                        // tel:12345. Shorter targets return false, so the WebView follows the link
                        // through ClickHandler.
                        if (splits.length > 3) {

                            ad_id = splits[3];
                            AsyncCallWS s = new AsyncCallWS();
                            // The click report uses plain execute, the default serial queue, apart
                            // from LoadAdTask's pool.
                            s.execute();

                            // An action other than view, call, sms or email still reports the
                            // click and consumes the tap without opening anything.
                            switch (splits[1]) {
                                case "view": {
                                    final Intent i = new Intent(Intent.ACTION_VIEW);
                                    // trim drops spaces around the address field before it is
                                    // parsed.
                                    i.setData(Uri.parse(splits[2].trim()));
                                    getContext().startActivity(i);
                                    break;
                                }
                                case "call": {
                                    //call
                                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                                    // ACTION_VIEW on a tel: URI opens the dialer with the number
                                    // filled in rather than placing the call.
                                    callIntent.setData(Uri.parse("tel:" + splits[2].trim()));
                                    getContext().startActivity(callIntent);
                                    break;
                                }
                                case "sms":
                                    //sms

                                    Intent sms = new Intent(Intent.ACTION_VIEW) ;
                                    // The messaging app is picked by this MIME type; the body
                                    // starts with ad_id followed by a fixed message.
                                    sms.setType("vnd.android-dir/mms-sms");
                                    sms.putExtra("address",splits[2].trim());
                                    sms.putExtra("sms_body", ad_id + "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631 \u0628\u0631\u0627\u06cc \u062a\u0628\u0644\u06cc\u063a ");
                                    getContext().startActivity(sms);
                                    break;
                                case "email":
                                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                    // ACTION_SEND with an EXTRA_EMAIL array addresses the mail to
                                    // the ad's address, and the subject starts with ad_id.
                                    i.setType("text/html");
                                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{splits[2].trim()});
                                    i.putExtra(Intent.EXTRA_SUBJECT, ad_id + "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631 \u0628\u0631\u0627\u06cc \u062a\u0628\u0644\u06cc\u063a ");
                                    i.putExtra(Intent.EXTRA_TEXT   , "\u0645\u062a\u0646 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0646\u0648\u06cc\u0633\u06cc\u062f ...");
                                    // createChooser lets the user pick the mail app each time.
                                    getContext().startActivity(Intent.createChooser(i, "Send Email"));
                                    break;
                            }
                            // Returning true consumes the tap so the WebView does not also follow
                            // the link.
                            return true;
                        }
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Keeps navigation in this view and drives visibility through the shared no_error flag; the
     * constructor argument is not stored.
     */
    final class ClickHandler extends WebViewClient {

        ClickHandler(ClickView adView) {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link target inside the banner
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Resetting the flag at each page start lets a later load show the view again after an
            // earlier error.
            no_error = true;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // GONE removes the banner from the layout; onPageFinished does not undo this because
            // no_error is now false.
            view.setVisibility(View.GONE);
            no_error = false;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        @JavascriptInterface
        public final void onPageFinished(WebView view, String url) {

            // A finished about:blank never makes the view visible.
            if (!url.equals("about:blank")) {
                if (no_error)
                view.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Posts one click report: it gathers the same device, network and app details as the ad query,
     * adds ad_id and identity, and POSTs them with an Accept header for JSON. The response is not
     * read; any exception goes to ErrorReport labelled aci webservice.
     */
    private class AsyncCallWS extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // Each run replaces the shared client field with a new RestClient.
            client = new RestClient();

            String Url = "http://webservice.pelrovan.com/ads.svc/pbaci/";
            ArrayList<NameValuePair> outparams = new ArrayList<NameValuePair>();
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
            ID_Store id_store = new ID_Store(getContext());
            String phoneId2=id_store.get_ID();
            String networkType = get_network(getContext());

            final TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);


            String carrierName = tm.getNetworkOperatorName();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String device = Build.DEVICE;
            String product =Build.PRODUCT;
            String appVersion= size_version.getVersion(getContext());
            String screenSize= size_version.getScreenSize(getContext());
            String sdkVersion = Build.VERSION.SDK;
            headers.add(new BasicNameValuePair("Accept", "application/json"));
            outparams.add(new BasicNameValuePair("phoneId1", getId1()));
            outparams.add(new BasicNameValuePair("phoneId2", phoneId2));
            outparams.add(new BasicNameValuePair("packageName", getContext().getPackageName()));
            outparams.add(new BasicNameValuePair("adId", ad_id));
            // ip is sent empty, and latitude and longitude are sent as 1.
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
            outparams.add(new BasicNameValuePair("screenSize",screenSize));

            try {

                client.Execute(RestClient.RequestMethod.POST, Url, headers, outparams);

            } catch (Exception e) {
                ErrorReport exp = new ErrorReport(context);
                String[] connect_params = {"aci webservice",e.toString(),"banner"};
                exp.execute(connect_params);
                e.printStackTrace();
            }

            return null;
        }

    }



    /**
     * Waits off the UI thread until connection.check() returns true, then loads the ad URL on the
     * UI thread in onPostExecute.
     */
    private class LoadAdTask extends AsyncTask<String, Void, Void> {
        String url="";

        @Override
        protected Void doInBackground(String... strings) {

            // Kept in a field because onPostExecute gets no value from doInBackground.
            this.url = strings[0];
            connection connect = new connection();
            Boolean response= false;
            try {
                // A failing first check is reported and treated as no connection, so the loop
                // below takes over.
                response = connect.check();
            } catch (Exception e) {
                ErrorReport exp = new ErrorReport(context);
                String[] connect_params = {"le webservice",e.toString(),"banner"};
                exp.execute(connect_params);
                e.printStackTrace();
            }
            // Wait until a connection is available before loading the ad, while the view is shown
            while (!response && !isCancelled()) {
                try {
                    // cancel(false) does not interrupt this sleep, so a cancelled task can still
                    // wait up to two seconds before the loop sees isCancelled().
                    Thread.sleep(2000);
                    response = connect.check();
                } catch (Exception e) {
                    ErrorReport exp = new ErrorReport(context);
                    String[] connect_params = {"le webservice or sleep thread",e.toString(),"banner"};
                    exp.execute(connect_params);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loadUrl(url);
            super.onPostExecute(aVoid);

        }
    }

}
