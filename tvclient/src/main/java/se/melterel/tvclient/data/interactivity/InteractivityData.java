/*
 * Keeps a first-in, first-out queue of interactivity items, a second queue of root user dialog
 * views, and the interactivity currently in use, for observers of this data. Items are appended at
 * the tail and taken from index 0 by the getNext methods, which remove what they return and give
 * null once a queue is empty. None of the setters or queue methods notify observers; callers call
 * letObserversKnow after a change they want seen.
 */
package se.melterel.tvclient.data.interactivity;

import java.util.Vector;

import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.gui.userdialog.UserDialogView;

public class InteractivityData extends ObservableData
{
	private Vector interactivityQueue;
	private Vector rootUserDialogQueue;
	
	private OneInteractivity currentInteractivity;
	
	public InteractivityData()
	{
		interactivityQueue = new Vector();
		rootUserDialogQueue = new Vector();
		currentInteractivity = null;
	}
	
	public void setCurrentInteractivity(OneInteractivity iDialog)
	{
		currentInteractivity = iDialog;
	}

	public OneInteractivity getCurrentInteractivity()
	{
		return currentInteractivity;
	}

	/**
	 * Returns the live vector, so changes made through it alter the queue itself.
	 */
	public Vector getInteractivityQueue()
	{
		return interactivityQueue;
	}

	public OneInteractivity getNextInteractivity()
	{
		OneInteractivity next = null;
		if (interactivityQueue.size() > 0)
		{
			next = (OneInteractivity) interactivityQueue.elementAt(0);
			interactivityQueue.removeElementAt(0);
		}
		return next;
	}
	
	public void addOneInteractivity(OneInteractivity interactivityDialog)
	{
		interactivityQueue.addElement(interactivityDialog);
	}
	
	public void addRootUserDialog(UserDialogView udv)
	{
		rootUserDialogQueue.addElement(udv);
	}
	
	public boolean hasPendingRootUserDialogs()
	{
		if (rootUserDialogQueue.size() > 0)
			return true;
		return false;
	}
	
	public UserDialogView getNextRootUserDialog()
	{
		UserDialogView next = null;
		if (rootUserDialogQueue.size() > 0)
		{
			next = (UserDialogView) rootUserDialogQueue.elementAt(0);
			rootUserDialogQueue.removeElementAt(0);
		}
		return next;
	}
	
	public void letObserversKnow()
	{
		notifyObservers();
	}
}
