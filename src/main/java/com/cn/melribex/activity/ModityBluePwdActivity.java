/*
 * Screen that changes the password kept by the connected Bluetooth device. The user types the old
 * password and the new one twice. On the button, onViewClicked reads the three fields and, when
 * the service reports STATE_CONNECTED and the checks pass, sends SC+ followed by the new password
 * through LFBluetootService, then sends RC 300 ms later through the handler. A failed check shows
 * a toast instead, and the back icon just finishes the screen.
 */
package com.cn.melribex.activity;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.melribex.Bluetooth.LFBluetootService;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;

public class ModityBluePwdActivity extends AppCompatActivity {

    @BindView(R.id.normal_top_bar_back)
    ImageView normalTopBarBack;
    @BindView(R.id.normal_top_bar_title)
    TextView normalTopBarTitle;
    @BindView(R.id.edit_old_password)
    EditText editOldPassword;
    @BindView(R.id.edit_new_password)
    EditText editNewPassword;
    @BindView(R.id.edit_re_new_password)
    EditText editReNewPassword;
    @BindView(R.id.modity_pwd_btn)
    Button modityPwdBtn;

    /**
     * Created during construction on the main thread, so it posts to the main looper and the
     * delayed RC send runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modity_blue_pwd);
        MyApplication.addActivity(this);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        normalTopBarTitle.setText(R.string.modity_pwd_title);
    }


    @OnClick({R.id.normal_top_bar_back, R.id.modity_pwd_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.normal_top_bar_back:
                finish();
                break;
            case R.id.modity_pwd_btn:
                // Each field is trimmed, so input of only spaces counts as empty and leading or
                // trailing spaces never reach the device.
                String editOldPassword = this.editOldPassword.getText().toString().trim();
                Log.v("editOldPassword","editOldPassword length="+editOldPassword.length());
                String editNewPassword = this.editNewPassword.getText().toString().trim();
                String editReNewPassword = this.editReNewPassword.getText().toString().trim();
                //判断是否有连接蓝牙(等于2的)时候连接，修改密码发送给蓝牙的指令
                if (LFBluetootService.getInstent().connectionState == BluetoothProfile.STATE_CONNECTED){
                    // Checks run in this order: connected, all three fields filled, the
                    // two new fields match, the old one equals the stored password. Only the first
                    // failing check is toasted.
                    if (!TextUtils.isEmpty(editOldPassword) && !TextUtils.isEmpty(editNewPassword) && !TextUtils.isEmpty(editReNewPassword)) {
                        if (editNewPassword.equals(editReNewPassword)) {
                            // The old password is compared with the password field cached on the
                            // service instance; this method does not update that field after
                            // sending a new one.
                            if (editOldPassword.equals(LFBluetootService.getInstent().password)) {
                                // The command is plain text, so a new password of 1234 is sent as
                                // SC+1234. The success toast shows as soon as the string is handed
                                // to the service; no reply from the device is awaited here.
                                LFBluetootService.getInstent().sendString("SC+" + editReNewPassword);
                                Toast.makeText(this, R.string.modity_pwd_success_toast, Toast.LENGTH_SHORT).show();
                                // RC is scheduled 300 ms later instead of being sent at once, so
                                // it goes out as a separate send after SC+. The runnable still
                                // runs if the activity finishes first, since it only touches the
                                // service.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LFBluetootService.getInstent().sendString("RC");
                                    }
                                }, 300);
                            }else {
                                Toast.makeText(this,R.string.password_old_pwd_error,Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.password_new_pwd_not_match, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.empty_passwd, Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(this,R.string.isConnect_blue_text,Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

}
