/*
 * Runs the launch screen: on first run it shows a privacy consent dialog, and after consent, now
 * or on an earlier launch, it fetches remote settings on a background thread, stores them in
 * preferences, then either shows a splash ad or waits briefly before opening MainActivity. The
 * background request reports its outcome to mHandler by message code; 200, 404 and 405 all lead to
 * code 0, which checks storage permissions on Android M and later and then chooses ad or plain
 * delay from isTOUTIAOAD. Ad errors, ad exits, the plain delay and a return from the ad's page
 * post code 555, which starts MainActivity and finishes this activity.
 */
package com.dorletec.emotion;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Milliseconds given to the ad load as its deadline; the SDK reports a miss through onTimeout,
     * which moves on to the main screen.
     */
    private static final int AD_TIME_OUT = 5000;
    FrameLayout splash_container;
    TextView txt_version;
    /**
     * App version name, set before loadinfo starts and sent as the version query parameter.
     */
    String version = "";
    /**
     * Raw response body, written by the loadinfo thread before it posts its message and parsed on
     * the main thread under code 200.
     */
    String jsoninfo = "";
    /**
     * Only the exact string "1" shows a splash ad; anything else, including "", waits two seconds
     * and opens the main screen. It stays "1" unless a 200 response is handled.
     */
    String isTOUTIAOAD = "1";
    // 是否强制跳转到主页面
    private boolean mForceGoMain;
    private TTAdNative mTTAdNative;
    ImageView splash_holder;
    /**
     * "0" until the user accepts the privacy dialog, whose enter button stores "1" under the same
     * preference key.
     */
    String ischecked = "0";

    /**
     * Background task that fetches the settings; it touches no views and reports only by message
     * code to mHandler.
     */
    Runnable loadinfo = new Runnable() {

        @Override
        public void run() {
            try {
                // Example: with version "2.1" the request ends in getemotioninfo.php?version=2.1
                // on the server base.
                String url = Constant.server() + "/nfc/emotion/getemotioninfo.php" + "?version=" + version;
                jsoninfo = HttpUtils.get(url);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed request sends 404 and returns, so the empty-body check below is
                // skipped.
                mHandler.sendEmptyMessage(404);
                return;
            }
            System.out.println("jsoninfo==" + jsoninfo);
            if (!TextUtils.isEmpty(jsoninfo)) {
                // An empty JSON array "[]" means no settings (405); any other non-empty body goes
                // to 200, even if it is not valid JSON.
                if (jsoninfo.equals("[]")) {
                    mHandler.sendEmptyMessage(405);
                } else {
                    mHandler.sendEmptyMessage(200);
                }
            } else {
                mHandler.sendEmptyMessage(404);
            }
        }

    };
    /**
     * Created as a field while the activity is built on the main thread, so its messages run there
     * even when sent from the loadinfo thread. dispatchMessage is overridden directly, so every
     * message goes through this switch.
     */
    Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    String title = "";
                    String content = "";
                    String downurl = "";
                    String isup = "1";
                    String rectitle = "";
                    String recontent = "";
                    String redownurl = "";
                    String reisup = "1";
                    String issplash = "1";
                    String gonggaotitle = "";
                    String gonggao = "";
                    String isgonggao = "0";
                    String qqgroup = "";
                    String authorization = "";
                    String taokouling = "";
                    String iskouling = "0";
                    String repkg = "0";
                    String isbanner = "";
                    String ishotpot = "0";
                    String ispinjia = "0";
                    String isrewardad = "0";
                    String money = "";
                    String moneyforever = "";
                    String wx = "";
                    try {
                        // Only the first object of the array is read. optString returns "" for a
                        // missing key and that "" is stored, overwriting any earlier value; if
                        // parsing throws midway, keys stored before the failure keep their new
                        // values and the rest keep their old ones.
                        JSONArray mJSONArray = new JSONArray(jsoninfo);
                        JSONObject object = mJSONArray.getJSONObject(0);
                        title = object.optString("title");
                        PreUtils.putString(SplashActivity.this, "title", title);
                        content = object.optString("content");
                        PreUtils.putString(SplashActivity.this, "content", content);
                        downurl = object.optString("downurl");
                        PreUtils.putString(SplashActivity.this, "downurl", downurl);
                        isup = object.optString("isup");
                        PreUtils.putString(SplashActivity.this, "isup", isup);
                        rectitle = object.optString("rectitle");
                        PreUtils.putString(SplashActivity.this, "rectitle", rectitle);
                        recontent = object.optString("recontent");
                        PreUtils.putString(SplashActivity.this, "recontent", recontent);
                        redownurl = object.optString("redownurl");
                        PreUtils.putString(SplashActivity.this, "redownurl", redownurl);
                        reisup = object.optString("reisup");
                        PreUtils.putString(SplashActivity.this, "reisup", reisup);
                        issplash = object.optString("issplash");
                        PreUtils.putString(SplashActivity.this, "issplash", issplash);
                        gonggaotitle = object.optString("gonggaotitle");
                        PreUtils.putString(SplashActivity.this, "gonggaotitle", gonggaotitle);
                        gonggao = object.optString("gonggao");
                        PreUtils.putString(SplashActivity.this, "gonggao", gonggao);
                        isgonggao = object.optString("isgonggao");
                        PreUtils.putString(SplashActivity.this, "isgonggao", isgonggao);
                        qqgroup = object.optString("qqgroup");
                        PreUtils.putString(SplashActivity.this, "qqgroup", qqgroup);
                        authorization = object.optString("authorization");
                        PreUtils.putString(SplashActivity.this, "authorization", authorization);
                        taokouling = object.optString("taokouling");
                        PreUtils.putString(SplashActivity.this, "taokouling", taokouling);
                        iskouling = object.optString("iskouling");
                        PreUtils.putString(SplashActivity.this, "iskouling", iskouling);
                        repkg = object.optString("repkg");
                        PreUtils.putString(SplashActivity.this, "repkg", repkg);
                        isbanner = object.optString("isbanner");
                        PreUtils.putString(SplashActivity.this, "isbanner", isbanner);
                        ishotpot = object.optString("ishotpot");
                        PreUtils.putString(SplashActivity.this, "ishotpot", ishotpot);
                        ispinjia = object.optString("ispinjia");
                        PreUtils.putString(SplashActivity.this, "ispinjia", ispinjia);
                        isrewardad = object.optString("isrewardad");
                        PreUtils.putString(SplashActivity.this, "isrewardad", isrewardad);
                        money = object.optString("money");
                        PreUtils.putString(SplashActivity.this, "money", money);
                        moneyforever = object.optString("moneyforever");
                        PreUtils.putString(SplashActivity.this, "moneyforever", moneyforever);
                        wx = object.optString("wx");
                        PreUtils.putString(SplashActivity.this, "wx", wx);
                    } catch (Exception e) {
                        System.out.println("error==" + e.toString());

                    }
                    // Read back from preferences rather than the local: a 200 body without
                    // "issplash" stores "", which makes isTOUTIAOAD "" and so no ad is shown. If
                    // parsing failed before that key, the value from an earlier launch applies, or
                    // "1" if none was ever stored.
                    isTOUTIAOAD = PreUtils.getString(SplashActivity.this, "issplash", "1");
                    mHandler.sendEmptyMessage(0);
                    break;
                // Empty settings and failed requests skip parsing and keep the current
                // isTOUTIAOAD.
                case 405:
                    mHandler.sendEmptyMessage(0);
                    break;
                case 404:
                    mHandler.sendEmptyMessage(0);
                    break;
                case 555:
                    // Finishing the splash after starting the main screen keeps Back from
                    // returning here.
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                    break;
                case 0:
                    // Runtime permission checks exist only from Android M; older versions go
                    // straight to the ad decision.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkAndRequestPermission();
                    } else {
                        if (isTOUTIAOAD.equals("1")) {
                            loadSplashAd();
                        } else {
                            // No ad: the splash stays for 2000 ms, then the main screen opens.
                            mHandler.sendEmptyMessageDelayed(555, 2000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        // A launcher start into a task that already has this app's activities closes this
        // instance, so tapping the icon returns to the running app instead of restarting the
        // splash.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        splash_container = findViewById(R.id.splash_container);
        splash_holder = findViewById(R.id.splash_holder);
        txt_version = findViewById(R.id.txt_version);
        PackageManager packageManager = getPackageManager();
        try {
            // Nothing is fetched until the privacy dialog has been accepted; the dialog's enter
            // button starts the same fetch.
            ischecked = PreUtils.getString(this, "ischecked", "0");
            if (ischecked.equals("0")) {
                showPrivacy();
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                version = packageInfo.versionName;
                txt_version.setText("撩妹表情包 V" + version);
                // The version must be set before the thread starts, because loadinfo puts it in
                // the URL.
                new Thread(loadinfo).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ischecked = PreUtils.getString(this, "ischecked", "0");
            if (ischecked.equals("0")) {
                showPrivacy();
            } else {
                version = "21.10.20";
                new Thread(loadinfo).start();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Only the two storage permissions are checked; the list collects those not yet granted.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            if (isTOUTIAOAD.equals("1")) {
                loadSplashAd();
            } else {
                mHandler.sendEmptyMessageDelayed(555, 2000);
            }
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 1024 links the answer to onRequestPermissionsResult, which tests the
            // same code.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Any single DENIED makes the result false; an empty array, which a cancelled request
     * delivers, counts as all granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted or not, the splash proceeds the same way, so refusing storage access does not
        // stop the app from starting.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            if (isTOUTIAOAD.equals("1")) {
                loadSplashAd();
            } else {
                mHandler.sendEmptyMessageDelayed(555, 2000);
            }
        } else {
            if (isTOUTIAOAD.equals("1")) {
                loadSplashAd();
            } else {
                mHandler.sendEmptyMessageDelayed(555, 2000);
            }
        }
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        //step1:初始化sdk
        TTAdManagerHolder.init(this);
        //step2:创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //step3:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        //step5:请求广告
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // A load error here, or a missed AD_TIME_OUT deadline in onTimeout below, opens the
            // main screen after a one-second delay, so a failed ad still leads on.
            @Override
            @MainThread
            public void onError(int code, String message) {
                mHandler.sendEmptyMessageDelayed(555, 1000);
            }

            @Override
            @MainThread
            public void onTimeout() {
                mHandler.sendEmptyMessageDelayed(555, 1000);
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad view is added only while the activity is still alive; if the activity is
                // finishing or the SDK gave no view, the main screen opens after one second
                // instead.
                if (view != null && splash_container != null && !SplashActivity.this.isFinishing()) {
                    // The placeholder image is hidden so the ad shows through; removeAllViews
                    // leaves a single ad view in the container, whose child count onResume tests.
                    splash_holder.setVisibility(View.INVISIBLE);
                    splash_container.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splash_container.addView(view);
                } else {
                    mHandler.sendEmptyMessageDelayed(555, 1000);
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    // Skip and end of countdown are the ad's normal exits, and both lead to the
                    // main screen after one second; clicks and impressions need no action here.
                    @Override
                    public void onAdSkip() {
                        mHandler.sendEmptyMessageDelayed(555, 1000);
                    }

                    @Override
                    public void onAdTimeOver() {
                        mHandler.sendEmptyMessageDelayed(555, 1000);
                    }
                });
                // The download listener is attached only to ads whose click downloads an app; none
                // of its callbacks change navigation.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the ad's page, where the ad neither skips nor times over: go on to the main
        // screen. Screens opened over the privacy dialog leave no ad here, so they return to it.
        if (mForceGoMain && splash_container.getChildCount() > 0) {
            mHandler.sendEmptyMessage(555);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set whenever the splash leaves the screen, such as when an ad click opens another page;
        // onResume uses it to tell a return from the first start.
        mForceGoMain = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Clears the delayed 555 and other pending messages, so MainActivity is not started
            // after the splash is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed, so they do not close the splash while it works.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showPrivacy() {
        final PrivacyDialog dialog = new PrivacyDialog(
                SplashActivity.this);
        final TextView tv_privacy_tips = dialog
                .findViewById(R.id.tv_privacy_tips);
        final TextView tv_exit = dialog.findViewById(R.id.btn_exit);
        final TextView tv_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();
        String tips = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both key strings must occur in the tips text: indexOf gives -1 otherwise and setSpan
        // rejects the negative range. Example: key1 at index 10 with 6 characters gives spans from
        // 10 to 16.
        int start1 = tips.indexOf(key1);
        int start2 = tips.indexOf(key2);
        SpannableString spannedString = new SpannableString(tips);
        spannedString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_green)), start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannedString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_green)), start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 18 with dip set to true means 18 dp, so the keys scale with screen density.
        spannedString.setSpan(new AbsoluteSizeSpan(18, true), start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannedString.setSpan(new AbsoluteSizeSpan(18, true), start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The first key opens TermsActivity and the second PrivacyPolicyActivity; underlines are
        // turned off so the keys appear as colored text only.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(SplashActivity.this, TermsActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString.setSpan(clickableSpan1, start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(SplashActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString.setSpan(clickableSpan2, start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
        // LinkMovementMethod passes taps on to the ClickableSpans; without it the keys would not
        // react.
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannedString);
        // The dialog is sized after show() to 80% of the display width, e.g. 1080 px gives 864;
        // the int cast drops any fraction.
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);
        // Declining closes the splash without storing consent, so the dialog appears again on the
        // next launch.
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Consent is stored before the fetch, so later launches skip the dialog even if
                // the fetch fails.
                PreUtils.putString(SplashActivity.this, "ischecked", "1");
                try {
                    PackageManager packageManager = getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    version = packageInfo.versionName;
                    txt_version.setText("撩妹表情包 V" + version);
                    new Thread(loadinfo).start();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    version = "21.10.20";
                    txt_version.setText("撩妹表情包 V" + version);
                    new Thread(loadinfo).start();
                }
            }
        });
    }
}
