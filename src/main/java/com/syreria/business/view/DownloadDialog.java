/*
 * A dialog in the notitle1 style built from download_dialog, with the title, message and two
 * buttons filled in by the caller. setTitle is overridden to write into the layout's title view
 * instead of the window title. The message view is handed out so callers set its text themselves,
 * and each listener setter wires one button.
 */
package com.syreria.business.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syreria.business.R;

/**
 * 新版本提示框
 */
public class DownloadDialog extends Dialog {
    private TextView title;
    private TextView message;

    public DownloadDialog(Context context) {
        // The views are looked up right after setContentView, so title and message exist before
        // any setter runs.
        super(context, R.style.notitle1);
        setContentView(R.layout.download_dialog);
        title = findViewById(R.id.download_title);
        message = findViewById(R.id.download_message);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public TextView getTextView() {
        return message;
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        findViewById(R.id.download_ok).setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        findViewById(R.id.download_cancel).setOnClickListener(listener);
    }
}
