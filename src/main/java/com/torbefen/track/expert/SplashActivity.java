/*
 * Chooses between the guide and the main screen. If the preferences file "first" already holds the
 * key "first", MainActivity starts and this activity finishes; otherwise a ViewPager shows one
 * MyFragment per guide image.
 */
package com.torbefen.track.expert;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * 启动页：首次启动显示引导页（MyFragment），之后直接进入MainActivity
 */
public class SplashActivity extends AppCompatActivity {
    private static final int[] GUIDES = {R.mipmap.splash1, R.mipmap.splash2, R.mipmap.splash3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the key's presence is checked, so any stored value skips the guide.
        if (getSharedPreferences("first", MODE_PRIVATE).contains("first")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        ViewPager pager = new ViewPager(this);
        // The pager adapter adds its page fragments into the container by view id, so a pager
        // built in code needs an id of its own.
        pager.setId(View.generateViewId());
        setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MyFragment.newInstance(GUIDES[position]);
            }

            @Override
            public int getCount() {
                return GUIDES.length;
            }
        });
    }
}
