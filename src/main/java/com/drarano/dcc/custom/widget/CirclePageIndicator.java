/*
 * Draws one circle per page of a ViewPager, sizes itself from the page count and fills the circle
 * of the current page. It registers itself as the pager's page-change listener, tracks the
 * selected page from onPageSelected, and forwards every page event to the one listener set with
 * setOnPageChangeListener. setViewPager must come before setCurrentItem; until then the count is
 * zero and nothing is drawn.
 */
package com.drarano.dcc.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot in the fill colour: the page marks
 * under the MAC filter's pagers. It follows the pager through the page events it listens to and
 * passes them on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp: at density 2 the radius is 6 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // A new radius changes the measured size, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Can be called again, with the same pager or another: the indicator listens to one pager only.
     */
    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Unhooks the previous pager so its page changes no longer move the dots.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The page count may differ from the last pager's, so the size is measured again.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // When the item changes, the pager also calls onPageSelected, which sets the same page
        // again.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll events only pass through; the filled dot moves on selection, not while dragging.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Zero with no pager or no adapter, so measuring and drawing work before setViewPager.
     */
    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dot centres are four radii apart.
        int count = getCount();
        // Example: 3 pages of radius 6 need 6 × 10 = 60 px plus padding, with centres at 6, 30 and
        // 54.
        int width = (int) Math.ceil(count == 0 ? 0 : radius * (4 * count - 2)) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // Centres the row in the full width, padding included; a currentPage outside 0..count-1
        // fills no dot.
        float x = (getWidth() - radius * 4 * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * radius * 4, y, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }
}
