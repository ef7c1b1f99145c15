/*
 * Full-text search screen. The search button starts a background thread that runs search(). That
 * method walks several title lists from DataBase, opens each entry's text asset, and collects each
 * match as a clickable title in one SpannableStringBuilder. The result goes back to the main
 * thread through handler as message 1, where it is set on the result view and the progress dialog
 * is closed. The dialog is non-cancelable and shown before the thread starts, so the screen stays
 * blocked until that message arrives.
 */
package lc.scp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Search extends AppCompatActivity {
    TextView searchresult;
    ProgressDialog wait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        // The dialog is indeterminate because search() reports no progress; only the handler
        // dismisses it.
        wait = new ProgressDialog(this);
        wait.setTitle("正在搜索");
        wait.setMessage("请稍后。。。");
        wait.setIndeterminate(true);
        wait.setCancelable(false);

        Button search = findViewById(R.id.search);
        final EditText text = findViewById(R.id.searchtext);
        searchresult = findViewById(R.id.searchresult);
        assert search != null;
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                assert text != null;
                final String content = text.getText().toString();
                // Only an exactly empty string is rejected; a string of spaces still starts a
                // search.
                if (content.equals(""))
                    Toast.makeText(Search.this, "内容不能为空!", Toast.LENGTH_SHORT).show();
                else {
                    wait.show();
                    Thread thread=new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // search() runs on this worker thread and touches no views; the result
                            // reaches the UI only through the handler message, with what = 1 and
                            // the builder as obj.
                            handler.obtainMessage(1, search(content)).sendToTarget();
                        }
                    });
                    thread.start();
                }
            }
        });
        // Without LinkMovementMethod, the ClickableSpans added by search() would not respond to
        // taps.
        searchresult.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableStringBuilder search(final String keyword) {
        String[][] name;
        SpannableString span;
        InputStream is;
        LoadText lt = new LoadText(this);
        DataBase db = new DataBase(this);
        // The keyword is echoed in the header line, and every match is appended below it.
        SpannableStringBuilder builder = new SpannableStringBuilder("含有<" + keyword + ">的有:\n");

        // j takes the values 1, 101, up to 3901, which is 40 pages. Each page returns two parallel
        // arrays: name[0] holds titles and name[1] holds asset file names.
        for (int j = 1; j < 4000; j = j + 100) {
            name = db.getNameMain100(j);
            int count = name[0].length;
            for (int i = 0; i < count; i++)
                try {
                    is = getAssets().open("Text" + File.separator + name[1][i] + ".txt");
                    // The match is a case-sensitive String.contains. || short-circuits, so the
                    // article text is read only when the title does not already match.
                    if (name[0][i].contains(keyword) || lt.readText(is).contains(keyword)) {
                        span = new SpannableString(name[0][i]);
                        // Copies are needed because the anonymous class can capture only final
                        // values. The link passes j + i, so index 5 on the page starting at 101
                        // opens number 106.
                        final int finalJ = j;
                        final int finalI = i;
                        span.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(Search.this, GenericText.class);
                                intent.putExtra("Name", "scp_main");
                                intent.putExtra("scpBH", finalJ + finalI);
                                startActivity(intent);
                            }
                        }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(span);
                        builder.append("\n");
                    }
                    // An IOException from open, read or close is printed, and the loop moves on to
                    // the next entry.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        name = db.getAll001();
        int count2 = name[0].length;
        for (int i = 0; i < count2; i++)
            try {
                is = getAssets().open("Text" + File.separator+ name[1][i] + ".txt");
                if (name[0][i].contains(keyword) || lt.readText(is).contains(keyword)) {
                    span = new SpannableString(name[0][i]);
                    final int finalI = i;
                    // name is reassigned for each following list, so each link captures the array
                    // it came from through this final copy.
                    final String[][] names = name;
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(Search.this, GenericText.class);
                            intent.putExtra("Name", names[1][finalI]);
                            startActivity(intent);
                        }
                    }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Matches from this list get an "SCP-001:" prefix; the CN and joke lists below
                    // add none, and the tales list adds its own label.
                    builder.append("SCP-001:");
                    builder.append(span);
                    builder.append("\n");
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        name = db.getAllCN();
        count2 = name[0].length;
        for (int i = 0; i < count2; i++)
            try {
                is = getAssets().open("Text" + File.separator+ name[1][i] + ".txt");
                if (name[0][i].contains(keyword) || lt.readText(is).contains(keyword)) {
                    span = new SpannableString(name[0][i]);
                    final int finalI = i;
                    final String[][] names = name;
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(Search.this, GenericText.class);
                            intent.putExtra("Name", names[1][finalI]);
                            startActivity(intent);
                        }
                    }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(span);
                    builder.append("\n");
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        name = db.getAllJoke();
        count2 = name[0].length;
        for (int i = 0; i < count2; i++)
            try {
                is = getAssets().open("Text" + File.separator+ name[1][i] + ".txt");
                if (name[0][i].contains(keyword) || lt.readText(is).contains(keyword)) {
                    span = new SpannableString(name[0][i]);
                    final int finalI = i;
                    final String[][] names = name;
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(Search.this, GenericText.class);
                            intent.putExtra("Name", names[1][finalI]);
                            startActivity(intent);
                        }
                    }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(span);
                    builder.append("\n");
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        name = db.getAllTales_cn();
        count2 = name[0].length;
        for (int i = 0; i < count2; i++)
            try {
                is = getAssets().open("Text" + File.separator+ name[1][i] + ".txt");
                if (name[0][i].contains(keyword) || lt.readText(is).contains(keyword)) {
                    span = new SpannableString(name[0][i]);
                    final int finalI = i;
                    final String[][] names = name;
                    span.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(Search.this, GenericText.class);
                            intent.putExtra("Name", names[1][finalI]);
                            startActivity(intent);
                        }
                    }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append("中国分部基金会故事:");
                    builder.append(span);
                    builder.append("\n");
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        // The database is closed only after all five lists have been read.
        db.close();
        builder.append("检索完毕");
        return builder;
    }

    /**
     * A Handler made without a Looper argument binds to the thread that creates it; as a field
     * initializer of the activity, that is the main thread, so handleMessage can update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what = 1 is handled; any other message is ignored.
            switch (msg.what) {
                case 1:
                    searchresult.setText((CharSequence) msg.obj);
                    wait.dismiss();
                    Toast.makeText(Search.this, "检索完毕!", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
