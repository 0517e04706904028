package com.renvilia.fvpn;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * Edits the file whose path comes from proxyApi.getPrsFileName(). In onCreate, any exception, such
 * as a missing file or a null proxyApi, is shown as a toast carrying its message.
 */
public class ViewRuleActivity extends AppCompatActivity {
    /** Called when the activity is first created. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_rule);
        InputStream fp = null;
        try {
            File file = new File(MainActivity.proxyApi.getPrsFileName());
            fp = new FileInputStream(file);
            Long filelength = file.length();
            // Same 100 MiB cap as the log viewer. Deleting the file with the clear button makes it
            // viewable again.
            if(filelength > 1024*1024*100) {
                Toast.makeText(this, "文件过大...你可以点击 清空 按钮后重新查看", Toast.LENGTH_LONG).show();
            } else {
                EditText tv = findViewById(R.id.editTextRule);
                byte[] filecontent = new byte[filelength.intValue()];
                fp.read(filecontent);
                tv.setText(new String(filecontent));
            }
        } catch(Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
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

    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSaveRule:
                try {
                    // Passing false truncates, so the editor text replaces the whole file.
                    FileOutputStream fp = new FileOutputStream(MainActivity.proxyApi.getPrsFileName(), false);
                    EditText etServerRule = findViewById(R.id.editTextRule);
                    try {
                        fp.write(etServerRule.getText().toString().getBytes());
                    } finally {
                        fp.close();
                    }
                    // Save and reset both reload the rules afterwards. finish runs only if every
                    // earlier call succeeded. Otherwise the error shows as a toast and the screen
                    // stays open.
                    MainActivity.proxyApi.loadPrsFromFile();
                    finish();
                } catch(Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.buttonReset:
                try {
                    File fp = new File(MainActivity.proxyApi.getPrsFileName());
                    // The result of delete is ignored, so a missing file still leads to
                    // loadPrsFromFile.
                    fp.delete();
                    MainActivity.proxyApi.loadPrsFromFile();
                    finish();
                } catch(Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

}
