/*
 * Stand-in for the maker's repository notification listener (org.welmevex.core.lib.notification,
 * not served): hears each change of a stored model.
 */
package org.welmevex.core.lib.notification;

public interface INotificationListener {

	void notification(String url, String mode, String user, String sessionID);
}
