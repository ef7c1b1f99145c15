/*
 * Shows the stored viewing preferences from the private "scpSetting" store on switches, radio
 * buttons, two spinners, a seek bar and sample views, and lets the user change them. Every
 * listener stages its change on one shared Editor, so nothing reaches storage until the save
 * button calls apply(). Saving also turns the sample text's current pixel size into an offset from
 * the size the layout gave it, then closes the screen. Changes staged before leaving by any other
 * path are never applied.
 */
package lc.scp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class Setting extends AppCompatActivity {
    //设置
    //参数：boolean imageDisplay,update,loadImage int fontSize,copy,permission, buttonStyle,color float alpha

    Switch 图片是否显示;
  Switch 自动更新;
  Switch 加载界面;
    Button up;
    Button down;
    Button save;
    Spinner spinner;
    Spinner permission;
    TextView 字体;
    TextView testbutton;
    RadioButton copy1;
    RadioButton copy2;
    RadioButton copy3;
    RadioButton black;
    RadioButton white;
    RadioButton green;
    SeekBar alpha;
    TextView alphavalueview;
    TextView alphatest;






    /**
     * Finds the views, puts the stored state on them, and only then attaches listeners. Because of
     * that order, the setChecked and setProgress calls that restore state do not stage writes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        spinner=findViewById(R.id.spinner);

        图片是否显示 =findViewById(R.id.switch1);
        自动更新=findViewById(R.id.switch2);
        加载界面=findViewById(R.id.loadswitch);
        save=findViewById(R.id.save);
        testbutton=findViewById(R.id.testbutton);
        字体=findViewById(R.id.ziti);
        up=findViewById(R.id.up);
        down=findViewById(R.id.down);
        copy1=findViewById(R.id.copy1);
        copy2=findViewById(R.id.copy2);
        copy3=findViewById(R.id.copy3);
        black=findViewById(R.id.bbtw);
        white=findViewById(R.id.bwtb);
        green=findViewById(R.id.bgtb);
        alpha=findViewById(R.id.alpha);
        alphavalueview=findViewById(R.id.alphavalue);
        alphatest=findViewById(R.id.alphatest);
        permission=findViewById(R.id.permission);



        // This single Editor is captured by every listener below. Its puts build up in memory, and
        // only the save handler commits them.
        final SharedPreferences scp = getSharedPreferences("scpSetting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = scp.edit();


        //读取各个状态参数

       final boolean imageDisplay=scp.getBoolean("imageDisplay",true);
       final boolean update=scp.getBoolean("update",true);
      final boolean 加载界面图片显示=scp.getBoolean("loadImage",false);
        final int 按钮样式=scp.getInt("buttonStyle",0);
        final int copy=scp.getInt("copy",0);
        final int color=scp.getInt("color",0);
        // Read once, before any button changes the sample, so it stays the layout's pixel size and
        // the base that the stored offset is measured against.
        final float 原始字体大小=字体.getTextSize();
        // Stored as a pixel offset from the layout size. The default of 0 keeps the layout size.
        int 字体大小=scp.getInt("fontSize",0);
        final float alphavalue=scp.getFloat("alpha",1f);
        final int permissionvalue=scp.getInt("permission",0);


        //将设置更改为根据上一次储存状态

        if(imageDisplay){
            图片是否显示.setChecked(true);
        }else{
            图片是否显示.setChecked(false);
        }
        if(update){
            自动更新.setChecked(true);
        }else{
            自动更新.setChecked(false);
        }
        if(加载界面图片显示){
            加载界面.setChecked(true);
        }else{
            加载界面.setChecked(false);
        }
        // Any stored value other than 0 or 1 selects the third option. For example, a stored 5
        // restores as copy3.
        if(copy==0){
            copy1.setChecked(true);
            copy2.setChecked(false);
            copy3.setChecked(false);
        }else if(copy==1){
            copy1.setChecked(false);
            copy2.setChecked(true);
            copy3.setChecked(false);
        }else {
            copy1.setChecked(false);
            copy2.setChecked(false);
            copy3.setChecked(true);
        }
        // The same fallback applies here: any value other than 0 or 1 shows green as selected.
        if(color==0){
            black.setChecked(true);
            white.setChecked(false);
            green.setChecked(false);
        }else if(color==1){
            black.setChecked(false);
            white.setChecked(true);
            green.setChecked(false);
        }else {
            black.setChecked(false);
            white.setChecked(false);
            green.setChecked(true);
        }
        // The seek bar shows transparency, the inverse of the stored alpha. A stored 0.75 gives
        // progress 25 and the label "25%". The listener is attached later, so this call stages
        // nothing.
        alpha.setProgress(100-(int)(100.0f*alphavalue));
        alphavalueview.setText(String.valueOf(100-(int)(100.0f*alphavalue))+"%");
        alphatest.setAlpha(alphavalue);
        // In pixels, matching getTextSize(). For example, a 42 px layout size with a stored
        // 6 shows 48 px.
        字体.setTextSize(TypedValue.COMPLEX_UNIT_PX,字体大小+原始字体大小);

        //仅在权限值为0时可修改图片显示
        if(permissionvalue==0){
            // If the stored permission is anything other than 0, the switch gets no listener.
            // Toggling it then stages nothing, and imageDisplay keeps its stored value.
            图片是否显示.setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                    if (isChecked) {
                        editor.putBoolean("imageDisplay", true);
                    } else {
                        editor.putBoolean("imageDisplay", false);
                    }
                }
            }));
        }



        // Stages the new state under "update". It is committed only if save is pressed later.
        自动更新.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("update",true);
                } else {
                    editor.putBoolean("update", false);
                }
            }
        });
        加载界面.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("loadImage",true);
                } else {
                    editor.putBoolean("loadImage", false);
                }
            }
        });
        //控制字体大小
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press changes the sample by one pixel. The result is read back from the
                // view only when saving.
                字体.setTextSize(TypedValue.COMPLEX_UNIT_PX,字体.getTextSize()+1);


            }
        });
        // This one pixel step has no lower limit in this handler.
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                字体.setTextSize(TypedValue.COMPLEX_UNIT_PX,字体.getTextSize()-1);

            }
        });
        //复制模式，radiobutton互斥
        copy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of these handlers sets all three buttons and stores its index (0, 1 or 2).
                // These indices line up with the restore logic, which maps 0 and 1 directly and
                // anything else to copy3.
                copy1.setChecked(true);
                copy2.setChecked(false);
                copy3.setChecked(false);
                editor.putInt("copy",0);
            }
        });
        copy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy1.setChecked(false);
                copy2.setChecked(true);
                copy3.setChecked(false);
                editor.putInt("copy",1);
            }
        });
        copy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy1.setChecked(false);
                copy2.setChecked(false);
                copy3.setChecked(true);
                editor.putInt("copy",2);

            }
        });
        //浏览模式，RadioButton互斥
        black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the colour index 0, 1 or 2, using the same mapping and fallback as the
                // restore logic.
                black.setChecked(true);
                white.setChecked(false);
                green.setChecked(false);
                editor.putInt("color",0);
            }
        });
        white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                black.setChecked(false);
                white.setChecked(true);
                green.setChecked(false);
                editor.putInt("color",1);
            }
        });
        green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                black.setChecked(false);
                white.setChecked(false);
                green.setChecked(true);
                editor.putInt("color",2);
            }
        });
        //按钮样式,spinner下拉菜单
        testbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        // The selected position is stored as buttonStyle, so the order of these entries decides
        // what each stored number means.
        String[] items={"按钮样式1","按钮样式2","按钮样式3"};
        ArrayAdapter<String> aa=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,items);

        spinner.setAdapter(aa);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id){
                editor.putInt("buttonStyle",pos);
                // Previews the chosen style on testbutton. Positions 0 and 1 use dark text and any
                // other position uses style3 with white text.
                if(pos==0){
                    testbutton.setBackgroundResource(R.drawable.style1);
                    testbutton.setTextColor(Color.parseColor("#444444"));
                }else if(pos==1){
                    testbutton.setBackgroundResource(R.drawable.style2);
                    testbutton.setTextColor(Color.parseColor("#444444"));
                }else {
                    testbutton.setBackgroundResource(R.drawable.style3);
                    testbutton.setTextColor(Color.parseColor("#ffffff"));
                }

            }
            public void onNothingSelected(AdapterView<?>parent){

            }
        });
        // Called after the listener is attached, so the preview shows the stored style when the
        // screen opens. It also stages the same buttonStyle value again.
        spinner.setSelection(按钮样式, true);

        //设置查看权限
        String[] items2={"随机权限","0级权限","1级权限","2级权限","3级权限","4级权限"};
        ArrayAdapter<String> ab=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,items2);
        permission.setAdapter(ab);
        permission.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stages the position. The image-switch rule above reads the value stored before
                // this screen opened, so a change here only takes effect the next time the screen
                // is shown.
                editor.putInt("permission",pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Called after the listener is set, so it re-stages the stored permission position.
        permission.setSelection(permissionvalue, true);


        //设置透明度
        alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                alphavalueview.setText(String.valueOf(progress)+"%");
                // Progress is transparency, so alpha is 1 - progress/100. For example, progress 30
                // gives alpha 0.7 on the preview and in the staged value.
                alphatest.setAlpha(1-progress/100f);
                editor.putFloat("alpha",1-progress/100f);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //保存
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Stores the difference truncated to an int. For example, a 40 px layout size raised
              // to 43 px stores 3, which the restore step adds back to the layout size.
              editor.putInt("fontSize",(int)(字体.getTextSize()-原始字体大小));
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so finishing right after it does not lose the staged values.
                editor.apply();
                Toast.makeText(Setting.this,"已保存",Toast.LENGTH_LONG).show();
                finish();
            }
        });

    }
}
