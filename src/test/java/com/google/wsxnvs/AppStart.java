/*
 * A standalone check that starts the app's launcher activity under Robolectric and records what it
 * shows. After mounting the SD card, it looks up the launcher intent from the package manager and
 * takes the activity through its full start-up. It then runs the main looper for one second of
 * fake time and draws the window into a bitmap. It prints every visible text, draws each shown
 * dialog centred on top, and writes the picture as a PNG. It does not extend AppHost, so none of
 * that class's resets run.
 */
package com.google.wsxnvs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: Robolectric is the host. With the SD card mounted, it starts the launcher activity as
 * Android would, lets the main looper run a moment, prints the texts on the screen and saves a
 * picture of the window to target/start.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher entry, so this follows whichever activity that entry
        // names.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup's layout. createBitmap throws if
        // either size is zero.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        window.draw(canvas);
        printTexts(window);
        // Dialogs have their own windows outside the decor view, so each one is printed and drawn
        // separately. For example, a 400x200 dialog on a 480x800 window is drawn at offset (40,
        // 300).
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View dv = dialog.getWindow().getDecorView();
            printTexts(dv);
            // save and restore stop one dialog's translation from adding to the next one's.
            canvas.save();
            canvas.translate((window.getWidth() - dv.getWidth()) / 2f, (window.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }

    private static void printTexts(View v) {
        // A view that is not visible is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty EditText prints its hint. Any other TextView prints only text that is not
            // empty.
            CharSequence text = t.getText().length() == 0 && t instanceof EditText ? t.getHint() : t.getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        // Depth-first, so the output follows the order of the view tree.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
