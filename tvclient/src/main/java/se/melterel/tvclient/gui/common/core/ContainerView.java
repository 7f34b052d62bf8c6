/*
 * A View subclass that adds nothing and only calls the View constructor.
 */
package se.melterel.tvclient.gui.common.core;

public class ContainerView extends View 
{ 
    public ContainerView()
    {
	    super();
    }
}
