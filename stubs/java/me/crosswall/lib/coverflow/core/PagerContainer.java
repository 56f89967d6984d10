// Stand-in for me.crosswall.lib.coverflow.core.PagerContainer (a library no registry serves),
// written from its callers: a FrameLayout around a ViewPager that lets the neighbouring pages show
// and passes its own touches on to the pager.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout {

    private ViewPager pager;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager) getChildAt(i);
            }
        }
        // Pages drawn outside the pager need this container redrawn while the pager scrolls.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                invalidate();
            }
        });
    }

    public ViewPager getViewPager() {
        return pager;
    }

    // Touches beside the pager (on the neighbouring pages) move the pager too.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.offsetLocation(-pager.getLeft(), -pager.getTop());
        return pager.dispatchTouchEvent(event);
    }
}
