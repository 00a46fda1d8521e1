/*
 * Lists the riddles stored in the local infodata table, newest itid first, thirty to a page, each
 * with a lock or unlock icon. On an empty table it seeds three bundled riddles. processResponse
 * turns one '|'-separated server record into a new row, downloading its pictures and storing them
 * as PNG bytes. loadItems fills the shared titles, lockStates and itemIds arrays, and refreshPage
 * and setupList turn them into adapter rows. Status text goes through a ring buffer that
 * enqueueMessage fills and updateStatus drains one message per call.
 */
package com.veldetix.riddle;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EncodingUtils;

public class TldaListActivity extends Activity {

	private UpdateManager updateManager;

	private SimpleAdapter adapter;

	/**
	 * Parallel arrays filled by loadItems in display order; index i in each refers to the same
	 * row. They are sized for at most 3000 rows.
	 */
	private String[] titles = new String[3000];
	int[] itemIds = new int[3000];
	private int[] lockStates = new int[3000];

	private ImageView prevButton = null;
	private ImageView refreshButton = null;
	private ImageView nextButton = null;
	private ListView listView = null;
	private TextView pageText = null;

	ArrayList listItems = new ArrayList();

	/**
	 * Cleared by fetchData so that repeated taps start only one token-fetch thread.
	 */
	boolean canFetch = true;

	String updateKey = "00000000000000";

	String serverResponse = "";

	private int itemCount = 0;
	private int pageCount = 1;
	int currentPage = 1;
	int pageSize = 30;

	// Ring buffer of status messages shown one at a time in messageText
	private String[] messageQueue = new String[108];
	/**
	 * queueHead is the next slot to read and queueTail the next to write; equal means empty.
	 * Indices wrap after queueCapacity, so slots 0–100 are used. One slot is kept free, so at most
	 * 100 messages wait.
	 */
	private int queueHead = 0;
	private int queueTail = 0;
	/**
	 * Counts empty polls in a row; any popped message resets it to 0.
	 */
	private int emptyPolls = 0;
	private int queueCapacity = 100;

	private TextView messageText = null;

	/**
	 * Set in loadItems from the newest row's itsid: 3 up to 120, 2 for 121–200, 1 above 200.
	 */
	int compressLevel = 3;

	int fetchCount = 0;
	int fetchState = 0;
	String fetchText = "";

	/**
	 * Opens the database for each call and inserts one row. It returns the new row id, or -1 on
	 * failure, as SQLiteDatabase.insert does.
	 */
	private long insertItem(String itname, String ittxt, String itda,
			int itok, String iticourl, String itimageurl1, String itimageurl2,
			String ithtmlurl1, String ithtmlurl2, String itother,
			String ittime, String itgettime, int itlock, byte[] itimage1,
			byte[] itimage2, int itsid) {

		SQLiteDatabase database = openOrCreateDatabase("tldadatabase",
				Context.MODE_PRIVATE, null);
		ContentValues cv = new ContentValues();

		cv.put("itname", itname);
		cv.put("ittxt", ittxt);
		cv.put("itda", itda);
		cv.put("itok", itok);
		cv.put("iticourl", iticourl);
		cv.put("itimageurl1", itimageurl1);
		cv.put("itimageurl2", itimageurl2);
		cv.put("ithtmlurl1", ithtmlurl1);
		cv.put("ithtmlurl2", ithtmlurl2);
		cv.put("itother", itother);
		cv.put("ittime", ittime);
		cv.put("itgettime", itgettime);
		cv.put("itlock", itlock);
		cv.put("itimage1", itimage1);
		cv.put("itimage2", itimage2);
		cv.put("itsid", itsid);

		long row = database.insert("infodata", null, cv);
		database.close();
		return row;
	}

	/**
	 * Each char is cut to its low byte before hashing, so chars above 0xFF lose their high byte.
	 * Each digest byte becomes two lowercase hex digits, e.g. 0x0a gives "0a", for 32 in all. It
	 * returns "" if MD5 is unavailable.
	 */
	public static String md5(String input) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] cs = input.toCharArray();
		byte[] bs = new byte[cs.length];
		for (int i = 0; i < cs.length; i++) {
			bs[i] = (byte) cs[i];
		}
		byte[] digest = md.digest(bs);

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			int num = digest[i] & 0xff;

			if (num < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(num));
		}
		return hexString.toString();
	}

	final void updateStatus() {

		// Clears the message line once the queue has stayed empty for a while
		String message = nextMessage();
		if (message.equals("")) {
			// The ninth empty poll in a row clears the line. Setting -60000 then holds off the
			// next clear until about 60009 more empty polls, unless a message resets the count.
			if (emptyPolls > 8) {
				emptyPolls = -60000;
				messageText.setText(message);
			}
		} else {
			messageText.setText(message);
		}
	}

	/**
	 * Pops one message, or returns "" when empty. A queued " " is not "", so it blanks the line at
	 * once.
	 */
	private String nextMessage() {
		String msg = "";
		if (queueHead == queueTail) {
			emptyPolls++;
			msg = "";
		} else {
			msg = messageQueue[queueHead];
			queueHead++;
			if (queueHead > queueCapacity) {
				queueHead = 0;
			}
			emptyPolls = 0;
		}
		return msg;
	}

	/**
	 * Clamps at page 1 with a notice. On a real move it queues " " to blank the old notice, and it
	 * rebuilds the page either way.
	 */
	final void prevPage() {
		currentPage--;
		if (currentPage < 1) {
			currentPage = 1;
			String msgp = "已经是第一页了哦！";
			enqueueMessage(msgp);
			Toast.makeText(this, msgp, Toast.LENGTH_SHORT).show();
		} else {
			enqueueMessage(" ");
		}
		refreshPage();
	}

	/**
	 * Clamps against the pageCount from the last refreshPage.
	 */
	final void nextPage() {
		currentPage++;
		if (currentPage > pageCount) {
			currentPage = pageCount;
			String msgl = "已经是最后一页了哦！";
			enqueueMessage(msgl);
			Toast.makeText(this, msgl, Toast.LENGTH_SHORT).show();
		} else {
			enqueueMessage(" ");
		}
		refreshPage();
	}

	/**
	 * setupList runs first because it creates the adapter and, through loadItems, sets
	 * AppConfig.points to the newest itsid that the hint check below reads. messageText is looked
	 * up before the first delayed status task, one second later.
	 */
	private void initViews() {

		prevButton = findViewById(R.id.imageView1);
		prevButton.setOnClickListener(new ListPrevClickListener(this));

		refreshButton = findViewById(R.id.imageView2);
		refreshButton.setOnClickListener(new ListRefreshClickListener(this));

		nextButton = findViewById(R.id.imageView3);
		nextButton.setOnClickListener(new ListNextClickListener(this));

		pageText = findViewById(R.id.textView2);

		messageText = findViewById(R.id.textViewmsg);

		setupList();

		Handler vHandler = new Handler();
		vHandler.postDelayed(new ListRefreshTask(this, vHandler), 1000);

		refreshHandler = new ListMessageHandler(this);

		refreshData();

		new Thread(new FetchUpdateRunnable(this)).start();

		if (AppConfig.points < 25) {

			String msgFetchNewItems = "点击获取最新谜题，每天可以获取多道新谜题哦！";
			enqueueMessage(msgFetchNewItems);
		}

	}

	final void enqueueMessage(String msg) {
		int nextTail = queueTail + 1;
		// Example: with head 0 and tail 100, nextTail wraps to 0, equals head, and the message is
		// dropped.
		if (nextTail > queueCapacity) {
			nextTail = 0;
		}
		// Drops the message when the queue is full
		if (nextTail != queueHead) {
			messageQueue[queueTail] = msg;
			queueTail = nextTail;
		}
	}

	/**
	 * Returns 1 when a row was inserted, 2 for "datanone", 3 for "serverisbusy", and 0 for empty,
	 * short (under 20 chars) or malformed input or a failed picture download. A non-numeric field
	 * 0 or 4 makes Integer.parseInt throw, and the exception propagates.
	 */
	final int processResponse(String msg) {
		int result = 0;

		if (msg == null || msg.equals("")) {
			result = 0;
		} else if (msg.equals("datanone")) {
			result = 2;
		} else if (msg.equals("serverisbusy")) {
			result = 3;
		} else if (msg.length() < 20) {
			result = 0;
		} else {

			// One item is sent as 12 '|'-separated fields
			String[] itemparts = msg.split("\\|");
			if (itemparts.length != 12) {
				result = 0;
			} else {


				Bitmap qim = null;
				byte[] m1 = null;
				ByteArrayOutputStream baos1 = null;
				// Only a URL longer than ten characters is fetched. If it is fetched and fails,
				// the whole record is rejected before any insert.
				if (itemparts[6].length() > 10) {
					qim = downloadBitmap(itemparts[6]);
					if (qim != null) {

						baos1 = new ByteArrayOutputStream();
						qim.compress(Bitmap.CompressFormat.PNG, 100, baos1);
						m1 = baos1.toByteArray();
						try {
							baos1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						result = 0;
						return result;
					}
				}

				Bitmap am = null;
				byte[] m2 = null;
				ByteArrayOutputStream baos2 = null;

				if (itemparts[8].length() > 10) {
					am = downloadBitmap(itemparts[8]);
					if (am != null) {

						baos2 = new ByteArrayOutputStream();
						am.compress(Bitmap.CompressFormat.PNG, 100, baos2);
						m2 = baos2.toByteArray();
						try {
							baos2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						result = 0;
						return result;
					}
				}

				// The new row's fetch-time column gets AppConfig.currentDate.
				AppConfig.previousDate = AppConfig.currentDate;

				// The message order differs from the column order: field 8 goes to itimageurl2,
				// fields 7 and 9 to the html columns, field 11 to itother and 10 to ittime. itlock
				// is always 1.
				insertItem(itemparts[1], itemparts[2],
						itemparts[3], Integer.parseInt(itemparts[4]),
						itemparts[5], itemparts[6], itemparts[8],
						itemparts[7], itemparts[9], itemparts[11], itemparts[10],
						AppConfig.previousDate, 1, m1, m2, Integer.parseInt(itemparts[0]));

				result = 1;
				return result;
			}
		}

		return result;
	}

	/**
	 * Example: 65 rows give fullPages 2, remainder 5, so pageCount is 3. Page 3 then uses skip 60
	 * and take min(89, 64) = 64, showing 5 rows. With 0 rows, take is -1 and the loop adds
	 * nothing. currentPage itself is not clamped here.
	 */
	final void refreshPage() {
		itemCount = loadItems();

		int fullPages = itemCount / pageSize;
		if (fullPages == 0) {
			pageCount = 1;
		} else {
			pageCount = fullPages;
			if (itemCount % pageSize != 0) {
				pageCount = fullPages + 1;
			}
		}

		int skip = (currentPage - 1) * pageSize;
		int take = skip + pageSize - 1;

		if (take >= itemCount) {
			take = itemCount - 1;
		}

		listItems.clear();

		for (int i = skip; i < take + 1; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			if (lockStates[i] == 0) {
				m.put("image", R.drawable.unlock);
			} else {
				m.put("image", R.drawable.lock);
			}
			m.put("title", titles[i]);
			listItems.add(m);
		}
		adapter.notifyDataSetChanged();

		pageText.setText("第 " + currentPage + "/" + pageCount + " 页");
	}

	private void setupList() {
		listView = findViewById(R.id.listView1);

		int len = loadItems();
		if (len <= 0) {
			insertDefaultQuestions();

			len = loadItems();
		}

		// Adds just the first row so the adapter starts non-empty. This relies on seeding having
		// left at least one row, and refreshPage rebuilds the list right after.
		for (int i = 0; i < 1; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			if (lockStates[i] == 0) {
				m.put("image", R.drawable.unlock);
			} else {
				m.put("image", R.drawable.lock);
			}
			m.put("title", titles[i]);
			listItems.add(m);
		}

		// The adapter keeps this listItems list; refreshPage clears and refills the same list and
		// calls notifyDataSetChanged, so it must never be replaced.
		adapter = new SimpleAdapter(this, listItems, R.layout.mylist,
				new String[] { "image", "title" }, new int[] { R.id.image,
						R.id.title });

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemClickListener(this));

		refreshPage();

	}

	/**
	 * Re-encodes the bundled question and answer drawables as PNG blobs and reads the text from
	 * raw resources.
	 */
	private void insertDefaultQuestion1() {

		Bitmap qim = BitmapFactory.decodeResource(getResources(),
				R.drawable.q1pic);

		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

		qim.compress(Bitmap.CompressFormat.PNG, 100, baos1);
		byte[] m1 = baos1.toByteArray();

		Bitmap am = BitmapFactory.decodeResource(getResources(),
				R.drawable.a1pic);

		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();

		am.compress(Bitmap.CompressFormat.PNG, 100, baos2);
		byte[] m2 = baos2.toByteArray();

		try {
			baos1.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			baos2.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String t = "两个间谍";
		String q = readRawResource(R.raw.q1);
		String a = readRawResource(R.raw.a1);
		insertItem(t, q, a, 0, "", "http://www.puzzlehost.example", "http://www.puzzlehost.example", "", "", "",
				"", "20150201", 1, m1, m2, 1);
	}

	/**
	 * Riddle 2 has empty picture URLs and null blobs, so the picture screens show nothing for it.
	 */
	private void insertDefaultQuestion2() {

		String t = "杀死弟弟的凶手";
		String q = readRawResource(R.raw.q2);
		String a = readRawResource(R.raw.a2);
		insertItem(t, q, a, 0, "", "", "", "", "", "", "",
				"20150201", 1, null, null, 2);
	}

	private void insertDefaultQuestion3() {

		Bitmap qim = BitmapFactory.decodeResource(getResources(),
				R.drawable.q3pic);

		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();

		qim.compress(Bitmap.CompressFormat.PNG, 100, baos1);
		byte[] m1 = baos1.toByteArray();

		Bitmap am = BitmapFactory.decodeResource(getResources(),
				R.drawable.a3pic);


		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();

		am.compress(Bitmap.CompressFormat.PNG, 100, baos2);
		byte[] m2 = baos2.toByteArray();

		try {
			baos1.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			baos2.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String t = "从树上掉下来的男人";
		String q = readRawResource(R.raw.q3);
		String a = readRawResource(R.raw.a3);
		insertItem(t, q, a, 0, "", "http://www.puzzlehost.example", "http://www.puzzlehost.example", "", "", "",
				"", "20150201", 1, m1, m2, 3);
	}

	/**
	 * The itsid values follow the riddle numbers, not this insertion order.
	 */
	private void insertDefaultQuestions() {


		insertDefaultQuestion2();

		insertDefaultQuestion1();

		insertDefaultQuestion3();

	}

	/**
	 * The status message is queued and toasted before the thread starts, so feedback shows even if
	 * the fetch is slow.
	 */
	final void fetchData() {
		if (canFetch) {

			canFetch = false;

			String msgServerStatus = "正在尝试连接服务器，请稍后……";
			enqueueMessage(msgServerStatus);
			Toast.makeText(this, msgServerStatus, Toast.LENGTH_SHORT).show();

			new Thread(new FetchTokenRunnable(this)).start();
		}

	}

	/**
	 * Sizes the buffer from available(), reads once and decodes UTF-8. Any exception yields "".
	 */
	public String readRawResource(int resourceId) {
		String res = "";
		try {
			InputStream is1 = getResources().openRawResource(resourceId);
			int length = is1.available();
			byte[] buffer1 = new byte[length];
			is1.read(buffer1);
			res = EncodingUtils.getString(buffer1, "UTF-8");
			is1.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public void refreshData() {
	}

	/**
	 * Returns the number of rows loaded. Row 0, the highest itid, also sets
	 * AppConfig.previousDate, nowId and points, and compressLevel; e.g. itsid 150 gives points 150
	 * and compressLevel 2.
	 */
	public int loadItems() {
		SQLiteDatabase database = openOrCreateDatabase("tldadatabase",
				Context.MODE_PRIVATE, null);
		Cursor cursor = database
				.rawQuery(
						"select itid,itname,itlock,itgettime,itsid from infodata order by itid desc",
						null);
		int i = 0;
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			int lockState = cursor.getInt(2);

			titles[i] = name;
			lockStates[i] = lockState;

			int itemId = cursor.getInt(0);
			itemIds[i] = itemId;

			if (i == 0) {

				AppConfig.previousDate = cursor.getString(3);
				int newestId = cursor.getInt(4);

				AppConfig.nowId = "" + newestId;

				AppConfig.points = newestId;

				compressLevel = 3;
				if (newestId > 120) {
					compressLevel = 2;
				}
				if (newestId > 200) {
					compressLevel = 1;
				}
			}

			i++;
		}

		cursor.close();
		database.close();

		return i;
	}

	/**
	 * Expects seven '|' fields: [2] is the mode, [3] the download URL, [4] a path that gives the
	 * file name, and [5] the message. Mode "0" prompts and "100" shows progress with no cancel;
	 * any other value does nothing. Exceptions are swallowed.
	 */
	public void handleUpdate(String serverResponse) {
		try {
			if (serverResponse != null && !serverResponse.equals("")) {
				if (serverResponse.length() >= 20) {
					String[] updateParts = serverResponse.split("\\|");
					if (updateParts.length == 7) {
						// Keeps only the last name component, so "a/b/app.apk" saves as "app.apk"
						// inside updatafiletlda/. An empty name, "." or ".." stops the update.
						String fileName = new File(updateParts[4]).getName();
						if (fileName.equals("") || fileName.equals(".")
								|| fileName.equals("..")) {
							return;
						}
						updateManager = new UpdateManager(
								this);
						updateManager.updateMessage = updateParts[5];
						updateManager.downloadUrl = updateParts[3];
						UpdateManager.downloadDir = updateManager
								.getStoragePath() + "updatafiletlda/";
						UpdateManager.downloadPath = UpdateManager.downloadDir
								+ fileName;

						if (updateParts[2].equals("0")) {
							updateManager.showUpdatePrompt();
						}

						if (updateParts[2].equals("100")) {
							updateManager.showProgressWithoutCancel();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null for a malformed URL, an I/O failure or data BitmapFactory cannot decode.
	 */
	public Bitmap downloadBitmap(String url) {
		URL imgUrl = null;
		try {
			imgUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (imgUrl == null) {
			return null;
		}
		Bitmap bitmap = null;

		try {
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Counts rows whose fetch-time column equals time by stepping through the cursor.
	 */
	public int countByTime(String time) {
		int count = 0;
		SQLiteDatabase database = openOrCreateDatabase("tldadatabase",
				Context.MODE_PRIVATE, null);
		Cursor cursor = database.rawQuery("select * from infodata where itgettime=?",
				new String[] { time });

		while (cursor.moveToNext()) {
			count++;
		}

		cursor.close();
		database.close();
		return count;
	}

	/**
	 * On an I/O error partway through, the text read so far is returned.
	 */
	public static String downloadText(String url) {

		String result = "";

		try {
			URL textUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) textUrl.openConnection();

			conn.connect();

			conn.getContentLength();

			InputStream ins = conn.getInputStream();

			// Decoded as a stream, so that a character split between two reads stays whole
			InputStreamReader reader = new InputStreamReader(ins, "UTF-8");

			final char[] buffer = new char[1024];

			int numRead = reader.read(buffer);

			while (numRead != -1) {
				String text = new String(buffer, 0, numRead);
				result = result + text;
				numRead = reader.read(buffer);
			}
			ins.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Uses an 8 s connect and a 10 s read timeout. Lines are rejoined with "\n", so a trailing
	 * newline is dropped. Any failure returns "".
	 */
	public String postRequest(String urlStr) {
		String backMsg = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			int HttpConnectionTimeout = 8 * 1000;
			int HttpSocketTimeout = 10 * 1000;

			HttpConnectionParams.setConnectionTimeout(httpParameters,
					HttpConnectionTimeout);

			HttpConnectionParams.setSoTimeout(httpParameters,
					HttpSocketTimeout);

			HttpPost httpPost = new HttpPost(urlStr);

			HttpResponse response = httpClient.execute(httpPost);

			InputStream ins = response.getEntity().getContent();

			BufferedReader buffer = new BufferedReader(new InputStreamReader(
					ins, "utf-8"));
			StringBuilder resultBuffer = new StringBuilder();
			String line;
			if ((line = buffer.readLine()) != null) {
				resultBuffer.append(line);
				while ((line = buffer.readLine()) != null) {
					resultBuffer.append("\n" + line);
				}
			}
			ins.close();
			backMsg = resultBuffer.toString();
		} catch (Exception e) {
		}
		return backMsg;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tlda_list);

		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Set in initViews to a ListMessageHandler holding this activity.
	 */
	Handler refreshHandler;
}
