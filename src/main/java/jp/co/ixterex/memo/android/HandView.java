/*
 * Records freehand strokes from touch input and draws them, both on screen and into a saved PNG. A
 * touch-down starts a new Line with the current color and width, each move adds a point, and
 * drawAll joins consecutive points with segments. saveToFile draws the background resource scaled
 * to the view size and the strokes into a bitmap, writes it to external storage and registers it
 * with MediaStore. setColor and setWidth affect only strokes started after they are called.
 */
package jp.co.ixterex.memo.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 画面上で操作
 * ImageViewやImageButtonから独立するクラスです
 * 現状で，ペン機能（color）の線を描画する．
 */
public class HandView extends View{

	/**
	 * 手書きとスタンプの表示のモードを保持する
	 */
	public enum EditMode {
		LINE,
		STAMP
	}

	//線のリストを保持する
	private ArrayList<Line> lines = new ArrayList<Line>();
	//線描画のマーカー
	private Line line;
	//現在の線を引く場合ならtrue
	private boolean isLine;
	//描画用のカラーペン
	private Paint paint;
	//色
	private int currentColor = Color.BLACK;
	//Lineのインスタンス
	private Line aLine;
	//ペンの太さ
	public int lineWidth = 3;
	//線の要素
	private int lineIndex = 0;
	//スタンプの要素
	private int stampIndex = 0;
	//スタンプの横幅
	private int bitmapWidth = 15;
	//スタンプの縦幅
	private int bitmapHeight = 15;
	//コンテキストを保存する．
	private Context context;

	/**
	 * コンストラクタ（）
	 * @param context コンテキスト
	 * @param atts アットリビュート
	 */
	public HandView(Context context, AttributeSet atts) {
		super(context, atts);
		this.context = context;
	}
	/**
	 * メモとしてファイルに落とし込む．SDカードがない場合にはnullが返ってくる．
	 * @param layoutId メモのレイアウト
	 */
	public String saveToFile(int layoutId){
		Log.v("MemoApp", "save1");
		// The bitmap has the view's current size; createBitmap throws for a zero size, so the view
		// must already be laid out.
		Bitmap bitmap1 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither=true;
		// The background resource is stretched to the view size without filtering.
		Bitmap bitmap2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), layoutId, options), getWidth(), getHeight(),false);
		Log.v("MemoApp", "save2");
		Canvas canvas = new Canvas(bitmap1);
		// The background is drawn first so that the strokes appear on top of it.
		canvas.drawBitmap(bitmap2, 0, 0,null);
		drawAll(canvas);
		Log.v("MemoApp", "save3");

		String fileName = null;
		// 保存するSDカードの状態を判定
		String state = Environment.getExternalStorageState();
		// When storage is not mounted, nothing is written and the null fileName is returned.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 保存先ディレクトリ
			File sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/handMemoFree");
			if (!sdCardDir.exists()) {
				// 保存先ディレクトリがなかったら作成する
				sdCardDir.mkdirs();
			}
			Log.v("MemoApp", "save4");

			// フォーマットは秒まで
			long date = System.currentTimeMillis();
			// The name is the current time to the second with a 01 to 24 hour field; saves made
			// within the same second get the same path.
			fileName = DateFormat.format("yyyy-MM-dd_kk.mm.ss", date).toString();

			// 拡張子も付ける
			fileName = sdCardDir.getAbsolutePath() + "/" + fileName + ".png";
			try (FileOutputStream fos = new FileOutputStream(fileName)) {
				// 指定したPathにファイルを作成
				bitmap1.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} catch (IOException e) {
			Toast.makeText(context,
					"Could not write file", Toast.LENGTH_LONG).show();
			// Nothing was saved, so nothing is registered and null is returned.
			return null;
			}
			Log.v("MemoApp", "save5");
			// Android の DB に登録する
			ContentResolver cr = context.getContentResolver();
			Log.v("MemoApp", "save5-1");
			ContentValues cv = new ContentValues();
			Log.v("MemoApp", "save5-2");
			cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Log.v("MemoApp", "save5-3");
			cv.put(MediaStore.Images.Media.DATA, fileName);
			Log.v("MemoApp", "save5-4");
			// Registers the file path with MediaStore so it appears as an image.
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
			Log.v("MemoApp", "save5-5");

			Log.v("MemoApp", "save6");
			bitmap1.recycle();
			bitmap2.recycle();
		}

		// Returns the full path of the written file.
		return fileName;
	}

	/**
	 * 元に戻す
	 */
	public void undo() {
		// Removes only the last stroke; with no strokes it just redraws.
		if (lines.size() > 0) {
			lines.remove(lines.size() -1);
		}
		invalidate();
	}
	/**
	 * すべてのPointsを削除するクリア機能
	 */
	public void clear() {
		lines.clear();
		invalidate();
	}
	/**
	 * 再描画
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawAll(canvas);
	}
	/**
	 * すべての線を描画する処理
	 * @param canvas
	 */
	public void drawAll(Canvas canvas) {
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
		}

		for(Line line : lines) {
			// Color and width are set for each stroke, so earlier strokes keep their own settings.
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			// A stroke with fewer than two points draws nothing; a tap with no move has zero
			// points.
			for (int j = 0; j < line.getPoints().size()-1; j++) {
				Point s = line.getPoints().get(j);
				Point e = line.getPoints().get(j+1);
				canvas.drawLine(s.x, s.y, e.x, e.y, paint);
			}
			lineIndex++;
		}
	}
	/**
	 * タッチイベント
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The stroke takes the color and width in effect at touch-down.
			aLine = new Line(currentColor, lineWidth);
			lines.add(aLine);
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int)event.getX();
			int y = (int)event.getY();
			Point p = new Point(x, y);
			// Only move positions are recorded; the touch-down position itself is not added.
			aLine.addPoint(p);
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
	/**
	 * 色の変更
	 * @param c
	 */
	public void setColor(int c) {
		currentColor = c;
	}
	/**
	 * 幅の変更
	 * @param w
	 */
	public void setWidth(int w) {
		lineWidth = w;
	}
	/**
	 * サイズの変化
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
