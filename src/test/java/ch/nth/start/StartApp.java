package ch.nth.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ch.nth.mediasegment.activities.SplashActivity;
import ch.nth.testing.Screens;
import stubserver.StandInServer;

import com.google.firebase.provider.FirebaseInitProvider;

/**
 * The start command (see README): runs the app as Android does, under Robolectric, against the
 * stand-in server. It takes the steps given in the system property "steps" (tap:TEXT, drawer,
 * back, wait:SECONDS; comma-separated) and after the start and each step saves a screenshot and
 * the texts on screen under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final File mOut = new File("target/start");
    private int mShot;

    @Test
    public void run() throws Exception {
        StandInServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ch.nth.mediasegment.firebaseinitprovider");
        mOut.mkdirs();
        mStack.push(Robolectric.buildActivity(SplashActivity.class).setup());
        settle(1);
        save("start");
        String steps = System.getProperty("steps", "wait:3");
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.startsWith("tap:")) {
                View target = find(screen(), step.substring(4));
                if (target == null) {
                    throw new AssertionError("nothing on screen shows \"" + step.substring(4) + "\"");
                }
                tap(target);
            } else if (step.equals("drawer")) {
                DrawerLayout drawer = Screens.find(top().getWindow().getDecorView(), DrawerLayout.class);
                drawer.openDrawer(GravityCompat.START);
            } else if (step.equals("back")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    top().onBackPressed();
                }
            } else if (step.startsWith("wait:")) {
                settle(Double.parseDouble(step.substring(5)));
            }
            settle(1);
            save(step.replaceAll("[^A-Za-z0-9]+", "_"));
        }
        StandInServer.stop();
    }

    private Activity top() {
        return mStack.peek().get();
    }

    /** The showing dialog's window, else the top activity's. */
    private View screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** Lets the app work for a while, following it to the activities it starts and finishes. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                mStack.push(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup());
            }
            while (mStack.size() > 1 && top().isFinishing()) {
                mStack.pop().pause().stop().destroy();
                mStack.peek().resume();
            }
        } while (System.currentTimeMillis() < end);
    }

    private static void tap(View view) {
        while (view != null && !view.isClickable() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null && view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view != null) {
            view.performClick();
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void save(String name) throws Exception {
        String base = String.format("%02d-%s", mShot++, name);
        View root = screen();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(mOut, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter dump = new PrintWriter(new File(mOut, base + ".txt"), "UTF-8")) {
            dump.println("[" + top().getClass().getSimpleName() + "] " + top().getTitle());
            dumpTexts(root, dump, "");
        }
        System.out.println("saved " + new File(mOut, base + ".png"));
    }

    private static void dumpTexts(View view, PrintWriter dump, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            dump.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dumpTexts(((ViewGroup) view).getChildAt(i), dump, indent + " ");
            }
        }
    }
}
