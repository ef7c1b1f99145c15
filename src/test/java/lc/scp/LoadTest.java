/*
 * Runs the launcher Load under Robolectric, pumping the main looper until Load hands off to the
 * next screen and finishes itself. The first test checks the hour-dependent splash view, the
 * database copy and its two toasts, and that the main menu then shows every entry. The second test
 * seeds a version 2 database before launch and checks that it is upgraded to version 3 with its
 * favourite flags carried over. Both tests go through launch, and database() gives the one file
 * path they inspect.
 */
package lc.scp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as Android does, from the launcher Load through to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    /**
     * This is the copy inside the app's data directory; the upgrade test creates it itself so that
     * Load finds an existing file.
     */
    static File database() {
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "DataBase/SCP_name.db");
    }

    /** Runs Load until its worker thread has started the next screen and closed Load. */
    static Load launch() throws InterruptedException {
        // Loads the host's classes first, so that Load is up well within its 2 s and back can be pressed.
        Robolectric.buildActivity(SCP.class).setup();
        long start = System.currentTimeMillis();
        // setup() drives Load through create, start and resume, so its timer and worker thread are
        // already running.
        Load load = Robolectric.buildActivity(Load.class).setup().get();
        // Back is pressed at once; the next assertion shows that Load stays open instead of
        // closing during its wait.
        Screens.pressBack(load);
        assertFalse(load.isFinishing());
        // Polls every 50 ms for up to 20 s, idling the main looper each time so that whatever the
        // worker thread posts (toasts, starting the next screen, finishing) actually runs.
        while (!load.isFinishing() && System.currentTimeMillis() - start < 20000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(load.isFinishing());
        // Load must not finish sooner than 2000 ms after the launch began.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        return load;
    }

    @Test
    public void firstLaunchCopiesTheDatabaseAndOpensTheMenu() throws Exception {
        // The hour is read before launch because the splash depends on it: hours 3 to 22 show the
        // image load0, while 23, 0, 1 and 2 show a video.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Load load = launch();
        // The content frame's first child is the root layout, and that layout's first child is the
        // splash view.
        View splash = ((ViewGroup) ((ViewGroup) load.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        if (hour > 2 && hour < 23) {
            assertEquals(R.drawable.load0, shadowOf(((ImageView) splash).getDrawable()).getCreatedFromResId());
        } else {
            assertTrue(splash instanceof VideoView);
        }
        assertTrue(database().exists());
        assertTrue(ShadowToast.showedToast("正在导出数据库。。。"));
        assertTrue(ShadowToast.showedToast("数据库导出成功"));
        Intent next = Screens.next(load);
        assertEquals(SCP.class.getName(), next.getComponent().getClassName());

        SCP scp = Robolectric.buildActivity(SCP.class, next).setup().get();
        // These fourteen ids are the menu entries; each must be visible and carry a non-empty
        // label.
        int[] buttons = {R.id.about, R.id.a1, R.id.a2, R.id.a3, R.id.a4, R.id.sc, R.id.cn, R.id.zb, R.id.joke,
                R.id.ss, R.id.sm, R.id.set, R.id.update, R.id.document};
        for (int id : buttons) {
            TextView button = scp.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.getText().length() > 0);
        }
    }

    @Test
    public void anOlderDatabaseIsReplacedAndKeepsItsFavourites() throws Exception {
        // mkdirs is needed because a fresh data directory lacks the DataBase folder, and
        // openOrCreateDatabase would fail without it.
        database().getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(database(), null);
        old.execSQL("CREATE TABLE txt_main(name TEXT, text TEXT, fav INTEGER)");
        // Rows are given explicit rowids, and only rowid 7 is marked as a favourite.
        old.execSQL("INSERT INTO txt_main(rowid, name, text, fav) VALUES (7, 'old', 'scp-007', 1), (8, 'old', 'scp-008', 0)");
        // Version 2 is below the 3 checked after launch, which makes Load replace the file.
        old.setVersion(2);
        old.close();

        launch();
        assertTrue(ShadowToast.showedToast("数据库更新完成"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, db.getVersion());
        Cursor cursor = db.rawQuery("SELECT rowid, name FROM txt_main WHERE fav = 1", null);
        // Exactly one favourite survives: rowid 7 keeps fav 1 and row 8 stays 0.
        assertEquals(1, cursor.getCount());
        cursor.moveToNext();
        assertEquals(7, cursor.getInt(0));
        // The name comes from the new database rather than the seeded 'old', so the rows are
        // replaced while the flag is kept by rowid.
        assertEquals("SCP-007 未归档项目", cursor.getString(1));
        cursor.close();
        db.close();
    }
}
