/*
 * Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview): the refresh header, a row with a
 * spinner, a status line and the last refresh time. It takes no height unless refreshing.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ArrowRefreshHeader extends LinearLayout {
    private final LinearLayout content;
    private final TextView statusView;
    private final TextView timeView;
    private boolean refreshing;
    private long lastRefreshTime;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        statusView = new TextView(context);
        statusView.setText("Refreshing...");
        timeView = new TextView(context);
        timeView.setVisibility(GONE);
        texts.addView(statusView);
        texts.addView(timeView);
        content.addView(texts);
        content.setVisibility(GONE);
        addView(content);
    }

    public void setRefreshTimeVisible(boolean visible) {
        timeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHeaderTextDarkFont(boolean dark) {
        int color = dark ? Color.BLACK : Color.WHITE;
        statusView.setTextColor(color);
        timeView.setTextColor(color);
    }

    boolean isRefreshing() {
        return refreshing;
    }

    void setRefreshing(boolean refreshing) {
        if (this.refreshing && !refreshing) {
            lastRefreshTime = System.currentTimeMillis();
        }
        this.refreshing = refreshing;
        timeView.setText(lastRefreshTime == 0 ? "" : "Last update: " + DateFormat.format("HH:mm", lastRefreshTime));
        // Here the row only appears or vanishes, unlike XRecyclerView's header, which follows the
        // pull.
        content.setVisibility(refreshing ? VISIBLE : GONE);
    }
}
