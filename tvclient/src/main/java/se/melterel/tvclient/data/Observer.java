/*
 * Callback that ObservableData invokes, passing itself, when it notifies observers.
 */
package se.melterel.tvclient.data;

public interface Observer {

	public void update(ObservableData o);
}
