/*
 * Reads permission strings such as UserInfo.job: "A" grants everything, "R" grants read and "C"
 * grants create. It also shows the no-permission dialog.
 */
package com.lornedor.erp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lornedor.erp.view.NoAuthorityDialog;

public class AuthorityUtils {

    /**
     * 是否有读的权限
     *
     * @param job
     * @return
     */
    public static boolean isAllowRead(String job) {
        boolean allow = false;
        if (!TextUtils.isEmpty(job)) {
            // contains is case-sensitive and matches anywhere: "CR" passes, "ar" fails, and null
            // or empty fails.
            if (job.contains("A")) {
                allow = true;
            } else if (job.contains("R")) {
                allow = true;
            }
        }

        return allow;
    }


    /**
     * 是否有创建的权限
     *
     * @param job
     * @return
     */
    public static boolean isAllowCreate(String job) {
        boolean allow = false;
        if (!TextUtils.isEmpty(job)) {
            // Same rule as isAllowRead with "C" instead of "R": "RC" passes, "R" alone does not.
            if (job.contains("A")) {
                allow = true;
            } else if (job.contains("C")) {
                allow = true;
            }
        }
        return allow;
    }

    /**
     * 提示者没有权限
     */
    public static void promptNoAuth(Context context) {
        // A fresh dialog is created on every call.
        NoAuthorityDialog noAuthorityDialog = new NoAuthorityDialog(context);
        noAuthorityDialog.isReport();
        noAuthorityDialog.show();
    }
}
