/*
 * Sends the trimmed text of the email field to the server as the form parameter "name" through the
 * shared Volley queue, then reports the outcome in a toast. A JSON reply with status "0" shows the
 * sent message. Any other status shows the reply's "error" text. A network or HTTP failure shows
 * the Volley error message.
 */
package com.cn.melribex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with an email field and a send button. It registers with MyApplication like the other
 * screens, routes that button's clicks through onClick and posts the email to forgotPassword.php.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ForgotPasswordActivity";

    private Button mBtn_send;
    private EditText mEdit_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initEvent() {
        mBtn_send.setOnClickListener(this);
        // The top-bar back arrow shares onClick and only closes the screen.
        findViewById(R.id.normal_top_bar_back).setOnClickListener(this);
    }

    private void initView() {
        mBtn_send = (Button) findViewById(R.id.send_email);
        mEdit_email = (EditText) findViewById(R.id.forgot_edit_email);
        ((TextView) findViewById(R.id.normal_top_bar_title)).setText(R.string.forgot_password);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_email:
                post();
                break;
            case R.id.normal_top_bar_back:
                finish();
                break;
        }
    }

    private void post() {
        final Map<String, String> map = new HashMap<>();
        // Trimmed but not otherwise checked, so an empty field is sent as an empty name.
        map.put("name", mEdit_email.getText().toString().trim());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10/DOC/forgotPassword.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "s=" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // A reply that is not JSON, or that lacks "status" or "error", throws
                    // JSONException; it is only printed, so the user sees no toast.
                    if (object.getString("status").equals("0")) {
                        Toast.makeText(ForgotPasswordActivity.this, R.string.forgot_password_sent, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, object.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "forgot password error", volleyError);
                // Volley calls this for timeouts, lost connections and HTTP error codes.
                Toast.makeText(ForgotPasswordActivity.this, "error：" + volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // Adding the request to the queue sends it asynchronously; Volley delivers both listeners
        // on the main thread, so the toasts can be shown directly.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }
}
