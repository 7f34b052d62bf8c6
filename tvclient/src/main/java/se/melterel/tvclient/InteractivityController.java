/*
 * Routes interactivity events in the TV client: it listens on the NotificationCenter for "clicked"
 * and "INTERACTIVITY_DONE" notifications and, as an Observer, for changes to InteractivityData. A
 * click runs each anchor command of the clicked view through processUserdialogCommand, follows any
 * anchor link, then shows the next queued root user dialog. Root user dialogs appear one at a time
 * in the window held in rootUserDialogWindow, which several commands close. Blocking network work
 * while the user waits is wrapped between showWaitWindow and closeWaitWindow, which share the
 * single waitWindow field.
 */
package se.melterel.tvclient;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Content;
import se.melterel.tvclient.data.CurrentContent;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.data.interactivity.InteractivityData;
import se.melterel.tvclient.data.interactivity.OneInteractivity;
import se.melterel.tvclient.gui.interactivity.FullScreenSVGWindow;
import se.melterel.tvclient.gui.interactivity.SVGWindow;
import se.melterel.tvclient.gui.screen.wait.WaitWindow;
import se.melterel.tvclient.gui.userdialog.AnchorContainerView;
import se.melterel.tvclient.gui.userdialog.Command;
import se.melterel.tvclient.gui.userdialog.UserDialogContainerView;
import se.melterel.tvclient.gui.userdialog.UserDialogView;
import se.melterel.tvclient.notificationcenter.Notification;
import se.melterel.tvclient.notificationcenter.NotificationCenter;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * Implements the data Observer so it can watch ObservableData; update acts only on
 * InteractivityData and ignores every other kind.
 */
public class InteractivityController implements Observer {

	/**
	 * Window of the root user dialog on screen, or null when none is shown; update checks this to
	 * decide whether a queued root dialog may be shown now.
	 */
	private SVGWindow rootUserDialogWindow = null;
	/**
	 * At most one wait window is referenced here; showWaitWindow closes any earlier one before
	 * opening a new one.
	 */
	private WaitWindow waitWindow = null;
	/**
	 * Supplies the full and split screen handlers, the screen windows and the handling of
	 * closeApp, browse, download and go.
	 */
	private Controller controller = null;
	/**
	 * URL prefix set by setBlockedSVG; the next root dialog whose URL starts with it is dropped
	 * and the prefix cleared, so a block affects one dialog only.
	 */
	private String blockedSVG;
	
	/**
	 * Registered in the constructor for "clicked" notifications sent by user dialog views.
	 */
	class ButtonResponse implements se.melterel.tvclient.notificationcenter.Observer
	{
		public void notifiedWithNotification(Notification notification){
			Log.log(Log.INTERACTIVITY, "Receiving notification from: " + notification.object() + " : " + notification.name());	
			String name = notification.name();
			// Only the clicked notification is acted on; any other name is ignored, including the
			// pending root dialog check.
			if(name == "clicked")
			{
				if( (notification.object() != null) && (notification.object() instanceof UserDialogContainerView) )
				{
					UserDialogContainerView b = (UserDialogContainerView)notification.object();
					Log.log(Log.INTERACTIVITY, "Processing command vector for " + b + ": " + b.getAnchorCommands());
					Command c = null;
					// Commands run in vector order; the view's root flag makes closeDialog act on
					// the root window instead of the full and split screen windows.
					for(int x = 0; x<b.getAnchorCommands().size(); x++)
					{
						c = (Command) b.getAnchorCommands().elementAt(x);
						processUserdialogCommand(c, b, b.getUserDialogView().isMtvRootUserDialog());
					}
					
					// Pauses 300 ms after the commands and before the anchor link is followed.
					Utils.sleep(300);
					// Only an AnchorContainerView carries an xlink; other container views stop
					// after their commands.
					if (notification.object() instanceof AnchorContainerView)
					{
						AnchorContainerView a = (AnchorContainerView)notification.object();
						String url = a.getXLink();
						// A null or empty link triggers no request; otherwise the URL is processed
						// behind a wait window.
						if(url != null && url.length() >0)
						{
							showWaitWindow();
							Log.log(Log.INTERACTIVITY, "Processing href url: " + url);
							ServiceRegistry.instance().getComm().processUrl(url);
							closeWaitWindow();
						}
											
					}
				}
				// Runs for every clicked notification, even when the sender is not a container
				// view, so a queued root dialog appears once the click is handled.
				lookForPendingRootUserDialogs();
			}
		}
	}
	
	/**
	 * Registered for INTERACTIVITY_DONE; the notifying thread stays in
	 * requestInteractivityFromServer until the download succeeds.
	 */
	class AdControllerResponse implements se.melterel.tvclient.notificationcenter.Observer
	{
		public void notifiedWithNotification(Notification notification){
			Log.log(Log.INTERACTIVITY, "Ending interactivity: " + notification.object() + " : " + notification.name());	
			//block here, that is, this call will block but that's ok
			requestInteractivityFromServer();
		}
	}
	
	/**
	 * Returns at once when no interactivity URL is configured; otherwise retries every 5 seconds
	 * until the two-argument processUrl returns true.
	 */
	private void requestInteractivityFromServer(){
		//get interactivity url. If it's null, do not request interactivity.
		String interactivityUrl = ServiceRegistry.instance().getDataProvider().getConfig().getInteractivityRequestUrl();
		if( interactivityUrl != null ){
			Log.log(Log.INTERACTIVITY, "requestInteractivityFromServer, url: " + interactivityUrl);
			while( !ServiceRegistry.instance().getComm().processUrl(interactivityUrl, 0) ){
				Log.log(Log.INTERACTIVITY | Log.ERROR, "Failed downloading interactivity, will try again soon: " + interactivityUrl);
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}		
	}

	
	/**
	 * Shows the next queued root dialog if any exist; called after a click, after closing a root
	 * dialog and after a redirect, since update only shows one when no root window is open.
	 */
	private void lookForPendingRootUserDialogs()
	{
		boolean pendingRootUserDialogsExist = ServiceRegistry.instance().getDataProvider().getInteractivityData().hasPendingRootUserDialogs();
		if(pendingRootUserDialogsExist)
		{
			UserDialogView udView = ServiceRegistry.instance().getDataProvider().getInteractivityData().getNextRootUserDialog();
			processRootUserDialog(udView);
		}
	}
	
	/**
	 * When root dialogs are queued and none is displayed, the next is shown; otherwise the next
	 * interactivity becomes the current interactivity context. While a root window is open, queued
	 * dialogs wait for lookForPendingRootUserDialogs.
	 */
	public void update(ObservableData data)
	{
		if(data instanceof InteractivityData)
		{
			Log.log(Log.INTERACTIVITY, "*Updating interactivity since the InteractivityData has changed.");	
			InteractivityData iData = (InteractivityData)data;
			if(iData != null)
			{
				if(iData.hasPendingRootUserDialogs() && (isDisplayingRootUserDialog() == false))
				{
					UserDialogView udv = iData.getNextRootUserDialog();
					processRootUserDialog(udv);			
				}
				else
				{						
					OneInteractivity nextInteractivity = iData.getNextInteractivity();
					ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().setCurrentInteractivityContext(nextInteractivity);
				}
			}
		}
	}
	
	/**
	 * Opens a wait window that stays until closeWaitWindow; every caller pairs the two calls
	 * around its blocking work.
	 */
	private void showWaitWindow(){

		if (waitWindow != null) {
			waitWindow.close();
			waitWindow = null;
		}
		waitWindow = new WaitWindow();
		waitWindow.setAutoClose(false);
		waitWindow.makeKeyAndOrderFront();
	}
	
	/**
	 * Does nothing when no wait window is open, so it can be called unconditionally.
	 */
	private void closeWaitWindow(){
		if (waitWindow != null) {
			waitWindow.close();
			waitWindow = null;
		}
	}
	
	/**
	 * Both observers are registered on the default center while the controller is built, so clicks
	 * are handled from then on.
	 */
	public InteractivityController(Controller c)
	{
		controller = c;
		NotificationCenter.defaultCenter().addObserver(new ButtonResponse(), "clicked", null);
		NotificationCenter.defaultCenter().addObserver(new AdControllerResponse(), "INTERACTIVITY_DONE", null);
	}
	
	/**
	 * Synchronized on this controller so calls from the click observer and from update do not
	 * interleave. A null view is ignored; a view matching blockedSVG consumes the block and
	 * returns before its root commands run. A view with no subviews opens no window but its root
	 * commands still run.
	 */
	private synchronized void processRootUserDialog(UserDialogView udView){
		if(udView == null)
			return;
		Log.log(Log.INTERACTIVITY, "Trying to show root userdialog: " + udView + " from url: " + udView.getUrl() + " current block: " + blockedSVG);
		if (udView.getUrl() != null && blockedSVG != null && udView.getUrl().startsWith(blockedSVG)){
			blockedSVG = null;
			return;
		}
		else{// do only open the window if we have any subviews to render		
			if(udView.getSubviews() != null && udView.getSubviews().size() > 0){
				// The new window is brought to the front and displayed before the previous root
				// window is closed.
				SVGWindow oldRootUserDialogWindow = rootUserDialogWindow;
				rootUserDialogWindow = new FullScreenSVGWindow(udView);
				rootUserDialogWindow.makeKeyAndOrderFront();
				rootUserDialogWindow.display();
				if(oldRootUserDialogWindow != null)
					oldRootUserDialogWindow.close();
			}
		}
		// Root commands run with the root flag set, so a closeDialog among them closes
		// rootUserDialogWindow and then shows the next queued dialog.
		Vector v = udView.getRootCommands();
		if(v != null){
			Command c = null;
			for(int x=0; x<v.size(); x++){
				c = (Command)v.elementAt(x);
				Log.log(Log.INTERACTIVITY, "Processing root command in \"head less\" user dialog: " + c.getCommand());
				processUserdialogCommand(c, null, true);
			}
		}		
	}
	

	/**
	 * Sets the one-shot prefix checked by processRootUserDialog; the prefix stays until a matching
	 * root dialog arrives.
	 */
	public void setBlockedSVG(String blockedSVG) {
		this.blockedSVG = blockedSVG;
	}
	
	/**
	 * Runs a dialog's root commands as non-root, so closeDialog here closes full or split screen
	 * interactivity rather than the root window; a null view or null command vector does nothing.
	 */
	public void processUserDialogRootCommmands(UserDialogView userDialogView)
	{
		if(userDialogView != null)
		{
			Vector v = userDialogView.getRootCommands();
			if(v != null)
			{
				Command c = null;
				for(int x=0; x<v.size(); x++)
				{
					c = (Command)v.elementAt(x);
					Log.log(Log.INTERACTIVITY, "Processing Root command in Interactivitycontroller: " + c.getCommand());
					processUserdialogCommand(c, null, false);		
				} 					
			}
		}
	}

	/*
	 * Processes UserDialog commands sent to the client
	 */
	public void processUserdialogCommand(Command dlgCommand, UserDialogContainerView udContainerView, boolean isRootUserDialog){
		try{
			Log.log(Log.INTERACTIVITY, " ----------Processing command in interactivityController: " + dlgCommand.getCommand());			
			String command = dlgCommand.getCommand();
			if(command != null && command.length() > 0) {
				if(command.equals("mtv:closeDialog")) {
					if(isRootUserDialog){
						if(rootUserDialogWindow != null){								
							rootUserDialogWindow.close();
							rootUserDialogWindow = null;
						}	
						lookForPendingRootUserDialogs();
					}else{
						// Full screen is closed first and split screen too if it is also showing;
						// with no full screen, only split screen is closed.
						if(controller.getFullScreenInteractivityHandler().isDisplayingFullScreenInteractivity()){
							controller.getFullScreenInteractivityHandler().closeWindow();
							if(controller.getSplitScreenInteractivityHandler().isDisplayingSplitScreenInteractivity()){
								controller.getSplitScreenInteractivityHandler().closeWindow();
							}
						}else if(controller.getSplitScreenInteractivityHandler().isDisplayingSplitScreenInteractivity()){
							controller.getSplitScreenInteractivityHandler().closeWindow();
						}
					}
				}
				else if(command.equals("mtv:closeApp"))
				{
					// closeApp is delegated first and the root window closed afterwards; browse
					// and download below close it first.
					if(controller != null)
					{
						showWaitWindow();
						controller.processUserdialogCommand(dlgCommand);
						closeWaitWindow();
					}
					if(rootUserDialogWindow != null) {
						rootUserDialogWindow.close();
						rootUserDialogWindow = null;
					}
				}
				else if (command.equals("mtv:browse") || command.equals("mtv:download")) {

					if(rootUserDialogWindow != null)
					{
						rootUserDialogWindow.close();
						rootUserDialogWindow = null;
					}
					if(controller != null)
					{
						showWaitWindow();
						controller.processUserdialogCommand(dlgCommand);
						closeWaitWindow();
					}
				}
				else if(command.equals("mtv:go"))
				{
					if(controller != null)
					{
						showWaitWindow();
						controller.processUserdialogCommand(dlgCommand);
						closeWaitWindow();
					}
				}
				else if(command.equals("mtv:redirect"))
				{
					String url = dlgCommand.getAttribute("xlink:href");
					String appendUrl = dlgCommand.getAttribute("appendUrl");
					
					if(url != null && url.length() > 0) {
						if(udContainerView != null && appendUrl != null){
							String textFromTextarea = udContainerView.getTextareaText(appendUrl);
							if(textFromTextarea != null){
								url += Utils.urlEncodeString(textFromTextarea);
							}
						}
						showWaitWindow();
						ServiceRegistry.instance().getComm().processUrl(url);
						closeWaitWindow();
						// The redirect response may have queued new root dialogs, so the queue is
						// checked right after.
						lookForPendingRootUserDialogs();
					}
				}
				else if(command.equals("mtv:switchOrPurchaseChannel"))
				{		
					String cId = dlgCommand.getAttribute("channelId");
					// The literal "current_content_id" stands for the id of the content now
					// playing.
					if("current_content_id".equals(cId)){
						cId = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent().getCurrentContent().getId();
					}
					
					try{
						if(cId != null && cId.length() > 0){ 
							Channel c = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(cId);
							CurrentContent cc = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent();
							if(cc != null && c != null){
								if(rootUserDialogWindow != null){
									rootUserDialogWindow.close();
									rootUserDialogWindow = null;
								}	
								// Any result other than 3 brings the TV screen to the front; with
								// 3 the current window is left as it is.
								int result = cc.requestContentSwitch(c);
								if (result != 3) {
									controller.getTvScreenWindow().makeKeyAndOrderFront();
								}							
							}
						}
						else{
							Log.log(Log.ERROR, "could not switch channel, channelId = null");
							}
					}catch (Exception e) {
						Log.exception(this,e);
					}
				}
				else if(command.equals("mtv:fastSwitchChannel"))
				{		
					String cId = dlgCommand.getAttribute("channelId");
					
					try{
						if(cId != null && cId.length() > 0){
							Content c = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(cId);
							CurrentContent cc = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent();
							if(cc != null && c != null){
								// Unlike switchChannel, this neither makes the channel visible nor
								// compares codec or token types; it only chooses between a normal
								// switch and a restart of a stopped player.
								if(ServiceRegistry.instance().getPlayer().isRunning()){
									//perform a normal content switch
									cc.performContentSwitch(c);
								}
								else{
									//player is stopped so we need to perform a special sequence of commands to restart stream.
									cc.restartStreamDueToStoppedPlayer(c);
								}								
							}
						}
						else{
							Log.log(Log.ERROR, "could not switch channel, channelId = null");
							}
					}catch (Exception e) {
						Log.exception(this,e);
					}
				}				
				else if(command.equals("mtv:switchChannel"))
				{		
					String cId = dlgCommand.getAttribute("channelId");
					
					try{
						if(cId != null && cId.length() > 0){
							Channel c = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(cId);
							CurrentContent cc = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent();
							if(cc != null && c != null){
								// Make sure we can view the channel 
								if(c.isUserVisible() == false){
									c.setUserVisible(true);
								}
								if(ServiceRegistry.instance().getPlayer().isRunning()){
									// If player uses the wrong codec or token type, we'll need to restart stream
									if(cc.getCurrentContent() == null ||
											(c.getCodecType().equals(((Channel)cc.getCurrentContent()).getCodecType()) &&
													c.getTokenType().equals(((Channel)cc.getCurrentContent()).getTokenType()))){
										//perform a normal content switch
										cc.performContentSwitch(c);
									}
									else{
										//player needs to be restarted.										 
										cc.restartStreamDueToDifferentCodecOrTokenTypes(c);
									}									
								}
								else{
									//player is stopped so we need to perform a special sequence of commands to restart stream.
									cc.restartStreamDueToStoppedPlayer(c);
								}
							}
						}
						else{
							Log.log(Log.ERROR, "could not switch channel, channelId = null");
							}
					}catch (Exception e) {
						Log.exception(this,e);
					}
				}
				else if(command.equals("mtv:startPlayer"))
				{
					String cId = dlgCommand.getAttribute("channelId");
					try{
						if(cId != null && cId.length() > 0){ 
							Channel c = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(cId);
							CurrentContent cc = ServiceRegistry.instance().getDataProvider().getConfig().getCurrentContent();
							if(cc != null && c != null){
								// Make sure we can view the channel 
								if(c.isUserVisible() == false){
									c.setUserVisible(true);
								}
								
								// Optional displayText and token are stored in the config before
								// switching; a token also flags the player for restart so the
								// switch uses it.
								String displayText = dlgCommand.getAttribute("displayText");
								if(displayText != null && displayText.length() > 0){
									ServiceRegistry.instance().getDataProvider().getConfig().setDisplayText(displayText);
								}
								
								String token = dlgCommand.getAttribute("token");
								if(token != null && token.length() > 0){
									ServiceRegistry.instance().getDataProvider().getConfig().setToken(token);
									ServiceRegistry.instance().getPlayer().setPlayerNeedsRestart();									
								}
								
								//start the correct stream
								cc.performContentSwitch(c);
							}
						}
						else{
							Log.log(Log.ERROR, "could not switch channel, channelId = null");
							}
					}catch (Exception e) {
						Log.exception(this,e);
					}
					
				}
				else if(command.equals("mtv:stopPlayer"))
				{
					try{
						// Flags the player for restart after stopping it, so the next content
						// switch starts the stream anew.
						ServiceRegistry.instance().getPlayer().stopPlayer();
						ServiceRegistry.instance().getPlayer().setPlayerNeedsRestart();
					}catch (Exception e) {
						Log.exception(this,e);
					}
				}
				else if(command.equals("mtv:event"))
				{		
					String url = dlgCommand.getAttribute("xlink:href");
					if(url != null && url.length() > 0){
						// A "#" link names an event in the current interactivity, e.g. "#e1"
						// activates "e1" as a banner or other context event; root dialogs ignore
						// such links. Any other link is fetched behind a wait window.
						if (url.startsWith("#")) {
							if(!isRootUserDialog){
								String eventId = url.substring(1);
								if(ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().isCurrentInteractivityContextBanner()){
									ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().activateBannerContextEvent(eventId);
								}else{
									ServiceRegistry.instance().getDataProvider().getCurrentInteractivityEvent().activateOtherContextEvent(eventId);
								}	
							}						
						} else {
							showWaitWindow();
							ServiceRegistry.instance().getComm().processUrl(url);	
							closeWaitWindow();
						}	
					}
				}
				else if(command.equals("mtv:notify"))
				{						
					final String url = dlgCommand.getAttribute("xlink:href");
					if(url!=null){										
						// Fetched on its own thread with the response discarded, so the caller
						// does not wait.
						new Thread(){public void run(){ServiceRegistry.instance().getComm().getByteArray(url);}}.start();
					}
					
				}
				else if(command.equals("mtv:update"))
				{
					String db = dlgCommand.getAttribute("db");
					// Only db equal to "contentInfo", ignoring case, reloads the language-specific
					// content info URL; other values do nothing.
					if("contentInfo".equalsIgnoreCase(db)){
						ServiceRegistry.instance().getComm().processUrl(ServiceRegistry.instance().getDataProvider().getConfig().getContentInfoUrlWithLang(), 0);								
					}
				}
				else if(command.equals("mtv:key"))
				{
					String name = dlgCommand.getAttribute("name");
					String value = dlgCommand.getAttribute("value");
					String store = dlgCommand.getAttribute("store");
					
					// A missing or empty value removes the key from the local configuration only;
					// a non-empty value is added to the comm layer.
					if(value == null || "".equals(value)){
						ServiceRegistry.instance().getLocalConfiguration().removeInteractivityKey(name);
					}else{
						ServiceRegistry.instance().getComm().addKey(name, value);
					}
					
					// The key is also stored locally only when store is "true", ignoring case, and
					// the value is non-empty.
					if("true".equalsIgnoreCase(store) && value != null && !"".equals(value)){
						ServiceRegistry.instance().getLocalConfiguration().addInteractivityKey(name, value);
					}
				}
				else if(command.equals("mtv:sms"))
				{						
					String xlinkHrefId = dlgCommand.getAttribute("xlink:href");
					String smsText = dlgCommand.getAttribute("prefix");
					String msisdn = dlgCommand.getAttribute("msisdn");
					String textFromTextarea = null;
					if(udContainerView != null && xlinkHrefId != null){
						textFromTextarea = udContainerView.getTextareaText(xlinkHrefId);
					}
			
					// Needs an msisdn and at least one of prefix or textarea text; otherwise
					// nothing is sent.
					if(msisdn != null && msisdn.length() > 0 && (smsText != null || textFromTextarea != null))
					{
						MessageConnection conn = null;
						
						try{
							showWaitWindow();
							// Prefix and textarea text are each trimmed and joined by one space,
							// e.g. prefix " VOTE " and text "12 " give "VOTE 12"; without textarea
							// text the message is just "VOTE".
							smsText = (smsText == null) ? "" : smsText.trim();
							smsText = ( (textFromTextarea == null) ? (smsText + "")
									: ( smsText + " " + textFromTextarea.trim()) ).trim();
							
						    String address = "sms://" + msisdn;
						    conn = (MessageConnection) Connector.open(address);

						    TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);	    
						    msg.setPayloadText( smsText );
						    conn.send(msg);
						    
						    Log.log(Log.INTERACTIVITY, "SMS sent to: '" + msisdn + "' with text: '" + msg.getPayloadText() + "'");
						}
						catch (Exception e) {
							Log.exception(this,e); 
						}
						finally{
							// Runs whether sending succeeds or fails, so the wait window and the
							// connection are closed either way.
							closeWaitWindow();
							if(conn != null) {
								conn.close();
							}
						}					
					}
				}
				else if(command.equals("mtv:gotoScreen"))
				{
					String screen = dlgCommand.getAttribute("screen");
					String focus = dlgCommand.getAttribute("focus");
					
					// The root window is closed even when the screen attribute is missing or
					// unknown.
					if(rootUserDialogWindow != null) {
						rootUserDialogWindow.close();
						rootUserDialogWindow = null;
					}
					
					if(screen != null && screen.length() > 0)
					{
						// For channels the list scrolls to the channel named by focus when it
						// exists, then the channels window comes to the front.
						if("channels".equals(screen)){								
							if(focus != null){
								Channel c = ServiceRegistry.instance().getDataProvider().getChannelList().getChannel(focus);
								if(c != null){
									controller.getChannelsWindow().scrollToChannel(c);
								}
							}
							controller.getChannelsWindow().makeKeyAndOrderFront();
						}
						else if("tv".equals(screen)){
							controller.getTvScreenWindow().makeKeyAndOrderFront();
						}
						else if("shop".equals(screen)){
							Folder f = null;
							if(focus != null){
								f = ServiceRegistry.instance().getDataProvider().getFolderList().getFolder(focus);
							}
							// A shop focus naming an existing folder opens that pack's window;
							// otherwise the store start window opens.
							if(f != null){
								controller.getStoreController().getPackWindow(f).makeKeyAndOrderFront();
							}
							else{
								controller.getStoreController().getStartWindow().makeKeyAndOrderFront();
							}
						}
						else if(screen.equals("about")) {
							// Loaded asynchronously, so no wait window is shown for it.
							ServiceRegistry.instance().getComm().processUrlASync("res://about.xml");
						}

					}
				}
			}
		}catch (Exception e) {
			Log.exception(this,e);
		}
	}
	
	/**
	 * True exactly when a root user dialog window is referenced; update uses it to hold queued
	 * dialogs back.
	 */
	private boolean isDisplayingRootUserDialog() {
		if(rootUserDialogWindow != null) {
			return true;
		}
		return false;
	}
}
