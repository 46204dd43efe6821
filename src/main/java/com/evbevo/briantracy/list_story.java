/*
 * Shows the stories of one section, with a favorite toggle and a share button on each row.
 * onCreate calls db.useable and loads the font, size and spacing from the "setting" preferences
 * into static fields. refresh then reads story names, page counts and favorite flags into parallel
 * arrays, and the adapter renders those arrays. A favorite click writes the new flag to the
 * database and updates both the icon and the Fav entry in place, without reloading the list.
 */
package com.evbevo.briantracy;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class list_story extends ListActivity {
	private database db;
	private String sea;
	private String[] Name;
	private String[] Tedad;
	private String[] Fav;
	private int start = 0, end = 0;
	/**
	 * Set by load from preferences, with defaults 18 and 1 when nothing has been saved.
	 */
	public static int size, space;
	public static Typeface font;
	private SharedPreferences sp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_story);
		db = new database(this);
		db.useable();
		load();
		// sea must be set before refresh, which queries by it, and the adapter must be built after
		// refresh, since StoryAdapter passes Name to its super constructor.
		sea = "اول";
		refresh();
		setListAdapter(new StoryAdapter());
	}

	@SuppressWarnings("deprecation")
	private void refresh() {
		db.open();
		// Every array is sized to this count and filled by the same index, so index i of Name,
		// Tedad and Fav always describes story row i of the section.
		int s = db.Story_count("content", sea);
		Name = new String[s];
		Tedad = new String[s];
		Fav = new String[s];
		for (int i = 0; i < s; i++) {
			Name[i] = db.Story_display("content", i, sea, 1);
			Tedad[i] = "" + db.Story_page_count("content", sea, Name[i]);
			Fav[i] = db.Story_display("content", i, sea, 5);
		}
		db.close();
	}

	private void setsize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int h = dm.heightPixels;
		int w = dm.widthPixels;
		LinearLayout.LayoutParams ll_para;
		h = h / 7;
		w = w - w * 20 / 100;
		ll_para = new LinearLayout.LayoutParams(w, h);
	}

	private void load() {
		sp = getApplicationContext().getSharedPreferences("setting", 0);
		String h = sp.getString("font", "nazanin");
		// The asset path is built from the saved font name, for example "font/nazanin.ttf" with
		// the default; createFromAsset throws if no asset of that name exists.
		font = Typeface.createFromAsset(getAssets(), "font/" + h + ".ttf");
		size = sp.getInt("size", 18);
		space = sp.getInt("space", 1);
	}

	class StoryAdapter extends ArrayAdapter<String> {

		public StoryAdapter() {
			// Name must already be filled by refresh, since this array becomes the adapter's data;
			// each row view itself comes from getView's own inflation.
			super(list_story.this, R.layout.row_sreach, Name);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.row_liststory, parent, false);
			final TextView name = (TextView) row.findViewById(R.id.txt_pdt_name);
			final ImageView fav = (ImageView) row.findViewById(R.id.imgbtn_favorite);
			ImageView share = (ImageView) row.findViewById(R.id.share);
			// Only the value "1" counts as a favorite; any other value, including "0", shows the
			// off icon.
			if (Fav[position].equals("1")) {
				fav.setImageResource(R.drawable.favon);
			} else {
				fav.setImageResource(R.drawable.favoff);
			}
			fav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					db.open();
					// Fav[position] is read at click time, not captured, so repeated clicks
					// alternate between "1" and "0" as the array is updated below.
					if (Fav[position].equals("1")) {
						db.fav_update("content", sea, Name[position], "0");
						fav.setImageResource(R.drawable.favoff);
						Fav[position] = "0";
					} else {
						db.fav_update("content", sea, Name[position], "1");
						fav.setImageResource(R.drawable.favon);
						Fav[position] = "1";
					}
					db.close();
				}
			});
			name.setText(PersianReshape.reshape(Name[position]));
			name.setTypeface(Main.font);
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// An empty author string shares the story name alone; otherwise the text is
					// the author, a colon, then the name.
					String s = getResources().getString(R.string.author);
					if (s.isEmpty()) {
						Intent sharing = new Intent(android.content.Intent.ACTION_SEND);
						sharing.setType("text/plain");
						sharing.putExtra(android.content.Intent.EXTRA_TEXT, name.getText().toString());
						startActivity(Intent.createChooser(sharing, "اشتراک گذاری با"));
					} else {
						Intent sharing = new Intent(android.content.Intent.ACTION_SEND);
						sharing.setType("text/plain");
						sharing.putExtra(android.content.Intent.EXTRA_TEXT, (s + ":" + name.getText().toString()));
						startActivity(Intent.createChooser(sharing, "اشتراک گذاری با"));
					}
				}
			});
			return row;
		}
	}
}
