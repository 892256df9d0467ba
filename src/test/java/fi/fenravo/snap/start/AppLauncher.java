package fi.fenravo.snap.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.internal.widget.IRemoteViewsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.firebase.messaging.FirebaseMessagingService;

import testing.ClockedAudioTrack;
import testing.MediaSessionHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app for a person, the host's part and no more (not a test: Surefire leaves it out unless
 * {@code mvn -Pstart test}). Robolectric creates the application from the manifest; this starts the first
 * intent, follows the activities it starts, runs the steps, and after each prints the screen's view tree
 * and writes a PNG to target/app-screenshots/.
 * <ul>
 * <li>{@code -Dapp.start=} empty: the launcher activity; {@code fully.qualified.Activity}; a URI (deep link,
 * resolved through the manifest); {@code service:fully.qualified.Service[#action]}; {@code push:key=value,...}
 * (a push message with that data, delivered as FCM does; the notification the app posts is printed);
 * {@code widget:fully.qualified.Provider} (a home-screen widget: see {@link #placeWidget}).</li>
 * <li>{@code -Dapp.steps=} {@code ;}-separated: {@code click:<view>} (a tap: on the nearest view that takes clicks,
 * or a list's item click; in a showing dialog first; a text is scrolled to), {@code tap:<view>} (a touch at its
 * centre), {@code type:<id name>=<text>}, {@code enter:<id name>} (the field's action key), {@code swipe} (the next
 * page of the first pager), {@code back},
 * {@code wait:<ms>} (frames of the main looper's clock), {@code tap:notification} (the newest one),
 * {@code web:<name>=<value>&...} (the screen's web page is shown, and its form is sent with these values),
 * {@code permission:allow} / {@code permission:deny} (the answer to the system's permission dialog); a view is
 * {@code <id name>[/<child index>...]} or {@code "<text>"}.
 * With no start given, the steps of a first run ({@link #FIRST_RUN}) come first.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w411dp-h731dp-xhdpi",
        shadows = {ClockedAudioTrack.class, MediaSessionHost.Sessions.class, MediaSessionHost.Controllers.class, MediaSessionHost.Controls.class})
public class AppLauncher {

    /**
     * The steps before the given ones when no start is given: a person's first run. The terms step shows the consent
     * message once its intro has played, and its "Hyväksy kaikki" moves on; the notification, location and login steps
     * are skipped; then the main shell.
     */
    private static final String FIRST_RUN = "wait:6000;click:\"Hyväksy kaikki\";wait:500;click:skip;wait:500;click:skip;wait:500;click:skip;wait:3000";

    private static final String MEDIA_BROWSER = "android.media.browse.MediaBrowserService";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int shot;
    /** The widget placed by {@code widget:}, its collections (view id to the bound factory) and their rows on show. */
    private int widgetId;
    private final Map<Integer, IRemoteViewsFactory> collections = new LinkedHashMap<>();
    private final Map<View, Row> rows = new LinkedHashMap<>();

    private record Row(int collection, RemoteViews views) { }

    @Test
    public void start() throws Exception {
        // the display's frames come as the clock moves, as a device's vsync does (Robolectric's default moves the
        // clock a frame ahead at each frame asked for, so an animation runs to its end, its clock too, at any idle)
        ShadowChoreographer.setPaused(true);
        startStandInServer();
        Application app = RuntimeEnvironment.getApplication();
        answerMediaBrowserBinds(app);
        String start = System.getProperty("app.start", "").trim();
        if (start.startsWith("service:")) {
            String[] cls = start.substring("service:".length()).split("#", 2);
            Intent intent = new Intent().setClassName(app, cls[0]);
            if (cls.length > 1) intent.setAction(cls[1]);
            app.startService(intent);
        } else if (start.startsWith("push:")) {
            deliverPush(app, start.substring("push:".length()));
        } else if (start.startsWith("widget:")) {
            placeWidget(start.substring("widget:".length()));
        } else {
            Intent intent;
            if (start.isEmpty()) {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
            } else if (start.contains(":")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(start)).addCategory(Intent.CATEGORY_BROWSABLE);
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) throw new AssertionError("no activity in the manifest takes " + start);
                intent.setClassName(app, info.activityInfo.name);
            } else {
                intent = new Intent().setClassName(app, start);
            }
            launch(intent);
        }
        followStartedActivities();
        show();
        for (String step : ((start.isEmpty() ? FIRST_RUN + ";" : "") + System.getProperty("app.steps", "")).split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("=== step: " + step + " ===");
            run(step);
            idle();
            followStartedActivities();
            show();
        }
        for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop().destroy();
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
    }

    private void run(String step) throws Exception {
        if (step.equals("tap:notification")) {
            tapNotification();
            return;
        }
        if (step.startsWith("wait:")) {
            frames(Long.parseLong(step.substring(5)));
            return;
        }
        if (step.equals("permission:allow") || step.equals("permission:deny")) {
            answerPermissionRequest(step.endsWith("allow"));
            return;
        }
        if (step.startsWith("click:") && stack.isEmpty() && widgetId != 0) {
            clickWidgetRow(step.substring(6));
            return;
        }
        Activity top = top();
        if (step.equals("back")) {
            top.onBackPressed();
            idle();
            if (top.isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
        } else if (step.startsWith("click:")) {
            View v = find(top, step.substring(6));
            // a tap lands on the nearest view that takes clicks, or on a list's row (the list's item click)
            for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
                if (t.isClickable()) { v = t; break; }
                if (t.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) t.getParent();
                    int position = list.getPositionForView(t);
                    list.performItemClick(t, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            if (!v.performClick()) v.callOnClick();
        } else if (step.startsWith("web:")) {
            web(top, step.substring(4));
        } else if (step.startsWith("tap:")) {
            // a finger's touch at the view's centre: whatever is on top there gets it, touch listeners too
            View v = find(top, step.substring(4));
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            View root = top.getWindow().getDecorView();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else if (step.equals("swipe")) {
            // a swipe to the next page of the first pager on the screen
            ViewPager pager = findPager(top.getWindow().getDecorView());
            if (pager == null) throw new AssertionError("no pager on " + top.getClass().getName());
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            ((EditText) find(top, kv[0])).setText(kv.length > 1 ? kv[1] : "");
        } else if (step.startsWith("enter:")) {
            // the keyboard's action key: the field's IME action goes to its OnEditorActionListener
            TextView field = (TextView) find(top, step.substring(6));
            field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * The system's permission dialog, answered as a person does: the permissions that the activity asked for are
     * granted (or left ungranted), and the answer reaches that activity as Android gives it, as the result of the
     * request it started (Activity.dispatchActivityResult, then onRequestPermissionsResult).
     */
    private void answerPermissionRequest(boolean allow) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!(boolean) ReflectionHelpers.getField(activity, "mHasCurrentPermissionsRequest")) continue;
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                    new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            return;
        }
        throw new AssertionError("no permission request to answer");
    }

    /**
     * FCM's part: its receiver hands a data message to the app's messaging service (the manifest's
     * MESSAGING_EVENT service) as an intent whose extras are the message's data. Waits until the app
     * posts a notification, then prints it.
     */
    private void deliverPush(Application app, String data) throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:" + System.currentTimeMillis());
        for (String kv : data.split(",")) {
            String[] p = kv.split("=", 2);
            if (!p[0].isEmpty()) message.putExtra(p[0], p.length > 1 ? p[1] : "");
        }
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (info == null) throw new AssertionError("no messaging service in the manifest");
        @SuppressWarnings("unchecked")
        Class<? extends Service> c = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        ((FirebaseMessagingService) Robolectric.buildService(c).create().get()).handleIntent(message);
        System.out.println("=== push delivered to " + c.getName() + ": " + data + " ===");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        long end = System.currentTimeMillis() + 30_000;
        while (shadowOf(manager).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            StringBuilder out = new StringBuilder();
            out.append("title=\"").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\" text=\"").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
            if (n.bigContentView != null) dump(n.bigContentView.apply(app, new FrameLayout(app)), app.getResources(), 1, out);
            System.out.println("=== notification ===\n" + out);
        }
    }

    /** A tap on the newest notification: its content intent is sent. */
    private void tapNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        if (all.isEmpty()) throw new AssertionError("no notification");
        all.get(all.size() - 1).contentIntent.send();
    }

    /**
     * What the web engine does, which Robolectric's WebView does not: the page loaded last is shown (the client
     * hears it start and finish), then, given form values, the page's form is sent to the server with them
     * (its other inputs as the page gives them) and the page the server's answer ends on is shown.
     */
    private static void web(Activity activity, String form) throws Exception {
        WebView view = (WebView) findShown(activity.getWindow().getDecorView(), WebView.class::isInstance);
        if (view == null) throw new AssertionError("no web view on " + activity.getClass().getName());
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = shadowOf(view).getLastLoadedUrl();
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        if (form.isEmpty()) return;
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
        if (!action.find()) throw new AssertionError("no form on " + url);
        StringBuilder body = new StringBuilder();
        Matcher input = Pattern.compile("<input[^>]*name=\"([^\"]*)\"(?:[^>]*value=\"([^\"]*)\")?").matcher(page);
        while (input.find()) {
            if (!("&" + form).contains("&" + input.group(1) + "=") && input.group(2) != null) {
                body.append(URLEncoder.encode(input.group(1), "UTF-8")).append('=')
                        .append(URLEncoder.encode(Html.fromHtml(input.group(2), 0).toString(), "UTF-8")).append('&');
            }
        }
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), action.group(1)).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write((body + form).getBytes(StandardCharsets.UTF_8));
        post.getInputStream().readAllBytes();
        String next = post.getURL().toString();
        // the page the server redirected to loads unless the client takes it
        if (client.shouldOverrideUrlLoading(view, next)) return;
        client.onPageStarted(view, next, null);
        client.onPageFinished(view, next);
    }

    /** A person scrolls down the lists and scroll views on screen by half their height; false at their ends. */
    private static boolean scrollDown(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if ((v instanceof AbsListView || v instanceof ScrollView || v instanceof RecyclerView) && v.canScrollVertically(1)) {
            if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(v.getHeight() / 2);
            else v.scrollBy(0, v.getHeight() / 2);
            return true;
        }
        boolean scrolled = false;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) scrolled |= scrollDown(g.getChildAt(i));
        }
        return scrolled;
    }

    /** The dialog showing over the activity on top, if any. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || stack.isEmpty()) return null;
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        return owner == top() ? dialog : null;
    }

    /** The view in a showing dialog, else in the activity. */
    private View find(Activity activity, String what) {
        View v = dialog() == null ? null : find(dialog().getWindow().getDecorView(), what);
        if (v == null) v = find(activity.getWindow().getDecorView(), what);
        if (v == null) throw new AssertionError("no view " + what + " on " + activity.getClass().getName());
        return v;
    }

    private static View find(View root, String what) {
        if (what.startsWith("\"")) {
            String text = what.replace("\"", "");
            View v = findText(root, text);
            for (int i = 0; v == null && i < 50 && scrollDown(root); i++) {
                idle();
                v = findText(root, text);
            }
            return v;
        }
        // <id name>[/<child index>...]: a view without an id by its place under one with an id
        String[] path = what.split("/");
        int id = root.getResources().getIdentifier(path[0], "id", root.getContext().getPackageName());
        View v = id == 0 ? null : root.findViewById(id);
        for (int i = 1; i < path.length && v != null; i++) {
            int child = Integer.parseInt(path[i]);
            v = v instanceof ViewGroup && child < ((ViewGroup) v).getChildCount() ? ((ViewGroup) v).getChildAt(child) : null;
        }
        return v;
    }

    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager && v.getVisibility() == View.VISIBLE) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        return findShown(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString().trim()));
    }

    /** The first view of v's tree that matches, invisible subtrees left out. */
    private static View findShown(View v, java.util.function.Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        idle();
    }

    private void followStartedActivities() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        startServices(app);
        for (int i = 0; i < 20; i++) {
            // Robolectric hands the started intents back newest first; they are launched in the order they were
            // started, so that the last of several started at once (a task stack) ends on top
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = nextStarted(app)) != null; ) started.add(0, next);
            if (started.isEmpty()) break;
            for (Intent next : started) {
                if (next.getComponent() == null) {
                    ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                    if (info == null) {
                        System.out.println("=== started outside the app: " + next + " ===");
                        continue;
                    }
                    next.setClassName(app, info.activityInfo.name);
                }
                System.out.println("=== starts " + next.getComponent().getClassName() + " ===");
                // an activity that finished itself while starting the next one leaves the stack
                while (!stack.isEmpty() && top().isFinishing()) stack.remove(stack.size() - 1).pause().stop().destroy();
                launch(next);
            }
        }
        // an activity that finished itself leaves the screen to the one below it
        while (stack.size() > 1 && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    private Intent nextStarted(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null && !stack.isEmpty() ? shadowOf(top()).getNextStartedActivity() : next;
    }

    /**
     * Runs the services that the app started, as Android does: created once, then each start command; one that
     * stopped itself, or that the app stopped, is destroyed.
     */
    private void startServices(Application app) throws ClassNotFoundException {
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            // Robolectric lists binds among the started services; a media browser's bind is answered by answerMediaBrowserBinds
            if (MEDIA_BROWSER.equals(next.getAction())) continue;
            if (next.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveService(next, 0);
                if (info == null) continue;
                next.setClassName(app, info.serviceInfo.name);
            }
            String name = next.getComponent().getClassName();
            Bundle extras = next.getExtras();
            if (extras != null) extras.size(); // unparcels them, so that they print
            System.out.println("=== service " + name + (next.getAction() == null ? "" : " " + next.getAction())
                    + (extras == null ? "" : " " + extras) + " ===");
            service(next).withIntent(next).startCommand(0, services.size());
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service =
                    stopped.getComponent() == null ? null : services.remove(stopped.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                System.out.println("=== service " + service.get().getClass().getName() + " stopped itself ===");
                it.remove();
                service.destroy();
            }
        }
    }

    /** The service that the intent names, created on first use, as Android creates a service when it is first started or bound. */
    private ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) ReflectionHelpers.loadClass(getClass().getClassLoader(), name);
            services.put(name, service = Robolectric.buildService(cls, intent).create());
        }
        return service;
    }

    /**
     * Robolectric answers a bind only with a binder given beforehand, where Android creates the service as it is bound.
     * Each media browser service of the manifest gets a binder that creates the service (or takes the started one) when a
     * media browser first asks it for its interface, and hands on to the service's own binder.
     */
    private void answerMediaBrowserBinds(Application app) {
        Intent browse = new Intent(MEDIA_BROWSER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(browse, 0)) {
            Intent intent = new Intent(browse.getAction()).setClassName(app, info.serviceInfo.name);
            shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), new Binder() {
                private IBinder bound;

                private IBinder bound() {
                    if (bound == null) {
                        System.out.println("=== binds " + info.serviceInfo.name + " ===");
                        bound = service(intent).get().onBind(intent);
                    }
                    return bound;
                }

                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    return bound().queryLocalInterface(descriptor);
                }

                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    return bound().transact(code, data, reply, flags);
                }
            });
        }
    }

    private Activity top() {
        if (stack.isEmpty()) throw new AssertionError("no activity on screen");
        return stack.get(stack.size() - 1).get();
    }

    /** The app's work of the moment, then the display's frames while it has one to draw (at most half a second). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 30 && ShadowChoreographer.getNextVsyncTimeNanos() != 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * What the display does while a person waits: a frame every 16 ms of the main looper's clock, which keeps the
     * pace of real time, each drawn (view animations advance as they are drawn), while the app's own threads run.
     */
    private void frames(long ms) throws InterruptedException, ClassNotFoundException {
        Bitmap bitmap = null;
        long start = System.currentTimeMillis();
        for (long t = 0; t < ms; ) {
            // the clock keeps real time's pace: a frame waits for its 16 ms, and after a slow one the clock catches up
            Thread.sleep(Math.max(1, t + 16 - (System.currentTimeMillis() - start)));
            long step = Math.min(ms, System.currentTimeMillis() - start) - t;
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            t += step;
            followStartedActivities();
            View root = stack.isEmpty() ? null : top().getWindow().getDecorView();
            if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
                if (bitmap == null || bitmap.getWidth() != root.getWidth() || bitmap.getHeight() != root.getHeight()) {
                    bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                // the frame's time, which ViewRootImpl sets on a device before it draws
                Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
                if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
                root.draw(new Canvas(bitmap));
            }
        }
    }

    private void show() throws Exception {
        // the status bar: the app's notifications
        Application app = RuntimeEnvironment.getApplication();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            StringBuilder actions = new StringBuilder();
            // an action shows its title, or else its icon
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                String name = action.title == null ? "" : action.title.toString();
                if (name.isEmpty() && action.getIcon() != null) {
                    try {
                        name = app.getResources().getResourceEntryName(action.getIcon().getResId());
                    } catch (RuntimeException e) {
                        name = "?";
                    }
                }
                actions.append(actions.length() == 0 ? " | actions: " : ", ").append(name);
            }
            System.out.println("=== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + actions + " ===");
        }
        if (stack.isEmpty() && widgetId != 0) showWidget();
        if (stack.isEmpty()) return;
        Activity activity = top();
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        dump(root, activity.getResources(), 0, tree);
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        if (dialog() != null) {
            tree.append("dialog:\n");
            dump(dialog().getWindow().getDecorView(), activity.getResources(), 1, tree);
        }
        System.out.println("=== " + activity.getClass().getName() + " view tree ===\n" + tree);
        File dir = new File(System.getProperty("app.screenshot.dir", "target/app-screenshots"));
        dir.mkdirs();
        Files.write(new File(dir, name + ".txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath() + " ===");
    }

    private static void dump(View v, Resources res, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.append("  ".repeat(depth)).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                out.append(" id=").append(res.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" id=0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) out.append(" text=\"").append(((TextView) v).getText()).append('"');
        if (v instanceof Checkable && ((Checkable) v).isChecked()) out.append(" checked");
        if (v.isActivated()) out.append(" activated");
        if (!v.isEnabled()) out.append(" disabled");
        if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
            out.append(" progress=").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
        }
        out.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), res, depth + 1, out);
        }
    }

    /**
     * What a launcher does when a person places the provider's widget: binds a widget id to the provider with the
     * initial layout of its appwidget-provider XML and sends it the update (ShadowAppWidgetManager.createWidget
     * calls onUpdate), then binds each RemoteViewsService that the provider's RemoteViews name for a collection.
     */
    private void placeWidget(String provider) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        @SuppressWarnings("unchecked")
        Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) Class.forName(provider);
        int xml = app.getPackageManager().getReceiverInfo(new ComponentName(app, cls), PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        int layout;
        try (XmlResourceParser parser = app.getResources().getXml(xml)) {
            while (parser.next() != XmlResourceParser.START_TAG) { }
            layout = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        }
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(cls, layout);
        System.out.println("=== placed widget " + widgetId + " of " + provider + " ===");
        for (Object action : actions(widgetViews())) {
            if (!action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) continue;
            Intent intent = ReflectionHelpers.getField(action, "mIntent");
            @SuppressWarnings("unchecked")
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            collections.put(ReflectionHelpers.getField(action, "mViewId"), IRemoteViewsFactory.Stub.asInterface(
                    Robolectric.buildService(service, intent).create().get().onBind(intent)));
            System.out.println("=== bound " + service.getName() + " ===");
        }
        idle();
    }

    /** The RemoteViews the provider last gave the widget. */
    private RemoteViews widgetViews() {
        Map<Integer, Object> infos = ReflectionHelpers.getField(
                shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())), "widgetInfos");
        return ReflectionHelpers.getField(infos.get(widgetId), "lastRemoteViews");
    }

    private static List<Object> actions(RemoteViews views) {
        List<Object> actions = ReflectionHelpers.getField(views, "mActions");
        return actions == null ? List.of() : actions;
    }

    /** The widget's view tree, and below each collection its rows as the host reads them after a data change. */
    private void showWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View root = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        StringBuilder tree = new StringBuilder();
        dump(root, app.getResources(), 0, tree);
        rows.clear();
        for (Map.Entry<Integer, IRemoteViewsFactory> c : collections.entrySet()) {
            IRemoteViewsFactory factory = c.getValue();
            factory.onDataSetChanged();
            int count = factory.getCount();
            tree.append("rows of ").append(app.getResources().getResourceEntryName(c.getKey())).append(" (").append(count).append("):\n");
            for (int i = 0; i < count; i++) {
                RemoteViews views = factory.getViewAt(i);
                View row = views.apply(app, root.findViewById(c.getKey()));
                rows.put(row, new Row(c.getKey(), views));
                dump(row, app.getResources(), 1, tree);
            }
        }
        String name = String.format("%02d-widget", ++shot);
        System.out.println("=== widget " + widgetId + " view tree ===\n" + tree);
        File dir = new File(System.getProperty("app.screenshot.dir", "target/app-screenshots"));
        dir.mkdirs();
        Files.write(new File(dir, name + ".txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A tap on a row: the host fills the collection's pending intent template with the row's fill-in intent and
     * sends it.
     */
    private void clickWidgetRow(String what) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Map.Entry<View, Row> row : rows.entrySet()) {
            View v = what.startsWith("\"") ? findText(row.getKey(), what.replace("\"", ""))
                    : row.getKey().findViewById(app.getResources().getIdentifier(what, "id", app.getPackageName()));
            if (v == null) continue;
            Intent fillIn = null;
            for (Object action : actions(row.getValue().views())) {
                if (!action.getClass().getSimpleName().equals("SetOnClickResponse")) continue;
                fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
            PendingIntent template = null;
            for (Object action : actions(widgetViews())) {
                if (action.getClass().getSimpleName().equals("SetPendingIntentTemplate")
                        && (int) ReflectionHelpers.getField(action, "mViewId") == row.getValue().collection()) {
                    template = ReflectionHelpers.getField(action, "mPendingIntentTemplate");
                }
            }
            if (fillIn == null || template == null) throw new AssertionError("the row of " + what + " has no click intent");
            System.out.println("=== sends " + template + " filled in with " + fillIn.toUri(0) + " ===");
            template.send(app, 0, fillIn);
            return;
        }
        throw new AssertionError("no widget row shows " + what);
    }

    /** The stand-in backends (stubs/), when they are in the build. */
    private static void startStandInServer() {
        try {
            Class.forName("standin.server.StandInServer").getMethod("start").invoke(null);
        } catch (ClassNotFoundException e) {
            System.out.println("=== no stand-in server in the build ===");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
