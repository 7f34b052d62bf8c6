/*
 * Holds one TV channel's metadata and display state, which the copy constructor and clone copy
 * field by field. Display depends on two layers: isVisible combines the raw visible flag with an
 * icon URL and both availability flags, while userVisible is the viewer's own hide setting.
 * setUserVisible also pushes the change to the channel configuration reached through
 * ServiceRegistry, which reorders and saves, whereas setUserVisibleWithoutChangingOrder only sets
 * the field. isNotAvailable, and through it toString, looks up the current EPG program through the
 * same registry, so both need the registry's data provider in place.
 */
package se.melterel.tvclient.data;

import se.melterel.tvclient.ServiceRegistry;

public class Channel implements Content {
	/**
	 * Default value of tokenType for every new channel; getTokenType returns it until setTokenType
	 * replaces it.
	 */
	public static final String TOKEN_ACCESS = "access";

	/**
	 * Both constructors overwrite this, so the "-1" default is never seen through them.
	 */
	private String id = "-1";
	private Folder parentFolder;
	private String name;
	private String iconUrl;
	private String informationUrl;
	private String description;
	private boolean subscribed = false;
	private boolean paymentAllowed = false;
	private boolean visible = false;
	private String adultUrl;
	private boolean userVisible = true;
	/**
	 * Position among channels, -1 until set; ChannelConfiguration.compressOrder renumbers visible
	 * channels to 1..n, so values it writes start at 1.
	 */
	private int order = -1;
	private String menu = "";
	private String tokenType = TOKEN_ACCESS;
	private String codecType = "";
	/**
	 * Both availability flags start false, so isVisible() is false until setAvailableOnNin(true)
	 * and setAvailableOnAs(true) have both been called.
	 */
	private boolean availableOnNin;
	private boolean availableOnAs;

	public Channel(String id) {
		this.id = id;
	}

	/**
	 * Copies every field, including the parentFolder reference, so the copy and the source share
	 * the same Folder object.
	 */
	public Channel(Channel otherChannel) {
		this.id = otherChannel.id;
		this.parentFolder = otherChannel.parentFolder;
		this.name = otherChannel.name;
		this.iconUrl = otherChannel.iconUrl;
		this.informationUrl = otherChannel.informationUrl;
		this.description = otherChannel.description;
		this.subscribed = otherChannel.subscribed;
		this.paymentAllowed = otherChannel.paymentAllowed;
		this.visible = otherChannel.visible;
		this.adultUrl = otherChannel.adultUrl;
		this.order = otherChannel.order;
		this.userVisible = otherChannel.userVisible;
		this.menu = otherChannel.menu;
		this.tokenType = otherChannel.tokenType;
		this.codecType = otherChannel.codecType;
		this.availableOnNin = otherChannel.availableOnNin;
		this.availableOnAs = otherChannel.availableOnAs;
	}

	public String getId() {
		return this.id;
	}

	public String getEcdsId() {
		return this.getId();
	}

	public String getName() {
		// Falls back to the id when no name was set, so a channel built as new Channel("42") with
		// no setName call reports "42" as its name.
		return this.name != null ? this.name : this.id;
	}

	public boolean isSubscribed() {
		return this.subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public String getIconUrl() {
		return this.iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isPaymentAllowed() {
		return this.paymentAllowed;
	}

	public void setPaymentAllowed(boolean subscribe) {
		this.paymentAllowed = subscribe;
	}

	public boolean isVisible() {
		// All four must hold: a channel with visible=true but a null icon URL, or with either
		// availability flag false, is not visible. ChannelList.getAllChannels and
		// getSortedVisibleChannels filter on this result.
		return this.visible && this.iconUrl != null && availableOnNin && availableOnAs;
	}

	public boolean isVisibleAccordingToASAttribute() {
		// Returns only the raw flag, ignoring the icon URL and both availability flags that
		// isVisible also checks.
		return this.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setAdultUrl(String url) {
		this.adultUrl = url;
	}

	public String getAdultUrl() {
		return this.adultUrl;
	}

	public String getInformationUrl() {
		return this.informationUrl;
	}

	public void setInformationUrl(String informationurl) {
		this.informationUrl = informationurl;
	}

	public Folder getParentFolder() {
		return this.parentFolder;
	}

	public void setParentFolder(Folder f) {
		this.parentFolder = f;
	}

	public int getOrder() {
		return this.order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getMenu() {
		return this.menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public boolean isNotAvailable() {
		// Asks the EPG for the current program on this channel's id; when there is no current
		// program the channel counts as available.
		Epg.EpgProgram epgProgram = ServiceRegistry.instance().getDataProvider().getEpg()
				.getCurrentProgramForChannelWithId(this.getId());
		if (epgProgram == null) {
			return false;
		}

		// Only an exact, case-sensitive match of the program genre against this fixed string marks
		// the channel as not available.
		return "SIN EMISION".equals(epgProgram.programGenre);
	}

	public boolean isUserVisible() {
		return this.userVisible;
	}

	public void setUserVisible(boolean userVisible) {
		this.userVisible = userVisible;
		// Records the choice in ChannelConfiguration, which ignores ids missing from the channel
		// list, moves a hidden channel to the end of the order and saves; making a channel visible
		// there only saves.
		ServiceRegistry.instance().getDataProvider().getChannelConfiguration().setChannelVisible(this.id, userVisible);
	}

	public void setUserVisibleWithoutChangingOrder(boolean userVisible) {
		// Sets only the field, with no reordering or saving; ChannelConfiguration.deserialize
		// relies on this while restoring saved state.
		this.userVisible = userVisible;
	}

	public void setAvailableOnNin(boolean availableOnNin) {
		this.availableOnNin = availableOnNin;
	}

	public void setAvailableOnAs(boolean availableOnAs) {
		this.availableOnAs = availableOnAs;
	}

	public String getTokenType() {
		return this.tokenType;
	}

	public void setTokenType(String token) {
		this.tokenType = token;
	}

	public String getCodecType() {
		return this.codecType;
	}

	public void setCodecType(String codecType) {
		this.codecType = codecType;
	}

	public String toString() {
		// Calling isNotAvailable here makes toString query the EPG through ServiceRegistry;
		// availableOnNin and availableOnAs are not included in the text.
		final String channelStr = "Channel id=\"" + this.id + "\" "
				+ "parent=\"" + (this.parentFolder == null ? "NONE" : this.parentFolder.getId()) + "\" "
				+ "name=\"" + this.name + "\" "
				+ "order=\"" + this.order + "\" "
				+ "user visbile=\"" + this.userVisible + "\" "
				+ "n/a=\"" + this.isNotAvailable() + "\" "
				+ "description=\"" + this.description + "\" "
				+ "icon url=\"" + this.iconUrl + "\" "
				+ "informationurl=\"" + this.informationUrl + "\" "
				+ "subscribed=\"" + this.subscribed + "\" "
				+ "pay allow=\"" + this.paymentAllowed + "\" "
				+ "visible=\"" + this.visible + "\" "
				+ "adult url=\"" + this.adultUrl + "\" "
				+ "token=\"" + this.tokenType + "\" "
				+ "codecType=\"" + this.codecType + "\"";
		return channelStr;
	}

	public Content clone() {
		return new Channel(this);
	}

	public int hashCode() {
		// Mixes fields with the usual 31 multiplier; booleans add 1231 or 1237, the values
		// Boolean.hashCode uses. Only description, the icon and information URLs, name, parent
		// folder and three flags feed in, so id, order, tokens and codec do not affect the hash.
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((this.description == null) ? 0 : this.description.hashCode());
		result = PRIME * result + ((this.iconUrl == null) ? 0 : this.iconUrl.hashCode());
		result = PRIME * result + ((this.informationUrl == null) ? 0 : this.informationUrl.hashCode());
		result = PRIME * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = PRIME * result + ((this.parentFolder == null) ? 0 : this.parentFolder.hashCode());
		result = PRIME * result + (this.paymentAllowed ? 1231 : 1237);
		result = PRIME * result + (this.subscribed ? 1231 : 1237);
		result = PRIME * result + (this.visible ? 1231 : 1237);
		return result;
	}

	/**
	 * The getClass check means a subclass instance never equals a plain Channel. availableOnNin
	 * and availableOnAs are not compared, and the parent folder is compared by its id.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (this.getClass() != obj.getClass()) {
			return false;
		}

		final Channel other = (Channel) obj;
		if (this.description == null) {
			if (other.description != null) {
				return false;
			}
		} else if (!this.description.equals(other.description)) {
			return false;
		}

		if (this.iconUrl == null) {
			if (other.iconUrl != null) {
				return false;
			}
		} else if (!this.iconUrl.equals(other.iconUrl)) {
			return false;
		}

		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}

		if (this.informationUrl == null) {
			if (other.informationUrl != null) {
				return false;
			}
		} else if (!this.informationUrl.equals(other.informationUrl)) {
			return false;
		}

		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}

		if (this.parentFolder == null) {
			if (other.parentFolder != null) {
				return false;
			}
		} else if (other.parentFolder == null || !this.parentFolder.getId().equals(other.parentFolder.getId())) {
			return false;
		}

		if (this.paymentAllowed != other.paymentAllowed) {
			return false;
		}

		if (this.subscribed != other.subscribed) {
			return false;
		}

		if (this.visible != other.visible) {
			return false;
		}

		if (this.visible != other.visible) {
			return false;
		}

		if (this.adultUrl == null) {
			if (other.adultUrl != null) {
				return false;
			}
		} else if (!this.adultUrl.equals(other.adultUrl)) {
			return false;
		}

		// Order and user visibility are part of equality, so reordering or hiding a channel
		// changes equals results against an earlier clone.
		if (this.order != other.order) {
			return false;
		}

		if (this.userVisible != other.userVisible) {
			return false;
		}

		if (this.tokenType == null) {
			if (other.tokenType != null) {
				return false;
			}

		} else if (!this.tokenType.equals(other.tokenType)) {
			return false;
		}

		if (this.codecType == null) {
			if (other.codecType != null) {
				return false;
			}
		} else if (!this.codecType.equals(other.codecType)) {
			return false;
		}

		return true;
	}
}
