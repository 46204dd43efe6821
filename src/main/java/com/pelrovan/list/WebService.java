/*
 * Fetches ad lists and their images in the background and stores them under the list_ad folder of
 * the app's files directory. It first empties that folder. Then, for each of count rounds, it
 * posts device and app details to a server, saves the reply as xmlN.xml, and hands that file to
 * xml_parser. It downloads one image per parsed ad from xml_parser's static dl_url_s list, so the
 * parser's static state is shared and must be cleared before each read. Every failure stage is
 * reported through ErrorReport with a stage label and "AppList".
 */
package com.pelrovan.list;

import android.content.Context;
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

/**
 * Takes no input and returns no result: all of its effect lies in the files it writes and in
 * xml_parser's static lists.
 */
public class WebService extends AsyncTask<Void, Void, Void> {

    /**
     * Used for the files directory, system services and error reports, so it must be non-null
     * before execute.
     */
    Context context;
    /**
     * Number of request rounds; with zero, doInBackground only prepares and empties the folder.
     */
    int count = 0;

    public WebService(Context ct, int counts) {
        context = ct;
        count = counts;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs first because it also creates list_ad, and the FileOutputStreams below fail if that
        // directory is missing.
        DeleteFiles();
        for (int i = 0; i < count; i++) {
            try {
                // Each round names its file by index; for example, round 2 writes and then parses
                // xml2.xml.
                Dl_XML("xml" + i + ".xml");
                // read appends to the static lists, so without this, round 1 would also see round
                // 0's ads and re-download their images.
                xml_parser.clear();
                xml_parser.read("xml" + i + ".xml");
                // ad_id_s gets one entry per parsed ad, and dl_url_s is filled in step with it, so
                // index j addresses the same ad in both.
                for (int j = 0; j < xml_parser.ad_id_s.size(); j++) {
                    try {
                        // Image names restart at img0.jpg each round, so a later round's image j
                        // replaces an earlier round's image j.
                        DL_image(xml_parser.dl_url_s.get(j), "img" + j + ".jpg");
                    } catch (Exception e) {
                        // A failed image is reported and skipped; the loop goes on with the next
                        // ad.
                        ErrorReport exp = new ErrorReport(context);
                        String[] dl_params = {"downloading Images process", e.toString(), "AppList"};
                        exp.execute(dl_params);
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                ErrorReport exp = new ErrorReport(context);
                String[] dl_params = {"downloading process", e.toString(), "AppList"};
                exp.execute(dl_params);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Posts the device profile and writes the response body to list_ad/xml_name. Request and write
     * failures are reported inside and not rethrown, so the caller still goes on to parse whatever
     * file is there.
     */
    private void Dl_XML(String xml_name) throws IOException {
        RestClient client = new RestClient();
        ArrayList<NameValuePair> outparams = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        ID_Store id_store = new ID_Store(context);
        String phoneId2 = id_store.get_ID();
        String networkType = get_network(context);
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = tManager.getNetworkOperatorName();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String screenSize = size_version.getScreenSize(context);
        String appVersion = size_version.getVersion(context);
        String sdkVersion = Build.VERSION.SDK;
        String PACKAGE_NAME = context.getPackageName();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        // phoneId1 is derived locally by getId1, while phoneId2 comes from ID_Store.
        outparams.add(new BasicNameValuePair("phoneId1", getId1()));
        outparams.add(new BasicNameValuePair("phoneId2", phoneId2));
        outparams.add(new BasicNameValuePair("packageName", PACKAGE_NAME));
        outparams.add(new BasicNameValuePair("adId", ""));
        outparams.add(new BasicNameValuePair("ip", ""));
        outparams.add(new BasicNameValuePair("networkType", networkType));
        outparams.add(new BasicNameValuePair("carrierName", carrierName));
        outparams.add(new BasicNameValuePair("manufacturer", manufacturer));
        outparams.add(new BasicNameValuePair("model", model));
        outparams.add(new BasicNameValuePair("device", device));
        outparams.add(new BasicNameValuePair("product", product));
        outparams.add(new BasicNameValuePair("Version", appVersion));
        outparams.add(new BasicNameValuePair("sdkVersion", sdkVersion));
        // Both coordinates are sent as fixed values rather than measured ones.
        outparams.add(new BasicNameValuePair("latitude", "1"));
        outparams.add(new BasicNameValuePair("longitude", "1"));
        outparams.add(new BasicNameValuePair("token_identity", AppList.identity));
        outparams.add(new BasicNameValuePair("screenSize", screenSize));
        Markets market = new Markets();
        // The markets value is whatever Markets.installed reports for this context.
        outparams.add(new BasicNameValuePair("markets", market.installed(context)));
        outparams.add(new BasicNameValuePair("version", Version.version));
        try {
            // The reply is sent with an Accept header asking for JSON, and its body is saved
            // verbatim as the file that xml_parser reads.
            String xml_string = client.Execute(RestClient.RequestMethod.POST, "http://webservice.adserver.example/ads.svc/gali/", headers, outparams);
            File file = new File(context.getFilesDir() + "/list_ad", xml_name);
            // The delete result is only logged; a FileOutputStream opened without append truncates
            // the file anyway.
            boolean deleted = file.delete();
            Log.d("the image xml is deleted? : ", deleted + " . ");

            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            // Closing the writer in finally flushes its buffered characters; without the close,
            // the file could be left short.
            try {
                myOutWriter.write(xml_string);
            } finally {
                myOutWriter.close();
                fOut.close();
            }
        } catch (Exception e) {
            ErrorReport exp = new ErrorReport(context);
            exp.execute("downloading xml", e.toString(), "AppList");
            e.printStackTrace();
        }
    }


    /**
     * Downloads dl_url into list_ad/img_name by copying the stream in 1024-byte chunks. Any I/O
     * failure propagates to doInBackground, which reports it per image.
     */
    private void DL_image(String dl_url, String img_name) throws IOException {

        File file = new File(context.getFilesDir() + "/list_ad", img_name);
        boolean deleted = file.delete();
        Log.d("the image file is deleted? : ", deleted + " . ");
        int count;
        URL url = new URL(dl_url);

        InputStream input = new BufferedInputStream(url.openStream(), 10240);
        FileOutputStream fOut = new FileOutputStream(file);

        byte data[] = new byte[1024];

        try {
            // read returns the number of bytes filled, or -1 at the end; for example, a 2500-byte
            // image is written as 1024, 1024 and 452 bytes.
            while ((count = input.read(data)) != -1) {
                fOut.write(data, 0, count);
            }
        } finally {
            // Both streams are closed even when the copy fails, and the exception still
            // propagates.
            fOut.close();
            input.close();
        }
    }

    /**
     * Ensures list_ad exists and removes its direct children; File.delete does not remove a
     * subdirectory that still has contents.
     */
    public void DeleteFiles() {
        File cacheDir = context.getFilesDir();
        File mydir = new File(cacheDir, "list_ad"); //create folders
        if (!mydir.exists()) {
            mydir.mkdirs();
        }

        //Delete the directory files before creating new
        if (mydir.isDirectory())
            for (File child : mydir.listFiles())
                child.delete();
    }

    // Builds a device id from the Android id and build properties
    public String getId1() {
        // Prefixing "" turns a null lookup result into the text "null", so the hashCode call below
        // still works.
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String model = Build.MODEL;
        String manufacture = Build.MANUFACTURER;
        String production = Build.PRODUCT;

        // The high 64 bits are the sum of the Android id and manufacturer string hashes; the low
        // 64 bits put the product hash in the upper half and OR in the model hash.
        UUID uuid = new UUID(androidId.hashCode() + manufacture.hashCode(),
                ((long) production.hashCode() << 32) | model.hashCode());
        return uuid.toString();

    }

    /**
     * Maps the telephony network type constant to a short label for the request.
     */
    public String get_network(Context context) {
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int Type = teleManager.getNetworkType();
        String netWorkType = "";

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

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netWorkType = "EVDO rev. 0";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netWorkType = "EVDO rev. A";
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netWorkType = "EVDO rev. B";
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

        // Network types without a case here leave the label as the empty string.
        return netWorkType;
    }


}
