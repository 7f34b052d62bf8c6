/*
 * A dialog container that only records id, display and focusable values for other code. Display is
 * stored without changing any view, and clicks keep the notification action from
 * UserDialogContainerView.
 */
package se.melterel.tvclient.gui.userdialog;

public class GroupContainerView extends UserDialogContainerView
{
	public final static String ACTION = "clicked";
	private String id = null; 
	private String display = null;
	private boolean focusable = false;

	public GroupContainerView()
	{
	}
	

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}


	public boolean isFocusable() {
		return focusable;
	}


	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}
	
	
	
}
