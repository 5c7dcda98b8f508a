/*
 * Draws a line chart of seven values on a white view: a y axis, six horizontal gridlines with
 * value labels, an x label under each column, a polyline through the points and a ring at each
 * point. onMeasure derives every size from the measured view, and onDraw recomputes point
 * coordinates from the string data using the middle and step scale fields. onTouchEvent marks the
 * touched point so the next draw adds a dashed horizontal guide and a vertical line for it and
 * reports its index to the listener. Callers set labels and data, then call fresh, which derives
 * the y labels and scale from the data and triggers a new layout and draw.
 */
package com.briravia.caigou.weight;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.briravia.caigou.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

public class ChartView extends View {

    /**
     * Draws the y axis, the gridlines and the vertical line of a selected point.
     */
    private Paint mScaleLinePaint;

    /**
     * Shared by the polyline and the point rings; its color is switched between the line color and
     * white while each ring is drawn.
     */
    private Paint mDataLinePaint;

    private Paint mScaleValuePaint;

    private Paint mDottedLinePaint;

    private HistogramAnimation ani;

    /**
     * Written by HistogramAnimation on every animation frame.
     */
    int preX;

    /**
     * Index 0 labels the y axis column; indices 1 to 7 label the plotted columns, so at least 8
     * entries are needed.
     */
    private  String[] xLabel;

    /**
     * Index 0 labels the baseline and index 5 the top gridline.
     */
    private  String[] yLabel = new String[]{"0","2","4","6","8","10"};

    /**
     * Parsed with Float.parseFloat, so each entry must be numeric; index 0 is not plotted, and
     * entries 1 to 7 are the seven points.
     */
    private  String[] data;

    /**
     * One x,y pair per data entry, so data may hold at most 9 entries. Filled during each draw and
     * read again by onTouchEvent; before the first draw every pair is zero.
     */
    private float[][] mDataCoords = new float[9][2];

    /**
     * Only index 1 is read when drawing.
     */
    private  String[] mDataLineColors;

    private  float startPointX;

    private  float startPointY;

    private float xLength;

    private float yLength;

    private float coordTextSize;

    private float yScale;

    private float xScale;

    Rect bounds  = new Rect();

    /**
     * Selection flags parallel to data; after a touch on a point, exactly one of indices 1 to 7
     * holds TRUE.
     */
    private int []text;

    private final int TRUE = 1;

    /**
     * Shared by all instances and set by each constructor; the static drawTextToBitmap needs it,
     * so a ChartView must have been constructed before that call.
     */
    private static Context mContext;

    /**
     * A value of 2 makes HistogramAnimation advance preX gradually.
     */
    private int flag;

    private ViewListener mViewListener;

    /**
     * Holds the canvas of the current draw pass, so writeLine is only usable while onDraw runs.
     */
    private Canvas mCanvas;

    public interface ViewListener{
        void onClicked(int i);
    }

    public void setListener(ViewListener viewListener){
        this.mViewListener = viewListener;
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        init();
    }

    private void init() {
        setBackgroundColor(Color.WHITE);
        // Defaults are applied only when a field is still null, so labels and data set before
        // fresh survives the call to init that fresh makes.
        if (xLabel==null)
            xLabel = new String[]{"",
                    "12-12",
                    "12-13",
                    "12-14",
                    "12-15",
                    "12-16",
                    "12-17",
                    "12-18",
                    "12-18"};

        if(data==null)
            data = new String[]{"0","0","0","0","0","0","0","0","0"};

        if (text==null)
            text = new int[]{0,0,0, 0,0,0, 0,0,0};

        // New Paint objects carry no colors or sizes; initParams configures them from onMeasure.
        mDataLineColors = new String[]{"#00B3BF", "#00B3BF", "#00B3BF", "#00B3BF", "#00B3BF", "#00B3BF", "#00B3BF"};

        ani=new HistogramAnimation();
        ani.setDuration(4000);

        mDataLinePaint = new Paint();
        mScaleLinePaint = new Paint();
        mScaleValuePaint = new Paint();
        mDottedLinePaint = new Paint();

        mDataLinePaint.setAntiAlias(true);
        mScaleLinePaint.setAntiAlias(true);
        mScaleValuePaint.setAntiAlias(true);
        mDottedLinePaint.setAntiAlias(true);


    }

    public void start(int i){
        startAnimation(ani);

        // startAnimation only runs the animation on later frames, so flag is set before the first
        // applyTransformation reads it.
        flag = i;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super has stored the measured size that initParams reads.
        initParams();
    }


    /**
     * The defaults match the default y labels: 5 - 2.5*2 = 0 at the baseline and 5 + 2.5*2 = 10 at
     * the top gridline. createYLabel replaces both values.
     */
    float middle = 5;

    float step = 2;

    private void getDataRoords() {
        // 初始化数据点坐标
        float originalPointX = startPointX;
        // The baseline is the lowest of the six gridlines, at startPointY + yScale*(5 + 1.2).
        float originalPointY = startPointY + yScale*6.2f;
        for (int i = 0; i < data.length; i++) {
            mDataCoords[i][0] = originalPointX + xScale * i;
            float dataY = Float.parseFloat(data[i]);
            // A value of middle-2.5*step sits on the baseline and middle+2.5*step on the top
            // gridline; values below the baseline also plot upward because of abs. A step of 0
            // keeps every point on the baseline. Example: yScale 100, middle 5, step 2,
            // value 4 gives 4*100/2 = 200 px above the baseline.
            float offset = step == 0 ? 0 : Math.abs((dataY - (middle - 2.5f*step))*yScale/step);
            mDataCoords[i][1] = originalPointY - offset;


        }
    }



    private void initParams() {
        // 计算view的宽高
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // 设置x、y轴的刻度尺值
        yScale = height/7.5f;
        xScale = width/8.5f;

        // 设置坐标轴的基准点
        startPointX = xScale/2;
        startPointY = yScale/2;

        // 设置x、y轴的长度
        xLength = xScale*7.5f;
        yLength = yScale*6f;

        // 设置坐标轴线宽、刻度值文字大小、数据线宽
        float chartLineStrokeWidth = xScale / 50F;
        // At xScale 100 this gives a gridline width of 2, a text size of 20 and a data line width
        // of about 6.7.
        coordTextSize = xScale/5F;
        float dataLineStrodeWidth = xScale/15F;

        // 初始化画笔
        mScaleLinePaint.setStrokeWidth(chartLineStrokeWidth);
        mScaleLinePaint.setColor(getResources().getColor(R.color.hand_color_BCBCBC));
        mScaleValuePaint.setColor(getResources().getColor(R.color.hand_color_747474));
        mScaleValuePaint.setTextSize(coordTextSize);
        mDottedLinePaint.setColor(getResources().getColor(R.color.hand_color_00B3BF));
        mDataLinePaint.setStrokeWidth(dataLineStrodeWidth);
        mDataLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mDataLinePaint.setTextSize(coordTextSize * 1.5f);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        drawYAxisAndXScaleValue(canvas);
        drawXAxisAndYScaleValue(canvas);

        // Lines are drawn before points so that the rings cover the line joints; drawDataLines
        // also refreshes mDataCoords, which drawDataPoints needs.
        drawDataLines(canvas);
        drawDataPoints(canvas);

    }



    /**
     * 画y轴和xScale刻度值
     */
    private void drawYAxisAndXScaleValue(Canvas canvas) {
        for (int i = 0; i < 8; i++) {
            // 计算刻度值文字大小用来画在正确位置
            mScaleValuePaint.getTextBounds(xLabel[i],0,xLabel[i].length(), bounds);


            // Column 0 carries the y axis, which runs from the top gridline down to the baseline.
            // Its label is left-aligned at the axis, while the other labels are centered under
            // their columns and sit lower, at yScale/3.
            if (i==0){
                canvas.drawLine(startPointX+i*xScale,startPointY+yScale*1.2f,startPointX+i*xScale,startPointY+yLength+yScale*0.2f, mScaleLinePaint);
                canvas.drawText(xLabel[i],startPointX, startPointY+yLength+ bounds.height()+yScale/15F, mScaleValuePaint);
            }else {
                canvas.drawText(xLabel[i],startPointX + i * xScale - bounds.width() / 2, startPointY + yLength + bounds.height()+yScale/3F, mScaleValuePaint);

            }
        }
    }

    /**
     * 画x轴和yScale刻度值
     */
    private void drawXAxisAndYScaleValue(Canvas canvas) {
        for (int i = 0; i < 7; i++) {
            if (i<6){
                // 计算刻度值文字大小用来画在正确位置
                mScaleValuePaint.getTextBounds(yLabel[5 - i], 0, yLabel[5 - i].length(), bounds);

                // Right-aligns the label a little left of the axis and clamps it to the view's
                // left edge when the text is wider than the margin.
                float x = startPointX - xScale/15F - bounds.width();
                if (x < 0) {
                    x = 0;
                }

                // Gridline i sits at startPointY + yScale*(i+1.2); with startPointY 50 and yScale
                // 100 this gives 170, 270 and so on down to 670. Adding half the text height
                // centers each label vertically on its line.
                canvas.drawText(yLabel[5 - i], x, startPointY + yScale*(i+1.2f) + bounds.height() / 2,
                       mScaleValuePaint);
                canvas.drawLine(startPointX, startPointY+yScale*(i+1.2f), startPointX + xLength, startPointY+yScale*(i+1.2f),
                        mScaleLinePaint);


            }



        }
    }

    /**
     * 画数据线
     */
    private void drawDataLines(Canvas canvas) {

        getDataRoords();

        // Six segments join points 1 through 7; point 0 is never connected.
        for (int i = 1; i < 7; i++) {
            mDataLinePaint.setColor(Color.parseColor(mDataLineColors[1]));
            canvas.drawLine(mDataCoords[i][0], mDataCoords[i][1], mDataCoords[i+1][0],
                            mDataCoords[i+1][1], mDataLinePaint);
        }
    }

    private void drawDataPoints(Canvas canvas) {

        for (int i=1; i<8; i++){

            float x =mDataCoords[i][0];
            float y = mDataCoords[i][1];

            mDataLinePaint.setColor(Color.parseColor(mDataLineColors[1]));

            // The default fill style makes the white inner circle punch out the center, which
            // leaves a ring.
            canvas.drawCircle(x,y, xScale /12,mDataLinePaint);
            mDataLinePaint.setColor(Color.WHITE);
            canvas.drawCircle(x,y, xScale /20,mDataLinePaint);
            mDataLinePaint.setColor(Color.parseColor(mDataLineColors[1]));


            if (text[i]==TRUE){

                // Called without a null check, so a listener must be set before any point can be
                // selected.
                mViewListener.onClicked(i);


                Paint mPaint = new Paint();
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(getResources().getColor(R.color.hand_color_00B3BF));
                Path path = new Path();
                // Dashed guide across the full x axis at the selected point's height.
                path.moveTo(startPointX,y);
                path.lineTo(startPointX+xLength,y);
                PathEffect effects = new DashPathEffect(new float[]{10,15},0);
                mPaint.setPathEffect(effects);
                canvas.drawPath(path,mPaint);

                canvas.drawLine(startPointX+i*xScale,startPointY+yScale*1.2f,startPointX+i*xScale,startPointY+yLength+yScale*0.2f, mScaleLinePaint);

            }
            // Invalidating inside the draw schedules a further draw, so the view keeps redrawing
            // and onClicked fires again on each pass while a point stays selected.
            invalidate();



        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel for positive values. Example: 10 dp at density
        // 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dpValue * scale + 0.5f);

    }


    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }



    private int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private int sp2px(int sp) {
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, unlike density.
        return (int) (sp * density + 0.5f);
    }

    public static Bitmap drawTextToBitmap( String gText) {
        Resources resources = mContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap =
                BitmapFactory.decodeResource(resources, R.mipmap.hand_group10562);

        // copy below needs a config, so ARGB_8888 is used when the decoded bitmap reports none.
        android.graphics.Bitmap.Config bitmapConfig =
                bitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color
        paint.setColor(Color.WHITE);
        // text size in pixels
        paint.setTextSize((int) (10 * scale));

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        int x = (bitmap.getWidth() - bounds.width())/2;
        // Division by 5 happens before multiplying by 2, so truncation applies first. Example: a
        // bitmap 60 px high with text 20 px high gives (80/5)*2 = 32 as the baseline; a width of
        // 100 with text 40 wide gives x = 30.
        int y = ((bitmap.getHeight() + bounds.height())/5)*2;

        canvas.drawText(gText, x, y, paint);

        return bitmap;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final float touchX = event.getX();// x坐标
        final float touchY = event.getY();// y坐标


        for (int i=1; i<8; i++) {

            float dataX = mDataCoords[i][0];
            float dataY = mDataCoords[i][1];



            // A hit is any touch within half a column and half a row of a point. Example: with
            // xScale 100 and yScale 80 that means within 50 px horizontally and 40 px vertically.
            if (Math.abs(touchX - dataX) < xScale/2 && Math.abs(touchY - dataY) < yScale/2) {

                text[i]=1;

                for (int j=1; j<8; j++){
                    if (i!=j){
                        text[j]=0;
                    }
                }

                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }

                // Returning true on a hit keeps the rest of the gesture coming to this view; a
                // miss falls back to View's default handling.
                return true;
            }else {
              invalidate();
            }



        }
        return super.onTouchEvent(event);
    }

    private void writeLine(float dataX, float dataY){
        // Unlike the selection line in drawDataPoints, this vertical line starts at the second
        // gridline, yScale*2.2 below startPointY.
        mCanvas.drawLine(dataX,startPointY+yScale*2.2f,dataX,startPointY+yLength+yScale*0.2f, mScaleLinePaint);
        mCanvas.drawLine(startPointX, dataY, startPointX + xLength, dataY, mScaleLinePaint);
    }

    private String[] createYLabel() {
        float []a = new float[7];
        for (int i = 1; i <8; i++) {
            a[i-1]=Float.parseFloat(data[i]);
        }

        // After sorting, a[0] is the minimum and a[6] is the maximum of data entries 1 to 7.
        Arrays.sort(a);



        float middle = format3Bit((a[0]+a[6])/2);
        this.middle = middle;

        float df = format3Bit((a[6]-a[0])/5);
        this.step = df;

        // The labels run from middle - 2.5*step (the minimum) to middle + 2.5*step (the maximum),
        // and the int cast truncates each one. Example: min 60 and max 70 give middle 65, step 2
        // and labels 60 to 70. Example: min 0.5 and max 3 give middle 1.75, step 0.5 and labels
        // 0,1,1,2,2,3. Equal values give step 0 and six identical labels.
        String []four = new String[]{(int)(middle-2.5*df)+"",(int)(middle-1.5*df)+"",(int)(middle-0.5*df)+"",(int)(middle+0.5*df)+"",(int)(middle+1.5*df)+"",(int)(middle+2.5*df)+""};
        return four;
    }

    /**
     * 保留3位小数
     * @param number
     * @return
     */
    private float format3Bit(float number) {
        // Locale.US keeps the decimal separator a dot so that Float.parseFloat can read the result
        // back; the pattern rounds to three decimals.
        DecimalFormat format = new DecimalFormat("###.000", DecimalFormatSymbols.getInstance(Locale.US));
        String result = format.format(number);
        // 如果是 .123这种就前面补0
        if (result.startsWith(".")) {
            result = "0" + result;
        }
        return Float.parseFloat(result);
    }

    private String format3Bit(String number) {
        String result = "0.000";

        // Null or empty input yields "0.000".
        if (TextUtils.isEmpty(number)) {
            return result;
        } else {
            float floatNumber = Float.parseFloat(number);
            // Uses the default locale's symbols, unlike the float overload.
            DecimalFormat format = new DecimalFormat("###.000");
            result = format.format(floatNumber);
            // 如果是 .123这种就前面补0
            if (result.startsWith(".")) {
                result = "0" + result;
            }

            return result;
        }
    }

public void setxLabel(String[] x){
    this.xLabel = x;
}

public void setData(String[] data){
    this.data = data;
}


public void fresh() {

        // Reads data entries 1 to 7, so setData must be called first with at least 8 entries. It
        // also updates the middle and step fields used to plot the points.
        yLabel = createYLabel();

    init();
    // init replaced the paints with unconfigured ones; requestLayout forces onMeasure to run
    // initParams again before the next draw.
    requestLayout();
    postInvalidate();
}

    private class HistogramAnimation extends Animation{


        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime<1&&flag==2){
                // With flag 2, preX grows from 0 toward xLength - startPointX over the 4000 ms
                // duration; otherwise, and on the final frame, it becomes xLength.
                preX = (int) ((xLength-startPointX)*interpolatedTime);
            }else {
                preX = (int) xLength;
            }
            invalidate();
        }
    }




}
