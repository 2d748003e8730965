package com.ellaza.android.maps.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

public final class WifiScanner {
	Context context;
    String lastResult;
    private WifiManager wifiManager;
    private Handler handler = new WifiScanHandler(this);
    private static WifiScanner instance = null;

    private WifiScanner(Context context) {
        try {
            wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
        } catch (Exception localException) {
        }
    }

    public static synchronized WifiScanner getInstance(Context context) {
        if (instance == null)
            instance = new WifiScanner(context);
        // The context is replaced on every call, even when the instance already exists.
        instance.context = context;
        return instance;
    }

    public final void requestScan() {
        // Removing pending messages first keeps at most one scan queued at a time.
        handler.removeMessages(1);
        Message localMessage1 = handler.obtainMessage(1);
        handler.sendMessage(localMessage1);
    }

    final String buildScanString() {
        handler.removeMessages(1);
        Message localMessage = handler.obtainMessage(1);
        handler.sendMessageDelayed(localMessage, 15000L);
        StringBuilder localStringBuilder = new StringBuilder();
        String str2;
        try {
            List<ScanResult> localObject = wifiManager.getScanResults();
            if (localObject != null) {
                for (ScanResult localScanResult : localObject) {
                    // One record per access point: BSSID|SSID|level|frequency|open flag, where the
                    // SSID is deflated, then Base64-encoded with line breaks removed.
                    localStringBuilder.append(localScanResult.BSSID).append("|");

                    String str1;
                    try {
                        byte[] data = compressString(localScanResult.SSID);
                        if (data == null) {
                            str1 = "";
                        } else {
                            str2 = Base64Encoder.encode(data, "iso-8859-1");
                            try {
                                str1 = str2.replaceAll("\n", "").replaceAll(
                                        "\r", "");
                            } catch (Exception localException3) {
                                str1 = str2;
                            }
                        }
                    } catch (Exception localException4) {
                        str1 = "";
                    }

                    localStringBuilder.append(str1).append("|").append(localScanResult.level).append("|").append(localScanResult.frequency).append("|");
                    // Empty capabilities mark an open network with 1; any other value gives 0.
                    if (TextUtils.isEmpty(localScanResult.capabilities)) {
                        localStringBuilder.append(1);
                    } else
                        localStringBuilder.append(0);
                    localStringBuilder.append(",");
                }
            }
        } catch (Exception localException2) {
        }
        str2 = localStringBuilder.toString();
        ScanStore.wifiScan = str2;

        return localStringBuilder.toString();
    }

    static String firstField(String paramString) {
        String str = "";
        if ((paramString != null) && (paramString.length() > 0))
            try {
                int i = paramString.indexOf("|");
                // A separator at index 0 or no separator at all gives an empty result.
                if (i > 0)
                    str = paramString.substring(0, i);
            } catch (Exception localException) {
            }
        return str;
    }

    private static byte[] compressString(String paramString) {
        Object localObject = null;
        try {
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            DeflaterOutputStream localDeflaterOutputStream = new DeflaterOutputStream(
                    localByteArrayOutputStream);
            // Uses the platform default charset; a null SSID throws here and makes the method
            // return null.
            byte[] arrayOfByte = paramString.getBytes();
            localDeflaterOutputStream.write(arrayOfByte);
            localDeflaterOutputStream.close();
            try {
                localByteArrayOutputStream.close();
            } catch (IOException localIOException) {
            }
            localObject = localByteArrayOutputStream.toByteArray();
        } catch (Exception localException2) {
        }
        return ((byte[]) localObject);
    }
}
