/*
 * Builds a two-page settings screen whose values come from and are shown through AppSettings.
 * onCreate picks a day or night layout, tints the status bar on API 19 and up, then runs
 * initViews, refreshValues and bindListeners in that order. initViews inflates the normal and
 * senior pages, keeps their controls in fields and puts both pages into a CustomViewPager with
 * tab, page-change and back listeners. refreshValues fills labels and check boxes from stored
 * values before bindListeners attaches the listeners that react to changes. The two public label
 * setters map the same numeric codes as refreshValues.
 */
package www.ijoysoft.browser.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import com.prisario.browser.view.CustomViewPager;
import www.ijoysoft.browser.adapter.SettingsPagerAdapter;
import www.ijoysoft.browser.util.AppSettings;
import util.WindowStyler;

public class BaseSettingsActivity extends Activity {

	private RelativeLayout normalSettingLayout;
	private RelativeLayout seniorSettingLayout;
	View normalLine;
	View seniorLine;
	private ImageView backButton;
	private List pages;
	private SettingsPagerAdapter adapter;
	CustomViewPager viewPager;
	/**
	 * Set to this activity in onCreate before initViews runs, because initViews and bindListeners
	 * read resources and style check boxes through it.
	 */
	Context context;
	private RelativeLayout textSizeLayout;
	private RelativeLayout searchEngineLayout;
	private RelativeLayout cacheLayout;
	
	private RelativeLayout cookiesLayout;
	
	TextView normalText;
	TextView seniorText;
	private RelativeLayout titleLayout;
	
	private CheckBox clearCheckBox;
	private CheckBox enableFlashCheckBox;
	private CheckBox savePasswordCheckBox;
	private CheckBox javaCheckBox;
	private CheckBox enableCookiesCheckBox;
	private CheckBox windowCheckBox;
	
	private TextView textSizeText;
	private TextView searchEngineText;
	

	private void initViews() {
		normalLine = findViewById(R.id.normal_line);
		seniorLine = findViewById(R.id.senior_line);
		normalText = (TextView) findViewById(R.id.normal_text);
		seniorText = (TextView) findViewById(R.id.senior_text);
		// The normal tab starts highlighted and the senior tab greyed with a transparent
		// underline, matching the pager's first page; night mode uses fixed night colors,
		// otherwise the theme color from AppSettings.
		if(AppSettings.isNightMode()){
			normalLine.setBackgroundResource(R.color.style_night);
			normalText.setTextColor(context.getResources().getColor(R.color.style_night));
			seniorLine.setBackgroundResource(R.color.transle);
			seniorText.setTextColor(context.getResources().getColor(R.color.font_color_night));
		}else{
			AppSettings.applyThemeColor(normalLine);
			AppSettings.applyThemeTextColor(context,normalText);
			seniorLine.setBackgroundResource(R.color.transle);
			seniorText.setTextColor(Color.parseColor("#999999"));
		}
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		AppSettings.applyThemeColor(titleLayout);
		backButton = (ImageView) findViewById(R.id.back);
		
		normalSettingLayout = (RelativeLayout) findViewById(R.id.normal_setting);
		seniorSettingLayout = (RelativeLayout) findViewById(R.id.senior_setting);
		pages = new ArrayList();
		
		View normalView;
		View seniorView;
	    LayoutInflater inflater;
	    this.getLayoutInflater();
	    inflater = LayoutInflater.from(this);
		// Each page layout has a night and a day variant; the controls below are looked up by the
		// same ids in either variant.
		if(AppSettings.isNightMode()){
			normalView = inflater.inflate(R.layout.settings_night, null);
			seniorView = inflater.inflate(R.layout.senior_settings_night, null);
		}else{
			normalView = inflater.inflate(R.layout.settings, null);
			seniorView = inflater.inflate(R.layout.senior_settings, null);
		
		}
		
		textSizeLayout = (RelativeLayout) normalView.findViewById(R.id.text_size_layout);
		
		searchEngineLayout = (RelativeLayout) normalView.findViewById(R.id.search_engine_layout);
		
		cacheLayout = (RelativeLayout) normalView.findViewById(R.id.cache);
		clearCheckBox = (CheckBox) normalView.findViewById(R.id.clear_cb);
		enableFlashCheckBox = (CheckBox)normalView.findViewById(R.id.enable_flash_cb);
		textSizeText = (TextView) normalView.findViewById(R.id.text_size);
		searchEngineText = (TextView) normalView.findViewById(R.id.search_engine);
		
		
		savePasswordCheckBox = (CheckBox) seniorView.findViewById(R.id.save_password_cb);
		cookiesLayout = (RelativeLayout) seniorView.findViewById(R.id.cookies);
		javaCheckBox = (CheckBox) seniorView.findViewById(R.id.java_cb);
		enableCookiesCheckBox = (CheckBox) seniorView.findViewById(R.id.enable_cookies_cb);
		windowCheckBox = (CheckBox) seniorView.findViewById(R.id.window_cb);
		// Order sets the pager positions: page 0 is the normal settings view and page 1 the senior
		// one.
		pages.add(normalView);
		pages.add(seniorView);
		adapter = new SettingsPagerAdapter(pages);
		viewPager = (CustomViewPager) findViewById(R.id.viewpage);
		viewPager.setAdapter(adapter);
		// Tab, page-change and back listeners receive this activity so they can reach its fields
		// and methods.
		normalSettingLayout.setOnClickListener(new NormalSettingClickListener(this));
		seniorSettingLayout.setOnClickListener(new SeniorSettingClickListener(this));
		viewPager.setOnPageChangeListener(new SettingsPageChangeListener(this));
		backButton.setOnClickListener(new SettingsBackListener(this));
	}

	/**
	 * Copies stored settings into the controls; it runs before bindListeners so the setChecked
	 * calls below do not fire any change listener.
	 */
	private void refreshValues() {
		int textSize = AppSettings.getTextSize();
		// Codes 0 to 4 run from largest to smallest; any other value leaves the label as the
		// layout set it.
		switch(textSize){
		case 0:
			textSizeText.setText(R.string.set_largest);
			break;
		case 1:
			textSizeText.setText(R.string.set_large);
			break;
		case 2:
			textSizeText.setText(R.string.set_normal);
			break;
		case 3:
			textSizeText.setText(R.string.set_small);
			break;
		case 4:
			textSizeText.setText(R.string.set_smallest);
			break;
		}
		int searchEngine = AppSettings.getSearchEngine();
		// Codes 0 to 7 each pick a fixed engine name; a value outside that range leaves the label
		// unchanged.
		switch(searchEngine){
		case 0:
			searchEngineText.setText("Google");
			break;
		case 1:
			searchEngineText.setText("Bing");
			break;
		case 2:
			searchEngineText.setText("Yahoo");
			break;
		case 3:
			searchEngineText.setText("StartPage");
			break;
		case 4:
			searchEngineText.setText("DuckDuckGo");
			break;
		case 5:
			searchEngineText.setText("Baidu");
			break;
		case 6:
			searchEngineText.setText("Yandex");
			break;
		case 7:
			searchEngineText.setText("DuckDuckGo Lite");
			break;
		}
		clearCheckBox.setChecked(AppSettings.isClearEnabled());
		// Flash is shown as on for any mode above zero, so mode 0 is unchecked while 1 or 2 are
		// checked.
		enableFlashCheckBox.setChecked(AppSettings.getFlashMode()>0);		
		savePasswordCheckBox.setChecked(AppSettings.isSavePasswordEnabled());
		javaCheckBox.setChecked(AppSettings.isJavaScriptEnabled());
		enableCookiesCheckBox.setChecked(AppSettings.isCookiesEnabled());
		windowCheckBox.setChecked(AppSettings.isNewWindowEnabled());
	}

	/**
	 * Each check box gets the AppSettings style before its listener, and the row layouts get click
	 * listeners; every listener is handed this activity.
	 */
	private void bindListeners() {
		textSizeLayout.setOnClickListener(new TextSizeClickListener(this));
		searchEngineLayout.setOnClickListener(new SearchEngineClickListener(this));
		cacheLayout.setOnClickListener(new CacheClickListener(this));
		AppSettings.applyCheckBoxStyle(context, clearCheckBox);
		clearCheckBox.setOnCheckedChangeListener(new ClearCheckListener(this));
		AppSettings.applyCheckBoxStyle(context, enableFlashCheckBox);
		enableFlashCheckBox.setOnCheckedChangeListener(new FlashCheckListener(this));
		AppSettings.applyCheckBoxStyle(context, savePasswordCheckBox);
		savePasswordCheckBox.setOnCheckedChangeListener(new SavePasswordCheckListener(this));
		cookiesLayout.setOnClickListener(new CookiesClickListener(this));
		AppSettings.applyCheckBoxStyle(context, javaCheckBox);
		javaCheckBox.setOnCheckedChangeListener(new JavaCheckListener(this));
		AppSettings.applyCheckBoxStyle(context, enableCookiesCheckBox);
        enableCookiesCheckBox.setOnCheckedChangeListener(new CookiesCheckListener(this));
        AppSettings.applyCheckBoxStyle(context, windowCheckBox);
        windowCheckBox.setOnCheckedChangeListener(new WindowCheckListener(this));
	}

	/**
	 * Uses the same code-to-string mapping as refreshValues: for example 2 shows the normal size
	 * string, and 7 hits the default and changes nothing.
	 */
	public void setTextSizeLabel(int size){
		switch (size) {
		case 0:
			textSizeText.setText(R.string.set_largest);
			break;
		case 1:
			textSizeText.setText(R.string.set_large);
			break;
		case 2:
			textSizeText.setText(R.string.set_normal);
			break;
		case 3:
			textSizeText.setText(R.string.set_small);
			break;
		case 4:
			textSizeText.setText(R.string.set_smallest);
			break;

		default:
			break;
		}
	}

	/**
	 * Mirrors the engine mapping in refreshValues; an unknown code leaves the current text in
	 * place.
	 */
	public void setSearchEngineLabel(int engine){
		switch (engine) {
		case 0:
			searchEngineText.setText("Google");
			break;
		case 1:
			searchEngineText.setText("Bing");
			break;
		case 2:
			searchEngineText.setText("Yahoo");
			break;
		case 3:
			searchEngineText.setText("StartPage");
			break;
		case 4:
			searchEngineText.setText("DuckDuckGo");
			break;
		case 5:
			searchEngineText.setText("Baidu");
			break;
		case 6:
			searchEngineText.setText("Yandex");
			break;
		case 7:
			searchEngineText.setText("DuckDuckGo Lite");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if(AppSettings.isNightMode()){
			setContentView(R.layout.base_settings_night);
		}else{
			setContentView(R.layout.base_settings);
		}
		 // Status bar tinting is applied only on API level 19 and higher.
		 if(Build.VERSION.SDK_INT >= 19) {
	     WindowStyler helper = new WindowStyler(this);
	     helper.setStatusBarTintEnabled(true);
	     helper.setStatusBarTint(AppSettings.getStatusBarTint(this));
		 }
		// The three setup steps depend on each other: refreshValues and bindListeners use fields
		// that initViews fills, and the listeners come last.
		context = this;
		initViews();
		refreshValues();
		bindListeners();
	}
}
