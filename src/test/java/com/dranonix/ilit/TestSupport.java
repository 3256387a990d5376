package com.dranonix.ilit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranonix.ilit.sqllite.DBHelper;
import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.student.view20.ILITLoginActivity;
import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.student.view20.ILITWebview;
import com.dranonix.ilit.subview.CustomAutoCompleteView;
import com.dranonix.ilit.utility.ContentCacheManager;
import com.dranonix.ilit.utility.ILITEventLogger;
import com.dranonix.ilit.utility.URLType;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** Starts the stand-in service in this JVM and signs in through the real login screen. */
public final class TestSupport {
    public static final String BASE = URLType.PROD.getUrl();
    private static StandInServer server;

    private TestSupport() {
    }

    public static void startServer() throws Exception {
        if (server == null) {
            try {
                server = StandInServer.start(new URL(BASE).getPort());
            } catch (RuntimeException e) {
                if (!(e.getCause() instanceof BindException))
                    throw e; // else another sandbox of this JVM already serves the port
            }
        }
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Runs the main looper one message at a time until the condition holds, so no later message has run yet. */
    public static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out stepping");
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
    }

    /** Posts a body to a stand-in endpoint, as the teacher's side would. */
    public static void post(String method, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + method).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        c.getResponseCode();
        c.disconnect();
    }

    /** Opens the launcher screen and waits until the district list has come from the service. */
    public static ActivityController<ILITLoginActivity> openLogin() throws Exception {
        startServer();
        ActivityController<ILITLoginActivity> login = Robolectric.buildActivity(ILITLoginActivity.class).setup();
        final FrameLayout box = login.get().findViewById(R.id.autoLayoutContainerId);
        waitFor(() -> ((CustomAutoCompleteView) box.getChildAt(0)).getAdapter() != null);
        return login;
    }

    /** Fills the login form and taps Log in. */
    public static void submit(ILITLoginActivity activity, String district, String user, String password) {
        FrameLayout box = activity.findViewById(R.id.autoLayoutContainerId);
        ((CustomAutoCompleteView) box.getChildAt(0)).setText(district);
        ((EditText) activity.findViewById(R.id.userNameEditTextId)).setText(user);
        ((EditText) activity.findViewById(R.id.passwordEditTextId)).setText(password);
        ((Button) activity.findViewById(R.id.loginButtonId)).performClick();
    }

    /** Signs the seeded student in and opens the student screen that the login screen starts. */
    public static ActivityController<ILITStudentActivity> signIn() throws Exception {
        final ILITLoginActivity login = openLogin().get();
        submit(login, "Springfield", "student1", "pass1");
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ILITStudentActivity.class, started[0]).setup();
    }

    /** The stand-in service this JVM serves (null while stopped). */
    public static StandInServer server() {
        return server;
    }

    /** How often the stand-in was asked for a path. */
    public static int count(String path) {
        return server().requests.getOrDefault(path, 0);
    }

    /** The events with this VerbID that the stand-in service has received. */
    public static List<JSONObject> received(String verb) {
        StandInServer server = server();
        List<JSONObject> events = new ArrayList<JSONObject>();
        synchronized (server) { // the server handles requests under its own lock
            for (JSONObject e : server.logs)
                if (e.optString("VerbID").equals(verb))
                    events.add(e);
        }
        return events;
    }

    /** Forgets the app's singletons, which outlive a test's application in this JVM, as a new process would. */
    public static void freshSingletons() {
        DBHelper.instance = null;
        ContentCacheManager.instance = null;
        ILITEventLogger.LRSinstance = null; // its timer runs on this test's looper
    }

    /** A private field of the owner, declared by its class. */
    public static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The student screen's main web view (its field webView): the page that calls the bridge and is answered. */
    public static WebView web(ILITStudentActivity student) {
        return (WebView) ((ILITWebview) field(student, "webView")).getWebView();
    }

    /** Calls the student screen's NativeBridge as the page's script does. */
    public static void bridge(ILITStudentActivity student, String json) throws Exception {
        Object bridge = shadowOf(web(student)).getJavascriptInterface("NativeBridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class, Object.class);
        call.setAccessible(true);
        call.invoke(bridge, "call", json, null);
    }

    /** A javascript:Callback('...') URL's first argument as the page's script reads it (string literal undone, URL-decoded if encoded). */
    public static JSONObject callbackArg(String url) throws Exception {
        int i = url.indexOf('(') + 1;
        char quote = url.charAt(i++);
        StringBuilder b = new StringBuilder();
        for (char c; (c = url.charAt(i++)) != quote; ) {
            if (c == '\\')
                c = url.charAt(i++);
            b.append(c);
        }
        String s = b.toString();
        return new JSONObject(s.startsWith("%7B") ? URLDecoder.decode(s, "UTF-8") : s);
    }

    /** The views of this type in the tree, depth first. */
    public static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** The button with this text in the tree. */
    public static Button button(View root, String text) {
        for (Button b : find(root, Button.class))
            if (text.equals(b.getText().toString()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** The texts of the tree, one a line. */
    public static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
