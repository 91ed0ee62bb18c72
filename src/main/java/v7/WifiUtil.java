package v7;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Locale;

import util.AppContext;

/**
 * The Wi-Fi network the device is on: its name, whether it is protected, and speeds as shown.
 */
public class WifiUtil {

    /**
     * 0 for a network protected by WPA (any version); 1 for an open or WEP network, or one that
     * cannot be told.
     */
    public static int getSecurityLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return 1;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        List<ScanResult> results = wifiManager.getScanResults();
        if (info == null || info.getBSSID() == null || results == null) {
            return 1;
        }
        for (ScanResult result : results) {
            if (info.getBSSID().equalsIgnoreCase(result.BSSID)) {
                String capabilities = result.capabilities == null ? "" : result.capabilities;
                return capabilities.contains("WPA") || capabilities.contains("SAE") ? 0 : 1;
            }
        }
        return 1;
    }

    /**
     * The name of the network the device is on, or the given text when there is none to tell.
     */
    public static String getWifiName(String unknown) {
        WifiManager wifiManager = (WifiManager) AppContext.getInstance().getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.isEmpty() || "<unknown ssid>".equals(ssid)) {
            return unknown;
        }
        // The system quotes a name it can show as text.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Bits per second in megabits, one decimal: 2000000 gives "2.0Mb/s".
     */
    public static String formatSpeed(long bitsPerSecond) {
        return String.format(Locale.US, "%.1fMb/s", bitsPerSecond / 1000000.0);
    }
}
