/*
 * Checks the server for a newer app build and, if one exists, leads the user through confirm and
 * download dialogs. check runs CheckVersionProcessor. On success it passes the installed version
 * name from getCurrentVersion and the reported version to hasNewVersion. If that returns true,
 * showUpdateConfirmDialog offers the update, and its OK button opens showDownloadDialog, which
 * saves the package under external storage. Errors from the check are ignored, so the user sees
 * nothing when it fails.
 */
package com.lornedor.erp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.lornedor.erp.R;
import com.lornedor.erp.config.ErpConfig;
import com.lornedor.erp.http.CheckVersionProcessor;
import com.talvanix.core.http.BaseHttpProcessor;
import com.talvanix.core.view.dialog.ConfirmDialog;
import com.talvanix.core.view.dialog.DownloadDialog;

import java.io.File;

public class VersionUtils {

    public static void check(final Context context) {
        Log.d("TAG", "==============Check  Version=====================");
        // The context must be an Activity, because the success handler casts it to one.
        final CheckVersionProcessor processor = new CheckVersionProcessor(context);
        processor.setOnResponseListener(new BaseHttpProcessor.ResponseListener<CheckVersionProcessor.VersionInfo>() {
            @Override
            public void onResponseSuccess(CheckVersionProcessor.VersionInfo data) {
                // Skips the dialog when the activity is already closing, since the reply arrives
                // asynchronously.
                if (!((Activity) context).isFinishing()) {
                    if (data != null && hasNewVersion(getCurrentVersion(context), data.version)) {
                        showUpdateConfirmDialog(context, data);
                    }
                }
            }

            // Failed checks are ignored, with no retry and no message.
            @Override
            public void onResponseError(int errorNo, Throwable error) {}
        });
        processor.execute();

    }

    public static void showUpdateConfirmDialog(final Context context, final CheckVersionProcessor.VersionInfo info) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        // Title is the localized label followed by the reported version text.
        dialog.setTitle(context.getString(R.string.text_new_version) + info.version);
        dialog.setMessage(info.description);
        dialog.setOkListener(context.getString(R.string.text_version_update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the prompt before the download dialog opens, so only one dialog shows.
                dialog.dismiss();
                showDownloadDialog(context, info.download);
            }
        });
        dialog.setCancelListener(context.getString(R.string.text_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示下载对话框
     */
    private static void showDownloadDialog(Context context, String downloadUrl) {
        Log.d("TAG", "download apk == " + downloadUrl);
        // Paths are joined by plain concatenation, so DIR_CACHE_APK must start and end with a
        // separator for the file to land inside that directory.
        String rootDir = Environment.getExternalStorageDirectory() + ErpConfig.DIR_CACHE_APK;
        File dirFile = new File(rootDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The file name is fixed, so every download targets the same path.
        String filePath = rootDir + "StarZhan.apk";
        DownloadDialog downloadDialog = new DownloadDialog(context);
        downloadDialog.setDownloadUrl(downloadUrl, filePath);
        downloadDialog.show();
    }

    public static boolean hasNewVersion(String currentVersion, String newVersion) {
        // Compares part by part, a missing part counting as 0: "1.10" is newer than "1.9.0".
        String[] currentParts = currentVersion.split("\\.");
        String[] newParts = newVersion.split("\\.");
        for (int i = 0; i < Math.max(currentParts.length, newParts.length); i++) {
            // Each part must be a plain integer; a part such as "2-beta", or an empty version
            // string, makes Integer.valueOf throw NumberFormatException.
            int current = i < currentParts.length ? Integer.valueOf(currentParts[i]) : 0;
            int latest = i < newParts.length ? Integer.valueOf(newParts[i]) : 0;
            // The first differing part decides: "1.2.3" against "1.3" stops at index 1 with 3 > 2,
            // so the result is true.
            if (latest != current) {
                return latest > current;
            }
        }
        // Equal versions, including "2" against "2.0", are not newer.
        return false;
    }

    public static String getCurrentVersion(Context context) {
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
