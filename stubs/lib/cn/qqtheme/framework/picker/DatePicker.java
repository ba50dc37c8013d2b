/*
 * Stand-in for AndroidPicker's DatePicker, which no registry here serves: only the members that
 * the app calls. show() opens a dialog with a year, a month and a day wheel; its confirm hands
 * the date to the listener with month and day zero-padded to two digits.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    public static final int YEAR_MONTH_DAY = 0;

    private final Activity activity;
    private int startYear = 1970;
    private int endYear = 2100;
    private int year, month = 1, day = 1;
    private int gravity;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        year = startYear;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
        year = Math.min(Math.max(year, startYear), endYear);
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = Math.min(Math.max(year, startYear), endYear);
        this.month = month;
        this.day = day;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final NumberPicker years = wheel(startYear, endYear, year);
        final NumberPicker months = wheel(1, 12, month);
        final NumberPicker days = wheel(1, 31, day);
        NumberPicker.OnValueChangeListener clampDay = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(years.getValue(), months.getValue() - 1, 1);
                days.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        years.setOnValueChangedListener(clampDay);
        months.setOnValueChangedListener(clampDay);
        clampDay.onValueChange(years, year, year);
        LinearLayout wheels = new LinearLayout(activity);
        wheels.addView(years);
        wheels.addView(months);
        wheels.addView(days);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(wheels)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDatePicked(String.valueOf(years.getValue()),
                                    String.format(Locale.US, "%02d", months.getValue()),
                                    String.format(Locale.US, "%02d", days.getValue()));
                        }
                    }
                })
                .create();
        if (gravity != 0) {
            dialog.getWindow().setGravity(gravity);
        }
        dialog.show();
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
