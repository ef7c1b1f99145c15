/*
 * Shows a full-screen splash, then on a background thread makes sure the asset database has been
 * copied into the app's data directory before starting SCP and finishing itself. From 03:00 to
 * 22:59 the splash is a still image; at other hours a bundled video plays. The worker thread
 * reports progress and errors as message codes 0 to 5 to a Handler, which shows toasts or dialogs.
 * The splash stays at least two seconds and ignores the back key.
 */
package lc.scp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class Load extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // start is taken before any setup so the two-second minimum counts all of it; the worker
        // thread reads it later.
        long start = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        LinearLayout linear = new LinearLayout(this);
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setGravity(Gravity.CENTER);
        setContentView(linear);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = getWindow();
        window.setFlags(flag, flag);

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour > 2 && hour < 23) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            linear.addView(image);
            int n;
            // With "loadImage" on, one of load0 to load8 is picked, since Math.random() * 9
            // truncates to 0..8; otherwise load0 is shown.
            if (getSharedPreferences("scpSetting", Context.MODE_PRIVATE).getBoolean("loadImage", false)) {
                n = (int) (Math.random() * 9);
            } else {
                n = 0;
            }
            image.setImageResource(getResources().getIdentifier("load" + n, "drawable", getPackageName()));
        } else {
            VideoView videoView = new VideoView(this);
            videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            videoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.no_more_sleep);
            linear.addView(videoView);
            videoView.start();
        }

        // The database work runs off the UI thread, which keeps the splash drawing; results reach
        // the screen only through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Load.this, SCP.class);
                database();
                long end = System.currentTimeMillis();
                // Sleeps out the rest of two seconds: if setup took 700 ms it sleeps 1300 ms, and
                // if setup took 2000 ms or more there is no wait.
                if (end - start < 2000) {
                    try {
                        Thread.sleep(2000 - (end - start));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                startActivity(intent);
                finish();
            }
        }).start();
    }

    /**
     * Decides whether the asset copy of SCP_name.db must be written to <dataDir>/DataBase. It is
     * copied when the file is missing, or when db.checkUpdate returns a non-null array. In that
     * case the array is kept, the old file is deleted, and after copying the array is written back
     * through db1.update. db is closed before the file is deleted or overwritten.
     */
    private void database() {
        boolean exist;
        String dbName = getApplicationInfo().dataDir + File.separator + "DataBase" + File.separator + "SCP_name.db";
        File f = new File(dbName);
        exist = f.exists();
        DataBase db = new DataBase(this);
        int[] fav = db.checkUpdate();
        db.close();
        if (fav != null) {
            handler.sendEmptyMessage(4);
            deleteDatabase(dbName);
            exist = false;
        }
        if (!exist) {
            handler.sendEmptyMessage(0);
            try {
                File path = new File(getApplicationInfo().dataDir + File.separator + "DataBase" + File.separator);
                // The directory is created only when missing; if mkdir fails, message 2 is sent
                // and nothing is copied.
                if (path.exists() || path.mkdir()) {
                    InputStream is;
                    OutputStream os;
                    is = getAssets().open("SCP_name.db");
                    os = new FileOutputStream(dbName);

                    byte[] buffer = new byte[1024];
                    int length;

                    // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
                    // loop.
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    is.close();
                    os.flush();
                    os.close();
                    if (fav != null) {
                        DataBase db1 = new DataBase(this);
                        db1.update(fav);
                        handler.sendEmptyMessage(5);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            } catch (IOException e) {
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Built by the default constructor while the activity is created on the UI thread, so
     * handleMessage runs there and can show toasts and dialogs for the worker thread. Codes: 0
     * copy started, 1 copy done, 2 directory creation failed, 3 I/O error, 4 update started, 5
     * update done.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(Load.this, "正在导出数据库。。。", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(Load.this, "数据库导出成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(Load.this);
                    builder.setTitle("严重错误").setMessage("数据库目录创建失败").setPositiveButton("确定", null).show();
                    break;
                case 3:
                    builder = new AlertDialog.Builder(Load.this);
                    builder.setTitle("严重错误").setMessage("数据库创建失败").setPositiveButton("确定", null).show();
                    break;
                case 4:
                    Toast.makeText(Load.this, "数据库更新中", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(Load.this, "数据库更新完成", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key the && short-circuits and super is never called, so the default back
        // handling does not start; other keys go to super as usual.
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
    }
}
