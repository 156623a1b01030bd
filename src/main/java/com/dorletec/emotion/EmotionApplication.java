/*
 * Runs at process start, before any activity, so FileDownloader is set up once for the whole
 * process before any download begins.
 */
package com.dorletec.emotion;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

public class EmotionApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.setup(this);
    }
}
