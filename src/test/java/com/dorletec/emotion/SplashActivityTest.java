package com.dorletec.emotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTest {

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private ClickableSpan keyPhrase(Dialog dialog, int keyId) {
        Spanned tips = (Spanned) ((TextView) dialog.findViewById(R.id.tv_privacy_tips)).getText();
        String key = app.getString(keyId);
        int start = tips.toString().indexOf(key);
        assertTrue(start >= 0);
        ForegroundColorSpan[] colour = tips.getSpans(start, start + key.length(), ForegroundColorSpan.class);
        assertEquals(app.getResources().getColor(R.color.dark_green), colour[0].getForegroundColor());
        AbsoluteSizeSpan[] size = tips.getSpans(start, start + key.length(), AbsoluteSizeSpan.class);
        assertEquals(18, size[0].getSize());
        assertTrue(size[0].getDip());
        return tips.getSpans(start, start + key.length(), ClickableSpan.class)[0];
    }

    @Test
    public void firstLaunchAsksConsentAndEnterStoresIt() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        keyPhrase(dialog, R.string.privacy_tips_key1);
        keyPhrase(dialog, R.string.privacy_tips_key2);

        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", PreUtils.getString(app, "ischecked", "0"));
        assertEquals("撩妹表情包 V21.10.20", ((TextView) splash.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void exitFinishesWithoutConsentAndLaterLaunchesAskAgainUntilEntered() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        assertEquals("0", PreUtils.getString(app, "ischecked", "0"));

        launch();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.btn_enter).performClick();
        ShadowDialog.reset();
        SplashActivity later = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("撩妹表情包 V21.10.20", ((TextView) later.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void keyPhrasesOpenTermsAndPrivacyPolicy() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[][] cases = {{R.string.privacy_tips_key1, R.string.terms_text}, {R.string.privacy_tips_key2, R.string.privacy_text}};
        List<Class<? extends TermsActivity>> screens = Arrays.asList(TermsActivity.class, PrivacyPolicyActivity.class);
        for (int i = 0; i < 2; i++) {
            keyPhrase(dialog, cases[i][0]).onClick(dialog.findViewById(R.id.tv_privacy_tips));
            Intent started = shadowOf(splash).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), started.getComponent().getClassName());
            TermsActivity screen = Robolectric.buildActivity(screens.get(i), started).setup().get();
            assertEquals(app.getString(cases[i][1]), ((TextView) screen.findViewById(R.id.details)).getText().toString());
        }
    }

    @Test
    public void settingsAreStoredAndTheSplashAdLeadsToMain() throws Exception {
        PreUtils.putString(app, "ischecked", "1");
        grantStorage();
        SplashActivity splash = launch();
        settle();
        for (Map.Entry<String, String> setting : server.settings.entrySet()) {
            assertEquals(setting.getValue(), PreUtils.getString(app, setting.getKey(), null));
        }
        FrameLayout container = splash.findViewById(R.id.splash_container);
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_holder).getVisibility());
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        advance(TTSplashAd.SHOW_TIME + 1000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aScreenOverTheConsentDialogKeepsItButBackFromTheAdsPageGoesOnToMain() throws Exception {
        grantStorage();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        keyPhrase(dialog, R.string.privacy_tips_key1).onClick(dialog.findViewById(R.id.tv_privacy_tips));
        assertEquals(TermsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().restart().resume();
        advance(0);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.btn_enter).performClick();
        settle();
        ((FrameLayout) splash.findViewById(R.id.splash_container)).getChildAt(0).performClick();
        controller.pause().stop();
        advance(TTSplashAd.SHOW_TIME + 1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        controller.restart().resume();
        advance(0);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutTheSplashAdTheSplashWaitsTwoSecondsAndMissingSettingsOrServerStillGoOn() throws Exception {
        PreUtils.putString(app, "ischecked", "1");
        grantStorage();
        server.settings.put("issplash", "0");
        SplashActivity splash = launch();
        settle();
        assertEquals(0, ((FrameLayout) splash.findViewById(R.id.splash_container)).getChildCount());
        advance(1999);
        assertNull(shadowOf(splash).getNextStartedActivity());
        advance(1);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        server.settings.clear();
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                server.stop();
            }
            SplashActivity next = launch();
            settle();
            advance(TTSplashAd.SHOW_TIME + 1000);
            assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
            assertTrue(next.isFinishing());
        }
        assertEquals("0", PreUtils.getString(app, "issplash", null));
    }

    @Test
    public void missingStoragePermissionsAreAskedForAndADenialStillGoesOn() throws Exception {
        PreUtils.putString(app, "ischecked", "1");
        SplashActivity splash = launch();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        splash.onRequestPermissionsResult(1024, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(1, ((FrameLayout) splash.findViewById(R.id.splash_container)).getChildCount());
    }
}
