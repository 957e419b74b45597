/*
 * Builds a clickable list row by inflating a fixed layout into itself and setting up its icons and
 * texts once, at construction, from the AttrIds.LINE_ITEM styled attributes. The child views stay
 * in public fields, and the two setters change the right-hand text and icon afterwards.
 */
package com.britenix.ekou.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AttrIds;

import com.sevenblock.uekou.R;

public class LineItemLinearLayout extends LinearLayout {
    public TextView mainTextView, rightTextView, messageCountView;
    public ImageView rightIconView;

    public LineItemLinearLayout(Context context) {
        this(context, null);
    }

    public LineItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_line_item, this);
        TypedArray t = context.obtainStyledAttributes(attrs, AttrIds.LINE_ITEM);
        ImageView leftIconView = v.findViewById(R.id.left_icon);
        rightIconView = v.findViewById(R.id.right_icon);
        mainTextView = v.findViewById(R.id.main_text);
        rightTextView = v.findViewById(R.id.right_text);
        messageCountView = v.findViewById(R.id.message_count);
        // Indices are positions in AttrIds.LINE_ITEM, and -1 is the default that marks an
        // attribute with no resource, which the checks below test for.
        int leftIconResId = t.getResourceId(0, -1);
        int rightIconResId = t.getResourceId(3, -1);
        boolean showMessageCount = t.getBoolean(6, false);
        boolean showLeftIcon = t.getBoolean(5, true);
        // The left icon is hidden only when the flag is false; with the flag true and no resource
        // it stays visible with whatever image the layout gives it.
        if (!showLeftIcon) {
            leftIconView.setVisibility(View.GONE);
        }
        String mainText = t.getString(1);
        if (leftIconResId != -1) {
            leftIconView.setImageResource(leftIconResId);
        }
        if (rightIconResId != -1) {
            rightIconView.setImageResource(rightIconResId);
        } else {
            rightIconView.setVisibility(View.GONE);
        }
        messageCountView.setVisibility(showMessageCount ? View.VISIBLE : View.GONE);
        if (showMessageCount) {
            String messageCount = t.getString(2);
            messageCountView.setText(messageCount);
        }
        String rightText = t.getString(4);
        // Both null and empty text hide the right text, so an unset attribute takes no space.
        if (TextUtils.isEmpty(rightText)) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setText(rightText);
        }

        mainTextView.setText(mainText);

        // inflate with a root returns that root, so these make the row itself clickable and
        // focusable.
        v.setClickable(true);
        v.setFocusable(true);
        // Recycled last, after every read, because the array must not be used after this.
        t.recycle();
    }

    /**
     * Shows the view even for empty text, unlike construction, which hides it.
     */
    public void setRightText(String rightText) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(rightText);
    }

    public void setRightIcon(int rightIconResId) {
        // Any id of zero or less hides the icon with INVISIBLE, which keeps its space, whereas
        // construction uses GONE.
        if (rightIconResId > 0) {
            rightIconView.setVisibility(View.VISIBLE);
            rightIconView.setImageResource(rightIconResId);
        } else {
            rightIconView.setVisibility(View.INVISIBLE);
        }

    }
}
