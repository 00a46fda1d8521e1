package com.veldetix.riddle;

/**
 * Shared static state; FetchTokenRunnable writes currentDate and reads baseUrl and nowId from its
 * worker.
 */
public class AppConfig {

	// The riddle server; ends in "/" as the pages are appended to it
	public static String baseUrl = "http://localhost:8080/";

	// Server date (yyyyMMdd) from the last token
	public static String currentDate = "";

	// Fetch date of the newest riddle held
	public static String previousDate = "";

	// Server id of the newest riddle held
	public static String nowId = "0";

	public static int points = 0;

	// Set when a riddle was unlocked, so that the list shows it anew
	public static boolean listRefreshPending = false;
}
