/*
 * Watches the device's app count and, when it rises from zero, asks the shared gift data source to
 * check for an update and registers a receiver for package added and removed broadcasts; when the
 * count falls back to zero the receiver is unregistered. The singleton keeps the last count, the
 * application context and the receiver between calls. The receiver passes each broadcast's package
 * name, and whether it was an add, to the data source so gift entries follow install state. Every
 * registration after the first also rechecks the stored gifts, because broadcasts sent while
 * unregistered were not received.
 */
package appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import base.AppContext;
import util.DebugConfig;
import gift.GiftManager;

public class AppInstalledListener implements AppContext.InstallListener {

    public static final AppInstalledListener INSTANCE = new AppInstalledListener();
    /**
     * Stays true until the first registration, so only that one skips the install-state recheck.
     */
    private boolean firstRun = true;
    private Context context;
    /**
     * Last seen sum of system and user app counts; it starts at 0, so the first non-zero report
     * counts as a rise from zero.
     */
    private int installedCount;
    private PackageChangeReceiver receiver;

    private AppInstalledListener() {
    }

    @Override
    public void onAppCountChanged(AppContext.AppCountInfo countInfo) {
        int count = countInfo.getSystemAppCount() + countInfo.getUserAppCount();
        if (installedCount != count) {
            // Only the zero-to-non-zero and non-zero-to-zero transitions act. For example, 0 to
            // 120 registers, 120 to 121 only stores the new count, and 121 to 0 unregisters.
            if (installedCount == 0 && count > 0) {
                if (DebugConfig.enabled) {
                    Log.e("AppInstalledListener", "checkUpdate");
                }
                AppWallDataSource dataSource = GiftManager.getInstance().getDataSource();
                dataSource.checkUpdate();
                if (receiver == null) {
                    receiver = new PackageChangeReceiver();
                }
                if (context == null) {
                    // The application context is kept so the registration does not depend on the
                    // component that delivered countInfo, and the same context is used later to
                    // unregister.
                    context = countInfo.getContext().getApplicationContext();
                }
                IntentFilter filter = new IntentFilter();
                filter.addDataScheme("package");
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                context.registerReceiver(receiver, filter);
                if (firstRun) {
                    firstRun = false;
                } else {
                    dataSource.checkGiftInstallState();
                }
                if (DebugConfig.enabled) {
                    Log.e("AppInstalledListener", "registerReceiver");
                }
            } else if (installedCount > 0 && count == 0) {
                // context is only set on the registration path, so a drop to zero before any
                // registration does nothing.
                if (receiver != null && context != null) {
                    context.unregisterReceiver(receiver);
                    if (DebugConfig.enabled) {
                        Log.e("AppInstalledListener", "unregisterReceiver");
                    }
                }
            }
            installedCount = count;
        }
    }

    private static class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String dataString = intent.getDataString();
            if (dataString != null) {
                String pkg = dataString;
                // The broadcast data is a URI of the form "package:<name>"; the scheme is cut off
                // so only the name is passed on, and a string without the prefix is passed
                // unchanged.
                if (pkg.startsWith("package:")) {
                    pkg = pkg.substring("package:".length());
                }
                // Any action other than ACTION_PACKAGE_ADDED, which here can only be
                // ACTION_PACKAGE_REMOVED, is reported as not installed.
                boolean installed = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
                GiftManager.getInstance().getDataSource().onGiftInstallStateChanged(pkg, installed);
            }
        }
    }

}
