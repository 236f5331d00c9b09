/*
 * Lets the user redraw the memo shown by an existing home-screen widget and save it back to that
 * widget. onCreate reads the widget id from the launching intent and loads that widget's database
 * record. When the record has no version marker, it maps the stored layout id to a light variant.
 * It then gives the drawing view the layout and the stored image path, and sets pen color and
 * width from shared preferences. The first window focus sizes the drawing view. Saving writes the
 * picture, pushes a smaller copy into the widget and inserts a record marked "NEW". onDestroy
 * closes the database and stores the pen settings.
 */
package jp.co.ixterex.memo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class ModifyActivity extends Activity {

	private AdView adView;
	private String bitmap;
	private HandViewModify drawView;
    private AlertDialog.Builder builder;
    private View penConfView;
    private View colorImage;
    /**
     * Current pen color; the pen dialog and onPenConf change it, and onDestroy writes it to
     * preferences.
     */
    private int color = Color.BLACK;
    private LinearLayout layout;
	private ImageView setButton;
	private ImageView buyButton;
	private RadioGroup radioGroup;
	private View stampConfView;
	private View strokeConfView;
	SharedPreferences pref;
	SharedPreferences.Editor editor;

    private int maxNum = 20;
    private RemoteViews views;
    private AppWidgetManager appWidgetManager;
    /**
     * Replaced in onCreate, first from the intent and then from the database record, before
     * anything reads it.
     */
    private int layoutId = R.drawable.applememo;
	/**
	 * Set after the first focus change so the drawing view is sized only once.
	 */
	private boolean changedOnce = false; 

    private final static String PREF_KEY = "preferenceTest";
    private final static String KEY_COLOR = "color";
    private final static String KEY_WIDTH = "width";
    private String memoName;
    private DatabaseOpenHelper helper = null;
    private SQLiteDatabase db = null;
    private DatabaseDao databaseDao = null;
    /**
     * Identifies the widget being edited; it keys the database lookup, the insert and the
     * PendingIntent.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private MemoData mMemoData;
    /**
     * Placeholders until onWindowFocusChanged reads the real size of the surrounding layout.
     */
    private int width = -2;
    private int height = -5;
    /**
     * Pen width; the dialog offers only 3, 6, 10, 15 or 20, and onDestroy writes it to
     * preferences.
     */
    private int lineWidth = 3;
    /**
     * Null for records without a version marker; saving writes "NEW", so a re-saved memo skips the
     * layout remapping below.
     */
    private String isNewVer = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // intentから情報を取得
        Bundle extras = getIntent().getExtras();
        
        // Only provisional, because the layout id from the database record replaces it further
        // down.
        layoutId = extras.getInt("layoutId");
        Log.v("MemoApp","modify ");
         
        // appWidgetIdを保存
        appWidgetManager = AppWidgetManager.getInstance(ModifyActivity.this);
        mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID); 
        Log.v("MemoApp","modify id=" + mAppWidgetId );
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
        	finish();
        }
        setContentView(R.layout.modify);
		helper = new DatabaseOpenHelper(this);
		// Writable because a save inserts a record.
		db = helper.getWritableDatabase();
		databaseDao = new DatabaseDao(db);
		
		// Built once here, then filled with the saved image and click intent, and pushed to the
		// widget on save.
		views = new RemoteViews(
				getPackageName(),
				R.layout.my_appwidget_layout);

        
        drawView = (HandViewModify)findViewById(R.id.view_modify_note);

		buyButton = (ImageButton)findViewById(R.id.imageButton1);
		
		// Locale.equals compares language and country, so any default other than exactly
		// Japanese/Japan gets the English buy-button art.
		if (!Locale.JAPAN.equals(Locale.getDefault()))
		{
			buyButton.setBackgroundResource(R.drawable.admob_en);
		}
		
        layout = (LinearLayout) findViewById(R.id.layout_modify);

		// Looks the record up by widget id; its layout, image path and marker drive the rest of
		// setup.
		mMemoData = databaseDao.selectById(mAppWidgetId);
        layoutId = mMemoData.getLayoutId();
        memoName = mMemoData.getMemoPath();
        isNewVer = mMemoData.getIsNewVer();
        
        // Records without a marker have their stored layout id mapped to a light drawable, e.g.
        // R.drawable.admob becomes R.drawable.applememo_light; ids not listed stay unchanged.
        if (isNewVer == null)
        {
        	switch (layoutId)
        	{
        	case R.drawable.admob:
        		Log.v("Tag","light apple=2130837507");
        		layoutId = R.drawable.applememo_light;
            	break;
        	case R.drawable.bear_memo_light:
        		Log.v("Tag","biscuit 2130837513");
        		layoutId = R.drawable.biscuit_light;
            	break;
        	case R.drawable.bg_tittle_select:
        		Log.v("Tag","blue 2130837515");
        		layoutId = R.drawable.blue_light;
            	break;
        	case R.drawable.icon_btn2:
        		Log.v("Tag","light leaf2130837537");
        		layoutId = R.drawable.leaf_memo_light;
            	break;
        	case R.drawable.admob_jp:
        		Log.v("Tag","light bear2130837509");
        		layoutId = R.drawable.bear_memo_light;
            	break;
        	case R.drawable.btn_pen_pressed:
        		Log.v("Tag","butterfly 2130837524");
        		layoutId = R.drawable.butterfly_memo_light;
            	break;
        	case R.drawable.button_stateful:
        		Log.v("Tag","light flour2130837529");
        		layoutId = R.drawable.flour_memo_light;
            	break;
        	case R.drawable.mail_pressed:
        		Log.v("Tag","pink2130837544");
        		layoutId = R.drawable.pink_light;
            	break;
        	default:
        		break;
        	}	 
        }

        drawView.SetIsNewVer(isNewVer);
        drawView.SetLayoutId(layoutId);

        // The stored image path goes to the view only when the record has one.
        if( memoName != null ){
        	drawView.SetBitmapToEdit( memoName );
        }
        setButton = (ImageView)findViewById(R.id.btn_menu_set); 

		// 設定ロード
        pref = getSharedPreferences(PREF_KEY, Activity.MODE_PRIVATE);
        // Defaults are black and 3, the same values the dialog uses for its first choice.
        color = pref.getInt(KEY_COLOR, Color.BLACK);
        lineWidth = pref.getInt(KEY_WIDTH, 3);
        drawView.setWidth(lineWidth);
        drawView.setColor(color);

        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        LinearLayout ll = (LinearLayout) findViewById(R.id.modifyview);
        //Set Admob Advertisement to Adview
        AdRequest adRequest = new AdRequest();
        
        // The banner is added and an ad requested only when the layout has this container.
        if (ll!= null)
        {
            ll.addView(adView);//Add Admob Ad view to our Linearlayout
            adRequest.setGender(AdRequest.Gender.FEMALE);
            adView.loadAd(adRequest);//load Ad Request. 
        }
        
    }
    /**
     * Maps each light layout id to its plain drawable as the drawing view's background; any other
     * id leaves the background unchanged.
     */
    void SetBackgroundLayout( int id )
    {
    	switch(id)
    	{
    	case	R.drawable.applememo_light:
    		drawView.setBackgroundResource(R.drawable.applememo);
    		break;
    	case	R.drawable.blue_light:
    		drawView.setBackgroundResource(R.drawable.blue);
    		break;
    	case	R.drawable.leaf_memo_light:
    		drawView.setBackgroundResource(R.drawable.leaf_memo);
    		break;
    	case	R.drawable.bear_memo_light:
    		drawView.setBackgroundResource(R.drawable.bear_memo);
    		break;
    	case	R.drawable.pink_light:
    		drawView.setBackgroundResource(R.drawable.pink);
    		break;
    	case	R.drawable.biscuit_light:
    		drawView.setBackgroundResource(R.drawable.biscuit);
    		break;
    	case	R.drawable.flour_memo_light:
    		drawView.setBackgroundResource(R.drawable.flour_memo);
    		break;
    	case R.drawable.butterfly_memo_light:
    		drawView.setBackgroundResource(R.drawable.butterfly_memo);
    		break;
		default:
			break;

    	}
    }

    public void onWindowFocusChanged(boolean hasFocus) {

	    // Resize the drawing view only the first time
		super.onWindowFocusChanged(hasFocus);
		// Runs on the first focus change, when the surrounding layout has a measured size.
		if (changedOnce == false) {
			width = layout.getWidth();   //  this gives me the width of the
										 // surrounding layout
			height = layout.getHeight(); //  this gives me the height of the
										 // surrounding layout

			if( width <= height ){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
				int oldw = drawView.getWidth();
				int oldh = drawView.getHeight();
				drawView.setLayoutParams(lp);
				// Passes the new square size and the previous size straight to the view rather
				// than waiting for a layout pass.
				drawView.onSizeChanged(width, width, oldw, oldh);
				// layoutのサイズに変更されたのでもう一度描画し
				// ようと再描画する
				// 背景セット
		    	drawView.setBackgroundResource(layoutId);
				drawView.invalidate();
			}
			// Set in both branches, so a wide layout is never retried and gets no background here.
			changedOnce = true;
		}
	}

    public void onClickClearButton(View v) {
        drawView.clear();
    }
    
    public void onClickSaveButton(View v) {
    	// Keeps the button from being pressed again while this save runs.
    	setButton.setEnabled(false);
    	Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();

    	// The drawing view returns the written file's path, or null when writing failed.
    	String memoPath = drawView.saveToFile(layoutId);
    	if (memoPath != null){
        	// メディアの再スキャンを要求
        	MediaScannerConnection.scanFile(this, new String[] { memoPath }, null, null);
	    	
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and height, a quarter of the pixels; e.g. a 720×720 file
			// becomes 360×360, which keeps the bitmap sent to the widget small.
			options.inSampleSize = 2;
	        Bitmap bmp = BitmapFactory.decodeFile(memoPath, options);
	        views.setImageViewBitmap(R.id.memo_image, bmp);
	        // Resource 0 clears the layout image, so only the saved picture shows on the widget.
	        views.setImageViewResource(R.id.layout_image, 0);
	        
	        // 変更を適用
	        Intent launchIntent =
	                new Intent(this, ModifyActivity.class);
	        launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	        // Uses the widget id as request code, so each widget's tap reopens this activity for
	        // its own id.
	        PendingIntent pendingIntent =
	            PendingIntent.getActivity(this,
	        		mAppWidgetId,
	                launchIntent, 0);
	        views.setOnClickPendingIntent(R.id.memo_image, pendingIntent);
	        appWidgetManager.updateAppWidget(mAppWidgetId, views);
	        
	        MemoData mData = new MemoData();
	        mData.setLayoutId(layoutId);
	        mData.setMemoPath(memoPath);
	        mData.setWidgetId(mAppWidgetId);
	        mData.setNewVer("NEW");
	        // Stores the layout, path and "NEW" marker under this widget id for the next edit.
	        databaseDao.insert(mData);
	        
	        Intent resultValue = new Intent();
	        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	        setResult(RESULT_OK, resultValue);
   
	        finish();
    	}else{
    		// メモが保存できなかった場合
			setResult(RESULT_CANCELED);
			Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_SHORT).show();
			finish();
    	}
    }
    
    /**
     * Builds the pen dialog. The preview starts at the current color, onPenConf changes the color
     * field and preview, and the drawing view gets the color only on OK. Width changes apply at
     * once. The dialog cannot be cancelled, so OK is the only way out.
     */
    public void onClickColorButton(View v){
        penConfView = LayoutInflater.from(this).inflate(R.layout.penconf, null);
        colorImage = penConfView.findViewById(R.id.color_image);
        colorImage.setBackgroundColor(color);
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setView(penConfView)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface
                                                        dialog, int which) {
                                drawView.setColor(color);
                            }
                        })
                .show();
        radioGroup = (RadioGroup)penConfView.findViewById(R.id.radioGroup1);
 
        // Preselects the radio button for the current width; a width other than 3, 6, 10, 15 or 20
        // leaves none checked.
        switch(lineWidth){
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
        // Attached after the preselection, so checking the current width does not fire it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.radio0:
		            lineWidth = 3;
					drawView.setWidth(lineWidth);
					break;					
				case R.id.radio1:
		            lineWidth = 6;
					drawView.setWidth(lineWidth);
					break;
				case R.id.radio2:
		            lineWidth = 10;
					drawView.setWidth(lineWidth);
					break;
				case R.id.radio3:
		            lineWidth = 15;
					drawView.setWidth(lineWidth);
					break;
				case R.id.radio4:
		            lineWidth = 20;
					drawView.setWidth(lineWidth);
					break;	
				default:
					break;
				}
			}
		});

    }
    
    /*
     * 画面が閉じる際にSQLを閉じる
     */
    @Override
    protected void onDestroy() {
        // Closes the database, then commits pen color and width synchronously so the next onCreate
        // loads them.
        super.onDestroy();
        if (helper != null) {
			helper.close();
		} else if (db != null) {
			db.close();
		}
        this.editor = pref.edit();
        this.editor.putInt(KEY_COLOR, color);
        this.editor.putInt(KEY_WIDTH, lineWidth);
        this.editor.commit();
        
        drawView.setBackgroundResource(0);
        // Drops drawables from the view tree under R.id.drawview, then releases the ad view.
        cleanupView(findViewById(R.id.drawview));
        adView.destroy();
        
        
        System.gc();
    }
    
	
	/**
	 * Walks the tree depth-first and clears drawables by type. ImageButton is tested before
	 * ImageView because it is a subclass. ScrollView and HandViewModify are matched before the
	 * ViewGroup branch, so their children are not visited.
	 */
	private void cleanupView(View view) {
		if (view instanceof ImageButton) { 
            ImageButton ib = ( ImageButton ) view;
            ib.setImageDrawable( null );
		} else if (view instanceof ImageView) { 
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
		} else if (view instanceof SeekBar) { 
			SeekBar sb = (SeekBar) view;
			sb.setProgressDrawable(null);
			sb.setThumb(null);

		} else if (view instanceof ScrollView) { 
			ScrollView sv = (ScrollView) view;
			sv.setBackgroundDrawable(null);
		} else if (view instanceof HandViewModify) {
			HandViewModify nv = (HandViewModify) view;
			nv.setBackgroundDrawable(null);
		} else if (view instanceof ViewGroup) { 
			ViewGroup vg = (ViewGroup) view;
			int size = vg.getChildCount();
			
			for (int i = 0; i < size; i++) { 
				cleanupView(vg.getChildAt(i));
			}
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;

        switch (keyCode) {
        // Back cancels without saving and consumes the key; other keys go to the default handling.
        case KeyEvent.KEYCODE_BACK:
			// キャンセルされた場合
			setResult(RESULT_CANCELED);
            finish();
            break;

        default:
            retValue = super.onKeyDown(keyCode, event);
            break;
        }

        return retValue;
    }
    
	/**
	 * Handles the swatches of the pen dialog; it needs colorImage from onClickColorButton and
	 * changes only the field and preview until OK is pressed.
	 */
	public void onPenConf(View view){
		switch (view.getId()){
		case R.id.penconf_black:
			color = Color.BLACK;
			colorImage.setBackgroundColor(color);
			break;
		case R.id.penconf_blue:
			color = Color.BLUE;
			colorImage.setBackgroundColor(Color.BLUE);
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
			// nop
		}
	}


	/**
	 * Opens the web page in a browser through an ACTION_VIEW intent.
	 */
	public void OnLogoClicked(View v)
	{
		Uri uri = Uri.parse("http://memo-maker.example/app");
		Intent i = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(i);
	}

	/**
	 * Opens the store page of the paid app through an ACTION_VIEW intent.
	 */
	public void OnBuyClicked(View v)
	{
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ixterex.android.sticky.pro");
		Intent i = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(i);
	}

}
