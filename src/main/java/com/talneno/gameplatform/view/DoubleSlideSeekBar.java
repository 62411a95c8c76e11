/*
 * Draws a horizontal two-thumb range bar with the low and high values printed as text, and lets
 * the user tap or drag either thumb. init supplies the colors, value bounds, listener and the
 * thumb bitmap scaled to lineWidth; that bitmap size then feeds measuring and hit testing. Every
 * measure pass lays the track across the measured width and places the thumbs from the stored
 * smallRange and bigRange. Touch handling moves slideLowX and slideBigX, updateRange turns them
 * back into values and reports them, and onDraw paints the track segments and labels from those
 * same fields.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class DoubleSlideSeekBar extends View {
    private Context context;
    /**
     * init loads each thumb bitmap only when it is null, then replaces it with a copy scaled to
     * lineWidth square, so bitmapWidth and bitmapHeight afterwards hold the scaled size.
     */
    private Bitmap bitmapLow;
    private Bitmap bitmapBig;

    private int lineLength = 400;// 线条长度
    /**
     * Track ends in pixels, set by initData from the measured width and the left and right
     * padding; lineEnd also drives the value-to-pixel conversions.
     */
    private int lineStart;
    private int lineEnd;
    private int lineWidth;
    /**
     * Recomputed on each draw from the view height and read by the touch hit test, so a touch
     * before the first draw compares against 0.
     */
    private int lineY;

    private int textSize = 28;  //数值字号
    private int textColor;
    private int inColor;
    private int outColor;

    private int paddingLeft = 0;// 左边距
    private int paddingTop = 0;// 上边距
    private int paddingRight = 0;// 右边距
    private int paddingBottom = 0;

    /**
     * Bounds given to init: computeWidth snaps exactly these values to the track ends, and
     * updateRange caps bigRange at bigValue.
     */
    private int smallValue = 0;
    private int bigValue = 100;

    /**
     * Current low and high values shown as labels; setRange writes them directly, dragging
     * rewrites them from thumb positions, and initData turns nonzero ones back into thumb
     * positions on every measure.
     */
    private float bigRange;
    private float smallRange;
    private Paint linePaint;
    private Paint textPaint;

    private Paint bitmapPaint = new Paint();
    private int slideLowX;
    private int slideBigX;
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * Set on ACTION_DOWN when a thumb is grabbed and cleared on ACTION_UP; at most one is true
     * because the low thumb is tested first.
     */
    private boolean isLowerMoving;
    private boolean isUpperMoving;
    /**
     * Minimum gap kept between the thumbs while dragging, one tenth of lineEnd.
     */
    private int intervalWidth;
    private int imageHeight;
    private int imageWidth;
    private String unit = " ";
    private OnRangeListener listener;

    public DoubleSlideSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
    }

    /**
     * Call this before the view is measured, because onMeasure uses the bitmap size it sets and
     * bitmap sizes stay zero until then. Each call adds textSize to paddingTop again, which raises
     * the measured height.
     */
    public void init(int lineWidth, int smallValue, int bigValue, OnRangeListener listener){
        this.lineWidth = lineWidth;
        textColor = context.getColor(R.color.white);
        inColor = context.getColor(R.color.color_43A5AB);
        outColor = context.getColor(R.color.white);
        imageWidth = lineWidth;
        imageHeight = lineWidth;
        this.smallValue = smallValue;
        this.bigValue = bigValue;
        this.listener = listener;
        if(bitmapLow == null){
            bitmapLow = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_bg);
        }
        if(bitmapBig == null){
            bitmapBig = BitmapFactory.decodeResource(getResources(), R.mipmap.menu_bg);
        }
        bitmapHeight = bitmapLow.getHeight();
        bitmapWidth = bitmapLow.getWidth();
        // For a 100×50 source and a lineWidth of 20, the factors are 0.2 and 0.4, so the copy
        // becomes 20×20.
        float scaleWidth = ((float) imageWidth) / bitmapWidth;
        float scaleHeight = ((float) imageHeight) / bitmapHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth,scaleHeight);
        bitmapLow = Bitmap.createBitmap(bitmapLow, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        bitmapBig = Bitmap.createBitmap(bitmapBig, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        bitmapHeight = bitmapLow.getHeight();
        bitmapWidth = bitmapLow.getWidth();
        // Before the first measure, lineStart and lineEnd are still 0; initData sets the real
        // thumb positions during measure.
        slideLowX = lineStart;
        slideBigX = lineEnd;
        paddingTop += textSize;
    }

    /**
     * Stores values only; the thumbs move to match at the next measure through initData, and no
     * redraw is requested here.
     */
    public void setRange(float valMin, float valMax){
        this.smallRange = valMin;
        this.bigRange = valMax;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = getMyMeasureWidth(widthMeasureSpec);
        setMeasuredDimension(measureWidth, getMyMeasureHeight(heightMeasureSpec));

        // Runs on every measure pass, so thumb positions are rederived from smallRange and
        // bigRange each time.
        initData(measureWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        lineY = getHeight() - paddingBottom - bitmapHeight;
        if(linePaint == null){
            linePaint = new Paint();
        }
        //画底部线
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(inColor);
        // The middle segment between the thumbs is drawn in inColor, then each outer segment from
        // a track end to its thumb in outColor.
        canvas.drawLine(slideLowX, lineY, slideBigX, lineY, linePaint);

        linePaint.setColor(outColor);
        canvas.drawLine(lineStart, lineY, slideLowX, lineY, linePaint);
        canvas.drawLine(slideBigX, lineY, lineEnd, lineY, linePaint);

        if(textPaint == null){
            textPaint = new Paint();
        }

        //画数值
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);       //抗锯齿
        textPaint.setTextAlign(Paint.Align.LEFT);
        int padding = Utils.dp2px(context, 3);
        // Both labels share one baseline below the track, clamped at 0. The low label is
        // left-aligned, starting two paddings left of its thumb but not before x 0. The high label
        // is right-aligned, ending two paddings right of its thumb but no further than lineEnd
        // plus one padding.
        int textY = Math.max((lineY + bitmapWidth - padding), 0);
        int lowTexX = Math.max(slideLowX - padding*2, 0);
        // %.0f prints the value rounded to a whole number; unit is appended to the format string
        // itself, so it must not contain a percent sign.
        canvas.drawText(String.format("%.0f" + unit, smallRange), lowTexX, textY, textPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        int bigTexX = Math.min(slideBigX + padding*2, lineEnd + padding);
        canvas.drawText(String.format("%.0f" + unit, bigRange), bigTexX, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();

        // With bitmapWidth 40, a thumb at x 100 is grabbed for touches with x in (80, 120) that
        // are also within 40 px of lineY vertically.
        int hitRange = bitmapWidth;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                boolean inLineY = Math.abs(y - lineY) < hitRange;
                boolean inLineLowX = (Math.abs(x - slideLowX) < hitRange/2);
                boolean inLineBigX = (Math.abs(x - slideBigX) < hitRange/2);
                // The low thumb is tested first, so when both thumbs are in reach the low one is
                // grabbed.
                if(inLineY && inLineLowX){
                    isLowerMoving = true;
                }else if(inLineY && inLineBigX){
                    isUpperMoving = true;
                }else if(x >= lineStart && x <= (slideLowX - hitRange/2) && inLineY){
                    slideLowX = (int)x;
                    updateRange();
                    postInvalidate();
                } else if(x <= lineEnd && x >= (slideBigX + hitRange/2) && inLineY){
                    slideBigX = (int)x;
                    updateRange();
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(isLowerMoving){
                    // The low thumb follows only while the finger stays at least intervalWidth
                    // plus 3 px left of the high thumb and no more than intervalWidth left of
                    // lineStart; moves outside that window are ignored, and positions left of
                    // lineStart are clamped to it.
                    if(x <= (slideBigX - intervalWidth - 3) && x >= (lineStart - intervalWidth)){
                        slideLowX =  Math.round(x);
                        if(slideLowX < lineStart){
                            slideLowX = lineStart;
                        }
                        updateRange();
                        postInvalidate();
                    }
                }else if(isUpperMoving){
                    // Same rule for the high thumb: it stays at least intervalWidth plus 2 px
                    // right of the low thumb, and positions past lineEnd are clamped to lineEnd.
                    if(x >= (slideLowX + intervalWidth + 2) && x <= (lineEnd + intervalWidth )){
                        slideBigX = Math.round(x);
                        if(slideBigX > lineEnd){
                            slideBigX = lineEnd;
                        }
                        updateRange();
                        postInvalidate();
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                this.isUpperMoving = false;
                this.isLowerMoving = false;
                break;
        }

        // Consuming every event keeps the rest of the gesture, including MOVE and UP, coming to
        // this view.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // 通知父控件，你们不要抢夺我的操作权
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 当ACTION_UP或ACTION_CANCEL发生后，不再需要获取事件序列
                // 通知父控件，你们可以抢夺我的操作权
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private int getMyMeasureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int result = 0;
        // EXACTLY takes the larger of spec and content, so the view can exceed the size it was
        // given. UNSPECIFIED takes the content, and AT_MOST takes the smaller.
        if (specMode == MeasureSpec.EXACTLY) {
            result = Math.max(specSize,
                    paddingBottom + paddingTop + bitmapHeight+10);
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            result = paddingBottom + paddingTop + bitmapHeight+10;
        } else {
            result = Math.min(specSize,
                    paddingBottom + paddingTop + bitmapHeight+10);
        }
        return result;
    }

    /**
     * Content width is two thumb widths plus horizontal padding. EXACTLY takes the larger of that
     * and the spec; every other mode, UNSPECIFIED included, takes the smaller. With bitmapWidth 40
     * and no padding the content is 80, so EXACTLY 300 gives 300 and AT_MOST 60 gives 60.
     */
    private int getMyMeasureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            result = Math.max(specSize,
                    paddingLeft + paddingRight + bitmapWidth * 2);
        } else {
            result = Math.min(specSize,
                    paddingLeft + paddingRight  + bitmapWidth * 2);
        }
        return result;
    }

    /**
     * Converts both thumbs to values, caps only the high value at bigValue, and notifies the
     * listener; runs on every tap jump and every accepted drag step.
     */
    private void updateRange(){
        smallRange = computeRange(slideLowX);
        bigRange = computeRange(slideBigX);
        bigRange = Math.min(bigValue, bigRange);
        if(listener != null){
            listener.onRanged(smallRange, bigRange);
        }
    }

    /**
     * Integer division of x times 100 by (lineEnd − 8), so values step in whole units; with
     * lineEnd 408, x 200 gives 20000 / 400 = 50.
     */
    private float computeRange(int x) {
        int totalWidth = lineEnd - 8;
        int x1 = x * 100;
        return (float) Math.ceil(x1/totalWidth);
    }

    private void initData(int measureWidth) {
        lineLength = measureWidth - paddingLeft - paddingRight;
        lineEnd = lineLength + paddingLeft;
        lineStart = paddingLeft;

        //计算颗缝儿宽度
        int gap = lineEnd /10;
        // With lineEnd 400 the gap is 40 px.
        intervalWidth = gap;

        //计算动图位置
        slideLowX = lineStart;
        // A value of 0 leaves a thumb at its own end, so bigRange 0 puts the high thumb at
        // lineEnd, not at the start.
        if(smallRange != 0){
            slideLowX = computeWidth(smallRange);
        }

        slideBigX = lineEnd;
        if(bigRange != 0){
            slideBigX = computeWidth(bigRange);
        }
    }

    /**
     * Inverse of computeRange: the exact bounds snap to the track ends, and any other value maps
     * to val times (lineEnd − 8) / 100, rounded up; with lineEnd 408, 50 maps back to 200.
     */
    private int computeWidth(float val) {
        int width;
        if(val == smallValue){
            width = lineStart;
        } else if(val == bigValue){
            width = lineEnd;
        }else{
            width = (int) Math.ceil(val*(lineEnd - 8)/100.0F);
        }
        return width;
    }

    /**
     * Receives both values each time updateRange runs during touch handling on the UI thread.
     */
    public interface OnRangeListener{
        void onRanged(float smallValue, float bigValue);
    }

}
