/*
 * Decides from counters kept in a private SharedPreferences file whether to show a one-time
 * promotional dialog, and shows it. increaseAppUsed raises a use counter. displayAd records the
 * time of its first call as the install date, then shows the dialog once the counter and the
 * elapsed whole days reach the caller's thresholds and a stored flag is still false. The flag is
 * set either right after showing or only from the dialog's positive button, depending on
 * addListenerOnly. Every write goes through apply.
 */
package com.beltavio.confessit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.DateUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomPopupAd {
    /**
     * Suffixes added to the package name to form the preferences file name and each key inside it.
     */
    private static final String ALL_PREFS = ".a2r_ALL";
    private static final String INSTALL_DATE = ".a2r_INSTALL_DATE";
    private static final String APP_USES = ".a2r_APP_USES";
    private static final String HAS_CLICKED_AD = ".a2r_HAS_SHOWN_AD_confessitapp";

    private static final String AD_TEXT = "New! A version of ConfessIt is now available on the web, and also works on iOS. Let your friends know!";
    private static final String AD_LINK = "https://webapp.example";
    private static final String AD_NAME = "ConfessIt on the Web";

    /**
     * Shows the ad once the app has been used at least APPUSEScount times and at least
     * DAYSafterInstall days have passed since the install date was recorded.
     * @param ctx
     */
    public static boolean displayAd(Context ctx, int DAYSafterInstall, int APPUSEScount, boolean addListenerOnly) {
        // Without a package name no file or key can be formed, so nothing is shown.
        String pName = getPackageName(ctx);
        if (pName == null)
            return false;

        SharedPreferences settingsRead = ctx.getSharedPreferences(pName + ALL_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsWrite = ctx.getSharedPreferences(pName + ALL_PREFS,
                Context.MODE_PRIVATE).edit();

        // A stored 0 means no date yet, so the first call to displayAd, not the install itself,
        // sets the date.
        long installDate = settingsRead.getLong(pName + INSTALL_DATE, 0);
        if (installDate == 0) {
            installDate = System.currentTimeMillis();
            settingsWrite.putLong(pName + INSTALL_DATE, installDate);
            apply(settingsWrite);
        }
        boolean hasClickedAd = settingsRead.getBoolean(pName + HAS_CLICKED_AD, false);

        // increaseAppUsed stores this as an int and it is widened here; a missing value counts as
        // 0, so an APPUSEScount of 0 passes at once.
        long numberOfAppUses = settingsRead.getInt(pName + APP_USES, 0);

        if (numberOfAppUses >= APPUSEScount) {
            long timeSinceInstallL = System.currentTimeMillis() - installDate;
            // Integer division keeps whole days only: 47 hours since the recorded date gives 1, so
            // a DAYSafterInstall of 2 still fails.
            long daysSinceInstallL = timeSinceInstallL / DateUtils.DAY_IN_MILLIS;
            if (!hasClickedAd && daysSinceInstallL>=DAYSafterInstall) {
                createAdDialog(ctx);
                // When true, only the positive button in createAdDialog sets the flag, so "No
                // Thanks" leaves the ad eligible on a later call; otherwise the flag is set now
                // and the dialog appears at most once.
                if (!addListenerOnly) {
                    settingsWrite.putBoolean(pName + HAS_CLICKED_AD, true);
                    apply(settingsWrite);
                }
                // True means the dialog was shown, not that the user accepted it.
                return true;
            }
        }
        return false;
    }

    // How many times is app used
    public static void increaseAppUsed(Context ctx) {
        String pName = getPackageName(ctx);
        if (pName == null) return;

        SharedPreferences settingsRead = ctx.getSharedPreferences(pName + ALL_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsWrite = ctx.getSharedPreferences(pName + ALL_PREFS,
                Context.MODE_PRIVATE).edit();
        // Same file and key that displayAd reads, so each call raises by one the count compared
        // against APPUSEScount.
        int numberOfAppUses = settingsRead.getInt(pName + APP_USES, 0);
        settingsWrite.putInt(pName + APP_USES, numberOfAppUses+1);
        apply(settingsWrite);
    }

    private static String getPackageName(Context ctx) {
        String pName = null;
        try {
            // Returns the name of the context's own package; on NameNotFoundException it prints
            // the trace and returns null, which both public methods treat as "do nothing".
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            pName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
        return pName;
    }

    private static void createAdDialog(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Captured for the click listener, which writes the flag under the same prefixed key that
        // displayAd reads.
        final String pName = getPackageName(ctx);

        builder.setTitle(AD_NAME);
        builder.setMessage(AD_TEXT);
        builder.setPositiveButton("OK, Show Me!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri webpage = Uri.parse(AD_LINK);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                ctx.startActivity(intent);
                dialog.dismiss();

                SharedPreferences.Editor settingsWrite = ctx.getSharedPreferences(pName + ALL_PREFS,
                        Context.MODE_PRIVATE).edit();
                settingsWrite.putBoolean(pName + HAS_CLICKED_AD, true);
                apply(settingsWrite);
            }
        })
        .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling writes nothing, so the ad may show again.
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Looked up once when the class loads; null when Editor has no apply method.
     */
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }
        return null;
    }

    /**
     * apply writes to disk asynchronously; commit is used when reflection finds no method or the
     * invoke throws, and its result is ignored.
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            }
        }
        editor.commit();
    }
}
