/*
 * Static helpers shared across the app. init wires up the singleton managers and providers and
 * stores the global context in SysConfig. clean, checkAndUpdate and the provider lookups read that
 * context back later, so init must run first. The remaining methods build Android toasts and
 * AlertDialogs for network errors, choices and confirmations, and format dates, times and
 * intervals as Chinese text. Others walk or delete folders recursively, load a voice file into an
 * upload part, start an APK install, end processes with kill -15, and offer an update based on
 * stored preferences.
 */
package cn.e9.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.e9.NewDiaryActivity;
import cn.e9.R;
import cn.e9.common.MyPreferenceSettings;
import cn.e9.common.NotifyDownloadProgress;
import cn.e9.config.DiaryConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.CloverTags;
import cn.e9.constant.PreferencesConstant;
import cn.e9.http.FormFile;
import cn.e9.http.NetworkResult;
import cn.e9.map.MyLocationManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class E9Util {

	public static void init(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
		// Only a mobile connection whose extra info is "cmwap" (either compared
		// case-insensitively) sets the WAP flag. Nothing here sets it back to false.
		if (netWorkInfo != null && netWorkInfo.getTypeName() != null && netWorkInfo.getTypeName().equalsIgnoreCase("mobile") && netWorkInfo.getExtraInfo() != null
				&& netWorkInfo.getExtraInfo().equalsIgnoreCase("cmwap")) {
			SysConfig.isWap = true;
		}

		SysConfig.setGlobalContext(context);
		ImageManager.getImgManager(context);
		VoiceManager.getVoiceManager(context);
		CorrectManager.getCorrectManager(context);
		CorrectLatLng.init();
		DiaryDraftProvider.getDiaryDraftProvider(SysConfig.getGlobalContext());

		CloverTags.defaultTags = context.getResources().getStringArray(R.array.default_tags);
		DiaryConfig.init();

		SyncParamsProvider.getSyncParamsProvider(SysConfig.getGlobalContext());

		MyLocationManager.getLocationManager(context);
		// Runs last, so it reads DiaryConfig and SysConfig.myInfo as they stand after the setup
		// above.
		togglePosition(context);
	}

	public static void togglePosition(Context context) {
		boolean positionEnable = SysConfig.POS_ENABLE;
		// Updates run only when positioning is enabled and either diaries append a position or the
		// user syncs position. Every other combination stops them. SysConfig.myInfo must be
		// non-null when POS_ENABLE is true and diaryAppendPosition is false.
		if (positionEnable && (DiaryConfig.diaryAppendPosition || SysConfig.myInfo.syncPosition)) {
			MyLocationManager.getLocationManager(context).startUpdateLocation();
		} else {
			MyLocationManager.getLocationManager(context).stopUpdateLocation();
		}
	}

	/**
	 * Mirrors init: it stops location updates and closes the databases and connections of the
	 * managers init obtained, reusing the context init stored.
	 */
	public static void clean(Context context) {
		MyLocationManager.getLocationManager(context).stopUpdateLocation();
		ImageManager.getImgManager(context).closeDatabase();
		CorrectManager.getCorrectManager(context).closeDatabase();
		DiaryDraftProvider.getDiaryDraftProvider(SysConfig.getGlobalContext()).closeConnection();

		SyncParamsProvider.getSyncParamsProvider(SysConfig.getGlobalContext()).closeConnection();
	}

	public static void promptNetworkResponseCode(NetworkResult result, Context context) {
		try {
			// The response body must be JSON with an "errMsg" string. A missing key or a non-JSON
			// body throws JSONException and shows the generic error toast instead.
			JSONObject json = new JSONObject(result.getResultContent());
			String errMsg = json.getString("errMsg");
			if (errMsg != null)
				Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
		}
	}

	public static void promptNetworkResultErr(Context context) {
		Toast.makeText(context, context.getString(R.string.wrong_result), Toast.LENGTH_LONG).show();
	}

	public static void promptNetworkRetry(Context context, DialogInterface.OnClickListener retryListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getString(R.string.app_name));
		dialog.setMessage(context.getString(R.string.network_error));
		dialog.setPositiveButton(context.getString(R.string.retry), retryListener);
		dialog.setNegativeButton(context.getString(R.string.cancel), null);
		dialog.show();
	}

	/**
	 * With cancel true, a plain cancel button is added first. A non-null cancelListener then
	 * replaces it, because the builder keeps only the last negative button. That button uses
	 * negativeText, or the default cancel label when negativeText is null. With cancel false and
	 * no listener, the dialog has no negative button.
	 */
	public static void promptNetworkRetry(Context context, DialogInterface.OnClickListener retryListener, String negativeText, DialogInterface.OnClickListener cancelListener, boolean cancel) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getString(R.string.app_name));
		dialog.setMessage(context.getString(R.string.network_error));
		dialog.setPositiveButton(context.getString(R.string.retry), retryListener);
		if (cancel)
			dialog.setNegativeButton(context.getString(R.string.cancel), null);
		if (cancelListener != null) {
			if (negativeText != null)
				dialog.setNegativeButton(negativeText, cancelListener);
			else
				dialog.setNegativeButton(context.getString(R.string.cancel), cancelListener);
		}
		dialog.show();
	}

	public static void promptUserSelectDialog(Context context, String title, String selectionOne, final DialogInterface.OnClickListener listenerOne, String selectionTwo,
			final DialogInterface.OnClickListener listenerTwo) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		// The item position picks the listener: tapping the first item (which = 0) calls
		// listenerOne, the second calls listenerTwo. The chosen listener must be non-null.
		final DialogInterface.OnClickListener[] listeners = { listenerOne, listenerTwo };

		String[] items = { selectionOne, selectionTwo };
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listeners[which].onClick(dialog, which);
			}
		});

		dialog.setNegativeButton(context.getString(R.string.cancel), null);
		dialog.show();
	}

	public static void promptUserSelectDialog(Context context, String title, String[] selectionList, final DialogInterface.OnClickListener[] listeners) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		// listeners must hold at least as many entries as selectionList, since the tapped position
		// indexes both.
		dialog.setItems(selectionList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listeners[which].onClick(dialog, which);
			}
		});

		dialog.setNegativeButton(context.getString(R.string.cancel), null);
		dialog.show();
	}

	public static void promptUserSelectDialog(final NewDiaryActivity context, String title, BaseAdapter adapter, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		// The adapter's row position is forwarded unchanged to the caller's listener.
		dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(dialog, which);
			}
		});

		dialog.setNegativeButton(context.getString(R.string.cancel), null);
		dialog.show();
	}

	public static void promptUserSelectDialog(Context context, String title, String[] selectionList, final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setItems(selectionList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(dialog, which);
			}
		});

		dialog.setNegativeButton(context.getString(R.string.cancel), null);
		dialog.show();
	}

	public static void promptConfirmDialog(Context context, String titile, String msg, final DialogInterface.OnClickListener confirmListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titile);
		dialog.setMessage(msg);
		// The cancel button has no listener, so it only dismisses the dialog.
		dialog.setPositiveButton(context.getString(R.string.ok), confirmListener);
		dialog.setNegativeButton(context.getString(R.string.cancel), null);
		dialog.show();
	}

	public static void promptConfirmDialog(Context context, String titile, String msg, final DialogInterface.OnClickListener confirmListener, final DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titile);
		dialog.setMessage(msg);
		dialog.setPositiveButton(context.getString(R.string.ok), confirmListener);
		dialog.setNegativeButton(context.getString(R.string.cancel), cancelListener);
		dialog.show();
	}

	public static void promptConfirmDialog(Context context, String titile, String msg, String confirmStr, final DialogInterface.OnClickListener confirmListener, String cancelStr,
			final DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titile);
		dialog.setMessage(msg);
		dialog.setPositiveButton(confirmStr, confirmListener);
		dialog.setNegativeButton(cancelStr, cancelListener);
		dialog.show();
	}

	public static void promptConfirmDialog(Context context, String titile, String msg, String confirmStr, final DialogInterface.OnClickListener confirmListener, String cancelStr,
			final DialogInterface.OnClickListener cancelListener, String neutralStr, final DialogInterface.OnClickListener neutralListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titile);
		dialog.setMessage(msg);
		dialog.setPositiveButton(confirmStr, confirmListener);
		dialog.setNegativeButton(cancelStr, cancelListener);
		// Adds a third, neutral button beside confirm and cancel.
		dialog.setNeutralButton(neutralStr, neutralListener);
		dialog.show();
	}

	public static String getDateString(Calendar calendar) {
		// Calendar.MONTH counts from 0, hence the +1: January (0) prints as 1月. The fields are not
		// zero-padded.
		String dateString = String.format("%d年%d月%d日", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		return dateString;
	}

	public static String getTimeString(Calendar calendar) {
		final String TIME_FORMAT = "%d点%d分";
		// Uses the 24-hour field without padding, e.g. 9:05 p.m. gives "21点5分".
		String timeString = String.format(TIME_FORMAT, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		return timeString;
	}

	public static String getIntervalString(String interval) {
		String res = "";
		try {
			// The input is milliseconds, cut to whole seconds by integer division. Examples:
			// "90000" → 90 → "1分钟"; "500" → 0 → "不更新". A negative value, or text that is not a
			// number, returns "".
			long i = Long.parseLong(interval) / 1000;

			if (i == 0)
				res = "不更新";
			else if (i > 0 && i < 60)
				res = i + "秒";
			else if (i >= 60)
				res = i / 60 + "分钟";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static void toastSomething(Context c, String s) {
		Toast.makeText(c, s, Toast.LENGTH_LONG).show();
	}

	public static long getFileSize(File f) { // 取得文件夹大小
		long size = 0;
		// listFiles returns null for a plain file or a folder that cannot be listed. In that case
		// the entry's own length is used. An empty folder sums to 0.
		File[] flist = f.listFiles();
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		} else {
			size = f.length();
		}
		return size;
	}

	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			File myFilePath = new File(folderPath);
			// delete only succeeds on an empty folder, so anything left by delAllFile keeps the
			// folder in place without an error.
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param path
	 *            文件夹完整绝对路径
	 */
	public static boolean delAllFile(String path) {
		// Returns false when the path is missing or is not a folder. Otherwise it returns true
		// only if at least one subfolder was processed; deleting plain files alone leaves the
		// result false.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// The separator is added only when the path lacks a trailing one. The recursive calls
			// below join with "/" instead.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// delFolder runs delAllFile on the same folder again, finds it already empty, and
				// then removes the folder itself.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}

	public static FormFile getVoiceFile(String voiceFilePath) {
		FormFile formfile = null;
		if (voiceFilePath != null && !voiceFilePath.isEmpty()) {
			// try-with-resources closes the file stream even if reading fails.
			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(voiceFilePath))) {
				ByteArrayOutputStream outstream = new ByteArrayOutputStream(1024);
				byte[] buffer = new byte[1024];
				int len;

				// Copies the whole file into memory in 1 KB chunks before wrapping it.
				while ((len = bis.read(buffer)) != -1)
					outstream.write(buffer, 0, len);
				// The part is sent under the form field "uploadFile" with type "audio/3gpp". A
				// null or empty path, or any IOException, yields null.
				formfile = new FormFile(voiceFilePath, outstream.toByteArray(), "uploadFile", "audio/3gpp");
				outstream.close();
			} catch (IOException e) {
				e.printStackTrace();
				formfile = null;
			}
		}
		return formfile;
	}

	public static void installApk(Activity c, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		c.startActivity(intent);
	}

	public static void killProcess(Context mAct) {
		String packageName = mAct.getPackageName();
		try {
			String line;
			String processId = "";
			Runtime r = Runtime.getRuntime();
			// Runs the shell ps command and scans its output for the first line that contains this
			// app's package name.
			Process p = r.exec("ps");
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			while ((line = br.readLine()) != null) {
				if (line.contains(packageName)) {
					break;
				}
			}
			br.close();
			// A null line means no line matched, so nothing is killed.
			if (line == null)
				return;
			StringTokenizer processInfoTokenizer = new StringTokenizer(line);
			int count = 0;
			// Keeps the second whitespace-separated token of the matched line, which is passed to
			// kill as the process id.
			while (processInfoTokenizer.hasMoreTokens()) {
				count++;
				processId = processInfoTokenizer.nextToken();
				if (count == 2) {
					break;
				}
			}
			Log.d("9E", "kill process : " + processId);
			// Signal 15 is SIGTERM, which asks the process to terminate.
			r.exec("kill -15 " + processId);

		} catch (IOException ex) {
			Log.e("9E", "" + ex.getStackTrace());
		}
	}

	public static void killProcess(int pid) {
		Runtime r = Runtime.getRuntime();
		try {
			Log.d("9E", "kill process : " + pid);
			// Sends SIGTERM to the given pid directly, without looking it up through ps.
			r.exec("kill -15 " + pid);

		} catch (IOException ex) {
			Log.e("9E", "" + ex.getStackTrace());
		}
	}

	public static void checkAndUpdate() {
		// Does nothing until init has stored a global context and a main activity has been
		// recorded, because the dialog needs that activity.
		if (SysConfig.getGlobalContext() != null && SysConfig.mainActivity != null) {
			MyPreferenceSettings pSettings = MyPreferenceSettings.getPreferenceSettings(SysConfig.getGlobalContext());
			SharedPreferences settings = pSettings.getSettings();
			if (settings != null) {
				// IS_LATEST_VER defaults to false, so a missing flag also triggers the prompt.
				if (!settings.getBoolean(PreferencesConstant.IS_LATEST_VER, false)) {
					String newVerFeature = settings.getString(PreferencesConstant.LATEST_VERSION_DESCRIPTION, "");
					// Declared final so the click handler below can capture it. It falls back to
					// "" when no URL was stored.
					final String latestVerUrl = settings.getString(PreferencesConstant.LATEST_VERSION_URL, "");

					String prompt = SysConfig.mainActivity.getString(R.string.download_update_prompt) + "\n" + newVerFeature;
					E9Util.promptConfirmDialog(SysConfig.mainActivity, SysConfig.mainActivity.getString(R.string.update), prompt, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming starts a download, with progress notifications, of the
							// stored URL. Cancelling just closes the dialog.
							NotifyDownloadProgress nDownloadProgress = new NotifyDownloadProgress(SysConfig.mainActivity);
							nDownloadProgress.doNotifyDownload(latestVerUrl);
						}
					});
				}
			}
		}
	}
}
