/*
 * Shows a title and a body text from string resources, chosen by two ids that subclasses may
 * replace.
 */
package com.dorletec.emotion;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the user terms, opened from the consent dialog.
 */
public class TermsActivity extends Activity {
    /**
     * Assigned during construction, before onCreate, which lets a subclass initializer override
     * them.
     */
    protected int titleId = R.string.terms_title;
    protected int textId = R.string.terms_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        setTitle(titleId);
        ((TextView) findViewById(R.id.title)).setText(titleId);
        ((TextView) findViewById(R.id.details)).setText(textId);
    }
}
