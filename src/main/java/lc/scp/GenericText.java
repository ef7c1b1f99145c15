/*
 * Builds a scrollable reader screen in code for one document from the app assets. The screen has a
 * horizontal strip of images, then the styled text, and a hidden image that is shown when the text
 * cannot be opened. onCreate picks a mode from the "Name" extra. For "scp_main" it wraps the
 * scroll view in a RelativeLayout with previous, next and favourite buttons and loads entries by
 * number through initMain. Any other name loads that one document once through title, image and
 * text. setting applies saved preferences first, and the color field it sets is later read when
 * the text is coloured.
 */
package lc.scp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Random;

@SuppressWarnings(value = "ResultOfMethodCallIgnored")
public class GenericText extends AppCompatActivity {
    LinearLayout linear;
    DataBase db;
    /**
     * Colour scheme read from preferences by setting (0, 1 or any other value), then passed to
     * textColorCode each time text runs.
     */
    int color;
    TextView textView;
    /**
     * Full-size image that stays GONE unless a text asset fails to open; it is then shown with the
     * fade from 拒绝访问.
     */
    ImageView imageView;
    /**
     * Row inside the horizontal scroller that image fills with one ImageView per asset image;
     * initMain empties it before each entry.
     */
    LinearLayout linearImage;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        linear = new LinearLayout(this);
        linear.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linear.setOrientation(LinearLayout.VERTICAL);
        // ScrollView accepts a single direct child, so every content view is added to linear
        // rather than to scrollView.
        scrollView.addView(linear);

        HorizontalScrollView horizontal = new HorizontalScrollView(this);
        horizontal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearImage = new LinearLayout(this);
        linearImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearImage.setOrientation(LinearLayout.HORIZONTAL);
        horizontal.addView(linearImage);
        linear.addView(horizontal);

        textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linear.addView(textView);
        Intent intent = getIntent();
        String name = intent.getStringExtra("Name");
        db = new DataBase(this);

        imageView = new ImageView(this);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        // The box is the full screen width and half the height plus half the width tall; a
        // 1080x1920 screen gives 1080 by 960 + 540 = 1500 pixels.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(metric.widthPixels, metric.heightPixels / 2 + metric.widthPixels / 2));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        linear.addView(imageView);
        imageView.setVisibility(View.GONE);
        // Because a drawable is set here, the getDrawable check in initMain is always true, so
        // every reload clears any running fade.
        imageView.setImageResource(R.drawable.refuse);

        // name is used without a null check, so every caller must supply the "Name" extra.
        if (name.equals("scp_main")) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Button last = new Button(this);
            last.setText("上一项目");
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(last, lp1);
            Button next = new Button(this);
            next.setText("下一项目");
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(next, lp2);
            Button fav = new Button(this);
            // RelativeLayout rules refer to views by id, so the favourite button needs a fixed id
            // for the scroll view's ABOVE rule.
            final int favId = 1314;
            fav.setId(favId);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(fav, lp3);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // With ALIGN_PARENT_TOP and ABOVE the favourite button, the scroll view fills the
            // space over the bottom button row instead of covering it.
            lp.addRule(RelativeLayout.ABOVE, fav.getId());
            setContentView(relativeLayout);
            relativeLayout.addView(scrollView, lp);
            // The entry number defaults to 1 when the extra is missing.
            int id = intent.getIntExtra("scpBH", 1);
            // setting must run before initMain, because text reads the color field it assigns.
            setting(relativeLayout);
            initMain(id, fav, last, next);
        } else {
            setContentView(scrollView);
            setting(null);
            title(name);
            // image runs before text because it returns pb, the image-display flag that text
            // passes on to the inline image loader.
            int pb = image(name);
            text(name, pb);
        }
    }

    /**
     * Loads entry number id into the existing views, both at startup and from the previous and
     * next buttons, so it first undoes the last entry's state. It stops the fade, hides the
     * refusal image and empties the image row. DecimalFormat("000") pads to at least three digits:
     * id 7 gives "scp-007" and id 1234 gives "scp-1234".
     */
    void initMain(int id, Button fav, Button last, Button next) {
        if (imageView.getDrawable() != null) {
            imageView.clearAnimation();
            imageView.setVisibility(View.GONE);
        }
        linearImage.removeAllViews();
        DecimalFormat df = new DecimalFormat("000");
        String name = "scp-" + df.format(id);
        titleMain(id);
        int pb = image(name);
        text(name, pb);
        favourite(fav, id);
        换页功能(id, last, next, fav);
        // Each new entry starts scrolled to the top.
        scroll();
    }

    /**
     * The scroll is posted to the UI thread's queue rather than run directly, so it happens after
     * the current call has returned and the new content has been set.
     */
    void scroll() {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * Looks up the document's title by name, styles it with LoadText and shows it as the activity
     * title. An empty result means the document is unknown, and the screen is closed with a toast.
     * finish() does not return from the method, so the styling below still runs on the empty
     * string.
     */
    void title(String name) {
        LoadText lt = new LoadText(this);
        String title = db.getTargetName(name);
        if (title.equals("")) {
            finish();
            Toast.makeText(this, "未找到此文档", Toast.LENGTH_SHORT).show();
        }
        SpannableString bt = new SpannableString(title);
        bt = lt.删除线(bt);
        bt = lt.titleColorCode(bt);
        setTitle(bt);
    }

    /**
     * Same styling as title, but the text comes from db.getNameMain for an entry number, and there
     * is no empty check.
     */
    void titleMain(int num) {
        LoadText lt = new LoadText(this);
        SpannableString bt = new SpannableString(db.getNameMain(num));
        bt = lt.删除线(bt);
        bt = lt.titleColorCode(bt);
        setTitle(bt);
    }

    /**
     * Applies the "scpSetting" preferences to the text view and backgrounds. relativeLayout is
     * null in single-document mode, where the scroll view itself is the content view.
     */
    void setting(@Nullable RelativeLayout relativeLayout) {
        SharedPreferences scp = getSharedPreferences("scpSetting", Context.MODE_PRIVATE);
        int copy = scp.getInt("copy", 0);

        // copy 0, the default, copies the whole text on long press; copy 1 makes the text
        // selectable; any other value enables neither.
        if (copy == 0) {
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", textView.getText());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(GenericText.this, "已复制~", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(GenericText.this, "复制功能启动失败", Toast.LENGTH_LONG).show();
                    }
                    // Returning false leaves the long press unconsumed, so other long-click
                    // handling still runs.
                    return false;
                }
            });
        } else if (copy == 1) {
            textView.setTextIsSelectable(true);
            linearImage.setFocusable(true);
            linearImage.setFocusableInTouchMode(true);
            linearImage.requestFocus();
        }

        int size = scp.getInt("fontSize", 0);
        // fontSize is a pixel offset added to the current size: 0 leaves it unchanged, and a
        // negative value shrinks the text.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() + size);

        color = scp.getInt("color", 0);
        // 0, the default, is white on black; 1 is black on white; any other value is black on
        // #cce8cf.
        switch (color) {
            case 1:
                textView.setTextColor(Color.parseColor("#000000"));
                scrollView.setBackgroundColor(Color.parseColor("#ffffff"));
                if (relativeLayout != null) {
                    relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                break;
            case 0: // dark
                textView.setTextColor(Color.parseColor("#ffffff"));
                scrollView.setBackgroundColor(Color.parseColor("#000000"));
                if (relativeLayout != null) {
                    relativeLayout.setBackgroundColor(Color.parseColor("#000000"));
                }
                break;
            default:
                textView.setTextColor(Color.parseColor("#000000"));
                scrollView.setBackgroundColor(Color.parseColor("#cce8cf"));
                if (relativeLayout != null) {
                    relativeLayout.setBackgroundColor(Color.parseColor("#cce8cf"));
                }
                break;
        }

        // The default alpha of 1 leaves the text fully opaque.
        float alpha = scp.getFloat("alpha", 1f);
        textView.setAlpha(alpha);
    }

    /**
     * Adds every numbered asset image for the document to the image row, then returns 1 if image
     * display is enabled and 0 if not. Files are tried as name_0.jpg, name_1.jpg and so on, and
     * the loop stops at the first index whose open fails, so numbering must have no gaps. With
     * display off, each file found still adds one view showing the "scppb" drawable.
     */
    int image(String name) {
        Bitmap bitmap;
        int i = 0;
        int pb = getSharedPreferences("scpSetting", Context.MODE_PRIVATE).getBoolean("imageDisplay", true) ? 1 : 0;
        DisplayMetrics metric = getResources().getDisplayMetrics();
        String target = "Image" + File.separator + name + "_0" + ".jpg";
        // For scp-228 one image is picked at random from name_0 to name_20, because Math.random()
        // * 21 truncates to 0..20. Setting i to -1 makes the loop stop after that single attempt,
        // found or not.
        if (name.equals("scp-228")) {
            byte n = (byte) (Math.random() * 21);
            target = "Image" + File.separator + name + "_" + n + ".jpg";
            i = -1;
        }

        while (true) {
            try {
                InputStream is;
                is = getAssets().open(target);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                break;
            }
            ImageView image = new ImageView(this);
            // Integer scale factor, at least 1. For example, 1080 / 480 = 2 and 720 / 480 = 1.
            int proportion = Math.max(1, metric.widthPixels / 480);
            if (pb == 1) {
                image.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                // For example, a 300x200 bitmap on a 1080-pixel-wide screen gets a 600 by 400
                // view.
                image.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth() * proportion, bitmap.getHeight() * proportion));
            } else {
                image.setImageResource(getResources().getIdentifier("scppb", "drawable", getPackageName()));
            }
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setAdjustViewBounds(true);
            linearImage.addView(image);
            if (i == -1) {
                break;
            }
            i++;
            target = "Image" + File.separator + name + "_" + i + ".jpg";
        }
        return pb;
    }

    /**
     * Reads Text/<name>.txt from assets and colours it for the current scheme. It then converts
     * the HTML into clickable spans, applies strike-through and lets LoadText insert inline images
     * according to pb. LinkMovementMethod is needed for the spans from clickableHtml to react to
     * taps. If the asset cannot be opened, the text stays empty and the fading image from 拒绝访问 is
     * shown.
     */
    void text(String name, int pb) {
        LoadText load = new LoadText(this);

        // Clearing first means that, on a page change, a failed load does not leave the previous
        // entry's text on screen.
        textView.setText("");
        if (name.equals("scp-1893")) {
            Random random = new Random();
            // scp-1893 has five variants, scp-1893_0 to scp-1893_4, picked at random; loadImage
            // also receives this suffixed name.
            name = name + "_" + random.nextInt(5);
        }
        try {
            InputStream is = getAssets().open("Text" + File.separator + name + ".txt");
            String text = load.readText(is);
            is.close();
            if (name.equals("scp-2864")) {
                Random random = new Random();
                // Every occurrence of the placeholder gets the same number from 100 to 999, since
                // nextInt(900) is 0..899.
                String ran = String.valueOf(random.nextInt(900) + 100);
                text = text.replace("-[随机数字]-", ran);
            }
            SpannableString s = load.删除线(clickableHtml(load.textColorCode(text, color)));
            s = load.loadImage(s, name, pb);
            textView.setText(s);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IOException e) {
            e.printStackTrace();
            if (imageView != null) {
                拒绝访问();
            }
        }
    }

    /**
     * Fades the image from 1 to 0 over 1.5 s and back again. It repeats until initMain clears the
     * animation.
     */
    void 拒绝访问() {
        imageView.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(1500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        imageView.setAnimation(animation);
    }

    /**
     * Sets the favourite button's label and click action for entry number from the database state.
     * Entry 0 gets a label and no listener. A click goes to DBdelete or DBsave, and both change
     * the database and call favourite again, so the button toggles between the two states.
     */
    void favourite(Button fav, final int number) {
        if (number == 0) {
            fav.setText("不是有效数据");
            fav.setOnClickListener(null);
        } else if (db.isFav(number)) {
            fav.setText("降低项目优先级");
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBdelete(fav, number);
                }
            });
        } else {
            fav.setText("提高项目优先级");
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBsave(fav, number);
                }
            });
        }
    }

    void DBdelete(Button fav, int number) {
        db.deleteFav(number);
        favourite(fav, number);
    }

    void DBsave(Button fav, int number) {
        db.addFav(number);
        favourite(fav, number);
    }

    /**
     * Rebinds previous and next to load the neighbouring entry in place through initMain. initMain
     * calls this method again with the new number, so the captured 编号 always matches the shown
     * entry. At 0, previous only shows a toast, and at 3999 next does the same.
     */
    void 换页功能(int id, Button last, Button next, Button fav) {
        final int 编号 = id;
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (编号 == 0) {
                    Toast.makeText(GenericText.this, "已经是第一个了", Toast.LENGTH_LONG).show();
                } else {
                    initMain(编号 - 1, fav, last, next);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (编号 == 3999) {
                    Toast.makeText(GenericText.this, "已经是最后一个了", Toast.LENGTH_LONG).show();
                } else {
                    initMain(编号 + 1, fav, last, next);
                }
            }
        });
    }

    /**
     * Converts HTML to a SpannableString and replaces each URLSpan with a ClickableSpan over the
     * same range and with the same flags, chosen by the link text. "javascript:;" and "href"
     * become inert, and links starting with "http" keep their URLSpan. Links starting with
     * "button" open an answer dialog. Any other link opens another GenericText whose Name is the
     * link without its first character.
     */
    SpannableString clickableHtml(String html) {
        SpannableString clickableHtml = new SpannableString(Html.fromHtml(html));
        final URLSpan[] urls = clickableHtml.getSpans(0, clickableHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            int start = clickableHtml.getSpanStart(span);
            int end = clickableHtml.getSpanEnd(span);
            final String content = span.getURL();
            if (content.equals("javascript:;") || content.equals("href")) {
                // The URLSpan over this range is removed so only the new ClickableSpan handles a
                // tap.
                clickableHtml.removeSpan(clickableHtml.getSpans(start, end, URLSpan.class)[0]);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    public void onClick(View view) {
                    }
                };
                clickableHtml.setSpan(clickableSpan, start, end, clickableHtml.getSpanFlags(span));
                continue;
            }
            // The length checks keep substring from throwing on short links; a three-character
            // link such as "/ab" skips both prefix tests and reaches the default branch.
            if (content.length() >= 4) {
                if (content.substring(0, 4).equals("http")) {
                    continue;
                }
                if (content.length() >= 6) {
                    if (content.substring(0, 6).equals("button")) {
                        // A button link is split on the literal -[lc]- into at least five parts: a
                        // leading tag, the dialog title, the expected answer, the target document
                        // name and the error title. For example,
                        // "button-[lc]-T-[lc]-x-[lc]-scp-001-[lc]-E" gives title T, answer x, link
                        // scp-001 and error E.
                        String[] split = content.split("-\\[lc]-");
                        final String finalTitle = split[1];
                        final String finalRight = split[2];
                        final String finalLink = split[3];
                        final String finalError = split[4];
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                        final EditText editText = new EditText(this);
                        dialogBuilder.setView(editText);
                        dialogBuilder.setTitle(finalTitle);
                        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty expected answer accepts any input; otherwise the
                                // entered text must match exactly, case included.
                                if (finalRight.equals("") || editText.getText().toString().equals(finalRight)) {
                                    Intent intent = new Intent(GenericText.this, GenericText.class);
                                    intent.putExtra("Name", finalLink);
                                    startActivity(intent);
                                } else {
                                    new AlertDialog.Builder(GenericText.this).setTitle(finalError).setPositiveButton("确认", null).show();
                                }
                            }
                        });
                        // The dialog is built once per link and reused; the span clears the
                        // EditText before each show, so an earlier attempt does not linger.
                        final AlertDialog dialog = dialogBuilder.create();
                        clickableHtml.removeSpan(clickableHtml.getSpans(start, end, URLSpan.class)[0]);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            public void onClick(View view) {
                                editText.setText("");
                                dialog.show();
                            }
                        };
                        clickableHtml.setSpan(clickableSpan, start, end, clickableHtml.getSpanFlags(span));
                        continue;
                    }
                }
            }
            clickableHtml.removeSpan(clickableHtml.getSpans(start, end, URLSpan.class)[0]);
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    // "/scp-series-cn" closes this screen instead of opening a document; a link
                    // like "/scp-173" opens a new GenericText in single-document mode for
                    // "scp-173".
                    if (content.equals("/scp-series-cn")) {
                        finish();
                    } else {
                        Intent intent = new Intent(GenericText.this, GenericText.class);
                        intent.putExtra("Name", content.substring(1));
                        startActivity(intent);
                    }
                }
            };
            clickableHtml.setSpan(clickableSpan, start, end, clickableHtml.getSpanFlags(span));
        }
        return clickableHtml;
    }
}
