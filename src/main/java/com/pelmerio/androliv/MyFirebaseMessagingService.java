/*
 * Handles incoming Firebase push messages and turns a data-payload "action" value into
 * device-management calls on a shared worker. Each message first renews a topic subscription and
 * logs the sender. It then looks up "action" in the data map and matches it without regard to
 * case: three values call the injected worker, two only log, and any other value is ignored. A
 * notification payload is only logged. A private helper builds a system notification that opens a
 * launcher-style activity, with its icon chosen by package name.
 */
package com.pelmerio.androliv;

import com.pelmerio.mdm_lg_addon.PublicWorker;
import com.pelmerio.mdm_lg_main.PelmerioLGAddon;
import com.pelmerio.mdm_lg_security.LLog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelmerio.androliv.vpn.ServerNotifications;

import roboguice.RoboGuice;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	
	 /**
	  * Resolved once, when the class loads, from the RoboGuice injector of the application
	  * context, so that context must already be available by then.
	  */
	 final static PublicWorker publicWorker  =RoboGuice.getInjector(PelmerioLGAddon.getAppContext()).getInstance(PublicWorker.class);
	private static final String TAG = "MyFirebaseMsgService";
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
	    // Runs for every incoming message before the payload is read, so the topic subscription is
	    // renewed each time.
	    FirebaseMessaging.getInstance().subscribeToTopic("pelmerio_mdm");
	    
	    LLog.D(TAG, "FROM:" + remoteMessage.getFrom());

	    // Check if message contains a data payload.
	    if (remoteMessage.getData().size() > 0) {
	        LLog.D(TAG, "Message data: " + remoteMessage.getData());

			// Without an action key, the data payload only produces a log line.
			if(remoteMessage.getData().containsKey("action")){
				String action = remoteMessage.getData().get("action");
				// The comparison ignores case, so "UPOL" and "uPol" both reach updatePolicy; the
				// resetPin and uninstallApp branches only log.
				if(action.equalsIgnoreCase("resetPin")){
					LLog.D(TAG, "Should reset pin!");
				}else if(action.equalsIgnoreCase("uninstallApp")){
					LLog.D(TAG, "Should uninstall filter!");
				}else if(action.equalsIgnoreCase("uPol")){
		        	publicWorker.updatePolicy();
				}else if(action.equalsIgnoreCase("unlock")){
		        	publicWorker.unlockDevice();
				}else if(action.equalsIgnoreCase("wRem")){
		        	publicWorker.wipeDevice();
				}

	        }else{
	        	LLog.D(LLog.GetLogCategory(), "No action present");
	        }

	    }

	    // Check if message contains a notification payload.
	    if (remoteMessage.getNotification() != null) {
	        LLog.D(TAG, "Message body:" + remoteMessage.getNotification().getBody());
	        LLog.D(TAG, "Title body:" + remoteMessage.getNotification().getTitle());
	    }
	}

	private void sendNotification(String messageBody, String titleReceived) {
		Intent	intent = new Intent(PelmerioLGAddon.getAppContext(), ServerNotifications.class);
	    intent.setAction(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

	    // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
	            PendingIntent.FLAG_ONE_SHOT);
		
	    // Stays 0 unless the app's package name equals, ignoring case, one of the four names
	    // checked below; two of those names share the same drawable.
	    int image = 0;
	    if(PelmerioLGAddon.getAppContext().getPackageName().equalsIgnoreCase("com.pelmerio")){
	    	image = R.drawable.pelmerio_logo;
	    }
	    if(PelmerioLGAddon.getAppContext().getPackageName().equalsIgnoreCase("com.pelmerio.gentech")){
	    	image = R.drawable.gentech_icon;
	    }
	    if(PelmerioLGAddon.getAppContext().getPackageName().equalsIgnoreCase("com.pelmerio.gentech.safe")){
	    	image = R.drawable.gentech_icon;
	    }
	    if(PelmerioLGAddon.getAppContext().getPackageName().equalsIgnoreCase("com.pelmerio.meshimer.mdm")){
	    	image = R.drawable.prov_meshimer_icon;
	    }
	        
	    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
	            .setSmallIcon(image)
	            .setContentTitle(titleReceived)
	            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
	            .setAutoCancel(true)
	            .setSound(defaultSoundUri)
	            .setContentIntent(pendingIntent);

	    NotificationManager notificationManager =
	            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // The fixed ID 777 makes each new notification replace the previous one instead of
	    // stacking.
	    notificationManager.notify(777 /* ID of notification */, notificationBuilder.build());
	}
}
