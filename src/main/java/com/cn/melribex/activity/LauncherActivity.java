/*
 * Shows a splash screen that fades in the launcher image over three seconds, then opens either the
 * first-run vehicle selection screen or the main screen. onCreate reads preferences and fetches
 * the Bluetooth service instance and the default adapter. onStart starts the animation, asks for
 * coarse location on API 23 and above, asks the user to turn Bluetooth on if it is off, and binds
 * the Bluetooth service when no instance was available. isLaunched makes a later onStart finish
 * the activity, and isBind makes onDestroy unbind only after a bind.
 */
package com.cn.melribex.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.utils.Constants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Request code for the system prompt that asks the user to enable Bluetooth.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private BluetoothAdapter mBluetoothAdapter = null;
    private LFBluetootService lfBluetootService;
    private boolean isLogin;
    private boolean isFirstConnect;
    private static final String TAG = "LauncherActivity";
    private SharedPreferences preferences;
    /**
     * Set only when onStart binds the service; onDestroy checks it before unbinding.
     */
    private boolean isBind;
    /**
     * Set by startMainActivity once the next screen has been opened.
     */
    private boolean isLaunched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lancher);
        // Registers this activity in MyApplication's activity list.
        MyApplication.addActivity(this);
        preferences = MyApplication.preferences;
        isLogin = preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false);
        isFirstConnect = preferences.getBoolean(Constants.PREFERENCES_FIRST_CONNECT, true);
        // May be null, in which case onStart binds the service to obtain an instance.
        lfBluetootService = LFBluetootService.getInstent();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter only a toast appears; onStart skips the enable prompt
        // through its null check, and the splash still proceeds.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.no_bt_device, Toast.LENGTH_LONG).show();
        }
    }

    //    获取key
    private void facebookHashKey() {
        try {
            PackageInfo info;
            info = getPackageManager().getPackageInfo("com.cn.melribex", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back from the screen the splash opened leaves the app instead of replaying the splash.
        if (isLaunched) {
            finish();
            return;
        }

        ImageView imageView = (ImageView) findViewById(R.id.launcher_image);
        // Fades from 10% to full opacity over 3000 ms; onAnimationEnd triggers navigation, so the
        // next screen opens only when the fade completes.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startMainActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.setAnimation(alphaAnimation);

        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permission != PackageManager.PERMISSION_GRANTED) {

                // Request code 18. This class does not override onRequestPermissionsResult, so the
                // splash continues whatever the user chooses.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        18);
            }
        }

        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }

        // BIND_AUTO_CREATE starts the service if needed, and the instance arrives later in
        // serviceConnectionBle.
        if (lfBluetootService == null) {
            Intent gattServiceIntent = new Intent(this, LFBluetootService.class);
            bindService(gattServiceIntent, serviceConnectionBle, Context.BIND_AUTO_CREATE);
            isBind = true;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void startMainActivity() {
        isLaunched = true;
        // The flag defaults to true, so a fresh install goes to SelectVichelActivity; this class
        // never writes the flag.
        boolean isFirstLaunching = preferences.getBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, true);
        if (isFirstLaunching) {
            startActivity(new Intent(this, SelectVichelActivity.class));
        } else {
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity
            // instead of stacking a new one on top.
            startActivity(new Intent(this, MainActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * 服务连接监听
     */
    private final ServiceConnection serviceConnectionBle = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Casting to LocalBinder only works for an in-process service. If initialize() fails,
            // the splash finishes.
            lfBluetootService = ((LFBluetootService.LocalBinder) iBinder).getService();
            if (!lfBluetootService.initialize()) {
                finish();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // Dropped when the service disconnects unexpectedly.
            lfBluetootService = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding a connection that was never bound throws IllegalArgumentException, hence the
        // isBind guard.
        if (isBind) {
            unbindService(serviceConnectionBle);
        }
        Log.i("MainActivity", "launcher--ondestory");
    }

}
