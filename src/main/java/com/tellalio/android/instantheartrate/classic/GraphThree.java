/*
 * Plots a scrolling line chart of the newest 100 timed samples on a SurfaceView. addPoint writes
 * into a ring buffer and redraws at once on the calling thread. doDrawing draws only between
 * surfaceCreated and surfaceDestroyed, and it shares the view's lock with those callbacks. doDraw
 * scales y between the ring's min and max, and places each point by its age relative to the newest
 * one.
 */
package com.tellalio.android.instantheartrate.classic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GraphThree extends SurfaceView implements
									SurfaceHolder.Callback {

	static final int maxPoints = 100;
	SurfaceHolder holder;
	Path chartPath = new Path();
	/**
	 * Horizontal scale: a point dt units older than the newest sits xzoom*dt*width from the right
	 * edge, so with 0.2 it reaches the left edge at dt 5.
	 */
	float xzoom = 0.2f;
	float min, max;
	private int width = 1, height = 1;
	public int xm = 0, xM = 100;
	public int ym = 0, yM = 100;
	public float xpoints[] = new float[maxPoints];
	public float ypoints[] = new float[maxPoints];
	/**
	 * Index of the newest point; starting at the last slot makes the first addPoint write slot 0.
	 */
	public int pos = maxPoints-1;
	boolean surfaceValid = false;
	int w=100,h=100;

	private void init() {
		holder = getHolder();
		holder.addCallback(this);
	}

	public GraphThree(Context context) {
		super(context);
		init();
	}

	public GraphThree(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		
	}

	public GraphThree(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	void doDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setARGB(255, 255, 255, 255);
		p.setAntiAlias(true);
		p.setStrokeWidth(3);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawColor(0xff000000);
		int i = pos;
		float xstart = xpoints[pos];
		calcMinMax();
		chartPath.reset();
		// The newest point starts the path two pixels in from the right edge; y maps min to the
		// bottom edge and max to the top.
		float x = width-2, y = height - (ypoints[i] - min) / (max - min) * height;
		chartPath.moveTo(x,y);
		// Walks backwards around the ring and stops on returning to pos, so all 99 older points
		// are joined. For example, width 500 and dt 2.5 give x = 500 - 0.2*2.5*500 = 250.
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
	
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		width = right - left;
		height = bottom - top;
		
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void addPoint(long time, float y) {
		pos++;
		if (pos >= maxPoints)
			pos = 0;
		ypoints[pos] = y;
		xpoints[pos] = time/1000f;
		doDrawing();
	}
	
	public void doDrawing() {
		synchronized (this) {
			if(surfaceValid) {
				Canvas c = holder.lockCanvas();
				doDraw(c);
				holder.unlockCanvasAndPost(c);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		synchronized (this) {
			w = width;
			h = height;
			doDrawing();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (this) {
			surfaceValid = true;
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (this) {
			surfaceValid = false;
		
		}
	}
}
