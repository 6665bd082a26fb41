package com.ibm.etools.utc.was;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;

public class NotificationHelper {

	/**
	 * Queues a notification only when types is null or contains its type.
	 */
	class MyNotificationListener implements NotificationListener {
		public List types;
		
		public void handleNotification(Notification notification, Object handback) {
			if (types == null || types.contains(notification.getType()))
				notificationPerformed(notification);
		}
	}
	
	/**
	 * Synchronized so listener callbacks and polling share one queue, oldest first.
	 */
	private List notifications = Collections.synchronizedList(new LinkedList());
	
	private static NotificationHelper instance;
	
	/**
	 * Private since it is a singleton
	 */
	private NotificationHelper() {
	}
	
	/**
	 * Return an instance of this class.
	 */
	public static NotificationHelper getInstance() {
		if (instance == null)
			instance = new NotificationHelper();
		return instance;
	}
	
	/**
	 * An appropriate NotificationListener has been notified
	 */
	protected void notificationPerformed(Notification notification) {
		notifications.add(notification);
	}
	
	/**
	 * Return the first Notification, or null if one was not found
	 * @param maxChecks maximum number of checks to try before giving up
	 */
	public Notification checkForNotification(int maxChecks, int delay) throws Exception {
		// check notifications to see if one was received
		int curAttempt = 0;
		// With maxChecks 5 and delay 100 this sleeps at most 4 times, about 400 ms; a maxChecks of
		// 1 or less never sleeps.
		while (notifications.isEmpty() && ++curAttempt < maxChecks) {
			try {
				Thread.sleep(delay);  // sleep so that other threads can run
			} catch (InterruptedException exc) {
				/* ignore since UTC does not interrupt anything */
			}
		}
		
		if (!notifications.isEmpty()) {
			// Only the oldest notification is taken; the others stay queued for later calls.
			return (Notification) notifications.remove(0);
		}
		
		// timeout -- notification not received
		return null;
	}
	
	/**
	 * Create an appropriate NotificationFilter
	 */
	public NotificationFilter createNotificationFilter(List types) {
		// Null or empty types give a null filter, which passes every notification.
		if (types == null || types.size() == 0)
			return null;
		
		NotificationFilterSupport notificationFilter = new NotificationFilterSupport();
		Iterator typeIter = types.iterator();
		while (typeIter.hasNext())
			notificationFilter.enableType((String) typeIter.next());
		return notificationFilter;
	}
	
	/**
	 * Create a NotificationListener that listens for the given types
	 */
	public NotificationListener createNotificationListener(List types) {
		MyNotificationListener mnl = new MyNotificationListener();
		mnl.types = types;
		return mnl;	
	}
}
