package com.taldador.huaweibranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.hms.support.account.AccountAuthManager;
import com.taldador.backend.BackendStub;
import com.taldador.huaweibranch.always.always;
import com.taldador.huaweibranch.huaweibranch.huaweiBranch;
import com.taldador.huaweibranch.payManager.huaweiBranchPayManager;
import com.taldador.huaweibranch.playerConfig.huaweiBranchPlayerConfig;
import com.taldador.huaweibranch.view.forcebind.huaweiBranchForceBindView;
import com.taldador.huaweibranch.view.forget.huaweiBranchForgetView;
import com.taldador.huaweibranch.view.info.huaweiBranchUserInfoView;
import com.taldador.huaweibranch.view.login.huaweiBranchLoginView;
import com.taldador.huaweibranch.view.modifynickname.huaweiBranchModifyNickName;
import com.taldador.huaweibranch.view.register.huaweiBranchRegisterView;
import com.taldador.huaweibranch.view.tips.huaweiBranchTipsView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A game joined to the SDK as a game joins it, with the backend stand-in on loopback. The SDK keeps
 * its state in statics, which outlive a Robolectric test: each test starts from a new SDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected static BackendStub backend;
    protected static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    protected TestGame game;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** What killed a thread of the SDK's during the test: on a device, the app. */
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    private boolean backendDown;
    protected final huaweiBranchPlayerConfig config = huaweiBranchPlayerConfig.getInstance();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStub(BackendStub.DEFAULT_PORT, BackendStub.DEFAULT_APPID, BackendStub.DEFAULT_APPKEY,
                new PrintStream(console, true, "UTF-8"));
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void newSdk() throws Exception {
        setStatic(huaweiBranch.class, "isInit", false);
        setStatic(always.class, "mContext", null);
        setStatic(always.class, "listener", null);
        setStatic(always.class, "flLoading", null);
        setStatic(huaweiBranchPayManager.class, "order", "");
        setStatic(huaweiBranchPayManager.class, "adjustCode", "");
        for (Class<?> screen : new Class<?>[]{huaweiBranchLoginView.class, huaweiBranchRegisterView.class,
                huaweiBranchForceBindView.class, huaweiBranchTipsView.class, huaweiBranchForgetView.class,
                huaweiBranchUserInfoView.class, huaweiBranchModifyNickName.class}) {
            setStatic(screen, "app", null);
        }
        for (Field field : huaweiBranchPlayerConfig.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType() == String.class) {
                field.set(config, "");
            } else if (field.getType() == boolean.class) {
                field.set(config, false);
            }
        }
        AccountAuthManager.forget();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // frames only as the clock moves, as on a device: the SDK's spinners turn forever
        ShadowChoreographer.setPaused(true);
        game = Robolectric.buildActivity(TestGame.class).setup().get();
    }

    /** Ends the test only when the SDK's threads are done, so none posts into the next test. */
    @After
    public void awaitSdkThreads() throws Exception {
        joinSdkThreads();
        if (backendDown) {
            backendDown = false;
            startBackend();
        }
        assertEquals("the app crashed", Collections.emptyList(), crashes);
    }

    /** Stops the countdowns, waits for the SDK's other threads, then runs what they posted. */
    protected void joinSdkThreads() throws Exception {
        setStatic(huaweiBranchForgetView.class, "isRunHandle", false);
        setStatic(huaweiBranchForceBindView.class, "isRunHandle", false);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.isDaemon() && thread.getName().matches("Thread-\\d+")) {
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The backend stops answering, as when the network drops: each request fails to connect. */
    protected void backendDown() {
        backend.stop();
        backendDown = true;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** initSDK from the game, then waits for the interface info. */
    protected void initSdk() {
        huaweiBranch.initSDK(game, game);
        await(() -> !config.getLoginFuncName().isEmpty());
    }

    /**
     * Runs the main looper, with the clock, until the condition holds, while the SDK's threads talk
     * to the backend; then destroys the screens that have finished.
     */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                // as on a device, a finished screen goes only after the thread that closed it is done
                for (ActivityController<? extends Activity> screen : screens) {
                    if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                        screen.destroy();
                    }
                }
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected void awaitCall(String call) {
        await(() -> game.calls.contains(call));
    }

    protected void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    /** Opens the screen the SDK started last, as Android would; a finished screen is destroyed in await. */
    protected <T extends Activity> T open(Class<T> screen) {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        screens.add(controller);
        return controller.get();
    }

    protected String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A registration through the login and register screens, which logs the new account in. */
    protected void register(String account, String password) {
        huaweiBranch.sendLogin();
        click(open(huaweiBranchLoginView.class), R.id.createAccount);
        huaweiBranchRegisterView register = open(huaweiBranchRegisterView.class);
        type(register, R.id.accountText, account);
        type(register, R.id.passwordText1, password);
        type(register, R.id.passwordText2, password);
        int logins = Collections.frequency(game.calls, "onLoginSuccess");
        click(register, R.id.registerBtn);
        await(() -> Collections.frequency(game.calls, "onLoginSuccess") > logins);
    }

    /** The float button the SDK shows over the game after a login, or null. */
    protected View floatButton() {
        ViewGroup content = game.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof Button && "SDK".contentEquals(((Button) last).getText()) ? last : null;
    }

    /** Taps the float button, which opens the user-info screen. */
    protected huaweiBranchUserInfoView openUserInfo() {
        floatButton().performClick();
        return open(huaweiBranchUserInfoView.class);
    }

    /** Switches the account, then opens the login form. */
    protected huaweiBranchLoginView switchToLoginForm() {
        huaweiBranch.sendSwitchAccount();
        awaitCall("onSwitchAccountSuccess");
        huaweiBranch.sendLogin();
        return open(huaweiBranchLoginView.class);
    }

    /** A guest login through the login and tips screens. */
    protected void loginAsGuest() {
        initSdk();
        huaweiBranch.sendLogin();
        click(open(huaweiBranchLoginView.class), R.id.guestLoginBtn);
        click(open(huaweiBranchTipsView.class), R.id.confirmBtn);
        awaitCall("onLoginSuccess");
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
    }

    /** The last code the backend "sent by mail" to the account. */
    protected static String codeFor(String account) {
        Matcher m = Pattern.compile("code for " + Pattern.quote(account) + ": (\\d{6})").matcher(console.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull("no code for " + account, code);
        return code;
    }
}
