/*
 * Custom view for freehand drawing over a memo page: touch gestures become colored strokes held in
 * a list, and onDraw paints an optionally loaded image followed by every stroke. The caller sets
 * the image path with SetBitmapToEdit and the new-version flag with SetIsNewVer before layout,
 * because onSizeChanged reads both to pick the view background and to load and stretch the image.
 * Color and width set through setColor and setWidth apply to strokes begun afterwards. saveToFile
 * renders the same picture off-screen, with the page background resource underneath when isCleared
 * is set, and writes it as PNG to the image path.
 */
package jp.co.ixterex.memo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class HandViewModify extends View {
	/**
	 * Only LINE is acted on in onTouchEvent; in any other mode touches are consumed and trigger a
	 * redraw but add nothing.
	 */
	public enum EditMode {
		LINE, STAMP
	}

	/**
	 * Image loaded from the edit path and stretched to the view size; drawn before the strokes so
	 * they sit on top, and dropped by clear.
	 */
	Bitmap bitmap;
	/**
	 * Strokes in drawing order; the last entry is the one undo removes.
	 */
	private ArrayList<Line> lines = new ArrayList<Line>();
	private Paint paint;
	private boolean isLine;
	private Line line;
	private String fileName;
	/**
	 * Null means onSizeChanged applies SetBackground and SetIsNewVer marks the view as cleared; a
	 * non-null value leaves both alone.
	 */
	private String isNewVer= null;

	private int currentColor = Color.BLACK;
	public int lineWidth = 3;
	private int stampId = 0;
	private Context context;

	int layoutId;
	/**
	 * Chooses the saveToFile branch: true composes the background resource under the strokes,
	 * false saves only the loaded image and strokes.
	 */
	boolean isCleared = false;
	private EditMode mode = EditMode.LINE;
	private int lineIndex = 0 ;
	private Line aLine;
	private int bitmapWidth = 15;
	private int bitmapHeight = 15;
	private Bitmap stampBitmap;

	public HandViewModify(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layoutId = R.drawable.applememo_light;
	}

	public void SetLayoutId(int id) {
		layoutId = id;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawAll(canvas);
	}

	
	
	/**
	 * Shared by onDraw and saveToFile so the saved file matches the screen; the view's own
	 * background is not drawn here.
	 */
	public void drawAll(Canvas canvas) {
		// The Paint is built once on first use and reused, with only color and width changed per
		// stroke.
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
		Iterator<Line> it = lines.iterator();
		while (it.hasNext()) {

			Line l = it.next();
			// 色
			paint.setColor(l.getColor());
			Log.v("MemoApp", "draw all line color" + l.getColor());

			// 線の太さ
			paint.setStrokeWidth(l.getWidth());
			Log.v("MemoApp", "draw all line width" + l.getWidth());

			// Consecutive points are joined by segments, so n points give n-1 segments; a stroke
			// with zero or one point draws nothing, since the bound is then -1 or 0.
			for (int i = 0; i < l.getPoints().size() - 1; i++) {
				Point s = l.getPoints().get(i);
				Point e = l.getPoints().get(i + 1);
				canvas.drawLine(s.x, s.y, e.x, e.y, paint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (isNewVer == null)
		{
			SetBackground();
		}
		if (fileName != null) {
			 BitmapFactory.Options options = new BitmapFactory.Options();
			 options.inDither=true;
			// Decoding is redone on each size change, replacing any earlier image with one fitted
			// to the new size.
			bitmap = BitmapFactory.decodeFile(fileName,options);
			
			// The loaded image is stretched to exactly w by h without filtering, whatever its own
			// aspect ratio. A file that is missing or cannot be decoded leaves no loaded image.
			if (bitmap != null)
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
			this.invalidate();

		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.mode.equals(EditMode.LINE)) {
			
		
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Color and width are captured when the finger goes down, so changing them
				// mid-stroke affects only the next stroke; the down position itself is not stored
				// as a point.
				aLine = new Line(this.currentColor, this.lineWidth);
				lines.add(aLine);	
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				int x = (int) event.getX();
				int y = (int) event.getY();

				Point p = new Point(x, y);
				aLine.addPoint(p);
			
				break;
			}
		} 
		invalidate();
		// Returning true claims the gesture so the view keeps receiving its move events.
		return true;
	}

	public void SetBitmapToEdit(String path) {
		fileName = path;
	}

	// Bitmapへ保存
	public String saveToFile(int layoutId) {
		// Returns the path written, or null when external storage is not mounted or the write
		// fails. The parameter, not the layoutId field, picks the background resource in the
		// cleared branch.
		String fname = null;
		Bitmap myBitmap;
		if (isCleared == false) {
			
			Log.v("MemoApp", "isCleared==false");
			// Sized to the view, so the view must already be laid out with a nonzero size.
			myBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas canvas2 = new Canvas(myBitmap);

			// ペイントされていたらもう一度描き込む
			drawAll(canvas2);

			Log.v("MemoApp", "save3");
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String sdCardDirPath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/memoAppFree";
				File sdCardDir = new File(sdCardDirPath);
				// フォルダが存在しなければ作成する

				if (sdCardDir.exists() == false) {
					sdCardDir.mkdirs();
				}

				// The output path is the one given to SetBitmapToEdit, independent of the folder
				// created above.
				fname = fileName;
				try (FileOutputStream out = new FileOutputStream(fname)) {
					// PNG is lossless, so the quality value 100 has no effect on the output.
					myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} catch (IOException e) {
					// After a failed write the toast is shown and null is returned.
					Toast.makeText(context, "Could not write file", Toast.LENGTH_LONG).show();
					fname = null;
				}
				myBitmap.recycle();

			}
		} 
		else {
			Log.v("MemoApp", "save1");
			myBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
			Bitmap.Config.ARGB_8888);

			// 背景紙の書き込みに使用
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither=true;
			// The resource is decoded and stretched to the view size without filtering, then drawn
			// first as the bottom layer.
			Bitmap backGround = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
					this.getResources(), layoutId ,options), getWidth(), getHeight(), false); 

			
			Log.v("MemoApp", "save2");
			Canvas canvas2 = new Canvas(myBitmap);
			canvas2.drawBitmap(backGround, 0, 0, null);

			// ペイントされていたらもう一度描き込む
			drawAll(canvas2);

			Log.v("MemoApp", "save3");
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String sdCardDirPath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/memoAppPro";
				File sdCardDir = new File(sdCardDirPath);
				// フォルダが存在しなければ作成する

				if (sdCardDir.exists() == false) {
					sdCardDir.mkdirs();
				}

				fname = fileName;
				try (FileOutputStream out = new FileOutputStream(fname)) {
					myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} catch (IOException e) {
					Toast.makeText(context, "Could not write file", Toast.LENGTH_LONG).show();
					fname = null;
				}
				myBitmap.recycle();
				backGround.recycle();

			}
		}
		return fname;
	}

	public void setLineMode() {
		mode = EditMode.LINE;
	}

	public void setWidth(int w) {
		lineWidth = w;
	}

	public void setColor(int c) {
		currentColor = c;
	}
	
	public void SetIsNewVer(String isNew) {
		isNewVer = isNew;
		if (isNewVer == null)
		{
			isCleared = true;
		}
	}

	public void undo() {

		if (lines.size() > 0) {
			// Removes only the newest stroke; the loaded image is untouched and an empty list is a
			// no-op.
			lines.remove(lines.size() - 1);
		}
		invalidate();
	}

	public void clear() {
		lines.clear();
		// Dropping the image and setting isCleared makes the next save use the background resource
		// instead of the loaded image.
		this.bitmap = null;
		SetBackground();
		isCleared = true;
		
		invalidate();
	}

	// レイアウトに対応する背景を設定
	void SetBackground(){
		// Each of the eight known layout ids selects its paired background drawable; any other id
		// leaves the current background as it is.
		switch (this.layoutId) {
		case R.drawable.applememo_light:
			this.setBackgroundResource(R.drawable.applememo);
			break;
		case R.drawable.bear_memo_light:
			this.setBackgroundResource(R.drawable.bear_memo);
			break;
		case R.drawable.biscuit_light:
			this.setBackgroundResource(R.drawable.biscuit);
			break;
		case R.drawable.blue_light:
			this.setBackgroundResource(R.drawable.blue);
			break;
		case R.drawable.butterfly_memo_light:
			this.setBackgroundResource(R.drawable.butterfly_memo);
			break;
		case R.drawable.flour_memo_light:
			this.setBackgroundResource(R.drawable.flour_memo);
			break;
		case R.drawable.leaf_memo_light:
			this.setBackgroundResource(R.drawable.leaf_memo);
			break;
		case R.drawable.pink_light:
			this.setBackgroundResource(R.drawable.pink);
			break;
		}

	}

}
