/*
 * Custom title bar that inflates a fixed layout into itself and sets its title, left back icon,
 * optional left text and optional right text or icon from the AttrIds.TITLE_BAR styled attributes.
 * When it is built with an Activity context, tapping the back area calls that activity's
 * onBackPressed, and setBackLayoutClickListener replaces this action. The public setters and
 * getters later change the title and the right-hand controls.
 */
package com.britenix.ekou.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AttrIds;
import app.util2.AppUtils;

import com.sevenblock.uekou.R;

public class TitleBar extends RelativeLayout {
    public String title;
    public View backLayout;
    public TextView leftTextView;
    public View rightLayout;
    public TextView titleView;
    public ImageView rightIconView, leftIconView;
    public TextView rightTextView;

    public TitleBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated, so every view field stays null and the setters
        // would fail there.
        if (isInEditMode()) {
            return;
        }
        initView(context, attrs);
        // Only a context that is itself an Activity gets the default back action; a wrapping
        // context gets none.
        if (context instanceof Activity) {
            backLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).onBackPressed();
                }
            });
        }

    }

    public final void initView(Context context, AttributeSet attrs) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_titlebar, this);
        titleView = v.findViewById(R.id.tv_titlebar_name);
        leftIconView = v.findViewById(R.id.iv_titlebar_left);
        leftTextView = v.findViewById(R.id.tv_left_text);
        backLayout = v.findViewById(R.id.layout_titlebar_left);
        rightLayout = v.findViewById(R.id.layout_titlebar_right);
        rightTextView = v.findViewById(R.id.btn_titlebar_right);
        rightIconView = v.findViewById(R.id.ib_titlebar_right);
        TypedArray t = context.obtainStyledAttributes(attrs, AttrIds.TITLE_BAR);
        title = t.getString(0);
        // An invalid title is stored as an empty string, so getTitle returns an empty string
        // rather than null after construction.
        if (AppUtils.isValidText(title)) {
            setTitle(title);
        } else {
            setTitle("");
        }
        // Without the attribute, the left icon falls back to the white back arrow mipmap.
        int leftIconResId = t.getResourceId(2, R.mipmap.icon_arrow_back_white);
        leftIconView.setImageResource(leftIconResId);
        // The same colour, white by default, is applied to both the title and the right text.
        int textColor = t.getColor(7, Color.parseColor("#FFFFFF"));
        titleView.setTextColor(textColor);
        boolean showLeftIcon = t.getBoolean(6, true);
        leftIconView.setVisibility(showLeftIcon ? VISIBLE : GONE);
        String rightBtnText = t.getString(5);
        rightTextView.setTextColor(textColor);
        if (AppUtils.isValidText(rightBtnText)) {
            rightTextView.setText(rightBtnText);
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
        int rightIconResId = t.getResourceId(3, -1);
        // The -1 default fails this check, so a missing attribute hides the right icon.
        if (rightIconResId > 0) {
            rightIconView.setImageResource(rightIconResId);
            rightIconView.setVisibility(VISIBLE);
        } else {
            rightIconView.setVisibility(GONE);
        }

        String leftText = t.getString(1);
        // With no valid left text, the view keeps the visibility set in the layout.
        if (AppUtils.isValidText(leftText)) {
            leftTextView.setVisibility(VISIBLE);
            leftTextView.setText(leftText);
        }
        t.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setBackLayoutClickListener(OnClickListener l) {
        backLayout.setOnClickListener(l);
    }

    public void setVisible(boolean visible) {
        this.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(int id) {
        this.setTitle(getContext().getString(id));
    }

    /**
     * A null title is stored as null, and the TextView shows it as empty text.
     */
    public void setTitle(CharSequence title) {
        this.title = title == null ? null : title.toString();

        titleView.setText(title);
    }

    public String getTitle() {
        return title;
    }

    public View getBackView() {
        return backLayout;
    }

    /**
     * Hiding this area also removes the tap target for the back action.
     */
    public void setBackLayoutVisibility(int visibility) {
        this.backLayout.setVisibility(visibility);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setRightImageViewVisibility(int visibility) {
        this.rightIconView.setVisibility(visibility);
    }

    public void setRightLayoutClickListener(OnClickListener l) {
        this.rightLayout.setOnClickListener(l);
    }

    /**
     * Always makes the text visible, even when construction hid it because no attribute text was
     * given.
     */
    public void setRightText(String rightText) {
        rightTextView.setVisibility(VISIBLE);
        rightTextView.setText(rightText);
    }


    public void setRightTextVisibility(int visibility) {
        rightTextView.setVisibility(visibility);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}
