/*
 * Shows one stored riddle, chosen by the itid extra, from the local infodata table, and offers its
 * answer. loadQuestion reads title, text, itok flag and question picture once; the other helpers
 * open the database anew for each read or update of a single field, so that the click listener,
 * result handler and polling runnable can query fetch time and lock state, unlock the record and
 * open the answer screen. Status text goes through a queue that refreshMessage drains one message
 * per call.
 */
package com.veldetix.riddle;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayDeque;

public class TldaQuestionActivity extends Activity {

	/**
	 * The riddle's id as text; loadQuestion replaces it with the itid extra, so it becomes null if
	 * the intent carries none.
	 */
	String itemId = "0";

	// The record's itok: 1 lets the answer open on the day the riddle was fetched
	int unlockFlag = 0;

	boolean answerEnabled = true;

	Handler handler;

	private TextView messageText = null;

	// Status messages shown one at a time in messageText
	private ArrayDeque<String> messageQueue = new ArrayDeque<String>();
	/**
	 * Count of refreshMessage calls in a row that found the queue empty; reset whenever a message
	 * is shown.
	 */
	private int emptyPolls = 0;

	private void loadQuestion() {
		Intent intent = getIntent();
		itemId = intent.getStringExtra("itid");

		TextView titleText = findViewById(R.id.textView2);
		TextView contentText = findViewById(R.id.textView1);
		ImageView questionImageView = findViewById(R.id.imageView3);
		messageText = findViewById(R.id.textViewmsg);

		findViewById(R.id.button1).setOnClickListener(
				new ServerConnectClickListener(this));
		findViewById(R.id.button2).setOnClickListener(
				new CloseClickListener(this));

		SQLiteDatabase database = openOrCreateDatabase("tldadatabase",
				Context.MODE_PRIVATE, null);
		Cursor cursor = database.rawQuery("select * from infodata where itid=?",
				new String[] { itemId });
		// Only the first matching row is read, and itid is the primary key so there is at most
		// one; with no row the layout's text stays and unlockFlag stays 0.
		if (cursor.moveToNext()) {
			titleText.setText(cursor.getString(1));
			contentText.setText("\n" + cursor.getString(2) + "\n");
			unlockFlag = cursor.getInt(4);

			String qimageurl = cursor.getString(6);
			byte[] m1 = cursor.getBlob(12);
			// The picture is shown and made clickable only when both the image URL and the stored
			// bytes are present; otherwise the view keeps what the layout gave it.
			if (qimageurl != null && !qimageurl.equals("") && m1 != null) {
				questionImageView.setImageBitmap(BitmapFactory.decodeByteArray(
						m1, 0, m1.length));
				questionImageView.setOnClickListener(new QuestionImageClickListener(this));
			}
		}
		cursor.close();
		database.close();
	}

	private String readField(String column, String id) {
		String value = "";
		SQLiteDatabase database = openOrCreateDatabase("tldadatabase",
				Context.MODE_PRIVATE, null);
		// The column name is spliced into the SQL text while the id is bound, so column must be
		// one of infodata's columns.
		Cursor cursor = database.rawQuery("select " + column
				+ " from infodata where itid=?", new String[] { id });
		if (cursor.moveToNext()) {
			value = cursor.getString(0);
		}
		cursor.close();
		database.close();
		// Gives an empty string when no row matches, and null when the stored value is null.
		return value;
	}

	final String getFetchTime(String id) {
		return readField("itgettime", id);
	}

	final int getLockState(String id) {
		// Integer.parseInt throws NumberFormatException on the empty string of a missing row and
		// on a null itlock.
		return Integer.parseInt(readField("itlock", id));
	}

	final void unlockRecord(String id) {
		SQLiteDatabase database = openOrCreateDatabase("tldadatabase",
				Context.MODE_PRIVATE, null);
		ContentValues cv = new ContentValues();
		// An itlock of 0 marks the answer unlocked; the list then shows such a row with
		// R.drawable.unlock, as QuestionTest checks.
		cv.put("itlock", 0);
		database.update("infodata", cv, "itid=?", new String[] { id });
		database.close();
	}

	final void openAnswer() {
		Intent i = new Intent();
		i.setClass(this, TldaAnswerActivity.class);
		i.putExtra("itid", itemId);
		startActivity(i);
	}

	final void enqueueMessage(String msg) {
		messageQueue.add(msg);
	}

	// Shows the next message; clears the line once the queue has stayed empty for a while
	final void refreshMessage() {
		// poll gives null on an empty queue rather than throwing, which leads into the clearing
		// branch.
		String message = messageQueue.poll();
		if (message != null) {
			emptyPolls = 0;
			messageText.setText(message);
		} else if (++emptyPolls == 9) {
			messageText.setText("");
		}
	}

	final String fetchPageText(String url) {
		// Uses the list screen's static download, so both screens fetch text the same way.
		return TldaListActivity.downloadText(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tlda_question);

		handler = new QuestionResultHandler(this);

		loadQuestion();

		Handler pollingHandler = new Handler();
		// The first poll runs one second after creation, on a Handler separate from the result
		// handler.
		pollingHandler.postDelayed(new QuestionPollingRunnable(this, pollingHandler), 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
