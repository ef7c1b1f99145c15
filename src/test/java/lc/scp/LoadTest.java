package lc.scp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as Android does, from the launcher Load through to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    static File database() {
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "DataBase/SCP_name.db");
    }

    /** Runs Load until its worker thread has started the next screen, and returns that Intent. */
    static Intent launch() throws InterruptedException {
        long start = System.currentTimeMillis();
        Load load = Robolectric.buildActivity(Load.class).setup().get();
        Intent next = null;
        while (next == null && System.currentTimeMillis() - start < 20000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(load).getNextStartedActivity();
        }
        assertNotNull("Load started nothing", next);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        return next;
    }

    @Test
    public void firstLaunchCopiesTheDatabaseAndOpensTheMenu() throws Exception {
        Intent next = launch();
        assertTrue(database().exists());
        assertTrue(ShadowToast.showedToast("正在导出数据库。。。"));
        assertTrue(ShadowToast.showedToast("数据库导出成功"));
        assertEquals(SCP.class.getName(), next.getComponent().getClassName());

        SCP scp = Robolectric.buildActivity(SCP.class, next).setup().get();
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
        database().getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(database(), null);
        old.execSQL("CREATE TABLE txt_main(name TEXT, text TEXT, fav INTEGER)");
        old.execSQL("INSERT INTO txt_main(rowid, name, text, fav) VALUES (7, 'old', 'scp-007', 1), (8, 'old', 'scp-008', 0)");
        old.setVersion(2);
        old.close();

        launch();
        assertTrue(ShadowToast.showedToast("数据库更新完成"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, db.getVersion());
        Cursor cursor = db.rawQuery("SELECT rowid, name FROM txt_main WHERE fav = 1", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToNext();
        assertEquals(7, cursor.getInt(0));
        assertEquals("SCP-007 未归档项目", cursor.getString(1));
        cursor.close();
        db.close();
    }
}
