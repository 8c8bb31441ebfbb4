package ch.nth.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import ch.nth.mediasegment.data.AppConfig;
import ch.nth.mediasegment.data.config.NTHGenericNewsModule;
import ch.nth.news.lib.config.Config;

/**
 * Shows screens as a user sees them: fragments in an activity, and the texts on screen.
 */
public final class Screens {

    private Screens() {
    }

    /** An activity that shows one fragment, as the main screen does. */
    public static class Host extends AppCompatActivity {
    }

    public static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The news Config the main screen builds from the app config. */
    public static Config newsConfig() {
        NTHGenericNewsModule module = AppConfig.get().getGenericNewsModule();
        Config config = Config.fromBundle(module.generateIntentBundle());
        config.setDateFormat(AppConfig.get().getCommon().getDateFormat());
        return config;
    }

    public static Bundle newsBundle() {
        return newsConfig().toBundle();
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** What the screen's share button would send now (the support ShareActionProvider's intent). */
    public static android.content.Intent sharedIntent(android.content.Context context) throws Exception {
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        java.lang.reflect.Method get = model.getMethod("get", android.content.Context.class, String.class);
        get.setAccessible(true);
        java.lang.reflect.Method getIntent = model.getMethod("getIntent");
        getIntent.setAccessible(true);
        return (android.content.Intent) getIntent.invoke(get.invoke(null, context, "share_history.xml"));
    }

    /** The first view of the type in the tree under the view, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the view shows the text. */
    public static void waitForText(final View view, final String text) {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(view).contains(text);
            }
        });
    }
}
