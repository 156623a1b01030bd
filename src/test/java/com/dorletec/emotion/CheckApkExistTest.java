/*
 * Checks CheckApkExist against Robolectric's package manager, whose package list and intent
 * resolutions start empty and are filled by the test.
 */
package com.dorletec.emotion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckApkExistTest {

    @Test
    public void findsInstalledPackagesAndAnAppForTheAlipayScheme() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CheckApkExist.checkApkExist(context, "com.dorletec.tbshou"));
        // An empty package name is reported as not installed.
        assertFalse(CheckApkExist.checkApkExist(context, ""));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.dorletec.tbshou";
        // Once installed in the shadow manager, the same name is found by both checks.
        shadowOf(context.getPackageManager()).installPackage(installed);
        assertTrue(CheckApkExist.checkApkExist(context, "com.dorletec.tbshou"));
        assertTrue(CheckApkExist.checkFacebookExist(context, "com.dorletec.tbshou"));

        assertFalse(CheckApkExist.checkAliPayInstalled(context));
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.example.alipay";
        alipay.activityInfo.name = "com.example.alipay.Main";
        // Registering any activity for exactly that VIEW intent is enough to make the check true.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        assertTrue(CheckApkExist.checkAliPayInstalled(context));
    }
}
