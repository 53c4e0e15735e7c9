// Stands in for MagicIndicator's WrapPagerIndicator: a filled rounded box behind the selected
// title's text, sliding while the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;


public class WrapPagerIndicator extends PagerIndicatorView {
    private int fillColor;
    /**
     * One fixed padding: 6dp vertically and doubled horizontally in textBounds. Unlike the
     * library, neither padding nor the round radius can be set.
     */
    private final int padding;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF current = new RectF();
    private final RectF next = new RectF();

    public WrapPagerIndicator(Context context) {
        super(context);
        padding = UIUtil.dip2px(context, 6);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    // The box around a title's text, or the whole title when it is not a TextView.
    private void textBounds(View title, RectF out) {
        if (title instanceof TextView) {
            TextView tv = (TextView) title;
            Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
            float textWidth = tv.getPaint().measureText(tv.getText().toString());
            float textHeight = fm.descent - fm.ascent;
            float cx = (title.getLeft() + title.getRight()) / 2f;
            float cy = (title.getTop() + title.getBottom()) / 2f;
            out.set(cx - textWidth / 2 - padding * 2, cy - textHeight / 2 - padding,
                    cx + textWidth / 2 + padding * 2, cy + textHeight / 2 + padding);
        } else {
            out.set(title.getLeft(), title.getTop(), title.getRight(), title.getBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (position < 0 || position >= titleViews.size()) {
            return;
        }
        textBounds(titleViews.get(position), current);
        textBounds(titleViews.get(Math.min(position + 1, titleViews.size() - 1)), next);
        // Only left and right slide, linearly and with no interpolator.
        current.left += (next.left - current.left) * positionOffset;
        current.right += (next.right - current.right) * positionOffset;
        paint.setColor(fillColor);
        float radius = current.height() / 2;
        canvas.drawRoundRect(current, radius, radius, paint);
    }
}
