/*
 * Starts the main screen without a title bar, fades out a splash layout and then shows a dialog
 * that cannot be cancelled, and adds a banner ad view to a layout. The dialog is built once in
 * onCreate and shown from onAnimationEnd, so it appears about three seconds after creation: a 2000
 * ms delay plus a 1000 ms fade. onDestroy walks the view tree to detach drawables before
 * destroying the ad view.
 */
package jp.co.ixterex.memo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MainActivity extends Activity implements Animation.AnimationListener {
	private LayoutInflater inflater;
	private AlertDialog.Builder builder;
	private AdView adView = null;
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main);
		// The animation starts before the dialog builder exists, but its end callback, which shows
		// the dialog, fires only after the delay, by which time onCreate has finished building it.
		this.splashAnimation();
		inflater = LayoutInflater.from(this);

		// AlertDialog.Builder組み立て

		View notifyDialogView = inflater.inflate(R.layout.layout_notify_dialog,
				null);
		builder = new AlertDialog.Builder(this);
		// setCancelable(false) means the back key cannot dismiss the dialog; only its two buttons
		// close it.
		builder
				.setTitle(this.getString(R.string.dialogtitle))
				.setCancelable(false)

				// 「Cancel」ボタン
				.setPositiveButton(this.getString(R.string.btn_dialog_no),
						new DialogInterface.OnClickListener() {
							// The positive button carries the "no" label and just closes the
							// dialog.
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.cancel();
							}
						})

				.setNegativeButton(this.getString(R.string.btn_dialog_ok),
						new DialogInterface.OnClickListener() {
							// The negative button carries the "ok" label and opens the store page
							// in whatever activity handles ACTION_VIEW for that address.
							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri
										.parse("https://play.google.com/store/apps/details?id=com.example.android.memoapp.free");
								Intent i = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(i);
							}
						}).setView(notifyDialogView);

		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout1);
		AdRequest ar = new AdRequest();
		layout.addView(adView);
		// The gender is set before loadAd so it is part of the request that is sent.
		ar.setGender(AdRequest.Gender.FEMALE);
		adView.loadAd(ar);

	}

	@Override
	protected void onDestroy() {
		Log.v("Tag", "main destloy 1");
		super.onDestroy();
		Log.v("Tag", "main destloy 2");
		// Clears drawables across the whole tree under the main frame; a missing id yields null,
		// which cleanupView ignores.
		cleanupView(findViewById(R.id.mainflame));
		adView.destroy();
		Log.v("Tag", "main destloy 3");
		
		// 未使用のメモリを開放させる。
		System.gc();
	}

	
	/**
	 * Depth-first walk: the image of each image view and the background of every visited view are
	 * set to null, then each child of a ViewGroup is visited the same way.
	 */
	private void cleanupView(View view) {
		if (view == null) {
			Log.v("Tag", "View==null");
			return;
		}
		Log.v("Tag", "main cleanup 1");
		// ImageButton extends ImageView, so this and the next branch clear the image the same way.
		if (view instanceof ImageButton) {
			ImageButton ib = (ImageButton) view;
			ib.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
		} else if (view instanceof ScrollView) {
			ScrollView sv = (ScrollView) view;
			sv.setBackgroundDrawable(null);
		}

		Log.v("Tag", "main cleanup 2");
		view.setBackgroundDrawable(null);

		Log.v("Tag", "main cleanup 3");
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}

		Log.v("Tag", "main cleanup 4");

	}


	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Public with a single View parameter, the shape an android:onClick layout attribute requires.
	 */
	public void onClickAboutButton(View view) {
		Uri uri = Uri.parse("http://memo-maker.example/about");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	/**
	 * Because this activity is the listener, the fade's end triggers onAnimationEnd, which removes
	 * the splash layout and shows the dialog.
	 */
	private void splashAnimation() {
		// アニメーションの設定　アニメーションのオプションを指定します(ディレイ時間・アニメーションの種類・アニメーションの時間)
		AlphaAnimation alphaanime = new AlphaAnimation(1.0f, 0.0f);
		// アニメーションを始めるディレイ時間
		alphaanime.setStartOffset(2000);
		// アニメーションの時間
		alphaanime.setDuration(1000);
		// アニメーションの終了を保持する
		alphaanime.setFillAfter(true);
		// アニメーションの処理を登録
		alphaanime.setAnimationListener(this);
		// 対象となる画像レイアウトを指定
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear1);
		// アニメーションをスタートする
		linear.startAnimation(alphaanime);
	}

	// アニメーション開始
	public void onAnimationStart(Animation animation) {
	}

	// アニメーション 繰り返し
	public void onAnimationRepeat(Animation animation) {
	}

	// アニメーション終了
	public void onAnimationEnd(Animation animation) {
		// 終了後の処理　対象となる画像レイアウトを指定
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear1);

		// 表示を消す
		linear.setVisibility(View.GONE);
		// GONE, unlike INVISIBLE, also frees the layout's space; dropping the background releases
		// the view's reference to its image.
		linear.setBackgroundDrawable(null);

		// アドバタイズ用ダイアログを表示
		builder.show();
		
	}

	/**
	 * Opens the same about page as onClickAboutButton, so either control leads to one destination.
	 */
	public void OnLogoClicked(View v) {
		Uri uri = Uri.parse("http://memo-maker.example/about");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}
}
