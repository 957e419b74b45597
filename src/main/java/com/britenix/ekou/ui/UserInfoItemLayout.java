/*
 * Builds a clickable profile row by inflating a fixed layout into itself and setting up a title
 * icon, title text and right icon from the AttrIds.USER_INFO_ITEM styled attributes. The value
 * text is left unset at construction and is filled in by setValue, and setRightIcon serves both
 * construction and later calls.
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

public class UserInfoItemLayout extends LinearLayout {
    public TextView titleView, valueView;
    public ImageView rightIconView,titleIconView;

    public UserInfoItemLayout(Context context) {
        this(context, null);
    }

    public UserInfoItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_user_info_item, this);
        TypedArray t = context.obtainStyledAttributes(attrs, AttrIds.USER_INFO_ITEM);
        titleIconView = v.findViewById(R.id.title_icon);
        rightIconView = v.findViewById(R.id.right_icon);
        titleView = v.findViewById(R.id.title_text);
        valueView = v.findViewById(R.id.value_text);
        // Index 1 holds the left icon and index 0 the right one, and -1 marks an absent attribute.
        int leftResourceId = t.getResourceId(1, -1);
        int rightResourceId = t.getResourceId(0, -1);
        String titleText = t.getString(2);
        if (leftResourceId != -1) {
            titleIconView.setImageResource(leftResourceId);
        } else {
            titleIconView.setVisibility(GONE);
        }
        // With no right icon attribute, setRightIcon is not called, so the icon keeps the
        // visibility from the layout.
        if (rightResourceId != -1) {
            setRightIcon(rightResourceId);
        }
        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(titleText);
        }

        v.setClickable(true);
        v.setFocusable(true);
        t.recycle();
    }

    public void setValue(String text) {
        valueView.setText(text);
        // Null and empty text both collapse the value view with GONE, and any other text makes it
        // visible again.
        if (TextUtils.isEmpty(text)) {
            valueView.setVisibility(GONE);
        } else {
            valueView.setVisibility(VISIBLE);
        }
    }

    public void setRightIcon(int rightIconResId) {
        // Ids of zero or less hide the icon with GONE, so its space is released.
        if (rightIconResId > 0) {
            rightIconView.setVisibility(VISIBLE);
            rightIconView.setImageResource(rightIconResId);
        } else {
            rightIconView.setVisibility(GONE);
        }
    }
}
