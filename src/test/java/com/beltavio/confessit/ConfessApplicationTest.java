/*
 * Checks a password-protected session end to end: it must not load with a wrong or missing
 * password, and it must survive into a second application instance that reads the same files
 * directory.
 */
package com.beltavio.confessit;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.GeneralSecurityException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConfessApplicationTest {

    @Test
    public void passwordSessionLoadsOnlyWithItsPasswordAndOutlivesTheProcess() throws Exception {
        ConfessApplication app = (ConfessApplication) RuntimeEnvironment.getApplication();
        app.setSinIdSelected(5, true);
        app.saveSession("Advent", "secret");
        app.setSinIdSelected(5, false);
        assertFalse(app.verifyPassword("Advent", null));
        assertThrows(GeneralSecurityException.class, () -> app.loadSession("Advent", "wrong"));
        // The failed load left the selection as it was after sin 5 was unticked.
        assertFalse(app.isSinIdSelected(5));

        ConfessApplication restarted = new ConfessApplication();
        // Attaching the original base context gives the new instance the same files directory, so
        // its onCreate reads the sessions file the first instance wrote.
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        assertEquals(Collections.singletonList("Advent"), restarted.getSavedSessions());
        // The current session name is not stored, and the selection starts empty.
        assertNull(restarted.getCurrentSession());
        assertFalse(restarted.isSinIdSelected(5));
        restarted.loadSession("Advent", "secret");
        assertTrue(restarted.isSinIdSelected(5));
        assertEquals("Advent", restarted.getCurrentSession());
    }
}
