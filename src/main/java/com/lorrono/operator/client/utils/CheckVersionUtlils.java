/*
 * Checks a remote version endpoint and, when the server reports a version newer than the installed
 * one, shows a non-cancellable update dialog. Tapping its download button requests storage and
 * install permissions through PermissionManager, and the grant callback OnGranted leads to
 * loadApk. loadApk downloads the APK to a path from FileUtils while a progress dialog runs, and
 * initApk then opens the package installer. Static fields carry state between these steps: url is
 * set by the getVersion response, mPath by the download result, and dialog holds the update
 * dialog. loadApk therefore depends on getVersion having shown that dialog first.
 */
package com.lorrono.operator.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.VersionBean;
import com.lorrono.operator.client.manager.PermissionManager;

import java.io.File;
import java.util.Arrays;

import okhttp3.Request;

public class CheckVersionUtlils implements PermissionManager.IPermission {
    private PermissionManager permissionManager;
    /**
     * Local path of the downloaded APK, set by the download callback and read by initApk, which
     * does nothing while it is null.
     */
    private static String mPath;
    /**
     * Download address from the last newer-version response; static, so loadApk reads whatever
     * getVersion stored last.
     */
    private static String url;
    Context context;
    /**
     * The update dialog from getVersion, static so the cancel lambda and the static loadApk can
     * reach it.
     */
    static Dialog dialog;

    /**
     * The query string is fixed at type=0. The type argument only decides the feedback when no
     * update exists: 0 shows a toast, and other values stay silent.
     */
    public void getVersion(final Context context, int type) {
        this.context = context;
        // The context is cast to Activity here, so getVersion needs an Activity context.
        permissionManager = new PermissionManager((Activity) context, this);
        OkHttpHelper.getAsyn("http://www.update-server.example:8038/api/version?type=0",
                new OkHttpHelper.ResultCallback<VersionBean>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(VersionBean response) {
                        // An equal or lower server version counts as current; only a strictly
                        // greater one leads to the update dialog.
                        if (response.getData().getVersion()
                                .compareTo(AppVersionUtils.getVersion(context)) <= 0) {
                            if (type == 0) {
                                ToastUtils.SingleToastUtil(context, "当前是最新版本");
                            }
                        } else {
                            // Each newer-version response builds a new dialog and replaces the
                            // static reference.
                            dialog = new Dialog(context, R.style.style_loading_dialog);
                            View view = LayoutInflater.from(context).inflate(
                                    R.layout.diglog_version_update, null);
                            TextView tv_version = (TextView) view
                                    .findViewById(R.id.update_version_tv);
                            View tv_cancle = view
                                    .findViewById(R.id.tv_cancle);
                            tv_cancle.setOnClickListener(v -> CheckVersionUtlils.dialog.dismiss());
                            tv_version.setText(response.getData().getUpdateDes());
                            dialog.setContentView(view);
                            dialog.setCancelable(false);
                            // With setCancelable(false) and the cancel view hidden, the download
                            // button is the visible way out of the prompt.
                            tv_cancle.setVisibility(View.INVISIBLE);
                            dialog.show();
                            // Stored statically so that loadApk, reached later through the
                            // permission callback, knows what to download.
                            url = response.getData().getUrl();
                            view.findViewById(R.id.tv_load_Apk).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The result comes back through OnGranted or onDenied, and
                                    // nothing is downloaded on denial.
                                    permissionManager.rquestPermission(
                                            "android.permission.WRITE_EXTERNAL_STORAGE",
                                            "android.permission.REQUEST_INSTALL_PACKAGES"
                                    );
                                }
                            });
                        }
                    }
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onAfter() {
                    }
                });

    }

    /**
     * 下载apk到本地并提示安装
     *
     * @param url
     * @param context
     */
    public static void downloadApk(String url, Context context, String path) {
        // Builds a non-cancellable progress dialog, starts the asynchronous download to path, and
        // dismisses the dialog in onAfter.
        Dialog dialog = new Dialog(context, R.style.style_loading_dialog);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_downprg, null);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        TextView tv_number = (TextView) view.findViewById(R.id.update_number_tv);
        TextView tv_progrss = (TextView) view.findViewById(R.id.update_number_progress);
        dialog.setContentView(view);
        dialog.show();
        dialog.setCancelable(false);
        OkHttpHelper.DownloadDelegate downloadDelegate = OkHttpHelper.getDownloadDelegate();
        downloadDelegate.downloadAsyn(url, path, new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.SingleToastUtil(context, context.getString(R.string.operation_failed));
            }

            @Override
            public void onResponse(String response) {
                // The callback's string result is taken as the saved file path and kept in mPath
                // for initApk.
                mPath = response;
                initApk(context);
            }

            @Override
            public void onProgressUpdate(long total, long sum, boolean hasFinish) {
                // The percent is total divided by sum, times 100, truncated to int. For example,
                // total 512 and sum 2048 give 25.0, shown as 25% and 25/100.
                float v = ((float) total / sum) * 100;
                int current = (int) v;
                progressBar.setProgress(current);
                tv_number.setText(current + "%");
                tv_progrss.setText(current + "/100");
            }

            @Override
            public void onAfter() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 下载完毕后开启应用
     *
     * @param context
     */
    public static void initApk(Context context) {
        Intent intent;
        // Nothing is opened unless a download path exists and the archive passes hasSameSignature.
        if (mPath == null || !hasSameSignature(context, mPath)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // getUriForFile throws if no provider with that authority covers the path; any
                // exception here is caught and the installer is not opened.
                Uri photoURI = FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        new File(mPath)
                );
                intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            Uri photoURI = Uri.fromFile(new File(mPath));
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Reads the package name and signatures from the APK file and compares them with the installed
     * app's. It returns false when the archive cannot be parsed, has no signatures, names another
     * package, or the installed package is not found. Arrays.equals compares element by element in
     * order.
     */
    private static boolean hasSameSignature(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Needs url set by an earlier getVersion response and the static dialog created there. The
     * update dialog is dismissed right after the download starts, and the progress dialog takes
     * its place.
     */
    public static void loadApk(Context context) {
        String path = FileUtils.markApkFile(context);
        CheckVersionUtlils.downloadApk(url, context, path);
        dialog.dismiss();

    }

    /**
     * Called by PermissionManager once the requested permissions are granted; it uses the context
     * saved by getVersion.
     */
    @Override
    public void OnGranted() {
        loadApk(context);
    }

    @Override
    public void onDenied() {

    }
}
