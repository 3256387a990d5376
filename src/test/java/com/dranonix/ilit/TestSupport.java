package com.dranonix.ilit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.student.view20.ILITLoginActivity;
import com.dranonix.ilit.student.view20.ILITStudentActivity;
import com.dranonix.ilit.subview.CustomAutoCompleteView;
import com.dranonix.ilit.utility.URLType;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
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
}
