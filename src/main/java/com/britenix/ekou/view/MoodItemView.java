/*
 * Shows one mood choice as an icon, a title and a description, all picked from the mood id and the
 * selected flag. Both values come from styled attributes at construction, and refreshView fills
 * the three child views from them. setSelected later switches between the selected and unselected
 * icon and text colour.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AttrIds;

import com.sevenblock.uekou.R;

public class MoodItemView extends LinearLayout {
    public TextView moodText;
    public TextView moodDescText;
    public ImageView moodIcon;
    public int moodId;
    public boolean selected = false;

    public MoodItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public final void initViews(Context context, AttributeSet attrs) {
        // With this view as the root, inflate attaches the layout and returns this view itself.
        // The setClickable and setFocusable calls below therefore apply to the MoodItemView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_mood_item, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.MOOD_ITEM_VIEW);

        moodText = view.findViewById(R.id.mood);
        moodDescText = view.findViewById(R.id.mood_desc);
        moodIcon = view.findViewById(R.id.mood_icon);

        // Index 0 gives the mood id, defaulting to 0, and index 1 the initial selected flag,
        // defaulting to false.
        moodId = typedArray.getInteger(0, 0);
        selected = typedArray.getBoolean(1, false);

        view.setClickable(true);
        view.setFocusable(true);
        typedArray.recycle();

        // refreshView must run only after the three child views are found, since it writes to all
        // of them.
        refreshView();
    }

    /**
     * Ids 0 to 4 map to the first five mood strings, and any other id, such as -1 or 7, falls to
     * the sixth. getMoodDesc and getMoodIconRes use the same mapping, so title, description and
     * icon match for any one id.
     */
    public final String getMoodTitle(int moodId) {
        String moodTitle;
        switch (moodId) {
            case 0:
                moodTitle = getResources().getString(R.string.mood_1);
                break;
            case 1:
                moodTitle = getResources().getString(R.string.mood_2);
                break;
            case 2:
                moodTitle = getResources().getString(R.string.mood_3);
                break;
            case 3:
                moodTitle = getResources().getString(R.string.mood_4);
                break;
            case 4:
                moodTitle = getResources().getString(R.string.mood_5);
                break;
            default:
                moodTitle = getResources().getString(R.string.mood_6);
        }

        return moodTitle;
    }

    public final String getMoodDesc(int moodId) {
        String moodDesc;
        switch (moodId) {
            case 0:
                moodDesc = getResources().getString(R.string.mood_1_desc);
                break;
            case 1:
                moodDesc = getResources().getString(R.string.mood_2_desc);
                break;
            case 2:
                moodDesc = getResources().getString(R.string.mood_3_desc);
                break;
            case 3:
                moodDesc = getResources().getString(R.string.mood_4_desc);
                break;
            case 4:
                moodDesc = getResources().getString(R.string.mood_5_desc);
                break;
            default:
                moodDesc = getResources().getString(R.string.mood_6_desc);
        }

        return moodDesc;
    }

    /**
     * Unlike the text lookups, the icon also depends on the selected field, so it has to be looked
     * up again whenever selected changes.
     */
    public final int getMoodIconRes(int moodId) {
        int moodIconRes;
        switch (moodId) {
            case 0: {
                moodIconRes = selected ? R.mipmap.mood_1_select : R.mipmap.mood_1_unselect;
                break;
            }
            case 1: {
                moodIconRes = selected ? R.mipmap.mood_2_select : R.mipmap.mood_2_unselect;
                break;
            }
            case 2:
                moodIconRes = selected ? R.mipmap.mood_3_select : R.mipmap.mood_3_unselect;
                break;
            case 3:
                moodIconRes = selected ? R.mipmap.mood_4_select : R.mipmap.mood_4_unselect;
                break;
            case 4:
                moodIconRes = selected ? R.mipmap.mood_5_select : R.mipmap.mood_5_unselect;
                break;
            default:
                moodIconRes = selected ? R.mipmap.mood_6_select : R.mipmap.mood_6_unselect;
        }

        return moodIconRes;
    }

    public final void refreshView() {
        String text = getMoodTitle(moodId);
        String desc = getMoodDesc(moodId);
        int resId =getMoodIconRes(moodId);

        moodIcon.setImageResource(resId);
        moodDescText.setText(desc);
        moodText.setText(text);
        // Title and description share one colour, chosen by the selected state.
        moodText.setTextColor(selected ? getResources().getColor(R.color.color_mood_item_select) :  getResources().getColor(R.color.color_mood_item_unselect));
        moodDescText.setTextColor(selected ? getResources().getColor(R.color.color_mood_item_select) :  getResources().getColor(R.color.color_mood_item_unselect));
    }

    public int getMoodId() {
        return moodId;
    }

    @Override
    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            refreshView();
        }
    }
}
