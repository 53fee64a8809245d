package com.valnelin.namecoloring;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the activity named by -Dactivity (the launcher by default) inside
 * Robolectric the way a phone would, with the stand-in server up and the billing stand-in bound,
 * follows the activities it starts, prints the one in front and the texts on screen and writes a
 * PNG of its window to target/start.png. -Dtap=TEXT clicks the view showing TEXT once the screen
 * has settled. The app's data folder is kept in target/start-data between starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File kept = new File("target/start-data");
        // On the first start target/start-data does not exist yet, so copy returns without doing
        // anything and the app starts empty.
        copy(kept.toPath(), app.getDataDir().toPath());
        StandIns.prepare();

        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(app, System.getProperty("activity"));
        // follow builds the first activity; settle then replaces it with any activity it starts in
        // this package.
        Activity front = settle(follow(launch));
        String tap = System.getProperty("tap", "");
        if (!tap.isEmpty()) {
            // find returns the first shown TextView in depth-first order whose whole text matches,
            // ignoring case, so a partial text never matches.
            View target = find(front.getWindow().getDecorView(), tap);
            System.out.println(target == null ? "Nothing shows \"" + tap + "\"" : "Tapping \"" + tap + "\"");
            if (target != null) {
                target.performClick();
                // The click may start another activity or post work, so the screen is settled
                // again before anything is read from it.
                front = settle(front);
            }
        }

        System.out.println("In front: " + front.getClass().getName());
        printTexts(front.getWindow().getDecorView());
        View root = front.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the file.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/start.png");
        // This is only reached when every step above succeeded, so a failed start leaves the kept
        // folder as it was.
        copy(app.getDataDir().toPath(), kept.toPath());
    }

    /** Runs the main looper and background work until nothing new is started, following each started activity. */
    private static Activity settle(Activity front) throws InterruptedException {
        // round is reset to 0 whenever an activity is followed, and the loop's increment then
        // makes it 1, so each new activity gets 19 more rounds. A quiet round sleeps 100 ms, so a
        // screen that starts nothing settles in about 2 seconds.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent from the queue, so each started intent is
            // seen once; intents for other packages are taken off and dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An implicit intent has no component and is skipped along with intents for other
            // packages.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                front = follow(next);
                round = 0;
            } else if (next == null && !front.isFinishing()) {
                Thread.sleep(100);
            }
        }
        return front;
    }

    private static Activity follow(Intent intent) {
        try {
            // asSubclass throws ClassCastException when the named class is not an Activity; a
            // missing class becomes the IllegalArgumentException below.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and makes the window visible, and the
            // intent is passed so the activity sees its extras.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No such activity: " + intent.getComponent(), e);
        }
    }

    private static View find(View view, String text) {
        // isShown is false when the view or any ancestor is not visible, so hidden pages and
        // dialogs behind are never tapped.
        if (view.isShown() && view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // getGlobalVisibleRect is true only when some part of the view is on screen; texts that
        // are empty or only whitespace are not printed.
        if (view.getGlobalVisibleRect(new Rect()) && view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        // A missing source folder is not an error, which lets the first start run without kept
        // data.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields a directory before its contents, so each destination directory is
            // created before files are copied into it. Files in the destination that the source
            // lacks are left in place.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Going through the relative path as a string lets the two trees sit on different
                // roots; the source root itself maps to an empty path, which resolves to the
                // destination root.
                Path dest = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(dest);
                else Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
