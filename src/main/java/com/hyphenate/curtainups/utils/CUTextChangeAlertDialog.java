/*
 * Colours the dialog's buttons when it is shown: positive takes the primary colour and negative
 * the reject colour.
 */
package com.hyphenate.curtainups.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.hyphenate.curtainups.R;

public class CUTextChangeAlertDialog extends AlertDialog {
    public CUTextChangeAlertDialog(Context context) {
        super(context);
        // the buttons only exist once the dialog has been shown
        setOnShowListener(dialog -> {
            getButton(BUTTON_POSITIVE).setTextColor(getContext().getColor(R.color.primary));
            getButton(BUTTON_NEGATIVE).setTextColor(getContext().getColor(R.color.reject));
        });
    }
}
