/*
 * Shows a riddle's answer text, with its answer picture inline. It reads the infodata row for the
 * "itid" intent extra: the name in column 1, the answer text in column 3, the answer URL in column
 * 7 and the picture bytes in column 13. The close button and taps on the picture are delegated to
 * listeners built with this activity.
 */
package com.veldetix.riddle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

public class TldaAnswerActivity extends Activity {

	private ImageView closeButton = null;
	private TextView contentText = null;
	private ImageView answerImageView = null;
	private TextView titleText = null;

	/**
	 * Replaced in loadAnswer by the "itid" extra, so "0" only holds before that runs. It becomes
	 * null if the extra is missing.
	 */
	String itemId = "0";

	private String answerTitle = "";
	private String answerContent = "";

	private Bitmap answerBitmap = null;

	/**
	 * All view lookups need the activity_tlda_answer layout set first, as onCreate does.
	 */
	private void loadAnswer() {
		closeButton = findViewById(R.id.imageView1);
		closeButton.setOnClickListener(new CloseAnswerClickListener(this));

		contentText = findViewById(R.id.textView1);

		titleText = findViewById(R.id.textView2);

		answerImageView = findViewById(R.id.imageView3);
		answerImageView
				.setOnClickListener(new OpenAnswerImageClickListener(this));

		Intent intent = getIntent();
		itemId = intent.getStringExtra("itid");


		String aimageurl = "";
		SQLiteDatabase database = openOrCreateDatabase("tldadatabase",
				Context.MODE_PRIVATE, null);

		Cursor cursor = database.rawQuery("select * from infodata where itid=?",
				new String[] { itemId });
		// The break stops after the first matching row. With no row, the title and content stay ""
		// and the picture is cleared.
		while (cursor.moveToNext()) {
			answerTitle = cursor.getString(1);
			answerContent = cursor.getString(3);

			aimageurl = cursor.getString(7);
			byte[] m1 = cursor.getBlob(13);

			// The picture comes from the stored blob; the URL only has to be non-empty. A decode
			// failure is printed and leaves answerBitmap null.
			if (aimageurl != null && !aimageurl.equals("")) {
				try {

					answerBitmap = BitmapFactory.decodeByteArray(m1, 0,
							m1.length);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			break;
		}
		cursor.close();
		database.close();


		try {
			if (aimageurl != null && !aimageurl.equals("")) {
				answerImageView.setImageBitmap(answerBitmap);
				// Lets the view resize to keep the picture's aspect ratio.
				answerImageView.setAdjustViewBounds(true);
			} else {
				answerImageView.setImageBitmap(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		titleText.setText(answerTitle + " 答案");
		// The blank lines pad the answer above and below.
		contentText.setText("\n" + answerContent + "\n");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tlda_answer);

		loadAnswer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
