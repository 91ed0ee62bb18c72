/*
 * Lists downloaded files in a themed screen with a selection bar at the bottom. onCreate inflates
 * a day or night layout and reads the download directory from the "settings" preferences,
 * defaulting to the standard downloads directory name. It then tints the status bar on API 19 and
 * up and wires the title, bottom-bar and list listeners. The file list is loaded by FileLoadTask,
 * posted to a Handler so it runs after onCreate returns. refreshFileList reloads the list from
 * AppSettings into the adapter, and touches the activity receives hide the bottom window.
 */
package www.ijoysoft.browser.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.explorer.web.browser.R;

import java.util.List;

import www.ijoysoft.browser.adapter.DownloadFileAdapter;
import www.ijoysoft.browser.util.AppSettings;
import util.WindowStyler;

public class DownloadFileActivity extends Activity{
	DownloadFileActivity activity;
	ListView fileList;
	List files;
	DownloadFileAdapter fileAdapter;
	FileScanner fileScanner;
	LinearLayout bottomWindow;
	 private LinearLayout okLayout;
	 TextView deleteText;
	 TextView titleOkText;
	 private LinearLayout closeLayout;
	private String downloadPath;
	TextView noDataText;
	/**
	 * Both start cleared: selecting is false and selectedPosition is -1.
	 */
	boolean selecting = false;
	TextView clearText;
	private int selectedPosition = -1;
	private ImageView titleBackImage;
	


	/**
	 * Replaces the adapter's files with a fresh list from AppSettings, then redraws the list.
	 */
	public void refreshFileList() {
		fileAdapter.setFiles(AppSettings.getDownloadFiles(this));
		fileAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view;
		// The view is inflated here and only set as content after super.onCreate, once the
		// download path has been read.
		if(AppSettings.isNightMode()){
		this.getLayoutInflater();
		LayoutInflater factory = LayoutInflater.from(this);
	    view = factory.inflate(R.layout.download_file_activity_night, null);}
		else{
		this.getLayoutInflater();
		LayoutInflater factory = LayoutInflater.from(this);
	    view = factory.inflate(R.layout.download_file_activity, null);
		}
		activity = this;
		super.onCreate(savedInstanceState);
		downloadPath = this.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(
				"download", Environment.DIRECTORY_DOWNLOADS);
		setContentView(view);
		 if(Build.VERSION.SDK_INT >= 19) {
	     WindowStyler helper = new WindowStyler(this);
	     helper.setStatusBarTintEnabled(true);
	     helper.setStatusBarTint(AppSettings.getStatusBarTint(this));
		 }
		AppSettings.applyThemeColor((RelativeLayout) findViewById(R.id.title_layout ));
		clearText = (TextView) findViewById(R.id.clear_text);
		bottomWindow = (LinearLayout) findViewById(R.id.bottom_window);
		okLayout = (LinearLayout) findViewById(R.id.ok);
		okLayout.setOnClickListener(new FileOkClickListener(this));
		closeLayout = (LinearLayout) findViewById(R.id.close);
		closeLayout.setOnClickListener(new FileCloseClickListener(this));
		clearText = (TextView) findViewById(R.id.clear_text);
		// Starts in the browsing state: the clear action is shown, while delete and the title OK
		// action are hidden.
		clearText.setVisibility(View.VISIBLE);
		clearText.setOnClickListener(new FileClearClickListener(this));
		deleteText = (TextView) findViewById(R.id.delete_text);
		deleteText.setVisibility(View.GONE);
		deleteText.setOnClickListener(new FileDeleteClickListener(this));
		titleOkText = (TextView) findViewById(R.id.title_ok);
		titleOkText.setVisibility(View.GONE);
		titleOkText.setOnClickListener(new FileTitleOkClickListener(this));
		fileList = (ListView) findViewById(R.id.file_list);
		noDataText = (TextView) findViewById(R.id.no_data_text);
		// The Handler is bound to the main thread's looper, so the load runs on a later pass of
		// the message loop, after the listeners below are attached.
		new Handler().post(new FileLoadTask(activity));
		fileList.setOnItemClickListener(new FileItemClickListener(this));
		fileList.setOnItemLongClickListener(new FileItemLongClickListener(this));
		titleBackImage = (ImageView) findViewById(R.id.title_back);
		titleBackImage.setOnClickListener(new FileBackClickListener(this));
	} 
	
	@Override
	protected void onDestroy() {
		// Hides the bottom window before the activity is torn down.
		bottomWindow.setVisibility(View.GONE);
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.a.a.b.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.a.a.b.b(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		bottomWindow.setVisibility(View.GONE);
		return super.onTouchEvent(event);
	}
}
