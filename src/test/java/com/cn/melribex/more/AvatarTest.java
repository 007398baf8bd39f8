/*
 * Tests the avatar on the More tab. When logged in, tapping it opens an image selector, and the
 * chosen picture comes back through receiveResult. It is then drawn round on the avatar and
 * uploaded with the account email. When logged out, the tap asks for storage permission and, once
 * that is granted, opens the login screen.
 */
package com.cn.melribex.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.cn.melribex.Host;
import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.activity.LoginRegisterActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.AccountServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    @Test
    public void pickedPictureShowsRoundAndIsUploadedWithTheEmail() throws Exception {
        Host.prepare();
        AccountServer.start();
        MyApplication.preferences.edit().putBoolean("first_launcher", false).putBoolean("is_login", true)
                .putString("name", "rider@example.com").putString("firstName", "Rider").commit();
        // A single red 40 × 40 PNG is written into this folder before the launch, so it is the
        // selector's first grid item.
        File dir = new File(Environment.getExternalStorageDirectory(), "ImageSelector/Pictures");
        dir.mkdirs();
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "red.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity main = Host.launch();
        main.findViewById(R.id.main_bottom_more).performClick();
        Host.idle();
        View avatar = main.findViewById(R.id.more_touxiang);
        avatar.performClick();
        Activity selector = Host.follow(main);
        shadowOf((GridView) selector.findViewById(android.R.id.list)).performItemClick(0);
        // The selector's result code and intent go back to main, as they would on a return from
        // the selector.
        shadowOf(main).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        Host.idle();

        Bitmap shown = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(shown));
        // The centre pixel is red but corner (0,0) is transparent, so the picture is clipped to a
        // circle inside the view's square.
        assertEquals(Color.RED, shown.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));

        // Waits up to 200 × 50 ms, 10 s in all, for the upload, without idling the looper.
        for (int i = 0; i < 200 && !"rider@example.com".equals(AccountServer.lastUploadEmail()); i++) {
            Thread.sleep(50);
        }
        assertEquals("rider@example.com", AccountServer.lastUploadEmail());
        byte[] file = AccountServer.lastUploadFile();
        // (20, 20) is the centre of the 40 × 40 source, so the uploaded bytes must decode to the
        // same red picture.
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(file, 0, file.length).getPixel(20, 20));
    }

    @Test
    public void loggedOutTapLeadsToLoginOnceStorageIsGranted() throws Exception {
        Application app = Host.prepare();
        MyApplication.preferences.edit().putBoolean("first_launcher", false).commit();
        // Storage permission is denied up front, so the tap has to request it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity main = Host.launch();
        main.findViewById(R.id.main_bottom_more).performClick();
        Host.idle();
        main.findViewById(R.id.more_touxiang).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Answering the recorded request with its own code and a grant is what moves the
        // logged-out tap on to the login screen.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
