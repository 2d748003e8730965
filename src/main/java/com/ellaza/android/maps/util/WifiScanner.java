/*
 * Turns the Wi-Fi manager's latest scan results into one delimited string and rechecks it
 * periodically. requestScan posts message 1 at once, and WifiScanHandler then calls
 * buildScanString, which reposts the message 15000 ms later, so the check repeats every 15 s once
 * started. Each network gives the fields BSSID, base64 of the deflated SSID, signal level,
 * frequency and an open flag, separated by "|" and each record closed with ",". The string is also
 * stored in ScanStore.wifiScan. Only results already held by WifiManager are read; no new scan is
 * started here.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

public final class WifiScanner {
	/**
	 * Replaced on every getInstance call; the handler passes it to WifiCacheUpdater.
	 */
	Context context;
    /**
     * First BSSID seen by the last check; a change triggers a cache refresh.
     */
    String lastResult;
    private WifiManager wifiManager;
    /**
     * Handler's no-argument constructor binds to the creating thread's Looper, so the first
     * getInstance must run on a thread that has one.
     */
    private Handler handler = new WifiScanHandler(this);
    private static WifiScanner instance = null;

    private WifiScanner(Context context) {
        // If this fails, wifiManager stays null and every scan string comes out empty.
        try {
            wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
        }
    }

    public static synchronized WifiScanner getInstance(Context context) {
        if (instance == null)
            instance = new WifiScanner(context);
        instance.context = context;
        return instance;
    }

    public final void requestScan() {
        // Removing any queued message 1 first keeps at most one check pending.
        handler.removeMessages(1);
        handler.sendMessage(handler.obtainMessage(1));
    }

    final String buildScanString() {
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 15000L);
        StringBuilder scans = new StringBuilder();
        try {
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    scans.append(result.BSSID).append("|");

                    String encodedSsid;
                    try {
                        byte[] data = compressString(result.SSID);
                        // A failed compression writes an empty SSID field rather than dropping the
                        // record.
                        if (data == null) {
                            encodedSsid = "";
                        } else {
                            String base64 = Base64Encoder.encode(data, "iso-8859-1");
                            try {
                                // Line breaks are stripped so the encoded SSID cannot split a
                                // record.
                                encodedSsid = base64.replaceAll("\n", "").replaceAll(
                                        "\r", "");
                            } catch (Exception e) {
                                encodedSsid = base64;
                            }
                        }
                    } catch (Exception e) {
                        encodedSsid = "";
                    }

                    scans.append(encodedSsid).append("|").append(result.level).append("|").append(result.frequency).append("|");
                    // 1 when capabilities is null or empty, otherwise 0.
                    if (TextUtils.isEmpty(result.capabilities)) {
                        scans.append(1);
                    } else
                        scans.append(0);
                    scans.append(",");
                }
            }
        } catch (Exception e) {
        }
        ScanStore.wifiScan = scans.toString();

        return scans.toString();
    }

    /**
     * Returns the text before the first "|", the first network's BSSID; for "aa:bb|x|..." that is
     * "aa:bb". A null or empty string, or one starting with "|", gives "".
     */
    static String firstField(String scan) {
        String str = "";
        if ((scan != null) && (scan.length() > 0))
            try {
                int i = scan.indexOf("|");
                if (i > 0)
                    str = scan.substring(0, i);
            } catch (Exception e) {
            }
        return str;
    }

    /**
     * Uses the platform default charset and zlib-wrapped deflate; a null text or any error returns
     * null.
     */
    private static byte[] compressString(String text) {
        byte[] compressed = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(bytes);
            deflater.write(text.getBytes());
            deflater.close();
            try {
                bytes.close();
            } catch (IOException e) {
            }
            compressed = bytes.toByteArray();
        } catch (Exception e) {
        }
        return compressed;
    }
}
