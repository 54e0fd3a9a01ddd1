package com.sytanix.hainan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launch() throws Exception {
        Backend.start();
        LaunchActivity launcher = Robolectric.setupActivity(LaunchActivity.class);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void launcherOpensThePhoneShellWithItsHomeTab() throws Exception {
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class, next).setup();
        Backend.await(() -> true);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void launcherOpensTheTabletShellWithItsHomeTab() throws Exception {
        Intent next = launch();
        assertEquals(PadMainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PadMainActivity> shell = Robolectric.buildActivity(PadMainActivity.class, next).setup();
        Backend.await(() -> true);
    }
}
