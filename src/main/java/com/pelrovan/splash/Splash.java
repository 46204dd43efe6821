/*
 * Starts the splash ad: the constructor resets the static index, gives xml_parser the context and
 * runs a WebService task with count 1, and Display then opens MainActivity for the index-0 files.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.content.Intent;

public class Splash {

	Context context;
	public static String identity	=	""; //Default param
	final int count=1;
	static int index;
	
	public Splash(Context context) {
		this.context = context;
		
		//Initializing
		index=0;
		
		xml_parser.context   =   context;
		
				
	
			WebService webservice        =     new WebService(context,count);
			webservice.execute();
			
		
	}
	
	public void set_identity(String identity)
	{
		Splash.identity=identity;
	}
	
	
	
	public final void Display() 
	{
		
		
		// index is static and reset only by the constructor, so Display launches once per Splash
		// created.
		for(;index<=0;)
		{	Intent intent=new Intent(context, MainActivity.class);
			
			
			intent.putExtra("img_name", "splash_ad/img"+index+".jpg");
			intent.putExtra("xml_name", "xml"+index+".xml");
			intent.putExtra("identity", identity);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
			
			
			index++;}}
	
	
		
}
