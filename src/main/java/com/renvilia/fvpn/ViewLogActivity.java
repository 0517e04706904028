package com.renvilia.fvpn;

import common.ActivityHolder;

import util.PathUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * Shows run.log from the cache directory and scrolls the view.
 */
public class ViewLogActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_log);
        File file = new File(PathUtils.concat(getCacheDir().getAbsolutePath(), "/run.log"));
        InputStream fp = null;
        try {
            fp = new FileInputStream(file);
            TextView tv = findViewById(R.id.textViewLog);
            Long filelength = file.length();
            // Files larger than 100 MiB (104857600 bytes) only show a toast. This cap also keeps
            // intValue below from overflowing.
            if(filelength > 1024*1024*100) {
                Toast.makeText(this, "文件过大...", Toast.LENGTH_LONG).show();
            } else {
                byte[] filecontent = new byte[filelength.intValue()];
                fp.read(filecontent);
                tv.setText(new String(filecontent));
                ScrollView svResult = findViewById(R.id.svResult);
                // Posted, so the scroll runs after the new text has been laid out.
                svResult.post(new ActivityHolder(24, svResult));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(fp != null) {
                try {
                    fp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including up, closes the screen.
        finish();
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }
}
