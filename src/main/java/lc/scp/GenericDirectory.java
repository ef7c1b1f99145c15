/*
 * Builds a column of buttons in code, choosing the set from the int extra "content", where a
 * missing extra means 0. Set 0 opens GenericText with a "Name" key per button; set 1 opens
 * GenericProject with the button's label as title and its index as document type. Any other value
 * leaves the column empty.
 */
package lc.scp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class GenericDirectory extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linear = new LinearLayout(GenericDirectory.this);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(linear);

        Intent intent = getIntent();
        int content = intent.getIntExtra("content", 0);
        switch (content){
            case 0:
                setTitle("关于基金会");

                // Parallel arrays: label i goes with name i, and both must hold at least as many
                // entries as the six buttons.
                final String[] text = new String[]{"SCP基金会","项目分级","安保权限等级","基金会设施","机动特遣队","相关组织"};
                final String[] name = new String[]{"about-the-scp-foundation","object-classes","security-clearance-levels","secure-facilities-locations","task-forces","groups-of-interest"};

                Button[] buttons = new Button[6];
                for (int i = 0;i < buttons.length;i++){
                    // Copied into a final local so each listener keeps its own iteration's index.
                    final int finalI = i;
                    buttons[i] = new Button(this);
                    buttons[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =new Intent(GenericDirectory.this, GenericText.class);
                            intent.putExtra("Name",name[finalI]);
                            startActivity(intent);
                        }
                    });
                    buttons[i].setText(text[i]);
                    linear.addView(buttons[i]);
                }
                break;
            case 1:
                setTitle("事故记录");

                // These labels must equal GenericProject's case labels, or it shows its default
                // list instead of running the document query.
                final String[] text01 = new String[]{"实验记录","探索报告","事故/实践报告","访谈记录","补充材料"};

                Button[] buttons01 = new Button[5];
                for (int i = 0;i < buttons01.length;i++){
                    final int finalI = i;
                    buttons01[i] = new Button(this);
                    buttons01[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =new Intent(GenericDirectory.this, GenericProject.class);
                            intent.putExtra("title",text01[finalI]);
                            // Index 0 to 4 becomes the type value that GenericProject passes to
                            // getDocument.
                            intent.putExtra("document",finalI);
                            startActivity(intent);
                        }
                    });
                    buttons01[i].setText(text01[i]);
                    linear.addView(buttons01[i]);
                }
                break;
                default:
                    break;
        }


    }
}
