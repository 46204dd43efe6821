/*
 * Keeps one integer count in the default shared preferences under "counter", mirrored in a static
 * field, so every instance reads and updates the same value.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Counter_Store {
	Context context;
	
	private static int counter;
	
	SharedPreferences sharedPreferences ;
	SharedPreferences.Editor editor ;
	
	
	public Counter_Store(Context context)
	{	this.context=context;
		
		sharedPreferences		=	PreferenceManager.
		getDefaultSharedPreferences(context);
		editor					=	sharedPreferences.edit();
		counter					=	sharedPreferences.getInt
				("counter",-1);
		// A stored -1 means the key is missing, so a first run stores 0 at once.
		if(counter==-1)
		{	counter=0;
			editor.putInt("counter",counter);
			editor.commit();
		}
	}
	
	public int get_count()
	{return counter;}
	
	public void plus()
	{
		counter++;
		editor.putInt("counter",counter);
		editor.commit();
	}
	
	public void reset()
	{
		counter=0;
		editor.putInt("counter",counter);
		editor.commit();
	}
}
