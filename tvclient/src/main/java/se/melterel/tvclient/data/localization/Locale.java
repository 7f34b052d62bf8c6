/*
 * Holds one selectable language: the classpath path of its translation XML, its short code and its
 * display name, each an empty string until set.
 */
package se.melterel.tvclient.data.localization;

public class Locale {
    /**
     * LocalizationData passes this to getResourceAsStream, so it is an absolute classpath path
     * such as /localization/english.xml.
     */
    private String languageFile = "";
    private String languageCode = "";
    private String languageFullName = "";

    public void setLanguageFile(String file) {
        this.languageFile = file; 
    }
    
    public void setLanguageCode(String code) {
        this.languageCode = code; 
    }

    public void setLanguageFullName(String fullName) {
        this.languageFullName = fullName; 
    }
   
    public String getLanguageFullName() {
        return languageFullName; 
    }
      
    public String getLanguageFile() {
        return languageFile; 
    }    
    
    public String getLanguageCode() {
        return languageCode; 
    }
}
