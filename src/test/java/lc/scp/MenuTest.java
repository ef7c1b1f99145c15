/*
 * Exercises the main menu and the screens it opens, on a database that Screens installs before
 * each test. Settings are read and written straight through the "scpSetting" preferences, and the
 * assertions show which stored value drives which picture, style or check. Time-based work is
 * stepped explicitly with idle and runOneTask. openAssets counts open asset streams so that search
 * and About can be checked for streams left open. The update tests switch a static flag on
 * BDAutoUpdateSDK, and the After hook clears that flag again.
 */
package lc.scp;

import static lc.scp.Screens.find;
import static lc.scp.Screens.fromMenu;
import static lc.scp.Screens.list;
import static lc.scp.Screens.next;
import static lc.scp.Screens.open;
import static lc.scp.Screens.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.res.android.NativeObjRegistry;
import org.robolectric.res.android.Registries;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 13 to 16: the main menu, search, About, settings and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * This is the same preferences file the app's screens read, so tests set values here before
     * opening a screen and read back what Setting saved.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("scpSetting", Context.MODE_PRIVATE);

    @Before
    public void database() throws Exception {
        Screens.installDatabase();
    }

    @After
    public void noNewerVersion() {
        // The newer-version flag is static, so it is cleared here to keep the update test from
        // changing later tests.
        BDAutoUpdateSDK.reportNewerVersion(null);
    }

    private static void idle() {
        // idleFor moves the paused main looper clock forward 100 ms and runs every task that falls
        // due, including delayed dismissals and spinner callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static int picture(View image) {
        // The shadow reports the resource id the drawable was built from; the view must be an
        // ImageView with a drawable.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theMenuRollsItsSecondPictureOncePerDayOrPinsIt() {
        // Calendar.DATE is the day of the month; SCP stores it under 日期 and its roll from 0 to 99
        // under 随机.
        int today = Calendar.getInstance().get(Calendar.DATE);
        SCP scp = open(SCP.class);
        int roll = prefs.getInt("随机", -1);
        assertEquals(today, prefs.getInt("日期", 0));
        assertTrue(roll >= 0 && roll < 100);
        int shown = picture(scp.findViewById(R.id.imageView2));
        // A second open on the same day shows the same picture and leaves the stored roll
        // unchanged, so the roll happens once per day.
        assertEquals(shown, picture(open(SCP.class).findViewById(R.id.imageView2)));
        assertEquals(roll, prefs.getInt("随机", -1));

        // The rolls sample the band edges: 0 and 19 give q0, 20 gives q1, 50 q2, 70 q3, 85 q4, 92
        // q5, and 97 and 98 give q6. For every one of them the first picture stays a1.
        int[] rolls = {0, 19, 20, 50, 70, 85, 92, 97, 98};
        int[] bands = {R.raw.q0, R.raw.q0, R.raw.q1, R.raw.q2, R.raw.q3, R.raw.q4, R.raw.q5, R.raw.q6, R.raw.q6};
        for (int i = 0; i < rolls.length; i++) {
            setting("随机", rolls[i]);
            scp = open(SCP.class);
            assertEquals("roll " + rolls[i], bands[i], picture(scp.findViewById(R.id.imageView2)));
            assertEquals(R.raw.a1, picture(scp.findViewById(R.id.imageView)));
        }
        // Only roll 99 gives q7, and it also switches the first picture to a2.
        setting("随机", 99);
        scp = open(SCP.class);
        assertEquals(R.raw.q7, picture(scp.findViewById(R.id.imageView2)));
        assertEquals(R.raw.a2, picture(scp.findViewById(R.id.imageView)));

        // Permission 1 to 5 pins q0 to q4 via pinned[permission - 1], even though the stored roll
        // is still 99 from above.
        int[] pinned = {R.raw.q0, R.raw.q1, R.raw.q2, R.raw.q3, R.raw.q4};
        for (int permission = 1; permission <= 5; permission++) {
            setting("permission", permission);
            assertEquals(pinned[permission - 1], picture(open(SCP.class).findViewById(R.id.imageView2)));
        }
    }

    /** How many asset streams are open, as Robolectric's asset manager counts them. */
    private static int openAssets() throws Exception {
        // The registry keeps its map private, so reflection reads it; the map's size is the number
        // of live native assets.
        Field open = NativeObjRegistry.class.getDeclaredField("nativeObjToIdMap");
        open.setAccessible(true);
        return ((Map<?, ?>) open.get(Registries.NATIVE_ASSET_REGISTRY)).size();
    }

    @Test
    public void backAsksBeforeLeavingAndOnlyTheConfirmLeaves() {
        SCP scp = open(SCP.class);
        // The first back only raises a confirm dialog; the negative button keeps SCP open, and
        // only a second back followed by the positive button finishes it.
        Screens.pressBack(scp);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "确认登出?"));
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(scp.isFinishing());
        Screens.pressBack(scp);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(scp.isFinishing());
    }

    @Test
    public void searchListsEveryTableThatHoldsTheWordAndOpensIt() throws Exception {
        Search search = fromMenu(R.id.ss);
        search.findViewById(R.id.search).performClick();
        // An empty field only raises a toast and starts no search.
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());

        ((TextView) search.findViewById(R.id.searchtext)).setText("收容");
        // The count is taken before the search so that it can be compared once the search ends.
        int open = openAssets();
        search.findViewById(R.id.search).performClick();
        TextView result = search.findViewById(R.id.searchresult);
        // The search runs off the main thread and appends its lines as it goes. This loop waits up
        // to 600 × 50 ms = 30 s for the final line, idling the looper so that the updates get
        // applied.
        for (int i = 0; i < 600 && !result.getText().toString().endsWith("检索完毕"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("含有<收容>的有:\nSCP-002 -[红]会呼吸的房间[红]-\nSCP-003 -[粗]不眠的钟[粗]-\nSCP-001:守门人的提案\n"
                + "SCP-CN-001 纸鹤\nSCP-001-J 无限续杯的咖啡\n中国分部基金会故事:夜班\n检索完毕", result.getText().toString());
        assertEquals("检索完毕!", ShadowToast.getTextOfLatestToast());
        // The count must match again, showing that every text opened during the search has been
        // closed.
        assertEquals("every text opened is closed again", open, openAssets());

        Spanned links = (Spanned) result.getText();
        ClickableSpan[] spans = links.getSpans(0, links.length(), ClickableSpan.class);
        // There is one clickable span per hit line; spans[1] covers the SCP-003 line and spans[5]
        // the tale line.
        assertEquals(6, spans.length);
        spans[1].onClick(result);
        Intent item = next(search);
        assertEquals("scp_main", item.getStringExtra("Name"));
        // An SCP hit opens by table name and number rather than by a text name.
        assertEquals(3, item.getIntExtra("scpBH", 0));
        spans[5].onClick(result);
        assertEquals("night-shift", next(search).getStringExtra("Name"));
    }

    @Test
    public void aboutShowsItsTextWithLinksAndPictures() throws Exception {
        int open = openAssets();
        About about = fromMenu(R.id.sm);
        assertEquals("its text is closed again", open, openAssets());
        Spanned text = (Spanned) about.textview.getText();
        assertTrue(text.toString().contains("控制，收容，保护。"));
        assertFalse(text.toString().contains("文本读取失败"));
        assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertTrue(about.textview.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void settingsAreRestoredAndStoredOnlyBySave() throws Exception {
        // Every setting gets a non-default value so that each control's restored state can be
        // checked.
        prefs.edit().putBoolean("imageDisplay", false).putBoolean("update", false).putBoolean("loadImage", true)
                .putInt("buttonStyle", 1).putInt("copy", 1).putInt("color", 2).putInt("fontSize", 6)
                .putFloat("alpha", 0.75f).putInt("permission", 3).commit();
        Setting setting = fromMenu(R.id.set);
        assertFalse(((CompoundButton) setting.findViewById(R.id.switch1)).isChecked());
        assertFalse(((CompoundButton) setting.findViewById(R.id.switch2)).isChecked());
        assertTrue(((CompoundButton) setting.findViewById(R.id.loadswitch)).isChecked());
        assertTrue(((CompoundButton) setting.findViewById(R.id.copy2)).isChecked());
        assertTrue(((CompoundButton) setting.findViewById(R.id.bgtb)).isChecked());
        assertEquals(1, ((Spinner) setting.findViewById(R.id.spinner)).getSelectedItemPosition());
        // Stored style index 1 maps to drawable style2; index 2 maps to style3.
        assertEquals(R.drawable.style2, shadowOf(setting.findViewById(R.id.testbutton).getBackground()).getCreatedFromResId());
        assertEquals(3, ((Spinner) setting.findViewById(R.id.permission)).getSelectedItemPosition());
        // Alpha 0.75 shows as progress 25: progress is (1 − alpha) × 100, so saving progress 40
        // later stores 0.6.
        assertEquals(25, ((SeekBar) setting.findViewById(R.id.alpha)).getProgress());
        assertEquals("25%", ((TextView) setting.findViewById(R.id.alphavalue)).getText().toString());

        // These clicks are discarded by finish without save, so the stored color stays 2 and
        // update stays false.
        setting.findViewById(R.id.bwtb).performClick();
        setting.findViewById(R.id.switch2).performClick();
        setting.finish();
        assertEquals(2, prefs.getInt("color", 0));
        assertFalse(prefs.getBoolean("update", true));

        // A second session changes each control and then saves: color goes to 1, copy to 2, and
        // the update and picture-loading switches flip.
        setting = open(Setting.class);
        setting.findViewById(R.id.bwtb).performClick();
        setting.findViewById(R.id.copy3).performClick();
        setting.findViewById(R.id.switch1).performClick();
        setting.findViewById(R.id.switch2).performClick();
        setting.findViewById(R.id.loadswitch).performClick();
        setting.findViewById(R.id.up).performClick();
        setting.findViewById(R.id.up).performClick();
        setting.findViewById(R.id.down).performClick();
        ((SeekBar) setting.findViewById(R.id.alpha)).setProgress(40);
        ((Spinner) setting.findViewById(R.id.spinner)).setSelection(2);
        ((Spinner) setting.findViewById(R.id.permission)).setSelection(0);
        // Idling lets the spinner selection callbacks run before save reads their values.
        idle();
        setting.findViewById(R.id.save).performClick();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        assertEquals(1, prefs.getInt("color", 0));
        assertEquals(2, prefs.getInt("copy", 0));
        // Font size 6 goes up twice and down once, giving 7.
        assertEquals(7, prefs.getInt("fontSize", 0));
        assertEquals(0.6f, prefs.getFloat("alpha", 1f), 0.001f);
        assertEquals(2, prefs.getInt("buttonStyle", 0));
        assertEquals(0, prefs.getInt("permission", -1));
        assertTrue(prefs.getBoolean("update", false));
        assertFalse(prefs.getBoolean("loadImage", true));
        // Picture display can only be changed while the stored permission is 0.
        assertFalse(prefs.getBoolean("imageDisplay", true));
    }

    @Test
    public void savedSettingsChangeWhatTheScreensShow() throws Exception {
        // Opened before any change, item 2 shows two pictures with the defaults.
        GenericText before = open(GenericText.class, Screens.item(2));
        assertEquals(2, before.linearImage.getChildCount());
        Setting setting = fromMenu(R.id.set);
        setting.findViewById(R.id.switch1).performClick();
        setting.findViewById(R.id.bwtb).performClick();
        setting.findViewById(R.id.copy2).performClick();
        setting.findViewById(R.id.up).performClick();
        setting.findViewById(R.id.up).performClick();
        ((SeekBar) setting.findViewById(R.id.alpha)).setProgress(50);
        ((Spinner) setting.findViewById(R.id.spinner)).setSelection(1);
        ((Spinner) setting.findViewById(R.id.permission)).setSelection(2);
        setting.findViewById(R.id.loadswitch).performClick();
        idle();
        setting.findViewById(R.id.save).performClick();

        GenericText text = open(GenericText.class, Screens.item(2));
        // Two up steps make the text 2 px larger, one pixel per step.
        assertEquals(before.textView.getTextSize() + 2, text.textView.getTextSize(), 0.01f);
        // bwtb means black text on a white background.
        assertEquals(Color.BLACK, text.textView.getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) text.scrollView.getBackground()).getColor());
        // Seek progress 50 gives alpha 1 − 0.5 = 0.5.
        assertEquals(0.5f, text.textView.getAlpha(), 0.001f);
        // copy2 makes the body text selectable.
        assertTrue(text.textView.isTextSelectable());
        // After the save, the first picture is the drawable scppb.
        assertEquals(R.drawable.scppb, picture(text.linearImage.getChildAt(0)));

        GenericProject cn = fromMenu(R.id.cn);
        // Spinner position 1 gives list entries the style2 background.
        assertEquals(R.drawable.style2, shadowOf(list(cn).getChildAt(0).getBackground()).getCreatedFromResId());
        // Permission position 2 pins q1 on the menu, following pinned[permission − 1].
        assertEquals(R.raw.q1, picture(open(SCP.class).findViewById(R.id.imageView2)));
        assertTrue(prefs.getBoolean("loadImage", false));
    }

    @Test
    public void theUpdateCheckReportsTheLatestOrANewerVersion() {
        // uiUpdateActions counts automatic checks; with update enabled by default, opening SCP
        // adds exactly one.
        int atLaunch = BDAutoUpdateSDK.uiUpdateActions;
        SCP scp = open(SCP.class);
        assertEquals(atLaunch + 1, BDAutoUpdateSDK.uiUpdateActions);

        // A manual check shows a progress dialog, which one idle dismisses, with a latest-version
        // toast when nothing newer is reported.
        scp.findViewById(R.id.update).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        assertNotNull(find(checking.getWindow().getDecorView(), "检测更新中..."));
        idle();
        assertFalse(checking.isShowing());
        assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());

        // Once a newer version is reported, the checking dialog is replaced by a second one. At
        // most ten main-looper tasks are run to reach that point.
        BDAutoUpdateSDK.reportNewerVersion(new AppUpdateInfo());
        scp.findViewById(R.id.update).performClick();
        checking = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 10 && ShadowDialog.getLatestDialog() == checking; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Dialog fetching = ShadowDialog.getLatestDialog();
        assertFalse(checking.isShowing());
        assertTrue(fetching.isShowing());
        assertNotNull(find(fetching.getWindow().getDecorView(), "检测到新版本，正在获取链接..."));
        idle();
        assertFalse(fetching.isShowing());

        // With update stored as false, opening SCP makes no automatic check.
        prefs.edit().putBoolean("update", false).commit();
        int before = BDAutoUpdateSDK.uiUpdateActions;
        open(SCP.class);
        assertEquals(before, BDAutoUpdateSDK.uiUpdateActions);
    }
}
