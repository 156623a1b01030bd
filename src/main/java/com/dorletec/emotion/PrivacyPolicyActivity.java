/*
 * Reuses TermsActivity's screen; this instance initializer swaps both string ids before onCreate
 * reads them.
 */
package com.dorletec.emotion;

/**
 * Shows the privacy policy, opened from the consent dialog.
 */
public class PrivacyPolicyActivity extends TermsActivity {
    {
        titleId = R.string.privacy_policy_title;
        textId = R.string.privacy_text;
    }
}
