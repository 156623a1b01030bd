/*
 * Walks the launch path and prints the visible text of each screen. It builds the launcher
 * activity and taps the consent dialog's enter button. It answers any permission request with a
 * grant, runs the clock past the splash time and builds the activity the splash started. Each step
 * needs the one before it, and settle() lets background work finish before the next screen is
 * read.
 */
package com.dorletec.emotion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The start, not a test: runs the app as a user would, with Robolectric as the host, against
 * the stand-in server, and prints each screen it reaches. Run it with
 * mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + server.url());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        print(splash.getClass().getSimpleName(), splash.getTitle(), splash.getWindow().getDecorView());
        // The splash shows the consent dialog during setup, so it is the latest dialog here.
        Dialog consent = ShadowDialog.getLatestDialog();
        print("PrivacyDialog", "", consent.getWindow().getDecorView());
        System.out.println("-> tap 进入");
        consent.findViewById(R.id.btn_enter).performClick();
        settle();
        // Null when the splash requested no permission after consent; the grant step is then
        // skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            System.out.println("-> grant " + String.join(", ", request.requestedPermissions));
            // Granted in the shadow app first, so permission checks made after the callback also
            // pass.
            grantStorage();
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            settle();
        }
        print(splash.getClass().getSimpleName(), splash.getTitle(), splash.getWindow().getDecorView());
        // Moves the looper clock past the splash ad's show time, with a 2 s margin, so the
        // splash's delayed start of the next screen runs.
        advance(TTSplashAd.SHOW_TIME + 2000);
        // Robolectric records started activities but does not launch them, so the next one is
        // built by hand from its intent.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        settle();
        print(main.getClass().getSimpleName(), main.getTitle(), main.getWindow().getDecorView());
    }

    private static void print(String screen, CharSequence title, View root) {
        System.out.println("== " + screen + (title.length() > 0 ? " (" + title + ")" : ""));
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels print no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
