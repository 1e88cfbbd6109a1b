/*
 * Custom view that draws two bubble-level gauges from accelerometer readings. The large one is
 * centred on screen and its bubble moves sideways with y; the half-size one sits at the right edge
 * and its bubble moves vertically with x. init decodes all bitmaps once, update stores clamped x,
 * y, z and calls invalidate, and onDraw redraws both gauges with an angle label above each. update
 * must be given an array of at least three entries.
 */
package com.lormelio.suterazisi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lormelio.suterazisi.R;

import java.text.DecimalFormat;

public class SuTerazisi extends View {

	private DecimalFormat df;

	private Bitmap terazi_kasa_1, kasa_metal_1, baloncuk_1, cizgiler_1;
	private Bitmap terazi_kasa_2, kasa_metal_2, baloncuk_2, cizgiler_2;

	private Paint paint;

	float density = getResources().getDisplayMetrics().density;
	float text_offset;
	
	/**
	 * 16 dp converted to pixels; this is the gap between the small gauge and the right edge of the
	 * view.
	 */
	int edgeOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
	
	/**
	 * Pixels of bubble travel per m/s² of reading; e.g. at density 2, bubble1_C is 14, so y = 2
	 * moves the big bubble 28 px left.
	 */
	float bubble1_C = 7 * density;
	float bubble2_C = 3.5f * density;
	
	private float x, y, z;

	public SuTerazisi(Context context) {
		super(context);
		init();
	}

	public SuTerazisi(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SuTerazisi(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(40);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setColor(Color.WHITE);

		setBackgroundColor(Color.BLACK);

		text_offset = paint.measureText("99*");

		df = new DecimalFormat("#");

		terazi_kasa_1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.terazi_kasa_1);
		kasa_metal_1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.kasa_metal_1);
		baloncuk_1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.baloncuk_1);
		cizgiler_1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.cizgiler_1);

		Bitmap temp;

		temp = BitmapFactory.decodeResource(getResources(),
				R.drawable.terazi_kasa_2);
		// The second gauge's bitmaps are halved with integer division (a 201 px wide image becomes
		// 100 px), and each full-size decode is recycled right after scaling.
		terazi_kasa_2 = Bitmap.createScaledBitmap(temp, temp.getWidth() / 2,
				temp.getHeight() / 2, false);
		temp.recycle();

		temp = BitmapFactory.decodeResource(getResources(),
				R.drawable.kasa_metal_2);
		kasa_metal_2 = Bitmap.createScaledBitmap(temp, temp.getWidth() / 2,
				temp.getHeight() / 2, false);
		temp.recycle();

		temp = BitmapFactory.decodeResource(getResources(),
				R.drawable.baloncuk_2);
		baloncuk_2 = Bitmap.createScaledBitmap(temp, temp.getWidth() / 2,
				temp.getHeight() / 2, false);
		temp.recycle();

		temp = BitmapFactory.decodeResource(getResources(),
				R.drawable.cizgiler_2);
		cizgiler_2 = Bitmap.createScaledBitmap(temp, temp.getWidth() / 2,
				temp.getHeight() / 2, false);
		temp.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();

		canvas.drawBitmap(terazi_kasa_1,
				(width - terazi_kasa_1.getWidth()) / 2,
				(height - terazi_kasa_1.getHeight()) / 2, paint);

		// The bubble is drawn after the case and before kasa_metal_1, so the metal layer covers
		// the bubble where they overlap; its left edge is the case's left edge minus y*bubble1_C.
		canvas.drawBitmap(baloncuk_1, 
				(width - terazi_kasa_1.getWidth()) / 2 - (int)(y*bubble1_C),
				(height - terazi_kasa_1.getHeight()) / 2, paint);

		canvas.drawBitmap(kasa_metal_1,
				(width - terazi_kasa_1.getWidth()) / 2,
				(height - terazi_kasa_1.getHeight()) / 2, paint);

		canvas.drawBitmap(cizgiler_1, (width - cizgiler_1.getWidth()) / 2,
				(height - terazi_kasa_1.getHeight()) / 2, paint);

		canvas.drawBitmap(terazi_kasa_2,
				width - terazi_kasa_2.getWidth() - edgeOffset,
				(height - terazi_kasa_2.getHeight()) / 2, paint);

		canvas.drawBitmap(baloncuk_2,
				width - terazi_kasa_2.getWidth() - edgeOffset,
				(height - terazi_kasa_2.getHeight()) / 2 - (int)(x*bubble2_C), paint);

		canvas.drawBitmap(kasa_metal_2,
				width - terazi_kasa_2.getWidth() - edgeOffset,
				(height - terazi_kasa_2.getHeight()) / 2, paint);

		canvas.drawBitmap(cizgiler_2,
				width - terazi_kasa_2.getWidth() - edgeOffset,
				(height - terazi_kasa_2.getHeight()) / 2, paint);

		// atan2(y, z) in degrees, rounded to a whole number by the "#" pattern; y = z = 9.8 gives
		// 45°.
		String terazi_1_degree = df
				.format(Math.atan2(y, z) * 180 / Math.PI)
				+ "°";
		canvas.drawText(terazi_1_degree,
				(width - paint.measureText(terazi_1_degree)) / 2,
				25 * density, paint);

		String terazi_2_degree = df
				.format(Math.atan2(x, z) * 180 / Math.PI)
				+ "°";
		// Centres the label over the span from the small case's left edge to the view's right
		// edge, which is the case width plus edgeOffset wide.
		canvas.drawText(
				terazi_2_degree,
				width
						- terazi_kasa_2.getWidth()
						- edgeOffset
						+ (((terazi_kasa_2.getWidth() + edgeOffset) - paint
								.measureText(terazi_2_degree)) / 2), 25 * density,
				paint);
	}

	public void update(float[] values) {
		x = limit(values[0]);
		y = limit(values[1]);
		z = limit(values[2]);

		invalidate();
	}

	/**
	 * Readings past ±9.85 are clamped to ±9.8, while values between 9.8 and 9.85 pass unchanged;
	 * e.g. 12.0 becomes 9.8 and 9.83 stays 9.83.
	 */
	private float limit(float v) {
		// -9.80665, 9.80665
		float e = 0.05f;

		if (v > (9.8 + e)) {
			v = 9.8f;
		} else if (v < (-9.8 - e)) {
			v = -9.8f;
		}
		return v;
	}
}
