package se.melterel.tvclient.notificationcenter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Mimics the NSNotificationCenter in Objective-C/Mac OSX delivers notifications
 * to an Observer class when an objects posts a Notification. This class is a
 * singleton - get the instance using "NotificationCenter.defaultCenter"
 *
 */
public class NotificationCenter {

    static NotificationCenter instance = null;

    /**
     * Notification names and objects share this one table as keys. A name string and an equal
     * String object therefore map to the same observer list.
     */
    Hashtable observers = null;

    Vector omniscient = null;// This vector holds objects that will

    // receive all notifications posted

    protected NotificationCenter() {
        observers = new Hashtable();
        omniscient = new Vector();
    }

    /**
     * Created lazily on the first call. Every later call returns that same instance.
     */
    public static NotificationCenter defaultCenter() {
        if (instance == null) {
            instance = new NotificationCenter();
        }
        return instance;
    }

    /**
     * Each key's list holds an observer at most once.
     */
    private void addObserverForObject(Observer observer, Object object) {

        Vector v = (Vector) observers.get(object);

        if (v == null) {// The vector is not in the hashtable. put it in
            v = new Vector();
            v.addElement(observer);
            observers.put(object, v);
        } else {
            if (!v.contains(observer)) {// Only add the observer if its not
                // already there
                v.addElement(observer);// The vector exists in the Hashtable
            }
        }
    }

    /**
     * Adds the given observer to the given notification or object
     *
     * @param observer
     *                          - an object that implements the Observer interface
     * @param name
     *                          - a notification name (null if not wanted)
     * @param object
     *                          - an object name (null if not wanted)
     */

    public void addObserver(Observer observer, String name, Object object) {

        // With both name and object given, the observer sits in two lists. A notification carrying
        // both keys then reaches it twice.
        if (name != null) {// The receiver wants a notification
            addObserverForObject(observer, name);
        }

        if (object != null) {// The receiver wants a notification
            addObserverForObject(observer, object);
        }

    }

    /**
     * No duplicate check here, so adding an observer twice makes it receive each notification
     * twice.
     */
    void addOmniscientObserver(Observer observer) {
        this.omniscient.addElement(observer);
    }

    /**
     * Delivery runs on a new thread for each post, so this returns before any observer runs. The
     * order between separate posts is not fixed.
     */
    public void postNotification(Notification notification) {
        NotificationThread n = new NotificationThread(notification);
        n.start(this);
    }

    /**
     * This method will remove the given observer from all objects and
     * notifications it is registered for. USE WITH CAUTION
     *
     * @param observer
     */

    public void removeObserver(Observer observer) {

        // Lists emptied here stay in the table as empty vectors.
        Enumeration enumerator = observers.elements();

        while (enumerator.hasMoreElements()) {

            Vector v = (Vector) enumerator.nextElement();

            if (v.contains(observer)) {
                v.removeElement(observer);
            }
        }
    }

    void removeObserverFromNotification(Observer observer, Object object,
                                        String name) {

        if (object != null) {
            Vector v = (Vector) observers.get(object);
            if (v != null && v.contains(observer)) {
                v.removeElement(observer);
            }
        }

        if (name != null) {
            Vector v = (Vector) observers.get(name);
            if (v != null && v.contains(observer)) {
                v.removeElement(observer);
            }
        }
    }

    /**
     * Removes a single occurrence of the observer.
     */
    void removeOmniscientObserver(Observer observer) {
        if (this.omniscient.contains(observer)) {
            this.omniscient.removeElement(observer);
        }
    }

    public String toString() {
        return super.toString();
    }

}
