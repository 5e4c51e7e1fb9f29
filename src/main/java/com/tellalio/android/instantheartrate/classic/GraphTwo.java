/*
 * Draws the same rolling line chart as a plain View. addPoint stores a sample in a 100-slot ring
 * and calls postInvalidate, so it may be called from any thread. onDraw later redraws the whole
 * ring on the UI thread, scaled between the ring's min and max.
 */
package com.tellalio.android.instantheartrate.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class GraphTwo extends View {

	static final int maxPoints = 100;
	Path chartPath = new Path();
	float xzoom = 0.2f;
	float min, max;
	private int width = 1, height = 1;
	public int xm = 0, xM = 100;
	public int ym = 0, yM = 100;
	public float xpoints[] = new float[maxPoints];
	public float ypoints[] = new float[maxPoints];
	public int pos = maxPoints-1;

	private void init() {
	}

	public GraphTwo(Context context) {
		super(context);
		init();
	}

	public GraphTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		
	}

	public GraphTwo(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setARGB(200, 255, 255, 255);
		p.setAntiAlias(true);
		p.setStrokeWidth(3);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawColor(0x64);
		int i = pos;
		float xstart = xpoints[pos];
		calcMinMax();
		chartPath.reset();
		float x = width-2, y = height - (ypoints[i] - min) / (max - min) * height;
		chartPath.moveTo(x,y);
		do {
			if (--i < 0)
				i = maxPoints-1;
			x = xstart - xpoints[i];
			x = width - xzoom * x * width;
			y = height - (ypoints[i] - min) / (max - min) * height;

			if (i == pos)
				break;
			chartPath.lineTo(x, y);
		} while (true);

		canvas.drawPath(chartPath, p);
	}

	/**
	 * Scans backwards from the newest point until the walk comes back to pos, so min and max cover
	 * every slot, including unfilled ones that still hold 0.
	 */
	void calcMinMax() {
		min = max = ypoints[pos];
		float start = xpoints[pos];
		float end = start-width / xzoom;
		int i = pos;
		do {
			if (--i < 0)
				i = maxPoints-1;
			min = Math.min(min,ypoints[i]);
			max = Math.max(max,ypoints[i]);
			if((start < end) || i == pos) break;
		} while(true);
	}

	
	/**
	 * width and height set the x and y scaling used by onDraw and calcMinMax.
	 */
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		width = right - left;
		height = bottom - top;
		
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Advances pos first so that it always names the newest slot. The time is divided by 1000
	 * before it is stored, which sets the unit that xzoom works in.
	 */
	public void addPoint(long time, float y) {
		pos++;
		if (pos >= maxPoints)
			pos = 0;
		ypoints[pos] = y;
		xpoints[pos] = time/1000f;
		postInvalidate();
	}

}
