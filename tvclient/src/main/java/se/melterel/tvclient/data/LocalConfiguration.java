/*
 * Keeps per-device settings: a language index, interactivity key pairs, the current slideshow
 * group and two tooltip counters. The constructor loads stored bytes through the Persister,
 * restores fields from them, then applies the language. Each setter changes its field, writes the
 * whole state back with serialize and persister.save, and notifies observers on a new thread;
 * removeInteractivityKey is the one setter that skips notifying. serialize and deserialize share
 * one field order, so a change to either must be mirrored in the other.
 */
package se.melterel.tvclient.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.localization.Locale;
import se.melterel.tvclient.data.localization.Localization;
import se.melterel.tvclient.data.localization.LocalizationData;
import se.melterel.tvclient.data.persistence.Persister;
import se.melterel.tvclient.util.Log;

public class LocalConfiguration extends ObservableData  {
	private final Persister persister;
	private int language = 0;
	private LocalizationData localizationData = null;
	private Hashtable interactivityKeysTable = new Hashtable();
	private Slideshow.SlideshowGroup currentSlideshowGroup = new Slideshow.SlideshowGroup();
	private int tooltipTv = 0;
	private int tooltipFav = 0;
	

	/**
	 * deserialize must run before setLanguage so that the stored index, not the default 0, picks
	 * the locale; setLanguage then saves the loaded state straight back and notifies. deserialize
	 * also hands stored keys to ServiceRegistry's comm object, so the registry must be usable by
	 * this point.
	 */
	public LocalConfiguration(final Persister persister, LocalizationData localizationData) {
		this.localizationData = localizationData;
		this.persister = persister;
		Log.log(Log.LOCAL_CONFIGURATION | Log.INFO, "Creating local configuration");
		deserialize(this.persister.load());
		setLanguage(language);
	}
	
	public String getLanguage() {
		return localizationData.getLanguageCode();
	}

	/**
	 * An index at or past the size of Localization's vector leaves the locale unchanged but is
	 * still stored and saved. For example, with three locales, setLanguage(5) keeps the old locale
	 * and persists 5.
	 */
	public void setLanguage(int language) {
		if(language < Localization.getLocalizationVector().size())
			localizationData.setLocale((Locale) Localization.getLocalizationVector().elementAt(language));
		this.language = language;
		persister.save(serialize());
		notifyObservers();
	}

	/**
	 * 
	 * @return pure - internal - hashtable
	 */
	public Hashtable getInteractivityKeysTable() {
		return interactivityKeysTable;
	}

	/**
	 * A null name or value is ignored, and an existing name has its value replaced. The key is
	 * stored locally only, whereas deserialize also hands each key to the comm object.
	 */
	public void addInteractivityKey(String name, String value) {
		if(name != null && value != null) {
			interactivityKeysTable.put(name, value);
			persister.save(serialize());
			notifyObservers();
		}
	}

	/**
	 * Also drops the key from the comm object from ServiceRegistry.
	 */
	public void removeInteractivityKey(String name) {
		if (name != null && interactivityKeysTable.containsKey(name)) {
			interactivityKeysTable.remove(name);
			ServiceRegistry.instance().getComm().removeKey(name);
			persister.save(serialize());		
		}
	}

	public Slideshow.SlideshowGroup getCurrentSlideshowGroup() {
		return currentSlideshowGroup;
	}

	public void setCurrentSlideshowGroup(Slideshow.SlideshowGroup slideshowGroup) {
		currentSlideshowGroup = slideshowGroup;
		persister.save(serialize());
		notifyObservers();
	}
	
	/**
	 * Writes, in order: the language index as a decimal UTF string; for a set slideshow group, its
	 * id, its cachedId, then the startup and exit slide lists, each as a count followed by order,
	 * url and duration per slide; or a lone int 0 when the group is null. Then come the key count
	 * with name/value UTF pairs, and finally the two tooltip counters. An IOException is logged,
	 * and whatever bytes were written so far are returned.
	 */
	byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);
		try {
			Log.log(Log.LOCAL_CONFIGURATION | Log.INFO, "Persisting local configuration: " + this.toString());
			os.writeUTF(Integer.toString(language));

			if (currentSlideshowGroup != null) {
				os.writeInt(currentSlideshowGroup.id);
				os.writeInt(currentSlideshowGroup.cachedId);

				os.writeInt(currentSlideshowGroup.startupSlides.size());
				for (int i = 0; i < currentSlideshowGroup.startupSlides.size(); i++) {
					Slideshow.Slide s = (Slideshow.Slide) currentSlideshowGroup.startupSlides.elementAt(i);
					os.writeInt(s.order);
					os.writeUTF(s.url);
					os.writeInt(s.duration);
				}
				os.writeInt(currentSlideshowGroup.exitSlides.size());
				for (int i = 0; i < currentSlideshowGroup.exitSlides.size(); i++) {
					Slideshow.Slide s = (Slideshow.Slide) currentSlideshowGroup.exitSlides.elementAt(i);
					os.writeInt(s.order);
					os.writeUTF(s.url);
					os.writeInt(s.duration);
				}
			} else {
				os.writeInt(0);
			}

			String name, value;

			// Pairs come out in unspecified Hashtable order, which is harmless because deserialize
			// puts them back by name.
			Enumeration elements = interactivityKeysTable.keys();
			os.writeInt(interactivityKeysTable.size());
			while (elements.hasMoreElements()) {
				name = (String) elements.nextElement();
				value = (String) interactivityKeysTable.get(name);
				os.writeUTF(name);
				os.writeUTF(value);
			}
			
			os.writeInt(tooltipTv);
			os.writeInt(tooltipFav);

		} catch (IOException e) {
			Log.exception(this, e);
		}
		return baos.toByteArray();
	}

	/**
	 * Reads fields in the order serialize wrote them, and a null array keeps the defaults. On an
	 * IOException, such as from a truncated array, fields read before the failure keep their new
	 * values and the rest keep their defaults.
	 */
	void deserialize(byte[] serializedLocalConfiguration) {
		if (serializedLocalConfiguration == null) {
			Log.log(Log.LOCAL_CONFIGURATION | Log.INFO, "No previous local configuration persisted, starting up with default values: " + this.toString());
			return;
		}
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(serializedLocalConfiguration));
		try {
			String slanguage = is.readUTF();
			language = Integer.valueOf(slanguage).intValue();

			int slideShowId = is.readInt();
			// A group id of 0 is read as meaning no group was written, matching the lone 0 that
			// serialize emits for a null group. In that case no slide data is read and the default
			// group stays.
			if (slideShowId != 0) {
				currentSlideshowGroup.startupSlides.removeAllElements();
				currentSlideshowGroup.id = slideShowId;
				currentSlideshowGroup.cachedId = is.readInt();

				int size = is.readInt();
				for (int i = 0; i < size; i++) {
					Slideshow.Slide s = new Slideshow.Slide();
					s.order = is.readInt();
					s.url = is.readUTF();
					s.duration = is.readInt();
					currentSlideshowGroup.startupSlides.addElement(s);
				}
				size = is.readInt();
				for (int i = 0; i < size; i++) {
					Slideshow.Slide s = new Slideshow.Slide();
					s.order = is.readInt();
					s.url = is.readUTF();
					s.duration = is.readInt();
					currentSlideshowGroup.exitSlides.addElement(s);
				}
			}

			int keyPairs = is.readInt();
			for (int i = 0; i < keyPairs; i++) {
				String name = is.readUTF();
				String value = is.readUTF();
				if (name != null && value != null) {
					interactivityKeysTable.put(name, value);
					// Each restored key is also registered with the comm object from
					// ServiceRegistry.
					ServiceRegistry.instance().getComm().addKey(name, value);
				}
			}
			
			tooltipTv = is.readInt();
			tooltipFav = is.readInt();
			
		} catch (IOException e) {
			Log.exception(this, e);
		}
		Log.log(Log.LOCAL_CONFIGURATION | Log.INFO, "Deserialized local configuration: " + this.toString());
	}

	public int getTooltipTV() {
		return tooltipTv;
	}
	
	public int getTooltipFavorites() {
		return tooltipFav;
	}
	
	public void increaseTooltipTV() {
		tooltipTv++;
		persister.save(serialize());
		notifyObservers();
	}

	public void increaseTooltipFavorites() {
		tooltipFav++;
		persister.save(serialize());
		notifyObservers();
	}
	
	public String toString() {
		String confStr = 
			"language =\"" + language+ "\" "
			+ " current slide show=\"" + currentSlideshowGroup +"\""
			;
		return confStr;
	}

}
