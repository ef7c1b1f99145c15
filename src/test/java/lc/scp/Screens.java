package lc.scp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the database in place as Load leaves it, and screens opened as their callers open them. */
final class Screens {
    private Screens() {
    }

    static void installDatabase() throws IOException {
        File file = LoadTest.database();
        file.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("SCP_name.db")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void setting(String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("scpSetting", Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The Intent that opens this item of the main series, as the lists open it. */
    static Intent item(int number) {
        return new Intent(RuntimeEnvironment.getApplication(), GenericText.class).putExtra("Name", "scp_main").putExtra("scpBH", number);
    }

    /** Opens the screen that the Intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Opens the screen that this button of the main menu starts. */
    static <T extends Activity> T fromMenu(int button) throws ClassNotFoundException {
        SCP scp = open(SCP.class);
        scp.findViewById(button).performClick();
        return open(next(scp));
    }

    /** The Intent that the activity started last; fails when it started none. */
    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The back key, pressed and released. */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The entries of a screen built in code: its root, or the layout inside its root ScrollView. */
    static ViewGroup list(Activity activity) {
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) (root instanceof ScrollView ? ((ScrollView) root).getChildAt(0) : root);
    }

    /** The first text view under root that shows exactly this text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
