package com.rentano.android.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.rentano.android.R;

import java.util.Locale;

/**
 * Gives contexts whose configuration locale is the user's language. The language is read from the
 * given context's own preferences (file APP_PREF_DATA, key "language", e.g. "en_IN"), so wrap works
 * from Application.attachBaseContext before ApplicationController's instance is set.
 */
public class LocaleHelper {

    /** The context in the stored language (its part before "_"); unchanged when none is stored. */
    public static Context wrap(Context context) {
        String language = context.getSharedPreferences(context.getString(R.string.APP_PREF_DATA), Context.MODE_PRIVATE)
                .getString("language", "");
        if (language == null || language.isEmpty()) {
            return context;
        }
        return setLocale(context, language.split("_")[0]);
    }

    /** A context in the given language code; the stored preference is not changed. */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
