/*
 * Runs a low-priority background thread that sleeps for SysConfig.PUSH_TIME_INTERVAL milliseconds,
 * asks the fresh-news URL whether anything is new since the last request time, and shows a
 * status-bar notification when the reply says so. onStart stops any earlier thread and starts a
 * new one. The single PushThread sits in a static field so that the static resetPushThread can
 * wake it: an interrupt when it is sleeping, a notify when it is waiting. The network callback
 * parses each reply into an E9Notification that replaces the thread's own, so its time string goes
 * out on the next poll, and it posts the display step to the service's Handler.
 */
package cn.e9.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.e9.FreshNewsActivity;
import cn.e9.R;
import cn.e9.config.HostUrlConfig;
import cn.e9.config.SysConfig;
import cn.e9.constant.E9Constants;
import cn.e9.constant.IntentKeys;
import cn.e9.constant.ParamName;
import cn.e9.constant.RespCodes;
import cn.e9.http.HttpUtil;
import cn.e9.http.NetworkObj;
import cn.e9.http.NetworkResult;
import cn.e9.network.NetWork;
import cn.e9.network.NetWorkErrCode;
import cn.e9.network.NetWorkListener;

import java.util.HashMap;
import java.util.Map;

public class PushService extends Service {

	/**
	 * One fixed id, so each new notification replaces the previous one instead of adding another.
	 */
	public static final int E9_NOTIFY_ID = 1984;
	
    private final IBinder mBinder = new LocalBinder();    
	
	private NotificationManager notifyManager; 
	
	String lastReqTimeStr;
	
	/**
	 * Static so resetPushThread can reach it. Only the thread from the latest onStart is kept
	 * here.
	 */
	private static PushThread pushThread;
	
	Handler m_Handler = new Handler();
	
	
	@Override
	public void onCreate() {
	
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("9E", "start service");
		
		notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Flags the old thread to finish, then wakes it so it leaves its loop now instead of
		// polling once more. The interval it last read decides whether it is woken by interrupt or
		// notify.
		if(pushThread != null){
			pushThread.setFinish(true);
			PushService.resetPushThread(pushThread.pushElapse);
		}
		
		// Starts from an empty E9Notification, so the first request sends a null last-request
		// time.
		pushThread = new PushThread(this, m_Handler,
				new E9Notification());

		pushThread.setPriority(Thread.MIN_PRIORITY);
		pushThread.start();
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		
		// If onStart never ran, notifyManager is null and the NullPointerException is caught here.
		try{
		   notifyManager.cancelAll();
		}catch(SecurityException e){
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		if(pushThread != null){
			pushThread.setFinish(true);
			PushService.resetPushThread(pushThread.pushElapse);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
			return mBinder;
	}
	
	public  class LocalBinder extends Binder {
		PushService getService() {
            return PushService.this;
        }
    }
	
	
	public class PushThread extends Thread implements NetWorkListener{
		
		
		Handler handler;
		
		E9Notification notification;

		long pushElapse;
		
		Context context;
		
		String pushedTime = null;
		
		boolean isFinish = false;
		
		NetWork network;

		public boolean isFinish() {
			return isFinish;
		}

		public void setFinish(boolean isFinish) {
			this.isFinish = isFinish;
		}

		public PushThread(Context context, Handler h, E9Notification notification) {
			this.context = context;
			this.handler = h;
			this.notification = notification;
			this.network = new NetWork(getApplicationContext());
			network.setListener(this);

		}
		
		@Override
		public void run() {
			
			// The interval is read again on every pass, so a changed setting takes effect after
			// the next wake-up.
			while(!isFinish){
				this.pushElapse = SysConfig.PUSH_TIME_INTERVAL;
				Log.d("9E", "thread interval:" + this.pushElapse);
				
				// An interval of 0 turns polling off: the thread parks in wait() until
				// resetPushThread calls notify, then loops and checks isFinish again.
				if (this.pushElapse == 0) {
					try {
						Log.d("9E", "thread will wait becuase interval is 0");
						synchronized (this) {
							wait();
						}
						Log.d("9E", "thread notify");
					} catch (InterruptedException ex) {
                        Log.d("9E", "thread interupt");

					}
				} else {
					try {
						Log.d("9E", "thread will sleep for " + this.pushElapse);
						// Thread.sleep is static and always sleeps the calling thread, which is
						// this thread. An interrupt skips the request and goes back to check
						// isFinish and the interval.
						this.sleep(this.pushElapse);
					} catch (InterruptedException e) {
						Log.d("9E", "thread interupt");
						continue;
					}
					
					Log.d("9E", "thread start to get fresh");
					
					String userId = SysConfig.getUserId();
					// Without a signed-in user the thread ends for good, not just for this pass.
					// Only a new onStart restarts polling.
					if(userId == null || userId.length() <= 0 || userId.equals(E9Constants.ANONYMOUS_ID))
						return;
					
					Map<String,String> params = new HashMap<String,String>();
					params.put(ParamName.LAST_REQUEST_TIME, notification.getLastReqTimeStr());

					// The reply comes back through OnNetFinish below.
					network.startNetWork(HostUrlConfig.getPushFreshUrl(), params);

				}
			}
			
			Log.d("9E", "PushThread finished");

		}

		@Override
		public void OnNetStart(int id, Object addition) {
			

		}

		@Override
		public void OnNetFinish(int errCode, Object addition) {
			if (errCode == NetWorkErrCode.NETWORK_ERRCODE_NONE) {
				NetworkObj o = (NetworkObj) addition;
				byte[] data = o.getData();
				String resString = HttpUtil.convertByteToString(data);
				NetworkResult result = HttpUtil.processToNetworkResutlt(resString);
				if (result != null) {
					if (result.getResultCode() == RespCodes.ACTION_SUCCESS) {
						// Keeps on the service the time string that the request just used, before
						// the notification is replaced.
						PushService.this.lastReqTimeStr = notification.lastReqTimeStr;
						E9Notification parsed = E9Notification.parseFromJson(result.getResultContent());
						// A reply that fails to parse keeps the old notification, so the next poll
						// sends the same time again.
						if (parsed == null)
							return;
						notification = parsed;

						if (notification.isHasNews()) {

							// Display runs on the Handler created with the service. Any exception
							// there is logged and does not reach the poll loop.
							m_Handler.post(new Runnable() {
								public void run() {
									try {
										showNotification(notification);
									} catch (Exception e) {
										Log.e("9E", "PushService show notification failed", e);
									}
								}
							});
						}
					}
				} else
					Log.d("9E", "PushService Request FreshNews Failed!");
			} else
				Log.d("9E", "PushService Request FreshNews Failed!");

		}
	
	}


	/**
	 * Also stores the notification in SysConfig.notification. The notification opens
	 * FreshNewsActivity with this service's class name as the TYPE extra, and FLAG_AUTO_CANCEL
	 * clears it when tapped.
	 */
	private void showNotification(E9Notification notifications) throws Exception{
		
		if (notifications != null) {

			int icon = R.drawable.notification_icon;
			String tickerText = getString(R.string.app_name);
			long when = System.currentTimeMillis();
			Context context = getApplicationContext();
			String contentTitle = "";
			String contentText = getString(R.string.has_fresh);
			SysConfig.notification = notifications;

			Intent notificationIntent = new Intent(this, FreshNewsActivity.class);
			notificationIntent.putExtra(IntentKeys.TYPE, getClass().getName());

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			Notification notification = new Notification(icon, tickerText,
					when);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// Sound, vibration and lights are each added only when their SysConfig switch is on.
			if (SysConfig.PUSH_SOUND) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}

			if (SysConfig.PUSH_VIBRATE) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			if (SysConfig.PUSH_LIGHT) {
				notification.defaults |= Notification.DEFAULT_LIGHTS;
			}
			notifyManager.notify(E9_NOTIFY_ID, notification);
			
			}
	}

	/**
	 * Requires pushThread to be non-null. elapse is the interval the thread last read. If it is
	 * above 0 the thread is sleeping or fetching, and interrupt cuts the sleep short (for example,
	 * 60000 ms leads to InterruptedException and then continue). If it is 0 the thread is in
	 * wait(), which only notify on the same monitor ends, and notify must be called while holding
	 * that monitor.
	 */
	public static void resetPushThread(long elapse){
		if(elapse > 0){
			try{
				PushService.pushThread.interrupt();
			}catch(SecurityException e){
				e.printStackTrace();
			}
		}else{
			synchronized (PushService.pushThread) {
				PushService.pushThread.notify();
			}	
		}
	}
	
}
