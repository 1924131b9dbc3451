/*
 * Draws a circular seek bar as a custom ViewGroup: a 220-degree ring running from 160 degrees
 * clockwise over the top, a coloured progress arc with a numbered knob, and minus and plus buttons
 * below the ring. In water mode two icon buttons sit between them. Progress is kept in cir_process
 * as an offset from cir_process_min; dispatchDraw turns it into an angle each frame, and touch
 * handling turns angles back into offsets. The hit rectangles that onTouchEvent and moved test are
 * rebuilt while drawing, so taps are checked against the last drawn layout. onMeasure sizes the
 * ring from the smaller view side and reserves an area inside it, where onLayout places the first
 * child.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * Only the first child is measured and placed. It is drawn by super.dispatchDraw after the ring,
 * knob and buttons, so it appears on top of them.
 */
public class ZPowerSeekBar extends ViewGroup {
    /**
     * Status of the two icon buttons: 0 draws a button grey with the plain bitmap, any other value
     * uses the enabled colour and the _enable bitmap, and 1 or 2 also adds a caption.
     */
    private byte mPreStat, mElecStat;
    private Bitmap mPreImg, mElecImg, mPreImgE, mElecImgE;
    private int CIRCLE_MAIN_CLOLR_OFF = Color.GRAY;
    /**
     * Canvas degrees, clockwise from 3 o'clock, so 160 is lower left; dispatchDraw derives the
     * 220-degree sweep as (270 - 160) * 2.
     */
    private int startAngle = 160;
    /**
     * Given in dp and converted to pixels in place by initParams. It sets both arc stroke widths,
     * the end-cap size and the touch band around the ring.
     */
    private int barWidth = 8;
    /**
     * top and bottom, like left and right, are replaced in onMeasure with the bounds of the ring's
     * square.
     */
    private float top = 30;
    private float bottom = 20;
    /**
     * Radius of the arc's centreline, which is also where the knob centre sits.
     */
    private float outerRadius;
    /**
     * One bar width inside outerRadius; it positions the buttons and the child area.
     */
    private float innerRadius;
    private float adjustmentFactor = 100;
    private int smallCircleColor = Color.RED;
    private float left, right;
    private int width, height;//this host width and height
    private float cx, cy;
    /**
     * Knob radius in pixels; it is also the knob's text size, and half of it is the caption size.
     */
    private float smallCircleR = 40;
    private Paint circleColor;
    private Paint circleRing;
    /**
     * When false, moved ignores every touch and all colours switch to grey.
     */
    private boolean allEnable = true;//标志该控件是否可编辑
    private Paint pSmallCircleInt;
    private Paint pSmallCircleOut;
    private Rect mSrcRect, mImg1Rect, mImg2Rect;
    /**
     * Button diameter in pixels, recomputed from 50 dp on every draw.
     */
    private int ClickItemSize = 0;

    public interface ClickPlusListener {
        void clickPlusListener();
    }

    public interface ClickMinusListener {
        void clickMinusListener();
    }

    /**
     * leftX is sin(50°)·innerRadius and serves as both the horizontal and the vertical offset, so
     * the minus and plus centres are (cx ∓ leftX, cy + leftX); with innerRadius 346 that is about
     * 265 px each way. The gap between the two is split into thirds for the icon buttons.
     */
    private void drawSamllCircls(Canvas canvas) {
        float leftX = (float) (Math.sin(50 * Math.PI / 180) * innerRadius);
        float startLeftX;
        float startLeftY;
        float endRightX;
        float endRightY;
        startLeftX = this.cx - leftX;
        startLeftY = this.cy + leftX;
        ClickItemSize = ScreenUtil.dp2px(mContext, 50);
        endRightX = this.cx + leftX;
        endRightY = this.cy + leftX;
        float itemSizeLegth = (endRightX - startLeftX) / 3.0f;
        // drawSlideCircle runs first and leaves this paint in FILL, so the style is reset before
        // outlining buttons.
        pSmallCircleOut.setStyle(Paint.Style.STROKE);
        // Minus is grey at offset 0, where setProcessMinusListener stops stepping down.
        if (0 != cir_process && allEnable) {
            pSmallCircleOut.setColor(smallCircleColor);
        } else {
            pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
        }
        pSmallCircleOut.setStrokeWidth(ScreenUtil.dp2px(mContext, 1));
        // Square hit boxes ClickItemSize wide, centred on each button. moved tests these, so a tap
        // only counts where a button was last drawn.
        mMinusRect = new Rect((int) (startLeftX - ClickItemSize / 2), (int) (startLeftY - ClickItemSize / 2), (int) (startLeftX + ClickItemSize / 2), (int) (startLeftY + ClickItemSize / 2));
        mPlusRect = new Rect((int) (endRightX - ClickItemSize / 2), (int) (endRightY - ClickItemSize / 2), (int) (endRightX + ClickItemSize / 2), (int) (endRightY + ClickItemSize / 2));
        canvas.drawCircle(startLeftX, startLeftY, ClickItemSize / 2, pSmallCircleOut);
        pSmallCircleOut.setStrokeWidth(ScreenUtil.dp2px(mContext, 2));
        // Minus glyph: a horizontal bar half the button diameter long.
        canvas.drawLine(startLeftX - ClickItemSize / 4, startLeftY, startLeftX + ClickItemSize / 4, startLeftY, pSmallCircleOut);
        if(isWaterMode){
            if (allEnable && mPreStat != 0) {
                pSmallCircleOut.setColor(smallCircleColor);
            } else {
                pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
            }

            pSmallCircleOut.setStrokeWidth(ScreenUtil.dp2px(mContext, 1));
            canvas.drawCircle(startLeftX + itemSizeLegth, startLeftY, ClickItemSize / 2, pSmallCircleOut);

            //写入文字
            if (mPreStat == 1 && allEnable) {
                // Caption at half the knob radius, centred under the icon and placed two thirds of
                // a diameter below its centre.
                pTextPaint.setTextSize(smallCircleR / 2);
                String tar_process = this.getResources().getString(R.string.chiffo_zpower_stop_work);
                float length = pTextPaint.measureText(tar_process);
                canvas.drawText(tar_process, startLeftX + itemSizeLegth - length / 2, (smallCircleR / 2 / 2) + startLeftY + (ClickItemSize * 2 / 3), pTextPaint);
            } else if (mPreStat == 2 && allEnable) {
                pTextPaint.setTextSize(smallCircleR / 2);
                String tar_process = this.getResources().getString(R.string.chiffo_zpower_working);
                float length = pTextPaint.measureText(tar_process);
                canvas.drawText(tar_process, startLeftX + itemSizeLegth - length / 2, (smallCircleR / 2 / 2) + startLeftY + (ClickItemSize * 2 / 3), pTextPaint);
            }

            // The same colouring and caption rules as the first icon, applied with mElecStat to
            // the button two thirds of the way across.
            if (allEnable && mElecStat != 0) {
                pSmallCircleOut.setColor(smallCircleColor);
            } else {
                pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
            }

            pSmallCircleOut.setStrokeWidth(ScreenUtil.dp2px(mContext, 1));
            canvas.drawCircle(startLeftX + 2 * itemSizeLegth, startLeftY, ClickItemSize / 2, pSmallCircleOut);
            if (mElecStat == 1 && allEnable) {
                pTextPaint.setTextSize(smallCircleR / 2);
                String tar_process = this.getResources().getString(R.string.chiffo_zpower_stop_work);
                float length = pTextPaint.measureText(tar_process);
                canvas.drawText(tar_process, startLeftX + 2 * itemSizeLegth - length / 2, (smallCircleR / 2 / 2) + startLeftY + (ClickItemSize * 2 / 3), pTextPaint);
            } else if (mElecStat == 2 && allEnable) {
                pTextPaint.setTextSize(smallCircleR / 2);
                String tar_process = this.getResources().getString(R.string.chiffo_zpower_working);
                float length = pTextPaint.measureText(tar_process);
                canvas.drawText(tar_process, startLeftX + 2 * itemSizeLegth - length / 2, (smallCircleR / 2 / 2) + startLeftY + (ClickItemSize * 2 / 3), pTextPaint);
            }


            // Icons fill half the button diameter, centred on the button. Outside water mode the
            // rectangles are emptied.
            mImg1Rect = new Rect((int)(startLeftX + itemSizeLegth - ClickItemSize / 4), (int)(startLeftY - ClickItemSize / 4), (int)(startLeftX + itemSizeLegth + ClickItemSize / 4), (int)(startLeftY + ClickItemSize / 4));
            mImg2Rect = new Rect((int)(startLeftX + 2 * itemSizeLegth - ClickItemSize / 4), (int)(startLeftY - ClickItemSize / 4), (int)(startLeftX + 2 * itemSizeLegth + ClickItemSize / 4), (int)(startLeftY + ClickItemSize / 4));

            // The enabled bitmap is used only when the status is non-zero and the view is enabled.
            // The whole bitmap is scaled into the half-diameter box.
            if (mPreStat != 0 && allEnable) {
                mSrcRect = new Rect(0, 0, mPreImgE.getWidth(), mPreImgE.getHeight());
                canvas.drawBitmap(mPreImgE, mSrcRect, mImg1Rect, pSmallCircleOut);
            } else {
                mSrcRect = new Rect(0, 0, mPreImg.getWidth(), mPreImg.getHeight());
                canvas.drawBitmap(mPreImg, mSrcRect, mImg1Rect, pSmallCircleOut);
            }
            if (mElecStat != 0 && allEnable) {
                mSrcRect = new Rect(0, 0, mElecImgE.getWidth(), mElecImgE.getHeight());
                canvas.drawBitmap(mElecImgE, mSrcRect, mImg2Rect, pSmallCircleOut);
            } else {
                mSrcRect = new Rect(0, 0, mElecImg.getWidth(), mElecImg.getHeight());
                canvas.drawBitmap(mElecImg, mSrcRect, mImg2Rect, pSmallCircleOut);
            }
        } else {
            // An empty Rect never contains a point, so moved cannot report icon taps outside water
            // mode.
            mImg1Rect = mImg2Rect = new Rect();
        }

        // Plus is grey once the offset equals the full range, where setProcessPlusListener stops
        // stepping up.
        if (cir_process == (cir_process_max - cir_process_min) || !allEnable) {
            pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
        } else {
            pSmallCircleOut.setColor(smallCircleColor);
        }
        pSmallCircleOut.setStrokeWidth(ScreenUtil.dp2px(mContext, 1));
        // Drawn at startLeftY, which equals endRightY, so both buttons share one line.
        canvas.drawCircle(endRightX, startLeftY, ClickItemSize / 2, pSmallCircleOut);
        pSmallCircleOut.setStrokeWidth(ScreenUtil.dp2px(mContext, 2));
        canvas.drawLine(endRightX - ClickItemSize / 4, startLeftY, endRightX + ClickItemSize / 4, startLeftY, pSmallCircleOut);
        // The vertical stroke turns the bar into a plus sign.
        canvas.drawLine(endRightX, startLeftY - ClickItemSize / 4, endRightX, startLeftY + ClickItemSize / 4, pSmallCircleOut);
    }

    /**
     * Places the knob on the arc centreline at cir_angle past the arc start. It draws the outline,
     * then a white fill, and when enabled the value.
     */
    private void drawSlideCircle(Canvas canvas) {
        if (allEnable) {
            pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
        } else {
            pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
        }
        // 2.7925267 rad = 160 度, 即圆弧起始角
        float angle = (float) Math.toRadians(cir_angle) + 2.7925267F;
        // Example: cir_angle 110 gives 270 degrees in total, straight up, so the knob sits at (cx,
        // cy - outerRadius). smallCircleX and smallCircleY are kept for the knob hit test in
        // onTouchEvent.
        smallCircleX = (int) Math.round((Math.cos(angle) * outerRadius)) + cx;
        smallCircleY = (int) Math.round(Math.sin(angle) * outerRadius) + cy;
        canvas.drawCircle(smallCircleX, smallCircleY, smallCircleR, pSmallCircleOut);
        canvas.drawCircle(smallCircleX, smallCircleY, smallCircleR, pSmallCircleInt);

        if (allEnable) {
            float textSize = smallCircleR;
            // The paint is switched to FILL for the text; drawSamllCircls switches it back.
            pSmallCircleOut.setStyle(Paint.Style.FILL);
            pSmallCircleOut.setStrokeWidth(1.f);
            pSmallCircleOut.setTextSize(textSize);
            String tar_process;
            // At full range in water mode the label is the fixed text 55. Otherwise it is the
            // absolute value, so offset 15 with min 30 shows 45.
            if (isWaterMode && cir_process == cir_process_max - cir_process_min) {
                tar_process = String.valueOf(55);
            } else {
                tar_process = (int) (cir_process + cir_process_min) + "";
            }
            float length = pSmallCircleOut.measureText(tar_process);
            pSmallCircleOut.setColor(this.getResources().getColor(R.color.dialog_text_gray));
            // Centred horizontally by measured width; a baseline a third of the text size below
            // centre puts the digits roughly mid-knob.
            canvas.drawText(tar_process, this.smallCircleX - length / 2, smallCircleY + textSize / 3, pSmallCircleOut);
        }
    }


    /**
     * Each constructor stores the context before initDrawable, because bitmap decoding and dp
     * conversion read mContext.
     */
    public ZPowerSeekBar(Context context) {
        super(context);
        mContext = context;
        initDrawable();
    }

    public ZPowerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initDrawable();
    }

    public ZPowerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initDrawable();
    }

    private Context mContext;

    /**
     * Draws the ring, progress, caps, knob and buttons before super.dispatchDraw, so the child
     * appears over them.
     */
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        intervalAngle = (270 - startAngle) * 2;
        // Creates the knob, button and text paints fresh; they must exist before
        // drawMarkerAtProgress uses them.
        setSamllCircle(canvas);
        // Both styles are reset to STROKE because the cap drawing below leaves both paints in FILL
        // from the previous frame.
        circleColor.setStyle(Paint.Style.STROKE);
        circleRing.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rect, startAngle, 220, false, circleRing);
        // Degrees per unit, which needs max above min. With min 30 and max 60 it is 220 / 30 ≈
        // 7.33, so offset 15 gives cir_angle 110, half the arc.
        cir_process_item_angle = intervalAngle / (cir_process_max - cir_process_min);
        cir_angle = cir_process * cir_process_item_angle;
        if (allEnable) {
            circleColor.setColor(smallCircleColor);
        } else {
            circleColor.setColor(CIRCLE_MAIN_CLOLR_OFF);
        }
        // At offset 0 no progress arc is drawn; only the start cap shows the colour.
        if (cir_angle <= 220 && cir_angle > 0)
            canvas.drawArc(rect, startAngle, cir_angle, false, circleColor);
        circleRing.setStyle(Paint.Style.FILL);
        //画终点的圆的内小圆
        float endCapX = (float) (cx + outerRadius * (Math.cos((180 - startAngle) * Math.PI / 180)));
        float endCapY = (float) (cy + outerRadius * (Math.sin((180 - startAngle) * Math.PI / 180)));
        RectF endCapRect = new RectF(endCapX - (barWidth / 2), endCapY - (barWidth / 2), endCapX
                + (barWidth / 2), endCapY + (barWidth / 2));
        canvas.drawArc(endCapRect, 18, 182, true, circleRing);
        circleColor.setStyle(Paint.Style.FILL);
        //画起点的圆的内小圆
        float startCapX = (float) (cx + outerRadius
                * (Math.cos(startAngle * Math.PI / 180)));
        float startCapY = (float) (cy + outerRadius
                * (Math.sin(startAngle * Math.PI / 180)));
        RectF startCapRect = new RectF(startCapX - (barWidth / 2), startCapY - (barWidth / 2), startCapX
                + (barWidth / 2), startCapY + (barWidth / 2));
        canvas.drawArc(startCapRect, 340, 180, true, circleColor);
        drawMarkerAtProgress(canvas);
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    /**
     * 画处滑块
     *
     * @param canvas
     */
    public void drawMarkerAtProgress(Canvas canvas) {
        drawSlideCircle(canvas);
        drawSamllCircls(canvas);
    }

    public float getAdjustmentFactor() {
        return adjustmentFactor;
    }

    /**
     * Decodes the four icon bitmaps, builds the arc paints and gives every hit rectangle an empty
     * value, so onTouchEvent can test them before the first draw.
     */
    public void initDrawable() {
        mPreImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chiffo_zpower_water);
        mElecImg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chiffo_zpower_heater);
        mPreImgE = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chiffo_zpower_water_enable);
        mElecImgE = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chiffo_zpower_heater_enable);
        initParams();
        mMinusRect = new Rect();
        mImg1Rect = new Rect();
        mImg2Rect = new Rect();
        mPlusRect = new Rect();
    }


    /**
     * Each listener stays null until set, and each call site checks for null before calling.
     */
    private FinishProgressListener changeFinishListener = null;
    private ClickMinusListener clickMinusListener = null;
    private ClickPlusListener clickPlusListener = null;

    /**
     * circleColor draws the progress arc and start cap; circleRing draws the grey background ring
     * and end cap.
     */
    private void initParams() {
        circleColor = new Paint();
        circleRing = new Paint();
        barWidth = ScreenUtil.dp2px(mContext, barWidth);
        circleColor.setColor(smallCircleColor);
        circleRing.setColor(Color.GRAY);
        circleColor.setAntiAlias(true);
        circleRing.setAntiAlias(true);
        circleColor.setStrokeWidth(barWidth);
        circleRing.setStrokeWidth(barWidth);

    }

    public void setAdjustmentFactor(float adjustmentFactor) {
        this.adjustmentFactor = adjustmentFactor;
    }

    public void setSmallCircleColor(int color) {
        smallCircleColor = color;
    }

    public void setSmallCircleR(float r) {
        smallCircleR = r;
    }

    /**
     * Clamps to [min, max] and stores the offset from min. With 30 and 60, an input of 70 becomes
     * 60 and is stored as 30, the arc end; 25 is stored as 0.
     */
    public void setCirProcess(float progress) {
        if (progress < cir_process_min) progress = cir_process_min;
        if (progress > cir_process_max) progress = cir_process_max;
        cir_process = progress - cir_process_min;
        invalidate();
    }

    /**
     * Does not invalidate; the new states show on the next redraw.
     */
    public void setWaterStatus(byte w, byte e) {
        mPreStat = w;
        mElecStat = e;
    }

    /**
     * 设置进度改变完成监听
     *
     * @param changeFinishListener 监听
     */
    public void setProgressChangeFinishListener(FinishProgressListener changeFinishListener) {
        this.changeFinishListener = changeFinishListener;
    }

    /**
     * Receives the absolute value, offset plus min.
     */
    public interface FinishProgressListener {
        void finishProgressListener(float process);
    }

    public void setClickMinusListener(ClickMinusListener listener) {
        this.clickMinusListener = listener;
    }

    private ButtonClickListener mButtonClickListener = null;

    /**
     * isWaterButton is true for the first icon box and false for the second.
     */
    public interface ButtonClickListener {
        void onButtonClick(boolean isWaterButton);
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    public void setClickPlusListener(ClickPlusListener listener) {
        this.clickPlusListener = listener;
    }

    /**
     * Does not invalidate. Touch handling follows the new value at once, but colours change only
     * on the next redraw.
     */
    public void setAllEnable(boolean enable) {
        allEnable = enable;
    }

    private Paint pTextPaint;

    /**
     * Rebuilds three paints each frame from fixed defaults, so settings made on them between
     * frames do not last.
     */
    private void setSamllCircle(Canvas canvas) {
        pSmallCircleOut = new Paint();
        pSmallCircleOut.setStrokeWidth(ScreenUtil.dp2px(mContext, 1));
        pSmallCircleOut.setStyle(Paint.Style.STROKE);
        pSmallCircleOut.setAntiAlias(true);
        pSmallCircleInt = new Paint();
        pSmallCircleInt.setColor(Color.WHITE);
        pSmallCircleInt.setStyle(Paint.Style.FILL);
        pSmallCircleInt.setAntiAlias(true);
        pTextPaint = new Paint();
        pTextPaint.setStyle(Paint.Style.FILL);
        pTextPaint.setStrokeWidth(1.5f);
        pTextPaint.setColor(getResources().getColor(R.color.read_gray));
    }

    /**
     * Offset from cir_process_min, from 0 to max - min; the default 20 with min 30 shows as 50.
     */
    private float cir_process = 20;
    private float cir_process_min = 30;
    private float cir_process_max = 60;
    private float cir_process_item_angle;
    private float cir_angle;
    private int intervalAngle;

    /**
     * Neither bound setter rescales cir_process or invalidates. Set the bounds before
     * setCirProcess so that clamping uses them.
     */
    public void setCirMinProcess(float min) {
        cir_process_min = min;
    }

    public void setCirMaxProcess(float max) {
        cir_process_max = max;
    }

    private RectF rect = new RectF();
    /**
     * Knob centre from the last draw.
     */
    float smallCircleX = 0;
    float smallCircleY = 0;
    /**
     * Set on ACTION_DOWN: true when the press began off the knob, which stops ACTION_MOVE from
     * dragging.
     */
    boolean isClickOutSide = false;
    /**
     * Created in onMeasure; onLayout reads it, so layout relies on a prior measure.
     */
    private Rect centerChildViewArea;

    private boolean isWaterMode = false;

    /**
     * Shows or hides the icon buttons and the fixed full-range label, then redraws.
     */
    public void setSettingMode(boolean isWaterMode){
        this.isWaterMode = isWaterMode;
        invalidate();
    }

    /**
     * Child 0 is forced to exactly the area reserved in onMeasure; any other children get no
     * layout.
     */
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        if (this.getChildCount() > 0) {
            this.getChildAt(0).measure(
                    MeasureSpec.makeMeasureSpec(centerChildViewArea.width(),
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(centerChildViewArea.height(),
                            MeasureSpec.EXACTLY));
            this.getChildAt(0).layout(centerChildViewArea.left,
                    centerChildViewArea.top, centerChildViewArea.right,
                    centerChildViewArea.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the default View sizing; the child is measured in onLayout instead of here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        cx = width / 2;
        cy = height / 2;
        float radius = width;
        if (radius > height) radius = height;
        // Integer division: a 1080x900 view gives radius 900 and 885 / 2 = 442. Minus three bar
        // widths (72 px at bar width 24) leaves 370, so innerRadius is 346.
        outerRadius = (int) (radius - 15) / 2;
        outerRadius -= barWidth * 3;
        innerRadius = outerRadius - barWidth;
        left = cx - outerRadius;
        right = cx + outerRadius;
        top = cy - outerRadius;
        bottom = cy + outerRadius;
        rect.set(left, top, right, bottom);
        centerChildViewArea = new Rect();
        // The child area sits one bar width inside innerRadius on each side horizontally. It spans
        // two thirds of innerRadius above centre and half below, leaving room underneath for the
        // buttons.
        centerChildViewArea.set(
                (int) (cx - (innerRadius) + barWidth),
                (int) (cy - (innerRadius * 2 / 3) - barWidth),
                (int) (cx + (innerRadius) - barWidth),
                (int) (cy + (innerRadius / 2)
                        - barWidth));
    }

    private Rect mMinusRect;
    private Rect mPlusRect;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float currentX = event.getX();
                float currentY = event.getY();
                float distance = (float) Math.sqrt(Math.pow((currentX - cx), 2) + Math.pow((currentY - cy), 2));
                // A press that hits no button box and falls outside the band two bar widths either
                // side of the arc returns false, so this view does not take the gesture.
                if (!(mMinusRect.contains((int) currentX, (int) currentY) || mImg1Rect.contains((int) currentX, (int) currentY) || mImg2Rect.contains((int) currentX, (int) currentY) || mPlusRect.contains((int) currentX,
                        (int) currentY)) && (distance > (outerRadius + barWidth * 2) || distance < (outerRadius - barWidth * 2)))
                    return false;
                float knobLeft = smallCircleX - smallCircleR;
                float knobTop = smallCircleY - smallCircleR;
                float knobRight = smallCircleX + smallCircleR;
                float knobBottom = smallCircleY + smallCircleR;
                RectF knobRect = new RectF(knobLeft, knobTop, knobRight, knobBottom);
                // The knob's bounding square decides whether later moves drag the value.
                boolean isClick = knobRect.contains(currentX, currentY);
                isClickOutSide = !isClick;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a press that began on the knob follows the finger.
                if (!isClickOutSide) {
                    moved(x, y, false);
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                // On release the value first jumps to the release point unless it is on a button,
                // then the finish or button listener fires. A tap on the ring away from the knob
                // therefore also sets the value.
                moved(x, y, false);
                moved(x, y, true);
                break;
        }
        return true;
    }

    /**
     * Button boxes are tested first, in the order minus, plus, first icon, second icon. Inside
     * one, a move does nothing and a release fires that button. Elsewhere a release reports the
     * value and a move maps the angle to an offset.
     */
    private void moved(float x, float y, boolean isUp) {
        if (!allEnable)
            return;

        if (mMinusRect.contains((int) x, (int) y)) {
            if (isUp) {
                setProcessMinusListener();
                this.invalidate();
            }
            return;
        } else if (mPlusRect.contains((int) x, (int) y)) {
            if (isUp) {
                setProcessPlusListener();
                this.invalidate();
            }
            return;
        } else if (mImg1Rect.contains((int) x, (int) y)) {
            if (isUp) {
                if (mButtonClickListener != null) {
                    mButtonClickListener.onButtonClick(true);
                }
                this.invalidate();
            }
            return;
        } else if (mImg2Rect.contains((int) x, (int) y)) {
            if (isUp) {
                if (mButtonClickListener != null) {
                    mButtonClickListener.onButtonClick(false);
                }
                this.invalidate();
            }
            return;
        }

        if (isUp) {
            setProcessUpListener();
            return;
        } else {
            // atan2(x - cx, cy - y) is the angle clockwise from 12 o'clock; adding 270 gives
            // canvas degrees, and subtracting startAngle measures from the arc start. Straight
            // above centre gives (630 - 160) % 360 = 110; at 7.33 degrees per unit that is offset
            // 15, value 45.
            float touchAngle = (float) (360 + 270 + Math.toDegrees(Math.atan2(x - cx, (cy - y))) - startAngle) % 360;
            if (touchAngle < 0) {
                touchAngle = (float) (touchAngle + 2 * Math.PI);
            }
            // Angles past 220 lie in the gap below the centre and leave the value unchanged.
            if (touchAngle <= intervalAngle) {
                // The last half step snaps to the full range.
                if (touchAngle > intervalAngle - cir_process_item_angle / 2) {
                    cir_process = cir_process_max - cir_process_min;
                } else {
                    // The quotient goes through MyUtils.getFormat with 0, then intValue, to give a
                    // whole offset.
                    cir_process = MyUtils.getFormat((touchAngle / cir_process_item_angle), 0).intValue();
                }
                invalidate();
            } else
                return;
        }
    }

    /**
     * Runs only when a listener is set, and calls it before the offset changes. In water mode
     * offset 17 drops straight to 10; otherwise the offset falls by one, not below 0.
     */
    private void setProcessMinusListener() {
        if (clickMinusListener != null) {
            clickMinusListener.clickMinusListener();
            if (cir_process > (cir_process_min - cir_process_min)) {
                if(isWaterMode && cir_process == 17){
                    cir_process = 10;
                }else {
                    cir_process = Math.max(cir_process - 1, 0);
                }
            }
        }
    }

    /**
     * Runs only when a listener is set, and calls it before the step. The offset rises by one and
     * never goes past max - min.
     */
    private void setProcessPlusListener() {
        if (clickPlusListener != null) {
            clickPlusListener.clickPlusListener();
            if (cir_process < (cir_process_max - cir_process_min)){
                if(isWaterMode && cir_process == cir_process_max - cir_process_min){
                    cir_process = 17;
                }else {
                    cir_process = Math.min(cir_process + 1, cir_process_max - cir_process_min);
                }
            }
        }
    }

    /**
     * Reports offset plus min, so offset 15 with min 30 reports 45; nothing is reported without a
     * listener.
     */
    private void setProcessUpListener() {
        if (null != changeFinishListener) {
            changeFinishListener.finishProgressListener(cir_process + cir_process_min);
        }
    }


}
