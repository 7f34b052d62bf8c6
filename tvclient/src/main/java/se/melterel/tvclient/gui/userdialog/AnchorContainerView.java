/*
 * An anchor view holding a link target, which can be extended with the value a user typed into a
 * text box of the enclosing dialog.
 */
package se.melterel.tvclient.gui.userdialog;

import se.melterel.tvclient.gui.InputBoxView;
import se.melterel.tvclient.util.Utils;

public class AnchorContainerView extends UserDialogContainerView
{
	public final static String ACTION = "clicked";
	protected String xLink = "";
	private String mtvAttribute = null;
	private String mtvXlink = null;


	public AnchorContainerView(){
		
	}
	
	public void setXLink(String xLink){
		this.xLink = xLink;
	}

	/**
	 * Appends mtvAttribute=<URL-encoded box text>. It picks the box by mtvXlink minus its first
	 * character, and uses & or ? depending on whether the link already has a query. For example,
	 * link a.svg?x=1, attribute q, mtvXlink #name and text tv give a.svg?x=1&q=tv. The stored link
	 * never changes, and an empty box returns it as is.
	 */
	public String getXLink(){
		String toReturn = xLink;

		if(mtvAttribute != null && mtvXlink != null && 
				mtvAttribute.length()>0 && mtvXlink.length()>0){
			UserDialogView svg=  getUserDialogView();
		
			if (svg != null){
								
				InputBoxView box = (InputBoxView) svg.getTextAreaMap().get(mtvXlink.substring(1));
				if(box != null && box.getText() != null && box.getText().length() > 0){
					if (toReturn.indexOf('?') != -1)
						toReturn = toReturn + "&" + mtvAttribute + "=" + Utils.urlEncodeString(box.getText());
					else
						toReturn = toReturn + "?" + mtvAttribute + "=" + Utils.urlEncodeString(box.getText());
				}
			}
		}
		return toReturn;
	}

	public void setMtvAttribute(String mtvAttribute){
		this.mtvAttribute = mtvAttribute;
	}

	public void setMtvXlink(String mtvXlink){
		this.mtvXlink = mtvXlink;
	}

	

}
