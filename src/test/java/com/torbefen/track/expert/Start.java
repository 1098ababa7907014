/*
 * Drives the app as the class comment describes. open resolves an intent inside the package and
 * builds that activity. follow lets two virtual seconds of main-looper work run, opens any
 * activity that was started in turn, and otherwise prints the screen. print and find walk the view
 * tree depth-first in child order.
 */
package com.torbefen.track.expert;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by name (no test): does what a phone's launcher does, under Robolectric. It starts the
 * manifest's MAIN/LAUNCHER activity, follows each activity that starts, and prints what the screen shows. The user's
 * gestures come in -Dactions, comma separated: "swipe" turns a page, any other word taps the button bearing it.
 * Before MainActivity is created, urlo and urlupdate are pointed at a closed port on 127.0.0.1.
 * mvn -q test -Dtest=Start -Dactions=swipe,swipe,立即体验
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Activity activity = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        // An empty or missing property splits into a single empty word, which is skipped.
        for (String action : System.getProperty("actions", "").split(",")) {
            if (action.isEmpty()) {
                continue;
            }
            System.out.println("> " + action);
            View root = activity.getWindow().getDecorView();
            if (action.equals("swipe")) {
                // A swipe moves the first shown ViewPager on by one page, without animation.
                ViewPager pager = find(root, ViewPager.class, null);
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            } else {
                find(root, Button.class, action).performClick();
            }
            // Each gesture may start another activity, which then becomes the one acted on.
            activity = follow(activity);
        }
    }

    private Activity open(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Intents that resolve to nothing or to another package are only printed; null tells
        // follow to stay on the current activity.
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            System.out.println("-> opens outside the app: " + intent.getAction() + " " + intent.getDataString());
            return null;
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
        if (controller.get() instanceof MainActivity) {
            String local;
            // Binding port 0 takes a free port, and leaving the try block closes it again, so
            // requests to that port are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                local = "http://127.0.0.1:" + closed.getLocalPort();
            }
            ((MainActivity) controller.get()).urlo = local + "/h5pages/homePage.html";
            ((MainActivity) controller.get()).urlupdate = local + "/api/v1/app/update";
        }
        // setup runs create, start, resume and visible before the new activity is followed.
        return follow(controller.setup().get());
    }

    private Activity follow(Activity activity) throws Exception {
        // Two virtual seconds let posted and delayed main-thread work run before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity removes the intent it returns, so the same start is not opened
        // twice.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // Recursion follows a chain of starts until an activity stays on screen.
            Activity opened = open(next);
            if (opened != null) {
                return opened;
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        // The latest dialog may already be dismissed, so only a showing one is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    private static void print(View view) {
        // && binds tighter than ||, so hidden views are skipped, as are pager pages that stay
        // attached but are scrolled out of view.
        if (view.getVisibility() != View.VISIBLE || view.getParent() instanceof ViewPager && !view.getLocalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("web page: " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println((view instanceof Button ? "button: " : "text: ") + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID && ((ImageView) view).getDrawable() != null) {
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println("image: " + (res > 0 ? view.getResources().getResourceEntryName(res) : "shown"));
        }
        // The test for children is part of the loop condition, so views that are not groups end at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // isShown needs the view and all its ancestors to be visible; text is compared only when
        // given, as it is for button labels.
        if (type.isInstance(view) && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        // No match anywhere under the view gives null.
        return null;
    }
}
