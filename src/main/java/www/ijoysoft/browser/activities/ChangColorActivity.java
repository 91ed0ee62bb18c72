/*
 * Shows a grid of theme colors and lets the user add picked images as custom themes. onCreate
 * calls initLayout, which picks one of four layouts by night mode and MainActivity.normalScreen,
 * tints the status bar, wires the title and grid listeners, then loads six built-in names and
 * binds them to a ColorGridAdapter. onActivityResult handles request codes 1 and 2 the same way:
 * it turns the returned Uri into a file path, appends it to the stored custom theme list and adds
 * one more grid entry.
 */
package www.ijoysoft.browser.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import www.ijoysoft.browser.adapter.ColorGridAdapter;
import www.ijoysoft.browser.util.AppSettings;
import util.WindowStyler;

public class ChangColorActivity extends Activity {

	private GridView colorGrid;
	ColorGridAdapter colorAdapter;
	private List colorNames;
	private ImageView titleBackImage;
	/**
	 * Returns null for a null Uri or an unknown scheme; with no scheme or "file" it uses the Uri
	 * path; with "content" it reads the MediaStore data column of the first row, returning null if
	 * there is no row or no column.
	 */
	public String getPathFromUri(Uri uri) {
		String path = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (scheme == null) {
				path = uri.getPath();
			} else if ("file".equals(scheme)) {
				path = uri.getPath();
			} else if ("content".equals(scheme)) {
				String[] colomns = {MediaStore.Images.Media.DATA};
				Cursor c = getContentResolver().query(uri, colomns, null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						int index = c.getColumnIndex(MediaStore.Images.Media.DATA);
						if (index > -1) {
							path = c.getString(index);
						}
					}
					// The cursor is closed whether or not a row was read.
					c.close();
				}
			}
		}
		return path;
	}
	private ImageView titleEditImage;
	RelativeLayout titleLayout;
	public void initLayout(){
		if(AppSettings.isNightMode()){
			 if(MainActivity.normalScreen){
			 setContentView(R.layout.change_color_activity_night);
			 }else{
			 setContentView(R.layout.change_color_activity_night_large);
			 }
		}else{
			 if(MainActivity.normalScreen){
			setContentView(R.layout.change_color_activity);
			 }else{
			 setContentView(R.layout.change_color_activity_large);
			 }
		}
		 if(Build.VERSION.SDK_INT >= 19) {
	     WindowStyler helper = new WindowStyler(this);
	     helper.setStatusBarTintEnabled(true);
	     helper.setStatusBarTint(AppSettings.getStatusBarTint(this));
		 }
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		colorGrid = (GridView) findViewById(R.id.gridview);
		titleEditImage = (ImageView) findViewById(R.id.title_edit);
		titleEditImage.setOnClickListener(new TitleEditClickListener(this));
		colorGrid.setOnItemClickListener(new ColorItemClickListener(this));
		titleBackImage = (ImageView) findViewById(R.id.title_back);
		titleBackImage.setOnClickListener(new ColorBackClickListener(this));
		// Names must exist before setupGrid builds the adapter, and setupGrid needs titleLayout,
		// which is looked up above.
		loadColorNames();
		setupGrid();
	}

	public void loadColorNames() {
		colorNames = new ArrayList();
		colorNames.add("Blue");
		colorNames.add("Black");
		colorNames.add("Green");
		colorNames.add("Pink");
		colorNames.add("Orange");
		colorNames.add("Cyan");
	}
	public void setupGrid() {
		int colorIndex;
		// Night mode passes -1 as the selected index; day mode passes the stored theme color
		// index.
		if (AppSettings.isNightMode()) {
			colorIndex = -1;
		} else {
			colorIndex = AppSettings.getThemeColorIndex();
		}
		AppSettings.applyThemeColor(titleLayout);
		colorAdapter = new ColorGridAdapter(this, colorNames, colorIndex,true);
		colorGrid.setAdapter(colorAdapter);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null) {
				// Append the picked image path to the stored custom themes
				List customThemes = new ArrayList();
				Uri uri = data.getData();
				String path = getPathFromUri(uri);
				// Existing entries are loaded first so saving the list keeps earlier custom themes
				// and adds the new path at the end.
				AppSettings.loadCustomThemes(customThemes);
				customThemes.add(path);
				AppSettings.saveCustomThemes(customThemes);
				// The suffix counts custom entries: with the six built-in names the first pick
				// gets 6 - 5 = 1, the next 7 - 5 = 2.
				colorNames.add("\u95bc\u5949\u4e9c\u9423\u70ac\u7a0a\u951f\ufffd" + (colorNames.size() - 5));
				// Tells the grid adapter the names changed so the new entry is shown.
				colorAdapter.notifyDataSetChanged();
				Log.i("changle-uri", uri + "");
			}
			break;
		case 2:
			if (data != null) {
				List customThemes = new ArrayList();
				Uri uri = data.getData();
				String path = getPathFromUri(uri);
				AppSettings.loadCustomThemes(customThemes);
				customThemes.add(path);
				AppSettings.saveCustomThemes(customThemes);
				colorNames.add("\u95bc\u5949\u4e9c\u9423\u70ac\u7a0a\u951f\ufffd" + (colorNames.size() - 5));
				colorAdapter.notifyDataSetChanged();
				Log.i("changle-uri2", uri + "");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initLayout();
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
}
