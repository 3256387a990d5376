/*
 * Opens the login screen through TestSupport and prints the visible text views of its window, each
 * with its text and any hint. It then checks the login button label, the start of the version
 * text, and that the district box lists Springfield first.
 */
package com.dranonix.ilit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranonix.ilit.student.view.R;
import com.dranonix.ilit.student.view20.ILITLoginActivity;
import com.dranonix.ilit.subview.CustomAutoCompleteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the launcher activity against the stand-in service and prints what the login screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        ILITLoginActivity login = TestSupport.openLogin().get();
        System.out.println("Login screen:");
        print(login.getWindow().getDecorView(), "  ");

        assertEquals("Log in", ((Button) login.findViewById(R.id.loginButtonId)).getText().toString());
        assertTrue(((TextView) login.findViewById(R.id.versiontxt)).getText().toString().startsWith("Ver. 1.0"));
        // The district box is reached by position, as child 0 of its container frame, so adding a
        // view before it in that frame would break this cast.
        CustomAutoCompleteView district = (CustomAutoCompleteView) ((FrameLayout) login.findViewById(R.id.autoLayoutContainerId)).getChildAt(0);
        assertEquals("Springfield", district.getAdapter().getItem(0).toString());
    }

    /**
     * Walks the view tree depth-first. A view that isn't VISIBLE is skipped together with all its
     * children, and the indent is passed down unchanged, so the printed list is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A null hint prints nothing; otherwise the hint follows the text in parentheses on
            // the same line.
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
