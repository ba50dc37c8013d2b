/*
 * Subclass of the library DatePicker that passes the activity and mode through unchanged.
 */
package com.syreria.business.view;

import android.app.Activity;

import cn.qqtheme.framework.picker.DatePicker;

/**
 * 选择日期
 */
public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Activity activity, int mode) {
        super(activity, mode);
    }
}
