/*
 * Provides a freehand drawing surface backed by an off-screen bitmap that can be loaded from, and
 * written back to, one image file. SetBitmapToEdit records the path. onSizeChanged then creates a
 * transparent bitmap of the view's size and, when a path is set, draws that file onto it at the
 * top-left corner. Touch events draw line segments into the bitmap, onDraw copies it to the
 * screen, and saveToFile writes it as PNG to the same path. The path must be set before the size
 * is set for the old image to load, and the bitmap exists only after onSizeChanged.
 */
package jp.co.ixterex.memo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.FileOutputStream;

public class ModifyView extends View {

	private Bitmap bitmapCopy;
	private Paint paint;
	private int color;
	Canvas bmpCanvas;	// 描画バッファ用CanvasオブジェクトのCanv
	/**
	 * Stroke width for every line; nothing shown changes it.
	 */
	private int penWidth = 6;
	//Canvasメソッドでの描画に使うBitmap型変数
	Bitmap bmp = null;
	//ペンの移動を中継するためPointクラスのインスタンスを宣言する
	Point oldpos = new Point(-1, -1);
	Context context;
	private int bmpWidth = -1;
	private int bmpHeight = -1;
	/**
	 * Empty until SetBitmapToEdit gives a path; empty means there is no image to load.
	 */
	private String fileName = "";
    public ModifyView(Context c) {
        super(c);
    	Log.v("Tag","modifyView const");
    	this.context = c;
    	setFocusable(true);
    	color = Color.BLACK;
        paint = new Paint();
    }
    public ModifyView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	Log.v("Tag","const");
    	this.context = context;

    	
    	color = Color.BLACK;
    	paint = new Paint();
    }

	public ModifyView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
    	Log.v("Tag","const");

    	color = Color.BLACK;
		this.context = context;
    	paint = new Paint();
	}

	public void clearDrawList() {
    	Log.v("Tag","ModifyView clear");
    	// CLEAR mode sets every pixel to transparent, which also erases a loaded image.
    	bmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    	invalidate();
    }
	
	/**
	 * Overwrites the file with append set to false; PNG is lossless, so the quality argument has
	 * no effect. Any exception, including an empty path, is logged and gives false.
	 */
	public boolean saveToFile()
	{
		Log.v("Tag","saveToFile");
		String fname = fileName;
		boolean isSucceeded = false;
		
		// bitmapを保存
		try (FileOutputStream out = new FileOutputStream(fname, false)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			
			isSucceeded = true;
		} catch (Exception e) {
			Log.v("MemoApp_DrawView",e.toString());
		}
		return isSucceeded;
	}
	
	public void SetBitmapToEdit( String path )
	{
		Log.v("Tag","ModifyView InitBitmapToEdit");
		fileName = path;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bmpWidth = w;
		bmpHeight = h;
		Log.v("MemoApp","bitmapWidth=="+bmpWidth + "height=="+bmpHeight);
		// A new bitmap on each size change discards earlier strokes; the 4444 config keeps an
		// alpha channel, so untouched areas stay transparent.
		bmp=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);	
		bmpCanvas = new Canvas(bmp);
		bmpCanvas.drawColor(Color.TRANSPARENT);
		
		// Loads the stored image only when SetBitmapToEdit has given a path.
		if (fileName != "")
		{
			Log.v("MemoApp","filename="+fileName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds  = false;  
			// Decoded at full size and drawn unscaled at 0,0, so a larger image is cropped at
			// right and bottom, and a smaller one leaves transparent margins.
			options.inSampleSize = 1;             //1/1に縮小して読み込み  
			Bitmap rBitmap = BitmapFactory.decodeFile(fileName,options); //ファイルから読み込み
			if (rBitmap == null)
			{
				Log.v("MemoApp","rbitmap==null");
				// On a failed decode the user sees a notice and the canvas stays blank.
				Toast.makeText(context, context.getString(R.string.alart_bitmap),Toast.LENGTH_SHORT).show();
			}else
			{	bmpCanvas.drawBitmap(rBitmap, 0, 0, null);
				// The pixels were copied into bmp, so the decoded bitmap can be freed.
				rBitmap.recycle();
			}
		}else
		{
			Log.v("MemoApp","filename==null");
		}
		
	}
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bmp, 0, 0, null);
    
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Draws a segment from the previous point to the current one; the first event has no
    	// previous point, so its segment has zero length. E.g. down at (10,10), then a move to
    	// (20,15), draws 10,10→20,15. ACTION_UP resets the -1 sentinel so the next stroke is not
    	// joined.
    	Point cur = new Point((int)event.getX(), (int)event.getY());
    	//現在のタッチ座標が初期位置に未設定（-1に設定）の場合
    	if(oldpos.x < 0)
    	{
    		oldpos = cur;
    	}

    	Log.v("Tag",String.valueOf(color));
    	paint.setColor(color);
    	paint.setStyle(Paint.Style.FILL);
    	paint.setStrokeWidth(penWidth);
    	//描画バッファに配置するBitmap型のクラス（ここではbmp）
    	//キャンバス オブジェクトを取得し、そのキャンバスに
    	//絵画を行う
    	bmpCanvas.drawLine(oldpos.x, oldpos.y, cur.x,cur.y, paint);
    	//タッチ座標をoldposとして保存する。
    	//イベントがACTION_UP（指が離れる）の場合は、
    	//oldposを-1にして次のイベントの準備をする
    	oldpos = cur;
    	if(event.getAction() == MotionEvent.ACTION_UP)
    	{
    		oldpos = new Point(-1,-1);
    	}
 
    	//画面を再描画する
    	invalidate();
    	
    	return true;
    }
	public void changeColor(int colorNum) {
		Log.v("Tag","change color");
		setColor(colorNum);
	}
	/**
	 * Maps an index from 0 to 9 to a color in both the field and the paint. For any other index
	 * the field is unchanged and the paint gets 0, but onTouchEvent resets the paint from the
	 * field before each line.
	 */
	private void setColor(int colorNum)
	{
		int colorId = 0;
        switch(colorNum)
        {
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
			colorId =Color.parseColor("#6b8e23");
			color = Color.parseColor("#6b8e23");
			break;
		case 5:
			colorId = Color.parseColor("#cd853f");
			color =Color.parseColor("#cd853f");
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
