/*
 * Returns a ContextWrapper whose configuration uses a requested language. wrap reads the current
 * locale, taking the first entry of the locale list on API 24 and up. Only when the requested
 * language is non-empty and differs from that locale does it set a new default Locale, store it in
 * the configuration and build the context from that; otherwise the given context is wrapped as is.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public final class LocaleContextWrapper extends ContextWrapper {
    private LocaleContextWrapper(final Context context) {
        super(context);
    }

    private static Locale localeOf(final Configuration configuration) {
        return configuration.getLocales().get(0);
    }

    public static ContextWrapper wrap(Context context, String language) {
        // language must not be null; any casing of es_latam, such as "ES_LATAM", becomes "le".
        if (language.toLowerCase().equals("es_latam")) {
            language = "le";
        }
        final Configuration configuration = context.getResources().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = localeOf(configuration);
        } else {
            locale = configuration.locale;
        }
        if (!language.equals("")) {
            if (!locale.getLanguage().equals(language)) {
                final Locale newLocale = new Locale(language);
                // setDefault is process-wide, so Locale-sensitive formatting elsewhere follows the
                // new language too.
                Locale.setDefault(newLocale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    configuration.setLocale(newLocale);
                }
                else {
                    configuration.locale = newLocale;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    context = context.createConfigurationContext(configuration);
                }
                else {
                    context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
                }
                return new LocaleContextWrapper(context);
            }
        }
        return new LocaleContextWrapper(context);
    }
}
