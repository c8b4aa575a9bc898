package com.hyphenate.easeui.widget;

import android.content.Context;
import android.os.Bundle;

import com.hyphenate.curtainups.utils.CUTextChangeAlertDialog;
import com.hyphenate.easeui.R;

/**
 * Confirm dialog: OK reports true, cancel (shown when asked for) reports false, each with the
 * caller's bundle.
 */
public class EaseAlertDialog extends CUTextChangeAlertDialog {

    public EaseAlertDialog(Context context, String title, String msg, final Bundle bundle,
                           final AlertDialogUser user, boolean showCancel) {
        super(context);
        if (title != null) {
            setTitle(title);
        }
        setMessage(msg);
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> {
            if (user != null) user.onResult(true, bundle);
        });
        // Without the cancel button the negative one stays hidden in the dialog's layout, so
        // colouring it on show still finds it.
        if (showCancel) {
            setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (dialog, which) -> {
                if (user != null) user.onResult(false, bundle);
            });
        }
    }

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }
}
