/*
 * Configures a newly placed memo widget. It reads the widget id from the launching intent, lets
 * the user pick a memo style, then starts Drawd for a result with the chosen drawable and the
 * widget id. When Drawd returns RESULT_OK with a saved file name, the image is scanned, decoded at
 * half size and put into the widget with a click intent to ModifyActivity, and the activity
 * finishes with RESULT_OK. The wallpaper buttons share the same listener but only set the system
 * wallpaper and keep this screen open. Back cancels, and onDestroy strips drawables from the view
 * tree and destroys the banner ad.
 */
package jp.co.ixterex.memo.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;

public class MyWidgetConfigure extends Activity {

	private Context context;
	/**
	 * Stays INVALID_APPWIDGET_ID when the intent carries no extras, and is then passed to Drawd
	 * and used for the widget update unchanged.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private AppWidgetManager appWidgetManager;
	/**
	 * Built once in onCreate and filled in onActivityResult before being sent to the widget.
	 */
	private RemoteViews views;
	private ImageButton button;
	private File fout;
	/**
	 * This default style is passed to Drawd until a style button is clicked; the buttons only ever
	 * set the light variants.
	 */
	private int layoutId = R.drawable.applememo;
	protected static final String ACTION_MY_CLICK = "jp.co.ixterex.memo.android.action.click";

	private WallpaperManager mWM;
	AdView adView;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Style buttons fall through to the Drawd launch below. Wallpaper buttons return
			// early, so no drawing screen opens. Any other id launches Drawd with the current
			// layoutId.
			switch (v.getId()) {
			case R.id.conf_apple:
				Log.v("Tag", "click apple");
				layoutId = R.drawable.applememo_light;
				break;
			case R.id.conf_bear:
				Log.v("Tag", "click bear");
				layoutId = R.drawable.bear_memo_light;
				break;
			case R.id.conf_leaf:
				Log.v("Tag", "click leaf");
				layoutId = R.drawable.leaf_memo_light;
				break;
			case R.id.conf_flour:
				Log.v("Tag", "click flour");
				layoutId = R.drawable.flour_memo_light;
				break;
			case R.id.conf_butterfly:
				layoutId = R.drawable.butterfly_memo_light;
				break;
			case R.id.conf_biscuit:
				layoutId = R.drawable.biscuit_light;
				break;
			case R.id.conf_pink:
				layoutId = R.drawable.pink_light;
				break;
			case R.id.conf_blue:
				layoutId = R.drawable.blue_light;
				break;
			case R.id.btn_wall_tree:
				// A failed setResource is only printed, and the toast still appears.
				try {
					mWM.setResource(R.drawable.wall_tree);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Toast.makeText(context, getString(R.string.set_wall),
						Toast.LENGTH_SHORT).show();
				return;
			case R.id.btn_wall_cafe:
				Log.v("Tag", "click cafe 2");
				// Unlike the other wallpaper buttons, an IOException here returns before the
				// toast.
				try {
					mWM.setResource(R.drawable.wall_cafe);
					Log.v("Tag", "click cafe 3");
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				Toast.makeText(context, getString(R.string.set_wall),
						Toast.LENGTH_SHORT).show();
				return;

			case R.id.btn_wall_flower:
				try {
					mWM.setResource(R.drawable.wall_flower);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Toast.makeText(context, getString(R.string.set_wall),
						Toast.LENGTH_SHORT).show();
				return;
			case R.id.btn_wall_green:
				try {
					mWM.setResource(R.drawable.wall_green);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Toast.makeText(context, getString(R.string.set_wall),
						Toast.LENGTH_SHORT).show();
				return;
			case R.id.btn_wall_pink:
				try {
					mWM.setResource(R.drawable.wall_pink);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Toast.makeText(context, getString(R.string.set_wall),
						Toast.LENGTH_SHORT).show();
				return;
			default:
				break;

			}
			Log.v("Tag", "click 1");
			Intent intentDraw = new Intent(MyWidgetConfigure.this,
					Drawd.class);

			intentDraw.putExtra("layoutId", layoutId);
			intentDraw.putExtra("mWidgetId", mAppWidgetId);

			// Uses request code 0; onActivityResult checks only the result code.
			startActivityForResult(intentDraw, 0);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		Log.v("Tag", "create");
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Log.v("Tag", "create if");
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		setContentView(R.layout.configure);

		button = (ImageButton) findViewById(R.id.conf_apple);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.conf_bear);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.conf_leaf);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.conf_flour);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.conf_butterfly);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.conf_pink);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.conf_blue);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.conf_biscuit);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.btn_wall_cafe);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.btn_wall_flower);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.btn_wall_green);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.btn_wall_pink);
		button.setOnClickListener(listener);
		button = (ImageButton) findViewById(R.id.btn_wall_tree);
		button.setOnClickListener(listener);

		appWidgetManager = AppWidgetManager.getInstance(this);
		views = new RemoteViews(getPackageName(),
				R.layout.my_appwidget_layout);

		mWM = WallpaperManager.getInstance(this);
		// The banner is added to LinearLayout01 before the request is loaded, and is destroyed in
		// onDestroy.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout01);

		AdRequest request = new AdRequest();
		layout.addView(adView);
		request.setGender(AdRequest.Gender.FEMALE);
		adView.loadAd(request);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.v("Tag", "on ActivityResult!!!!!!!!!!!!");
		// Any result other than RESULT_OK, including a cancel from Drawd, leaves this activity
		// open on the style screen.
		if (resultCode == RESULT_OK) {
			// Drawd must return the saved file path under the memoName extra, because getExtras()
			// is dereferenced without a check.
			String memoFileName = data.getExtras().getString("memoName");
			// A media scan of the newly saved memo file makes it show up.
			MediaScannerConnection.scanFile(this, new String[] { memoFileName }, null, null);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes every second pixel in each direction; for example, an 800x600 file becomes
			// 400x300.
			options.inSampleSize = 2;

			Bitmap bitmap = BitmapFactory.decodeFile(
					memoFileName, options);

			views.setImageViewBitmap(R.id.memo_image, bitmap);

			Intent intent = new Intent(context, ModifyActivity.class);

			intent.putExtra("appWidgetId", mAppWidgetId);
			// The widget id as request code keeps a distinct PendingIntent for each widget.
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					mAppWidgetId, intent, 0);
			views.setOnClickPendingIntent(R.id.memo_image,
					pendingIntent);

			appWidgetManager.updateAppWidget(mAppWidgetId, views);

			Intent resultValue = new Intent();

			// The key is the string value of AppWidgetManager.EXTRA_APPWIDGET_ID, which the widget
			// host reads from a configuration result.
			resultValue.putExtra("appWidgetId", mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			// decodeFile returns null when the file cannot be decoded, so the recycle is guarded;
			// it runs only after updateAppWidget has been called.
			if (bitmap != null) {
				bitmap.recycle();
			}
			finish();
		}

	}// アクティビティ呼び出し終了

	// 戻るボタンの処理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back sets RESULT_CANCELED before finishing and returns false rather than passing the key
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 戻るボタンの判定
			setResult(RESULT_CANCELED);
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return (ret);
	}

	// 開放

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup starts at configureLayout and walks the whole tree below it.
		final View rootView = findViewById(R.id.configureLayout);
		cleanupView(rootView);
		adView.destroy();
	}

	/**
	 * Clears type-specific drawables first, then the background of every view, then recurses into
	 * the children of any ViewGroup, so nested buttons and images are cleared too.
	 */
	private void cleanupView(final View view) {

		if (view instanceof ImageButton) { // ImageButton

			ImageButton ib = (ImageButton) view;
			ib.setImageDrawable(null);
		} else if (view instanceof ImageView) { // ImageView
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
		} else if (view instanceof SeekBar) { // SeekBar

			SeekBar sb = (SeekBar) view;
			sb.setProgressDrawable(null);
			sb.setThumb(null);
		} else if (view instanceof ScrollView) {
			// background in content view
			ScrollView sv = (ScrollView) view;
			sv.setBackgroundDrawable(null);
		}

		view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) { // ViewGroup

			final ViewGroup vg = (ViewGroup) view;
			final int size = vg.getChildCount();

			for (int i = 0; i < size; ++i) {
				cleanupView(vg.getChildAt(i));
			}
		}

	}

	// Opens the app's web page in a browser
	public void OnLogoClicked(View v) {
		Uri uri = Uri.parse("http://memo-widget.example/app");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);

	}
}
