/*
 * Holds app-wide settings as plain static fields that any code can change.
 */
package config;

public class AppConfig {
    /** Whether the app's screens use the dark theme. */
    public static boolean darkMode;
}
