package elrarix.com.anna;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import backend.Backend;
import elrarix.com.anna.db.VisitDb;
import elrarix.com.anna.util.HttpUtil;

import static org.junit.Assert.assertTrue;

/**
 * Plays the device's part for tests and the launcher: the backend stand-in, the main looper,
 * starting the activities an activity asks for, reading what a screen shows.
 */
public class Host {
    private static Backend backend;

    /** Starts the backend stand-in once (sample data unless anna.data says otherwise) and points the app at it. */
    public static Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0, new File(System.getProperty("anna.data", "stubs/server/sample-data.json")));
            System.setProperty("anna.server", "http://127.0.0.1:" + backend.port());
        }
        return backend;
    }

    /** Waits until no request of the app is under way and its reply has been handled. */
    public static void idleRequests() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtil.getHttpClient().getThreadPool();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pool.getActiveCount() == 0;
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (advancing its clock) until the condition holds or ten seconds pass. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Idles for a while so that replies and delayed messages arrive. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The next activity the app asked to start, created and resumed, or null. */
    public static Activity startNext() throws Exception {
        Intent intent = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Waits until the app asks to start an activity, then starts it (null if none comes). */
    public static Activity awaitNext() throws Exception {
        final Activity[] next = new Activity[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                next[0] = startNext();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Records a visit, so that the next launch skips the guide as on a later visit. */
    public static void laterVisit() {
        VisitDb visitDb = new VisitDb(RuntimeEnvironment.getApplication());
        visitDb.registVisit();
        visitDb.close();
    }

    /** Starts the app through the package manager's launch intent; returns the screen the start screen moves on to. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return awaitNext();
    }

    /** Types the mobile and password into a LoginActivity, taps its login button and waits for "登录成功". */
    public static void logIn(Activity login, String mobile, String password) throws Exception {
        type(login, R.id.login_account, mobile);
        type(login, R.id.login_password, password);
        click(login, R.id.login_commit);
        expectToast("登录成功");
    }

    /** Points the app at a closed port, as when the network drops, with no retries; returns what online() puts back. */
    public static String offline() throws Exception {
        String server = System.getProperty("anna.server");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("anna.server", "http://127.0.0.1:" + closed.getLocalPort());
        HttpUtil.getHttpClient().setMaxRetriesAndTimeout(0, 0);
        return server;
    }

    /** Undoes offline(): the backend again, with the client's default retries. */
    public static void online(String server) {
        System.setProperty("anna.server", server);
        HttpUtil.getHttpClient().setMaxRetriesAndTimeout(5, 1500);
    }

    /** Hands the result a finished child set back to the activity (or fragment) that started it. */
    public static void returnTo(Activity parent, Activity child) throws Exception {
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
        settle(100);
    }

    /** Sets the text of an activity's EditText, as typing does. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger put down at y and moved by dy, then lifted. */
    public static void pull(View view, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int k = 1; k <= 6; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, 100, y + dy * k / 6, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** Taps a view of an activity. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text an activity's TextView shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of a list (between its headers and footers) or grid (0 while it has no adapter). */
    public static int rows(AbsListView list) {
        if (list.getAdapter() == null) {
            return 0;
        }
        ListView l = list instanceof ListView ? (ListView) list : null;
        return list.getAdapter().getCount() - (l == null ? 0 : l.getHeaderViewsCount() + l.getFooterViewsCount());
    }

    /** Waits until a list or grid shows n rows (after a moment, so that a reply under way lands first). */
    public static void waitForRows(final AbsListView list, final int n) throws Exception {
        settle(200);
        assertTrue("rows " + rows(list) + " != " + n, idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == n;
            }
        }));
    }

    /** A view of the popup window shown last. */
    public static View popup(int id) {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Writes a small PNG (40 x 30) to the file, as a camera or album would hand back. */
    public static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** An SMS code other than the one sent. */
    public static String wrong(String code) {
        return "000000".equals(code) ? "111111" : "000000";
    }

    /** Waits for a toast with this text (shown since the toasts were last cleared), then clears the toasts. */
    public static void expectToast(final String text) throws Exception {
        boolean shown = idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
        assertTrue(text + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")", shown);
        ShadowToast.reset();
    }

    /** Waits until a visible TextView of the screen shows this text (or a longer one holding it). */
    public static void waitForText(final Activity activity, final String part) throws Exception {
        assertTrue(part, idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String text : texts(activity.getWindow().getDecorView())) {
                    if (text.contains(part)) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /** The texts of the visible TextViews (and their subclasses) under a view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
