/*
 * Pairs a dialog element name with its table of attributes, which callers read back one key at a
 * time.
 */
package se.melterel.tvclient.gui.userdialog;

import java.util.Hashtable;

public class Command
{
	private String element = null;
	private Hashtable attributes = null;

	public Command(String element, Hashtable attributes)
	{
		this.element = element;
		this.attributes  = attributes;
	}

	/**
	 * Builds a new table holding argument under the key xlink:href.
	 */
	public Command(String element, String attribute, String argument)
	{
		this.element = element;
		
		attributes = new Hashtable();
		attributes.put("xlink:href", argument);
	}

	public String getCommand() { return element; }
	
	/**
	 * Returns null when no table is set or the key is absent.
	 */
	public String getAttribute(String attr)
	{
		if(attributes != null)
			return (String)attributes.get(attr);
		return null;
	}
	
	public void setAttributes(Hashtable attrs)
	{
		attributes = attrs;
	}
	
	
	public String toString()
	{
		// The table's own toString lists the attributes.
		return "Command " + element + " attributes: " + attributes;
	}
}
