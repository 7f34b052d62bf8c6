/*
 * Delivers one Notification on its own thread, so posting returns at once. start must be given the
 * center before the thread runs, because run reads the center's observers table and omniscient
 * list directly. Observers are called in three groups: first those registered under the sender
 * object, then those under the notification name, then the omniscient list.
 */
package se.melterel.tvclient.notificationcenter;

import java.util.Enumeration;
import java.util.Vector;

import se.melterel.tvclient.util.Log;

class NotificationThread implements Runnable {

    Notification notification = null;
    NotificationCenter center = null;

    public NotificationThread(Notification notification) {
        this.notification = notification;
    }

    public void start(NotificationCenter center) {
        this.center = center;
        Thread t = new Thread(this);
        t.start();
    }

    public void run() {

        try {

            // A null notification ends the run with only a log line.
            if (notification == null) {
                Log.log(Log.ERROR,
                        "Someone gave me a null notification object. thanks alot..");
                return;
            }

            Vector v = null;

            // Notify any observers listening on the object

            if (notification.object() != null) {
                // Objects and names share one table, so an observer registered under both the
                // sender and the name is called once for each.
                v = (Vector) center.observers.get(notification.object());
                if (v != null) {
                    notifyVectorWithNotification(v, notification);
                }
            }

            // Notify any observers listening on the notification name

            if (notification.name() != null) {
                v = (Vector) center.observers.get(notification.name());
                if (v != null) {
                    notifyVectorWithNotification(v, notification);
                }
            }

            // Notify the omniscient

            if (center.omniscient != null) {// Notify the omniscient
                notifyVectorWithNotification(center.omniscient, notification);
            }

        } catch (Exception e) {
            Log.exception(this, e);
        }
    }

    private void notifyVectorWithNotification(Vector v,
                                              Notification notification) {

        if (v == null || notification == null)
            return;

        Enumeration enumeration = v.elements();

        Observer o = null;

        while (enumeration.hasMoreElements()) {
            // Each observer gets its own try block, so one that throws is logged and the rest
            // still receive the notification.
            try {
                o = (Observer) enumeration.nextElement();
                o.notifiedWithNotification(notification);
            } catch (Exception e) {
                Log.exception(this, e);
            }
        }

    }

}
