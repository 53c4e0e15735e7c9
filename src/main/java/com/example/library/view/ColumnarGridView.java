/*
 * Draws a bar chart: a left scale of num + 1 labelled grid lines from zero up to max, then one bar
 * per ColumBean, scaled against max and coloured by its type, with its value written above. setMax
 * rounds the limit up to a fixed cap, sets the grid step kedu and requests a new layout. onMeasure
 * turns max into the pixel gap keduH and the label column width keduW. onDraw lays out the lines
 * and bars from those fields.
 */
package com.example.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.example.library.Utils.MyLog;
import com.example.library.Utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ColumnarGridView extends View {
    private List<ColumBean> datas = new ArrayList<>();
    /**
     * Value step between grid lines; it is 10 until setMax sets it to max / num.
     */
    private int kedu = 10;
    /**
     * Number of steps, so there are num + 1 lines, from 0 to num * kedu.
     */
    private int num = 5;
    private int max;
    private Context context;
    private Paint paint;
    private float cloumW;
    /**
     * Width of the max label, the widest label; labels are right-aligned at this x, and bars start
     * after it.
     */
    private int keduW;
    private int keduH;
    /**
     * y of the zero line; lines and bars are drawn upward from it.
     */
    private int hsize;
    private int paddingTop;
    private int space;
    /**
     * Pixels kept free at the right edge and between a bar's top and its value text.
     */
    private int offset = 20;
    /**
     * Set by setIsSpaceBig; when true, bars are narrower and gaps wider.
     */
    private boolean flag;
    private int wsize;

    public ColumnarGridView(Context context) {
        super(context);
        init(context);
    }

    public ColumnarGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColumnarGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only stores the list; onDraw reads it on the next draw.
     */
    public void setDatas(List<ColumBean> datas) {
        this.datas = datas;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        wsize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        hsize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredHeight;
        // With an exact height the zero line sits at that height, and the view adds 20dp below it.
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = hsize + ScreenUtils.dp2px(context, 20);
        } else {
            // Otherwise the view is half as high as wide, with the zero line 20dp above its bottom.
            measuredHeight = wsize / 2;
            hsize = measuredHeight - ScreenUtils.dp2px(context, 20);
        }
        String maxStr = String.valueOf(max);
        paddingTop = getPaddingTop();
        float padding = paddingTop;
        // Pixel gap between grid lines is kedu / max * (hsize - paddingTop). For example, max 500,
        // kedu 100, hsize 600 and padding 100 give a 100px gap. This depends on max, so setMax
        // asks for a new layout.
        keduH = (int) (kedu * 1.0f / (max * 1f) * (hsize - padding));
        paint.setTextSize(ScreenUtils.dp2px(context, 14));
        // Measured at the same 14dp size that onDraw uses, so the widest label fits to the left of
        // keduW.
        keduW = (int) paint.measureText(maxStr);
        setMeasuredDimension(wsize, measuredHeight);
    }

    public void init(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    }

    public void setMax(int max) {

        //将最大值取整到固定的刻度上限
        if (max <= 50) {
            max = 50;
        } else if (max <= 100) {
            max = 100;
        } else if (max <= 500) {
            max = 500;
        } else if (max <= 1000) {
            max = 1000;
        } else if (max <= 2000) {
            max = 2000;
        } else if (max <= 3000) {
            max = 3000;
        } else if (max <= 5000) {
            max = 5000;
        } else if (max <= 10000) {
            max = 10000;
        }
        // Every cap divides exactly by 5: 230 becomes 500 with kedu 100, giving labels 0 to 500.
        // Above 10000 max is kept, and integer division can leave the top line below max: 10003
        // gives kedu 2000 and a top label of 10000.
        kedu = max / num;
        this.max = max;
        requestLayout();
        invalidate();
    }

    public void setIsSpaceBig(boolean flag) {
        this.flag = flag;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#B5B5B5"));
        MyLog.e("keduW", "" + keduW + "");
        int cuDu = 0;
        for (int i = 0; i <= num; i++) {
            paint.setStyle(Paint.Style.STROKE);
            // Line i sits at hsize - keduH * i: with hsize 600 and keduH 100, the lines fall at
            // 600, 500, down to 100.
            canvas.drawLine(keduW, hsize - keduH * i, w, hsize - keduH * i, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(ScreenUtils.dp2px(context, 14));
            Rect rect = new Rect();
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.getTextBounds(String.valueOf(cuDu), 0, String.valueOf(cuDu).length(), rect);
            // Adding half the text height centres each label on its line.
            canvas.drawText(String.valueOf(cuDu), keduW, hsize - keduH * i + rect.height() * 0.5f, paint);
            cuDu += kedu;
        }
        int allW = datas.size();
        // Each bar gets an equal slot of the width between keduW and offset from the right: width
        // 1000, keduW 60 and 4 bars give 230px. An empty list gives float infinity here, but the
        // bar loop then does nothing.
        float averageW = (w - offset - keduW) / allW;
        // Either way a bar plus its gap about fills a slot, at 0.4 + 0.6 or 2/3 + 1/3 of it; a
        // 230px slot with flag false gives 153px bars and 76px gaps.
        if (flag) {
            cloumW = averageW * 0.4f;
            space = (int) (cloumW * 1.5);
        } else {
            cloumW = averageW * 0.666666667f;
            space = (int) (cloumW * 0.5);
        }
        for (int i = 0; i < datas.size(); i++) {
            ColumBean bean = datas.get(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            // Uses the same scale as the grid: a value of 250 with max 500 reaches halfway up the
            // drawable height.
            float fill = bean.getNum() / (max * 1f) * (hsize - paddingTop);
            Rect rect = new Rect();
            // Bar i starts after i + 1 gaps and i bars; in the example, bar 0 spans x 136 to 289.
            rect.left = (int) (space * (i + 1) + i * cloumW) + keduW;
            rect.top = (int) (hsize - fill);
            rect.right = (int) (space * (i + 1) + (i + 1) * cloumW) + keduW;
            rect.bottom = hsize;
            // Types with no case keep the red set above.
            setColorOfType(bean.getType(), paint);
            // A zero or negative value draws a 4px line on the zero line instead of an empty
            // rectangle.
            if (fill > 0) {
                canvas.drawRect(rect, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                canvas.drawLine(rect.left, hsize, rect.right, hsize, paint);

            }
            // Resets what the zero case changed, so the text and the next bar start from fill
            // style and stroke width 2.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(2);
            paint.setTextSize(ScreenUtils.dp2px(context, 14));
            paint.setTextAlign(Paint.Align.CENTER);
            // The value is centred over the bar, offset px above its top, in the bar's colour.
            canvas.drawText(String.valueOf(bean.getNum()), (int) (space * (i + 1) + i * cloumW + 0.5f * cloumW) + keduW, hsize - fill - offset, paint);
        }

    }

    /**
     * Sets one of eight fixed colours for types 0 to 7; any other type leaves the paint unchanged.
     */
    public void setColorOfType(int type, Paint paint) {
        switch (type) {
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
            case 7:

                paint.setColor(Color.parseColor("#B61942"));
                break;
            default:
                break;
        }
    }

    /**
     * One bar: num sets its height and its label, and type sets its colour; this view never reads
     * title.
     */
    public static class ColumBean {
        private String title;
        private int num;
        private int type;

        public ColumBean(String title, int num, int type) {

            this.title = title;
            this.num = num;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
