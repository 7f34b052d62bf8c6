/*
 * Carries one posted event: a name, a sender object and an optional table of extra data, which
 * observers read back through the accessors.
 */
package se.melterel.tvclient.notificationcenter;

import java.util.Hashtable;

public class Notification {

    // Initialized vars

    String name = null;

    Object object = null;

    Hashtable userInfo = null;

    public Notification(String name, Object object, Hashtable userInfo) {
        this.name = name;
        this.object = object;
        this.userInfo = userInfo;
    }

    /**
     * userInfo stays null with this constructor.
     */
    public Notification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String name() {
        return this.name;
    }

    public Object object() {
        return this.object;
    }

    /**
     * This accessor is package-private, so only code in this package can read the extra data.
     */
    Hashtable userInfo() {
        return this.userInfo;
    }

} // End of class Notification
