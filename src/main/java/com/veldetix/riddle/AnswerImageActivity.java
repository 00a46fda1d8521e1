/*
 * Shows one riddle's answer picture. It reads the infodata row whose itid matches the "itid"
 * intent extra, decodes the stored picture bytes in column 13 and titles the screen from column 1.
 * The close button and touches on the picture are handed to listener objects that get this
 * activity.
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

public class AnswerImageActivity extends Activity {

	private ImageView closeButton = null;
	private TextView titleText = null;
	private String itemId = "";

	private Bitmap answerBitmap = null;

	ImageView imageView;

	/**
	 * Must run after setContentView, since every findViewById here looks in activity_answer_image.
	 */
	private void loadAnswer() {
		imageView = findViewById(R.id.imageView);

		closeButton = findViewById(R.id.imageView1);
		closeButton.setOnClickListener(new CloseAnswerImageClickListener(this));

		titleText = findViewById(R.id.textView1);

		Intent intent = getIntent();
		itemId = intent.getStringExtra("itid");

		String t = "";
		String aimageurl = "";
		SQLiteDatabase database = openOrCreateDatabase("tldadatabase",
				Context.MODE_PRIVATE, null);

		Cursor cursor = database.rawQuery("select * from infodata where itid=?",
				new String[] { itemId });
		// Only the first matching row is read because of the break below. With no match, t stays
		// "" and the title is just the suffix.
		while (cursor.moveToNext()) {
			t = cursor.getString(1);
			aimageurl = cursor.getString(7);
			byte[] m1 = cursor.getBlob(13);

			// The URL column only decides whether to decode; the picture itself comes from the
			// stored blob. A null blob throws inside the try and leaves answerBitmap null.
			if (aimageurl != null && !aimageurl.equals("")) {
				try {

					answerBitmap = BitmapFactory.decodeByteArray(m1, 0, m1.length);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		}
		cursor.close();
		database.close();

		try {
			// An empty or null URL clears the view, even if a blob exists.
			if (aimageurl != null && !aimageurl.equals("")) {
				imageView.setImageBitmap(answerBitmap);
			} else {
				imageView.setImageBitmap(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		titleText.setText(t + " 答案图片");

		imageView.setOnTouchListener(new AnswerImageTouchListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_image);

		loadAnswer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
