/*
 * Sends an error report in the background. doInBackground collects two device identifiers, the
 * package name, the app and SDK versions and three caller strings, then POSTs them as form
 * parameters through RestClient. Callers must pass at least three strings to execute, in the order
 * source, details, ad type. Exceptions from the request are caught and printed, so the task ends
 * with no result either way.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ErrorReport extends AsyncTask<String,Void,Void> {

    private Context context;

    public ErrorReport(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        RestClient client=new RestClient();
        ArrayList<NameValuePair> outparams = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        ID_Store iD_store=new ID_Store(context);
        // Random per-install value kept in preferences by ID_Store, unlike the value derived from
        // device properties in getId1.
        String phone_id_2= iD_store.get_ID();
        String sdk_version=Build.VERSION.SDK;
        String app_version= size_version.getVersion(context);
        String PACKAGE_NAME=context.getPackageName();
        headers.add(new BasicNameValuePair("Accept","application/json"));
        outparams.add(new BasicNameValuePair("phoneId1",getId1()));
        outparams.add(new BasicNameValuePair("phoneId2",  phone_id_2));
        outparams.add(new BasicNameValuePair("packageName",PACKAGE_NAME));
        outparams.add(new BasicNameValuePair("Version",app_version));
        outparams.add(new BasicNameValuePair("sdkVersion",sdk_version));
        // strings[0] to strings[2] must exist, because fewer arguments throw
        // ArrayIndexOutOfBoundsException on the worker thread.
        outparams.add(new BasicNameValuePair("source", strings[0]));
        outparams.add(new BasicNameValuePair("details", strings[1]));
        outparams.add(new BasicNameValuePair("adType", strings[2]));
        try{
            client.Execute(RestClient.RequestMethod.POST, "http://webservice.sample-ads.example/ads.svc/le/", headers, outparams);}
        catch (Exception e){
            e.printStackTrace();
        }


        return null;
    }
    public String getId1(){
        // Prefixing with the empty string turns a null setting into the text null, so the hashCode
        // call below cannot throw.
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String model = Build.MODEL ;

        String manufacturer = Build.MANUFACTURER;
        String product=Build.PRODUCT;

        // Built only from hashes of device values, so the same device and settings give the same
        // text on each call.
        UUID uuid = new UUID(androidId.hashCode() + manufacturer.hashCode(),
                (long) product.hashCode() << 32 | model.hashCode());

        return uuid.toString();
    }
}
