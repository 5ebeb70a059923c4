package com.cylevel.android.silklegacy.views.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A date chosen with three pickers: month, day and year (1900 to this year). It starts at today,
 * and the day picker follows the length of the chosen month.
 */
public class SilkDatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final NumberPicker mYear;

    public SilkDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Calendar today = Calendar.getInstance();
        mMonth = addPicker(0, 11, today.get(Calendar.MONTH));
        // The symbols hold a 13th, empty month.
        mMonth.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        mDay = addPicker(1, today.getActualMaximum(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH));
        mYear = addPicker(1900, today.get(Calendar.YEAR), today.get(Calendar.YEAR));
    }

    private NumberPicker addPicker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * The chosen day at midnight, local time.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear.getValue(), mMonth.getValue(), mDay.getValue());
        return calendar;
    }

    public boolean isToday() {
        Calendar today = Calendar.getInstance();
        return mYear.getValue() == today.get(Calendar.YEAR)
                && mMonth.getValue() == today.get(Calendar.MONTH)
                && mDay.getValue() == today.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker != mDay) {
            Calendar month = Calendar.getInstance();
            month.clear();
            month.set(mYear.getValue(), mMonth.getValue(), 1);
            // A lower maximum also lowers a day past it, so 31 becomes 30 in April.
            mDay.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }
}
