/*
 * Builds indeterminate progress dialogs. The Builder holds a message and a cancelable flag, and
 * each create() call applies both to a fresh WaitingDialog, so one Builder can make several
 * dialogs that are alike.
 */
package com.obtatec.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal spinner with a message ("Loading", "Saving"), shown while the caller works.
 */
public class WaitingDialog extends ProgressDialog {

    public WaitingDialog(Context context) {
        super(context);
        // The spinner has no progress value, so the dialog shows only its message.
        setIndeterminate(true);
    }

    public static class Builder {
        private final Context mContext;
        private String mMessage;
        /**
         * Dialogs can be cancelled unless setCancelable(false) is called before create().
         */
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public WaitingDialog create() {
            WaitingDialog dialog = new WaitingDialog(mContext);
            dialog.setMessage(mMessage);
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
