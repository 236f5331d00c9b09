/*
 * A drawing surface: touch events draw line segments onto an off-screen bitmap, and onDraw copies
 * that bitmap to the screen. onSizeChanged creates the bitmap and its canvas, so it must run
 * before any touch, clear or save. The color field holds the pen color chosen through changeColor,
 * and each touch event applies it to the paint again. saveToFile writes the bitmap as a PNG named
 * after the current time.
 */
package jp.co.ixterex.memo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * <DL>
 * <DT>NoteView.java</DT>
 * <DD>お絵描きキャンバス</DD>
 * </DL>
 */
public class NoteView extends View {
	// 線の太さ
	private int penWidth = 6;
	// 線の色
	private int color;
	// ペインター
	private Paint paint;
	Context context;
	//Viewに描画する用のbitmap
	Bitmap bmp = null;
	//bitmapに描画するcanvas
	Canvas bmpCanvas;
	/**
	 * An x of -1 means no stroke is in progress, so the next touch event starts its segment at its
	 * own point.
	 */
	Point oldpos = new Point(-1,-1);
	
    /**
     * 必要最小コンストラクタ
     * @param context
     */
    public NoteView(final Context context)
    {
        super(context);        
        Log.v("Ixterex_DrawView", "const");
        //入力を受け付ける
        setFocusable(true);
        
        color = Color.BLACK;
        
        //ペンの初期化
        paint = new Paint();
    }

	// XMLで定義する場合に必要なコンストラクタ
    public NoteView(final Context context, final AttributeSet attrs)
    {
    	super(context, attrs);
        Log.v("Ixterex_DrawView", "const");
        this.context = context;
        //ペンの色の設定(ARGB形式)
        color = Color.BLACK;
        //ペンの初期化
        paint = new Paint();
    }
    public NoteView(final Context context, final AttributeSet attrs, final int defStyle)
    {
    	super(context, attrs, defStyle);
        Log.v("Ixterex_DrawView", "const");
        //ペンの色の設定(ARGB形式)
        color = Color.BLACK;
        this.context = context;
        //ペンの初期化
        paint = new Paint();
    }
    /**
     * キャンバスをクリアする。
     */
    public void clearDrawList(){
        Log.v("Ixterex_DrawView", "clear");
    	// CLEAR mode erases every pixel to full transparency, whereas drawColor(TRANSPARENT) with
    	// the default blend mode would leave existing strokes unchanged.
    	bmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.invalidate();
    }
    /**
     * ビットマップをPNGファイルに保存し、ファイル名を返す。失敗時はnull。
     */
    public String saveToFile(final int id)
    {
        Log.v("Ixterex_DrawView", "saveToFile");
        
        File fout;
        // Without mounted external storage, the file goes to the app's own files directory.
        if( ! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){
            fout = getContext().getFilesDir();
        }
        else{
            fout = new File("/sdcard/DrawNoteK/");
            fout.mkdirs();
        }
        
    	// Date.getYear counts from 1900 and getMonth from 0, which is why the format adds 1900 and
    	// 1; saves within the same second produce the same name.
    	Date d = new Date();
    	String fname = fout.getAbsolutePath() + "/"; 
    	
    	fname += String.format("%4d%02d%02d-%02d%02d%02d.png", 
    			d.getYear()+1900,
    			d.getMonth()+1,
    			d.getDate(),
    			d.getHours(),
    			d.getMinutes(),d.getSeconds());

    	// try-with-resources closes the stream even on failure, and any exception turns the result
    	// into null after logging it.
    	try (FileOutputStream out = new FileOutputStream(fname)) {
    		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush(); 
    	} catch (Exception e) {
            Log.v("Ixterex_DrawView",e.toString());	
    	    fname =null;
    	}

		return fname;
    }
	/**
	 * サイズ変更時にbitmapを作り直す。
     * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
		super.onSizeChanged(w, h, oldw, oldh);
		// ARGB_4444 keeps an alpha channel, so undrawn areas stay transparent; a fresh bitmap
		// replaces the old one, which drops earlier drawing on every resize.
		bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		bmpCanvas = new Canvas(bmp);
		bmpCanvas.drawColor(Color.TRANSPARENT);
	}
	/**
	 * バックグランド色のクリアの後、ビットマップを描画する。
     * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(final Canvas canvas)
    {
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(bmp, 0f, 0f, null);
	}
	/**
	 * 前回の位置から現在の位置まで線を描き、離したときは位置をリセットする。
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
    {
		// Coordinates are truncated to whole pixels.
		Point cur = new Point((int) event.getX(), (int) event.getY());
		if( oldpos.x < 0 ){
			// On the first event of a stroke, the segment starts and ends at the touch point.
			oldpos = cur;
		}
		Log.v("Tag", String.valueOf(color));
        paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(penWidth);
		
		// Only the point reported by this event is joined to the previous one; batched historical
		// points between events are not drawn.
		bmpCanvas.drawLine(oldpos.x, oldpos.y, cur.x, cur.y, paint);
		
		oldpos = cur;
			
		// The reset happens after the last segment is drawn, so the next press starts a new stroke
		// instead of joining this one.
		if( event.getAction() == MotionEvent.ACTION_UP ){
			oldpos = new Point(-1,-1);
		}
		this.invalidate();
		// Returning true consumes the down event, so the view keeps receiving the move and up
		// events of the gesture.
		return true;
	}
    /**
     * 色をセット
     **/
    public void changeColor(final int color_num){
    	Log.v("Tag", "change color");
    	setColor(color_num);
    }
	/**
	 * Maps indices 0 to 9 to colors. Any other index leaves color unchanged but sets the paint to
	 * colorId 0 until the next touch reapplies color.
	 */
	private void setColor(final int color_num)
    {
    	int colorId = 0;
    	switch(color_num){
			case 0:
				colorId = Color.BLACK;
				color = Color.BLACK;
				break;
			case 1:
				colorId = Color.BLUE;
				color = Color.BLUE;
				break;
			case 2:
				colorId = Color.CYAN;
				color = Color.CYAN;
				break;
			case 3:
				colorId = Color.DKGRAY;
				color = Color.DKGRAY;
				break;
			case 4:
				colorId = Color.parseColor("#6b8e23");
				color = Color.parseColor("#6b8e23");
				break;
			case 5:
				colorId = Color.parseColor("#cd853f");
				color = Color.parseColor("#cd853f");
				break;
			case 6:
				colorId = Color.MAGENTA;
				color = Color.MAGENTA;
				break;
			case 7:
				colorId = Color.RED;
				color = Color.RED;
				break;
			case 8:
				colorId = Color.WHITE;
				color = Color.WHITE;
				break;
			case 9:
				Log.v("Tag","set color yellow");
				colorId = Color.YELLOW;
				color = Color.YELLOW;
				break;
    	}
    	Log.v("Tag","set color pre fin");
    	paint.setColor(colorId);
		Log.v("Tag","set color fin");
    }

}
