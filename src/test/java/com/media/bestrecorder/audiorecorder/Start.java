/*
 * Runs the app under Robolectric as a scripted device host. run prepares permissions, storage, the
 * microphone and media lengths, opens the launch activity, and then applies each action in turn.
 * settle and waitSeconds advance the main looper and call host, which turns what the app asked for
 * (service starts and stops, toasts, activity starts, permission requests, finishing activities)
 * into what a device would do. The activity stack is kept in activities and requestCodes, always
 * in step, with the last entry as the top; roots, find and print all read from that top. The
 * screen is printed as an indented view tree and drawn into numbered PNG files.
 */
package com.media.bestrecorder.audiorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Starts the app as a launcher would, with Robolectric as the Android host, and lets a user drive
 * it from the command line (README, "Start"). The host's part only: it grants the manifest's
 * permissions, feeds the microphone a tone, tells the media stand-ins each file's length, starts
 * the activities and services the app asks for, and shows the screen as text and PNG.
 *
 * Actions (-Dactions, separated by ';'): click:ID[:N], child:ID:N, swipe:ID:N, type:ID:TEXT,
 * drag:ID:DX[:DY], back, wait:SECONDS, screenshot, call:offhook|idle, notifications,
 * notification:I:K, mediakey:CODE.
 * -Dseconds=N keeps the app running N more seconds at the end; -Ddeny=PERMISSION[,...] leaves
 * those permissions ungranted and denies the app's requests for them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Start.FileLengthRetriever.class)
public class Start {
    /**
     * Frequency of the tone that next() writes into every microphone read.
     */
    static final double TONE_HZ = 440;
    /**
     * Activity stack, bottom first, with the top activity last; host pops only a finishing top
     * that has another activity below it.
     */
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Parallel to activities: the request code each activity was opened with, where -1 means its
     * result is never delivered back.
     */
    final List<Integer> requestCodes = new ArrayList<>();
    /** The services the app started and has not stopped, each held by a connection of the host's. */
    final Map<ComponentName, ServiceConnection> started = new HashMap<>();
    /**
     * shots numbers the PNG files, startId rises by one on each onStartCommand, and toasts counts
     * the toasts already printed so that each one prints once.
     */
    int shots, startId, toasts;
    /** Whether the host answers the app's permission requests, as a user would; tests answer them themselves. */
    boolean answersRequests;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's requested permissions are copied into an ArrayList because the list from
        // Arrays.asList is fixed-size and cannot remove.
        List<String> permissions = new ArrayList<>(Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions));
        // "deny=RECORD_AUDIO" removes "android.permission.RECORD_AUDIO", while a name containing a
        // dot is used as given; an empty property yields one "android.permission." entry, which
        // matches nothing.
        for (String denied : System.getProperty("deny", "").split(",")) {
            permissions.remove(denied.contains(".") ? denied.trim() : "android.permission." + denied.trim());
        }
        shadowOf(app).grantPermissions(permissions.toArray(new String[0]));
        answersRequests = true;
        // A bind creates the app's real service and hands its binder on, as on a device
        System.setProperty("robolectric.bindRealServices", "true");
        // Frames come as the clock moves, so a blinking button or a progress loop lets time pass
        ShadowChoreographer.setPaused(true);
        // A phone's storage: mounted, 8 GB with 4 GB free, the app's folder inside (no SD card)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Three levels above the app's external files folder (…/Android/data/<package>/files) is
        // the storage root, which holds the Android folder.
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        // The arguments are the total, free and available block counts for the root path.
        ShadowStatFs.registerStats("/", 2_000_000, 1_000_000, 1_000_000);
        feedMicrophone();
        // Gives each media player the file's length as its duration with no preparation delay; a
        // file that is neither WAV nor MP3 gets no media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            long ms = durationMs(source);
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        });
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Request code -1, so the launch activity never delivers a result; as the bottom entry it
        // is also never popped.
        open(launch, -1);
        settle();
        screenshot();
        String actions = System.getProperty("actions", "").trim();
        // Blank actions are skipped, and the script stops once the app has finished. Each action
        // is split into at most three parts, so the last part may contain ':': "type:name:a:b"
        // types "a:b", and "drag:seek:40:10" passes "40:10" to drag.
        for (String action : actions.split(";")) {
            if (!action.trim().isEmpty() && !finished()) {
                System.out.println("> " + action.trim());
                act(action.trim().split(":", 3));
            }
        }
        // With no -Dseconds the value is 0 and waitSeconds does nothing.
        double seconds = Double.parseDouble(System.getProperty("seconds", "0"));
        waitSeconds(seconds);
        if (finished()) {
            System.out.println("[host] the app has finished");
        } else if (seconds > 0 || !actions.isEmpty() && !actions.endsWith("screenshot")) {
            print();
        }
    }

    /**
     * host removes a finishing top while another activity remains below it, so once settle has
     * run, this mostly reports the bottom activity finishing.
     */
    boolean finished() {
        return activities.get(activities.size() - 1).get().isFinishing();
    }

    void act(String[] a) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // n is the numeric third part, or 1 if absent. For click it chooses the Nth matching view
        // ("click:play:2"); for child, the Nth child of the first match; for swipe, the page, so
        // "swipe:pager:2" shows index 1.
        int n = a.length > 2 && a[2].matches("\\d+") ? Integer.parseInt(a[2]) : 1;
        boolean onView = a[0].matches("click|child|swipe|type|drag");
        View view = onView ? find(a[1], a[0].equals("click") ? n : 1) : null;
        // A view action without a matching shown view prints a notice and returns before settle,
        // leaving the app untouched.
        if (onView && view == null) {
            System.out.println("[host] no shown view with id " + a[1]);
            return;
        }
        switch (a[0]) {
            case "click":
                click(view);
                break;
            case "child":
                click(((ViewGroup) view).getChildAt(n - 1));
                break;
            case "swipe":
                ((ViewPager) view).setCurrentItem(n - 1, false);
                break;
            case "type":
                // Focus comes first so the text goes to a focused field, as typing would.
                view.requestFocus();
                ((TextView) view).setText(a.length > 2 ? a[2] : "");
                break;
            case "drag":
                // The appended ":0" gives DY a default of 0. "40" becomes "40:0", giving dx 40 and
                // dy 0; "40:10" becomes "40:10:0", giving dx 40 and dy 10.
                String[] by = (a[2] + ":0").split(":");
                drag(view, Float.parseFloat(by[0]), Float.parseFloat(by[1]));
                break;
            case "call":
                // Any word other than "offhook" sets the idle state.
                shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(a[1].equals("offhook")
                        ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE);
                break;
            case "notifications":
                printNotifications();
                // Only reads state, so it returns without settling.
                return;
            case "notification":
                List<Notification> all = notifications();
                int i = Integer.parseInt(a[1]);
                // i and n count from 1, and n defaults to 1, so "notification:2" sends the first
                // action of the second notification.
                Notification.Action[] actions = i <= all.size() ? all.get(i - 1).actions : null;
                if (actions == null || n > actions.length) {
                    System.out.println("[host] no action " + n + " on notification " + i);
                    return;
                }
                // Firing the action's PendingIntent is what tapping that button in the shade does.
                actions[n - 1].actionIntent.send();
                break;
            case "mediakey":
                // Accepts a number or a KeyEvent constant name with or without its prefix. For
                // example, "MEDIA_PLAY_PAUSE" is read from the field KEYCODE_MEDIA_PLAY_PAUSE.
                int code = a[1].matches("\\d+") ? Integer.parseInt(a[1])
                        : KeyEvent.class.getField(a[1].startsWith("KEYCODE_") ? a[1] : "KEYCODE_" + a[1]).getInt(null);
                // A press is a down event followed by an up event, each broadcast only to this
                // app's package, as a headset button delivers it.
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    long now = SystemClock.uptimeMillis();
                    app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                            .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, code, 0)));
                }
                break;
            case "back":
                // Back goes to the topmost window, so an open dialog receives it before its
                // activity does.
                View top = roots().get(roots().size() - 1);
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                waitSeconds(Double.parseDouble(a[1]));
                break;
            case "screenshot":
                // Settles here and returns, skipping the settle at the end.
                settle();
                screenshot();
                return;
            default:
                // An unknown action aborts the whole run.
                throw new IllegalArgumentException("unknown action " + a[0]);
        }
        settle();
    }

    View find(String idName) {
        return find(idName, 1);
    }

    /**
     * The Nth (1 = first) shown view with this id name (the app's, else android's) in the topmost
     * window, which takes every tap; null if none. A view that a shown scrolling view can scroll
     * into sight counts as shown.
     */
    View find(String idName, int n) {
        Application app = RuntimeEnvironment.getApplication();
        // Looks up the name among the app's ids first, and if it is not found (0), among the
        // platform's own ids.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> found = new ArrayList<>();
        List<View> roots = roots();
        // Only the topmost window is searched, since it is the one that receives taps.
        findShown(roots.get(roots.size() - 1), id, false, found);
        // n counts from 1, and matches are in depth-first layout order.
        return n <= found.size() ? found.get(n - 1) : null;
    }

    static boolean shown(View v) {
        // getGlobalVisibleRect returns false when the view is entirely clipped off screen, so a
        // visible view outside the screen does not count.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    static void findShown(View v, int id, boolean inScroller, List<View> found) {
        // A view that is not shown cuts off its whole subtree. Below a scrolling view, an
        // off-screen view still counts, because click scrolls it into sight first.
        if (!v.isShown() || !inScroller && !shown(v)) {
            return;
        }
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            // Only vertical scrolling is checked, and once inside a scroller every descendant
            // inherits the flag.
            boolean scrolls = inScroller || v.canScrollVertically(1) || v.canScrollVertically(-1);
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findShown(((ViewGroup) v).getChildAt(i), id, scrolls, found);
            }
        }
    }

    /** Taps a view as a finger would: scrolled into sight, on it or its nearest clickable ancestor. */
    static void click(View view) {
        // immediate=true makes ancestors such as a ScrollView jump, without animation, until the
        // view's whole rectangle is on screen.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        View target = view;
        // Climbs to the nearest clickable ancestor, such as the row around a label. If none is
        // found, the view itself is clicked anyway.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : view).performClick();
    }

    /**
     * A finger put down on the view's centre, moved by dx and dy pixels in steps while the app's
     * clock runs, then lifted: sent through the view's window, as the screen does.
     */
    static void drag(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates are used because events enter at the root view. A view at (100,200)
        // sized 40×20 gives (120,210).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        int steps = 10;
        // Sends twelve events: down at i=0, moves at 10%…100% for i=1..10, and up at i=11 at the
        // full offset, since min(11,10)=10.
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float part = Math.min(i, steps) / (float) steps;
            // Every event shares the gesture's down time and has metaState 0.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * part, y + dy * part, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            // 50 ms of looper time after each event, or 600 ms for the whole drag, lets time-based
            // handlers see the gesture unfold.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The windows on screen, bottom first: the top activity's and those that belong to it (its
     * dialogs, whose token is the activity's, and the popups over those).
     */
    List<View> roots() {
        List<View> roots = new ArrayList<>();
        Set<IBinder> tokens = new HashSet<>();
        // Starts from the top activity's window token, so only its windows and windows tied to
        // them are kept.
        tokens.add(activities.get(activities.size() - 1).get().getWindow().getAttributes().token);
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // Each kept window adds its own token, so a popup whose token is a dialog's window is
            // found after that dialog. This relies on getViewRootNames listing windows in the
            // order they were added.
            if (root != null && root.getVisibility() == View.VISIBLE
                    && tokens.contains(((WindowManager.LayoutParams) root.getLayoutParams()).token)) {
                roots.add(root);
                tokens.add(root.getWindowToken());
            }
        }
        return roots;
    }

    // ---- the host: looper time, activities and services the app starts ----

    void settle() throws InterruptedException {
        // Five rounds: each advances the clock by one frame delay while frames are paused, runs
        // host, then sleeps 20 ms of real time so work on other threads can progress. The final
        // idle runs what is due without moving the clock.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.isPaused() ? ShadowChoreographer.getFrameDelay() : Duration.ZERO);
            host();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitSeconds(double seconds) throws InterruptedException {
        // Steps of 100 ms keep real time (which paces microphone reads) and looper time together.
        // 0.25 s runs three steps (t = 0, 100, 200), or 300 ms.
        for (long t = 0; t < seconds * 1000; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host();
        }
    }

    /**
     * The order is: started services, stopped services, self-stops, toasts, activity requests,
     * then popping a finishing top.
     */
    void host() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // This list includes binds, which startService skips.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopService(intent.getComponent().getClassName());
        }
        // Iterates over a copy because stopService removes entries from started.
        for (ComponentName component : new ArrayList<>(started.keySet())) {
            Service service = boundService(component);
            if (service != null && shadowOf(service).isStoppedBySelf()) {
                // Clears the stop-by-self flag so the next round does not stop the service again,
                // for example after a new start.
                ReflectionHelpers.setField(shadowOf(service), "selfStopped", false);
                stopService(component.getClassName());
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        // Prints only the toasts added since the last call, reading each one's text from its
        // shadow.
        for (; toasts < shown.size(); toasts++) {
            System.out.println("[toast] " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        Activity top = activities.get(activities.size() - 1).get();
        ShadowActivity.IntentForResult asked;
        // Handles each start that the top activity recorded, until the queue is empty.
        while ((asked = shadowOf(top).getNextStartedActivityForResult()) != null) {
            // The permission dialog's intent is never opened as an activity. When answersRequests
            // is false it is left unanswered.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
                if (answersRequests) {
                    answer(top, asked);
                }
            } else if (asked.intent.getComponent() != null || app.getPackageManager().resolveActivity(asked.intent, 0) != null) {
                open(asked.intent, asked.requestCode);
            } else {
                System.out.println("[host] asked: " + describe(asked.intent));
            }
        }
        ActivityController<? extends Activity> last = activities.get(activities.size() - 1);
        // The finishing activity's shadow is taken before destroy so its result code and intent
        // can still be read.
        if (last.get().isFinishing() && activities.size() > 1) {
            activities.remove(activities.size() - 1);
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            ShadowActivity finished = shadowOf(last.get());
            last.pause().stop().destroy();
            ActivityController<? extends Activity> back = activities.get(activities.size() - 1);
            // A result goes back only to an activity that was opened for one, meaning with a
            // request code of 0 or more.
            if (requestCode >= 0) {
                shadowOf(back.get()).receiveResult(last.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            // The activity below is restarted and resumed, as happens when it comes back to the
            // front.
            back.restart().resume();
        }
    }

    /** Answers a permission request as the system's dialog does: the held ones granted, the others denied. */
    static void answer(Activity activity, ShadowActivity.IntentForResult request) {
        // The request never changes what is granted. Each name is answered with its current state,
        // so permissions left out by -Ddeny come back as denied.
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = activity.checkSelfPermission(names[i]);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // A "who" of "@android:requestPermissions:" makes Activity route this result to
        // onRequestPermissionsResult, as with the system's own dialog.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, request.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data), ClassParameter.from(String.class, "host"));
    }

    @SuppressWarnings("unchecked")
    void open(Intent intent, int requestCode) {
        try {
            Application app = RuntimeEnvironment.getApplication();
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            if (!activities.isEmpty()) {
                activities.get(activities.size() - 1).pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            if (!activities.isEmpty()) {
                activities.get(activities.size() - 1).stop();
            }
            activities.add(c);
            requestCodes.add(requestCode);
            System.out.println("[host] started " + cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            System.out.println("[host] no activity for " + intent);
        }
    }

    /**
     * Starts the app's service as a device does: the one instance that binds reach too, kept by a
     * connection of the host's until the app stops it, and destroyed once nothing binds it either.
     */
    @SuppressWarnings("unchecked")
    void startService(Intent intent) {
        // A record holds one component's running instance, its connections and its binders.
        ComponentName component = intent.getComponent();
        Map<ComponentName, Object> records = ReflectionHelpers.getField(realBoundServices(), "records");
        Object record = records.get(component);
        // FilterComparison compares action, data, type, component and categories, not extras, so a
        // start that matches an existing bind's intent is treated as that bind.
        if (record != null && ((Map<?, ?>) ReflectionHelpers.getField(record, "binders")).containsKey(new Intent.FilterComparison(intent))) {
            return; // a bind, which Robolectric lists among the started services too
        }
        // For a new record, create is called before the record is stored, so the service exists
        // before onStartCommand runs.
        if (record == null) {
            record = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(Start.class.getClassLoader(),
                    "org.robolectric.shadows.RealBoundServices$ServiceRecord"), ClassParameter.from(ComponentName.class, component));
            ReflectionHelpers.callInstanceMethod(record, "create");
            records.put(component, record);
        }
        // Each started component gets one HostConnection, registered both in the record and in
        // recordsByConnection so unbind can find it. A repeated start reuses it, and every start
        // then calls onStartCommand with startId one higher than before, beginning at 1.
        if (!started.containsKey(component)) {
            ServiceConnection connection = new HostConnection();
            ((Set<ServiceConnection>) ReflectionHelpers.getField(record, "connections")).add(connection);
            ((Map<ServiceConnection, Object>) ReflectionHelpers.getField(realBoundServices(), "recordsByConnection")).put(connection, record);
            started.put(component, connection);
        }
        ((Service) ReflectionHelpers.getField(record, "service")).onStartCommand(intent, 0, ++startId);
    }

    static Object realBoundServices() {
        // Robolectric's registry of real bound services, read from the instrumentation's shadow by
        // reflection.
        return ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
    }

    /** The running instance of the app's service, started or bound; null if none. */
    static Service boundService(ComponentName component) {
        Object record = ((Map<?, ?>) ReflectionHelpers.getField(realBoundServices(), "records")).get(component);
        return record == null ? null : ReflectionHelpers.getField(record, "service");
    }

    void stopService(String className) {
        // Unbinds the host's connection for each started component with this class name. Idling
        // right away lets the service be destroyed if nothing else binds it. A class that was
        // never started changes nothing.
        started.entrySet().removeIf(e -> {
            if (e.getKey().getClassName().equals(className)) {
                ReflectionHelpers.callInstanceMethod(realBoundServices(), "unbind", ClassParameter.from(ServiceConnection.class, e.getValue()));
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            return false;
        });
    }

    /**
     * Does nothing when called; it exists only to hold a started service in the bind records.
     */
    static class HostConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /** What an intent asks for: action, data, type and extras (an intent among them, likewise). */
    @SuppressWarnings("deprecation")
    static String describe(Intent intent) {
        // A missing action prints as "null".
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        for (Object part : new Object[]{intent.getData(), intent.getType()}) {
            if (part != null) {
                sb.append(' ').append(part);
            }
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Keys are sorted so output is stable. A nested intent, such as a chooser's target, is
            // described inside parentheses.
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                sb.append(' ').append(key).append('=').append(value instanceof Intent ? "(" + describe((Intent) value) + ")" : value);
            }
        }
        return sb.toString();
    }

    List<Notification> notifications() {
        // Every notification the app has posted and not cancelled, in the order Robolectric lists
        // them.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Each posted notification (from 1): title, text and its actions' titles (from 1). */
    void printNotifications() {
        List<Notification> all = notifications();
        for (int i = 0; i < all.size(); i++) {
            Notification n = all.get(i);
            StringBuilder sb = new StringBuilder("[notification " + (i + 1) + "] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (int k = 0; n.actions != null && k < n.actions.length; k++) {
                sb.append(" [").append(k + 1).append(": ").append(n.actions[k].title).append(']');
            }
            System.out.println(sb);
        }
        if (all.isEmpty()) {
            System.out.println("[host] no notifications");
        }
    }

    // ---- devices: microphone and media lengths ----

    /** A 440 Hz tone at half scale, at the rate the recorder asked for, paced like a real one. */
    static void feedMicrophone() {
        // Each AudioRecord gets its own source with its own rate, channel count and frame
        // position.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            final int rate = record.getSampleRate();
            // Treats a count of 0 as one channel so the divisions below never divide by zero.
            final int channels = Math.max(1, record.getChannelCount());
            long frame;

            short next(int i) {
                // Interleaved channels share one value per frame. 16384 is half of full scale, and
                // at 44100 Hz the phase advances 2π·440/44100 per frame.
                return (short) (16384 * Math.sin(2 * Math.PI * TONE_HZ * (frame + i / channels) / rate));
            }

            void pace(int samples, boolean blocking) {
                // Advancing by the frames consumed lets the next read continue the wave without a
                // jump.
                frame += samples / channels;
                if (blocking) {
                    try {
                        // Sleeps as long as the samples would take to record: 4410 mono samples at
                        // 44100 Hz sleep 100 ms, and 1024 samples sleep 23 ms, because integer
                        // division truncates.
                        Thread.sleep(samples * 1000L / channels / rate);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the reading thread can still see it.
                        Thread.currentThread().interrupt();
                    }
                }
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = next(i);
                }
                pace(size, blocking);
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian PCM, low byte first. An odd trailing byte is not
                // written, yet the full size is returned.
                for (int i = 0; i < size / 2; i++) {
                    short s = next(i);
                    data[offset + 2 * i] = (byte) s;
                    data[offset + 2 * i + 1] = (byte) (s >> 8);
                }
                pace(size / 2, blocking);
                return size;
            }
        });
    }

    /** Length in ms of the file behind a media stand-in's data source; -1 if it isn't WAV or MP3. */
    static long durationMs(DataSource source) {
        // A "file:" URI is turned into its path; any other string is used as a path directly.
        String path = ReflectionHelpers.getField(source, "dataSource");
        return durationMs(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
    }

    /** The metadata reader: a recording's length read from the file when asked, as a decoder does. */
    @Implements(MediaMetadataRetriever.class)
    public static class FileLengthRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            String value = super.extractMetadata(keyCode);
            DataSource source = ReflectionHelpers.getField(this, "dataSource");
            // Fills in the duration only when Robolectric has no value registered; other keys pass
            // through unchanged.
            long ms = value == null && source != null && keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? durationMs(source) : -1;
            return ms < 0 ? value : String.valueOf(ms);
        }
    }

    /** Length in ms of a WAV (from its header) or MP3 (from its frames) file; -1 for others. */
    static long durationMs(String path) {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            // Reads at most 64 MB (64 << 20). A missing or unreadable file gives -1 through the
            // IOException.
            byte[] data = new byte[(int) Math.min(f.length(), 64 << 20)];
            f.readFully(data);
            // At least 44 bytes starting with "RIFF" means WAV; everything else goes to the MP3
            // scan, which returns -1 if it finds no frame.
            if (data.length >= 44 && new String(data, 0, 4, "US-ASCII").equals("RIFF")) {
                return wavMs(data);
            }
            return mp3Ms(data);
        } catch (IOException e) {
            return -1;
        }
    }

    static int le32(byte[] d, int i) {
        // Little-endian: the bytes 44 AC 00 00 read as 44100.
        return (d[i] & 0xff) | (d[i + 1] & 0xff) << 8 | (d[i + 2] & 0xff) << 16 | (d[i + 3] & 0xff) << 24;
    }

    static long wavMs(byte[] d) {
        // Offset 28 of the WAV header holds the byte rate. 44100 Hz mono 16-bit gives 88200 bytes
        // per second.
        int byteRate = le32(d, 28);
        // Chunks start after the 12-byte RIFF/WAVE header, and each one is an 8-byte id and size
        // followed by that many bytes.
        for (int i = 12; i + 8 <= d.length; i += 8 + le32(d, i + 4)) {
            if (d[i] == 'd' && d[i + 1] == 'a' && d[i + 2] == 't' && d[i + 3] == 'a') {
                // The size is read unsigned and capped at the bytes actually present, so an
                // overstated header counts only real data. 882000 bytes at 88200 gives 10000 ms.
                long size = Math.min(le32(d, i + 4) & 0xffffffffL, d.length - i - 8);
                return byteRate <= 0 ? -1 : size * 1000 / byteRate;
            }
        }
        return -1;
    }

    /**
     * Layer III bitrates in kbps, indexed by the 4-bit bitrate field: row 0 for MPEG-1, row 1 for
     * MPEG-2 and 2.5.
     */
    static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /**
     * MPEG-1 sample rates; MPEG-2 halves them and MPEG-2.5 quarters them.
     */
    static final int[] RATES = {44100, 48000, 32000};

    static long mp3Ms(byte[] d) {
        int i = 0;
        if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            // Skips an ID3v2 tag: a 10-byte header plus a size stored 7 bits per byte.
            i = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        }
        long frames = 0;
        int rate = 0;
        int samples = 0;
        while (i + 4 <= d.length) {
            int version = (d[i + 1] >> 3) & 3;
            int bitrate = (d[i + 2] >> 4) & 15;
            int rateIndex = (d[i + 2] >> 2) & 3;
            // Accepts only a Layer III frame header with the 11 sync bits set, rejecting the
            // reserved version, free and invalid bitrates, and the reserved rate; otherwise the
            // scan moves on one byte.
            if ((d[i] & 0xff) != 0xff || (d[i + 1] & 0xe0) != 0xe0 || ((d[i + 1] >> 1) & 3) != 1
                    || version == 1 || bitrate == 0 || bitrate == 15 || rateIndex == 3) {
                i++;
                continue;
            }
            boolean mpeg1 = version == 3;
            // Version 3 is MPEG-1, 2 is MPEG-2 and 0 is MPEG-2.5.
            rate = RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            samples = mpeg1 ? 1152 : 576;
            // The frame length adds the padding bit. At MPEG-1, 128 kbps and 44100 Hz: 144 ×
            // 128000 / 44100 = 417, plus padding.
            i += samples / 8 * BITRATES[mpeg1 ? 0 : 1][bitrate] * 1000 / rate + ((d[i + 2] >> 1) & 1);
            frames++;
        }
        // Uses the last frame's rate. 1000 frames of 1152 samples at 44100 Hz gives 26122 ms.
        return frames == 0 ? -1 : frames * samples * 1000 / rate;
    }

    // ---- the screen: text and PNG ----

    void screenshot() throws IOException {
        print();
        List<View> roots = roots();
        // The bottom window sets the image size. Each window above it first dims everything below
        // with 60% black and is then drawn centred.
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            if (root != base) {
                canvas.drawColor(0x99000000);
            }
            int save = canvas.save();
            canvas.translate((base.getWidth() - root.getWidth()) / 2f, root == base ? 0 : (base.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        // Files are numbered from 0 in run order: start-0.png, start-1.png and so on.
        File png = new File("target/start-" + (shots++) + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen] " + png.getAbsolutePath());
    }

    void print() {
        // Starts with the top activity's name, then prints each of its windows, bottom first.
        StringBuilder sb = new StringBuilder("---- screen: " + activities.get(activities.size() - 1).get().getClass().getSimpleName() + "\n");
        for (View root : roots()) {
            describe(root, 0, sb);
        }
        System.out.print(sb);
    }

    static void describe(View v, int depth, StringBuilder sb) {
        // A view that is not shown is skipped together with its subtree.
        if (!shown(v)) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "#" + Integer.toHexString(v.getId());
            }
        }
        boolean leaf = !(v instanceof ViewGroup);
        // Only leaves and views with ids get a line, so unnamed groups are flattened and their
        // children stay at the parent's depth. A line looks like `  play ImageButton [disabled]`.
        if (!id.isEmpty() || leaf) {
            sb.append("  ".repeat(depth)).append(id.isEmpty() ? "-" : id).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            if (v instanceof Checkable) {
                sb.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
            }
            if (v.isSelected()) {
                sb.append(" [selected]");
            }
            if (!v.isEnabled()) {
                sb.append(" [disabled]");
            }
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), depth, sb);
            }
        }
    }
}
