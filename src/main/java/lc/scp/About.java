/*
 * Reads the raw about resource as text, parses it as HTML, runs it through LoadText's 删除线 and then
 * loadImage with the key "about", and shows it with tappable links. A read failure shows a fixed
 * message through the same steps.
 */
package lc.scp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.InputStream;

public class About extends AppCompatActivity {

    TextView textview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        textview = findViewById(R.id.textView);
        InputStream is = getResources().openRawResource(R.raw.about);
        LoadText lt =new LoadText(About.this);
        String text;

        try {
            text = lt.readText(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            text = "文本读取失败";
        }

        // Without this, link spans from the parsed HTML would not respond to taps.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(lt.loadImage(lt.删除线(new SpannableString(Html.fromHtml(text))),"about",1));
    }
}
