package se.melterel.tvclient.gui.statusbar;

import se.melterel.tvclient.gui.windowing.Window;

public class StatusBarController
{
	private Window statusWindow = new Window();
	
	public StatusBarController()
	{
		
	}
	
	/**
	 * Creates and retuns a statusbar  window 
	 */
	public Window createWindow()
	{
		// Each call replaces the held window, so hide, show and display act only on the most
		// recently created one.
		statusWindow = new Window();

		// The status bar never becomes the key window, so key input stays with other windows.
		statusWindow.setCanBecomeKeyWindow(false);
		statusWindow.setContentView(new StatusBarView());
		return statusWindow;		
	}
	
	/**
	 * Hide the status bar window
	 */
	public void hide()
	{
		if(statusWindow != null)
			statusWindow.orderOut();
	}

	/**
	 * Display the statusbar
	 */
	public void show()
	{
		if(statusWindow != null)
			statusWindow.orderBack();
	}
	
	/**
	 Forces a re-paint of the status bar-window.
	 */
	public void display()
	{
		statusWindow.display();
	}
}
