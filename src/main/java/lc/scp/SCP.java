/*
 * Main menu activity. On creation it sizes and fills two header images, wires each menu button to
 * start another activity, and may start an automatic update check. Settings come from the
 * "scpSetting" preferences file, which holds both the update flag and the values that pick the
 * images. The second image comes from a random number stored with the day of the month, so it
 * stays the same for every launch on that day number; a stored "permission" value replaces the
 * random pick with a fixed image. The manual update button runs a chain of SDK callbacks that
 * share the builder and dialog fields, and each step dismisses the dialog shown before it.
 */
package lc.scp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;

import java.util.Calendar;

public class SCP extends AppCompatActivity {
    /**
     * Shared with the inner callback classes. dialog always holds the message dialog that is on
     * screen now, so the next callback can dismiss it.
     */
    AlertDialog.Builder builder;
    AlertDialog dialog;
    SharedPreferences scp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before 初始化, because image() and buttonListener() look up views
        // with findViewById.
        setContentView(R.layout.scp);
        初始化();
    }

    private void 初始化() {
        // The same file and mode that image() opens again.
        scp = getSharedPreferences("scpSetting", Context.MODE_PRIVATE);
        image();
        buttonListener();
        // "update" defaults to true when it was never stored, so a fresh install checks on launch.
        // The callback ignores completion and leaves any prompt to the SDK's own UI.
        if (scp.getBoolean("update", true)) {                                                      //检查更新
            BDAutoUpdateSDK.uiUpdateAction(this, new NoOpUpdateCallback());
        }
    }

    private void image() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int screenWidth = metric.widthPixels;
        ImageView imageview = findViewById(R.id.imageView);
        assert imageview != null;
        ViewGroup.LayoutParams lp = imageview.getLayoutParams();
        // Both images get half the screen width and a 2:1 box; on a 1080 px screen that is 540 by
        // 270.
        lp.width = screenWidth/2;
        lp.height = screenWidth / 4;
        imageview.setLayoutParams(lp);
        // Images are looked up by name in the raw resources at runtime, not through generated R
        // ids.
        imageview.setImageResource(getResources().getIdentifier("a1", "raw", this.getPackageName()));

        ImageView imageview2 = findViewById(R.id.imageView2);
        assert imageview2 != null;
        ViewGroup.LayoutParams lp1 = imageview2.getLayoutParams();
        lp1.width = screenWidth/2;
        lp1.height = screenWidth / 4;
        imageview2.setLayoutParams(lp1);

        // Calendar.DATE is the day of the month, 1 to 31, and only this number is stored and
        // compared below.
        int day = Calendar.getInstance().get(Calendar.DATE);
        scp = getSharedPreferences("scpSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = scp.edit();
        // 0, the default, means the daily random pick; 1 to 5 fix the image to q0 to q4; any other
        // value leaves imageview2 unchanged by this method.
        int permission=scp.getInt("permission",0);
        switch (permission) {
            case 0:
                int 日期 = scp.getInt("日期", 0), n;

                if (day == 日期)
                    n = scp.getInt("随机", 0);
                else {
                    // Math.random() is in [0,1), so n is always 0 to 99, which the bands below
                    // cover in full.
                    n = (int) (Math.random() * 100);
                    // Storing the day and the roll together keeps the same image on every launch
                    // until the day number changes.
                    editor.putInt("日期", day);
                    editor.putInt("随机", n);
                    editor.apply();
                }

                // The thresholds cut 0 to 99 into bands of 20, 30, 20, 15, 7, 5, 2 and 1 values.
                // For example, n = 90 falls in [85,92) and shows q4. Only n = 99, 1 in 100, shows
                // q7 and also swaps the first image to a2.
                int BA = 0, B = 20, C = 50, D = 70, E = 85, F = 92, G = 97, H = 99;
                if ((n >= BA) & (n < B))
                    imageview2.setImageResource(getResources().getIdentifier("q0", "raw", this.getPackageName()));
                else if ((n >= B) & (n < C))
                    imageview2.setImageResource(getResources().getIdentifier("q1", "raw", this.getPackageName()));
                else if ((n >= C) & (n < D))
                    imageview2.setImageResource(getResources().getIdentifier("q2", "raw", this.getPackageName()));
                else if ((n >= D) & (n < E))
                    imageview2.setImageResource(getResources().getIdentifier("q3", "raw", this.getPackageName()));
                else if ((n >= E) & (n < F))
                    imageview2.setImageResource(getResources().getIdentifier("q4", "raw", this.getPackageName()));
                else if ((n >= F) & (n < G))
                    imageview2.setImageResource(getResources().getIdentifier("q5", "raw", this.getPackageName()));
                else if ((n >= G) & (n < H))
                    imageview2.setImageResource(getResources().getIdentifier("q6", "raw", this.getPackageName()));
                else if (n == H) {
                    imageview2.setImageResource(getResources().getIdentifier("q7", "raw", this.getPackageName()));
                    imageview.setImageResource(getResources().getIdentifier("a2", "raw", this.getPackageName()));
                }
                break;
            case 1:
                imageview2.setImageResource(getResources().getIdentifier("q0", "raw", this.getPackageName()));
                break;
            case 2:
                imageview2.setImageResource(getResources().getIdentifier("q1", "raw", this.getPackageName()));
                break;
            case 3:
                imageview2.setImageResource(getResources().getIdentifier("q2", "raw", this.getPackageName()));
                break;
            case 4:
                imageview2.setImageResource(getResources().getIdentifier("q3", "raw", this.getPackageName()));
                break;
            case 5:
                imageview2.setImageResource(getResources().getIdentifier("q4", "raw", this.getPackageName()));
                break;
        }
    }

    private void buttonListener() {
        // The listeners below refer to buttons by array index, so this order decides which screen
        // each id opens. The array is final because listeners read button[5] to button[8] at click
        // time.
        final Button[] button = new Button[]{
                findViewById(R.id.about),
                findViewById(R.id.a1),
                findViewById(R.id.a2),
                findViewById(R.id.a3),
                findViewById(R.id.a4),
                findViewById(R.id.sc),
                findViewById(R.id.cn),
                findViewById(R.id.zb),
                findViewById(R.id.joke),
                findViewById(R.id.ss),
                findViewById(R.id.sm),
                findViewById(R.id.set),
                findViewById(R.id.update)};

        Button document=findViewById(R.id.document);
        assert document!=null;
        document.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, GenericDirectory.class);
                // This listener and the one on button[0] differ only in this extra: 1 here, 0
                // there.
                intent.putExtra("content", 1);
                startActivity(intent);
            }
        });

        button[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, GenericDirectory.class);
                intent.putExtra("content", 0);
                startActivity(intent);
            }
        });

        button[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, Directory.class);
                // The four Directory buttons differ only in scpBH: 0, 1000, 2000 and 3000.
                intent.putExtra("scpBH", 0);
                startActivity(intent);
            }
        });
        button[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, Directory.class);
                intent.putExtra("scpBH", 1000);
                startActivity(intent);
            }
        });
        button[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, Directory.class);
                intent.putExtra("scpBH", 2000);
                startActivity(intent);
            }
        });
        button[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, Directory.class);
                intent.putExtra("scpBH", 3000);
                startActivity(intent);
            }
        });
        button[5].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, GenericProject.class);
                // The title passed is the button's own label text, so the four GenericProject
                // buttons differ only by their labels.
                intent.putExtra("title", button[5].getText());
                startActivity(intent);
            }
        });
        button[6].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, GenericProject.class);
                intent.putExtra("title", button[6].getText());
                startActivity(intent);
            }
        });
        button[7].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, GenericProject.class);
                intent.putExtra("title", button[7].getText());
                startActivity(intent);
            }
        });
        button[8].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, GenericProject.class);
                intent.putExtra("title", button[8].getText());
                startActivity(intent);
            }
        });
        button[9].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, Search.class);
                startActivity(intent);
            }
        });
        button[10].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, About.class);
                startActivity(intent);
            }
        });
        button[11].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCP.this, Setting.class);
                startActivity(intent);
            }
        });
        button[12].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder = new AlertDialog.Builder(SCP.this);
                // A non-cancelable dialog stays up until a callback dismisses it, so the user
                // cannot close the wait message early.
                builder.setCancelable(false);
                dialog = builder.setMessage("检测更新中...").show();
                BDAutoUpdateSDK.cpUpdateCheck(SCP.this, new VersionCheckCallback());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果返回键按下
            new AlertDialog.Builder(this)
                    .setTitle("确认登出?")
                    .setMessage("您的访问信息已上传至记录与信息安全管理部(RAISA)")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("返回", null)
                    .show();
            // Returning false after showing the prompt keeps the back press from closing the
            // screen; only the confirm button calls finish(), and the negative button with a null
            // listener just closes the prompt.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used for the automatic check on launch, where nothing needs to happen on completion.
     */
    private class NoOpUpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onCheckComplete() {
        }
    }

    private class VersionCheckCallback implements CPCheckUpdateCallback {                        //后台查询更新回调
        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // Both values null means the check found no update; the first wait message is closed
            // and the user is told this is the latest version.
            if (info == null && infoForInstall == null) {
                dialog.dismiss();
                Toast.makeText(SCP.this, "当前为最新版本", Toast.LENGTH_LONG).show();
            } else {
                dialog.dismiss();
                // Reuses the non-cancelable builder. AfterUpdateCallback dismisses this second dialog
                // once the SDK's update UI finishes.
                dialog = builder.setMessage("检测到新版本，正在获取链接...").show();
                BDAutoUpdateSDK.uiUpdateAction(SCP.this, new AfterUpdateCallback());
            }
        }
    }
    /**
     * By the time this runs, dialog holds the second message dialog, set in VersionCheckCallback,
     * so this closes it once the SDK update flow completes.
     */
    private class AfterUpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onCheckComplete() {
            dialog.dismiss();
        }
    }
}
