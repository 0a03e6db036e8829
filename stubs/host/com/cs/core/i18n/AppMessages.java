package com.cs.core.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

// Stand-in for the monitoring server (host): its message texts, from the plug-in's messages
// resource. A missing key gives "".
public class AppMessages {

	public static String get(String key) {
		return get(Locale.getDefault(), key);
	}

	public static String get(Locale locale, String key) {
		try {
			return ResourceBundle.getBundle("messages", locale).getString(key);
		} catch (MissingResourceException e) {
			return "";
		}
	}

	public static String get(Locale locale, String key, Object... args) {
		return String.format(locale, get(locale, key), args);
	}
}
