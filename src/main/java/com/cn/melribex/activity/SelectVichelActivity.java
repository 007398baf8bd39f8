/*
 * Vehicle picker shown before WelcomeIntroductionActivity. The three selector icons act as a
 * single-choice group, and each tap both swaps the icons and stores the choice under the
 * lastVehicle key in the preferences held by MyApplication. The confirm button opens the next
 * screen and closes this one.
 */
package com.cn.melribex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;

public class SelectVichelActivity extends AppCompatActivity {

    private static String className = SelectVichelActivity.class.getName();

    @BindView(R.id.car1_image)
    ImageView car1Image;
    @BindView(R.id.selector_car1_btn)
    ImageView selectorCar1Btn;
    @BindView(R.id.car2_image)
    ImageView car2Image;
    @BindView(R.id.selector_car2_btn)
    ImageView selectorCar2Btn;
    @BindView(R.id.car3_image)
    ImageView car3Image;
    @BindView(R.id.selector_car3_btn)
    ImageView selectorCar3Btn;
    @BindView(R.id.confirm_btn)
    Button confirmBtn;
    private SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vichel);
        MyApplication.addActivity(this);
        ButterKnife.bind(this);
        // Because onCreate writes skate every time it runs, recreating this activity resets the
        // stored choice, even after the user picked another vehicle.
        preferences = MyApplication.preferences;
        //默认选择填入，第一款车型
        preferences.edit().putString("lastVehicle","skate").commit();

    }
    //click监听的方法。
    @OnClick({R.id.selector_car1_btn, R.id.selector_car2_btn, R.id.selector_car3_btn, R.id.confirm_btn})
    public void onViewClicked(View view) {
        // Each selector case sets its own icon to selector_yes and the other two to selector_no,
        // then writes skate, offroad or m1. Tapping the same selector twice just rewrites the same
        // value.
        switch (view.getId()) {
            case R.id.selector_car1_btn:
                //打开selector_Car1。记录车型
                selectorCar1Btn.setImageResource(R.mipmap.selector_yes);
                selectorCar2Btn.setImageResource(R.mipmap.selector_no);
                selectorCar3Btn.setImageResource(R.mipmap.selector_no);
                // commit() writes synchronously and returns only after the write, so the choice is
                // saved before confirm can start the next screen.
                preferences.edit().putString("lastVehicle","skate").commit();
                break;
            case R.id.selector_car2_btn:
                //打开selector_Car2。记录车型
                selectorCar1Btn.setImageResource(R.mipmap.selector_no);
                selectorCar2Btn.setImageResource(R.mipmap.selector_yes);
                selectorCar3Btn.setImageResource(R.mipmap.selector_no);
                preferences.edit().putString("lastVehicle","offroad").commit();
                break;
            case R.id.selector_car3_btn:
                //打开selector_Car3，记录车型
                selectorCar1Btn.setImageResource(R.mipmap.selector_no);
                selectorCar2Btn.setImageResource(R.mipmap.selector_no);
                selectorCar3Btn.setImageResource(R.mipmap.selector_yes);
                preferences.edit().putString("lastVehicle","m1").commit();
                break;
            case R.id.confirm_btn:
                //跳转到下一个activity
                startActivity(new Intent(SelectVichelActivity.this,WelcomeIntroductionActivity.class));
                // finish() removes this screen from the back stack, so pressing Back on the next
                // screen does not return here.
                finish();
                break;

        }

    }

}
