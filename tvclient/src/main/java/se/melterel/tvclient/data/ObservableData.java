package se.melterel.tvclient.data;

import java.util.Enumeration;
import java.util.Vector;

import se.melterel.tvclient.util.Log;

/**
 * Base class for data that can be observed. Observers are kept in a Vector in the order they were
 * added, and duplicates are allowed.
 */
public abstract class ObservableData {
	
    /**
     * Adds an observer to the list of observers for this object.
     *
     * @param   o   an observer to be added.
     */
    public void addObserver(Observer o) {
        observers.addElement(o);
        Log.log(Log.OBSERVERABLE_DATA | Log.INFO,  "Adding observer " + o.getClass().getName() + " for observable " + getClass().getName() +  ", " + observers.size() + " currently observing the observerable.");

    }
    
    /**
     * Deletes an observer from the list of observers of this object.
     *
     * @param   o   the observer to be deleted.
     */
    public void deleteObserver(Observer o) {
        observers.removeElement(o);
    }

    /**
     * Clears the observer list so that this object no longer has any observers.
     */
    protected void deleteObservers() {
        observers.removeAllElements();
    }
 
    /**
     * Notifies all observers on a new thread.
     */
    public void notifyObservers() {
    	// Each call starts a new thread, so update runs off the caller's thread. Overlapping
    	// notifications can run concurrently. The Notifier walks the live observers Vector, not a
    	// copy, so adding or removing observers during a run affects that run.
    	Thread t = new Thread(new Notifier(observers, this));
    	t.start();
    }

    /**
     * Notifies observers synchronously.
     */
    public void notifyObserversSync() {
        // Runs each update on the caller's thread before returning.
        Enumeration e = observers.elements();
        while (e.hasMoreElements()) {
            Observer observer = (Observer) e.nextElement();
            if (observer != null) {
            	try {
					observer.update(this);
				} catch (Exception e1) {
					Log.exception(observer, e1);
				} catch (Error err) {
					Log.log(Log.OBSERVERABLE_DATA | Log.ERROR,  "Caught error during notify: " + err.toString());
				}
            }
            else {
            	Log.log(Log.OBSERVERABLE_DATA | Log.WARNING,  "Attempting to update null observer!");
            }
        }
    }

	static class Notifier implements Runnable {
		Vector observers;
		ObservableData data;
		
		public Notifier(Vector v, ObservableData d) {
			observers = v;
			data = d;
		}
		public void run() {
	        Enumeration e = observers.elements();
	        while (e.hasMoreElements()) {
	        	Observer observer = (Observer)e.nextElement();
	        	if (observer != null) {
		        	try {
						observer.update(data);
					} catch (Exception exception) {
						Log.exception(observer, exception);
					} catch (Error er) {
						Log.log(Log.OBSERVERABLE_DATA | Log.ERROR,  "Caught error during notify: " + er.toString());
					}
	        	}
	        	else {
	            	Log.log(Log.OBSERVERABLE_DATA | Log.WARNING,  "Attempting to update null observer!");
	            }
	        }
		}
	}

    /**
     * Public and shared by reference with every Notifier.
     */
    public Vector observers = new Vector();

}
