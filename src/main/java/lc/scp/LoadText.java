/*
 * Turns raw article text into styled SpannableStrings. readText reads a stream into one string,
 * and textColorCode rewrites one fixed color attribute. The span methods find inline markers and
 * attach strikethrough, red color, bold or image spans over each match. The marker characters stay
 * in the text; a zero-size AbsoluteSizeSpan is laid over each opening and closing marker so they
 * take no visible space. The span methods change the SpannableString they receive and return that
 * same object, so calls can be chained on one string.
 */
package lc.scp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LoadText {
    private Context context;

    LoadText(Context context)
    {
        this.context=context;
    }

    /**
     * 读取输入流中的全部文本（不保留换行）
     */
    String readText(InputStream is) throws IOException {
        // No charset is given, so the platform default charset decodes the bytes. readLine strips
        // line terminators and nothing is put back, so "a\nb" comes back as "ab".
        InputStreamReader inputReader = new InputStreamReader(is);
        BufferedReader bufReader = new BufferedReader(inputReader);
        StringBuilder result=new StringBuilder();
        String line;
        while ((line = bufReader.readLine()) != null)
            result.append(line);
        return result.toString();
    }

    SpannableString 删除线(SpannableString text) {
        StrikethroughSpan span;
        // The lazy .*? ends each match at the nearest closing marker, so two tagged runs on one
        // line give two matches, not one span across both.
        Matcher m = Pattern.compile("-\\[删除线](.*?)\\[删除线]-").matcher(text);
        while (m.find()) {
            span = new StrikethroughSpan();
            text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Each marker, "-[删除线]" and "[删除线]-", is 6 characters long; a 0 dip size hides them
            // while the strikethrough still covers the whole match.
            text.setSpan(new AbsoluteSizeSpan(0, true), m.start(), m.start() + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(0, true), m.end() - 6, m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    String textColorCode(String text,int color)
    {
        // Only the exact text color="#333333" is replaced. color 1 and 2 pick the two
        // replacements; any other value returns the text unchanged.
        Matcher m=Pattern.compile("color=\"#333333\"").matcher(text);
        if(color==1)
            text=m.replaceAll("color=\"#dfdfdf\"");
        else if(color==2)
            text=m.replaceAll("color=\"#bbd7be\"");
        return text;
    }

    /**
     * 加载图片 -[图片]-
     */
    SpannableString loadImage(SpannableString text, String imageName, int mode) {
        ImageSpan span;
        Matcher m;
        Drawable drawable;
        // The n-th marker loads asset Image/<imageName>_<100+n>, so the third marker loads
        // imageName_103. The .jpg name is tried first, then .png.
        int imageCode = 101;
        try {
            m = Pattern.compile("-\\[图片]-").matcher(text);
            while (m.find()) {
                if (mode == 1) {               //从asset读取
                    InputStream is;
                    try {
                        is = context.getAssets().open("Image" + File.separator + imageName + "_" + imageCode + ".jpg");
                    } catch (IOException e) {
                        try{
                            is = context.getAssets().open("Image" + File.separator + imageName + "_" + imageCode + ".png");
                        }catch (IOException e1){
                            // If both names are missing, the method returns at once: this marker
                            // and all later ones stay as plain marker text, while earlier markers
                            // keep their images.
                            Toast.makeText(context, "部分图片读取失败", Toast.LENGTH_LONG).show();
                            return text;
                        }
                    }
                    drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is));
                    is.close();
                    DisplayMetrics metric = context.getResources().getDisplayMetrics();
                    // Integer division against a 480 px baseline, at least 1: 320 or 720 px wide
                    // gives 1, 1080 gives 2.
                    int proportion = Math.max(1, metric.widthPixels / 480);
                    // If the scaled image would be wider than the screen, it is fit to the screen
                    // width and keeps its aspect ratio. On a 1080 px screen, a 600 px image would
                    // scale to 1200, so it gets bounds of 1080 wide and h*1080/600 high. A 400 px
                    // image becomes 800 by 2h. Multiplying before dividing keeps the integer
                    // height close.
                    if (drawable.getIntrinsicWidth() * proportion > metric.widthPixels)
                        drawable.setBounds(0, 0, metric.widthPixels,
                                (metric.widthPixels * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth());
                    else
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * proportion,
                                drawable.getIntrinsicHeight() * proportion);
                } else {                            //使用默认图片
                    // Any mode other than 1 uses the "scppb" drawable for every marker. The
                    // two-argument getDrawable with a theme exists only from Lollipop on.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        drawable = context.getResources().getDrawable(context.getResources().getIdentifier("scppb", "drawable",
                                context.getPackageName()), null);
                    } else {
                        drawable = context.getResources().getDrawable(context.getResources().getIdentifier("scppb", "drawable",
                                context.getPackageName()));
                    }
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                imageCode++;
            }
        } catch (IOException e) {
            // The open failures are handled inside the loop, so this catches an IOException from
            // is.close(); it ends the loop and leaves the later markers unstyled.
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Uses if, not while, so only the first red run and the first bold run are styled; later ones
     * keep their markers. Each marker, such as "-[红]", is 4 characters long.
     */
    SpannableString titleColorCode(SpannableString text) {
        Matcher m;
        ForegroundColorSpan span;
        m = Pattern.compile("-\\[红](.*?)\\[红]-").matcher(text);
        if (m.find()) {
            span = new ForegroundColorSpan(Color.RED);
            text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(0, true), m.start(), m.start() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(0, true), m.end() - 4, m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        m = Pattern.compile("-\\[粗](.*?)\\[粗]-").matcher(text);
        if (m.find()) {
            text.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(0, true), m.start(), m.start() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new AbsoluteSizeSpan(0, true), m.end() - 4, m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
