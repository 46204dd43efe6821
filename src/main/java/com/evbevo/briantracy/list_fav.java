/*
 * Lists the favorites stored in the content table and lets the user remove one. refresh opens the
 * database, reads columns 1, 5 and 4 of each favorite row by index, counts its pages, then
 * installs a new FavAdapter over the Name array and closes the database. The delete button on a
 * row sets that entry's favorite value to "0" and calls refresh again, so the whole list is
 * rebuilt from the database. An empty favorites table finishes the activity with a toast.
 */
package com.evbevo.briantracy;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class list_fav extends ListActivity {
	private database db;
	private String[] Name;
	private String[] Tedad;
	private String[] Fav;
	private String[] Sea;
	private String sea;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fav);
		db = new database(this);
		refresh();
	}

	@SuppressWarnings("deprecation")
	private void refresh() {
		db.open();
		int s = db.fav_count("content");
		if (s == 0) {
			this.finish();
			Toast.makeText(getApplicationContext(), "لیست علاقه مندیهای شما خالی است", Toast.LENGTH_LONG).show();
		}
		Name = new String[s];
		Tedad = new String[s];
		Fav = new String[s];
		Sea = new String[s];
		for (int i = 0; i < s; i++) {
			Name[i] = db.fav_display("content", i, 1);
			Fav[i] = db.fav_display("content", i, 5);
			Sea[i] = db.fav_display("content", i, 4);
			// Sea[i] has to be read first, because the page count is looked up by section and name
			// together.
			Tedad[i] = "" + db.Story_page_count("content", Sea[i], Name[i]);
		}
		setListAdapter(new FavAdapter());
		db.close();
	}

	class FavAdapter extends ArrayAdapter<String> {

		public FavAdapter() {
			super(list_fav.this, R.layout.row_fav, Name);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.row_fav, parent, false);
			TextView name = (TextView) row.findViewById(R.id.row_fav_name);
			ImageView del = (ImageView) row.findViewById(R.id.row_fav_del);
			del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					db.open();
					// position indexes the arrays as they stood when this row was built; refresh
					// replaces them right afterwards.
					db.fav_update("content", Sea[position], Name[position], "0");
					db.close();
					refresh();
				}
			});
			name.setText(PersianReshape.reshape(Name[position]));
			name.setTypeface(Main.font);
			return row;
		}
	}
}
