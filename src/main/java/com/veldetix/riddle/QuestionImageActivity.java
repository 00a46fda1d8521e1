/*
 * Shows one riddle's question picture. It looks up the infodata row for the "itid" intent extra,
 * decodes the picture bytes stored in column 12 and titles the screen with the name from column 1.
 * It mirrors the answer picture screen but reads the question columns 6 and 12 instead of 7 and
 * 13.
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

public class QuestionImageActivity extends Activity {
	private ImageView closeButton = null;
	private TextView titleText = null;

	private Bitmap questionBitmap = null;

	ImageView imageView;

	private int loadCount = 0;
	private int errorCount = 0;

	/**
	 * Called from onCreate after the layout is set, so the views below exist.
	 */
	private void loadQuestion() {
		imageView = findViewById(R.id.imageView);


		closeButton = findViewById(R.id.imageView1);
		closeButton.setOnClickListener(new CloseQuestionImageClickListener(this));

		titleText = findViewById(R.id.textView1);

		Intent intent = getIntent();

		String itemId = intent.getStringExtra("itid");
		String t = "";
		String qimageurl = "";
		SQLiteDatabase database = openOrCreateDatabase("tldadatabase",
				Context.MODE_PRIVATE, null);

		Cursor cursor = database.rawQuery("select * from infodata where itid=?",
				new String[] { itemId });
		// The break makes this read at most one row. With no match, qimageurl stays "" and the
		// view is cleared.
		while (cursor.moveToNext()) {
			t = cursor.getString(1);
			qimageurl = cursor.getString(6);
			byte[] m1 = cursor.getBlob(12);
			// Decoding happens only when the question URL column is non-empty. A null blob or bad
			// data leaves questionBitmap null, and the exception is only printed.
			if (qimageurl != null && !qimageurl.equals("")) {
				try {

					questionBitmap = BitmapFactory.decodeByteArray(m1, 0,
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
			if (qimageurl != null && !qimageurl.equals("")) {
				imageView.setImageBitmap(questionBitmap);
			} else {
				imageView.setImageBitmap(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		titleText.setText(t + " 图片");

		// Touch handling goes to a listener that holds this activity.
		imageView.setOnTouchListener(new QuestionImageTouchListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_image);

		loadQuestion();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
