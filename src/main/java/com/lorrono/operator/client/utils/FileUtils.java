package com.lorrono.operator.client.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * Full path of the update APK in the app's external files dir "apk" (the cache dir "apk" when
     * no external storage is mounted); the directory is created.
     */
    public static String markApkFile(Context context) {
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getCacheDir(), "apk");
        }
        dir.mkdirs();
        return new File(dir, "update.apk").getAbsolutePath();
    }
}
