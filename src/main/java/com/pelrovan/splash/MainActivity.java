/*
 * Shows one full-screen ad whose settings xml_parser reads from the file named in the launching
 * intent, with its picture taken from the app's files directory or its page loaded in a WebView.
 * onCreate builds the views, reports a display and wires either a close button with a tappable
 * image or a no/yes button pair. Choosing the ad reports a click, then starts a view, dial, SMS or
 * email intent from the parsed target and closes the activity. Both reports run on AsyncCallWS,
 * which posts device details to one of two endpoints chosen by View_Click.
 */
package com.pelrovan.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.pelrovan.com.pelrovan.gen.ID_Store;
import com.pelrovan.com.pelrovan.gen.RestClient;
import com.pelrovan.com.pelrovan.gen.ErrorReport;
import com.pelrovan.com.pelrovan.gen.size_version;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends Activity {

	RelativeLayout relative,scrollView;
	/**
	 * Filled from the intent extras "img_name", "xml_name" and "identity" in onCreate; identity
	 * goes out as token_identity in every report.
	 */
	String xml_name="",img_name="";
	String identity="";
	
	/**
	 * Report kind, "View" or "Click"; each send method sets it just before it creates an
	 * AsyncCallWS.
	 */
	String View_Click	=	"View";
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Window features must be requested before setContentView, so this runs first; it removes
		// the title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		img_name=getIntent().getStringExtra("img_name");
		
		xml_name=getIntent().getStringExtra("xml_name");
		
		identity=getIntent().getStringExtra("identity");
		
		// xml_parser is used through static members, so it is cleared and refilled for each ad
		// before any of its fields are read below.
		xml_parser.clear();
		xml_parser.read(xml_name);
		
		// Splash passes names such as "splash_ad/img0.jpg", which resolve to a subfolder of
		// getFilesDir(); a missing file throws here and goes straight to the catch block, before
		// any display report is sent.
		File cacheDir	=	MainActivity.this.getFilesDir();
		File cacheFile = new File( cacheDir,img_name);
				
				try {
					
					InputStream fileInputStream = new FileInputStream(cacheFile);
					
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					// A sample size of 2 decodes at half width and half height, so a 1080x1920
					// file becomes a 540x960 bitmap.
					bitmapOptions.inSampleSize = 2;
					bitmapOptions.inJustDecodeBounds = false;
					Bitmap wallpaperBitmap = BitmapFactory.decodeStream(fileInputStream,null, bitmapOptions );
					fileInputStream.close();
					
					// an HTML ad's file is its page, not a picture
					final int img_height = xml_parser.type_s.equals("image") ? wallpaperBitmap.getHeight() : 0;
					// If decoding returns null for an image ad, reading its size throws and the
					// catch block reports and finishes; a page ad gets 0 for both sizes.
					final int img_width = xml_parser.type_s.equals("image") ? wallpaperBitmap.getWidth() : 0;
					
					
					
					// Sent once per creation, only after the file has been opened and decoded, so
					// a failed load goes through ErrorReport and is not counted as a view.
					senddisplaymessage();
					
					int width = getResources().getDisplayMetrics().widthPixels;
					int height = getResources().getDisplayMetrics().heightPixels;
					
					// Ties pick portrait, including the 0x0 of a page ad; 540x960 gives portrait
					// and 960x540 landscape.
					if(img_height>=img_width)
						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					else 
						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					
					
					// Black root layout; relative inside it spans the width, wraps its content and
					// is centered.
					scrollView=	new RelativeLayout(getApplicationContext());	
				    scrollView.setBackgroundColor(Color.parseColor("#000000"));
				    
				    
					LayoutParams outreLayoutParam	=	new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					outreLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
					
					relative =new RelativeLayout(getApplicationContext());
					// The image or page is sized to the full screen in pixels, as read from the
					// display metrics at this point.
					LayoutParams reLayoutParam	=	new LayoutParams(width, height);
					reLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					
								
					ImageView img =new ImageView(getApplicationContext());
						
					relative.setLayoutParams(outreLayoutParam);
					img.setLayoutParams(reLayoutParam);
					
					img.setImageBitmap(wallpaperBitmap);
					
					WebView webView=new WebView(getApplicationContext());
					webView.setLayoutParams(reLayoutParam);
						
					
									// This one drawable is the background of all three buttons:
									// 5px rounded corners and a 1px black border.
									GradientDrawable gd	=	new GradientDrawable();
						        	gd.setColor(0xFFEAEBD9); // Changes this drawbale to use a single color instead of a gradient
						        	gd.setCornerRadius(5);
						        	gd.setStroke(1, Color.BLACK);
									
									// Bottom-centered row used only when clk_s is false, holding
									// no, a spacer and yes in that order.
									LinearLayout linear		=	new LinearLayout(getApplicationContext());
									RelativeLayout.LayoutParams linear_params	=	new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
									linear.setGravity(Gravity.CENTER);
									linear.setPadding(0,5,0,5);
									linear.setOrientation(LinearLayout.HORIZONTAL);
									linear_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
									linear_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									linear.setLayoutParams(linear_params);
					
					// A blank view whose 50x50 size keeps a gap between the no and yes buttons.
					View view=new View(getApplicationContext());
					RelativeLayout.LayoutParams centerParams =	new RelativeLayout.LayoutParams(50, 50);
					centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					centerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					view.setLayoutParams(centerParams);
					
					
					Button yes_button	=	new Button(getApplicationContext());
					RelativeLayout.LayoutParams yes_buttonParams	=	new 	RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					yes_buttonParams.setMargins(5,5,10,10);
					yes_buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					yes_button.setBackgroundDrawable(gd);
					yes_button.setTextColor(Color.parseColor("#000000"));
					// Both button labels come from the ad file, as yes_btn_s and no_btn_s.
					yes_button.setText(xml_parser.yes_btn_s);
		        	yes_button.setLayoutParams(yes_buttonParams);
		        	yes_button.setGravity(Gravity.CENTER);
					
		        	
		        	Button no_button	=	new Button(getApplicationContext());
					RelativeLayout.LayoutParams no_buttonParams =	new 	RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					no_buttonParams.setMargins(10,5,5,10);
					no_buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					no_button.setBackgroundDrawable(gd);
					no_button.setTextColor(Color.parseColor("#000000"));
					no_button.setText(xml_parser.no_btn_s);
		        	no_button.setLayoutParams(no_buttonParams);
		        	no_button.setGravity(Gravity.CENTER);
		        	
		        	//--------------------------------------------------------
		        	
		        	
		        	Button X_button	=	new Button(getApplicationContext());
					// Close button pinned to the top-right corner over the ad, attached only when
					// clk_s is true.
					RelativeLayout.LayoutParams X_buttonParams =	new 	RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					X_buttonParams.setMargins(10,5,5,10);
					X_buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					X_buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					
					X_button.setBackgroundDrawable(gd);
					X_button.setTextColor(Color.parseColor("#000000"));
					X_button.setText("X");
					X_button.setLayoutParams(X_buttonParams);
					X_button.setGravity(Gravity.CENTER);
					
					//-----------------------------------------------------------------------------
		        	
					
				 		if(xml_parser.type_s.equals("image"))
						  relative.addView(img);
						 else 
						 {	 webView.loadUrl(xml_parser.dl_url_s);
							 // Any type other than "image" is treated as a page, and its dl_url_s
							 // is loaded into the WebView.
							 relative.addView(webView);}
						 
					// clk_s chooses the layout: true puts an X button over the ad, false puts the
					// no/yes row under it; either way the tree is scrollView, then relative, then
					// the content.
					if(xml_parser.clk_s)
					{relative.addView(X_button);
					scrollView.addView(relative);
					setContentView(scrollView);}
					else
					{linear.addView(no_button);
					linear.addView(view);
					linear.addView(yes_button);
					relative.addView(linear);
					scrollView.addView(relative);
					setContentView(scrollView);}
					
					
					// In clk_s mode the tap listener goes on img, which is attached to the layout
					// only for image ads.
					if(xml_parser.clk_s)
					{X_button.setOnClickListener(new Button.OnClickListener() {
						
						
						
						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
					img.setOnClickListener(new ImageView.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							start_intent();
						}
					});}
					else
					{
					// No closes the ad without any click report; yes reports a click through
					// start_intent.
					no_button.setOnClickListener(new Button.OnClickListener() {
						
						
						
						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
					
					yes_button.setOnClickListener(new Button.OnClickListener() {
						
						
								
						@Override
						public void onClick(View v) {
							start_intent();
						}
					});}
					
				} catch (Exception e) {
					// Any failure while building the ad lands here; the error is reported unless
					// xml_parser sets EMPTY_LIST, and the activity closes so no half-built screen
					// stays up.
					ErrorReport exp	=new ErrorReport(getApplicationContext());
					
					if(!xml_parser.EMPTY_LIST)
						exp.execute("display",e.toString(),"Splash");
					
					finish();
					e.printStackTrace();
				}
		
		
	}
	/**
	 * Reports the click first, then acts on intent_type_s with intent_s as the target. Every
	 * handled case except an empty "view" target ends in finish(), and a type that matches no case
	 * just finishes.
	 */
	private void start_intent ()
	{
		
		
		sendclickmessage();
		switch(xml_parser.intent_type_s)
        {
	        case "view":
	        {
	        	Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(xml_parser.intent_s));
			    if(!xml_parser.intent_s.equals(""))
			    {
		        	startActivity(intent);
			    	break;
			    }
			    // no target to open: leave the ad on screen
			    return;
			}
	        case "call":
			{
				// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
				// placing the call.
				Intent callIntent = new Intent(Intent.ACTION_VIEW);   
	        	callIntent.setData(Uri.parse("tel:"+xml_parser.intent_s));
	        	startActivity(callIntent);
			
	        	break;
			}
	        case "sms":
			{
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);        
				
				// This MIME type with the "address" and "sms_body" extras opens the messaging app;
				// the body is the ad id followed by a fixed text.
				smsIntent.setType("vnd.android-dir/mms-sms");
				
				smsIntent.putExtra("address", xml_parser.intent_s);
				smsIntent.putExtra("sms_body",xml_parser.ad_id_s+"درخواست اطلاعات بیشتر برای تبلیغ ");   
				startActivity(smsIntent);
			
	        	break;
			}
	        case "email":
	        {
	        	// The chooser lets the user pick a mail app; intent_s becomes the only recipient
	        	// and the subject starts with the ad id.
	        	final Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{xml_parser.intent_s});

                intent.putExtra(Intent.EXTRA_SUBJECT,xml_parser.ad_id_s+"درخواست اطلاعات بیشتر برای تبلیغ ");

                intent.putExtra(Intent.EXTRA_TEXT,  "متن درخواست خود را بنویسید ...");

                startActivity(Intent.createChooser(intent, "Send Email"));
		        
	        	break;
	        }
	        
	        
        }
        	
        
        
			
			// Reached after every case that breaks out of the switch, and when no case matches.
			finish();
	}
	/**
	 * AsyncCallWS copies View_Click in its field initializer, so setting it before construction
	 * fixes the task's type and a later change cannot alter a task already created.
	 */
	private void sendclickmessage()
	{ View_Click	=	"Click";
		 AsyncCallWS s = new AsyncCallWS();
	        s.execute();}

	private void senddisplaymessage() 
	{ View_Click	=	"View";
		AsyncCallWS s = new AsyncCallWS();
        s.execute();}

	/**
	 * Posts one report off the UI thread, to one endpoint for "View" and another for "Click"; any
	 * other type sends nothing.
	 */
	private class AsyncCallWS extends AsyncTask<Void, Void, Void> {
		// message type ("View" or "Click") at the time the task was created
		private String type = View_Click;

		@Override
        protected Void doInBackground(Void... params) {
              
			RestClient client = new RestClient();
			
			ArrayList<NameValuePair> outparams	=	new ArrayList<NameValuePair>();
		    ArrayList<NameValuePair> headers	=	new ArrayList<NameValuePair>();
		    
		    // A new ID_Store is built on each run; phoneId2 is its stored id, while phoneId1 comes
		    // from getId1().
		    ID_Store id_store		=	new ID_Store(MainActivity.this.getApplicationContext());
		    
			String phoneId2			= id_store.get_ID();
		    String networkType		=	get_network(getApplicationContext());
		    TelephonyManager tManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName			=	tManager.getNetworkOperatorName();
			String manufacturer		=	Build.MANUFACTURER;    
			String model			=	android.os.Build.MODEL;
			String device			=	android.os.Build.DEVICE;
			String product			=	android.os.Build.PRODUCT;
			String screenSize		=	size_version.getScreenSize(MainActivity.this);
			String appVersion		=	size_version.getVersion(getApplicationContext());
			String sdkVersion		=	Build.VERSION.SDK;
			String PACKAGE_NAME		=	getPackageName();
			
		    
		    
		    // Only an Accept header is sent; every reported value goes in the parameter list
		    // below.
		    headers.add(new BasicNameValuePair("Accept", "application/json"));
		    
		    outparams.add(new BasicNameValuePair("phoneId1",getId1() ));
		    outparams.add(new BasicNameValuePair("phoneId2",phoneId2 ));
		    outparams.add(new BasicNameValuePair("packageName",PACKAGE_NAME ));
		    outparams.add(new BasicNameValuePair("adId",xml_parser.ad_id_s));
		    // ip is sent empty, and latitude and longitude as the fixed string "1", so no address
		    // or location is taken from the device here.
		    outparams.add(new BasicNameValuePair("ip","" ));
		    outparams.add(new BasicNameValuePair("networkType",networkType ));
		    outparams.add(new BasicNameValuePair("carrierName",carrierName ));
		    outparams.add(new BasicNameValuePair("manufacturer",manufacturer ));
		    outparams.add(new BasicNameValuePair("model",model ));
		    outparams.add(new BasicNameValuePair("device",device ));
		    outparams.add(new BasicNameValuePair("product",product ));
		    outparams.add(new BasicNameValuePair("Version",appVersion ));
		    outparams.add(new BasicNameValuePair("sdkVersion",sdkVersion ));
		    outparams.add(new BasicNameValuePair("latitude","1" ));
		    outparams.add(new BasicNameValuePair("longitude","1" ));
		    outparams.add(new BasicNameValuePair("token_identity",identity));
		    outparams.add(new BasicNameValuePair("screenSize",screenSize));
		    
		    try
			{
		    	if("View".equals(type))
		    		client.Execute(RestClient.RequestMethod.POST,"http://webservice.example/ads.svc/savi/", headers, outparams);
		    	else if("Click".equals(type))
		    		client.Execute(RestClient.RequestMethod.POST,"http://webservice.example/ads.svc/saci/", headers, outparams);
			    } 
			catch (Exception e)
		    {
		    	// A failed post is reported under "savi or saci web services" and closes the
		    	// activity, including a failure of the display report sent during onCreate.
		    	ErrorReport exp	=new ErrorReport(MainActivity.this.getApplicationContext());
		    	exp.execute("savi or saci web services",e.toString(),"Splash");
				
		    	finish();
		    	e.printStackTrace();
		    }
			return null;
			
		
	}
	}
	
	
	/**
	 * Left empty so the back key does nothing; the buttons are the way out of the ad.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
	/**
	 * Builds a repeatable id from hash codes: the high 64 bits are the int sum of the ANDROID_ID
	 * and manufacturer hashes, wrapping on overflow, and the low 64 bits put the product hash
	 * above the model hash. The ""+ prefix turns a null ANDROID_ID into "null", so hashing never
	 * meets null.
	 */
	public String getId1() {
		String myAndroidDeviceId	=	""+Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID); 
			String myDevice_model	=	android.os.Build.MODEL; 
			String myDevice_manufacturer	=	android.os.Build.MANUFACTURER; 
			String myDevice_product	=	android.os.Build.PRODUCT; 
			UUID deviceUuid			=	new UUID(myAndroidDeviceId.hashCode() + myDevice_manufacturer.hashCode(), ((long)myDevice_product.hashCode() << 32) | myDevice_model.hashCode());  
			return deviceUuid.toString();
	}
	
	
	/**
	 * Maps the telephony network-type code to a label; any code not listed returns an empty
	 * string, and "Unknown" is only for NETWORK_TYPE_UNKNOWN.
	 */
	public String get_network(Context context) 
	{TelephonyManager telephonyManager	=	(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int Type								=	telephonyManager.getNetworkType();
		String netWorkType						=	"";
		switch (Type) 
		{
            case TelephonyManager.NETWORK_TYPE_1xRTT:


            netWorkType					=	"1xRTT";
            	
            break;
            case TelephonyManager.NETWORK_TYPE_CDMA:

            netWorkType					=	"CDMA";
            	
            break;
            case TelephonyManager.NETWORK_TYPE_EDGE:

            netWorkType					=	"EDGE";
            	
            break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:

            netWorkType					=	"eHRPD";

            break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:

            netWorkType					=	"EVDO rev. 0";

            break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:

            netWorkType					=	"EVDO rev. A";

            break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:

        	netWorkType					=	"EVDO rev. B";

            break;

            case TelephonyManager.NETWORK_TYPE_GPRS:

            netWorkType					=	"GPRS";

            break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:

            netWorkType					=	"HSDPA";

            break;

            case TelephonyManager.NETWORK_TYPE_HSPA:

            netWorkType					=	"HSPA";

            break;

            case TelephonyManager.NETWORK_TYPE_HSPAP:

            netWorkType					=	"HSPA+";

            break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:

            netWorkType					=	"HSUPA";

            break;

            case TelephonyManager.NETWORK_TYPE_IDEN:

            netWorkType					=	"iDen";

            break;

            case TelephonyManager.NETWORK_TYPE_LTE:

            netWorkType					=	"LTE";

            break;

            case TelephonyManager.NETWORK_TYPE_UMTS:

            netWorkType					=	"UMTS";

            break;

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:

            netWorkType					=	"Unknown";

            break;

        }return netWorkType;}

}
