/*
 * Draws a round skip button: a translucent disc with centered text and a white arc that shrinks
 * from a full circle to nothing as a ValueAnimator counts from 360 down to 0. Each animator update
 * stores the value in startSweepAngle and redraws, and onDraw turns it into the arc's sweep. When
 * the count finishes, or a tap inside the disc's bounds cancels it, the end callback calls the
 * SkipAnimalListener, while stopAnimal cancels without that callback. onMeasure must run before
 * onDraw because it measures the text, and onSizeChanged must run before it because it builds the
 * arc bounds.
 */
package com.example.library.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CountDownView extends View {
    /**
     * 倒计时间
     */
    private final long DEFAULT_PROGRESS_TIME = 3000;
    /**
     * 倒计时弧线的颜色
     */
    private final int DEFAULT_PROGRESS_COLOR = Color.WHITE;
    /**
     * 圆的大小
     */
    private final int DEFAULT_PANEL_RADIUS;
    /**
     * 圆的颜色
     */
    private final int DEFAULT_PANEL_BG_COLOR = Color.argb(70, 0, 0, 0);
    /**
     * 文本的颜色
     */
    private final int DEFAULT_PANEL_TEXT_COLOR = Color.WHITE;
    /**
     * 文本的大小
     */
    private final int DEFAULT_PANEL_TEXTSIZE;

    /**
     * The label drawn at the disc's center; onMeasure measures its bounds so onDraw can place it
     * vertically.
     */
    private final String DEFAULT_PANEL_TEXT = "跳过";

    private final int DEFAULT_PADDING;

    /**
     * 倒计时的时间
     */
    private long progress_time;

    /**
     * 倒计时弧线的颜色
     */
    private int progress_color;

    /**
     * 文本的颜色
     */
    private int panel_text_color;
    /**
     * 圆的颜色
     */
    private int panel_bg_color;


    /**
     * 文本的大小
     */
    private int panel_textSize;


    /**
     * view的宽度
     */
    private int viewWidth;
    /**
     * view的高度
     */
    private int viewHeight;

    private int padding;

    /**
     * 圆的大小
     */
    private int radius;

    /**
     * 文本内容
     */
    private String panel_text;

    private Paint paint_panel;

    private Paint paint_progress;

    private Paint paint_text;

    /**
     * Counts an int from startDefaultSweepAngle down to 0; it is created once in initViewConfig
     * and reused by every startAnimal call, so each run starts again from a full circle.
     */
    private ValueAnimator animator;

    /**
     * Square bounds of the disc, rebuilt in onSizeChanged; it is null before the first layout,
     * which onTouchEvent checks for.
     */
    private RectF rectF;
    //初始值
    private int startDefaultSweepAngle;
    //当前初始值
    private int startSweepAngle;
    /**
     * 文本的范围
     */
    private Rect textRect;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These dimensions depend on display metrics, so the finals are set here instead of at
        // declaration; at a density of 2 the default radius is 40px and the padding 10px.
        this.DEFAULT_PANEL_TEXTSIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        this.DEFAULT_PADDING = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        this.DEFAULT_PANEL_RADIUS = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        progress_color = DEFAULT_PROGRESS_COLOR;
        progress_time = DEFAULT_PROGRESS_TIME;
        panel_bg_color = DEFAULT_PANEL_BG_COLOR;
        panel_text_color = DEFAULT_PANEL_TEXT_COLOR;
        panel_textSize = DEFAULT_PANEL_TEXTSIZE;
        padding = DEFAULT_PADDING;
        radius = DEFAULT_PANEL_RADIUS;
        panel_text = DEFAULT_PANEL_TEXT;
        paint_panel = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint_text = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint_progress = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 360 degrees is a full arc, so the view shows a complete ring before any animation
        // starts.
        startDefaultSweepAngle = 360;
        startSweepAngle = startDefaultSweepAngle;
        // initViewConfig reads the colors assigned above, so it has to run after them.
        initViewConfig();
    }

    private void initViewConfig() {
        setBackgroundColor(Color.TRANSPARENT);
        paint_panel.setColor(panel_bg_color);
        paint_progress.setColor(progress_color);
        paint_progress.setStrokeWidth(5.0f);
        paint_progress.setStyle(Paint.Style.STROKE);
        paint_progress.setDither(true);
        paint_progress.setStrokeJoin(Paint.Join.ROUND);
        paint_text.setColor(panel_text_color);
        paint_text.setTextSize(DEFAULT_PANEL_TEXTSIZE);
        paint_text.setTextAlign(Paint.Align.CENTER);
        // The animator runs for progress_time unless startAnimal passes another duration.
        animator = ValueAnimator.ofInt(startDefaultSweepAngle, 0);
        animator.setDuration(progress_time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new angle and asks for a redraw; invalidateView chooses
                // invalidate or postInvalidate by thread.
                startSweepAngle = (int) animation.getAnimatedValue();
                invalidateView();
            }
        });

        // onAnimationEnd runs both on normal completion and after cancel(), so a tap that cancels
        // reports the same end as a finished countdown; stopAnimal detaches this listener first to
        // avoid that.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (skipAnimalListener != null) {
                    skipAnimalListener.onAnimalEnd();
                }
            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text bounds are recomputed on every measure and kept for onDraw, which uses their height
        // to place the baseline.
        textRect = new Rect();
        paint_text.getTextBounds(panel_text, 0, panel_text.length(), textRect);
        int width, height;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Wrap-content width is the diameter plus the stroke width on both sides plus padding:
            // a 40px radius, 5px stroke and no padding give 40*2+5*2 = 90px, clamped to the
            // parent's limit under AT_MOST; radius may already be shrunk by an earlier
            // onSizeChanged.
            width = (int) (getPaddingLeft() + getPaddingRight() + radius * 2 + paint_progress.getStrokeWidth() * 2);
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Height follows the same rule as width, so an unconstrained view measures square.
            height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + paint_progress.getStrokeWidth() * 2);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }

        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The radius is the default one, cut to half the smaller side: a 60x100 view cuts 40px to
        // 30px, and a later larger size restores it.
        radius = Math.min(Math.min(viewWidth / 2, viewHeight / 2), DEFAULT_PANEL_RADIUS);
        // The arc bounds are a square centered in the view with a half-side of radius, using
        // integer halves of the size, while onDraw centers the disc with float halves.
        rectF = new RectF(viewWidth / 2 - radius, viewHeight / 2 - radius, viewWidth / 2 + radius, viewHeight / 2 + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline sits half the text height (integer-halved) below the center so the glyphs
        // are roughly centered; the arc then starts at -90 degrees (twelve o'clock) with a
        // negative sweep, so it runs counterclockwise, covering twelve to nine o'clock at a value
        // of 90 and nothing at 0.
        super.onDraw(canvas);
        //绘制背景圆
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radius, paint_panel);
        //绘制文字
        canvas.drawText(panel_text, viewWidth / 2f, viewHeight / 2f + textRect.height() / 2, paint_text);
        //绘制弧线
        canvas.drawArc(rectF, -90, -startSweepAngle, false, paint_progress);
    }


    /**
     * Only one listener is held; a later addSkipAnimalListener call replaces it, and passing null
     * clears it.
     */
    private SkipAnimalListener skipAnimalListener;

    public void addSkipAnimalListener(SkipAnimalListener skipAnimalListener) {
        this.skipAnimalListener = skipAnimalListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hit test uses the disc's square bounds, so touches in its corners count too;
                // coordinates are truncated to ints first.
                if (rectF != null && rectF.contains((int) event.getX(), (int) event.getY())) {
                    //如果回调为空的话直接返回
                    if (skipAnimalListener == null) {
                        // Without a listener the tap is consumed but the countdown keeps running.
                        return true;
                    }

                    if (animator != null && animator.isRunning()) {
                        // Cancelling fires the end callback added in initViewConfig, which is how
                        // a tap skips the rest of the countdown.
                        animator.cancel();
                    }
                }
                break;
            default:
                break;
        }
        // Every event is reported as handled, so this view keeps receiving the rest of each
        // gesture it starts.
        return true;
    }

    /**
     * Called when the countdown ends on its own or is cut short by a tap inside the disc.
     */
    public interface SkipAnimalListener {
        void onAnimalEnd();
    }

    private void invalidateView() {
        // On the main thread the redraw is requested directly, from any other thread through
        // postInvalidate.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void startAnimal(long time) {
        // A call while the countdown runs is ignored and changes nothing; otherwise the given
        // duration replaces the current one for this run and later ones.
        if (animator != null && !animator.isRunning()) {
            animator.setDuration(time);
            animator.start();
        }
    }

    public void stopAnimal() {
        if (animator != null && animator.isRunning()) {
            // Listeners are removed before cancel(), so stopping never calls the listener, and put
            // back after it for later runs.
            List<Animator.AnimatorListener> listeners = new ArrayList<>(animator.getListeners());
            // Only Animator listeners are removed here; the update listener stays, so later runs
            // still redraw.
            animator.removeAllListeners();
            animator.cancel();
            for (Animator.AnimatorListener listener : listeners) animator.addListener(listener);
        }
    }
}
