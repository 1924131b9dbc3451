package com.ixnezo.utils;

import java.util.Locale;

/** The languages the app has strings for. */
public class LanguageManager {
	private static final LanguageManager instance = new LanguageManager();
	private static final String[] LANGUAGES = {"zh", "en"};

	public static LanguageManager getInstance() {
		return instance;
	}

	public boolean isSupportLanguage(String language) {
		for (String lang : LANGUAGES) {
			if (lang.equals(language)) {
				return true;
			}
		}
		return false;
	}

	/** Chinese is shown as simplified Chinese; other codes map to their plain locale. */
	public Locale getLocale(String language) {
		return "zh".equals(language) ? Locale.SIMPLIFIED_CHINESE : new Locale(language);
	}
}
