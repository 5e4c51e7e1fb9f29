/*
 * A view that keeps a 100-slot ring of integer points filled by addPoint; onDraw fills the canvas
 * with one color and does not read the points.
 */
package com.tellalio.android.instantheartrate.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GraphOne extends View {
	public int xm = 0, xM = 100;
	public int ym = 0, yM = 100;
	
	public int xpoints[] = new int[100];
	public int ypoints[] = new int[100];
	public int pos = 0;
	
	private void init() {
}

	public GraphOne(Context context) {
		super(context);
		init();
	}

	public GraphOne(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GraphOne(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setARGB(255, 255, 0, 10);
		p.setAntiAlias(true);
		p.setStrokeWidth(2);
		canvas.drawColor(0x64);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Points that arrive before layout (width 0) are dropped. Otherwise x wraps modulo the view
	 * width, so x 530 on a 500-pixel view stores 30. After slot 99, pos wraps to 0 and overwrites
	 * the oldest point.
	 */
	public void addPoint(int x, int y) {
		if (getWidth() != 0) {
			ypoints[pos] = y;
			xpoints[pos] = x % getWidth();
			pos++;
			if (pos >= ypoints.length)
				pos = 0;
		}

	}
}
