/*
 * Robolectric tests of the first-launch flow. On a fresh start the guide pager shows, and the last
 * page's start button opens MainActivity and stores "xxx" under "first". A guide page rebuilt from
 * its arguments alone still shows its image, and with that value stored SplashActivity goes
 * straight to MainActivity.
 */
package com.torbefen.track.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartShowsGuideAndStartButtonOpensMain() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // SplashActivity sets the pager itself as its content view, so the pager is the first
        // child of the content frame.
        ViewPager pager = (ViewPager) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = pager.getChildAt(0).findViewById(R.id.loop_image);
        assertEquals(R.mipmap.splash1, shadowOf(image.getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(2, false);
        // After jumping to page index 2, the main looper must be idled before that page's fragment
        // view exists.
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        // The pager keeps neighbouring pages attached, so the loop keeps whichever start button is
        // visible, which is expected only on the last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.start);
            start = button.getVisibility() == View.VISIBLE ? button : start;
        }
        start.performClick();
        assertStartedMain(splash);
        assertEquals("xxx", splash.getSharedPreferences("first", Context.MODE_PRIVATE).getString("first", null));
    }

    @Test
    public void restoredGuidePageReadsItsImageFromArguments() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Fragment.instantiate builds the page the way the system does on restore, through the
        // no-argument constructor plus the saved arguments, so the image must come from the
        // arguments.
        Fragment page = Fragment.instantiate(splash, MyFragment.class.getName(), MyFragment.newInstance(R.mipmap.splash3).getArguments());
        splash.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
        ImageView image = page.getView().findViewById(R.id.loop_image);
        assertEquals(R.mipmap.splash3, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.start).getVisibility());
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // commit writes synchronously, so the value is in place before onCreate reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("first", Context.MODE_PRIVATE).edit().putString("first", "xxx").commit();
        assertStartedMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    private static void assertStartedMain(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
