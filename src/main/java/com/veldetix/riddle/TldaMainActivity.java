/*
 * Splash screen that creates the infodata table if it does not exist yet, then posts a
 * RedirectToListRunnable to run 1.5 seconds later, which the tests show handing over to the list.
 */
package com.veldetix.riddle;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

public class TldaMainActivity extends Activity {

	private void createTable() {
		SQLiteDatabase database = openOrCreateDatabase("tldadatabase",
				Context.MODE_PRIVATE, null);
		// Column order matters: TldaQuestionActivity reads by index, so 1 is itname, 2 ittxt, 4
		// itok, 6 itimageurl1 and 12 itimage1.
		database.execSQL("create table if not exists infodata ("
				+ "itid integer primary key, itname text, ittxt text, itda text, "
				+ "itok integer, iticourl text, itimageurl1 text, itimageurl2 text, "
				+ "ithtmlurl1 text, ithtmlurl2 text, itother text, ittime text, "
				+ "itimage1 blob, itimage2 blob, itgettime text, itlock integer, itsid integer)");
		database.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tlda_main);

		createTable();

		Handler handler = new Handler();
		handler.postDelayed(new RedirectToListRunnable(this, handler), 1500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu stays empty.
		return true;
	}
}
