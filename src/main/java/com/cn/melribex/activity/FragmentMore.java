/*
 * Renders the "more" tab. Its header shows the logged-in user's name and avatar, and its rows open
 * information and account screens or a share dialog. onCreateView inflates the layout, and
 * onViewCreated binds views and click listeners. onResume re-reads the shared preferences each
 * time the tab returns, so login state and avatar stay current. Tapping the avatar checks storage
 * permission and then opens the image selector. Its result in onActivityResult saves the chosen
 * path, downsamples the image through getPic, shows it, and hands it to UploadTask, which posts it
 * as multipart data on a background thread.
 */
package com.cn.melribex.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.twitter.Twitter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.more.AccountSettingActivity;
import com.cn.melribex.more.AppVersionActivity;
import com.cn.melribex.more.IntroductionActivity;
import com.cn.melribex.more.ProblemsActivity;
import com.cn.melribex.more.ServiceActivity;
import com.cn.melribex.more.TermsActivity;
import com.cn.melribex.more.UserManualActivity;
import com.cn.melribex.more.VideoActivity;
import com.cn.melribex.utils.CircleImageView;
import com.cn.melribex.utils.Constants;
import com.cn.melribex.utils.GlideLoader;
import com.cn.melribex.utils.MultipartEntity;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

public class FragmentMore extends Fragment implements View.OnClickListener {
    /**
     * Tag for every log call here, including those made inside the inner UploadTask.
     */
    private static final String TAG = "MeFragment";

    private ImageView mImage_back;
    private CircleImageView mImage_touxiang;
    private TextView mText_title;
    private TextView mText_name;

    private Button mButton_login;
    private Button mButton_signup;
    private RelativeLayout mRl_acount;
    private RelativeLayout mRl_introduction;
    private RelativeLayout mRl_manual;
    private RelativeLayout mRl_videos;
    private RelativeLayout mRl_problems;
    private RelativeLayout mRl_service;
    private RelativeLayout mRl_terms;
    private RelativeLayout mRl_version;
    private RelativeLayout mRl_share;

    /**
     * Set in onCreateView and used by each findViewById in initView, so initView can only run
     * after onCreateView, which onViewCreated guarantees.
     */
    private View rootview;
    /**
     * Cached login flag, read in initView and refreshed in onResume. onClick and
     * onRequestPermissionsResult branch on it, so a login made in another screen takes effect here
     * only after onResume.
     */
    private boolean isLogin;
    /**
     * App-wide preferences from MyApplication; the editor is created once in initView and reused
     * by onActivityResult.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Local avatar file path: loaded from "picture path" in onResume, replaced by the selector
     * result in onActivityResult, then read by getPic and by UploadTask's logging.
     */
    private String path;
    /**
     * Remote avatar URL, consulted only when no local path is stored.
     */
    private String path_internet;
    /**
     * The "firstName" preference shown under the avatar.
     */
    private String name;
    /**
     * The "name" preference; UploadTask passes it as the first argument when adding the image
     * part.
     */
    private String email;

    /**
     * Passed to the image selector in setPhoto and matched in onActivityResult; results with other
     * request codes are ignored.
     */
    public static final int REQUEST_CODE = 1000;
    /**
     * Handed to the selector as its current selection, refilled from the selector result, and
     * emptied once a bitmap has been decoded.
     */
    private ArrayList<String> pathList = new ArrayList<>();

    /**
     * Share message loaded once in initView and used by every share button.
     */
    private String text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the Fragment attaches the returned view itself.
        rootview = inflater.inflate(R.layout.fragment_more, container, false);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first, because initEvent sets listeners on the views initView looks
        // up.
        initView();
        initEvent();
    }


    private void initView() {
        mImage_back = (ImageView) rootview.findViewById(R.id.normal_top_bar_back);
        mImage_touxiang = (CircleImageView) rootview.findViewById(R.id.more_touxiang);

        mText_title = (TextView) rootview.findViewById(R.id.normal_top_bar_title);
        mText_name = (TextView) rootview.findViewById(R.id.more_name);

        mButton_login = (Button) rootview.findViewById(R.id.more_login);
        mButton_signup = (Button) rootview.findViewById(R.id.more_signup);
        mRl_acount = (RelativeLayout) rootview.findViewById(R.id.more_account);
        mRl_introduction = (RelativeLayout) rootview.findViewById(R.id.more_introduction);
        mRl_manual = (RelativeLayout) rootview.findViewById(R.id.more_manual);
        mRl_videos = (RelativeLayout) rootview.findViewById(R.id.more_videos);
        mRl_problems = (RelativeLayout) rootview.findViewById(R.id.more_problems);
        mRl_service = (RelativeLayout) rootview.findViewById(R.id.more_service);
        mRl_terms = (RelativeLayout) rootview.findViewById(R.id.more_terms);
        mRl_version = (RelativeLayout) rootview.findViewById(R.id.more_version);
        mRl_share = (RelativeLayout) rootview.findViewById(R.id.more_share);

        preferences = MyApplication.preferences;
        isLogin = preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false);
        editor = preferences.edit();
        name = preferences.getString("firstName", "");
        email = preferences.getString("name", "");

        // The share text is read once here, so the share handlers never look up the resource
        // themselves.
        text = getActivity().getString(R.string.share_text);
    }

    private void initEvent() {
        mText_title.setText(getActivity().getString(R.string.more));
        mImage_back.setVisibility(View.GONE);

        // Every clickable view routes to this fragment's onClick, which dispatches on the view id.
        mImage_touxiang.setOnClickListener(this);

        mButton_login.setOnClickListener(this);
        mButton_signup.setOnClickListener(this);
        mRl_acount.setOnClickListener(this);
        mRl_introduction.setOnClickListener(this);
        mRl_manual.setOnClickListener(this);
        mRl_videos.setOnClickListener(this);
        mRl_problems.setOnClickListener(this);
        mRl_service.setOnClickListener(this);
        mRl_terms.setOnClickListener(this);
        mRl_version.setOnClickListener(this);
        mRl_share.setOnClickListener(this);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume. For example, after logging in on another screen and coming
        // back, the buttons hide and the name appears without the fragment being recreated.
        isLogin = preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false);
        name = preferences.getString("firstName", "");
        email = preferences.getString("name", "");
        if (isLogin) {
            mText_name.setText(name);
            // A local picture takes priority; the remote URL is tried only when this path is
            // empty.
            path = preferences.getString("picture path", "");
            mButton_signup.setVisibility(View.GONE);
            mButton_login.setVisibility(View.GONE);
            Log.d(TAG, "mmmmmm-------me" + path);
            Log.d(TAG, "mmmmmm-------me" + path);

            // If the file cannot be decoded, getPic returns null and the avatar keeps its current
            // image; the remote URL is not tried in that case.
            if (!TextUtils.isEmpty(path)) {
                Bitmap bitmap = getPic();
                if (bitmap != null) {
                    mImage_touxiang.setImageBitmap(bitmap);
                    pathList.clear();
                }
            } else {
                path_internet = preferences.getString("picture path internet", "");
                if (!TextUtils.isEmpty(path_internet)) {
                    // Volley request. Max width and height of 0 mean no downscaling, and RGB_565
                    // uses two bytes per pixel. The listener is called on the main thread, where
                    // the view can be updated.
                    ImageRequest imageRequest = new ImageRequest(
                            path_internet,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    mImage_touxiang.setImageBitmap(response);
                                }
                            }, 0, 0, Bitmap.Config.RGB_565,
                            new Response.ErrorListener() {
                                // A failed download is ignored, leaving the avatar as it was.
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            });
                    // Queued on the application-wide Volley request queue.
                    MyApplication.queue.add(imageRequest);
                }
            }
        } else {
            // Logged out: placeholder name and avatar, with both login and sign-up buttons shown.
            mText_name.setText(getString(R.string.name));
            mImage_touxiang.setImageResource(R.mipmap.more_touxiang);
            mButton_signup.setVisibility(View.VISIBLE);
            mButton_login.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_touxiang:
                // Avatar tap needs READ_EXTERNAL_STORAGE. If it is missing, the request uses code
                // 1, and onRequestPermissionsResult repeats the same login branch after a grant; a
                // denial ends the flow.
                int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    Log.d(TAG, "申请权限！--onClick");
                } else {
                    if (isLogin) {
                        setPhoto();
                    } else {
                        startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
                    }
                }
                break;
            case R.id.more_login:
                // Login and sign-up act only when logged out; onResume also hides both buttons
                // when logged in.
                if (!isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
                }
                break;
            case R.id.more_signup:
                if (!isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), SignUpActivity.class));
                }
                break;
            case R.id.more_account:
                // The account row falls back to the login screen for a logged-out user.
                if (isLogin) {
                    getActivity().startActivity(new Intent(getActivity(), AccountSettingActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
                }
                break;
            case R.id.more_introduction:
                getActivity().startActivity(new Intent(getActivity(), IntroductionActivity.class));
                break;
            case R.id.more_manual:
                getActivity().startActivity(new Intent(getActivity(), UserManualActivity.class));
                break;
            case R.id.more_videos:
                getActivity().startActivity(new Intent(getActivity(), VideoActivity.class));
                break;
            case R.id.more_problems:
                getActivity().startActivity(new Intent(getActivity(), ProblemsActivity.class));
                break;
            case R.id.more_service:
                getActivity().startActivity(new Intent(getActivity(), ServiceActivity.class));
                break;
            case R.id.more_terms:
                getActivity().startActivity(new Intent(getActivity(), TermsActivity.class));
                break;
            case R.id.more_version:
                getActivity().startActivity(new Intent(getActivity(), AppVersionActivity.class));
                break;
            case R.id.more_share:
                showShareDialog();
                break;
        }
    }

    /**
     * Two-pass decode. The first pass with inJustDecodeBounds reads only the dimensions; the
     * second decodes with inSampleSize set to the larger of the width/320 and height/480 integer
     * ratios. Returns null when path is empty or the file cannot be decoded.
     */
    public Bitmap getPic() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            options.inSampleSize = 1;
            int w = 320;
            int h = 480;
            // Example: a 1280x1920 photo gives ratios 4 and 4, so sample size 4 decodes about
            // 320x480. A 200x300 image gives 0, which BitmapFactory treats as 1, i.e. full size.
            int widthRatio = options.outWidth / w;
            int heightRatio = options.outHeight / h;
            options.inSampleSize = Math.max(widthRatio, heightRatio);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * Configures the selector for a single picture with cropping and a camera entry. Camera shots
     * are stored under the given directory, and the pick returns to onActivityResult with
     * REQUEST_CODE.
     */
    private void setPhoto() {
        ImageConfig imageConfig = new ImageConfig.Builder(
                // GlideLoader 可用自己用的缓存库
                new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.blue))
                .titleBgColor(getResources().getColor(R.color.blue))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .singleSelect()
                .crop()  // 单选需要裁剪
                .mutiSelectMaxSize(9)
                .pathList(pathList)
                .filePath("/ImageSelector/Pictures")
                .showCamera()
                .requestCode(REQUEST_CODE)
                .build();
        // Passing the fragment, not the activity, routes the selector's result to this fragment's
        // onActivityResult.
        ImageSelector.open(FragmentMore.this, imageConfig);   // 开启图片选择器

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        switch (requestCode) {
            // Code 1 matches the avatar request in onClick; once granted, it continues exactly as
            // an already-granted tap would.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isLogin) {
                        setPhoto();
                    } else {
                        startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
                    }
                }
                break;
            // Any other request code is only logged.
            default:
                Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            // Only a successful pick that carries data is processed; cancelling leaves path and
            // preferences untouched.
            if (resultCode == getActivity().RESULT_OK && data != null) {
                // This local list shadows the field of the same name; the field is refilled from
                // it just below.
                List<String> pathList = data.getStringArrayListExtra("select_result");
                for (String path : pathList) {
                    Log.i("ImagePathList", path);
                }
                this.pathList.clear();
                this.pathList.addAll(pathList);
                Log.d(TAG, "pathList.size()=" + pathList.size());
                // The last entry is taken. If the list is empty, path keeps its previous value,
                // and that value is stored again.
                if (pathList.size() > 0) {
                    path = pathList.get(pathList.size() - 1);
                }

                editor.putString("picture path", path);
                // commit writes synchronously, so the next onResume reads the new path from
                // preferences.
                editor.commit();

                // The downsampled bitmap from getPic is both displayed and uploaded, so the server
                // receives the reduced image (about 320x480 or smaller for large photos), not the
                // original file.
                Bitmap bitmap = getPic();
                if (bitmap != null) {
                    UploadTask uploadTask = new UploadTask();
                    uploadTask.execute(bitmap);
                    mImage_touxiang.setImageBitmap(bitmap);
                    // Emptied so the next selector session starts with no preselection.
                    this.pathList.clear();
                }
            }
        }
    }

    /**
     * 分享窗口
     */
    private void showShareDialog() {

        // Initialises ShareSDK before any button handler calls ShareSDK.getPlatform.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));

        // The dialog content comes from the dialog_share layout; each button below is wired by id
        // on this inflated view.
        View view = View.inflate(getActivity(), R.layout.dialog_share, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // The window spans the full width with content height. Its y offset is set to the display
        // height, pushing it downward, and the attributes are applied before show().
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.show();
        // Only the cancel button dismisses the dialog; the share buttons leave it open.
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any stored authorization is removed first. The text is then shared through
                // ShareSDK, and afterwards Facebook's own ShareDialog opens with the same text as
                // its description.
                Platform platform = ShareSDK.getPlatform(getActivity(), Facebook.NAME);
                Facebook.ShareParams shareParams = new Facebook.ShareParams();


                if (platform.isValid()) { //如果授权就先删除授权资料
                    platform.removeAccount();
                }

                shareParams.setTitle(getString(R.string.app_name));
                shareParams.setText(text);
                shareParams.setSite(getString(R.string.app_name));

//                文字
                platform.share(shareParams);

                // A second share path through the Facebook SDK, with only a content description
                // set.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentDescription(text)
                        .build();
                ShareDialog.show(getActivity(), content);
            }
        });
        view.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as Facebook but through ShareSDK alone, with just title and text.
                Platform platform = ShareSDK.getPlatform(getActivity(), Twitter.NAME);
                Twitter.ShareParams shareParams = new Twitter.ShareParams();


                if (platform.isValid()) { //如果授权就先删除授权资料
                    platform.removeAccount();
                }

                shareParams.setTitle(getString(R.string.app_name));
                shareParams.setText(text);
                platform.share(shareParams);
            }
        });
        view.findViewById(R.id.share_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email share: the title is the app name plus " APP", and the body is the share
                // text.
                Platform platform = ShareSDK.getPlatform(getActivity(), Email.NAME);
                Email.ShareParams shareParams = new Email.ShareParams();

                if (platform.isValid()) { //如果授权就先删除授权资料
                    platform.removeAccount();
                }
                shareParams.setTitle(getString(R.string.app_name) + " APP");                     // 标题

                shareParams.setText(text);                         // 文本
                // 调用分享接口
                platform.share(shareParams);

            }
        });
        view.findViewById(R.id.share_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text-message share, built exactly like the email share.
                Platform platform = ShareSDK.getPlatform(getActivity(), ShortMessage.NAME);
                ShortMessage.ShareParams shareParams = new ShortMessage.ShareParams();

                if (platform.isValid()) { //如果授权就先删除授权资料
                    platform.removeAccount();
                }
                shareParams.setTitle(getString(R.string.app_name) + " APP");                     // 标题

                shareParams.setText(text);                         // 文本
                // 调用分享接口
                platform.share(shareParams);

            }
        });
    }

    /**
     * Runs the upload off the main thread on one bitmap. The result is the server's response body,
     * or null when the bitmap is null, the request fails, or the body cannot be read;
     * onPostExecute only logs it.
     */
    private class UploadTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String result = null;
            if (bitmaps[0] != null) {
                Bitmap bitmap = bitmaps[0];
                // JPEG quality used if recompression is needed, starting at 100 and lowered by 10
                // per pass.
                int options = 100;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // First encoded as PNG, where the quality hint has no effect. The loop compares
                // whole mebibytes against 150, so a 2 MB PNG gives 2 / 1024 / 1024 = 1 and is sent
                // as PNG unchanged; only above 150 MiB is it re-encoded as JPEG at 90, 80 and so
                // on.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                while (baos.size() / 1024 / 1024 > 150) {
                    options -= 10;
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                }

                // The encoded bytes are wrapped in a stream for the multipart entity.
                InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                HttpResponse response;
                DefaultHttpClient httpclient = new DefaultHttpClient();
                // The route planner takes the system default ProxySelector, so the device's proxy
                // settings apply to this request.
                httpclient.setRoutePlanner(new ProxySelectorRoutePlanner(httpclient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
                HttpPost httppost = new HttpPost("http://203.0.113.10/DOC/upload.php");
                // The multipart Content-Type and its boundary token are set by hand on the
                // request.
                httppost.setHeader("Content-Type", "multipart/form-data; boundary=AaB03x");

                MultipartEntity reqEntity = new MultipartEntity();
                Log.d(TAG, "path=" + path);
                Log.d(TAG, "name" + path.split("Pictures/")[1]);
                // The part's file name is the current time in milliseconds plus ".png", for
                // example 1500000000000.png.
                reqEntity.addPart(email, "upfile", System.currentTimeMillis() + ".png", isBm);
                httppost.setEntity(reqEntity);
                Log.i(TAG, "request " + httppost.getRequestLine());
                response = null;
                // Network failures are only printed; response stays null, and the method falls
                // through to return null.
                try {
                    response = httpclient.execute(httppost);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response != null) {
                    Log.i(TAG, "response " + response.getStatusLine().toString());
                    //HTTP请求服务器返回的数据response.getEntity().getContent()-->输入流InputStream
                    //将InputStream-->String类型
                    InputStream in_data = null;
                    try {
                        in_data = response.getEntity().getContent();
                        // Reads the body in 4096-byte chunks, each decoded with the platform
                        // default charset, and returns the joined text.
                        StringBuffer out = new StringBuffer();
                        byte[] b = new byte[4096];
                        for (int n; (n = in_data.read(b)) != -1; ) {
                            out.append(new String(b, 0, n));
                        }
                        Log.d(TAG, "------" + out.toString());
                        return out.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // Closes both in-memory streams before returning null.
                if (isBm != null) {
                    try {
                        isBm.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "result=" + s);
        }
    }
}
