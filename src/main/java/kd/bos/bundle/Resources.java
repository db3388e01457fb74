/*
 * Looks up a localized text in the ResourceBundle named after the project, for the default locale,
 * and gives back the caller's description whenever that lookup cannot be made.
 */
package kd.bos.bundle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Multi-language texts, read from the calling application's resource bundles.
 */
public class Resources {

    /**
     * The text stored under resourceID in the bundle named projectName, for the default locale;
     * description when an argument is null or the bundle or the key is missing.
     */
    public static String get(String projectName, String resourceID, String description) {
        // This guard is needed because getBundle and getString throw NullPointerException on a
        // null name, and the catch below would not handle that.
        if (projectName == null || resourceID == null) {
            return description;
        }
        try {
            return ResourceBundle.getBundle(projectName).getString(resourceID);
        } catch (MissingResourceException e) {
            return description;
        }
    }
}
