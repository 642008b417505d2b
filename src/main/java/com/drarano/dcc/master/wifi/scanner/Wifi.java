/*
 * Wraps WifiManager for the scanner dialogs. Security is carried as a ConfigSec string:
 * getScanResultSecurity reads it from a scan result, getWifiConfigurationSecurity from a saved
 * configuration, and getWifiConfiguration matches the two to find a saved entry.
 * connectToNewNetwork builds a configuration through setupSecurity, adds and saves it, then goes
 * through connectToConfiguredNetwork, which records the configuration in the static field before
 * asking the system to join. SSIDs are stored and compared in quoted form, so scan-result names
 * pass through convertToQuotedString first.
 */
package com.drarano.dcc.master.wifi.scanner;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers over WifiManager: the saved configuration of a scanned network, and joining a
 * new or a saved network. The configuration last joined (or picked by MainDialog) is kept here,
 * since callers read it right after connecting.
 */
public class Wifi {

    /**
     * One value for the whole process; every connectToConfiguredNetwork call overwrites it, even
     * one whose request then fails.
     */
    private static WifiConfiguration wifiConfiguration;

    public static WifiConfiguration getWifiConfiguration() {
        return wifiConfiguration;
    }

    public static void setWifiConfiguration(WifiConfiguration wifiConfiguration) {
        Wifi.wifiConfiguration = wifiConfiguration;
    }

    /**
     * The saved configuration with the scan result's SSID and this security, or null. A
     * configuration bound to another access point (its BSSID set and different) does not count.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, ScanResult scanResult, String security) {
        // Saved SSIDs are held quoted, so the scanned name is quoted before comparing: "Home" is
        // compared as "\"Home\"".
        String ssid = convertToQuotedString(scanResult.SSID);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // A null list reads as no saved match.
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            if (ssid.equals(config.SSID)
                    && security.equals(ConfigSec.getWifiConfigurationSecurity(config))
                    && (config.BSSID == null || config.BSSID.equals(scanResult.BSSID))) {
                return config;
            }
        }
        return null;
    }

    /**
     * Saves a new configuration for the scanned network (bound to its access point) and joins it.
     * password is null for an open network. Before an open network is added, the oldest saved open
     * networks are removed so that at most numOpenNetworksKept remain with the new one.
     */
    public static boolean connectToNewNetwork(Context context, WifiManager wifiManager, ScanResult scanResult,
                                              String password, int numOpenNetworksKept) {
        String security = ConfigSec.getScanResultSecurity(scanResult);
        if (ConfigSec.isOpenNetwork(security)) {
            // One slot is left free for the network about to be added: with a limit of 10 and 12
            // open networks saved, keep is 9, the 3 oldest are removed and the new one makes 10.
            removeOldOpenNetworks(wifiManager, numOpenNetworksKept - 1);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = convertToQuotedString(scanResult.SSID);
        // Binding the BSSID means getWifiConfiguration later matches this entry only for the same
        // access point.
        config.BSSID = scanResult.BSSID;
        ConfigSec.setupSecurity(config, security, password);
        config.networkId = wifiManager.addNetwork(config);
        // addNetwork answers -1 when the configuration is not accepted; nothing is saved or
        // enabled then.
        if (config.networkId == -1) {
            return false;
        }
        // Persists the new entry before the join is requested.
        wifiManager.saveConfiguration();
        // A new network is joined with reconnect rather than reassociate.
        return connectToConfiguredNetwork(context, wifiManager, config, false);
    }

    /**
     * Keeps config for getWifiConfiguration(), enables it alone and asks the phone to join it
     * (reassociate: even when already on it). Returns whether the request was taken, not whether
     * the phone has joined yet.
     */
    public static boolean connectToConfiguredNetwork(Context context, WifiManager wifiManager, WifiConfiguration config,
                                                     boolean reassociate) {
        // Stored before enableNetwork, so getWifiConfiguration() returns config even when the
        // request below fails.
        wifiConfiguration = config;
        if (!wifiManager.enableNetwork(config.networkId, true)) {
            return false;
        }
        // Persists the enabled state set by enableNetwork before the join is requested.
        wifiManager.saveConfiguration();
        return reassociate ? wifiManager.reassociate() : wifiManager.reconnect();
    }

    private static void removeOldOpenNetworks(WifiManager wifiManager, int keep) {
        List<WifiConfiguration> open = new ArrayList<>();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            if (ConfigSec.isOpenNetwork(ConfigSec.getWifiConfigurationSecurity(config))) {
                open.add(config);
            }
        }
        // Lower network ids were saved earlier.
        Collections.sort(open, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration a, WifiConfiguration b) {
                return a.networkId - b.networkId;
            }
        });
        // Removes the first size - keep entries, which are the oldest; when keep is at least the
        // count, nothing goes. Example: 5 open networks and keep 2 remove indexes 0 to 2.
        for (int i = 0; i < open.size() - keep; i++) {
            wifiManager.removeNetwork(open.get(i).networkId);
        }
    }

    /**
     * "name" becomes "\"name\"", the form WifiConfiguration and WifiInfo use. A string that is
     * already quoted, empty or null comes back unchanged.
     */
    public static String convertToQuotedString(String string) {
        // isQuoted stops an already quoted name from being quoted twice.
        if (string == null || string.isEmpty() || isQuoted(string)) {
            return string;
        }
        return "\"" + string + "\"";
    }

    /**
     * Removes the quotes that convertToQuotedString adds; other strings come back unchanged.
     */
    public static String convertToNonQuotedString(String string) {
        if (string != null && isQuoted(string)) {
            // "\"Home\"" becomes "Home".
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    private static boolean isQuoted(String string) {
        // The length test stops a lone quote character from counting as quoted, since it both
        // starts and ends with a quote.
        return string.length() > 1 && string.startsWith("\"") && string.endsWith("\"");
    }

    /**
     * The security of a network as one of the strings OPEN, WEP, PSK and EAP, read from a scan
     * result's capabilities or from a saved configuration.
     */
    public static class ConfigSec {

        public static final String OPEN = "OPEN";
        public static final String WEP = "WEP";
        public static final String PSK = "PSK";
        public static final String EAP = "EAP";

        /**
         * Example: capabilities "[WPA2-PSK-CCMP][ESS]" give PSK, "[ESS]" gives OPEN.
         */
        public static String getScanResultSecurity(ScanResult scanResult) {
            String capabilities = scanResult.capabilities;
            // Checked in this order and the first match wins, so capabilities naming both PSK and
            // EAP give PSK.
            for (String security : new String[]{WEP, PSK, EAP}) {
                if (capabilities.contains(security)) {
                    return security;
                }
            }
            // No marker found, as with "[ESS]", means OPEN.
            return OPEN;
        }

        public static boolean isOpenNetwork(String security) {
            return OPEN.equals(security);
        }

        static String getWifiConfigurationSecurity(WifiConfiguration config) {
            // Checked in the order PSK, EAP, WEP; a configuration with none of these key
            // managements and no first WEP key counts as OPEN.
            if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                return PSK;
            }
            if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                    || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                return EAP;
            }
            // Only WEP key slot 0 is looked at, the slot setupSecurity fills.
            return config.wepKeys[0] != null ? WEP : OPEN;
        }

        /**
         * A WEP key of 10, 26 or 58 hex digits and a WPA key of 64 hex digits are raw keys; any
         * other password is a passphrase and is quoted.
         */
        static void setupSecurity(WifiConfiguration config, String security, String password) {
            if (PSK.equals(security)) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                // Example: a 64-digit hex key is stored bare, while "mypassword" is stored as
                // "\"mypassword\""; a null password stays null.
                config.preSharedKey = password != null && password.matches("[0-9A-Fa-f]{64}")
                        ? password : convertToQuotedString(password);
            } else if (EAP.equals(security)) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                // The password is passed on unchanged; no identity or EAP method is set here.
                config.enterpriseConfig.setPassword(password);
            } else {
                // OPEN and WEP both use no key management; WEP then adds both authentication
                // algorithms and key slot 0.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                if (WEP.equals(security)) {
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    // Example: "0123456789" (10 hex digits) is used as is, while "abcde" is quoted
                    // as a passphrase.
                    config.wepKeys[0] = password != null && password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")
                            ? password : convertToQuotedString(password);
                    // Slot 0 is the slot getWifiConfigurationSecurity reads back.
                    config.wepTxKeyIndex = 0;
                }
            }
        }
    }
}
