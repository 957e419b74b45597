/*
 * Fills a horizontal row with two equal-width text choices, front then back. A tap passes the
 * choice's TrainingType and the value of AppUtils.getDeviceModelCode to the listener set through
 * setOnTrainingTypeSelected; with no listener set, taps do nothing.
 */
package com.britenix.ekou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sevenblock.uekou.R;

import app.util.AppUtils;

/**
 * Two choices, front and back training; a tap reports the type and the connected device's model.
 */
public class TrainingTypeSelector extends LinearLayout {

    public enum TrainingType {
        FRONT, BACK
    }

    public interface TrainingTypeListener {
        void onTypeSelected(TrainingType type, String trainingModel);
    }

    /**
     * Only one listener is held; a new one replaces it and null turns taps off.
     */
    private TrainingTypeListener listener;

    public TrainingTypeSelector(Context context) {
        this(context, null);
    }

    public TrainingTypeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addChoice(context, R.string.training_type_front, TrainingType.FRONT);
        addChoice(context, R.string.training_type_back, TrainingType.BACK);
    }

    private void addChoice(Context context, int textRes, final TrainingType type) {
        TextView choice = new TextView(context);
        choice.setText(textRes);
        choice.setGravity(Gravity.CENTER);
        choice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The model code is read at each tap, not when the choices are built.
                    listener.onTypeSelected(type, AppUtils.getDeviceModelCode());
                }
            }
        });
        // Width 0 with weight 1 gives each choice half the row whatever its text length.
        addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setOnTrainingTypeSelected(TrainingTypeListener listener) {
        this.listener = listener;
    }
}
