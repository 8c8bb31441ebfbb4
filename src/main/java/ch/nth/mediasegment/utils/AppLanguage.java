package ch.nth.mediasegment.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Switches the app's resources to the language the app is made for.
 */
public class AppLanguage {

    /**
     * Does nothing for an empty code or the language already in use.
     */
    public static void checkAndChangeAppLanguage(Context context, String languageCode) {
        Resources resources = context.getResources();
        Configuration current = resources.getConfiguration();
        if (TextUtils.isEmpty(languageCode) || languageCode.equals(current.locale.getLanguage())) {
            return;
        }
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(current);
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
