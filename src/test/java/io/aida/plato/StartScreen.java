/*
 * Runs as a single Robolectric test that prepares the app before the screen exists: permissions, a
 * signed-in session and stored preferences. It then builds and resumes the activity and drives it.
 * settle() follows the launch and every click so that main-looper work and loads finishing off the
 * main thread are done before views are read. printTexts() walks the visible view tree, the
 * started-activity queue is drained for its last entry, and the decor view is drawn into a bitmap
 * that is saved.
 */
package io.aida.plato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;

import io.aida.plato.components.base.AppComponent;
import io.aida.plato.data.Session;
import io.aida.plato.models.Contact;

/**
 * The README's start command: opens the activity named by -Dscreen (a class name under
 * io.aida.plato.activities) with the extras of the JSON file -Dscreen.json
 * ({"extras": {...}, "user": {...}, "stored": {"preferences_name": {"key": value}},
 * "clicks": ["view_id", "list_id#2"]}), grants the permissions the app asks for, signs in its user,
 * puts what the device is to have stored into its shared preferences, taps its clicks in order,
 * then prints the texts shown, the last activity started and, when the screen has closed, the
 * result it set, and saves the window as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartScreen {

    @Test
    public void start() throws Exception {
        // The path comes from the screen.json system property. A missing property or unreadable
        // file fails the test before anything starts.
        JSONObject file = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("screen.json")))));
        Application app = RuntimeEnvironment.getApplication();
        // Registers Picasso's provider so that Picasso.get() can find the application context
        // under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Grants every permission the app's manifest requests, so permission checks pass without
        // any dialog.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Robolectric's media player plays whatever it is given, for a second
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // asSubclass throws if the named class is not an Activity, so a wrong name fails here
        // rather than at launch.
        Class<? extends Activity> screen = Class.forName("io.aida.plato.activities." + System.getProperty("screen")).asSubclass(Activity.class);
        Intent intent = new Intent(app, screen);
        JSONObject extras = file.optJSONObject("extras") != null ? file.getJSONObject("extras") : new JSONObject();
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // Booleans and ints keep their type. Everything else, including numbers too large for
            // an int and nested objects, is passed as its JSON text: {"id": 3000000000} arrives as
            // the string "3000000000".
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
        if (file.has("user")) {
            // The session is scoped like the screen: the extras' "scope" if given, otherwise the
            // package name.
            String scope = extras.optString("scope", app.getPackageName());
            // Signing in happens before the activity is built, so the screen sees the user from
            // its first lifecycle call.
            new Session(app, new AppComponent(scope)).signIn(new Contact(file.getJSONObject("user")));
        }
        JSONObject stored = file.optJSONObject("stored") != null ? file.getJSONObject("stored") : new JSONObject();
        for (Iterator<String> names = stored.keys(); names.hasNext(); ) {
            String name = names.next();
            for (Iterator<String> keys = stored.getJSONObject(name).keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every stored value is written as a string, so {"prefs": {"n": 5}} stores "5"
                // under n. commit() writes synchronously, which finishes before the activity reads
                // the preferences.
                app.getSharedPreferences(name, 0).edit().putString(key, stored.getJSONObject(name).get(key).toString()).commit();
            }
        }
        // setup() runs create, start, post-create, resume and the rest up to a visible activity.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        for (int i = 0; file.optJSONArray("clicks") != null && i < file.getJSONArray("clicks").length(); i++) {
            String[] click = file.getJSONArray("clicks").getString(i).split("#");
            // The view is found by resource id name. With a "#n" suffix it must be a ViewGroup,
            // and its n-th currently attached child is tapped; "list#2" taps the third row.
            View view = activity.findViewById(app.getResources().getIdentifier(click[0], "id", app.getPackageName()));
            (click.length > 1 ? ((ViewGroup) view).getChildAt(Integer.parseInt(click[1])) : view).performClick();
            settle();
        }
        View window = activity.getWindow().getDecorView();
        System.out.println("Texts shown:");
        printTexts(window);
        Intent started = null;
        // Started activities are queued; the loop empties the queue and keeps only the last one.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started = next;
        }
        System.out.println("Last activity started: " + (started == null ? "none" : started + " " + started.getExtras()));
        // A result is printed only when the screen has finished itself, for example through a
        // click.
        if (activity.isFinishing()) {
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("Closed with result " + shadowOf(activity).getResultCode() + " " + (result == null ? "" : result.getExtras()));
        }
        // The bitmap matches the decor view's laid-out size, which comes from the configured
        // screen qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Thirty rounds of 100 ms of looper time plus 50 ms of real sleep give 3 s of main-thread time
     * and about 1.5 s of wall time, so background loads can post their results back.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth-first and skips whole subtrees that are INVISIBLE or GONE. Buttons and
     * other TextView subclasses with non-empty text are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
