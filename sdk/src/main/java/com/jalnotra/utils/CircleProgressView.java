/*
 * Draws a round progress indicator: a disc filled with the overlay color from ResourceConfig, a
 * centered text label, and a white arc that grows clockwise from the top. The setters store state
 * and call invalidate so onDraw repaints, and initTextPaint sets the label size before drawing.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * 圆形进度条，中心显示文字
 * */
public final class CircleProgressView extends View{

	private Paint arcPaint,textPaint,ringPaint;
	/**
	 * progress is the arc's sweep in degrees, not a percentage, so 360 is a full ring; strokeWidth
	 * also insets the arc's oval.
	 */
	private int   progress=0,strokeWidth=5;
	private String content="";

	public CircleProgressView(Context context){
		super(context);
		arcPaint = new Paint();
		textPaint= new Paint();//文字画笔
		ringPaint= new Paint();//内部填充色
		ringPaint.setColor(Color.parseColor(ResourceConfig.overlayColor));
	}
	
	public void initTextPaint(final int textSize){
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);//文字大小
	}
	
	public void setProgress(final int progress){
		this.progress = progress;
		invalidate();
	}
	
	public void setContent(final String content){
		this.content = content;
		invalidate();
	}
	
	/**
	 * No invalidate here, so the new color shows on the next redraw.
	 */
	public void resetTextColor(final int color){
		if(textPaint!=null){
			textPaint.setColor(color);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		Rect  rect = new Rect();
		this.getDrawingRect(rect);//获取view的相关坐标以设置相关属性
		/*****画圆环进度条*****/
		RectF oval = new RectF(rect.left + strokeWidth, 
							   rect.top  + strokeWidth, 
							   rect.right - strokeWidth, 
							   rect.bottom - strokeWidth);
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// Centers text vertically, e.g. top 0, bottom 100, metrics top -30, bottom 8 give
		// (100-8+30)/2 = 61.
		int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
		textPaint.setTextAlign(Paint.Align.CENTER);//设置文字横向居中
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(Color.WHITE);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(rect.centerX(), rect.centerY(), rect.right / 2, ringPaint);
		canvas.drawText(content, rect.centerX(), baseline,textPaint);
		// -90 starts the arc at twelve o'clock, so progress 90 sweeps a quarter ring to three
		// o'clock.
		canvas.drawArc(oval, -90, progress, false, arcPaint);
	}
}
