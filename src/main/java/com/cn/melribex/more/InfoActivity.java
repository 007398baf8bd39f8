/*
 * Base for the More tab's information screens. A subclass only passes its title and text resource
 * ids to the constructor; onCreate binds the shared layout, sets the title and the text from
 * text(), and the screen closes on back.
 */
package com.cn.melribex.more;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.melribex.MyApplication;
import com.cn.melribex.R;

/**
 * What the More tab's information screens share: the normal top bar with their title, and their text.
 */
public abstract class InfoActivity extends AppCompatActivity implements View.OnClickListener {

    private final int title;
    private final int text;
    private ImageView mImage_back;
    private TextView mText_title;
    private TextView mText_content;

    /**
     * Subclasses call this from their public no-argument constructors, which Android uses to
     * create activities.
     */
    InfoActivity(int title, int text) {
        this.title = title;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.normal_top_bar_back);
        mText_title = (TextView) findViewById(R.id.normal_top_bar_title);
        mText_content = (TextView) findViewById(R.id.more_info_text);
    }

    private void initEvent() {
        mText_title.setText(title);
        mText_content.setText(text());
        mImage_back.setOnClickListener(this);
    }

    /**
     * A hook for a screen whose text needs formatting, as AppVersionActivity does; by default it
     * returns the text resource as it is.
     */
    CharSequence text() {
        return getText(text);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
