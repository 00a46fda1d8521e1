/*
 * Runs the app-update flow. It shows a prompt dialog, then a progress dialog with or without a
 * cancel button. Either progress dialog starts DownloadRunnable on a new thread. The download
 * thread and UpdateHandler share the progress value, the cancelled flag, progressBar and
 * progressDialog through package-private fields. progressBar and progressDialog must be set before
 * the download starts, because the handler's messages read them. When the stream ends, installApk
 * closes the dialog and opens the package installer on the downloaded file. On a failure, the
 * dialog closes with a toast instead.
 */
package com.veldetix.riddle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;

public class UpdateManager {

	private Context context;
	private Dialog promptDialog;
	private Thread downloadThread;
	Dialog progressDialog;
	ProgressBar progressBar;
	int progress;
	public String updateMessage = "有最新的软件包哦，亲快下载吧~";
	public String downloadUrl = "http://192.168.118.218/apk/test.jpg";
	/**
	 * The download loop checks this flag after each chunk it writes.
	 */
	boolean cancelled = false;

	public static String downloadDir = "/sdcard/updatedemo/";
	/**
	 * This is built once when the class loads, so later changes to downloadDir do not move it.
	 */
	public static String downloadPath = downloadDir + "UpdateDemoRelease.apk";

	/**
	 * Handler's no-argument constructor binds to the looper of the constructing thread and throws
	 * if that thread has none.
	 */
	Handler handler = new UpdateHandler(this);
	private Runnable downloadRunnable = new DownloadRunnable(this);

	public UpdateManager(Context context){
		this.context = context;
	}

	// The app's own files folder, so that no other app can change the package before it is installed
	public String getStoragePath(){
		return context.getFilesDir().getPath() + "/";
	}

	public void showUpdatePrompt(){
		buildUpdatePrompt();
	}

	private void buildUpdatePrompt(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMessage);
		builder.setPositiveButton("下载更新", new ConfirmClickListener(this));
		builder.setNegativeButton("以后再说", new DismissClickListener(this));
		promptDialog = builder.create();
		promptDialog.show();
	}

	final void showProgressDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progress, null);
		progressBar = v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new CancelDownloadClickListener(this));
		progressDialog = builder.create();
		progressDialog.show();
		// The download starts last, after progressBar and the dialog exist for the handler's
		// messages to use.
		startDownload();
	}

	public void showProgressWithoutCancel(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progress, null);
		progressBar = v.findViewById(R.id.progress);
		builder.setView(v);
		progressDialog = builder.create();
		progressDialog.show();
		startDownload();
	}

	private void startDownload(){
		// Each call makes a new thread around the same shared runnable.
		downloadThread = new Thread(downloadRunnable);
		downloadThread.start();
	}

	final void installApk(){
		// The dialog closes first, so it goes away even when the file is missing and the method
		// returns early.
		progressDialog.dismiss();
		File file = new File(downloadPath);
		if (!file.exists()){
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the activity start from a context that need not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + file.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
