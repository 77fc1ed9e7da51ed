/*
 * Downloads the file named by the "download_url" extra into the external Download folder while
 * showing progress in a foreground notification. Afterwards it either opens the installer directly
 * or posts a tap-to-install notification. onStartCommand builds the notification and runs
 * startDownload on a new thread. startDownload streams the data and calls updateProgress, which
 * throttles notification refreshes. The shared running flag rejects new start commands until the
 * download fails, finishes without auto-install, or the service is destroyed.
 */
package com.tellano.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.tellano.utils.Debug;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.TimeUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {
	
	protected static final int NOTIFICATION_ID = 777;
	protected static boolean AUTO_INSTALL = true;
	
	protected boolean running;
	protected long lastUpdateTime;
	protected Notification notification;
	protected RemoteViews view;
	protected NotificationManager notificationManager;
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A second start while a download is active is ignored. START_NOT_STICKY means the system
		// does not restart the service after killing it.
		if(running){
			Debug.i("DownloadService is Running.");
			return START_NOT_STICKY;
		}
		
		running = true;
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		String downloadURL = intent.getStringExtra("download_url");
		
		notification = new Notification(ResourcesUtil.getDrawableId(this, "sevenga_icon_download"), "下载中...", System.currentTimeMillis());
		view = new RemoteViews(getPackageName(), ResourcesUtil.getLayoutId(this, "sevenga_download_statusbar"));
		view.setTextViewText(ResourcesUtil.getId(this, "sevenga_download_text"), downloadURL.substring(downloadURL.lastIndexOf("/") + 1));
		notification.contentView = view;
		
		startForeground(NOTIFICATION_ID, notification);
		
		new Thread(){
			public void run() {
				try {
					startDownload(intent.getStringExtra("download_url"));
				} catch (Exception e) {
					Debug.w("Download throws Exception : ");
					Debug.w(e);
					
					running = false;
					stopSelf();
				}
			};
		}.start();
		
		return START_NOT_STICKY;
	}
	
	protected void startDownload(String downloadURL) throws Exception{
		Debug.i("DownloadService", "Download URL : " + downloadURL);
		
		String dirName = Environment.getExternalStorageDirectory() + "/Download/";
		
		File dir = new File(dirName);
		if(!dir.exists()) {
			dir.mkdir();
		}
		String fileName = dirName + downloadURL.substring(downloadURL.lastIndexOf("/") + 1);
		File file = new File(fileName);
		if(file.exists()){
			file.delete();
		}
		
		URL url = new URL(downloadURL);
		URLConnection connection = url.openConnection();
		// getContentLength returns -1 when the server sends no length, and that value then flows
		// into the progress text and bar.
		int totalLength = connection.getContentLength();
		InputStream input = connection.getInputStream();
		OutputStream output = null;
		
		byte []buf = new byte[1024 * 1024 / 4];
		int len = 0;
		int finishLength = 0;
		try {
			output = new FileOutputStream(file);
			while((len = input.read(buf)) != -1){
		       output.write(buf, 0, len);
		       finishLength += len;
		       updateProgress(finishLength, totalLength);
		    }
			// This final call still goes through the throttle in updateProgress, so it only
			// redraws if the previous refresh was long enough ago.
			updateProgress(totalLength, totalLength);
		} catch (Exception e) {
			Debug.w(e);
			// The exception is rethrown after logging so the thread in onStartCommand resets
			// running and stops the service. The finally block closes both streams and ignores
			// errors from closing.
			throw e;
		} finally {
			if(output != null){
		        try {
					output.close();
				} catch (Exception e) {
					
				}
			}
			
			if(input != null){
		        try {
		        	input.close();
				} catch (Exception e) {
					
				}
			}
		}
		
		if(AUTO_INSTALL){
			//安装
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
			// stopSelf then leads to onDestroy, which clears running and the foreground state.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			startActivity(intent);
			stopSelf();
		}else{
			Debug.i("Download Success.");

			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			// The completion notification reuses the existing RemoteViews and shows a full
			// progress bar (1 of 1). It cancels itself when tapped and opens the installer through
			// the pending intent.
			notification = new Notification(ResourcesUtil.getDrawableId(this, "sevenga_icon_download"), "下载完成", System.currentTimeMillis());
			notification.contentView = view;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentIntent = pendingIntent;
			view.setTextViewText(ResourcesUtil.getId(this, "sevenga_download_progress_text"), "下载完成,请点击安装.");
			view.setProgressBar(ResourcesUtil.getId(this, "sevenga_download_progress"), 1, 1, false);
			notificationManager.notify(NOTIFICATION_ID, notification);
			
			running = false;
			stopForeground(true);
		}
	}
	
	protected void updateProgress(int finish, int total){
		long now = System.currentTimeMillis();
	    // lastUpdateTime starts at 0, so the first chunk always refreshes. After that, refreshes
	    // happen at most once per TimeUnit.SECOND, measured in milliseconds.
	    if(now - lastUpdateTime >= TimeUnit.SECOND){
			view.setTextViewText(ResourcesUtil.getId(this, "sevenga_download_progress_text"), byte2mb(finish) + "MB / " + byte2mb(total) + "MB");
			view.setProgressBar(ResourcesUtil.getId(this, "sevenga_download_progress"), total, finish, false);
			notificationManager.notify(NOTIFICATION_ID, notification);
			
			lastUpdateTime = now;
	    }
	}
	
	protected String byte2mb(int byteSize){
		// Truncates rather than rounds to two decimals. For example, 1000000 bytes is 0.9536 MB;
		// times 100 that is 95.36, the cast gives 95, and dividing by 100 gives "0.95".
		return (int)((byteSize / 1024.f / 1024.f) * 100.f) / 100.f + "";		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		running = false;
		stopForeground(true);
	}

}
