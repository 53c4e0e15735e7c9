/*
 * Draws an animated pie chart: one sector per PieBean sized by its count over allCount, each with
 * a dot, a leader line to the view's left or right edge, and a percentage and name at the end of
 * that line. start() animates animatedValue from 0 to 360 degrees over one second, and each frame
 * fills the pie only up to that angle, while dots, lines and labels are drawn at their final
 * places from the first frame. setData and setAllCount only store values, so they need to be
 * called before start() or followed by a redraw. Unless isCirClrFill is set, a white disc of half
 * the radius turns the pie into a ring with the total label in its center.
 */
package com.example.library.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.example.library.Utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PieChat extends View {

    private Context context;

    private int width,height;

    /**
     * Denominator for each sector's share and percentage and the number in the center label; it is
     * set separately and not summed from data.
     */
    private int allCount;

    /**
     * Pie radius, fixed in init from ScreenUtils.dp2px(context, 70) and not adapted to the view's
     * size.
     */
    private int radius;
    private Paint paint;
    private List<PieBean> data=new ArrayList<>();
    /**
     * Pixel gap between the pie's edge and each sector's dot; the leader line then runs a further
     * two dot radii (mradius, 12px) outward before turning horizontal.
     */
    private int offset=30;
    private int mradius=12;
    /**
     * Current reveal angle in degrees; it stays 0 until start() runs, so no sector is filled
     * before that.
     */
    private float animatedValue;

    /**
     * When false, onDraw covers the pie's center with a white disc.
     */
    private boolean isCirClrFill;

    public PieChat(Context context) {
        super(context);
        init(context);
    }

    public PieChat(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public PieChat(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public void setData(List<PieBean> data) {
        // The list is stored as given and no redraw is requested.
        this.data = data;
    }

    public void start(){
        // Each call builds a new animator and reveals the pie again from 0 degrees, easing in and
        // out.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 360);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }
    public void init(Context context){
        this.context=context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        radius=ScreenUtils.dp2px(context,70);
    }

    public void setCirClrFill(boolean cirClrFill) {
        isCirClrFill = cirClrFill;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int totalWidth = getWidth();
        int totalHeight = getHeight();
        int cx = totalWidth / 2;
        // Moving the origin to the view's center lets sectors and labels be placed with signed
        // offsets around 0,0; cx is kept to reach the left or right edge.
        canvas.translate(totalWidth*1.0f/2, totalHeight*1.0f/2);
        //已画扇区的累计角度
        float drawnSweep = 0;
        //每个扇区
        for (PieBean datum : data) {
            // Share of the full circle: a count of 25 with allCount 100 gives 90 degrees; sectors
            // start at 0 degrees (three o'clock) and follow clockwise in list order.
            float sweep=datum.getCount()*1.0f/(allCount*1.0f)*360;
            RectF cir = new RectF();
            cir.left = -radius;
            cir.top = -radius;
            cir.right = radius;
            cir.bottom = radius;
            setPaintColor(paint, datum);
            paint.setStyle(Paint.Style.FILL);
            //根据动画的值   百分比增加一个扇区
            float animatedSweep = animatedValue - drawnSweep;
            // Only the revealed part is filled: with animatedValue 60 the first 90-degree sector
            // gets 60 degrees, and the next, starting at 90, gets 60-90 = -30 and is skipped.
            if (Math.min(animatedSweep,sweep)>0){
                canvas.drawArc(cir, drawnSweep, Math.min(animatedSweep, sweep), true, paint);
            }

            Path path = new Path();

            //画引线
            double angle = ((sweep)/2+drawnSweep)*Math.PI/180;
            // The angle is the sector's midpoint in radians, so its cosine and sine give the
            // direction from the center along which the dot and elbow are placed.
            double x1=Math.cos(angle);
            double y1=Math.sin(angle);
            paint.setStyle(Paint.Style.FILL);
            //画圆
            float dotX = (float) ((radius+offset)* x1);
            float dotY= (float) ((radius+offset)*y1);
            // The leader line's elbow lies 2*mradius beyond the dot along the same direction.
            float lineX = (float) ((radius+offset+mradius*2)* x1);
            float lineY = (float) ((radius+offset+mradius*2)*y1);
            //线到最左
            float textX;
            // A sector whose dot falls left of the center sends its label to the left edge, any
            // other to the right edge.
            if (dotX<0){
                textX=-cx;
            }else {
                textX=cx;
            }

            // Dot, line and labels reuse the color setPaintColor chose for this sector.
            canvas.drawCircle(dotX,dotY,mradius,paint);
            //画线和文字
            path.moveTo(dotX,dotY);
            paint.setStrokeWidth(4);
            path.lineTo(dotX,dotY);
            path.lineTo(lineX,lineY);
            // The path runs from the dot out to the elbow, then horizontally to the edge at the
            // elbow's height.
            path.lineTo(textX,lineY);
            paint.setStyle(Paint.Style.STROKE);

            canvas.drawPath(path,paint);

            //画数字和文字
            paint.setTextSize(28);
            paint.setStyle(Paint.Style.FILL);
            String name = datum.getName();
            // Percentage rounded to two decimals: 1 of 3 gives 33.333...*100 = 3333.33, rounded to
            // 3333, then divided by 100 to print 33.33%.
            String percent = Math.round(datum.getCount() * 1.0f / (allCount * 1.0f) * 100* 100)/100.0f + "%";
            Rect nameRect= new Rect();
            paint.getTextBounds(name, 0, name.length(), nameRect);
            // Labels at the left edge are left-aligned and at the right edge right-aligned, so
            // they extend inward and stay inside the view.
            if (textX<0){
                paint.setTextAlign(Paint.Align.LEFT);
            }else{
                paint.setTextAlign(Paint.Align.RIGHT);
            }
            //画百分比
            canvas.drawText(percent, textX, lineY-10, paint);
            //画名称
            canvas.drawText(name,textX, lineY+10+nameRect.height(),paint);
            // The full sweep is added even when the sector is only partly revealed, so start
            // angles and label places never move during the animation.
            drawnSweep+=sweep;
        }
        //非实心时中间画白色圆
         if (!isCirClrFill){
             // Drawn after every sector, this disc of half the radius covers their inner half and
             // leaves a ring.
             paint.setStyle(Paint.Style.FILL);
             paint.setColor(Color.WHITE);
             canvas.drawCircle(0,0,radius/2,paint);
         }
        // The paint still holds the last sector's size, alignment and color, so each is reset
        // before the total is drawn.
        String str="总计"+allCount+"个";
        Rect totalRect = new Rect();
        paint.setTextSize(28);
        paint.getTextBounds(str, 0, str.length(), totalRect);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextAlign(Paint.Align.CENTER);
        // A baseline half the text height below the origin centers the label vertically.
        canvas.drawText(str, 0, 0.5f*totalRect.height(), paint);
    }

    /**
     * Types 0 to 6 map to fixed colors; any other type leaves the paint's current color, so that
     * sector reuses whatever was set before it.
     */
    public void setPaintColor(Paint paint, PieBean bean) {
        switch (bean.getType()) {
            case 0:
                paint.setColor(Color.parseColor("#1BAEDC"));
                break;
            case 1:
                paint.setColor(Color.parseColor("#FA9E2B"));
                break;
            case 2:
                paint.setColor(Color.parseColor("#F9C900"));
                break;
            case 3:
                paint.setColor(Color.parseColor("#6FD05B"));
                break;
            case 4:
               paint.setColor(Color.parseColor("#A3C24B"));
                break;

            case 5:
                paint.setColor(Color.parseColor("#D1DE62"));
                break;
            case 6:
                paint.setColor(Color.parseColor("#FE5099"));
                break;
            default:break;
        }

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // An exact width makes the view square; otherwise it takes the offered width and a height
        // of the pie's diameter plus ScreenUtils.dp2px(context, 140).
        if (mode == View.MeasureSpec.EXACTLY) {
            this.width = width;
            this.height = width;
        }else{
            this.width = width;
            //先使用  定高度
            this.height=radius*2+ScreenUtils.dp2px(context,140);
        }
        setMeasuredDimension(this.width,this.height);

    }


    /**
     * Holds one sector: name is its label, count its share of allCount, and type the color index
     * read by setPaintColor.
     */
    public static class PieBean{
        private String name;
        private int count;
        private int type;

        public PieBean(String name, int count, int type) {
            this.name = name;
            this.count = count;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
