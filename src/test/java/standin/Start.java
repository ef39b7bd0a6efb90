package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltaria.xiaoxin.util.UserPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/**
 * The program's start, as README runs it: {@code mvn -q test -Dtest=Start}.
 * <p>
 * Robolectric plays the Android host: it creates the Application from the manifest and launches
 * the launcher activity (SplashActivity). This class starts the server stand-in first (the app
 * reads its address at start), runs the main looper, follows every activity the app starts, and
 * when the app stops moving prints the activity on screen with its visible texts and saves a
 * picture of it to target/screen.png.
 * <p>
 * A remembered user: {@code -Dxiaoxin.user=PHONE -Dxiaoxin.password=PASSWORD} stores the account
 * in the app's UserPreference as an earlier login on this phone would have, so the app logs in by
 * itself and lands on the main screen. Without them the app starts as on a new phone, on login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /** How long one screen may stay still before it counts as the one the app stops on (app clock). */
    private static final long SETTLE_MS = 8000;
    private static final long STEP_MS = 100;
    /** ... and for at least this long on this machine's clock, for the server's answers. */
    private static final long SETTLE_REAL_MS = 4000;

    private static StandInServer server;
    /** The services the app started, one instance a class, as Android keeps them. */
    private static final Map<String, Service> services = new HashMap<>();
    private static int startId = 0;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android readies its JNI helpers before an app runs; Robolectric's native graphics do it
        // at their first use of a file or buffer, and two of the app's threads doing that at once
        // (two pictures decoded) abort the JVM ("JniConstants: Class not found") or hang it.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        rememberUser(app);
        // The phone's user answers the permission requests that the app makes with "allow".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(launch);
        while (true) {
            Intent next = runUntilNextStarted(activity);
            if (next == null) {
                break;
            }
            System.out.println("[start] " + activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            activity = launch(next);
        }
        show(activity);
    }

    /** A remembered user is stored as an earlier login on this phone stores it. */
    private static void rememberUser(Context context) {
        String phone = System.getProperty("xiaoxin.user", "");
        if (phone.isEmpty()) {
            return;
        }
        UserPreference.getInstance(context).storePhoneNo(phone);
        UserPreference.getInstance(context).storePassword(System.getProperty("xiaoxin.password", ""));
        UserPreference.getInstance(context).storeAutoLogin(1);
        // not the first start of the app on this phone
        context.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // The server answers once the screen is drawn: on a phone its first frame comes before
        // any answer, and screens whose answers go to the pages of a ViewPager rely on that.
        synchronized (server.store()) {
            return controller.setup().get();
        }
    }

    /**
     * Runs the main looper, with the app's clock going on, until the activity starts another one
     * (its intent is returned) or stays still for SETTLE_MS of the app's clock and SETTLE_REAL_MS
     * of real time (null). The server answers on its own threads, so real time passes too.
     */
    private static Intent runUntilNextStarted(Activity activity) throws InterruptedException {
        long still = 0;
        long start = System.currentTimeMillis();
        while (still < SETTLE_MS || System.currentTimeMillis() - start < SETTLE_REAL_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            runStartedServices();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
            still += STEP_MS;
        }
        return null;
    }

    /**
     * Stops the services the app stopped, creates each service it started (once) and hands it the
     * start command, as Android does.
     */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            Service stopped = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.onDestroy();
            }
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                    services.put(name, service);
                }
                service.onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                System.out.println("[start] no service " + name);
            }
        }
    }

    /** Prints the activity on screen with its visible texts and saves target/screen.png. */
    private static void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("[start] on screen: " + activity.getClass().getName());
        System.out.print(texts);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + file.getAbsolutePath());
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView tv = (TextView) v;
            // as shown: a password field shows dots
            CharSequence shown = tv.getTransformationMethod() == null ? tv.getText()
                    : tv.getTransformationMethod().getTransformation(tv.getText(), tv);
            sb.append("  ").append(shown).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
