/*
 * Stand-in for the pull-to-refresh library's base view (its short name e): a layout holding the
 * refreshable view; a downward drag that starts while that view is at its top calls the listener
 * once, until j() ends the refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class e<T extends View> extends LinearLayout {

    /** The refresh listener. */
    public interface e_2<V extends View> {
        void a(e<V> refreshView);
    }

    private static final int PULL_DISTANCE_DP = 80;

    private final T refreshableView;
    private e_2<T> listener;
    private float downY;
    private boolean readyAtDown;
    private boolean refreshing;

    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its top. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(e_2<T> listener) {
        this.listener = listener;
    }

    /** Ends the refresh, so that the next pull starts another. */
    public final void j() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            readyAtDown = isReadyForPull();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && readyAtDown && !refreshing
                && listener != null
                && event.getY() - downY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
            refreshing = true;
            listener.a(this);
        }
        return super.dispatchTouchEvent(event);
    }
}
