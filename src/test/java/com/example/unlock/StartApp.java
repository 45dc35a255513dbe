/*
 * Runs the real app under Robolectric as a small interactive driver rather than as a check. It
 * starts MainActivity, lets background work and the main looper run until the screen settles,
 * prints a text rendering of the screen, and repeats that after each requested press. A press
 * matches a button by its visible text: first on a showing dialog, otherwise anywhere in the
 * activity's view tree. The screen text is built from the latest dialog, the views, the latest
 * toast and the next started activity, so a change in any of them keeps settle waiting.
 */
package com.example.unlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in its host, Robolectric, against the servers of its settings (the stub
 * in stubs/). It prints the screen, then presses the buttons that -Dpress=a,b,... names, in order.
 * Run: mvn -q test -Dtest=StartApp -Dpress=...
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        // Mounted storage lets an accepted update write its download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        // Without -Dpress the property defaults to "", whose split gives one empty entry; that
        // entry is skipped, so only the first screen is printed.
        for (String press : System.getProperty("press", "").split(",")) {
            if (press.isEmpty()) {
                continue;
            }
            System.out.println("> press " + press);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            View button = null;
            // While a dialog is showing, only its two buttons are candidates; if both texts match,
            // the negative one wins because it is checked last.
            if (dialog != null && dialog.isShowing()) {
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    if (press.equals(String.valueOf(dialog.getButton(which).getText()))) {
                        button = dialog.getButton(which);
                    }
                }
            } else {
                button = find(activity.getWindow().getDecorView(), press);
            }
            // An unknown text is reported, and the run moves on to the next press without
            // settling.
            if (button == null) {
                System.out.println("no button " + press + " on the screen");
            } else {
                button.performClick();
                settle(activity);
            }
        }
    }

    /** Runs the main looper until the screen stays the same for three seconds, then prints it. */
    private static void settle(MainActivity activity) throws InterruptedException {
        String screen = "";
        // Each round advances the main looper's clock by 100 ms and also sleeps 100 ms of real
        // time, so request threads can progress. Thirty equal rounds end the loop, and 600 rounds
        // (about a minute) cap it. The first comparison is against "", so the count only starts at
        // the first real screen.
        for (int same = 0, i = 0; same < 30 && i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            String now = screen(activity);
            same = now.equals(screen) ? same + 1 : 0;
            screen = now;
        }
        System.out.println("----- screen -----\n" + screen + "------------------");
    }

    private static String screen(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
            if (shadowOf(dialog).getMessage() != null) {
                out.append(shadowOf(dialog).getMessage()).append('\n');
            }
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                if (dialog.getButton(which).getText().length() > 0) {
                    out.append("[").append(dialog.getButton(which).getText()).append("] ");
                }
            }
            out.append('\n');
        } else {
            texts(activity.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // peek leaves the intent queued, so the same started activity keeps appearing on every
        // later screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (started != null) {
            out.append("started: ").append(started.getAction()).append(' ').append(started.getData())
                    .append(' ').append(started.getType()).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Button is tested before TextView because Button is a subclass of TextView; views of any
        // other kind print nothing.
        if (view instanceof Button) {
            out.append("[").append(((Button) view).getText()).append("]\n");
        } else if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView) {
            out.append(((ImageView) view).getDrawable() != null ? "picture: set\n" : "picture: none\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        // Searches depth-first in child order, and the first button whose text equals the press
        // wins.
        if (view instanceof Button && text.equals(String.valueOf(((Button) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
