/*
 * Stand-in for the pull-to-refresh library's list: a ListView that carries one header view (the
 * pull indicator) and one footer view, as the library's does.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        // A plain arrow TextView serves as the header, where the library adds its loading layout
        // with an icon and a label.
        TextView indicator = new TextView(context);
        indicator.setText("↓");
        indicator.setTextColor(0xFF757575);
        indicator.setGravity(android.view.Gravity.CENTER);
        list.addHeaderView(indicator, null, false);
        list.addFooterView(new View(context), null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }
}
