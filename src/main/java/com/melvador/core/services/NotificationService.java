package com.melvador.core.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import de.velvilia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Started service that polls for messages 5 s after onStart and then every 100 s.
 */
public class NotificationService extends Service {

	private int count = 0;

	private static final int NOTIFY_ME_ID = 1234;
	/**
	 * Static and shared by all instances. Every fetched message is appended, nothing here removes
	 * entries, and the binder returns a copy of this list.
	 */
	private static ArrayList<String> lastMessages;
	
	
	private Handler serviceHandler = null; 
  
	 class RunTask implements Runnable {
	    private NotificationManager mgr;

	  	@Override
	    public void run() {
		    
		    if(lastMessages == null) {
		    	lastMessages = new ArrayList<String>();
		    }
	    	
	    	ArrayList<Message> messages = Message.findAll();
	    	
	    	Log.d("Melvador", "New Messages Count: "+messages.size());
	    	
	    	if(messages.size() > 0) {
	    		
	    		for(Message message : messages) {
	    			synchronized (NotificationService.class) {
	    				lastMessages.add(message.getMessage());
	    			}
	    			
	    			NotificationManager mgr = getNotificationManager();
	    			
	    			Notification note=new Notification(R.drawable.ab_background_textured_respondi, "New Message", System.currentTimeMillis());
		    		Intent i=new Intent(getApplicationContext(), NotifyMessage.class);
		    		i.putExtra("message", message.getMessage());
		    			
		    		PendingIntent pi=PendingIntent.getActivity(NotificationService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		    			
		    		note.setLatestEventInfo(NotificationService.this, "New Message", message.getMessage(), pi);
		    		// Post-increment, so the first notification carries number 0.
		    		note.number=count++;
		    			
		    		// The ID never changes, so each notification replaces the previous one and
		    		// only the last message of a poll stays visible.
		    		mgr.notify(NOTIFY_ME_ID, note);
	    		}
	    		
	    	}
	    	
	      // Poll the backend again later
	      serviceHandler.postDelayed(this, 100000);
	    }
	    
	    public NotificationManager getNotificationManager() {
	    	if(mgr==null) {
	    		mgr=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    	}

	    	return(mgr);
	    }
	    
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("Melvador", "Notification Service started");
		/*
		 * On the first start we need a Handler on its own thread that executes the RunTask after x
		 * amount of milliseconds; later starts keep that one loop.
         */
		if (serviceHandler == null) {
			HandlerThread pollThread = new HandlerThread("NotificationService");
			pollThread.start();
			serviceHandler = new Handler(pollThread.getLooper());
			serviceHandler.postDelayed(new RunTask(), 5000);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("Melvador", "Notification Service was bound");
		
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (serviceHandler != null) {
			serviceHandler.getLooper().quit();
		}
	}
	
	private final INotification.Stub binder = new INotification.Stub() {
		// Returns a copy of the shared list, or null before the first poll.
		public List<String> getMessages() {
			synchronized (NotificationService.class) {
				return lastMessages == null ? null : new ArrayList<String>(lastMessages);
			}
		}
    };
}
