package com.pelvevio.words.ui.activities;

import android.os.Bundle;

import com.pelvevio.words.R;

/**
 * The app's name and how to play.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
