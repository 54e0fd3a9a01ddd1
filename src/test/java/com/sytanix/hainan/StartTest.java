/*
 * Checks that the launcher, started after a logout, opens the phone shell by default and the
 * tablet shell under the xlarge-land qualifier, and that the shell's home tab shows the texts the
 * backend's data provides.
 */
package com.sytanix.hainan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensThePhoneShellWithItsHomeTab() throws Exception {
        // Logging out first makes the launcher start the way a new user sees it, so the shell it
        // opens does not hang on an earlier login.
        App.logout();
        Activity shell = App.start();
        assertTrue(shell instanceof MainActivity);
        // The notice line and the topics come from the stand-in's data.
        assertTrue(App.texts(shell).contains("关于做好年度学习的通知"));
        assertTrue(App.texts(shell).contains("二十大专题"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void launcherOpensTheTabletShellWithItsHomeTab() throws Exception {
        App.logout();
        Activity shell = App.start();
        assertTrue(shell instanceof PadMainActivity);
        assertTrue(App.texts(shell).contains("二十大专题"));
    }
}
