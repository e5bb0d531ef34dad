package com.melmevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import localbackend.LocalBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the local backend, then launches the app from the manifest's launcher
 * intent as a device does (the application class first), follows the screens it starts, prints what
 * each shows and writes a screenshot to target/screenshots. A first launch shows the onboarding, whose
 * pages are passed as a user would, with Next or the first choice; the next launch goes to the home.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shots;

    @BeforeClass
    public static void startBackend() throws Exception {
        LocalBackend.start();
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        show("First launch", screen);
        while (screen.getClass().getSimpleName().equals("WelcomeActivity")) {
            View next = visible(screen.getWindow().getDecorView(), true);
            if (next == null) {
                next = visible(screen.getWindow().getDecorView(), false);
            }
            next.performClick();
            Activity following = follow(screen);
            if (following == screen) {
                show("Onboarding", screen);
            }
            screen = following;
        }
        show("After onboarding", screen);
        screen = launch();
        show("Next launch", screen);
    }

    private Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(start(intent));
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets the screen run (posted work, timers, network replies) and moves on to what it starts. */
    private Activity follow(Activity screen) throws Exception {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            frame(screen);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return follow(start(next));
            }
        }
        return screen;
    }

    /** The on-screen Next button, or else the first on-screen choice, as a user taps them. */
    private View visible(View view, boolean nextButton) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view.hasOnClickListeners() && (!nextButton || view.getId() == RuntimeEnvironment.getApplication()
                .getResources().getIdentifier("btnWelcomeNext", "id", view.getContext().getPackageName()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), nextButton);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(String when, Activity screen) throws Exception {
        ActionBar bar = ((AppCompatActivity) screen).getSupportActionBar();
        CharSequence title = bar != null && bar.isShowing() && bar.getTitle() != null ? bar.getTitle() : screen.getTitle();
        System.out.println("== " + when + ": " + screen.getClass().getSimpleName() + " \"" + title + "\"");
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println(texts);
        Bitmap bitmap = frame(screen);
        File file = new File("target/screenshots/" + (++shots) + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getAbsolutePath());
    }

    /** Draws the screen as the display does each frame (scrolling views move on while they draw). */
    private Bitmap frame(Activity screen) {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void collect(View view, StringBuilder texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   | ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
