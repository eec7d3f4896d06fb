/*
 * Handles Firebase Cloud Messaging for the app. onMessageReceived turns a data payload into a
 * system notification that opens StartActivity with the text. onNewToken stores the new token in
 * the "FOTOJANS" preferences and queues an "ACTIE_UPDATE_PUSH" action through CallCollector. A
 * one-off listener records success in the same preferences and then detaches itself. Both paths
 * share that preferences file: the message path keeps a rising notification counter there.
 */
package com.elrerel.defaultClasses.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.fotojans.R;
import com.elrerel.fotojans.StartActivity;
import com.elrerel.fotojans.mainClasses.SnappicModel;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class FrisbeeFcmListenerService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		
		Log.i("FOTOJANS", "onMessageReceived: "+remoteMessage);
		
		Map<String, String> dictionary = remoteMessage.getData();
		
		Log.i("FOTOJANS", "onMessageReceived: "+dictionary);
        
        if(dictionary != null){
	        
	        // The text comes from "message", or from "alertBody" when that key is missing or
	        // empty. Without text no notification is shown.
	        String message = dictionary.get("message");
	        if(message == null || message.length() == 0){
	        	message = dictionary.get("alertBody");
	        }
	
	        String badge = dictionary.get("badge");
	        if(badge == null || badge.length() == 0){
	        	badge = dictionary.get("badge");
	        }
	        
	        // The file extension is stripped so the name matches a raw resource, so "ding.mp3"
	        // becomes "ding".
	        String pushSound = dictionary.get("sound");
	        if(pushSound != null && !pushSound.isEmpty()){
	        	int extensionIndex = pushSound.lastIndexOf(".");
	        	if(extensionIndex > -1){
	        		pushSound = pushSound.substring(0, extensionIndex);
	        	}
	        }
	        
	        Log.i("FOTOJANS", "badge: "+badge+" pushSound: "+pushSound);
	        
	        Context context = getApplicationContext();
	        
	        if(message != null && message.length() > 0){
	        	
	        	SharedPreferences prefs = context.getSharedPreferences("FOTOJANS", Context.MODE_PRIVATE);
	        	
	        	int soundResource = 0;
	        	
	        	if(pushSound != null && !pushSound.isEmpty()){
	        		// getIdentifier gives 0 when no raw resource has that name, which leads to a
	        		// silent notification below on older releases.
	        		soundResource = getResources().getIdentifier(pushSound, "raw", getPackageName());
	        	}
	        	
	        	Notification.Builder notificationBuilder = null;
	        	
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
	        		// From Android O on, a notification needs a channel, here "FOTOJANS", and the
	        		// channel's settings govern its sound.
	        		notificationBuilder =  new Notification.Builder(context, "FOTOJANS");
	        	}else{
	        		notificationBuilder =  new Notification.Builder(context);
	        	}
	        	
	        	notificationBuilder.setContentTitle(context.getString(R.string.app_name));
	            notificationBuilder.setContentText(message);
	            
	            notificationBuilder.setSmallIcon(getNotificationIcon());
	        	
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	        		notificationBuilder.setColor(context.getResources().getColor(R.color.pushMeldingKleur));
	        	}
	        	
	        	// A per-notification sound only applies before Android O, because later releases
	        	// take the sound from the channel.
	        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
		        	if(prefs != null){
				        if ( soundResource > 0) {
				        	notificationBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + soundResource));
				        } else {
				        	notificationBuilder.setSound(null);
				        }
		        	}
			    }
	        	
	            Intent intent = new Intent(context, StartActivity.class);
	            intent.putExtra("message", message);
	
	            PendingIntent pendingIntent = null;
	            
	            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	            stackBuilder.addNextIntent(intent);
	            
	            // Request code 4 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
	            // its extras, so an older notification that is still showing opens with the latest
	            // message.
	            pendingIntent = stackBuilder.getPendingIntent(4, PendingIntent.FLAG_UPDATE_CURRENT);
	            notificationBuilder.setContentIntent(pendingIntent);
	            
	            // Pattern in milliseconds: no delay, 250 on, 375 off, 250 on.
	            notificationBuilder.setVibrate(new long[]{0, 250, 375, 250});
	            Notification notification = notificationBuilder.build();
	
	            NotificationManager notificationService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	
	        	if(notificationService != null){
	
		            try{
		            	notification = notificationBuilder.build();
		            }catch(Resources.NotFoundException ex){
		       
		            }
		
		            notification.flags = Notification.FLAG_AUTO_CANCEL;
		            
		            int notificationId = 5;
		            if(prefs != null){
		            	// The stored counter starts at 0 and is increased after each post, so each
		            	// notification gets its own ID instead of replacing the previous one.
		            	notificationId = prefs.getInt("notificationId", 0);
		            }
		
		            notificationService.notify(notificationId, notification);
		            
		            if(prefs != null){
		
			            SharedPreferences.Editor editor = prefs.edit();
			
			            editor.putInt("notificationId", notificationId+1);
			            editor.apply();
		            
		            }
		            
	        	}
	        	
	        }
        
        }
        
	}
	
	@Override
	public void onNewToken(String s) {
		
		// Without the model's context the token is neither stored nor sent.
		if(SnappicModel.getContext() == null){
			return;
		}
		
		SharedPreferences.Editor editor = SnappicModel.getContext().getSharedPreferences("FOTOJANS", MODE_PRIVATE).edit();
		editor.putString("pushID", s);
		editor.apply();

		// The listener reacts only to the "ACTIE_UPDATE_PUSH" response. It marks push as sent and
		// enabled only on "ok", and removes itself after 500 ms in either case.
		CallCollector.addCallCollectorListener(new CallCollectorListener() {

			private CallCollectorListener self = null;

			@Override
			public void onActionResponse(String s, String s1, Object o) {
				// The listener keeps a reference to itself so the delayed lambda can remove it.
				self = this;

				if (s.equals("ACTIE_UPDATE_PUSH")){

					if (s1.equals("ok") && SnappicModel.getContext() != null && SnappicModel.getContext().getSharedPreferences("FOTOJANS", MODE_PRIVATE) != null){

						SharedPreferences.Editor editor = SnappicModel.getContext().getSharedPreferences("FOTOJANS", MODE_PRIVATE).edit();
						editor.putBoolean("alVerstuurd", true);
						editor.putBoolean("pushAan", true);
						editor.apply();
					}

					SnappicModel.postDelayed(() -> {
						CallCollector.removeCallCollectorListener(self);
					}, 500);
				}
			}

			@Override
			public void noInternetConnection() {

			}
		});

		// Request parameters: the token under "deviceid" and the platform "android" under "os".
		HashMap<String, Object> stringObjectHashMap = new HashMap<>();
		stringObjectHashMap.put("deviceid", s);
		stringObjectHashMap.put("os", "android");
		CallCollector.addAction("ACTIE_UPDATE_PUSH", stringObjectHashMap, 5.0F);
	}

	private int getNotificationIcon() {
		// From Lollipop on, the icon_push drawable is used, and it is tinted by the setColor call
		// above.
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.icon_push : R.drawable.icon;
	}

}
