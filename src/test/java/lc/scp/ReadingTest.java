/*
 * Opens the reading screens from the menu or from Screens.item, and follows each click to the
 * intent it starts, reading views back from there. Before each test Screens.installDatabase
 * supplies the rows the checks expect. The tests cover how Directory splits a series into blocks,
 * how GenericText styles markers, pictures and links, how previous and next navigation stops at
 * the ends, and how favourites and the branch, tale, joke, about and incident lists open their
 * texts. The span and editText helpers locate the exact span or input field each check needs.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 12: the lists, the items and what a text does. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @Before
    public void database() throws Exception {
        Screens.installDatabase();
    }

    /**
     * Number 0 to 3999 is turned into an item intent by Screens.item.
     */
    private static GenericText item(int number) {
        return open(GenericText.class, Screens.item(number));
    }

    private static GenericText text(String name) {
        // Opens a text by its Name extra alone, with no series number.
        return open(GenericText.class, new Intent(RuntimeEnvironment.getApplication(), GenericText.class).putExtra("Name", name));
    }

    private static String shown(View view) {
        return ((TextView) view).getText().toString();
    }

    private static TextView button(GenericText text, String label) {
        // Looks up a button inside the window by its visible label.
        return find(text.getWindow().getDecorView(), label);
    }

    /**
     * Returns the first span of the type whose covered text equals covered exactly; fail throws,
     * so the trailing null is never returned.
     */
    private static <T> T span(Spanned text, Class<T> type, String covered) {
        for (T span : text.getSpans(0, text.length(), type)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(covered)) {
                return span;
            }
        }
        fail("no " + type.getSimpleName() + " over " + covered);
        return null;
    }

    @Test
    public void seriesOpenInBlocksOfAHundredAndTheirItemsOpen() throws Exception {
        SCP scp = open(SCP.class);
        scp.findViewById(R.id.a1).performClick();
        Directory first = open(next(scp));
        // Started without an offset, Directory lists ten blocks beginning at 0.
        assertEquals(10, list(first).getChildCount());
        list(first).getChildAt(0).performClick();
        Intent block = next(first);
        assertEquals("SCP项目", block.getStringExtra("title"));
        ViewGroup items = list(open(block));
        // Block 0 lists the 100 items 001 to 100, untitled ones under a placeholder name.
        assertEquals(100, items.getChildCount());
        assertEquals("SCP-001 未归档项目", shown(items.getChildAt(0)));
        assertEquals("SCP-100 未归档项目", shown(items.getChildAt(99)));

        scp.findViewById(R.id.a2).performClick();
        Directory second = open(next(scp));
        // The a2 entry passes offset 1000, so the first block is 1001 to 1100.
        assertEquals("SCP-1001 ~ SCP-1100", shown(list(second).getChildAt(0)));
        // Child 3 is the block starting at 1300, and its row 4 is SCP-1305, which opens as table
        // scp_main with number 1305.
        list(second).getChildAt(3).performClick();
        GenericProject block1300 = open(next(second));
        View entry = list(block1300).getChildAt(4);
        assertEquals("SCP-1305 未归档项目", shown(entry));
        entry.performClick();
        Intent opened = next(block1300);
        assertEquals("scp_main", opened.getStringExtra("Name"));
        assertEquals(1305, opened.getIntExtra("scpBH", 0));
    }

    /**
     * At mdpi, 320dp is 320 px, narrower than the 480 px the pictures are laid out for.
     */
    @Test
    @Config(qualifiers = "w320dp-mdpi") // 320 px wide, narrower than the pictures' 480 px baseline
    public void anItemShowsItsStyledTitlePicturesAndBody() {
        GenericText text = item(2);
        Spanned title = (Spanned) text.getTitle();
        // The colour span covers the marked text, markers included, and the markers themselves get
        // size 0 so they take no space.
        assertEquals(Color.RED, span(title, ForegroundColorSpan.class, "-[红]会呼吸的房间[红]-").getForegroundColor());
        assertEquals(0, span(title, AbsoluteSizeSpan.class, "-[红]").getSize());
        assertEquals(0, span(title, AbsoluteSizeSpan.class, "[红]-").getSize());
        assertEquals(2, text.linearImage.getChildCount());

        Spanned body = (Spanned) text.textView.getText();
        assertTrue(body.toString().contains("SCP-002是一间约十二平方米的木屋"));
        // Strikethrough markers work in the same way: the span covers the whole pair, and each
        // marker is shrunk to size 0.
        span(body, StrikethroughSpan.class, "-[删除线]最初的发现地点[删除线]-");
        assertEquals(0, span(body, AbsoluteSizeSpan.class, "-[删除线]").getSize());
        // An image marker becomes an ImageSpan whose drawable still has a positive width on the
        // narrow screen.
        assertTrue(span(body, ImageSpan.class, "-[图片]-").getDrawable().getBounds().width() > 0);
        // Plain body text is 0xff333333 by default; with color 1 stored it becomes 0xffdfdfdf.
        assertEquals(0xff333333, span(body, ForegroundColorSpan.class, "进入者会听到低沉的心跳声。").getForegroundColor());
        // The blinking picture stays hidden whenever the item has a text.
        assertEquals(View.GONE, text.imageView.getVisibility());

        setting("color", 1);
        body = (Spanned) item(2).textView.getText();
        assertEquals(0xffdfdfdf, span(body, ForegroundColorSpan.class, "进入者会听到低沉的心跳声。").getForegroundColor());
    }

    @Test
    public void anItemWithoutATextBlinksTheRefusePicture() {
        // Item 5 has no text, so the title falls back to the placeholder, the body is empty and
        // the picture is shown animated.
        GenericText text = item(5);
        assertEquals("SCP-005 未归档项目", text.getTitle().toString());
        assertEquals(View.VISIBLE, text.imageView.getVisibility());
        assertNotNull(text.imageView.getAnimation());
        assertEquals("", text.textView.getText().toString());
    }

    @Test
    public void previousAndNextStayWithinTheSeries() {
        // 3999 is the last number: next only raises a toast and leaves the title unchanged, while
        // previous moves to 3998.
        GenericText last = item(3999);
        button(last, "下一项目").performClick();
        assertEquals("已经是最后一个了", ShadowToast.getTextOfLatestToast());
        assertEquals("SCP-3999 未归档项目", last.getTitle().toString());
        button(last, "上一项目").performClick();
        assertEquals("SCP-3998 未归档项目", last.getTitle().toString());

        // At 0, previous is refused; the following next and previous clicks show that 0 itself
        // opens as SCP-000.
        GenericText first = item(0);
        button(first, "上一项目").performClick();
        assertEquals("已经是第一个了", ShadowToast.getTextOfLatestToast());
        button(first, "下一项目").performClick();
        assertEquals("SCP-001 未归档项目", first.getTitle().toString());
        button(first, "上一项目").performClick();
        assertEquals("SCP-000 未归档项目", first.getTitle().toString());
    }

    @Test
    public void favouritesAreRaisedListedAndLowered() throws Exception {
        // 1314 is the id the favourite toggle gets in code; its label flips with each click.
        TextView fav = item(3).findViewById(1314);
        assertEquals("提高项目优先级", shown(fav));
        fav.performClick();
        assertEquals("降低项目优先级", shown(fav));

        SCP scp = open(SCP.class);
        scp.findViewById(R.id.sc).performClick();
        GenericProject favourites = open(next(scp));
        // The favourites list shows exactly the raised item, and clicking it opens number 3.
        assertEquals(1, list(favourites).getChildCount());
        list(favourites).getChildAt(0).performClick();
        assertEquals(3, next(favourites).getIntExtra("scpBH", 0));

        fav.performClick();
        assertEquals("提高项目优先级", shown(fav));
        scp.findViewById(R.id.sc).performClick();
        assertEquals(0, list(open(next(scp))).getChildCount());
        // An empty favourites list raises a toast.
        assertEquals("未检测到项目", ShadowToast.getTextOfLatestToast());

        fav = item(0).findViewById(1314);
        // Item 0 has no usable row, so its toggle shows a notice and has no click listener.
        assertEquals("不是有效数据", shown(fav));
        assertFalse(fav.hasOnClickListeners());
    }

    @Test
    public void branchListsOpenTheirTextsInTheStoredButtonStyle() throws Exception {
        // Stored style 2 gives branch entries the style3 background and white text.
        setting("buttonStyle", 2);
        SCP scp = open(SCP.class);
        scp.findViewById(R.id.cn).performClick();
        GenericProject cn = open(next(scp));
        assertEquals(2, list(cn).getChildCount());
        TextView first = (TextView) list(cn).getChildAt(0);
        assertEquals("SCP-CN-001 纸鹤", shown(first));
        assertEquals(R.drawable.style3, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        first.performClick();
        GenericText text = open(next(cn));
        assertEquals("SCP-CN-001 纸鹤", text.getTitle().toString());
        assertTrue(text.textView.getText().toString().contains("纸鹤"));

        scp.findViewById(R.id.zb).performClick();
        GenericProject tales = open(next(scp));
        assertEquals("夜班", shown(list(tales).getChildAt(0)));
        list(tales).getChildAt(0).performClick();
        assertEquals("night-shift", next(tales).getStringExtra("Name"));

        scp.findViewById(R.id.joke).performClick();
        GenericProject jokes = open(next(scp));
        list(jokes).getChildAt(0).performClick();
        assertEquals("scp-001-j", next(jokes).getStringExtra("Name"));
        // The extra entry in the joke list opens another GenericProject with its own title.
        find(list(jokes), "更多搞笑项目").performClick();
        Intent again = next(jokes);
        assertEquals(GenericProject.class.getName(), again.getComponent().getClassName());
        assertEquals("搞笑SCP项目", again.getStringExtra("title"));
    }

    @Test
    public void aboutTheFoundationOpensEachPage() throws Exception {
        GenericDirectory pages = fromMenu(R.id.about);
        // Each of the six pages opens a text whose title equals its list label.
        assertEquals(6, list(pages).getChildCount());
        for (int i = 0; i < 6; i++) {
            list(pages).getChildAt(i).performClick();
            GenericText page = open(next(pages));
            assertFalse(page.isFinishing());
            assertEquals(shown(list(pages).getChildAt(i)), page.getTitle().toString());
            assertTrue(page.textView.getText().length() > 0);
        }
    }

    @Test
    public void incidentRecordsListEachKindAndOpenIt() throws Exception {
        GenericDirectory kinds = fromMenu(R.id.document);
        // Each of the five kinds lists one record whose label begins with the kind's label.
        assertEquals(5, list(kinds).getChildCount());
        for (int i = 0; i < 5; i++) {
            list(kinds).getChildAt(i).performClick();
            GenericProject records = open(next(kinds));
            assertEquals(1, list(records).getChildCount());
            assertTrue(shown(list(records).getChildAt(0)).startsWith(shown(list(kinds).getChildAt(i))));
            list(records).getChildAt(0).performClick();
            GenericText record = open(next(records));
            assertFalse(record.isFinishing());
            assertTrue(record.textView.getText().length() > 0);
        }
    }

    @Test
    public void linksOpenTextsCloseTheScreenOrAskForAnAnswer() {
        GenericText text = item(2);
        Spanned body = (Spanned) text.textView.getText();
        // An internal link starts a text by Name; the expand link starts nothing.
        span(body, ClickableSpan.class, "SCP-003").onClick(text.textView);
        assertEquals("scp-003", next(text).getStringExtra("Name"));
        span(body, ClickableSpan.class, "展开全文").onClick(text.textView);
        assertNull(shadowOf(text).getNextStartedActivity());
        // The licence link is an external https URL.
        assertTrue(span(body, URLSpan.class, "许可协议").getURL().startsWith("https://"));

        // This link asks a question first: a wrong answer shows a denial dialog and starts
        // nothing, while the right one opens the addendum.
        ClickableSpan ask = span(body, ClickableSpan.class, "访问补充材料");
        answer(text, ask, "王");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "权限不足，访问被拒绝"));
        assertNull(shadowOf(text).getNextStartedActivity());
        answer(text, ask, "李");
        assertEquals("addendum-002", next(text).getStringExtra("Name"));

        // For this link any answer is accepted.
        GenericText noAnswer = text("scp-003");
        answer(noAnswer, span((Spanned) noAnswer.textView.getText(), ClickableSpan.class, "查阅访谈记录"), "随便");
        assertEquals("interview-log-003", next(noAnswer).getStringExtra("Name"));

        GenericText cn = text("scp-cn-001");
        span((Spanned) cn.textView.getText(), ClickableSpan.class, "返回中国分部SCP列表").onClick(cn.textView);
        // The back-to-list link finishes the current screen instead of starting one.
        assertTrue(cn.isFinishing());
    }

    /**
     * Clicks the link, expects an empty input field, types the answer, confirms with the positive
     * button and runs the resulting tasks.
     */
    private static void answer(GenericText text, ClickableSpan ask, String answer) {
        ask.onClick(text.textView);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = editText(dialog.getWindow().getDecorView());
        assertEquals("", field.getText().toString());
        field.setText(answer);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first EditText under root; returns null when there is none.
     */
    private static EditText editText(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aLongPressCopiesTheWholeText() {
        GenericText text = item(2);
        // A long press copies the whole body text to the clipboard and shows a toast.
        text.textView.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) text.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text.textView.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制~", ShadowToast.getTextOfLatestToast());
    }
}
