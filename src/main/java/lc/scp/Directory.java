/*
 * Builds a scrolling column of ten buttons, each covering a block of 100 items, counted from the
 * integer "scpBH" extra. A click starts GenericProject with a fixed title and that block's start
 * offset. Each label shows the block's 1-based range, padded to three digits.
 */
package lc.scp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.text.DecimalFormat;

/**
 * One series of 1000 items, starting at the "scpBH" extra, as ten blocks of 100. Each block opens
 * GenericProject "SCP项目" with the block's start as "scpBH".
 */
public class Directory extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(Directory.this);
        LinearLayout linear = new LinearLayout(Directory.this);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(linear);
        setContentView(scrollView);

        // A missing extra reads as 0, which gives blocks 0, 100 … 900; an offset of 1000 gives
        // 1000 … 1900.
        int scpBH = getIntent().getIntExtra("scpBH", 0);
        // The pattern pads to at least three digits: 1 becomes 001, while 1001 keeps all four
        // digits.
        DecimalFormat df = new DecimalFormat("000");
        Button[] buttons = new Button[10];
        for (int i = 0; i < buttons.length; i++) {
            // GenericProject lists the rows after the block's start: 0 lists 001 to 100.
            final int start = scpBH + i * 100;
            buttons[i] = new Button(this);
            // Each listener captures the final start of its own iteration, so every button opens
            // its own block rather than the last one.
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Directory.this, GenericProject.class);
                    intent.putExtra("title", "SCP项目");
                    intent.putExtra("scpBH", start);
                    startActivity(intent);
                }
            });
            // With scpBH 1000 and i 0, start is 1000, so the label reads SCP-1001 ~ SCP-1100.
            buttons[i].setText("SCP-" + df.format(start + 1) + " ~ SCP-" + df.format(start + 100));
            linear.addView(buttons[i]);
        }
    }
}
