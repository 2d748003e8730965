/*
 * Handles every message the same way. It rebuilds the scan string, which also schedules the next
 * check, and compares that string's first field with the value last stored. When the value
 * changes, it stores the new one and refreshes WifiCacheUpdater.
 */
package com.ellaza.android.maps.util;

import android.os.Handler;
import android.os.Message;

final class WifiScanHandler extends Handler {
    private WifiScanner scanner;

    WifiScanHandler(WifiScanner scannerInstance) {
        this.scanner = scannerInstance;
    }

    @Override
    public final void handleMessage(Message inMsg) {
        String scanResult = scanner.buildScanString();
        final String firstField = WifiScanner.firstField(scanResult);
        if (!firstField.equals(this.scanner.lastResult)) {
            this.scanner.lastResult = firstField;
            WifiCacheUpdater.getInstance(this.scanner.context).refresh();
        }
    }
}
