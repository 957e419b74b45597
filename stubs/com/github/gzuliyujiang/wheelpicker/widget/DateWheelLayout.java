/*
 * Stand-in for AndroidPicker's WheelPicker (com.github.gzuliyujiang.wheelpicker): year, month and
 * day wheels (android.widget.NumberPicker) kept within a date range.
 */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.Calendar;

public class DateWheelLayout extends LinearLayout {
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private DateEntity start = date(1900, 1, 1);
    private DateEntity end = date(2100, 12, 31);

    public DateWheelLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        yearWheel = new NumberPicker(context);
        monthWheel = new NumberPicker(context);
        dayWheel = new NumberPicker(context);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateBounds();
            }
        };
        for (NumberPicker wheel : new NumberPicker[]{yearWheel, monthWheel, dayWheel}) {
            wheel.setWrapSelectorWheel(false);
            wheel.setOnValueChangedListener(onChange);
            addView(wheel);
        }
        setDefaultValue(start);
    }

    private static DateEntity date(int year, int month, int day) {
        DateEntity d = new DateEntity();
        d.setYear(year);
        d.setMonth(month);
        d.setDay(day);
        return d;
    }

    public void setRange(DateEntity start, DateEntity end) {
        this.start = start;
        this.end = end;
        updateBounds();
    }

    /** A date outside the range is moved into it. */
    public void setDefaultValue(DateEntity value) {
        yearWheel.setMinValue(start.getYear());
        yearWheel.setMaxValue(end.getYear());
        yearWheel.setValue(value.getYear());
        updateBounds();
        monthWheel.setValue(value.getMonth());
        updateBounds();
        dayWheel.setValue(value.getDay());
    }

    public int getSelectedYear() {
        return yearWheel.getValue();
    }

    public int getSelectedMonth() {
        return monthWheel.getValue();
    }

    public int getSelectedDay() {
        return dayWheel.getValue();
    }

    private void updateBounds() {
        yearWheel.setMinValue(start.getYear());
        yearWheel.setMaxValue(end.getYear());
        int year = yearWheel.getValue();
        monthWheel.setMinValue(year == start.getYear() ? start.getMonth() : 1);
        monthWheel.setMaxValue(year == end.getYear() ? end.getMonth() : 12);
        int month = monthWheel.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean startMonth = year == start.getYear() && month == start.getMonth();
        boolean endMonth = year == end.getYear() && month == end.getMonth();
        dayWheel.setMinValue(startMonth ? start.getDay() : 1);
        dayWheel.setMaxValue(endMonth ? Math.min(end.getDay(), days) : days);
    }
}
