package com.taldador.huaweibranch.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import com.taldador.backend.BackendStub;
import com.taldador.huaweibranch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs the example game under Robolectric (the Android host here) against the backend stand-in,
 * which it starts on its default port: the launcher starts the game's activity, each SDK screen
 * that opens is printed and shown, and the player taps the guest login through. Not a test: the
 * README's command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        BackendStub backend = new BackendStub(BackendStub.DEFAULT_PORT, BackendStub.DEFAULT_APPID,
                BackendStub.DEFAULT_APPKEY, System.out);
        backend.start();
        // frames only as the clock moves, as on a device: the SDK's spinners turn forever
        ShadowChoreographer.setPaused(true);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher starts " + launch.getComponent().getClassName());
            Robolectric.buildActivity(GameActivity.class, launch).setup();
            Activity login = openNextScreen();
            settle();
            login.findViewById(R.id.guestLoginBtn).performClick();
            Activity tips = openNextScreen();
            tips.findViewById(R.id.confirmBtn).performClick();
            settle();
        } finally {
            backend.stop();
        }
    }

    private static Activity openNextScreen() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("SDK screen opened: " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Gives the SDK's requests three seconds to come back, running the main looper and its clock. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
