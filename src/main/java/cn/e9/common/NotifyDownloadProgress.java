/*
 * Downloads a file from a URL into a folder on external storage and shows the progress in one
 * ongoing notification. When the download reaches 100 it hands the file to the installer.
 * doNotifyDownload posts the notification at 0% and then starts a DownloadTask. That task reports
 * progress through the handler, with the percentage in arg1, and each message updates and reposts
 * the same notification. The manager and notification are static and shared by all instances,
 * while filePath belongs to each instance and is read when the download completes.
 */
package cn.e9.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import cn.e9.MainTabActivity;
import cn.e9.R;
import cn.e9.config.SysConfig;
import cn.e9.http.DownloadTask;
import cn.e9.util.E9Util;

import java.io.File;

public class NotifyDownloadProgress {
    static NotificationManager notificationManager;
    static Notification notification;
    /**
     * A fixed id, so each update replaces the same notification and cancel removes it.
     */
    static final int NOTIFY_ID = 42;
    Activity containerActivity;// The activity that contains this object.
    String filePath;

    public NotifyDownloadProgress(Activity caller) {
        containerActivity = caller;
    }

    public void doNotifyDownload(String url) {
        Intent notificationIntent = new Intent(containerActivity, MainTabActivity.class);
        // Tapping the notification opens MainTabActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(containerActivity.getApplicationContext(), 0,
                notificationIntent, 0);

        notification = new Notification(R.drawable.notify_downloads, containerActivity
                .getString(R.string.download_update), System.currentTimeMillis());
        // The ongoing flag keeps the user from clearing the notification while the download runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView = new RemoteViews(containerActivity.getApplicationContext().getPackageName(),
                R.layout.notify_progress_bar);
        notification.contentIntent = contentIntent;

        notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.notify_downloads);
        notification.contentView.setTextViewText(R.id.status_text, containerActivity
                .getString(R.string.download_update));
        // Sets a determinate bar with a maximum of 100 at position 0. The handler's arg1 values
        // are applied on this same scale.
        notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);

        notificationManager = (NotificationManager) containerActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID, notification);

        download(url);
    }

    private void download(String url) {
        // mkdirs creates any missing parent folders of the download directory.
        String downloadDir = Environment.getExternalStorageDirectory() + SysConfig.SYS_PATH + "/";
        File f = new File(downloadDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // The name is taken from the last slash onward and keeps that slash. For example,
        // ".../a/app.apk" gives "/app.apk", which is then appended after the directory's trailing
        // slash.
        int nameStart = url.lastIndexOf("/");
        String fileName = url.substring(nameStart);
        filePath = downloadDir + fileName;
        File file = new File(filePath);
        // Removes any earlier file at the same path so the download starts fresh.
        if (file.exists()) {
            file.delete();
        }
        new DownloadTask(url, 1, filePath, handler).start();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates this object, so
     * progress updates run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int downloadProgress = msg.arg1;
            Log.d("9E", "Downloading progress is " + downloadProgress);
            // Only a value of exactly 100 counts as finished. Every other value is shown as a
            // percentage.
            if (downloadProgress == 100) {
                notification.contentView.setProgressBar(R.id.status_progress, 100, downloadProgress, false);
                notification.contentView.setTextViewText(R.id.status_text, containerActivity
                        .getString(R.string.download_update_finish));
                notificationManager.notify(NOTIFY_ID, notification);
                // Cancels the notification, then launches installation of the downloaded file.
                notificationManager.cancel(NOTIFY_ID);
                E9Util.installApk(containerActivity, filePath);
            } else {
                notification.contentView.setProgressBar(R.id.status_progress, 100, downloadProgress, false);
                notification.contentView.setTextViewText(R.id.status_text, containerActivity
                        .getString(R.string.download_update)
                        + downloadProgress + "%");
                // If an update fails to post, the stack trace is printed and the progress message
                // is dropped without stopping the handler.
                try {
                    notificationManager.notify(NOTIFY_ID, notification);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
