/*
 * Log-in screen. After checking that both fields are filled and that the email contains '@',
 * post() sends name and password as form parameters through Volley. A JSON reply with status "0"
 * stores the account in the shared preferences and closes the screen; any other status shows the
 * reply's error text. Sign up replaces this screen, while the forgotten-password screen opens on
 * top of it.
 */
package com.cn.melribex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.map.VolleySingleton;
import com.cn.melribex.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with email and password on login.php; links to sign up and the forgotten password.
 */
public class LoginRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LoginRegisterActivity";

    private EditText mEdit_email;
    private EditText mEdit_pwd;
    private Button mButton_login;
    private ImageView mImage_back;
    private TextView mText_title;
    private TextView mText_forgot;
    private TextView mText_signup;

    /**
     * Trimmed copies captured in post(), so the response listener saves the values that were sent
     * and not whatever the fields hold later.
     */
    private String email;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        // Registered so that MyApplication.exit() can finish this screen.
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initView() {
        mEdit_email = (EditText) findViewById(R.id.login_edit_email);
        mEdit_pwd = (EditText) findViewById(R.id.login_edit_password);
        mButton_login = (Button) findViewById(R.id.login_button);
        mImage_back = (ImageView) findViewById(R.id.normal_top_bar_back);
        mText_title = (TextView) findViewById(R.id.normal_top_bar_title);
        mText_forgot = (TextView) findViewById(R.id.login_forgot);
        mText_signup = (TextView) findViewById(R.id.login_signup);
    }

    private void initEvent() {
        mText_title.setText(R.string.login);
        mButton_login.setOnClickListener(this);
        mImage_back.setOnClickListener(this);
        mText_forgot.setOnClickListener(this);
        mText_signup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // Both fields are checked before the '@' test, so an empty email gets the
                // empty-field message.
                if (TextUtils.isEmpty(mEdit_email.getText()) || TextUtils.isEmpty(mEdit_pwd.getText())) {
                    Toast.makeText(this, R.string.sign_up_email_empty, Toast.LENGTH_SHORT).show();
                } else if (!mEdit_email.getText().toString().contains("@")) {
                    Toast.makeText(this, R.string.sign_up_email_error, Toast.LENGTH_SHORT).show();
                } else {
                    post();
                }
                break;
            case R.id.login_forgot:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.login_signup:
                startActivity(new Intent(this, SignUpActivity.class));
                // Sign up replaces this screen instead of stacking on top of it.
                finish();
                break;
            case R.id.normal_top_bar_back:
                finish();
                break;
        }
    }

    private void post() {
        String url = "https://203.0.113.10/DOC/login.php";
        // Trimming happens here, after onClick checked the untrimmed text.
        email = mEdit_email.getText().toString().trim();
        pwd = mEdit_pwd.getText().toString().trim();
        // Declared final so the anonymous getParams can return it; Volley encodes these entries as
        // the form body of the POST.
        final Map<String, String> map = new HashMap<>();
        map.put("name", email);
        map.put("password", pwd);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "s=" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // status is compared as the string "0". A reply without status throws
                    // JSONException, which the catch below only logs.
                    if (object.getString("status").equals("0")) {
                        SharedPreferences.Editor editor = MyApplication.preferences.edit();
                        editor.putString("name", email);
                        editor.putString("password", pwd);
                        // optString gives an empty string for a missing firstName or picture, so
                        // both keys are written on every successful log-in.
                        editor.putString("firstName", object.optString("firstName"));
                        editor.putString("facebook", "no");
                        editor.putString(Constants.PREFENCES_PICTURE_PATH_INTERNET, object.optString("picture"));
                        editor.putBoolean(Constants.PREFERENCES_ISLOGIN, true);
                        // commit writes synchronously before finish() closes the screen.
                        editor.commit();
                        finish();
                    } else {
                        // error is read with getString, so a reply without it throws, and no toast
                        // is shown.
                        Toast.makeText(LoginRegisterActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "login error", volleyError);
                // The Volley error's message, which may be null, follows the prefix.
                Toast.makeText(LoginRegisterActivity.this, "error：" + volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body.
                return map;
            }
        };
        // Volley delivers both listeners on the main thread, so calling finish() and showing a
        // Toast there is allowed.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }
}
