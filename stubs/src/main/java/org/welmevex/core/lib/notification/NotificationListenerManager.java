/*
 * Stand-in for the maker's repository notification manager (org.welmevex.core.lib.notification,
 * not served): the registered listeners, told of every model the repository stand-in stores.
 */
package org.welmevex.core.lib.notification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationListenerManager {

	private static final NotificationListenerManager INSTANCE = new NotificationListenerManager();

	private final List<INotificationListener> listeners = new CopyOnWriteArrayList<INotificationListener>();

	public static NotificationListenerManager getNotificationListenerManager() {
		return INSTANCE;
	}

	public void addNotificationListener(INotificationListener listener) {
		listeners.add(listener);
	}

	public void fireNotification(String url, String mode, String user, String sessionID) {
		for (INotificationListener listener : listeners) {
			listener.notification(url, mode, user, sessionID);
		}
	}
}
