/*
 * Builds a non-cancelable dialog, so back cannot dismiss it and it closes only through its own
 * views.
 */
package com.dorletec.emotion;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The consent dialog of the first launch. Its views exist from construction, so the caller can
 * look them up before show().
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context);
        // Must come before setContentView, or the feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
