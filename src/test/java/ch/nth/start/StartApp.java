/*
 * A single test drives the app and keeps its own stack of activity controllers, the top being the
 * visible screen. It also keeps the created services with their latest start ids, and the service
 * bindings. The settle loop advances the main looper in small steps and runs the services the app
 * started. It opens or records the activities started and closes the finished ones. Binding calls
 * reach this run through the BindingContext shadow and the static sRunning, because Robolectric
 * creates shadows itself. Each save writes a numbered PNG and a text dump of the screen, the new
 * toast, the intents sent outside and the posted notifications.
 */
package ch.nth.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import ch.nth.mediasegment.activities.SplashActivity;
import ch.nth.testing.Screens;
import stubserver.StandInServer;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

/**
 * The start command (see README): runs the app as Android does, under Robolectric, against the
 * stand-in server. It takes the steps given in the system property "steps" (comma-separated; the
 * README lists them) and after the start and each step saves a screenshot and the texts on screen
 * under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.BindingContext.class)
public class StartApp {

    /** The run that the app's service bindings go to. */
    private static StartApp sRunning;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final NotificationManager mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * ArrayDeque.push adds at the head and iteration starts there, so peek and loops see the top
     * activity first.
     */
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    /** The app's running services, and the latest start id each was handed (absent: only bound). */
    private final Map<ComponentName, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final Map<ComponentName, Integer> mStarts = new HashMap<>();
    /**
     * Maps each live connection to the service it is bound to; stopServices keeps any service
     * still present here.
     */
    private final Map<ServiceConnection, ComponentName> mBindings = new HashMap<>();
    /** The intents the app sent outside itself since the last save. */
    private final List<String> mSent = new ArrayList<>();
    private final File mOut = new File("target/start");
    /**
     * Numbers the saved files in order.
     */
    private int mShot;
    /**
     * One counter across all services, so every onStartCommand gets a larger id than any before
     * it.
     */
    private int mStartId;
    /**
     * The view found by the last tap or id step; a type step writes into it and fails if that view
     * is no TextView.
     */
    private View mField;
    /**
     * The toast already written to a dump, so each toast is reported once.
     */
    private Toast mToastShown;

    @Test
    public void run() throws Exception {
        // Must be set before the app starts, since binding calls from the splash onwards go
        // through it.
        sRunning = this;
        // windows draw on every frame, as on a device, which moves view animations on
        ShadowView.setUseRealDrawTraversals(true);
        StandInServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
        // Firebase's init provider is set up before the first activity so that Firebase is
        // initialised as on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ch.nth.mediasegment.firebaseinitprovider");
        mOut.mkdirs();
        mStack.push(Robolectric.buildActivity(SplashActivity.class).setup());
        settle(1);
        save("start");
        // With no steps given, the run only waits three seconds.
        String steps = System.getProperty("steps", "wait:3");
        for (String step : steps.split(",")) {
            step = step.trim();
            // The argument is the text after the first colon. With no colon, indexOf gives -1 and
            // arg is the whole step, so "swipe" gives "swipe".
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("tap:") || step.startsWith("id:")) {
                // getIdentifier returns 0 for an unknown name, and the id predicate excludes 0 so
                // that such a name matches nothing.
                final int id = mApp.getResources().getIdentifier(arg, "id", mApp.getPackageName());
                final String text = arg;
                View target = find(screen(), step.startsWith("id:") ? view -> view.getId() == id && id != 0
                        : view -> text.equalsIgnoreCase(String.valueOf(shown(view))));
                if (target == null) {
                    throw new AssertionError("nothing on screen shows \"" + step + "\"");
                }
                mField = target;
                tap(target);
            } else if (step.startsWith("type:")) {
                ((TextView) mField).setText(arg);
            } else if (step.equals("swipe")) {
                ViewPager pager = (ViewPager) find(screen(), view -> view instanceof ViewPager);
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else if (step.startsWith("push:")) {
                // The limit -1 keeps trailing empty fields, so "a|b|" still gives three parts;
                // push reads parts 0 to 2.
                push(arg.split("\\|", -1));
            } else if (step.equals("notification")) {
                // Opens the most recently posted notification through its content intent. It is
                // cancelled when auto-cancel is set, as the system does on a tap.
                StatusBarNotification latest = Collections.max(Arrays.asList(mNotifications.getActiveNotifications()),
                        Comparator.comparingLong(StatusBarNotification::getPostTime));
                latest.getNotification().contentIntent.send();
                if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    mNotifications.cancel(latest.getTag(), latest.getId());
                }
            } else if (step.equals("drawer")) {
                DrawerLayout drawer = Screens.find(top().getWindow().getDecorView(), DrawerLayout.class);
                drawer.openDrawer(GravityCompat.START);
            } else if (step.equals("back")) {
                // Back cancels a showing dialog before it reaches the activity.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    top().onBackPressed();
                }
            } else if (step.startsWith("wait:")) {
                settle(Double.parseDouble(arg));
            }
            // Each step is followed by a second of settling. The step is then saved under a name
            // with non-alphanumeric runs replaced, so "tap:Lajme" becomes "tap_Lajme".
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

    /**
     * Lets the app work for a while (its windows draw on every frame), running the services it
     * starts and following it to the activities it starts and finishes.
     */
    private void settle(double seconds) throws Exception {
        // The do-while makes at least one pass even for zero seconds.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            // The real sleep gives background threads time to progress while the looper clock
            // moves on by the same 50 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Every service start queued so far is run, each with a fresh start id recorded as
            // that service's latest; starts of other packages are dropped.
            for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null; ) {
                ComponentName name = ours(started);
                if (name != null) {
                    mStarts.put(name, ++mStartId);
                    service(name).onStartCommand(started, 0, mStartId);
                }
            }
            stopServices();
            // Only one activity start is taken per pass. Starts outside the app's package are
            // described for the next dump.
            Intent started = shadowOf(mApp).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getPackageName().equals(mApp.getPackageName())) {
                open(started);
            } else if (started != null) {
                mSent.add(describe(started));
            }
            closeFinished();
        } while (System.currentTimeMillis() < end);
    }

    /** Starts the activity over the top one, first closing those above it for FLAG_ACTIVITY_CLEAR_TOP. */
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The current top is paused before the new activity is built, as Android pauses before the
        // next one resumes.
        ActivityController<? extends Activity> below = mStack.peek().pause();
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        // With CLEAR_TOP, the search runs from the top for a live instance of the target class.
        // Activities are popped down to it and that instance is included, so a new one is built.
        // The paused former top is stopped before being destroyed, and below is cleared so it is
        // not stopped twice.
        for (ActivityController<? extends Activity> activity : mStack) {
            if (clearTop && !activity.get().isFinishing() && type.isInstance(activity.get())) {
                ActivityController<? extends Activity> closed;
                do {
                    closed = mStack.pop();
                    (closed == below ? closed.stop() : closed).destroy();
                } while (closed != activity);
                below = null;
                break;
            }
        }
        mStack.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    /** Closes the activities that finished; the one that comes back to the top is restarted. */
    private void closeFinished() {
        // The loop stops once one activity remains, so the last one is never removed even while
        // finishing. A finishing top is paused and stopped before its destroy. When the top
        // changes, the new top is restarted and resumed.
        ActivityController<? extends Activity> resumed = mStack.peek();
        for (Iterator<ActivityController<? extends Activity>> it = mStack.iterator(); it.hasNext() && mStack.size() > 1; ) {
            ActivityController<? extends Activity> activity = it.next();
            if (activity.get().isFinishing()) {
                (activity == resumed ? activity.pause().stop() : activity).destroy();
                it.remove();
            }
        }
        if (mStack.peek() != resumed) {
            mStack.peek().restart().resume();
        }
    }

    /** The service the intent names, where the app's own manifest declares it. */
    private ComponentName ours(Intent intent) {
        // Returns null for intents that resolve to nothing or to another package's service;
        // callers then skip them.
        ResolveInfo resolved = mApp.getPackageManager().resolveService(intent, 0);
        return resolved != null && resolved.serviceInfo != null && resolved.serviceInfo.packageName.equals(mApp.getPackageName())
                ? new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name) : null;
    }

    /** The running instance of the app's service, created as Android creates it. */
    private Service service(ComponentName name) {
        // Each service is created once per name, running only create(); starts and binds call into
        // the same instance.
        if (!mServices.containsKey(name)) {
            mServices.put(name, Robolectric.buildService(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                    name.getClassName()).asSubclass(Service.class)).create());
        }
        return mServices.get(name).get();
    }

    /** Destroys the services that nothing binds and that were never started or stopped themselves. */
    private void stopServices() {
        for (Iterator<Map.Entry<ComponentName, ServiceController<? extends Service>>> it = mServices.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ComponentName, ServiceController<? extends Service>> service = it.next();
            ShadowService shadow = shadowOf(service.getValue().get());
            Integer start = mStarts.get(service.getKey());
            // A service counts as stopped if it was only bound, or if it called stopSelf with no
            // id or with its latest start id. With starts 3 and 5, stopSelf(3) keeps it running
            // and stopSelf(5) ends it. It is destroyed only when no connection binds it.
            boolean stopped = start == null || shadow.isStoppedBySelf() && (shadow.getStopSelfId() == 0 || shadow.getStopSelfId() == start);
            if (stopped && !mBindings.containsValue(service.getKey())) {
                service.getValue().destroy();
                mStarts.remove(service.getKey());
                it.remove();
            }
        }
    }

    private boolean bind(Intent intent, final ServiceConnection connection) {
        final ComponentName name = ours(intent);
        if (name == null) {
            return false;
        }
        // onBind runs at once, but onServiceConnected is posted to the main looper as on Android.
        // The posted check skips the callback if the connection was unbound or rebound elsewhere
        // meanwhile.
        final IBinder binder = service(name).onBind(intent);
        mBindings.put(connection, name);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mBindings.get(connection) == name) {
                connection.onServiceConnected(name, binder);
            }
        });
        return true;
    }

    /** Binding goes to the run's services, as Android binds an app to its own services. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class BindingContext extends ShadowContextImpl {

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            return sRunning.bind(intent, connection);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            // Dropping the binding lets the next stopServices pass destroy a service that is
            // otherwise stopped.
            sRunning.mBindings.remove(connection);
        }
    }

    /** Hands a message to the service the manifest registers for messages, as Firebase does. */
    private void push(String[] alertChannelLink) throws Exception {
        // The service is found by the messaging action within the app's package. The parts are the
        // alert text, the channel title and the news item link, the last two sent as a JSON "data"
        // entry.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(mApp.getPackageName());
        JSONObject data = new JSONObject().put("channel_title", alertChannelLink[1]).put("news_item_link", alertChannelLink[2]);
        ((FirebaseMessagingService) service(ours(event))).onMessageReceived(
                new RemoteMessage.Builder("start").addData("alert", alertChannelLink[0]).addData("data", data.toString()).build());
    }

    private static String describe(Intent intent) {
        // Recurses into EXTRA_INTENT, so a chooser reads as its action followed by the wrapped
        // intent's description in brackets.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                + (intent.hasExtra(Intent.EXTRA_EMAIL) ? " to " + String.join(", ", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)) : "")
                + (intent.hasExtra(Intent.EXTRA_TEXT) ? " text \"" + intent.getCharSequenceExtra(Intent.EXTRA_TEXT) + "\"" : "")
                + (inner != null ? " [" + describe(inner) + "]" : "");
    }

    /** What the view shows a user: its text, else the hint of an empty field, else its description. */
    private static CharSequence shown(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if ((text == null || text.length() == 0) && view instanceof TextView) {
            text = ((TextView) view).getHint();
        }
        return text == null || text.length() == 0 ? view.getContentDescription() : text;
    }

    private static void tap(View view) {
        // Climbs to the nearest clickable ancestor, but stops at a direct child of an AdapterView.
        // Such a row is clicked through performItemClick with its position and id. With no
        // clickable ancestor nothing is tapped.
        while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view != null && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view != null) {
            view.performClick();
        }
    }

    /** The first view on screen that matches. */
    private static View find(View view, Predicate<View> matches) {
        // Depth-first, in child order; subtrees that are not visible or have no visible area on
        // screen are skipped entirely.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (matches.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void save(String name) throws Exception {
        // Two-digit numbering keeps the files in step order when sorted by name.
        String base = String.format("%02d-%s", mShot++, name);
        View root = screen();
        // The size is at least 1 by 1, because createBitmap rejects a zero width or height, such
        // as a view not laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(mOut, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter dump = new PrintWriter(new File(mOut, base + ".txt"), "UTF-8")) {
            dump.println("[" + top().getClass().getSimpleName() + "] " + top().getTitle());
            dumpTexts(root, dump, "");
            Toast toast = ShadowToast.getLatestToast();
            if (toast != mToastShown) {
                mToastShown = toast;
                // The toast's own text is preferred; a toast with a custom view is described by
                // the texts in that view.
                dump.println("toast: " + (ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
                        : String.join(" ", Screens.texts(toast.getView()))));
            }
            for (String sent : mSent) {
                dump.println("sent: " + sent);
            }
            mSent.clear();
            for (StatusBarNotification posted : mNotifications.getActiveNotifications()) {
                dump.println("notification: " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        System.out.println("saved " + new File(mOut, base + ".png"));
    }

    private static void dumpTexts(View view, PrintWriter dump, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence shown = shown(view);
        if (shown != null && shown.length() > 0) {
            // Hints and content descriptions are printed in parentheses, to tell them apart from
            // text actually shown.
            boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
            dump.println(indent + (text ? shown : "(" + shown + ")"));
        }
        // For a WebView, the URL it last loaded stands in for its content, which is not dumped as
        // text.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            dump.println(indent + "web: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dumpTexts(((ViewGroup) view).getChildAt(i), dump, indent + " ");
            }
        }
    }
}
