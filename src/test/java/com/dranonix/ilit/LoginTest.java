package com.dranonix.ilit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranonix.ilit.student.view20.ILITStudentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void studentSignsInAndLandsOnStudentScreen() throws Exception {
        ILITStudentActivity student = TestSupport.signIn().get();
        assertTrue(student != null);
    }
}
