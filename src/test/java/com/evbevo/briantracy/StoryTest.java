/*
 * Robolectric tests of the story side of the app: Main's launcher entry and buttons, list_story,
 * list_fav, the database queries and PersianReshape. Each test writes its page rows straight into
 * content.db through add and reads flags back through pages. setUp resets the ad server because
 * Main starts ad requests, and tearDown drains those tasks so none runs into the next test.
 */
package com.evbevo.briantracy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelrovan.AdNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {
	/**
	 * Two season values; the rows are stored under both to show that the season keeps stories
	 * apart.
	 */
	static final String FIRST = "اول", SECOND = "دوم";
	/**
	 * Writing goes through the same helper class the activities use, so the table exists before
	 * they open it.
	 */
	database db = new database(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		AdNetwork.reset(); // Main's banner and splash ad ask the stand-in
	}

	@After
	public void tearDown() throws Exception {
		// Finishes queued background tasks and what they post back before the next test resets the
		// server.
		AdNetwork.drain();
	}

	/**
	 * One call makes one page row, so two calls with the same name and season and pages 1 and 2
	 * make one two-page story.
	 */
	private void add(String name, int page, String season, String fav) {
		db.getWritableDatabase().execSQL("INSERT INTO content (name, page, text, season, fav) VALUES (?, ?, ?, ?, ?)",
				new Object[] { name, page, "...", season, fav });
	}

	/**
	 * Counts page rows, not stories, so a two-page favourite counts 2.
	 */
	private int pages(String name, String fav) {
		Cursor c = db.getReadableDatabase().rawQuery("SELECT _id FROM content WHERE name = ? AND fav = ?", new String[] { name, fav });
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void mainOpensStoriesAndFavourites() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.evbevo.briantracy");
		// The manifest's MAIN/LAUNCHER entry must be Main.
		assertEquals(Main.class.getName(), launcher.getComponent().getClassName());
		Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
		assertNotNull(Main.font);
		main.findViewById(R.id.main_image_season).performClick();
		// getNextStartedActivity removes the intent it returns, so the next assert sees only the
		// favourites intent.
		assertEquals(list_story.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_image_fav).performClick();
		assertEquals(list_fav.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storyListShowsFirstSeasonTogglesFavouriteAndShares() {
		add("سلام", 1, FIRST, "0");
		add("سلام", 2, FIRST, "0");
		add("پدر", 1, FIRST, "0");
		add("شب", 1, SECOND, "0");
		list_story list = Robolectric.buildActivity(list_story.class).setup().get();
		ListAdapter adapter = list.getListAdapter();
		// Four rows give two entries: the two pages of one name group together, and the
		// SECOND-season row is not listed.
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, list.getListView());
		TextView name = row.findViewById(R.id.txt_pdt_name);
		assertEquals(PersianReshape.reshape("سلام"), name.getText().toString());

		ImageView star = row.findViewById(R.id.imgbtn_favorite);
		assertEquals(R.drawable.favoff, shadowOf(star.getDrawable()).getCreatedFromResId());
		// One tap flags every page of the story, so both of its rows become "1" and the star turns
		// on.
		star.performClick();
		assertEquals(2, pages("سلام", "1"));
		assertEquals(R.drawable.favon, shadowOf(star.getDrawable()).getCreatedFromResId());
		// A second tap clears both flags and turns the star off again.
		star.performClick();
		assertEquals(0, pages("سلام", "1"));
		assertEquals(R.drawable.favoff, shadowOf(star.getDrawable()).getCreatedFromResId());

		row.findViewById(R.id.share).performClick();
		// Sharing starts a chooser, and the SEND intent rides in its EXTRA_INTENT. Its text is the
		// reshaped name as shown.
		Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(name.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void favouriteListDeletesRowsAndFinishesWhenEmpty() {
		add("سلام", 1, FIRST, "1");
		add("سلام", 2, FIRST, "1");
		add("شب", 1, SECOND, "1");
		add("پدر", 1, FIRST, "0");
		list_fav fav = Robolectric.buildActivity(list_fav.class).setup().get();
		// Three flagged rows make two stories, and the unflagged story is left out.
		assertEquals(2, fav.getListAdapter().getCount());
		View row = fav.getListAdapter().getView(0, null, fav.getListView());
		assertEquals(PersianReshape.reshape("سلام"), ((TextView) row.findViewById(R.id.row_fav_name)).getText().toString());

		// Deleting clears the flag on both pages and drops the row from the adapter, while the
		// screen stays open.
		row.findViewById(R.id.row_fav_del).performClick();
		assertEquals(0, pages("سلام", "1"));
		assertEquals(1, fav.getListAdapter().getCount());
		assertFalse(fav.isFinishing());

		// Deleting the last favourite finishes the screen and shows the empty-list toast.
		fav.getListAdapter().getView(0, null, fav.getListView()).findViewById(R.id.row_fav_del).performClick();
		assertTrue(fav.isFinishing());
		assertEquals("لیست علاقه مندیهای شما خالی است", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void databaseKeepsStoriesApartBySeasonInStoredOrder() {
		// The second name is stored second, so index 0 is the first name stored, whatever the
		// alphabetical order.
		add("ب", 1, FIRST, "0");
		add("الف", 1, FIRST, "0");
		add("ب", 2, FIRST, "0");
		add("ب", 1, SECOND, "0");
		// The Story_ and fav_ queries use the field open sets, so open must come first.
		db.open();
		assertEquals(2, db.Story_count("content", FIRST));
		assertEquals("ب", db.Story_display("content", 0, FIRST, 1));
		assertEquals("الف", db.Story_display("content", 1, FIRST, 1));
		assertEquals(2, db.Story_page_count("content", FIRST, "ب"));
		// The update matches both season and name, so only the SECOND row is flagged. Column 4 is
		// the season, and the FIRST row's fav column, 5, stays "0".
		db.fav_update("content", SECOND, "ب", "1");
		assertEquals(1, db.fav_count("content"));
		assertEquals(SECOND, db.fav_display("content", 0, 4));
		assertEquals("0", db.Story_display("content", 0, FIRST, 5));
		db.close();
	}

	/**
	 * Each expected character is the letter's isolated form plus 0, 1, 2 or 3 (isolated, final,
	 * initial, medial), chosen from whether the neighbours join.
	 */
	@Test
	public void reshapeGivesEachLetterItsJoiningForm() {
		// initial, medial, final; after alef, which joins nothing after it, isolated
		assertEquals("\uFEB3\uFEE0\uFE8E\uFEE1", PersianReshape.reshape("سلام"));
		// Persian letters too; reh after dal stands alone
		assertEquals("\uFB58\uFEAA\uFEAD", PersianReshape.reshape("پدر"));
		// hamza joins neither side; what is no letter stays
		assertEquals("\uFEB7\uFBFD\uFE80 12", PersianReshape.reshape("شیء 12"));
	}
}
