/*
 * Draws a 220-degree arc slider with a draggable thumb, minus and plus buttons below the two ends,
 * and lays out one child view in the middle. The value is kept in cir_process relative to
 * cir_process_min, so it runs from 0 to max minus min; the thumb label and the finish callback add
 * the minimum back. onMeasure fixes the center, radii and arc bounds. dispatchDraw turns the value
 * into an angle and records the thumb and button positions. onTouchEvent and moved then hit-test
 * against those recorded positions, so touch handling relies on at least one draw having happened.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class CircularSeekBar extends ViewGroup {
	private float cir_angle; // 当前进度对应的角度
	private int CIRCLE_MAIN_CLOLR_OFF = Color.GRAY; // 灰色
	// Stored relative to cir_process_min: the defaults 20, 30 and 60 show 50 on a 30 to 60 scale.
	private float cir_process = 20; // 当前进度（相对最小值）
	private float cir_process_min = 30;
	private float cir_process_max = 60;
	// Degrees of arc per unit of value, computed in dispatchDraw; with the defaults 220 / 30 ≈
	// 7.33.
	private float cir_process_item_angle;
	private float cx, cy;
	// Button centers, written while drawing and read by moved() for hit-testing.
	private float endRightX;
	private float endRightY;
	private float innerRadius;

	// Arc sweep in degrees, (270 − startAngle) × 2, which is 220 for the default start and keeps
	// the arc centered on the top (270°).
	private int intervalAngle; // 圆弧的角度
	private Paint circleColor; // 进度圆弧画笔
	private Paint circleRing; // 背景圆弧画笔
	private float left, right, top = 30, bottom = 20;// 圆弧位置坐标

	private float outerRadius;
	private float startLeftX;
	private float startLeftY;

	private int startAngle = 160; // 圆弧起始角度
	private int barWidth = 8; // 背景圆环宽度
	private int height;
	private float smallCircleR = 40; // 小拖拽圆圈的半径
	private int smallCircleColor = Color.RED;
	private Paint pSmallCircleOut;
	private Paint pSmallCircleInt;

	// Button diameter in pixels, set to 40dp while drawing; it stays 0 until the first draw.
	private int ClickItemSize = 0;

	private int width;
	private boolean allEnable = true;

	private float adjustmentFactor = 100.0f;

	private Context mContext;

	// Bounds for the single centered child, computed in onMeasure.
	private Rect centerChildViewArea;

	/*小圆的圆心直角坐标*/
	float smallCircleX = 0;
	// Thumb center, updated on each draw and used by ACTION_DOWN to tell whether a touch starts on
	// the thumb.
	float smallCircleY = 0;
	private boolean isWaterMode = false;

	private RectF rect = new RectF();

	// 当前触屏点 是否 在小球 之外
	boolean isClickOutSide = false;

	public CircularSeekBar(Context context) {
		super(context);
		this.mContext = context;
		initDrawable();
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initDrawable();
	}

	public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initDrawable();
	}

	/**
	 * 绘制两端的小圆圈（按钮），以及其中的加减号
	 * 
	 * @param circleRingCanvas
	 */
	private void drawSamllCircls(Canvas circleRingCanvas) {
		// Both buttons sit on the inner radius at 45° below the horizontal on either side; with
		// innerRadius 100 they are about 70.7 px below the center and that far to its left and
		// right.
		double starty = Math
				.sin(Math.PI / 4)
				* innerRadius;
		double startx = Math.cos(Math.PI / 4)
				* innerRadius;
		startLeftX = cx - (float) startx;
		startLeftY = cy + (float) starty;
		ClickItemSize = ScreenUtil.dp2px(mContext, 40);
		endRightX = cx + (float) startx;
		endRightY = cy + (float) starty;
		// Resets style and width because drawSlideCircle, drawn just before, can leave this paint
		// in FILL with width 1.
		pSmallCircleOut.setStyle(Style.STROKE);
		pSmallCircleOut.setStrokeWidth(ScreenUtil.dp2px(mContext, 2));

		// Minus is greyed when the value is at its relative minimum 0 or the control is disabled;
		// plus is greyed at max − min in the same way.
		if (cir_process != 0 && allEnable) {
			pSmallCircleOut.setColor(smallCircleColor);
		} else {
			pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
		}
		circleRingCanvas.drawCircle(startLeftX, startLeftY, ClickItemSize / 2,
				pSmallCircleOut);
		circleRingCanvas.drawLine(startLeftX - ClickItemSize / 4, startLeftY,
				startLeftX + ClickItemSize / 4, startLeftY, pSmallCircleOut);

		if (cir_process != (cir_process_max - cir_process_min) && allEnable) {
			pSmallCircleOut.setColor(smallCircleColor);
		} else {
			pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
		}
		circleRingCanvas.drawCircle(endRightX, startLeftY, ClickItemSize / 2,
				pSmallCircleOut);
		circleRingCanvas.drawLine(endRightX - ClickItemSize / 4, startLeftY,
				endRightX + ClickItemSize / 4, startLeftY, pSmallCircleOut);
		circleRingCanvas.drawLine(endRightX, startLeftY - ClickItemSize / 4,
				endRightX, startLeftY + ClickItemSize / 4, pSmallCircleOut);
	}

	/***
	 * 绘制元素是表的小球部分
	 * @param canvas
	 */
	private void drawSlideCircle(Canvas canvas) {
		if (this.allEnable) {
			pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
		} else {
			pSmallCircleOut.setColor(CIRCLE_MAIN_CLOLR_OFF);
		}
		//圆弧从160度开始（约2.7925弧度），加上当前进度对应的角度得到小球的实际角度
		float angle =  (2.7925267f  + (float) Math
				.toRadians(cir_angle));

		// The thumb rides on the outer radius at 160° plus cir_angle, rounded to whole pixels;
		// e.g. cir_angle 110 puts it at 270°, straight above the center.
		smallCircleX = (int) Math.round(outerRadius * Math.cos(angle))
				+ cx;
		smallCircleY = (int) Math.round(outerRadius * Math.sin(angle))
				+ cy;
		canvas.drawCircle(smallCircleX, smallCircleY, smallCircleR,
				pSmallCircleOut);// 小圆外圈
		canvas.drawCircle(smallCircleX, smallCircleY, smallCircleR,
				pSmallCircleInt);// 小圆内圈
		if (this.allEnable) {
			float size = smallCircleR;
			pSmallCircleOut.setStyle(Style.FILL);
			pSmallCircleOut.setStrokeWidth(1);
			pSmallCircleOut.setTextSize(size);
			// The label shows the absolute value at a text size equal to the thumb radius,
			// centered by its measured width, with the baseline lowered by a third of the size to
			// sit near mid-circle.
			String value = (int) (cir_process + cir_process_min) + "";
			float ftwidth = pSmallCircleOut.measureText(value);
			pSmallCircleOut.setColor(getResources().getColor(
					R.color.dialog_text_gray));
			canvas.drawText(value, smallCircleX - ftwidth / 2, smallCircleY + size / 3,
					pSmallCircleOut);
		}
	}

	/**
	 * 初始化相关参数
	 */
	private void initParams() {
		circleColor = new Paint();
		circleRing = new Paint();
		// Converts the dp field to pixels in place, so it must run once per instance, as the
		// constructors do.
		barWidth = ScreenUtil.dp2px(mContext, barWidth);
		
		circleColor.setColor(smallCircleColor);

		circleRing.setColor(Color.GRAY);
		circleColor.setAntiAlias(true); 
		circleRing.setAntiAlias(true); 
		circleColor.setStrokeWidth(barWidth);
		circleRing.setStrokeWidth(barWidth);
	}

	/**
	 * 移动划动的位置。
	 * @param x 绝对X实际触控位置
	 * @param y 绝对Y实际触控位置
	 * @param isUp 记录是否抬起
	 */
	private void moved(float x, float y, boolean isUp) {
		if (allEnable == false) {
			return;
		}

		float distancOnLeft = (float) Math.sqrt(Math.pow(x - startLeftX,
				2) + Math.pow(y - startLeftY, 2));
		//右边箭头对象的距离
		float distancOnRight = (float) Math.sqrt(Math.pow(x - endRightX, 2)
				+ Math.pow(y - endRightY, 2));
		
		// A touch counts on a button within its radius plus 10 px; buttons act only on release.
		if (distancOnLeft <= ClickItemSize / 2 + 10) {
			if (isUp) {
				setProcessMinusListener();
				invalidate();
			}
		} else if (distancOnRight <= ClickItemSize / 2 + 10) {
			if (isUp) {
				setProcessPlusListener();
				invalidate();
			}
		} else {
			if (isUp) {
				setProcessUpListener();
			} else {
				// atan2(x − cx, cy − y) is the clockwise angle from straight up. Adding 470 (360 +
				// 270 − 160) and taking mod 360 turns it into the distance along the arc from its
				// start: the start point gives 0, the top 110 and the end 220. Points in the
				// bottom gap give more than 220 and are ignored.
				float touchAngle = (float) (
						Math.toDegrees(Math.atan2(x - cx, cy - y)) + 360 + 270 - startAngle) % 360;
				if (touchAngle < 0) {
					touchAngle += 2 * Math.PI;
				}
				
				/**
				 * 防止移动超过终点位置，若移动超过终点位置之后，会超过设定的最大值。
				 */
				if (touchAngle <= intervalAngle) {
					// 防止进度最后的点是未到终点的颜色，所以交界处设定一个小的界限，界限范围内设定为终点
					if (touchAngle > (intervalAngle - cir_process_item_angle / 2)) {
						// Within half a step of the end the value snaps to the maximum so the last
						// step is reachable; with the defaults that is above about 216.3°.
						cir_process = cir_process_max - cir_process_min;
					} else {
						// Otherwise the step count is touchAngle divided by the per-unit angle,
						// passed through MyUtils.getFormat with 0 decimals; at the top (110°) with
						// the defaults that gives 15, shown as 45.
						cir_process = (MyUtils.getFormat(
								touchAngle / cir_process_item_angle, 0)).intValue();
					}
					invalidate();
				}
				
			}
		}
	}

	/**
	 * 点击左边按钮的处理方法，减小 1度
	 */
	private void setProcessMinusListener() {
		// The value steps only when a listener is registered; the listener runs before the step
		// and receives no value.
		if (null != clickMinusListener) {
			clickMinusListener.clickMinusListener();
			if (cir_process > cir_process_min - cir_process_min) {
				cir_process = Math.max(cir_process - 1, 0);
			}
		}
	}

	/**
	 * 点击右边按钮的处理方法，增加 1度
	 */
	private void setProcessPlusListener() {
		if (null != clickPlusListener) {
			clickPlusListener.clickPlusListener();
			if (cir_process < cir_process_max - cir_process_min) {
				cir_process = Math.min(cir_process + 1, cir_process_max - cir_process_min);
			}
		}
	}

	private void setProcessUpListener() {
		if (null != changeFinishListener) {
			// Reports the absolute value; e.g. relative 20 with min 30 gives 50.
			changeFinishListener.finishProgressListener(cir_process + cir_process_min);
		}
	}

	private FinishProgressListener changeFinishListener = null;

	private ClickPlusListener clickPlusListener = null;
	private ClickMinusListener clickMinusListener = null;

	
	// Recreated on every draw, which resets whatever the previous frame changed on these paints.
	private void setSamllCircle(Canvas canvas) {
		pSmallCircleOut = new Paint();
		pSmallCircleOut.setStrokeWidth(ScreenUtil.dp2px(mContext, 1));
		pSmallCircleOut.setStyle(Style.STROKE);
		pSmallCircleOut.setAntiAlias(true);// 设置画笔的锯齿效果

		pSmallCircleInt = new Paint();
		pSmallCircleInt.setColor(Color.WHITE);
		pSmallCircleInt.setStyle(Style.FILL);
		pSmallCircleInt.setAntiAlias(true);// 设置画笔的锯齿效果
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Recomputed on each draw from startAngle; the background sweep below is fixed at 220,
		// which matches only when startAngle is 160.
		intervalAngle = ((270 - startAngle) * 2);

		setSamllCircle(canvas);
		circleColor.setStyle(Style.STROKE);
		circleRing.setStyle(Style.STROKE);
		canvas.drawArc(rect, startAngle, 220, false, circleRing);

		// E.g. value 20 on a 30 to 60 range gives 220 / 30 × 20 ≈ 146.7°.
		cir_process_item_angle = intervalAngle / (cir_process_max - cir_process_min);
		cir_angle = (cir_process_item_angle * cir_process);//当前进度对应的角度


		if (allEnable) {
			circleColor.setColor(smallCircleColor);
		} else {
			circleColor.setColor(CIRCLE_MAIN_CLOLR_OFF);
		}
		// At value 0 no progress arc is drawn, so the whole arc stays grey.
		if ((cir_angle <= 220) && (cir_angle > 0)) {
			canvas.drawArc(rect, startAngle, cir_angle, false, circleColor);
		}

		circleRing.setStyle(Style.FILL);
		// Small filled pies of barWidth diameter round off the arc's end at 20° in grey and its
		// start at 160° in the progress color.
		float c2x = (float)(cx + outerRadius * Math.cos(Math.PI * (180 - startAngle) / 180));
		float c2y = (float)(cy + outerRadius * Math.sin(Math.PI * (180 - startAngle) / 180));
		canvas.drawArc(new RectF(c2x - barWidth / 2, c2y - barWidth / 2,
				c2x + barWidth / 2, c2y + barWidth / 2),
				18, 182, true, circleRing);
		circleColor.setStyle(Style.FILL);
		float c1x = (float)(cx + outerRadius * Math.cos(Math.PI * (startAngle) / 180));
		float c1y = (float)(cy + outerRadius * Math.sin(Math.PI * (startAngle) / 180));
		canvas.drawArc(new RectF(c1x - barWidth / 2, c1y - barWidth / 2,
				c1x + barWidth / 2, c1y + barWidth / 2), 360 - 180 + startAngle,
				180, true, circleColor);

		drawMarkerAtProgress(canvas);
		canvas.restore();
		// Children draw after the arc, so the centered child sits on top; drawing here works even
		// though ViewGroup normally skips onDraw.
		super.dispatchDraw(canvas);
	}

	/**
	 * 绘制拖拽的小球，按键球，按键球内的加减号
	 * @param canvas
	 */
	public void drawMarkerAtProgress(Canvas canvas) {
		drawSlideCircle(canvas);

		drawSamllCircls(canvas);
	}

	public float getAdjustmentFactor() {
		return adjustmentFactor;
	}

	public void initDrawable() {
		initParams();

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the first child is measured and placed, exactly filling the area computed in
		// onMeasure; any others get no layout.
		if (getChildCount() > 0) {
			getChildAt(0).measure(
					MeasureSpec.makeMeasureSpec(centerChildViewArea.width(),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(centerChildViewArea.height(),
							MeasureSpec.EXACTLY));
			getChildAt(0).layout(centerChildViewArea.left,
					centerChildViewArea.top, centerChildViewArea.right,
					centerChildViewArea.bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		width = getMeasuredWidth();
		height = getMeasuredHeight();

		// 控件中心点x,y坐标
		cx = width / 2;
		cy = height / 2;
		int circleR = 0;
		if (width > height) {
			circleR = height;
		} else {
			circleR = width;
		}
		// The diameter is the shorter side less 15 px, and outerRadius removes three bar widths
		// from its integer half; e.g. 600×600 with barWidth 16 gives circleR 585, outerRadius 292
		// − 48 = 244 and innerRadius 228.
		circleR -= 15;
		// 背景圆圈的半径
		outerRadius = (circleR / 2 - (barWidth * 3));
		// 圆弧的内半径
		innerRadius = outerRadius - barWidth;

		left = cx - outerRadius;
		right = cx + outerRadius;
		top = cy - outerRadius;
		bottom = cy + outerRadius;

		rect.set(left, top, right, bottom);

		centerChildViewArea = new Rect();
		// The child box spans the inner circle's width less one bar on each side and runs from two
		// thirds of innerRadius above the center to half below, both raised by barWidth; the
		// 600×600 example gives (88,132) to (512,398).
		centerChildViewArea.set((int) (cx - innerRadius + barWidth), (int) (cy
				- innerRadius * 2 / 3 - barWidth),
				(int) (cx + innerRadius - barWidth), (int) (cy
						+ innerRadius / 2 - barWidth));

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			float eventX = event.getX();
			float eventY = event.getY();

			// 判断是否在大圆圈以外
			float distance = (float) Math.sqrt(Math.pow(eventX - cx, 2)
					+ Math.pow(eventY - cy, 2));
			// A touch that starts outside a band two bar widths either side of the arc radius
			// returns false, so this view gets none of that gesture's later events.
			if ((distance > (outerRadius + barWidth * 2))
					|| (distance < (outerRadius - barWidth * 2))) {
				return result;
			}

			RectF rectF = new RectF(smallCircleX - smallCircleR, smallCircleY
					- smallCircleR, smallCircleX + smallCircleR, smallCircleY
					+ smallCircleR);
			// A drag moves the thumb only when it began inside the thumb's bounding square.
			if (rectF.contains(eventX, eventY)) {
				isClickOutSide = false;
			} else {
				isClickOutSide = true;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (!isClickOutSide) {
				moved(x, y, false);
				return result;
			}
			break;
		case MotionEvent.ACTION_UP:

			// On release the value first jumps to the release point, even after a plain tap on the
			// arc unless it lands on a button; then the button or finish listener is handled.
			moved(x, y, false);

			moved(x, y, true);
			break;
		}
		return true;
	}

	/**
	 * 设置系数
	 * @param adjustmentFactor
	 */
	public void setAdjustmentFactor(float adjustmentFactor) {
		this.adjustmentFactor = adjustmentFactor;
	}

	/**
	 * 设置此按钮是否可用,on:true off:fasle
	 * @param allEnable
	 */
	public void setAllEnable(boolean allEnable) {
		// No redraw is requested here, so the change shows on the next invalidate.
		this.allEnable = allEnable;
	}

	/**
	 * 设置最大进度
	 * @param cir_process_max
	 */
	public void setCirMaxProcess(float cir_process_max) {
		this.cir_process_max = cir_process_max;
	}

	/**
	 * 设置最小进度
	 * @param cir_process_min
	 */
	public void setCirMinProcess(float cir_process_min) {
		this.cir_process_min = cir_process_min;
	}

	/**
	 * 设置进度值
	 * @param cir_process
	 */
	public void setCirProcess(float cir_process) {
		// Clamps to [min, max] and stores relative to min, so set the range first; e.g. with 30 to
		// 60, 75 stores 30 and 10 stores 0.
		cir_process = cir_process < cir_process_min ? cir_process_min
				: (cir_process > cir_process_max ? cir_process_max
						: cir_process);
		this.cir_process = cir_process - cir_process_min;
		invalidate();
	}

	/**
	 *  点击减号的监听。减少一度
	 */
	public void setClickMinusListener(ClickMinusListener clickMinusListener) {
		this.clickMinusListener = clickMinusListener;
	}

	/**
	 * 点击加号的监听。增加一度
	 */
	public void setClickPlusListener(ClickPlusListener clickPlusListener) {
		this.clickPlusListener = clickPlusListener;
	}

	/**
	 * 单机其它处（大圆圈等空白处）的监听，上传当前进度值
	 * @param changeFinishListener
	 */
	public void setProgressChangeFinishListener(
			FinishProgressListener changeFinishListener) {
		this.changeFinishListener = changeFinishListener;
	}

	/**
	 * 设置模式
	 */
	public void setSettingMode(boolean isWaterMode) {
		this.isWaterMode = isWaterMode;
		invalidate();
	}

	/**
	 * 设置小圆圈（按钮）的颜色
	 */
	public void setSmallCircleColor(int smallCircleColor) {
		this.smallCircleColor = smallCircleColor;
	}

	/**
	 * 设置小圆圈的半径
	 */
	public void setSmallCircleR(float smallCircleR) {
		this.smallCircleR = smallCircleR;
	}

	// Receives the absolute value on a release away from the buttons.
	public interface FinishProgressListener {
		/**
		 * 最后点击按键后的进度回调
		 * @param progress 记录当前进度值
		 */
		void finishProgressListener(float progress);
	}

	// Called on release over the plus button, before the value steps up.
	public interface ClickPlusListener {
		/**
		 * 点击加号回调
		 * 
		 */
		void clickPlusListener();
	}

	public interface ClickMinusListener {
		/**
		 * 点击减号回调
		 * 
		 */
		void clickMinusListener();
	}
}
