/*
 * Runs the drawing screen: the user draws on a HandView, the result is saved as a PNG, recorded in
 * the database and handed back to the calling activity. onCreate reads the layout id and widget id
 * from the intent extras, opens the database and restores the pen color and width from
 * preferences. The color button opens a dialog: its color buttons call onPenConf, which changes
 * the shared color field, and its radio group changes the width right away. onClickSaveButton has
 * HandView write the file, inserts a MemoData row and returns the path. onDestroy saves the color
 * and width again and releases the database, drawables and ad view.
 */
package jp.co.ixterex.memo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Locale;

import jp.co.ixterex.memo.android.database.DatabaseDao;
import jp.co.ixterex.memo.android.database.DatabaseOpenHelper;
import jp.co.ixterex.memo.android.database.MemoData;

/**
 * アプリ面での，描画画面のクラス
 */
public class Drawd extends Activity {
	//ウィジット用のサイズ変更の必要性を格納
	private boolean changedOnce = false;
	//ペンとスタンプの色
	private int color = Color.BLACK;
	//ペンの太さ
	private int lineWidth = 3;
	//ウィジットID
	private int mAppWidgetId;
	//アラートダイアログ
	private AlertDialog.Builder builder;
	//ペンのコンフィグの画面
	private View penConfView;
	//スタンプのビュー
	private View stampConfView;
	//実際の描画画面
	private HandView drawView;
	//ウィジット用のサイズ変更のようのリスナ
	private LinearLayout layout;
	//購入ボタン
	private ImageView buyButton;
	//色の画像
	private View colorImage;
	/**
	 * Disabled as soon as a save starts and never enabled again here, because the activity
	 * finishes on both the success and the failure path.
	 */
	private ImageView setButton;
	//色の情報をアプリ終了時にセーブする
	SharedPreferences pref;
	//プリファレンス用の変数
	SharedPreferences.Editor editor;
	//プリファレンス用のキー
	private static final String PREF_KEY= "preferenceTest";
	//幅に関するキー
	private static final String KEY_WIDTH= "width";
	//色に関するキー
	private static final String KEY_COLOR= "color";
	//ラジオボタン
	RadioGroup radioGroup;
	//ラジオボタン
	RadioButton radioButton;

	//RemoteViewの使用
	private RemoteViews views;

	private AppWidgetManager appWidgetManager;

	/**
	 * helper, db and databaseDao are created in onCreate and used by onClickSaveButton; onDestroy
	 * closes them.
	 */
	private DatabaseOpenHelper helper = null;
	private SQLiteDatabase db     = null;
	private DatabaseDao databaseDao = null;

	private View strokeConfView;

	private int maxNum = 20;

	/**
	 * width and height are replaced by the measured layout size in onWindowFocusChanged.
	 */
	private int width=LinearLayout.LayoutParams.WRAP_CONTENT;
	private int height=-5;
	private String bitmap;
	/**
	 * Replaced by the "layoutId" extra in onCreate.
	 */
	private int layoutId = R.drawable.applememo;

	//広告用
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//ウィジットの情報
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the key is missing; 0 matches no case in SetBackgroundLayout, so
		// the background stays as it is.
		layoutId = extras.getInt("layoutId");
		mAppWidgetId = extras.getInt("mWidgetId");
		// Must run before any findViewById call, or those lookups find nothing.
		setContentView(R.layout.draw);


		//--DB関連
		helper = new DatabaseOpenHelper(this);
		db = helper.getWritableDatabase();
		databaseDao = new DatabaseDao(db);
		//--DB関連

		drawView = (HandView)findViewById(R.id.view_draw_note);
		buyButton = (ImageButton)findViewById(R.id.imageButton1);
		// Only an exact ja_JP default locale keeps the default buy image; a locale such as en_US,
		// or plain "ja" with no country, gets the admob_en image.
		if (!java.util.Locale.JAPAN.equals(java.util.Locale.getDefault())) {
			buyButton.setBackgroundResource(R.drawable.admob_en);
		}
		layout = (LinearLayout)findViewById(R.id.layout_draw);
		// drawView must already be assigned, because this call sets its background.
		SetBackgroundLayout(layoutId);

		setButton = (ImageView)findViewById(R.id.btn_menu_set);
		pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
		//プリファレンスから情報を読み取り．なければBLACKとする．
		color = pref.getInt(KEY_COLOR, Color.BLACK);
		// The default of 3 matches radio0 in the pen dialog.
		lineWidth = pref.getInt(KEY_WIDTH, 3);
		Log.v("MemoApp", "color +width"+color+width);
		// Passes the restored values to the view so that the first stroke already uses them.
		drawView.setWidth(lineWidth);
		drawView.setColor(color);

		//--AD関連
		//広告のビューをインスタンス化
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout_ad = (LinearLayout)findViewById(R.id.drawview);

		//広告のリクエスト
		AdRequest req = new AdRequest();
		// The ad is added and loaded only if the layout contains the drawview container.
		if(null != layout_ad)
		{
			layout_ad.addView(adView);
			req.setGender(AdRequest.Gender.FEMALE);
			adView.loadAd(req);
		}
	}

	/**
	 * レイアウトを変更する．
	 * @param id
	 */
	void SetBackgroundLayout(int id)
	{
		// Maps each "_light" id from the caller to its full drawable, for example bear_memo_light
		// gives bear_memo; any other id leaves the background unchanged.
		switch(id)
		{
		case R.drawable.applememo_light:
			drawView.setBackgroundResource(R.drawable.applememo);
			break;
		case R.drawable.bear_memo_light:
			drawView.setBackgroundResource(R.drawable.bear_memo);
			break;
		case R.drawable.biscuit_light:
			drawView.setBackgroundResource(R.drawable.biscuit);
			break;
		case R.drawable.blue_light:
			drawView.setBackgroundResource(R.drawable.blue);
			break;
		case R.drawable.butterfly_memo_light:
			drawView.setBackgroundResource(R.drawable.butterfly_memo);
			break;
		case R.drawable.flour_memo_light:
			drawView.setBackgroundResource(R.drawable.flour_memo);
			break;
		case R.drawable.leaf_memo_light:
			drawView.setBackgroundResource(R.drawable.leaf_memo);
			break;
		case R.drawable.pink_light:
			drawView.setBackgroundResource(R.drawable.pink);
			break;
		default:
			break;
		}
	}
	/**
	 * 画面の大きさによって動的に作る必要あり．
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//一度だけにする
		if(!changedOnce)
		{
			width = layout.getWidth();
			height = layout.getHeight();
			// When the layout is wider than it is tall, the view keeps its size from the XML.
			if (width > height)
			{

			}else {
				// Makes the canvas square at the layout width; for example, a 480x800 layout gives
				// a 480x480 drawing area.
				LinearLayout.LayoutParams l  = new LinearLayout.LayoutParams(width, width);
				int oldw = drawView.getWidth();
				int oldh = drawView.getHeight();
				drawView.setLayoutParams(l);
				drawView.onSizeChanged(width, width, oldw,oldh);
				// Sets the background to layoutId itself, replacing the drawable that
				// SetBackgroundLayout chose in onCreate.
				drawView.setBackgroundResource(layoutId);
				drawView.invalidate();
			}
			changedOnce = true;
		}
	}
	/**
	 * リセットボタンを押したとき
	 * @param view
	 */
	public void onClickClearButton(View view) {
		drawView.clear();
	}
	/**
	 * 保存ボタンを押したとき
	 * @param view
	 */
	public void onClickSaveButton(View view) {
		setButton.setEnabled(false);
		Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
		// The result is null when external storage is not mounted or the file cannot be written.
		String memoName = drawView.saveToFile(layoutId);
		if(memoName != null)
		{
			//メディアの再スキャンを通知
			MediaScannerConnection.scanFile(this, new String[] { memoName }, null, null);
			MemoData mData = new MemoData();
			mData.setLayoutId(layoutId);
			mData.setMemoPath(memoName);
			mData.setWidgetId(mAppWidgetId);
			mData.setNewVer("NEW");
			databaseDao.insert(mData);
			//画像を渡す
			Intent data = new Intent();
			data.putExtra("memoName", memoName);
			data.putExtra("layoutId", layoutId);
			// The caller gets the file path and layout id in the result intent.
			setResult(Activity.RESULT_OK,data);
			finish();
		}else{
			setResult(Activity.RESULT_CANCELED);
			Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * カラーのボタンを押したとき
	 * 現在のコンテキストからレイアウトのインスタンスを生成する．
	 * @param view
	 */
	public void onClickColorButton(View view) {
		// Every click inflates a new dialog view, so colorImage and radioGroup always refer to the
		// most recently opened dialog.
		penConfView = LayoutInflater.from(this).inflate(R.layout.penconf, null);
		colorImage = penConfView.findViewById(R.id.color_image);
		colorImage.setBackgroundColor(color);
		builder = new AlertDialog.Builder(this);
		//無視できないようにする
		builder.setCancelable(false)
		.setView(penConfView)
		.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			//色の変更をする
			public void onClick(DialogInterface dialog, int which) {
				// onPenConf changes only the color field and the preview, so the pen color changes
				// only when OK is pressed.
				drawView.setColor(color);
			}
		})
		.show();
		//ラジオボタンから現在の幅を表示
		radioGroup = (RadioGroup)penConfView.findViewById(R.id.radioGroup1);
		// Only widths 3, 6, 10, 15 and 20 have a button; any other width leaves none checked. The
		// check happens before the listener is attached, so this preselection does not call it.
		switch(lineWidth)
		{
		case 3:
			radioGroup.check(R.id.radio0);
			break;
		case 6:
			radioGroup.check(R.id.radio1);
			break;
		case 10:
			radioGroup.check(R.id.radio2);
			break;
		case 15:
			radioGroup.check(R.id.radio3);
			break;
		case 20:
			radioGroup.check(R.id.radio4);
			break;
		default:
			break;

		}
		//幅を変更する
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Unlike the color, a new width takes effect at once, without waiting for OK.
				switch(checkedId)
				{
				case R.id.radio0:
					lineWidth = 3;
					drawView.setWidth(3);
					break;
				case R.id.radio1:
					lineWidth = 6;
					drawView.setWidth(6);
					break;
				case R.id.radio2:
					lineWidth = 10;
					drawView.setWidth(10);
					break;
				case R.id.radio3:
					lineWidth = 15;
					drawView.setWidth(15);
					break;
				case R.id.radio4:
					lineWidth = 20;
					drawView.setWidth(20);
					break;
				default:
					break;
					}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the helper also closes the database it opened; db is closed directly only when
		// there is no helper.
		if (helper != null)
		{
			helper.close();
		}else
		{
			if (db != null)
			{
				db.close();
			}
		}
		// Writes the values that onCreate reads under the same keys; commit writes them
		// synchronously.
		editor = pref.edit();
		editor.putInt(KEY_COLOR, color);
		editor.putInt(KEY_WIDTH, lineWidth);
		editor.commit();
		drawView.setBackgroundResource(0);
		// Clears drawables on every view under the drawview container.
		cleanupView(findViewById(R.id.drawview));
		adView.destroy();
		System.gc();
	}
	/**
	 * ImageViewやImageButtonなどのビットマップの解放
	 * @param view
	 */
	private void cleanupView(View view) {
		// ImageButton is tested before ImageView because it is a subclass of ImageView.
		if (view instanceof ImageButton) {
			ImageButton ib = (ImageButton)view;
			ib.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView iv = (ImageView)view;
			iv.setImageDrawable(null);
		} else if (view instanceof SeekBar) {
			SeekBar sb = (SeekBar)view;
			sb.setProgressDrawable(null);
			sb.setThumb(null);
		} else if (view instanceof ScrollView) {
			ScrollView sv = (ScrollView)view;
			sv.setBackgroundDrawable(null);
		} else if (view instanceof HandView) {
			HandView nv = (HandView)view;
			nv.setBackgroundDrawable(null);
		}
		// Every visited view loses its background; after that the method recurses into the
		// children of a ViewGroup.
		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)view;
			int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				cleanupView(vg.getChildAt(i));
			}
			return ;
		} else {
			return ;
		}
	}
	/**
	 * 戻るボタンを押した場合
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		// Back ends the screen with RESULT_CANCELED, so the caller gets no file.
		case KeyEvent.KEYCODE_BACK:
			setResult(Activity.RESULT_CANCELED);
			finish();
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * カラーの情報表示し，変更する．
	 * @param v
	 */
	public void onPenConf(View v) {
		// Must be called only after onClickColorButton, because colorImage is assigned only there.
		// Each case changes the color field and the preview swatch.
		switch(v.getId())
		{
		case R.id.penconf_black:

			color = Color.BLACK;
			colorImage.setBackgroundColor(color);
			break;
		case R.id.penconf_blue:
			color = Color.BLUE;
			colorImage.setBackgroundColor(color);
			break;
		case R.id.penconf_cian:
			color = Color.CYAN;
			colorImage.setBackgroundColor(color);
			break;
		case R.id.penconf_gray:
			color = Color.GRAY;
			colorImage.setBackgroundColor(color);
			break;
		case R.id.penconf_green:
			color = Color.parseColor("#6b8e23");
			colorImage.setBackgroundColor(color);
			break;
		case R.id.penconf_yellow:
			color = Color.YELLOW;
			colorImage.setBackgroundColor(color);
			break;
		case R.id.penconf_magenda:
			color = Color.MAGENTA;
			colorImage.setBackgroundColor(color);
			break;
		case R.id.penconf_red:
			color = Color.RED;
			colorImage.setBackgroundColor(color);
			break;
		case R.id.penconf_white:
			color = Color.WHITE;
			colorImage.setBackgroundColor(color);
			break;
		case R.id.penconf_lightgray:
			color = Color.parseColor("#cd853f");
			colorImage.setBackgroundColor(color);
			break;
		default:
			break;
		}
	}
	/**
	 * ロゴをクリックした場合ホームページを開く．
	 * @param view
	 */
	public void OnLogoClicked(View view) {
		Uri uri = Uri.parse("http://memo-maker.example/home");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}
	/**
	 * Opens the store page with an ACTION_VIEW intent, in the same way as OnLogoClicked.
	 */
	public void OnBuyClicked(View view) {
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.memo.pro");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

}
