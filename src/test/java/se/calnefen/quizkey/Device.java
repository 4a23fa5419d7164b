/*
 * Plays the device's part under Robolectric for the tests and for a typed console. Each tap, type,
 * back or press ends in settle, which repeats step, a short sleep that advances the main looper's
 * clock and then runs lifecycle, until a quiet spell. lifecycle hands requested activities to
 * start, which builds them on a stack of ActivityControllers honouring clear-top, singleTop and
 * singleTask, and passes finishing ones to finish, which returns results and restarts covered
 * screens. The constructor resets the app's static fields and binds each service in SERVICES once
 * per Device.
 */
package se.calnefen.quizkey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.Session;

import hub.HubStandIn;

import se.calnefen.android.library.api.ApiService;
import se.calnefen.android.library.db.DbService;
import se.calnefen.quizkey.auth.AuthManager;
import se.calnefen.quizkey.ecochallenge.EcoChallengeActivity;
import se.calnefen.quizkey.library.providers.QuizkeyContentProvider;
import se.calnefen.quizkey.model.QuestionPool;
import se.calnefen.quizkey.services.QMusicService;
import se.calnefen.quizkey.utility.AssetManager;
import se.calnefen.quizkey.utility.ContentPackHelper;
import se.calnefen.quizkey.utility.VersionManager;
import se.calnefen.quizkey.utility.sync.AnswerSyncOperation;
import se.calnefen.quizkey.utility.sync.SyncManager;

/**
 * The device's part under Robolectric: launches the app as a launcher does, starts the activities
 * it asks for, hands results back, walks the stack on finish and back, binds the app's own services
 * and lets its threads and main looper run. main() reads typed commands and prints the top screen.
 */
public class Device {

    /** Length of every music track, as a device would report it for the placeholder files. */
    static final int TRACK_MS = 30000;

    /**
     * The services the app binds to; the constructor creates each once and answers the app's
     * bindService for it with that instance's binder.
     */
    private static final Class<?>[] SERVICES = { DbService.class, ApiService.class, QMusicService.class };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bottom to top; requestCodes holds each entry's request code at the same index, -1 when no
     * result is wanted.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * The URL last reported as loaded for each WebView, so each new page is reported to its client
     * once.
     */
    private final Map<WebView, String> loadedPages = new HashMap<>();
    /**
     * Controllers stopped because a non-translucent screen covers them; finish restarts them when
     * they come back on top and skips pause and stop for those already stopped.
     */
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();

    /** Intents for other apps, such as a browser, which this device does not run. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * How many outside intents and toasts screen has already printed, so each is printed once.
     */
    private int outsideShown;
    private int toastsShown;

    public Device() {
        HubStandIn.startHub();
        newProcess();
        // Every data source given to a MediaPlayer is reported as TRACK_MS long with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        for (Class<?> c : SERVICES) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.setupService((Class<Service>) c);
            services.put(c, service);
            Intent intent = new Intent(app, c);
            // Registers the binder so a bindService from the app with an intent for class c
            // connects to this same service instance.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), service.onBind(intent));
        }
    }

    /** Static state of the app's classes starts empty, as in a new process. */
    private static void newProcess() {
        // Each entry is a class, a static field name and the value it gets; the collections are
        // new for each Device, so nothing carries over between tests run in the same JVM.
        Object[][] fields = {
            { ContentPackHelper.class, "currentContentPack", null }, { VersionManager.class, "manager", null },
            { AuthManager.class, "instance", null }, { QuestionPool.class, "instance", null },
            { AssetManager.class, "drawableCache", null }, { QuizkeyContentProvider.class, "dbHelpers", new HashMap<>() },
            { Session.class, "activeSession", null }, { SyncManager.class, "isSyncing", false },
            { SyncManager.class, "syncListeners", new ArrayList<>() }, { AnswerSyncOperation.class, "isSyncingAnswers", false },
        };
        for (Object[] f : fields) {
            ReflectionHelpers.setStaticField((Class<?>) f[0], (String) f[1], f[2]);
        }
    }

    /** Starts the app from the launcher and lets it settle. */
    public Device launch() {
        // Request code -1 means no result goes back to a caller, as when the launcher starts the
        // app.
        start(new Intent(app, EcoChallengeActivity.class), -1);
        settle();
        return this;
    }

    @SuppressWarnings("unchecked")
    public <S extends Service> S service(Class<S> c) {
        return (S) services.get(c);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public boolean isClosed() {
        return stack.isEmpty();
    }

    /** The dialog shown last of those still showing. */
    public Dialog dialog() {
        // Dismissed dialogs stay in this list too, so it is scanned from the newest for one still
        // showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps the view with that id name, or else the visible view or list row showing that text. */
    public Device tap(String name) {
        View v = find(name);
        // A view inside a hidden parent counts as missing, as a user could not tap it.
        if (v == null || !v.isShown()) {
            throw new IllegalArgumentException("No view shown: " + name);
        }
        tapView(v);
        return this;
    }

    public Device type(String id, String text) {
        ((EditText) find(id)).setText(text);
        settle();
        return this;
    }

    public Device back() {
        // An open dialog takes the back press before the screen under it.
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else if (top() != null) {
            // Down then up, as a hardware key sends them, so activities that act on either event
            // see the press.
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
        return this;
    }

    /** Recreates the top screen, as a rotation does. */
    public Device rotate() {
        // Only the controller on top is recreated; screens below keep their instances.
        stack.get(stack.size() - 1).recreate();
        settle();
        return this;
    }

    /** Presses the button, or chooses the list item, of the open dialog that shows that text. */
    public Device press(String text) {
        // Requires an open dialog; the text is searched only among the dialog's shown views.
        View v = findText(dialog().getWindow().getDecorView(), text);
        if (v == null) {
            throw new IllegalArgumentException("No dialog button " + text);
        }
        tapView(v);
        return this;
    }

    /** Clicks the view, or what holds it and handles clicks: a clickable parent or a list row. */
    private void tapView(View v) {
        View row = v;
        // Walks up to the nearest ancestor with a click listener, but stops at a list row, the
        // child just under an AdapterView.
        while (!row.hasOnClickListeners() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // A row without its own listener is clicked the way its list reports it, for example an
        // item of a dialog's list, through performItemClick with that row's position and ID.
        if (!row.hasOnClickListeners() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            (row.hasOnClickListeners() ? row : v).performClick();
        }
        settle();
    }

    /** Lets the given seconds pass, on the main looper's clock and the app's own threads. */
    public Device waitSeconds(double seconds) {
        // Wall-clock time bounds the loop; each 10 ms sleep also moves the looper clock 10 ms, so
        // posted delays roughly follow real time while background threads run.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            step(10);
        }
        settle();
        return this;
    }

    /** Runs until nothing has happened for 500 ms, or 3 s have passed. */
    public Device settle() {
        // Example: with the looper idle and no lifecycle change, 50 steps of 10 ms, about 500 ms,
        // end the wait; any busy step resets the count, and 3000 ms caps it for screens that keep
        // posting work.
        long end = System.currentTimeMillis() + 3000;
        int quiet = 0;
        while (quiet < 50 && System.currentTimeMillis() < end) {
            quiet = step(10) ? 0 : quiet + 1;
        }
        return this;
    }

    /** Sleeps, lets the main looper's clock catch up, and handles started and finished activities. */
    private boolean step(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Idleness is read before idleFor runs the queued and due messages, so a step counts as
        // busy when work was waiting.
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The non-short-circuit | makes lifecycle run on every step, even when the looper was
        // busy.
        return busy | lifecycle();
    }

    private boolean lifecycle() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        // Starts each activity the app requested since the last step, in request order, with its
        // request code.
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            start(next.intent, next.requestCode);
            changed = true;
        }
        // Walks from the top down, so removing an entry does not shift the indexes still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                finish(i);
                changed = true;
            }
        }
        for (View root : roots()) {
            changed |= loadPages(root);
        }
        return changed;
    }

    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        // An intent without a component is not resolved to an activity of the app; it is recorded
        // and nothing is started.
        if (component == null) {
            outside.add(intent);
            return;
        }
        int launchMode;
        try {
            // The launch mode from the manifest decides below whether an existing instance is
            // reused.
            launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int existing = stack.size() - 1;
        // existing ends at the topmost instance of the same activity, or -1 if there is none.
        while (existing >= 0 && !stack.get(existing).get().getComponentName().equals(component)) {
            existing--;
        }
        // singleTask is treated like FLAG_ACTIVITY_CLEAR_TOP: the screens above an existing
        // instance are finished.
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        // singleTop reuses an instance only when it is already on top. Example: with stack [Menu,
        // Results], a singleTop Menu started again builds a second Menu, while with clear-top
        // Results is finished first.
        if (existing >= 0 && (clearTop || (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && existing == stack.size() - 1))) {
            for (int j = stack.size() - 1; j > existing; j--) {
                stack.get(j).get().finish();
                finish(j);
            }
            // Any mode other than standard keeps the instance and hands it the intent through
            // onNewIntent; a standard activity under clear-top is finished too and built anew
            // below.
            if (launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                stack.get(existing).newIntent(intent);
                return;
            }
            stack.get(existing).get().finish();
            finish(existing);
        }
        Activity previous = top();
        if (previous != null) {
            // The old top is paused before the new screen is created, the order a device uses.
            stack.get(stack.size() - 1).pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
            stack.add(controller);
            // Kept at the same index as the controller, so finish can send the result to the
            // screen below.
            requestCodes.add(requestCode);
            // The new screen is taken all the way to visible and top-resumed, so its views can be
            // found right after start returns.
            controller.create().start().postCreate(null).resume().visible().topActivityResumed(true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // An activity stays started under a translucent one, as on a device.
        TypedArray theme = top().getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
        // A screen below that is itself finishing is left to lifecycle, which removes it on its
        // next pass.
        if (previous != null && !previous.isFinishing() && !theme.getBoolean(0, false)) {
            stack.get(stack.size() - 2).stop();
            stopped.add(stack.get(stack.size() - 2));
        }
        theme.recycle();
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity finished = controller.get();
        // The entry is already removed, so an index equal to the new size means it was the top.
        boolean wasTop = index == stack.size();
        boolean wasStopped = stopped.remove(controller);
        if (!wasStopped) {
            controller.pause();
        }
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            // Only starts made with a request code of 0 or more get a result back, read from what
            // the finished activity set.
            if (requestCode >= 0) {
                ShadowActivity shadow = shadowOf(finished);
                shadowOf(below.get()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            // The screen below is resumed, after a restart if it had been stopped, before the
            // finished one is stopped and destroyed, the order a device uses.
            if (!below.get().isFinishing()) {
                if (stopped.remove(below)) {
                    below.restart();
                }
                below.resume().topActivityResumed(true);
            }
        }
        if (!wasStopped) {
            controller.stop();
        }
        controller.destroy();
    }

    /** A real WebView would load its page; here a finished load is reported to its client. */
    private boolean loadPages(View v) {
        boolean loaded = false;
        if (v instanceof WebView) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            // Only a URL that differs from the last one reported for this view counts as a new
            // load, so loading the same URL twice in a row is reported once.
            if (url != null && !url.equals(loadedPages.get(v))) {
                loadedPages.put((WebView) v, url);
                WebViewClient client = shadowOf((WebView) v).getWebViewClient();
                if (client != null) {
                    // Both callbacks run at once with no favicon, so a client such as
                    // InAppWebViewClient shows its view right after the page is requested.
                    client.onPageStarted((WebView) v, url, null);
                    client.onPageFinished((WebView) v, url);
                }
                loaded = true;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                loaded |= loadPages(((ViewGroup) v).getChildAt(i));
            }
        }
        return loaded;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        // Added after the screen's root, so callers that scan from the end, such as find, look in
        // the dialog first.
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        return roots;
    }

    /** The view with that id name in the open dialog or the top screen, else one showing that text. */
    public View find(String name) {
        // getIdentifier returns 0 for an unknown name; the android package is tried next for
        // framework ids such as those in dialogs.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            // An id found in resources but not in this root still falls back to a text match
            // there, so a name can be either an id or a label.
            View v = id != 0 ? roots.get(i).findViewById(id) : null;
            if (v == null) {
                v = findText(roots.get(i), name);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        // A view that is not shown, or sits inside a hidden parent, is skipped with its whole
        // subtree.
        if (!v.isShown()) {
            return null;
        }
        // Matches the whole text exactly, not a part of it; the first match in depth-first order
        // wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * What the top screen shows: the activity, its visible texts, an open dialog, then what was opened
     * outside the app and the last toast shown since the screen was shown before.
     */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        if (top() == null) {
            return "(app closed)\n";
        }
        sb.append("== ").append(top().getClass().getSimpleName()).append('\n');
        texts(top().getWindow().getDecorView(), sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("-- dialog");
            if (d instanceof AlertDialog) {
                ListView list = ((AlertDialog) d).getListView();
                // Each item of the dialog's list is printed in brackets; the list is null for
                // dialogs without one, which ends the loop at once.
                for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                    sb.append(" [").append(list.getAdapter().getItem(i)).append(']');
                }
            }
            sb.append('\n');
            texts(d.getWindow().getDecorView(), sb);
        }
        // Prints only the outside intents added since the previous call, then moves outsideShown
        // past them.
        for (; outsideShown < outside.size(); outsideShown++) {
            Intent intent = outside.get(outsideShown);
            sb.append("-- opened outside: ").append(intent.getAction()).append(' ').append(intent.getDataString()).append('\n');
        }
        // Only the latest toast is printed, and only if at least one was shown since the previous
        // call.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof WebView) {
            // A WebView is printed as the URL it last loaded rather than through its children.
            sb.append("  web page: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
        } else if (v instanceof ImageView && v.hasOnClickListeners() && v.getId() > 0) {
            sb.append("  ").append(app.getResources().getResourceEntryName(v.getId())).append(": (picture)\n");
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty EditText shows its hint in parentheses; any other empty TextView prints
            // nothing.
            CharSequence text = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText() : "(" + t.getHint() + ")";
            if (text.length() > 0) {
                String id = v.getId() > 0 ? app.getResources().getResourceEntryName(v.getId()) : "";
                sb.append("  ").append(id.isEmpty() ? "" : id + ": ").append(text).append(v.isEnabled() ? "" : " (disabled)").append('\n');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Runs the device on typed commands: tap ID|TEXT, type ID TEXT, back, press TEXT, wait SECONDS, quit. */
    public static void main(String[] args) {
        // The commands run inside a JUnit test so the Robolectric runner sets up the Android
        // environment; the exit status is 0 only if that test passed.
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures()) {
            System.err.print(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Console {
        @Test
        public void run() throws Exception {
            Device device = new Device().launch();
            System.out.print(device.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            // Reading stops when the app closes, at the end of input, or on quit.
            while (!device.isClosed() && (line = in.readLine()) != null) {
                // At most three parts, so type keeps the spaces inside its text; tap and press
                // take everything after their command word instead.
                String[] words = line.trim().split("\\s+", 3);
                try {
                    switch (words[0]) {
                        // substring skips "tap " here and "press " below, so the id or text may
                        // contain spaces.
                        case "tap": device.tap(line.trim().substring(4)); break;
                        case "type": device.type(words[1], words.length > 2 ? words[2] : ""); break;
                        case "back": device.back(); break;
                        case "press": device.press(line.trim().substring(6)); break;
                        case "wait": device.waitSeconds(Double.parseDouble(words[1])); break;
                        case "quit": return;
                        // A blank line is skipped without printing the screen again.
                        case "": continue;
                        default: System.out.println("? tap ID|TEXT, type ID TEXT, back, press TEXT, wait SECONDS, quit");
                    }
                } catch (RuntimeException e) {
                    // A failing command is printed after a leading "!" and the loop goes on with
                    // the next line.
                    System.out.println("! " + e);
                }
                System.out.print(device.screen());
            }
        }
    }
}
