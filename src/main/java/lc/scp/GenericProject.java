/*
 * Lists items from DataBase as tappable text views in a scrolling column. The "title" extra picks
 * both the query and the screen title, and a type code decides what a tap sends to GenericText.
 * Type 0 (main list) sends a number derived from position, type 1 sends the row's text column as
 * "Name", and type 2 (favourites) sends the row's rowid as a number. Button look comes from the
 * saved buttonStyle setting, and an empty result shows a toast instead.
 */
package lc.scp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class GenericProject extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(linear);
        setContentView(scrollView);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitle( title );
        // A missing extra gives 1, which getNameMain100 rounds down to the block of rowids 1 to
        // 100.
        int bh= intent.getIntExtra("scpBH",1);

        DataBase db = new DataBase(GenericProject.this);
        String[][] name;
        // 1 means the second column is a text key handed straight to GenericText; only the main
        // list (0) and favourites (2) change it.
        int type = 1;
        // A missing title extra leaves title null, and switching on a null String throws.
        switch ( title ){
            case "SCP项目":
                name = db.getNameMain100(bh);
                type = 0;
                break;
            case "中国分部SCP":
                name = db.getAllCN();
                break;
            case "中国分部基金会故事":
                name = db.getTales_cn();
                break;
            case "搞笑SCP项目":
                name = db.getAllJoke();
                break;
            case "高优先级项目":
                name = db.getAllFav();
                type = 2;
                break;
            case "探索报告":
            case "事故/实践报告":
            case "访谈记录":
            case "实验记录":
            case "补充材料":
                // Document type from GenericDirectory; a missing extra means 0.
                name = db.getDocument(intent.getIntExtra("document",0));
                break;
            default:
                name = db.getAllJoke();
        }
        db.close();

        // Row 0 holds the titles, so its length is the item count.
        int count = name[0].length;
        if (count != 0 ){
            SharedPreferences s = getSharedPreferences("scpSetting" ,MODE_PRIVATE);
            // 0 and 1 pick style1 or style2 with dark text; any other value picks style3 with
            // white text.
            int 按钮样式 = s.getInt("buttonStyle",0);
            LoadText lt = new LoadText(GenericProject.this);

            TextView[] buttons = new TextView[count];

            for (int i = 0; i < count; i++) {

                buttons[i]=new TextView(GenericProject.this);
                // The title passes through 删除线 first, then titleColorCode.
                buttons[i].setText(lt.titleColorCode(lt.删除线(SpannableString.valueOf(name[0][i]))));

                if (按钮样式 == 0){
                    buttons[i].setBackgroundResource(R.drawable.style1);
                    buttons[i].setTextColor(Color.parseColor("#444444"));
                }else if (按钮样式 == 1){
                    buttons[i].setBackgroundResource(R.drawable.style2);
                    buttons[i].setTextColor(Color.parseColor("#444444"));
                }else {
                    buttons[i].setBackgroundResource(R.drawable.style3);
                    buttons[i].setTextColor(Color.parseColor("#ffffff"));
                }

                // Second column of the row: a text key for type 1, a rowid string for type 2, and
                // unused for type 0.
                final String finalTarget = name[1][i];
                // This one entry opens the joke list screen instead of a text page.
                if (!finalTarget.equals("joke1047")){
                    switch (type){
                        case 0:
                        // Position-based number: with bh = 200, the first button (i = 0) sends
                        // 201, the first rowid the block query returns.
                        final int finalBH = bh + i + 1;
                            buttons[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent =new Intent(GenericProject.this, GenericText.class);
                                        intent.putExtra("scpBH", finalBH );
                                        intent.putExtra("Name","scp_main");
                                        startActivity(intent);
                                    }
                                });
                            break;
                        case 1:
                          buttons[i].setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  Intent intent =new Intent(GenericProject.this, GenericText.class);
                                  intent.putExtra("Name",finalTarget);
                                  startActivity(intent);
                              }
                          });break;
                        case 2:
                            buttons[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent =new Intent(GenericProject.this, GenericText.class);
                                    // Parses the rowid string from getAllFav; a non-numeric value
                                    // would throw here when tapped.
                                    intent.putExtra("scpBH",Integer.valueOf(finalTarget));
                                    intent.putExtra("Name","scp_main");
                                    startActivity(intent);
                                }
                            });
                            break;
                    }
                }else {
                    buttons[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reopens this same activity with the joke title, so its switch takes
                            // the getAllJoke branch.
                            Intent intent =new Intent(GenericProject.this, GenericProject.class);
                            intent.putExtra("title","搞笑SCP项目");
                            startActivity(intent);
                        }
                    });
                }
                linear.addView(buttons[i]);
            }
        }else Toast.makeText(GenericProject.this, "未检测到项目", Toast.LENGTH_LONG).show();
    }
}
