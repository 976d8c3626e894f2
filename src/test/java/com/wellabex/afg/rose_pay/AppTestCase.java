package com.wellabex.afg.rose_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.wellabex.afg.rose_pay.Activitys.HomeActivity;
import com.wellabex.afg.rose_pay.Activitys.Login_Activity;
import com.wellabex.afg.rose_pay.Class.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the app's tests: the backend stand-in runs once per JVM (outside Robolectric's class
 * loader, so every sandbox sees the same server), and helpers drive screens as a user does.
 */
@RunWith(AppTestCase.Runner.class)
public abstract class AppTestCase {

    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("backend").build();
        }
    }

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void playableSounds() {
        // Robolectric's MediaPlayer plays only sources it has been told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    private final AtomicInteger pending = new AtomicInteger();

    @Before
    public void countRequests() {
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
    }

    /** A reply still on its way would otherwise reach the next test's screens. */
    @After
    public void finishRequests() {
        waitFor("the app's requests to finish", () -> pending.get() == 0);
    }

    /** Idles the main looper until the condition holds (Volley answers on its own threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Logs in through the login screen; returns the HomeActivity intent it started. */
    public static Intent logIn(String username, String password) {
        Login_Activity login = start(Login_Activity.class);
        type(login.findViewById(R.id.edtUsername), username);
        type(login.findViewById(R.id.edtPassword), password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] next = new Intent[1];
        waitFor("home after login", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName().equals(HomeActivity.class.getName()));
        return next[0];
    }

    public static Intent logInAgent() {
        return logIn("agent", "agent123");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asserts that the activity started the given screen; returns its intent. */
    public static Intent next(Activity from, Class<?> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lays the list out on a tall screen so that its rows exist. */
    public static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Calls an endpoint of the backend stand-in directly, to give a user records to list. */
    public static JSONObject api(String endpoint, String... kv) throws JSONException {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return new JSONObject((String) Backend.store().call(endpoint, p, Map.of()).body());
    }

    public static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        idle();
    }

    /** Every text shown under the view, joined by new lines. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits until the activity's screen (alerts included) shows the text. */
    public static void waitForText(Activity activity, String text) {
        waitFor("\"" + text + "\" on screen", () -> screen(activity).contains(text));
    }

    /** Waits for a plain dialog showing the text and returns it. */
    public static Dialog waitForDialog(String text) {
        Dialog[] found = new Dialog[1];
        waitFor("dialog with \"" + text + "\"", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
