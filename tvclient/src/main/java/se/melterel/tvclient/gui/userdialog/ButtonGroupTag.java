/*
 * Groups views under a display state: setting display to none deactivates every collected view,
 * and any other value activates them.
 */
package se.melterel.tvclient.gui.userdialog;

import java.util.Vector;

import se.melterel.tvclient.gui.common.core.View;

public class ButtonGroupTag
{
	private String id = null;
	private String display = null;
	private String state = null;

	private Vector tagContent = null;
	
	public ButtonGroupTag()
	{
		
	}
	
	/**
	 * Appends the view and creates the vector lazily; duplicates are kept.
	 */
	public void setTagContent(View v)
	{
		if(tagContent == null)
			tagContent = new Vector();
		
		tagContent.addElement(v);
	}
	
	/**
	 * Returns null until the first view is added.
	 */
	public Vector getTagContent()
	{
		return tagContent;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
		
		// Views added after this call keep their own active state until display is set again.
		if(tagContent != null){
			for(int i=0; i<tagContent.size(); i++){
				
				if(display.equals("none")){
					((View)tagContent.elementAt(i)).setActive(false);
				}	
				else{
					((View)tagContent.elementAt(i)).setActive(true);
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
