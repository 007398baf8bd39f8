/*
 * Shows a two-page swipeable introduction whose text depends on the vehicle type saved under
 * "lastVehicle", then opens MainActivity. onTouch records the finger's x position on the
 * ViewFlipper at down and up and treats a horizontal move of more than 100 pixels as a swipe.
 * currentIndex follows the visible page. Swiping forward from the second page clears the
 * first-launch flag, starts MainActivity and finishes this screen.
 */
package com.cn.melribex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;
import com.cn.melribex.utils.Constants;

/**
 *  Welcom introduce
 */

public class WelcomeIntroductionActivity extends AppCompatActivity implements View.OnTouchListener {

    private ViewFlipper viewFlipper;
    private float touchDownX;
    private float touchUpX;
    /**
     * 1-based number of the visible page; onTouch only moves it between 1 and 2.
     */
    private int currentIndex = 1;
    private int car_type;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_introduction);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initEvent() {
        viewFlipper.setOnTouchListener(this);
    }

    private void initView() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        TextView wel_text1 = (TextView) findViewById(R.id.wel_text1);
        TextView wel_content1 = (TextView) findViewById(R.id.wel_content1);
        TextView wel_text2 = (TextView) findViewById(R.id.wel_text2);
        TextView wel_content2 = (TextView) findViewById(R.id.wel_content2);

        preferences = MyApplication.preferences;
        // A missing value defaults to "skate". Any value other than the three known types leaves
        // the layout's own text in place.
        String car_type = preferences.getString("lastVehicle", "skate");
        if ("skate".equals(car_type)){
            wel_text1.setText(R.string.wel_text1);
            wel_content1.setText(R.string.wel_content1);
            wel_content2.setText(R.string.wel_content2);
        }else if ("offroad".equals(car_type)) {
            wel_text1.setText(R.string.wel_text1_hover);
            wel_content1.setText(R.string.wel_content1_hover);
            wel_content2.setText(R.string.wel_content2_hover);
        }else if ("m1".equals(car_type)) {
            wel_text1.setText(R.string.m1_wel_text1);
            wel_content1.setText(R.string.m1_wel_content1);
            wel_content2.setText(R.string.m1_wel_content2);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            // Returning true on ACTION_DOWN is what makes the view deliver the rest of the
            // gesture, including the ACTION_UP handled below.
            return true;
        }else if (event.getAction() ==  MotionEvent.ACTION_UP) {
            touchUpX = event.getX();
            // A rightward swipe goes back a page; on page 1 the animations are set but nothing
            // moves.
            if (touchUpX - touchDownX > 100) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
                if (currentIndex > 1){
                    --currentIndex;
                    viewFlipper.showPrevious();
                }
            }else if (touchDownX - touchUpX > 100) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                //设置控件消失的动画
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                //调用showNext()函数
                if (currentIndex >= 2) {
                    // commit() stores the flag synchronously before MainActivity is started.
                    preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, false).commit();
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                } else {
                    ++currentIndex;
                    viewFlipper.showNext();
                }
            }
            // Moves of 100 pixels or less in either direction are consumed without changing the
            // page.
            return true;
        }
        return false;
    }

}
