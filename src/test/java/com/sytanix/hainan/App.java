package com.sytanix.hainan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.minovio.OkHttpUtil;
import com.sytanix.hainan.activity.LoginActivity;
import com.sytanix.hainan.bean.User;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user does, from its launcher, against the stand-in backend. */
public final class App {

    private App() {
    }

    /** Starts the launcher and then the shell it opens; returns the shell, its first answers in. */
    public static Activity start() throws Exception {
        Backend.start();
        Application app = grantPermissions();
        // Screens that earlier steps opened are not the launcher's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        LaunchActivity launcher = Robolectric.setupActivity(LaunchActivity.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity shell = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        settle();
        return shell;
    }

    /** The user allows what the app asks for. */
    private static Application grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return app;
    }

    /** Forgets any saved user: the app keeps it in a file that outlives a test. */
    public static void logout() {
        User.getInstance().reset();
        User.getInstance().save();
    }

    /** Logs in on the phone's login screen as a user types it. */
    public static void loginAs(String account, String password) throws Exception {
        Backend.start();
        grantPermissions();
        logout();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginAccountEt)).setText(account);
        ((EditText) login.findViewById(R.id.loginPwEt)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkbox1)).setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();
        Backend.await(() -> User.getInstance().isLogin());
        assertEquals(account, User.getInstance().getUserAccount());
    }

    /** Runs the main looper for a while, so that the requests a screen makes are answered. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        Backend.await(() -> System.currentTimeMillis() > end);
    }

    /** Waits until no request of the app is on its way and the answers have been handled. */
    public static void quiet() throws Exception {
        Field field = OkHttpUtil.class.getDeclaredField("CLIENT");
        field.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) field.get(null)).dispatcher();
        Backend.await(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
    }

    /** The texts of the shown TextViews (buttons and edits included) under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
