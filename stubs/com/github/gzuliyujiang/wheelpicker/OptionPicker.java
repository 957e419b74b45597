/*
 * Stand-in for AndroidPicker's WheelPicker (com.github.gzuliyujiang.wheelpicker): picks one item
 * of a list (shown by toString()) on an android.widget.NumberPicker wheel.
 */
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.view.View;

import com.github.gzuliyujiang.dialog.ModalDialog;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;

public class OptionPicker extends ModalDialog {
    private Object[] data = new Object[0];
    private int defaultPosition;
    private android.widget.NumberPicker wheel;
    private OnOptionPickedListener listener;

    public OptionPicker(Activity activity) {
        super(activity);
    }

    public void setData(Object... data) {
        this.data = data;
    }

    public void setDefaultPosition(int position) {
        this.defaultPosition = position;
    }

    public void setOnOptionPickedListener(OnOptionPickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createBodyView() {
        wheel = new android.widget.NumberPicker(activity);
        String[] labels = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            // Items are always shown by String.valueOf here; the library's wheel shows
            // provideText() for items that implement its TextProvider.
            labels[i] = String.valueOf(data[i]);
        }
        setLabels(wheel, labels);
        wheel.setValue(Math.max(0, Math.min(defaultPosition, wheel.getMaxValue())));
        return wheel;
    }

    @Override
    protected void onOk() {
        if (listener != null && data.length > 0) {
            int position = wheel.getValue();
            listener.onOptionPicked(position, data[position]);
        }
    }
}
