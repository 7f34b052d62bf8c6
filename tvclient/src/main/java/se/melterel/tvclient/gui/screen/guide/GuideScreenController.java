/*
 * Remembers the last channel passed in and forwards showing and the on-top check to the shared
 * GuideEpgController.
 */
package se.melterel.tvclient.gui.screen.guide;

import se.melterel.tvclient.data.Channel;

public class GuideScreenController {

	Channel browsedChannel;
	
	public void showEpgForChannel(Channel content) {
		browsedChannel = content;
		GuideEpgController.epgController().showEpgForChannel(content);
	}

	public boolean isShowingEpgWindow() {
		return GuideEpgController.epgController().epgWindowOnTop();
	}

	public String getBrowsedChannelId() {
		// Returns "-1" until a channel has been shown.
		return browsedChannel != null ? browsedChannel.getId() : "-1";
	}
}
