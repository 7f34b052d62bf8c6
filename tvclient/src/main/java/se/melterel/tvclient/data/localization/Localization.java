package se.melterel.tvclient.data.localization;

import java.util.Vector;

/**
 * Contains a list of the possible translations
 */
public class Localization {

    /**
     * Gets a vector filed with the possible locales
     * 
     * @return Vector with all possible locales
     */
    public static Vector getLocalizationVector() {
        // A new vector is built on each call, so callers may change it freely. Entries keep
        // insertion order: Spanish first, then English.
        Vector localization = new Vector();

        Locale locale = new Locale();
        locale.setLanguageFile("/localization/spanish.xml");
        locale.setLanguageCode("es");
        locale.setLanguageFullName("Espa\u00f1ol");
        localization.addElement(locale);

        locale = new Locale();
        locale.setLanguageFile("/localization/english.xml");
        locale.setLanguageCode("en");
        locale.setLanguageFullName("English");
        localization.addElement(locale);

        return localization;

    }
}
