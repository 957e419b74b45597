/*
 * Stand-in for AndroidPicker's WheelPicker (com.github.gzuliyujiang.wheelpicker): picks a number
 * from a range with a step, on an android.widget.NumberPicker wheel with a label beside it.
 */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.dialog.ModalDialog;
import com.github.gzuliyujiang.wheelpicker.contract.OnNumberPickedListener;
import com.github.gzuliyujiang.wheelview.contract.WheelFormatter;

import java.util.ArrayList;
import java.util.List;

public class NumberPicker extends ModalDialog {
    private final List<Integer> values = new ArrayList<>();
    private final TextView labelView;
    private android.widget.NumberPicker wheel;
    private Object defaultValue;
    private WheelFormatter formatter;
    private OnNumberPickedListener listener;

    public NumberPicker(Activity activity) {
        super(activity);
        labelView = new TextView(activity);
    }

    public void setRange(int min, int max, int step) {
        values.clear();
        for (int v = min; v <= max; v += step) {
            values.add(v);
        }
    }

    public void setDefaultValue(Object value) {
        this.defaultValue = value;
    }

    public TextView getLabelView() {
        return labelView;
    }

    public void setFormatter(WheelFormatter formatter) {
        this.formatter = formatter;
    }

    public void setOnNumberPickedListener(OnNumberPickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createBodyView() {
        LinearLayout body = new LinearLayout(activity);
        body.setGravity(Gravity.CENTER);
        wheel = new android.widget.NumberPicker(activity);
        String[] labels = new String[values.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = formatter == null ? String.valueOf(values.get(i)) : formatter.formatItem(values.get(i));
        }
        setLabels(wheel, labels);
        int index = values.indexOf(defaultValue);
        wheel.setValue(Math.max(index, 0));
        body.addView(wheel);
        body.addView(labelView);
        return body;
    }

    @Override
    protected void onOk() {
        if (listener != null && !values.isEmpty()) {
            int position = wheel.getValue();
            listener.onNumberPicked(position, values.get(position));
        }
    }
}
