/*
 * Main is the launcher screen. It loads the font named in the "setting" preferences into a static
 * Typeface, and on a fresh start it shows the splash ad three seconds after building it. It then
 * wires three images: one opens the story list, one opens the favourites, and one shows the
 * app-list ad a second after building it.
 */
package com.evbevo.briantracy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.pelrovan.list.AppList;
import com.pelrovan.splash.Splash;

public class Main extends Activity {
	/**
	 * Public and static, so it outlives this activity, and each onCreate replaces it.
	 */
	public static Typeface font;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The same font setting that list_story.load() reads.
		SharedPreferences sp = getApplicationContext().getSharedPreferences("setting", 0);
		// With no saved choice, the key falls back to "nazanin", which gives the asset
		// font/nazanin.ttf.
		font = Typeface.createFromAsset(getAssets(), "font/" + sp.getString("font", "nazanin") + ".ttf");
		// On the app's start (not on a re-creation) the splash ad shows once its download had time.
		if (savedInstanceState == null) {
			// The Splash is built at once and only shown later, so its download runs during the
			// delay.
			final Splash splash = new Splash(getApplicationContext());
			new Handler().postDelayed(new Runnable() {
				public void run() {
					splash.Display();
				}
			}, 3000);
		}
		findViewById(R.id.main_image_season).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Main.this, list_story.class));
			}
		});
		findViewById(R.id.main_image_fav).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Main.this, list_fav.class));
			}
		});
		findViewById(R.id.main_image_other).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new AppList is built on every tap, and Display waits one second after building
				// it, as the splash does after its own build.
				final AppList appList = new AppList(getApplicationContext());
				new Handler().postDelayed(new Runnable() {
					public void run() {
						appList.Display();
					}
				}, 1000);
			}
		});
	}
}
