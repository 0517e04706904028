package com.renvilia.fvpn;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import callbacks.ResultCallback;

import com.google.firebase.analytics.FirebaseAnalytics;

import common.ActivityHolder;

import java.util.ArrayList;

import app.proxy.ipc.ActivityAnimator;
import app.proxy.ipc.IProxyService;
import app.proxy.ipc.ProxyServiceConnection;
import app.proxy.ipc.ServiceCallbackStub;
import app.proxy.ipc.ViewAnimator;

/**
 * Main screen. The toggle button's text is the only connection state it keeps: connect, connecting
 * or disconnect. onButtonClick reads that text back to decide what a click does.
 */
public class MainActivity extends AppCompatActivity {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean changingServer = false;

    public RadioButton radioZn;
    public TextView toggleButton;

    // 启动页Logo与内容容器引用
    public ImageView launchLogo;
    public View contentContainer;

    // 连接按钮动画缓存，便于状态切换时清理
    public ObjectAnimator scaleXAnimator;
    public ObjectAnimator scaleYAnimator;

    /**
     * Static, so ViewRuleActivity can reach it as MainActivity.proxyApi without a reference to
     * this activity.
     */
    public static IProxyService proxyApi;
    public final ServiceCallbackStub listener = new ServiceCallbackStub(this);
    public boolean active;
    public String cacheDir;
    public final ArrayList entries = new ArrayList<>();
    public final ArrayList entryLabels = new ArrayList<>();
    public final ProxyServiceConnection serviceConnection = new ProxyServiceConnection(this);
    public volatile boolean splashShowing = true;

    public void onButtonClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.radioButtonZn:
                    // The Zn radio sends mode 3 and the Qj radio sends mode 2. A RemoteException
                    // from either call is only printed.
                    proxyApi.setMode((byte) 3);
                    break;
                case R.id.radioButtonQj:
                    proxyApi.setMode((byte) 2);
                    break;
                case R.id.toggleButton: {
                    TextView btn = (TextView) view;
                    // Clicks that arrive while the text reads connecting are dropped, in addition
                    // to the button being disabled in state 1.
                    if (btn.getText().equals(getString(R.string.connecting))) {
                        return;
                    }
                    if (btn.getText().equals(getString(R.string.connect))) {
                        // Prevent repeated clicks while connecting
                        updateButtonState(1);
                        // The work runs off the main thread. The button stays in state 1 until
                        // some other caller moves it on.
                        new Thread(new ActivityHolder(23, this)).start();
                    } else if (btn.getText().equals(getString(R.string.disconnect))) {
                        Context context = this.getApplicationContext();
                        // setPackage limits the broadcast to this app. ProxyService listens for
                        // the stop_service action in its onCreate.
                        Intent intent = new Intent(context.getString(R.string.stop_service));
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                        // The button goes back to idle at once, without waiting for the service to
                        // confirm the stop.
                        updateButtonState(0);
                    }
                    break;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.i("MainActivity", "onCreate");
        FirebaseAnalytics.getInstance(this);
        SplashScreen.Impl helper;
        // API 31 and above use a different helper type. Both are driven the same way: install(),
        // then setKeepOnScreenCondition().
        if (Build.VERSION.SDK_INT >= 31) {
            helper = new SplashScreen.Impl31(this);
        } else {
            helper = new SplashScreen.Impl(this);
        }
        helper.install();
        helper.setKeepOnScreenCondition(new ResultCallback(2, this));

        // Posted before setContentView, but it runs 2500 ms later on the main looper, after the
        // layout is set.
        new Handler(getMainLooper()).postDelayed(new ActivityAnimator(this, 0), 2500);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        radioZn = findViewById(R.id.radioButtonZn);
        RadioButton radioQj = findViewById(R.id.radioButtonQj);
        toggleButton = findViewById(R.id.toggleButton);

        cacheDir = getCacheDir().getAbsolutePath();

        Intent intent = new Intent(this, ProxyService.class);
        intent.setAction(getString(R.string.bind_service));
        // BIND_AUTO_CREATE: binding creates the service if it is not running. The action must be
        // bind_service, or ProxyService.onBind returns the base VpnService binder instead.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        // 获取Logo与内容容器引用
        launchLogo = findViewById(R.id.launchLogo);
        contentContainer = findViewById(R.id.contentContainer);

        // 初始化按钮为未连接样式
        updateButtonState(0);

        // Posting to the view defers this until the current main-thread work, including this
        // onCreate, has finished.
        launchLogo.post(new ActivityAnimator(this, 1));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never finishes the activity. The task only goes to the background, so back alone
        // never sends exit_service from onDestroy.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "backend", Toast.LENGTH_SHORT).show();
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_background:
                moveTaskToBack(true);
                return true;
            case R.id.action_hosts:
                startActivity(new Intent(this, ViewRuleActivity.class));
                return true;
            case R.id.action_showLog:
                startActivity(new Intent(this, ViewLogActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 207 with RESULT_OK starts ProxyService. Every other result is ignored.
        if (requestCode == 207 && resultCode == RESULT_OK) {
            Context context = getApplicationContext();
            ContextCompat.startForegroundService(context, new Intent(context, ProxyService.class));
        }
    }

    @Override
    public final void onDestroy() {
        // Tells the service to exit whenever this activity is destroyed.
        Context context = this.getApplicationContext();
        Intent intent = new Intent(context.getString(R.string.exit_service));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    public final void stopButtonAnimation() {
        // Animators are cancelled and nulled, so a second call does nothing. The scale is reset
        // because cancel leaves the view at whatever scale it had reached.
        if (scaleXAnimator != null) {
            scaleXAnimator.cancel();
            scaleXAnimator = null;
        }
        if (scaleYAnimator != null) {
            scaleYAnimator.cancel();
            scaleYAnimator = null;
        }
        toggleButton.setScaleX(1.0f);
        toggleButton.setScaleY(1.0f);
    }

    // 0：未连接，1：连接中，2：已连接
    public final void updateButtonState(int state) {
        if (state == 0) {
            stopButtonAnimation();
            toggleButton.setText(R.string.connect);
            toggleButton.setTextColor(getColor(R.color.fvpn_primary));
            toggleButton.setEnabled(true);
            toggleButton.setBackgroundResource(R.drawable.bg_connect_idle);
        } else if (state == 1) {
            toggleButton.setText(R.string.connecting);
            toggleButton.setTextColor(Color.WHITE);
            toggleButton.setEnabled(false);
            toggleButton.setBackgroundResource(R.drawable.bg_connect_loading);
            // Clears old animators first, so calling state 1 repeatedly never stacks infinite
            // animations.
            stopButtonAnimation();
            // 连接中按钮循环缩放
            scaleXAnimator = ObjectAnimator.ofFloat(toggleButton, "scaleX", 1.0f, 1.05f);
            scaleYAnimator = ObjectAnimator.ofFloat(toggleButton, "scaleY", 1.0f, 1.05f);
            scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
            scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
            scaleXAnimator.setDuration(800);
            scaleYAnimator.setDuration(800);
            scaleXAnimator.start();
            scaleYAnimator.start();
        } else if (state == 2) {
            stopButtonAnimation();
            // Shrinks to 0.95 over 120 ms. The end action receives the same button.
            toggleButton.animate().scaleX(0.95f).scaleY(0.95f).setDuration(120)
                    .withEndAction(new ViewAnimator(0, toggleButton)).start();
            toggleButton.setText(R.string.disconnect);
            toggleButton.setTextColor(Color.WHITE);
            toggleButton.setEnabled(true);
            toggleButton.setBackgroundResource(R.drawable.bg_connect_success);
        }
    }
}
