/*
 * Builds a UserDialogView from a pull-parser stream of a userDialog document: SVG-style shapes and
 * text are drawn, and "mtv:" tags become commands. The parse method walks the events in one loop.
 * Start tags create views or commands, and some of them make a new current container: the svg
 * root, "a" anchors, soft keys and outer groups. End tags attach the finished container and return
 * to its parent, and text events fill in the text or textArea element opened last. Commands go
 * through addCommand, either to the current container or to a root list that is handed to the
 * dialog at the end. Placeholder text goes through getTextFromVariable and variableReplace before
 * it is shown.
 */
package se.melterel.tvclient.network.protocols;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import se.melterel.tvclient.RichMediaMIDlet;
import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.Folder;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.EllipseView;
import se.melterel.tvclient.gui.InputBoxView;
import se.melterel.tvclient.gui.LineView;
import se.melterel.tvclient.gui.RectView;
import se.melterel.tvclient.gui.common.ImageView;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.ContainerView;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.GraphicUtils;
import se.melterel.tvclient.gui.position.Point;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.userdialog.AnchorContainerView;
import se.melterel.tvclient.gui.userdialog.ButtonGroupTag;
import se.melterel.tvclient.gui.userdialog.Command;
import se.melterel.tvclient.gui.userdialog.GroupContainerView;
import se.melterel.tvclient.gui.userdialog.PolylineView;
import se.melterel.tvclient.gui.userdialog.UserDialogContainerView;
import se.melterel.tvclient.gui.userdialog.UserDialogView;
import se.melterel.tvclient.notificationcenter.Notification;
import se.melterel.tvclient.notificationcenter.NotificationCenter;
import se.melterel.tvclient.util.Log;

/**
 * Keeps the dialog, the current container and the root commands in fields, so getUserDialog
 * returns null until parse has seen a userDialog or svg start tag.
 */
public class UserDialogProtocol extends Protocol {

	/**
	 * Values for the local tag variable in parse: only TAG_TEXT and TAG_TEXTAREA change what a
	 * later TEXT event does, and every end tag sets the value back to TAG_UNKNOWN.
	 */
	public static final int TAG_UNKNOWN						= 0;
	public static final int TAG_SHOW_EVENT					= 2;
	public static final int TAG_CLOSE_DIALOG				= 3;
	public static final int TAG_CLOSE_APP					= 4;
	public static final int TAG_REDIRECT					= 5;
	public static final int TAG_BROWSE						= 6;
	public static final int TAG_SWITCH_CHANNEL				= 7;
	public static final int TAG_GOTO_SCREEN					= 8;
	public static final int TAG_EVENT						= 9; 
	public static final int TAG_SMS							= 10; 
	public static final int TAG_RESTART_RTSP				= 11; 
	public static final int TAG_STOP_PLAYER					= 12;
	public static final int TAG_FAST_SWITCH_CHANNEL			= 13; 
	public static final int TAG_SWITCH_OR_PURCHASE_CHANNEL 	= 14;
	public static final int TAG_KEY							= 15;
	public static final int TAG_NOTIFY						= 16; 
	public static final int TAG_UPDATE						= 17;
	public static final int TAG_LEFTSOFTKEY					= 18; 
	public static final int TAG_RIGHTSOFTKEY				= 19;
	public static final int TAG_HEADER_TEXT					= 20;

	/**
	 * Codes from 100 up are used for the shape and structure elements, and codes below 100 for
	 * commands and dialog settings.
	 */
	public static final int TAG_SVG							= 100;
	public static final int TAG_RECT						= 101;
	public static final int TAG_TEXT						= 102;
	public static final int TAG_A							= 103;
	public static final int TAG_LINE						= 104;
	public static final int TAG_ELLIPSE						= 105;
	public static final int TAG_POLYLINE					= 106;
	public static final int TAG_IMAGE						= 107;
	public static final int TAG_TEXTAREA					= 108;
	public static final int TAG_MTV_LINKPARAMETER			= 109;
	public static final int TAG_MTV_BROWSE					= 110;
	public static final int TAG_GROUP						= 111;
	public static final int TAG_ERROR_CHANNELSWITCH			= 112;
	public static final int TAG_USER_DIALOG					= 113;
	
	/**
	 * the currently parsed container
	 */
	private ContainerView currentContainer 	= null;
	/**
	 * the root userdialog
	 */
	private UserDialogView userDialogView 	= null;
	
	/**
	 * Collects the commands parsed while the current container is not a UserDialogContainerView;
	 * parse hands this vector to the dialog once it has finished.
	 */
	private Vector rootCommandsVector = new Vector();
	
	/**
	 * Copied onto the dialog only when a userDialog start tag creates it, so a dialog created only
	 * by svg gets no url; it is null with the no-argument constructor.
	 */
	private String url;
	
	public UserDialogProtocol() {
		super();
	}
	
	public UserDialogProtocol(String url) {
		super();
		this.url = url;
	}

	/**
	 * Handles the event the parser is on when called, then keeps calling next until the userDialog
	 * end tag or the end of the document. Any exception is logged and ends parsing, which leaves
	 * the dialog as built up to that point.
	 */
	public void parse(XmlPullParser parser) {
		try {
			int eventType = TAG_UNKNOWN;
			int tag = TAG_UNKNOWN;

			// Guards the first start tag: if it is not userDialog, parse returns at once, before
			// the root commands are set.
			boolean firstTime = true;
			boolean doLoop = true;
			
			// Text view opened by a text start tag; it is added to its container only when a TEXT
			// event brings its content, so a text element with no characters is never shown.
			TextView tv = null;
			// Last textArea box created; a TEXT event while the tag is TAG_TEXTAREA becomes its
			// initial content.
			InputBoxView textElem = null;
			
			// Inner button-group tag that is open; while it is set, each image, rect and text is
			// also recorded as its content.
			ButtonGroupTag gTag = null;
			
			// Set to the screen rectangle at the svg tag; every anchor, soft key and outer group
			// starts from a copy of it.
			Rect parentFrame = null;
			
			AnchorContainerView currentAnchorContainer = null; 
			GroupContainerView groupTagContainerView = null;
			
			// Lowest bottom edge (y plus height) of any placed element; compared with the viewBox
			// height after the loop to decide on scrolling.
			int yMaxForAllElements = 0;
			
			eventType = parser.getEventType();
			
			// Nesting depth of g elements: 0 outside, 1 inside an outer group container, 2 inside
			// a button-state group. Start tags raise it only from 0 and 1, and end tags lower it
			// while it is above 0.
			int isParsingButtonLevel = 0;
			
			// The switch runs before next is called, so the event passed in is handled first.
			do {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String name = parser.getName();
					Log.log(Log.USERDIALOG_TAGS, "Parsing userDialog tag: "
							+ name);

					if (firstTime) {
						firstTime = false;
						if (!"userDialog".equals(name)) {
							return;
						}
					}

					// Each userDialog start tag replaces the dialog with a fresh one that carries
					// this protocol's url.
					if ("userDialog".equals(name)) {
						userDialogView = new UserDialogView();
						userDialogView.setUrl(this.url);
						tag = TAG_USER_DIALOG;
					} else if ("svg".equals(name)) {
						// Creates a dialog only if none exists yet; the svg element then becomes
						// the current container, with the screen rectangle as its frame.
						if(userDialogView == null)
							userDialogView = new UserDialogView();
						
						parentFrame = new Rect(Skin.SCREEN_RECT);
						
						Rect svgViewBox = null;
						String strViewBox = parser
								.getAttributeValue(null, "viewBox");
						// A viewBox that is missing or cannot be parsed falls back to the screen
						// rectangle. Scaling still stays on whenever the attribute is present,
						// even if it failed to parse.
						if (strViewBox != null)
							svgViewBox = UserDialogParser
									.parseSvgViewBox(strViewBox);
						if (svgViewBox == null)
							svgViewBox = new Rect(Skin.SCREEN_RECT);
						userDialogView.setSvgViewBox(svgViewBox);
						if (strViewBox == null)
							// no viewBox given: keep the coordinates unscaled
							userDialogView.setAvoidScaling(true);
						else
							userDialogView.setAvoidScaling(false);
						currentContainer = userDialogView;
						currentContainer.setFrame(parentFrame);
						tag = TAG_SVG;
					}
					// handle userDialog commands
					else if ("mtv:closeDialog"
							.equals(name)) {
						// Commands with no attributes are stored with a null table.
						addCommand(name, null);
						tag = TAG_CLOSE_DIALOG;
					} else if ("mtv:closeApp"
							.equals(name)) {
						addCommand(name, null);
						tag = TAG_CLOSE_APP;
					} else if ("mtv:browse"
							.equals(name)
							|| "mtv:download"
									.equals(name)
							|| "mtv:go".equals(name)
							|| "mtv:redirect"
									.equals(name)) {
						// Four tag names share this branch, and each command keeps its own tag
						// name. Nothing is added without xlink:href, and appendUrl is carried
						// along only when present.
						String url = parser.getAttributeValue(null,
								"xlink:href");
						String appendUrl = parser
								.getAttributeValue(null,
										"appendUrl");
						if (url != null) {
							Hashtable hashAttributes = new Hashtable();
							hashAttributes.put(
									"xlink:href",
									url);
							if (appendUrl != null)
								hashAttributes
										.put(
												"appendUrl",
												appendUrl);
							addCommand(name, hashAttributes);
						}
						tag = TAG_BROWSE;
					} else if ("mtv:key"
							.equals(name)) {
						// The attribute table is always built, but the command is added only when
						// a name is present.
						String keyname = parser
								.getAttributeValue(
										null,
										"name");
						String value = parser
								.getAttributeValue(
										null,
										"value");
						String store = parser
								.getAttributeValue(
										null,
										"store");
						Hashtable hashAttributes = new Hashtable();
						if (keyname != null)
							hashAttributes
									.put(
											"name",
											keyname);
						hashAttributes
								.put(
										"value",
										value);
						if (store != null)
							hashAttributes
									.put(
											"store",
											store);
						if (keyname != null)
							addCommand(name, hashAttributes);
						tag = TAG_KEY;
					} else if ("mtv:notify"
							.equals(name)) {
						String url = parser.getAttributeValue(null,
								"xlink:href");
						if (url != null) {
							Hashtable hashAttributes = new Hashtable();
							hashAttributes
									.put(
											"xlink:href",
											url);
							addCommand(name, hashAttributes);
						}
						tag = TAG_NOTIFY;
					} else if ("mtv:update"
							.equals(name)) {
						String db = parser
								.getAttributeValue(
										null,
										"db");
						if (db != null) {
							Hashtable hashAttributes = new Hashtable();
							hashAttributes
									.put(
											"db",
											db);
							addCommand(name, hashAttributes);
						}
						tag = TAG_UPDATE;
					} else if ("leftSoftKey"
							.equals(name)) {
						// The label becomes the left key text. A new anchor container then becomes
						// the current container, so the mtv commands nested inside reach it
						// through addCommand. The key action posts a "clicked" notification with
						// this anchor as sender.
						String softkeyname = parser
								.getAttributeValue(
										null,
										"label");
						userDialogView.setLeftKeyText(softkeyname);
						currentAnchorContainer = new AnchorContainerView();
						currentAnchorContainer.setFrame(new Rect(parentFrame));
						currentAnchorContainer
								.setParentContainer(currentContainer);
						currentAnchorContainer.setParent(currentContainer);
						currentContainer = currentAnchorContainer;

						final View leftKeyAnchor = currentAnchorContainer;
						Action leftKeyAction = new Action() {
							public void clicked(View sender) {
								Log.log(Log.INTERACTIVITY,
										"User pushed left softkey.");
								if ((leftKeyAnchor != null)
										&& (leftKeyAnchor instanceof AnchorContainerView)) {
									AnchorContainerView av = (AnchorContainerView) leftKeyAnchor;
									NotificationCenter.defaultCenter()
											.postNotification(
													new Notification(
															"clicked",
															av, null));
								}
							}
						};
						userDialogView.setLeftKeyAction(leftKeyAction);
						tag = TAG_LEFTSOFTKEY;
					} else if ("rightSoftKey"
							.equals(name)) {
						// Same as the left soft key, but the label and action are set on the right
						// key.
						String softkeyname = parser
								.getAttributeValue(
										null,
										"label");
						userDialogView.setRightKeyText(softkeyname);
						currentAnchorContainer = new AnchorContainerView();
						currentAnchorContainer.setFrame(new Rect(parentFrame));
						currentAnchorContainer
								.setParentContainer(currentContainer);
						currentAnchorContainer.setParent(currentContainer);
						currentContainer = currentAnchorContainer;

						final View rightKeyAnchor = currentAnchorContainer;
						Action rightKeyAction = new Action() {
							public void clicked(View sender) {
								Log.log(Log.INTERACTIVITY,
										"User pushed right softkey button (select).");
								if ((rightKeyAnchor != null)
										&& (rightKeyAnchor instanceof AnchorContainerView)) {
									AnchorContainerView av = (AnchorContainerView) rightKeyAnchor;
									NotificationCenter.defaultCenter()
											.postNotification(
													new Notification(
															"clicked",
															av, null));
								}
							}
						};
						userDialogView.setRightKeyAction(rightKeyAction);
						tag = TAG_RIGHTSOFTKEY;
					}
					else if ("mtv:sms".equals(name)) {
						String msisdn = parser
								.getAttributeValue(
										null,
										"msisdn");
						String prefix = parser
								.getAttributeValue(
										null,
										"prefix");
						String url = parser.getAttributeValue(null,
								"xlink:href");
						// Added only with an msisdn; xlink:href and prefix are optional extras.
						if (msisdn != null) {
							Hashtable hashAttributes = new Hashtable();
							if (url != null)
								hashAttributes
										.put(
												"xlink:href",
												url);
							if (prefix != null)
								hashAttributes
										.put(
												"prefix",
												prefix);
							hashAttributes
									.put(
											"msisdn",
											msisdn);
							addCommand(name, hashAttributes);
						}
						tag = TAG_SMS;
					} else if ("mtv:switchChannel"
							.equals(name)) {
						// The three channel commands each need channelId and are skipped without
						// it.
						String channelId = parser
								.getAttributeValue(
										null,
										"channelId");
						if (channelId != null) {
							Hashtable hashAttributes = new Hashtable();
							hashAttributes
									.put(
											"channelId",
											channelId);
							addCommand(name, hashAttributes);
						}
						tag = TAG_SWITCH_CHANNEL;
					} else if ("mtv:fastSwitchChannel"
							.equals(name)) {
						String channelId = parser
								.getAttributeValue(
										null,
										"channelId");
						if (channelId != null) {
							Hashtable hashAttributes = new Hashtable();
							hashAttributes
									.put(
											"channelId",
											channelId);
							addCommand(name, hashAttributes);
						}
						tag = TAG_FAST_SWITCH_CHANNEL;
					} else if ("mtv:switchOrPurchaseChannel"
							.equals(name)) {
						String channelId = parser
								.getAttributeValue(
										null,
										"channelId");
						if (channelId != null) {
							Hashtable hashAttributes = new Hashtable();
							hashAttributes
									.put(
											"channelId",
											channelId);
							addCommand(name, hashAttributes);
						}
						tag = TAG_SWITCH_OR_PURCHASE_CHANNEL;
					} else if ("mtv:startPlayer"
							.equals(name)) {
						// Needs channelId. Adding it also sets the controller's player-start flag,
						// so the flag is raised only when a command is actually queued.
						String channelId = parser
								.getAttributeValue(
										null,
										"channelId");
						String token = parser
								.getAttributeValue(
										null,
										"token");
						String displaytext = parser
								.getAttributeValue(
										null,
										"displayText");
						if (channelId != null) {
							Hashtable hashAttributes = new Hashtable();
							hashAttributes
									.put(
											"channelId",
											channelId);
							if (token != null)
								hashAttributes
										.put(
												"token",
												token);
							if (displaytext != null)
								hashAttributes
										.put(
												"displayText",
												displaytext);
							addCommand(name, hashAttributes);
							ServiceRegistry.instance().getController().setPlayerStartCommandFlag(true);
						}
						tag = TAG_RESTART_RTSP;
					} else if ("mtv:stopPlayer"
							.equals(name)) {
						// Takes no attributes and is always added.
						addCommand(name, null);
						tag = TAG_STOP_PLAYER;
					} else if ("mtv:gotoScreen"
							.equals(name)) {
						// Needs screen; focus is passed along only if present.
						String screen = parser
								.getAttributeValue(
										null,
										"screen");
						String focus = parser
								.getAttributeValue(
										null,
										"focus");
						if (screen != null) {
							Hashtable hashAttributes = new Hashtable();
							hashAttributes
									.put(
											"screen",
											screen);
							if (focus != null)
								hashAttributes
										.put(
												"focus",
												focus);
							addCommand(name, hashAttributes);
						}
						tag = TAG_GOTO_SCREEN;
					} else if ("mtv:headerText"
							.equals(name)) {
						// Sets the header and adds no command. Precedence is text, then channel
						// name, then folder name. An id that matches no channel or folder leaves
						// the header unchanged.
						String text = parser
								.getAttributeValue(
										null,
										"text");
						String channelId = parser
								.getAttributeValue(
										null,
										"channelId");
						String bundleId = parser
								.getAttributeValue(
										null,
										"bundleId");
						if (text != null) {
							userDialogView.setHeaderText(text);
						} else if (channelId != null) {
							Channel c = ServiceRegistry.instance()
									.getDataProvider().getChannelList()
									.getChannel(channelId);
							if (c != null)
								userDialogView.setHeaderText(c.getName());
						} else if (bundleId != null) {
							Folder f = ServiceRegistry.instance()
									.getDataProvider().getFolderList()
									.getFolder(bundleId);
							if (f != null)
								userDialogView.setHeaderText(f.getName());
						}
						tag = TAG_HEADER_TEXT;
					} else if ("mtv:event"
							.equals(name)) {
						// Added only with xlink:href.
						String url = parser.getAttributeValue(null,
								"xlink:href");
						if (url != null) {
							Hashtable hashAttributes = new Hashtable();
							hashAttributes
									.put(
											"xlink:href",
											url);
							addCommand(name, hashAttributes);
						}
						tag = TAG_EVENT;
					} 
					// button groups
					else if ("g".equals(name))  {
						// Outside any group, a g start tag opens a GroupContainerView that becomes
						// the current container. One level down, it opens a ButtonGroupTag
						// describing one button state. Deeper g tags only set the tag.
						String id = parser.getAttributeValue(
								null, "id");
						
						String display = parser
								.getAttributeValue(
										null,
										"display");
						
						String focusable = parser.getAttributeValue(null, "focusable");
						
						// If building the group throws, the error is logged but the level is still
						// raised, so the matching end tag stays in step.
						if(isParsingButtonLevel == 0){
							try{
								groupTagContainerView = new GroupContainerView();
								groupTagContainerView.setFrame(new Rect(parentFrame));
																
								// Add the group to the key views only if the attribute
								// focusable is "true".
								
								if (focusable != null && focusable.equals("true")){
									userDialogView.addKeyView(groupTagContainerView);
								}
								
								groupTagContainerView.setId(id);
								groupTagContainerView.setParentContainer(currentContainer);
								groupTagContainerView.setParent(currentContainer);
								
								currentContainer = groupTagContainerView;
								
							}catch(Exception e){
								Log.exception(this, e);
							}
							
							isParsingButtonLevel++;
						}
						
						else if(isParsingButtonLevel == 1){
							// We have detected that we are now inside a button-group.
							gTag = new ButtonGroupTag();
							
							if(id != null)
								gTag.setId(id);
							if(display != null)
								gTag.setDisplay(display);
						
							// Now determine the state for the button! This is done by 
							// parsing the Button ID, for example "Uppercase_down", which
							// means that its state is "down".
							
							Vector parameters = UserDialogParser.getButtonIdParameters(id);
							
							// The first parameter equal to "up" or "down" sets the state; other
							// parameters are skipped.
							forVector: for(int i = 0; i < parameters.size(); i++){
								String parameter = (String)parameters.elementAt(i);
								
								if(parameter.equals("up") || parameter.equals("down")){
									gTag.setState(parameter);
									break forVector;
								}
								
							}
							
							isParsingButtonLevel++;
						}
						tag = TAG_GROUP;
					}
					else if ("mtv:linkParameter"
							.equals(name)) {
						
						// Applies only while the current container is an anchor ("a" or a soft
						// key); anywhere else the element is ignored.
						if(currentContainer instanceof AnchorContainerView){
							String attribute = parser.getAttributeValue(null, "name");
							String xLink = parser.getAttributeValue(null, "xlink:href");
							
							((AnchorContainerView)currentContainer).setMtvAttribute(attribute);
							((AnchorContainerView)currentContainer).setMtvXlink(xLink);
						}
						tag = TAG_MTV_LINKPARAMETER;
					} 
					  else if ("image".equals(name)) {
						// The frame is read against the viewBox. Images with no xlink:href are
						// dropped. display="none" makes the image inactive, but it is still added
						// and still counts toward yMaxForAllElements.
						Rect frame = UserDialogParser.parseFrame(parser,
								userDialogView.getSvgViewBox());
						String xLink = parser.getAttributeValue(null,
								"xlink:href");
						
						String imgDisplay = parser.getAttributeValue(null,
								"display");
						
						if (xLink != null) {
							ImageView image = ImageView.createImageNoCache(new Rect(frame), xLink, null);
							image.setOpaque(false);
							// Set invisible, if the element exists but should not display
							if(imgDisplay != null && imgDisplay.equals("none"))
								image.setActive(false);
							
							if(gTag != null)
								gTag.setTagContent(image);
							
							currentContainer.addSubview(image);

							if (image.frame().y + image.frame().height > yMaxForAllElements) {
								yMaxForAllElements = image.frame().y
										+ image.frame().height;
							}
						}
						tag = TAG_IMAGE;

					} else if (name.equals("line")) {
						// stroke-opacity defaults to 1.0, and a value that is not a number throws
						// and ends the parse. The line is added only when parseLine returns at
						// least two points, and its frame comes from the first two.
						LineView line = new LineView();
						
						String stroke = parser.getAttributeValue(null, "stroke");
						String strokeOpac = parser.getAttributeValue(null, "stroke-opacity");
						double strokeOpacity = 1.0;
						if(strokeOpac != null){
							strokeOpacity = Double.parseDouble(strokeOpac);
						}
						
						if(stroke != null)
							line.setStrokeColor(GraphicUtils.getColorValue(stroke, strokeOpacity));
						
						Vector v = UserDialogParser.parseLine(parser, userDialogView.getSvgViewBox());
						
						if(v != null && v.size() > 1){
							Rect frame = line.getLineFrame((Point)v.elementAt(0), (Point)v.elementAt(1));
							line.setFrame(frame);
							currentContainer.addSubview(line);
							
							if (line.frame().y + line.frame().height > yMaxForAllElements) {
								yMaxForAllElements = line.frame().y + line.frame().height;
							}
						}
						
						tag = TAG_LINE;
						
					} else if (name.equals("polyline")) {
						
						// Points are converted against the dialog frame, but the polyline frame is
						// computed against the viewBox. Fewer than two points adds nothing.
						String elementPoints = parser.getAttributeValue(null, "points");
						String stroke = parser.getAttributeValue(null, "stroke");
						Vector v = UserDialogParser.splitString(elementPoints);
						Vector pointVector = UserDialogParser.splitStringToPoints(v, userDialogView.frame());
						
						if(pointVector != null && pointVector.size() > 1){
							PolylineView pv = new PolylineView();
							String strokeOpac = parser.getAttributeValue(null, "stroke-opacity");
							double strokeOpacity = 1.0;
							if(strokeOpac != null){
								strokeOpacity = Double.parseDouble(strokeOpac);
							}
							
							if(stroke != null)
								pv.setStrokeColor(GraphicUtils.getColorValue(stroke, strokeOpacity));
							
							pv.setPolylineFrame(pointVector, userDialogView.getSvgViewBox());
							currentContainer.addSubview(pv);
							
							if (pv.frame().y + pv.frame().height > yMaxForAllElements) {
								yMaxForAllElements = pv.frame().y + pv.frame().height;
							}
						}
						
						tag = TAG_POLYLINE;
						
					} else if (name.equals("rect")) {					
						// The corner radius is applied only when both rx and ry are present. A
						// value ending in a non-digit is parsed as a number with a unit against
						// the viewBox width or height, and a plain value as an integer.
						Rect frame 			= UserDialogParser.parseFrame(parser, userDialogView.getSvgViewBox());
						String fill 		= parser.getAttributeValue(null, "fill");
						String stroke 		= parser.getAttributeValue(null, "stroke");						
						String strRx 		= parser.getAttributeValue(null, "rx");
						String strRy 		= parser.getAttributeValue(null, "ry");
						String strokeOpac 	= parser.getAttributeValue(null, "stroke-opacity");
						String fillOpac 	= parser.getAttributeValue(null, "fill-opacity");
						
						RectView rect = new RectView();
						rect.setFrame(frame);
						
						try{
							int rx = 0;
							int ry = 0;
							
							if(strRx != null && strRy != null){
								// Parameter Rx!
								
								if( strRx.length() > 0 ){
									// Rx has a unit!
									if (!Character.isDigit(strRx.charAt(strRx.length() - 1))){
										rx = UserDialogParser.parseNumberWithUnit(strRx, userDialogView.getSvgViewBox().width);
									}else{
										rx = Integer.parseInt(strRx);
									}
								}
								
								// Parameter Ry!
								
								if(strRy.length() > 0){
									// Ry has a unit!
									if(!Character.isDigit(strRy.charAt(strRy.length()-1))){
										ry = UserDialogParser.parseNumberWithUnit(strRy, userDialogView.getSvgViewBox().height);
									}else{
										ry = Integer.parseInt(strRy);
									}
								}

								// The rounding point takes diameters: rx 4 and ry 6 give Point(8,
								// 12). An empty rx or ry stays 0, and a parse error is logged
								// while the rect is still added.
								rect.setRounding(new Point(2 * rx, 2 * ry));
							}
							
						}catch(Exception e){
							Log.exception(this, e);
						}
						
						double strokeOpacity = 1.0;
						double fillOpacity = 1.0;
						
						if(strokeOpac != null){
							strokeOpacity = Double.parseDouble(strokeOpac);
						}
						if(fillOpac != null){
							fillOpacity = Double.parseDouble(fillOpac);
						}
						
						if(stroke != null){
							rect.setStrokeColor(GraphicUtils.getColorValue(stroke, strokeOpacity));
						}else{
							// Set default stroke / background color if not specified
							rect.setStrokeColor(GraphicUtils.getColorValue("#000000", strokeOpacity));
						}
						
						if(fill != null){
							rect.setFillColor(GraphicUtils.getColorValue(fill, fillOpacity));
						}else{
							// Set default background color if not specified
							rect.setFillColor(GraphicUtils.getColorValue("#000000", fillOpacity));
						}
						
						if(gTag != null)
							gTag.setTagContent(rect);

						currentContainer.addSubview(rect);
						
						if (rect.frame().y + rect.frame().height  > yMaxForAllElements) {
							yMaxForAllElements = rect.frame().y + rect.frame().height;
						}	
						tag = TAG_RECT;
					} else if (name.equals("ellipse") || name.equals("circle")) {
						String strokeOpac 	= parser.getAttributeValue(null, "stroke-opacity");
						String fillOpac 	= parser.getAttributeValue(null, "fill-opacity");						
						String fill	= parser.getAttributeValue(null, "fill");
						String stroke		= parser.getAttributeValue(null, "stroke");
						
						
						double strokeOpacity = 1.0;
						double fillOpacity = 1.0;
						if(strokeOpac != null){
							strokeOpacity = Double.parseDouble(strokeOpac);
						}
						if(fillOpac != null){
							fillOpacity = Double.parseDouble(fillOpac);
						}
						
						EllipseView ellipse = new EllipseView();
						if(stroke != null)
							ellipse.setStrokeColor(GraphicUtils.getColorValue(stroke, strokeOpacity));
						if(fill != null)
							ellipse.setFillColor(GraphicUtils.getColorValue(fill, fillOpacity));
						
						Rect frame 			= UserDialogParser.parseEllipse(parser, userDialogView.getSvgViewBox(), name);
						
						ellipse.setFrame(frame);

						currentContainer.addSubview(ellipse);
						
						if (ellipse.frame().y + ellipse.frame().height > yMaxForAllElements) {
							yMaxForAllElements = ellipse.frame().y + ellipse.frame().height;
						}	
						tag = TAG_ELLIPSE;
					} else if (name.equals("text")) {
						// Only "underline", "italic" and "bold" (in any case) change the style;
						// all other values give plain.
						String fontsize 	= parser.getAttributeValue(null, "font-size");
						String fill 		= parser.getAttributeValue(null, "fill");
						String fillOpac 	= parser.getAttributeValue(null, "fill-opacity");
						String fWeight 		= parser.getAttributeValue(null, "font-weight");
						String fStyle 		= parser.getAttributeValue(null, "font-style");
						String tDecoration 	= parser.getAttributeValue(null, "text-decoration");
						String textAnchor	= parser.getAttributeValue(null, "text-anchor");
						
						
						int fs = Font.SIZE_SMALL;
						int textDecoration;
						int fontStyle;
						int fontWeight;

						if (tDecoration != null && tDecoration.toUpperCase().equals("UNDERLINE"))
							textDecoration = Font.STYLE_UNDERLINED;
						else
							textDecoration = Font.STYLE_PLAIN;
						
						if (fStyle != null && fStyle.toUpperCase().equals("ITALIC"))
							fontStyle = Font.STYLE_ITALIC;
						else
							fontStyle = Font.STYLE_PLAIN;
						
						if (fWeight !=null && fWeight.toUpperCase().equals("BOLD"))
							fontWeight = Font.STYLE_BOLD;
						else
							fontWeight = Font.STYLE_PLAIN;
						
						double fillOpacity = 1.0;
						
						if(fillOpac != null)
							fillOpacity = Double.parseDouble(fillOpac);
						
						// Keywords map directly to a size. A number maps to small below 15, medium
						// from 15 to 19 and large above 19: "16" gives medium and "24" gives
						// large. Any other word throws and ends the parse.
						if(fontsize != null){
							if(fontsize.equals("small"))
								fs = Font.SIZE_SMALL;
							else if(fontsize.equals("medium"))
								fs = Font.SIZE_MEDIUM;
							else if(fontsize.equals("large"))
								fs = Font.SIZE_LARGE;
							else {
								fs = Integer.parseInt(fontsize);
								
								if(fs < 15)
									fs = Font.SIZE_SMALL;
								else if(fs > 19)
									fs = Font.SIZE_LARGE;
								else
									fs = Font.SIZE_MEDIUM;
								
							}
						}
						
						tv = new TextView();
						
						int reduceInset = 0;
						tv.setInset(0);
						tv.setYCenter(false);
						Rect frame = UserDialogParser.parseFrame(parser, userDialogView.getSvgViewBox());

						// The style bits are OR-ed, so bold, italic and underline can combine in
						// one font.
						Font font = Font.getFont(Font.FACE_SYSTEM, fontStyle | fontWeight |  textDecoration, fs);
						// get the baselinePosition and treat it as the absolute top of the font
						// and subtract with wanted insets 
						int baseLineInset = font.getBaselinePosition() - 1 - reduceInset;
						
						// Moves the frame up so the y attribute lands on the baseline: with a
						// baseline position of 12, frame.y drops by 11.
						frame.y -= baseLineInset;
						tv.setFrame(frame);
						
						if(fill != null){
							tv.setTextColors(GraphicUtils.getColorValue(fill, fillOpacity));
						}else{
							// we want black as default
							tv.setTextColors(GraphicUtils.getColorValue("#000000",fillOpacity));
						}
						
						// Only "middle" and "end" are passed on; any other value keeps the view's
						// own default anchor.
						if(textAnchor != null){
							if(textAnchor.equals("middle"))
								tv.setAnchor("middle");
							else if(textAnchor.equals("end"))
								tv.setAnchor("end");
						}	
						tv.setAlignment(TextView.ALIGN_LEFT);
						tv.setFont(font);
						tag = TAG_TEXT;
					} else if ("textArea".equals(name)) {
						String editable = parser.getAttributeValue(null, "editable");
						String stroke 	= parser.getAttributeValue(null, "stroke");
						String fill 	= parser.getAttributeValue(null, "fill");
						String id 		= parser.getAttributeValue(null, "id");
						Rect frame = UserDialogParser.parseFrame(parser, userDialogView.getSvgViewBox());
						
						// A missing or "auto" size stretches to the viewBox edge: with viewBox
						// width 240 and x 20, the width becomes 220.
						String w = parser.getAttributeValue(null, "width");
						String h = parser.getAttributeValue(null, "height");
						if(w == null || w.equals("auto"))
							frame.width = userDialogView.getSvgViewBox().width - frame.x;
						
						if(h == null || h.equals("auto"))
							frame.height = userDialogView.getSvgViewBox().height - frame.y;
						
						// An id of exactly "password" hides the characters and allows digits only.
						boolean hideCharacters = "password".equals(id);
						boolean constrainToDigits = hideCharacters;
						
						InputBoxView box = new InputBoxView(Fonts.NORMAL, Fonts.NORMAL, 0, hideCharacters, constrainToDigits, true);
						box.setFrame(frame);
						
						// Stored by id in the dialog's text-area map, so a later textArea with the
						// same id replaces the earlier entry.
						if (id != null){
							userDialogView.getTextAreaMap().put(id, box);
						}
						
						if(stroke != null)
							box.setTextColor(GraphicUtils.getColorValue(stroke, 1.0));
						else
							box.setTextColor(Colors.TEXT_BLACK);

						if(fill != null){
							box.setBackgroundColor(GraphicUtils.getColorValue(fill, 1.0));
							box.setDrawsBackground(true);
						}else
							box.setDrawsBackground(false);

						// An editable box becomes a key view unless the enclosing outer group is
						// already one. That group is cleared at its end tag, so only a group that
						// is still open is checked.
						if(editable != null && editable.equals("simple")) {
							boolean isContainedInFocusableGroup = groupTagContainerView != null && userDialogView.getKeyViews().indexOf(groupTagContainerView) != -1;
							if (!isContainedInFocusableGroup) {
								userDialogView.addKeyView(box);
							}
							box.setEnabled(true);
						} else {
							box.setEnabled(false);
						}
						
						// Every box is deactivated when it is built, whether it can be edited or
						// not.
						box.deactivateBox();
						currentContainer.addSubview(box);

						if (box.frame().y + box.frame().height > yMaxForAllElements) {
							yMaxForAllElements = box.frame().y + box.frame().height;
						}

						textElem = box;
						tag = TAG_TEXTAREA;
					} else if ("a".equals(name)) {
						// The anchor becomes the current container and a key view right away. It
						// is added to its parent's subviews only at its end tag, once its frame is
						// known.
						try {
							currentAnchorContainer = new AnchorContainerView();

							currentAnchorContainer
									.setFrame(new Rect(parentFrame));

							String id = parser.getAttributeValue(null, "id");
							if(id != null && id.length() > 0)
								currentAnchorContainer.setId(id);
							
							currentAnchorContainer.setXLink(parser.getAttributeValue(null, "xlink:href"));
							
							currentAnchorContainer.setParentContainer(currentContainer);
							currentAnchorContainer.setParent(currentContainer);
							currentContainer = currentAnchorContainer;
							
							userDialogView.addKeyView(currentAnchorContainer);
							
						} catch (Exception e) {
							Log.exception(this, e);
						}

						tag = TAG_A;
					} else {
						tag = TAG_UNKNOWN;
					}

				}
					break;
				case XmlPullParser.END_TAG: {
					String name = parser.getName();

					// The anchor's subviews are moved relative to the top-left of the frame from
					// getAnchorFrame before that frame is applied. Only then is the anchor
					// attached to its parent container, which becomes current again.
					if ("a".equals(name)) {
						try {
							Rect af = currentAnchorContainer.getAnchorFrame();
							
							currentAnchorContainer
									.relateSubviewsAbsolutePoint(new Point(af.x, af.y));
							
							currentAnchorContainer.setFrame(af);
							
							currentContainer = currentAnchorContainer
									.getParentContainer();
							currentContainer
									.addSubview(currentAnchorContainer);
							
							currentAnchorContainer = null;
						} catch (Exception e) {
							Log.exception(this, e);
						}
					} else if("g".equals(name)){
						// Closing the outer group finishes it like an anchor and returns to its
						// parent. Closing a button group gives its tag to the current container as
						// the up or down button. The cast holds because opening the button group
						// did not change the current container.
						if(isParsingButtonLevel > 0){
							if(isParsingButtonLevel == 1){
								try{
									Rect af = groupTagContainerView.getAnchorFrame();

									groupTagContainerView
											.relateSubviewsAbsolutePoint(new Point(af.x, af.y));
									
									groupTagContainerView.setFrame(af);
									
									currentContainer = groupTagContainerView.getParentContainer();
									currentContainer.addSubview(groupTagContainerView);
									
									groupTagContainerView = null;
								}catch(Exception e){
									Log.exception(this, e);
								}
							}else if(isParsingButtonLevel == 2){
								
								// Here we have done parsing the children of the button(s).
								
								if(gTag != null){
									if(gTag.getState().equals("up"))
										((GroupContainerView)currentContainer).setButtonUp(gTag);
									else if(gTag.getState().equals("down"))
										((GroupContainerView)currentContainer).setButtonDown(gTag);
								}

								gTag = null;
							}
							
							isParsingButtonLevel--;
						}
						
					} else if ("leftSoftKey"
							.equals(name)) {					
						// A soft key with no nested commands ends up with no action at all. What
						// follows the soft key goes back to the container it was opened in.
						if(currentAnchorContainer.getAnchorCommands().size() == 0)
							userDialogView.setLeftKeyAction(null);
						currentContainer = currentAnchorContainer.getParentContainer();
						currentAnchorContainer = null;
					} else if("rightSoftKey".equals(name)){
						if(currentAnchorContainer.getAnchorCommands().size() == 0)
							userDialogView.setRightKeyAction(null);
						currentContainer = currentAnchorContainer.getParentContainer();
						currentAnchorContainer = null;
					} else if(name.equals("userDialog")) {
						// Stops the loop without calling next, so the parser is left on the
						// userDialog end tag.
						doLoop = false;
					}
					// Any text after an end tag, such as whitespace between elements, is ignored
					// because no element tag is pending.
					tag = TAG_UNKNOWN;
				}
				
					break;
				case XmlPullParser.TEXT: {
					switch (tag) {
					case TAG_TEXT: {
						if (parser.getText() != null) {
							String text = parser.getText();
							// Only text that begins with "$" is passed to getTextFromVariable, so
							// inline ${#id#} markers later in an ordinary string stay as written.
							if((text != null) && (text.startsWith("$")))
								text = getTextFromVariable(text);
							tv.setText(text);
							tv.sizeToFit();
							
							int fontHeight = 0;
							fontHeight = tv.getFont().getHeight();
							
							// The bottom edge here uses the font height rather than the frame
							// height after sizeToFit.
							if (tv.frame().y + fontHeight > yMaxForAllElements) {
								yMaxForAllElements = tv.frame().y + fontHeight;
							}
							currentContainer.addSubview(tv);
							if(gTag != null)
								gTag.setTagContent(tv);
							
							// Clearing the pending view makes sure it is added only once.
							tv = null;
						}
					}
						
						break;
					case TAG_TEXTAREA: {
						String text = parser.getText();
						if(textElem != null){
							if((text != null) && (text.startsWith("$")))
								text = getTextFromVariable(text);
							textElem.setText(text);
						}
					}
						
						break;
					}
				}
					break;
				}

				if (doLoop)
					eventType = parser.next();

			} while (eventType != XmlPullParser.END_DOCUMENT && doLoop);

			// Setting scrollbar attributes
			userDialogView.setYMaxForAllSvgElements(yMaxForAllElements);
			// Checking whether this userdialog needs scrolling
			if (yMaxForAllElements > userDialogView.getSvgViewBox().height) {
				userDialogView.setScrollingUserdialog(true);
			}
		} catch (XmlPullParserException e) {
			// Parser and other errors are only logged, so the caller gets a partly built dialog
			// rather than an exception.
			Log.exception(this, e);
		} catch (Exception e) {
			Log.exception(this, e);
		}
		// This runs even after a logged parse error, so a partly built dialog still gets the root
		// commands collected so far. A document with no start tag builds no dialog.
		if (userDialogView != null)
			userDialogView.setRootCommands(rootCommandsVector);
	}

	/**
	 * Goes to the current container when it can hold commands; otherwise it goes to the root list.
	 */
	private void addCommand(String commandName, Hashtable commandAttributes) {
		if(currentContainer instanceof UserDialogContainerView)
			((UserDialogContainerView)currentContainer).addAnchorCommand(new Command(commandName, commandAttributes));
		else
			rootCommandsVector.addElement(new Command(commandName, commandAttributes));
	}

	/**
	 * First replaces the whole text when it exactly matches a known placeholder, using a localized
	 * string or the MIDlet version. Then it expands each inline ${#n#} marker, where n is a
	 * localization id, in place. An id that is not a number throws, and parse catches it.
	 */
	private String getTextFromVariable(String text) {
		if(text.equals("$SWITCH_CHANNEL_ERROR"))
			text = ServiceRegistry.instance().getLocalization().getString(LocalizationData.SVG_SWITCH_CHANNEL_ERROR);
		else if(text.equals("$CONNECT_ERROR"))
			text = ServiceRegistry.instance().getLocalization().getString(LocalizationData.SVG_CONNECT_ERROR);
		else if(text.equals("$START_PLAYER_ERROR"))
			text = ServiceRegistry.instance().getLocalization().getString(LocalizationData.SVG_START_PLAYER_ERROR);
		else if(text.equals("$STRING_OPTIONS_EXIT"))
			text = ServiceRegistry.instance().getLocalization().getString(LocalizationData.SVG_OPTIONS_EXIT);
		else if(text.equals("$SVG_OK"))
			text = ServiceRegistry.instance().getLocalization().getString(LocalizationData.SVG_OK);
		else if(text.equals("$SVG_YES"))
			text = ServiceRegistry.instance().getLocalization().getString(LocalizationData.SVG_YES);
		else if(text.equals("$SVG_NO"))
			text = ServiceRegistry.instance().getLocalization().getString(LocalizationData.SVG_NO);
		else if(text.equals("$SVG_CONTINUE"))
			text = ServiceRegistry.instance().getLocalization().getString(LocalizationData.CONTINUE);
		else if(text.equals("$VERSION"))
			text = RichMediaMIDlet.version;
		else if(text.equals("$STRING_SVG_LOADING"))
			text = ServiceRegistry.instance().getLocalization().getString(LocalizationData.TV_LOADING);
		else if(text.equals("$INFO_RESTART_TV"))
			text = ServiceRegistry.instance().getLocalization().getString(LocalizationData.SVG_INFO_RESTART_TV);

		String localizationId;
		// Keeps going while a "${#" marker remains after pos. For "${#5#} ok", startpos is 3 and
		// endpos is 4, so id "5" is looked up.
		for (int pos = 0, startpos, endpos; pos < text.length()
				&& (text.indexOf("${#", pos) != -1);
				pos = endpos) {
			// The added 3 skips the three characters of "${#".
			startpos = text.indexOf("${#", pos)+3;
			endpos = text.indexOf("#}", startpos);
			// unterminated variable: nothing more to replace
			if (endpos == -1)
				break;
			// An empty marker such as "${##}" gives endpos equal to startpos, so nothing is
			// replaced and the scan carries on from there.
			if (endpos > startpos) {
				localizationId = text.substring(startpos, endpos);
				String localized = ServiceRegistry.instance().getLocalization().getString(Integer.parseInt(localizationId));
				// Every copy of the same marker is replaced in one call, because variableReplace
				// wraps "#id#" back into "${#id#}".
				text = variableReplace(text, "#" + localizationId + "#", localized);
				// scanning goes on right after the replacement, in the new text
				endpos = startpos - 3 + localized.length();
			}

		}
		return text;
	}

	/**
	 * Replaces every "${" + searchFor + "}" with replaceWith. It scans left to right over the part
	 * not yet copied, so replaced text is never scanned again. For example, "a${#7#}b${#7#}" with
	 * "#7#" and "X" gives "aXbX".
	 */
	private String variableReplace(String text, String searchFor,
			String replaceWith) {

		searchFor = "${" + searchFor + "}";

		StringBuffer sb = new StringBuffer();

		String temp = new String(text);
		for (int pos = temp.indexOf(searchFor); pos != -1; pos = temp
				.indexOf(searchFor)) {
			sb.append(temp.substring(0, pos)).append(replaceWith);
			temp = temp.substring(pos + searchFor.length());
		}
		sb.append(temp);

		return sb.toString();
	}

	/**
	 * Returns null until parse has seen a userDialog or svg start tag.
	 */
	public UserDialogView getUserDialog() {
		return userDialogView;
	}

	/**
	 * Null when the protocol was built with the no-argument constructor.
	 */
	public String getUrl() {
		return url;
	}

}
