/*
 * Menu row view that wraps one contained view, usually a bold left-aligned TextView, and forwards
 * text, action and enabled state to it. Shared items are built during class initialization: exit,
 * five help entries, mute and volume. createVolumeMenuItem returns null, so VOLUME_BUTTON is null.
 * Each action ends by closing the options menu through the controller. OptionsView uses
 * getDesiredWidthOfItem, setCustomWidth and resetToDefaultWidth to give every row one common
 * width. drawInRect fills the row with the normal or the highlighted background before drawing the
 * contained view.
 */
package se.melterel.tvclient.gui.screen.option;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Channel;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.gui.common.TextView;
import se.melterel.tvclient.gui.common.core.Action;
import se.melterel.tvclient.gui.common.core.View;
import se.melterel.tvclient.gui.constants.Colors;
import se.melterel.tvclient.gui.constants.Fonts;
import se.melterel.tvclient.gui.constants.Skin;
import se.melterel.tvclient.gui.graphics.MelterelGraphics;
import se.melterel.tvclient.gui.position.Rect;
import se.melterel.tvclient.gui.position.Size;
import se.melterel.tvclient.gui.screen.exit.ExitWindow;
import se.melterel.tvclient.gui.screen.wait.WaitWindow;
import se.melterel.tvclient.player.TVPlayerListener;
import se.melterel.tvclient.util.Log;

public class OptionsMenuItem extends View {

	/**
	 * Assigned in the static block below. Java runs static initializers in textual order, so this
	 * field is set after every field initializer above that block.
	 */
	public static final OptionsMenuItem EXIT_BUTTON;

	public static final OptionsMenuItem HELP_NEWS_BUTTON = OptionsMenuItem.createHelpMenuItem("help.novedades");

	public static final OptionsMenuItem HELP_TV_BUTTON = OptionsMenuItem.createHelpMenuItem("help.tv");

	public static final OptionsMenuItem HELP_CHANNELS_BUTTON = OptionsMenuItem.createHelpMenuItem("help.parrilla");

	public static final OptionsMenuItem HELP_SHOP_BUTTON = OptionsMenuItem.createHelpMenuItem("help.tienda");

	public static final OptionsMenuItem HELP_GUIDE_BUTTON = OptionsMenuItem.createHelpMenuItem("help.guia");

	public static final OptionsMenuItem VOLUME_BUTTON = createVolumeMenuItem();

	/**
	 * createMuteMenuItem registers a player listener, so ServiceRegistry must already supply a
	 * player when this class is first loaded.
	 */
	public static final OptionsMenuItem MUTE_BUTTON = createMuteMenuItem();

	static {
		EXIT_BUTTON = createButtonMenuItem();
		EXIT_BUTTON.setText(LocalizationData.OPTIONS_QUIT);
		EXIT_BUTTON.setAction(new Action() {

			// Opens the exit window first and then closes the options menu.
			public void clicked(final View sender) {
				new ExitWindow(true).makeKeyAndOrderFront();
				ServiceRegistry.instance().getController().closeOptionMenuWindow();
			}

		});
	}

	public static OptionsMenuItem createButtonMenuItem() {
		TextView textView = new TextView();
		textView.setBackgroundColor(0xffffffff);
		textView.setBackgroundColor(0xff0000ff);
		textView.setOpaque(false);
		textView.setAlignment(TextView.ALIGN_LEFT);
		textView.setHighlightTextColor(Colors.TEXT_LIGHT);
		textView.setFont(Fonts.NORMAL_BOLD);
		return createCustomMenuItem(textView);
	}

	/**
	 * Both the contained view and the item get the default item size at origin 0,0. The contained
	 * view is kept so that setText, setAction and setEnabled can reach it.
	 */
	public static OptionsMenuItem createCustomMenuItem(final View v) {
		OptionsMenuItem item = new OptionsMenuItem();
		v.setFrame(new Rect(0, 0, Skin.OPTIONS_MENU_ITEM_SIZE.width, Skin.OPTIONS_MENU_ITEM_SIZE.height));
		item.containedView = v;
		item.addSubview(v);
		return item;
	}

	private View containedView;

	private OptionsMenuItem() {
		setFrame(new Rect(0, 0, Skin.OPTIONS_MENU_ITEM_SIZE.width, Skin.OPTIONS_MENU_ITEM_SIZE.height));
	}

	/**
	 * Only a TextView takes text; any other contained view ignores the call. sizeToFit changes the
	 * width that getDesiredWidthOfItem later reads.
	 */
	public void setText(final int localizationId) {
		if (containedView instanceof TextView) {
			TextView textView = (TextView)containedView;
			textView.setText(localizationId);
			textView.sizeToFit();
		}
	}

	public void setAction(final Action action) {
		containedView.setAction(action);
	}

	/**
	 * Enabled rows use black bold text, and disabled rows use the disabled colour and italics.
	 * sizeToFit runs again in both cases because changing the font changes the text width.
	 */
	public void setEnabled(final boolean flag) {
		containedView.setEnabled(flag);
        if (containedView instanceof TextView) {
            if (flag) {
                ((TextView) containedView).setTextColor(Colors.TEXT_BLACK);
                ((TextView) containedView).setHighlightTextColor(Colors.TEXT_LIGHT);
                ((TextView) containedView).setFont(Fonts.NORMAL_BOLD);
                ((TextView) containedView).sizeToFit();
            } else {
                ((TextView) containedView).setTextColor(Colors.TEXT_DISABLED);
                ((TextView) containedView).setHighlightTextColor(Colors.TEXT_DISABLED);
                ((TextView) containedView).setFont(Fonts.NORMAL_ITALIC);
                ((TextView) containedView).sizeToFit();
            }
        }
	}

	public boolean isEnabled() {
		return containedView.isEnabled();
	}

	/**
	 * Every help item shows the same label. The helpDialog key is looked up in the configuration
	 * at click time, and the URL is fetched twice. When there is no URL, only a warning is logged,
	 * and the menu closes either way.
	 */
	private static OptionsMenuItem createHelpMenuItem(final String helpDialog) {
		final OptionsMenuItem helpOptionsMenuItem = createButtonMenuItem();
		helpOptionsMenuItem.setText(LocalizationData.OPTIONS_HELP);

		helpOptionsMenuItem.setAction(new Action() {
			public void clicked(final View sender) {
				if (ServiceRegistry.instance().getDataProvider().getConfig().getUserDialogUrl(helpDialog) != null) {
					new WaitWindow(ServiceRegistry.instance().getDataProvider().getConfig().getUserDialogUrl(helpDialog)).makeKeyAndOrderFront();
				} else {
					Log.log(Log.WARNING, "No URL available for downloading help screen");
				}
				ServiceRegistry.instance().getController().closeOptionMenuWindow();
			}
		});
		return helpOptionsMenuItem;
	}

	private static OptionsMenuItem createMuteMenuItem() {
		final OptionsMenuItem muteOptionsMenuItem = createButtonMenuItem();
		muteOptionsMenuItem.setText(LocalizationData.OPTIONS_MUTE);

		muteOptionsMenuItem.setAction(new Action() {

			// The label is chosen from the state before the toggle. For example, unmuted (false)
			// becomes muted and gets 3004. The listener below maps muted=true to 3004 as well, so
			// both paths agree.
			public void clicked(final View sender) {
				ServiceRegistry.instance().getController().closeOptionMenuWindow();
				boolean previousMuteState = ServiceRegistry.instance().getPlayer().isMuted();
				ServiceRegistry.instance().getPlayer().setMutedFromUser(!previousMuteState);
				muteOptionsMenuItem.setText(previousMuteState ? 3003 :
					3004);
				muteOptionsMenuItem.setNeedsDisplay();
			}

		});

		// Keeps the label in step when the mute state changes from somewhere other than this item.
		// The other callbacks do nothing.
		ServiceRegistry.instance().getPlayer().addTVPlayerListener(new TVPlayerListener() {
			public void playerStarted() {
			}

			public void playerStopped() {
			}

			public void playerMuteStateChanged(boolean muted) {
				muteOptionsMenuItem.setText(muted ? 3004 :
					3003);
				muteOptionsMenuItem.setNeedsDisplay();
			}

			public void playerDroppedFromStream() {
			}

			public void playerIsStarting() {
			}

			public void playerIsAttemptingToSwitchChannel(Channel channel) {
			}

			public void playerSwitchChannelAttemptFailed(Channel channel) {
			}

			public void badNinRespons() {
			}
		}
		);
		return muteOptionsMenuItem;
	}

	private static OptionsMenuItem createVolumeMenuItem() {
		return null;
	}

	/**
	 * Takes the larger of the contained view's fitted width and the default width. For example,
	 * text 150 wide against a default of 120 gives 150.
	 */
	public int getDesiredWidthOfItem() {
		return Math.max(containedView.frame().width, Skin.OPTIONS_MENU_ITEM_SIZE.width);
	}

	/**
	 * Changes only the width and keeps the origin and height.
	 */
	public void setCustomWidth(final int w) {
		Rect changedRect = new Rect(frame);
		changedRect.setSize(new Size(w, frame.height));
		setFrame(changedRect);
	}

	public void resetToDefaultWidth() {
		Rect changedRect = new Rect(frame);
		changedRect.setSize(Skin.OPTIONS_MENU_ITEM_SIZE);
		setFrame(changedRect);
	}

	/**
	 * The background fill is clipped to rect, and the previous clip is restored before super draws
	 * the contained view on top.
	 */
	public void drawInRect(final MelterelGraphics g, final Rect rect) {
		Rect clip = g.getClipRect();
		g.setClipRect(rect);

		if (highlight) {
			g.setColor(Colors.OPTIONS_SELECTED_BACKGROUND);
		} else {
			g.setColor(Colors.OPTIONS_BACKGROUND);
		}
		g.fillRect(frame);

		g.setClipRect(clip);
		super.drawInRect(g, rect);
	}

}
