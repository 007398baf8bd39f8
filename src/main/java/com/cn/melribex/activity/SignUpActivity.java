/*
 * Collects a name, email and password, checks them locally, and registers the account with a
 * server through a Volley POST. onClick checks three things before it calls post(): all three
 * fields are non-empty, the email contains '@', and a network is available; each failed check
 * shows its own toast instead. post() copies the trimmed fields into email, pwd, firstName and
 * map, and the asynchronous response listener reads those same fields back. On status "0" the
 * values and a logged-in flag go into the shared preferences and the user moves on to
 * ConnectActivity.
 */
package com.cn.melribex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 *
 * sign up
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "SignUpActivity";

    /**
     * Form parameters for the POST, rebuilt on every post() call and handed to Volley through
     * getParams().
     */
    Map<String,String> map;
    private EditText mEdit_name;
    private EditText mEdit_email;
    private EditText mEdit_pwd;
    private Button mButtonSign;

    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private ImageView mImage_back;
    private ConnectivityManager cm;
    private NetworkInfo networkInfo;

    String pwd;
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        MyApplication.addActivity(this);

        // ADJUST_RESIZE shrinks the layout while the keyboard is open, so the lower fields and the
        // sign-up button stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        initEvent();
    }

    private void initEvent() {
        mButtonSign.setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        mImage_back.setOnClickListener(this);
    }

    private void initView() {
        mButtonSign = (Button) findViewById(R.id.sign_up);
        mEdit_name = (EditText) findViewById(R.id.sign_edit_name);
        mEdit_email = (EditText) findViewById(R.id.sign_edit_email);
        mEdit_pwd = (EditText) findViewById(R.id.sign_edit_password);
        mImage_back = (ImageView) findViewById(R.id.back);
        // Shared preferences object held by the application; the login data written in post() goes
        // into it.
        preferences = MyApplication.preferences;
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sign_up:
                // Emptiness is tested before trimming, so a field of only spaces passes here but
                // is sent as an empty string by post().
                if (!TextUtils.isEmpty(mEdit_name.getText())&& !TextUtils.isEmpty(mEdit_email.getText())
                        &&!TextUtils.isEmpty(mEdit_pwd.getText())){
                    // Only an '@' somewhere is required, so "a@" is accepted.
                    if (mEdit_email.getText().toString().contains("@")){
                        // Re-read on every tap, so a network change since the last attempt is
                        // noticed.
                        networkInfo = cm.getActiveNetworkInfo();
                        if (networkInfo!= null && networkInfo.isAvailable()){
                            post();
                        }else {
                            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this, R.string.sign_up_email_error, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // The same message is shown when any of the three fields is empty, not only
                    // the email.
                    Toast.makeText(this, R.string.sign_up_email_empty, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.skip:
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    String firstName;
    private void post() {
        String url = "https://203.0.113.10/DOC/register.php";
        email = mEdit_email.getText().toString().trim();
        pwd = mEdit_pwd.getText().toString().trim();
        firstName = mEdit_name.getText().toString().trim();

        map = new HashMap<>();
        // The email, not the typed name, is sent under the key "name"; the typed name goes under
        // "firstName".
        map.put("name", email);
        map.put("password", pwd);
        map.put("firstName",firstName);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                Log.d(TAG,"s=" + s);
                try {
                    JSONObject object=new JSONObject(s);
                    // A reply without "status", or one that is not JSON, throws JSONException,
                    // which is only printed below, so the user sees no message.
                    String num=object.getString("status");
                    if (num.equals("0")){
                        editor = preferences.edit();
                        editor.putString("name", email);
                        editor.putString("password", pwd);
                        editor.putString("firstName",firstName);
                        // Accounts created through this form are stored with "no" under
                        // "facebook".
                        editor.putString("facebook", "no");
                        editor.putBoolean(Constants.PREFERENCES_ISLOGIN, true);
                        // commit() writes synchronously, so the login flag is stored before
                        // ConnectActivity starts.
                        editor.commit();
                        startActivity(new Intent(SignUpActivity.this,ConnectActivity.class));
                        // Finishing removes the sign-up screen from the back stack once the user
                        // moves on.
                        finish();
                    }else {
                        // Any status other than "0" shows the server's "error" text; if that key
                        // is missing, the JSONException path is taken instead.
                        Toast.makeText(SignUpActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror","erro2");
                // A null message from Volley is concatenated as the text "null".
                Toast.makeText(SignUpActivity.this,"error："+volleyError.getMessage(),Toast.LENGTH_LONG).show();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the form body, so it returns the map filled in
                // just before the request was created.
                return map;
            }
        };
        // The request goes on the shared queue; Volley delivers both listeners on the main thread,
        // so they can touch views and show toasts.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
