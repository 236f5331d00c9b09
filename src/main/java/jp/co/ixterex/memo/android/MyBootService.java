/*
 * Restores every saved memo widget when the service starts. It reads all memo rows through
 * DatabaseDao, decodes each row's image file at reduced size, and pushes a fresh RemoteViews to
 * the widget id stored with that row. Rows whose getIsNewVer() is null also get a background
 * drawable, chosen by remapping their stored layout id; the other rows only get the image. Each
 * updated widget gets a click intent that opens ModifyActivity with its own id. The database is
 * opened partway through onStart, then closed and the service stopped once the loop ends; the
 * early checks stop the service before it is opened.
 */
package jp.co.ixterex.memo.android;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.List;

import jp.co.ixterex.memo.android.database.DatabaseDao;
import jp.co.ixterex.memo.android.database.DatabaseOpenHelper;
import jp.co.ixterex.memo.android.database.MemoData;

public class MyBootService extends Service {

	private DatabaseOpenHelper helper = null;
	private SQLiteDatabase db = null;
	private DatabaseDao databaseDao = null;
	private AppWidgetManager appWidgetManager;
	/**
	 * Replaced with a new RemoteViews for each memo, so the image and click settings of one widget
	 * are never sent with the next.
	 */
	private RemoteViews views;
	private List<MemoData> dataList;
	private Context context = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The application context serves the toast, database helper, widget manager and
		// PendingIntents; if it is null, the service itself is used instead.
		context = this.getApplicationContext();
		// A null intent stops the service before the database is touched.
		if (intent == null) { // 異常事態
			Log.v("MemoApp", "intent == null");
			stopSelf();
			return;

		}

		if (!(context == null)) {

		} else {
			Log.v("Tag", "BootService onStart this==null");
			context = this;
		}

		// Memo images are decoded from file paths, so without mounted external storage the service
		// shows a toast and stops without opening the database.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

		} else {
			Toast.makeText(context,
					"Could not read file no SD Card mounted", Toast.LENGTH_LONG)
					.show();
			stopSelf();
			return;
		}

		Log.v("Tag", "BootService onStart");
		helper = new DatabaseOpenHelper(context);
		// Opened here and closed after the loop; onDestroy closes it again, or closes only the
		// helper if the database was never obtained.
		db = helper.getWritableDatabase();
		databaseDao = new DatabaseDao(db);
		appWidgetManager = AppWidgetManager.getInstance(context);
		views = new RemoteViews(context.getPackageName(), R.layout.my_appwidget_layout);
		dataList = databaseDao.selectAll();

		Log.v("Tag", "boot was called data=" + dataList.size());
		// Holds the decoded image for the current memo; the widget is updated only when it is
		// non-null.
		Bitmap bitmap=null;
		if (dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				MemoData data = dataList.get(i);
				Log.v("Tag", "boot was called update");
				// A null getIsNewVer() sends the row down the older-version path, where the stored
				// layout id is remapped to a light drawable before use.
				if (data.getIsNewVer() == null) {
					try {

						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first pass fills only outWidth and outHeight and allocates no
						// pixels.
						options.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeFile(data.getMemoPath(), options);
						// The scale is the larger of width/380+1 and height/420+1, so it is at
						// least 1. For example, 1000x800 gives xscale 3, yscale 2 and scale 3,
						// while exactly 380x420 already gives 2.
						int xscale = options.outWidth / 380 + 1;
						int yscale = options.outHeight / 420 + 1;
						int scale = Math.max(xscale, yscale);
						options.inJustDecodeBounds = false;
						options.inSampleSize = scale;
						// inは入力 outは出力
						bitmap = BitmapFactory.decodeFile(data.getMemoPath(), options);
						Log.v("Tag", "BootService onStart path="
								+ data.getMemoPath());
					} catch (Exception e) {
						e.printStackTrace();
					}
					views = new RemoteViews(context.getPackageName(),
							R.layout.my_appwidget_layout);
					Log.v("Tag", "BootService onStart LayoutId="
							+ data.getLayoutId());
					int layoutId = data.getLayoutId();
					Log.v("Tag", "light apple=2130837507");
					Log.v("Tag", "light bear2130837509");
					Log.v("Tag", "light flour2130837529");
					Log.v("Tag", "light leaf2130837537");
					Log.v("Tag", "butterfly 2130837524");
					Log.v("Tag", "blue 2130837515");
					Log.v("Tag", "biscuit 2130837513");
					Log.v("Tag", "pink2130837544");

					// Maps each plain drawable id stored with the memo to its light variant; ids
					// not listed pass through unchanged.
					switch (layoutId) {
					case R.drawable.applememo:
						Log.v("Tag", "light apple=2130837507");
						layoutId = R.drawable.applememo_light;
						break;
					case R.drawable.bear_memo:
						Log.v("Tag", "light bear2130837509");
						layoutId = R.drawable.bear_memo_light;
						break;
					case R.drawable.biscuit:
						Log.v("Tag", "biscuit 2130837513");
						layoutId = R.drawable.biscuit_light;
						break;
					case R.drawable.blue:
						Log.v("Tag", "blue 2130837515");
						layoutId = R.drawable.blue_light;
						break;
					case R.drawable.butterfly_memo:
						Log.v("Tag", "butterfly 2130837524");
						layoutId = R.drawable.butterfly_memo_light;
						break;
					case R.drawable.flour_memo:
						Log.v("Tag", "light flour2130837529");
						layoutId = R.drawable.flour_memo_light;
						break;
					case R.drawable.leaf_memo:
						Log.v("Tag", "light leaf2130837537");
						layoutId = R.drawable.leaf_memo_light;
						break;
					case R.drawable.pink:
						Log.v("Tag", "pink2130837544");
						layoutId = R.drawable.pink_light;
						break;
					default:
						break;
					}

					// This switch sees the stored id, not the one the first switch produced, and
					// remaps the older version's resource ids onto light drawables.
					switch (data.getLayoutId()) {
					case R.drawable.admob:
						Log.v("Tag", "light apple=2130837507");
						layoutId = R.drawable.applememo_light;
						break;
					case R.drawable.admob_jp:
						Log.v("Tag", "light bear2130837509");
						layoutId = R.drawable.bear_memo_light;
						break;
					case R.drawable.bear_memo_light:
						Log.v("Tag", "biscuit 2130837513");
						layoutId = R.drawable.biscuit_light;
						break;
					case R.drawable.bg_tittle_select:
						Log.v("Tag", "blue 2130837515");
						layoutId = R.drawable.blue_light;
						break;
					case R.drawable.btn_pen_pressed:
						Log.v("Tag", "butterfly 2130837524");
						layoutId = R.drawable.butterfly_memo_light;
						break;
					case R.drawable.button_stateful:
						Log.v("Tag", "light flour2130837529");
						layoutId = R.drawable.flour_memo_light;
						break;
					case R.drawable.icon_btn2:
						Log.v("Tag", "light leaf2130837537");
						layoutId = R.drawable.leaf_memo_light;
						break;
					case R.drawable.mail_pressed:
						Log.v("Tag", "pink2130837544");
						layoutId = R.drawable.pink_light;
						break;
					default:
						break;
					}
					// layout_image gets the remapped drawable, or the stored id itself when
					// neither switch matched.
					views.setImageViewResource(R.id.layout_image, layoutId);

					// Without a bitmap the widget is not updated at all, so the background chosen
					// above is not sent either.
					if(bitmap==null){
						Log.v("Tag", "BootService onStart bitmap==null!!!!!!!");
					}
					else{
						views.setImageViewBitmap(R.id.memo_image, bitmap);
						Intent intentCon = new Intent(context, ModifyActivity.class);
						intentCon.putExtra("appWidgetId", data.getWidgetId());
						// Using the widget id as the request code keeps one PendingIntent per
						// widget. Intents that differ only in extras would otherwise resolve to
						// the same PendingIntent and carry one widget id for all.
						PendingIntent pendingIntentCon = PendingIntent
								.getActivity(context, data.getWidgetId(),
										intentCon, 0);
						views.setOnClickPendingIntent(R.id.memo_image,
								pendingIntentCon);
						Log.v("Tag", "BootService onStart 2");
						appWidgetManager.updateAppWidget(data.getWidgetId(), views);
						Log.v("Tag", "BootService onStart 3");
					}
				} else { // こちらは新バージョン
					// This is the same two-pass bounded decode as the older-version branch, but
					// this branch sets no layout_image drawable.
					try {

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						bitmap = BitmapFactory.decodeFile(data.getMemoPath(), options);
						int xscale = options.outWidth / 380 + 1;
						int yscale = options.outHeight / 420 + 1;
						int scale = Math.max(xscale, yscale);
						options.inJustDecodeBounds = false;
						options.inSampleSize = scale;
						// inは入力 outは出力
						bitmap = BitmapFactory.decodeFile(data.getMemoPath(), options);
					} catch (Exception e) {
						e.printStackTrace();
					}
					views = new RemoteViews(context.getPackageName(),
							R.layout.my_appwidget_layout);
					if(bitmap==null){
						Log.v("MemoApp", "bitmap==null");
					}
					else{
						Log.v("MemoApp", "set bitmap");
						views.setImageViewBitmap(R.id.memo_image, bitmap);

						Intent intentCon = new Intent(context, ModifyActivity.class);

						intentCon.putExtra("appWidgetId", data.getWidgetId());
						PendingIntent pendingIntentCon = PendingIntent
								.getActivity(context, data.getWidgetId(),
										intentCon, 0);
						Log.v("MemoApp", "set intent");
						views.setOnClickPendingIntent(R.id.memo_image,
								pendingIntentCon);
						Log.v("MemoApp", "update");
						appWidgetManager.updateAppWidget(data.getWidgetId(), views);
					}

				}
			}
		}

		// Reached only after every row has been handled.
		db.close();
		stopSelf();

	}

	@Override
	public void onDestroy() {

		Log.v("Tag", "BootService onDestroy");
		super.onDestroy();
		// db is set right after helper, so a null db with a non-null helper means
		// getWritableDatabase did not complete; only the helper is closed then.
		if (db != null) {
			db.close();
		} else if (helper != null) {
			helper.close();
		}

	}

}
