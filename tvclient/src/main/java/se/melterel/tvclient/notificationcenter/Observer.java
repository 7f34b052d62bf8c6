/*
 * Receives notifications, and is called on a background delivery thread rather than on the thread
 * that posted.
 */
package se.melterel.tvclient.notificationcenter;

public interface Observer {
    public void notifiedWithNotification(Notification notification);
}
