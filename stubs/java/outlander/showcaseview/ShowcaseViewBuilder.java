// Stand-in for outlander.showcaseview.ShowcaseViewBuilder (a library no registry serves), written
// from its callers: only the members they call. An overlay laid over the whole activity window
// with a clear, ringed circle around the target view and the caller's views placed around it.
package outlander.showcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ShowcaseViewBuilder extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private View targetView;
    private int overlayColor, ringColor, ringWidth, margin;
    private final List<View> customViews = new ArrayList<>();
    private final List<Integer> gravities = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] targetAt = new int[2];
    private float cx, cy, radius;

    private ShowcaseViewBuilder(Activity activity) {
        super(activity);
        setWillNotDraw(false);
    }

    public static ShowcaseViewBuilder init(Activity activity) {
        return new ShowcaseViewBuilder(activity);
    }

    public ShowcaseViewBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    public ShowcaseViewBuilder setBackgroundOverlayColor(int color) {
        overlayColor = color;
        return this;
    }

    public ShowcaseViewBuilder setRingColor(int color) {
        ringColor = color;
        return this;
    }

    public ShowcaseViewBuilder setRingWidth(int width) {
        ringWidth = width;
        return this;
    }

    public ShowcaseViewBuilder addCustomView(View view, int gravity) {
        customViews.add(view);
        gravities.add(gravity);
        return this;
    }

    public ShowcaseViewBuilder setCustomViewMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /** Lays the overlay on the decor view; the circle is placed at each layout, so it may run before the target is laid out. */
    public void show() {
        for (View v : customViews) {
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void hide() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setClickListenerOnView(int id, View.OnClickListener listener) {
        for (View v : customViews) {
            View found = v.findViewById(id);
            if (found != null) {
                found.setOnClickListener(listener);
            }
        }
    }

    // The target may move after the overlay was placed (a later layout of the screen).
    @Override
    public void onGlobalLayout() {
        int oldX = targetAt[0], oldY = targetAt[1];
        locateTarget();
        if (oldX != targetAt[0] || oldY != targetAt[1]) {
            requestLayout();
        }
    }

    private void locateTarget() {
        int[] own = new int[2];
        getLocationInWindow(own);
        targetView.getLocationInWindow(targetAt);
        targetAt[0] -= own[0];
        targetAt[1] -= own[1];
        cx = targetAt[0] + targetView.getWidth() / 2f;
        cy = targetAt[1] + targetView.getHeight() / 2f;
        radius = (float) Math.hypot(targetView.getWidth(), targetView.getHeight()) / 2f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        locateTarget();
        float outer = radius + ringWidth;
        for (int i = 0; i < customViews.size(); i++) {
            View v = customViews.get(i);
            int h = v.getMeasuredHeight();
            int y;
            if (gravities.get(i) == Gravity.BOTTOM) {
                y = (int) (cy + outer) + margin;
            } else if (gravities.get(i) == Gravity.TOP) {
                y = (int) (cy - outer) - margin - h;
            } else {
                y = (int) cy - h / 2;
            }
            v.layout(0, y, v.getMeasuredWidth(), y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(cx, cy, radius, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius + ringWidth / 2f, paint);
    }

    // The overlay keeps every touch from the screen below it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
