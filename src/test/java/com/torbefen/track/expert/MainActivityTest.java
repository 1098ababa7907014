/*
 * Robolectric tests of MainActivity against a local HTTP server. Each test fills served with
 * path-to-body entries, start points urlo and urlupdate at that server before onCreate, and
 * waitFor lets background threads and the main looper advance until a condition holds. The tests
 * drive update checks, cookies, location, links, back handling, life cycle and picture choice
 * through the page bridge, the WebView shadow and the activity's package-visible fields.
 */
package com.torbefen.track.expert;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.lcw.library.imagepicker.ImagePickerActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Concurrent because the server thread writes hit markers while the test thread reads and
     * clears them.
     */
    private final Map<String, String> served = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path with no entry, or with an empty body, gets 404 with length -1, meaning no
            // response body.
            byte[] body = served.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes("UTF-8");
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The marker is stored under "hit <path>" after the exchange closes; its empty value
            // keeps it from ever being served as a body.
            served.put("hit " + exchange.getRequestURI().getPath(), "");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Location permissions are granted by default so that start does not stop at a permission
        // request; the first test denies them to check that request.
        shadowOf(app).grantPermissions(MainActivity.locationPermissions);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * The fields are set on the controller's instance before create, so onCreate loads the test
     * server's pages. With resume false only create runs, leaving the rest of the life cycle to
     * the caller.
     */
    private void start(boolean resume) {
        controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().urlo = base + "/h5pages/homePage.html";
        controller.get().urlupdate = base + "/update";
        activity = controller.create().get();
        if (resume) {
            controller.start().resume().visible();
        }
        web = (WebView) activity.llWrapper.getChildAt(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds. Each round moves the main looper clock 100 ms and sleeps 50 ms
        // of real time for worker threads, so about 5 real and 10 virtual seconds pass before the
        // final assert fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private HTMLInterface bridge() {
        return (HTMLInterface) shadowOf(web).getJavascriptInterface("appp");
    }

    @Test
    public void homePageLoadsInWrapperWithBridge() {
        shadowOf(app).denyPermissions(MainActivity.locationPermissions);
        start(true);
        assertEquals(base + "/h5pages/homePage.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(bridge() != null);
        // With permissions denied, start must request exactly the declared location permission
        // array.
        assertArrayEquals(MainActivity.locationPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void cookiesOfDomainKeptAcrossStarts() {
        start(true);
        CookieManager.getInstance().setCookie(base, "sid=42");
        // Tearing the activity down must save the cookies into preferences "cookie" under
        // "cookies". The live cookies are then cleared, so the second start can only get sid=42
        // back from that saved copy.
        controller.pause().stop().destroy();
        assertTrue(app.getSharedPreferences("cookie", 0).getString("cookies", "").contains("sid=42"));
        CookieManager.getInstance().removeAllCookies(null);
        start(true);
        assertTrue(CookieManager.getInstance().getCookie(base).contains("sid=42"));
    }

    /**
     * Builds the update answer. In these tests appVersion 2 triggers an update prompt while 1
     * shows nothing, and isCompel picks the dialog over the toast.
     */
    private static String update(int version, boolean compel, String url) {
        return "{\"result\":\"success\",\"data\":{\"appId\":1,\"appVersion\":" + version + ",\"versionName\":\"v\",\"title\":\"新版本\","
                + "\"content\":\"c\",\"isCompel\":" + compel + ",\"url\":\"" + url + "\"}}";
    }

    @Test
    public void forcedUpdateDownloadsApkAndAsksToInstall() throws Exception {
        served.put("/update", update(2, true, base + "/app.apk"));
        served.put("/app.apk", "APK-BYTES");
        start(true);
        // The update check answers on a worker thread, so the dialog appears only after waiting.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("立即更新", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Clicking starts the download, and the install intent is started once the file is
        // complete.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's file URI must point at bytes equal to what the server sent.
        assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void optionalUpdateToastsAndSameVersionOrBadAnswerShowNothing() throws Exception {
        served.put("/update", update(2, false, ""));
        start(true);
        // A newer version that is not forced ends in a toast with the text "g" rather than a
        // dialog.
        waitFor(() -> "g".equals(ShadowToast.getTextOfLatestToast()));
        // Two answers that must show nothing: an older version even when forced, and a truncated
        // JSON body.
        for (String answer : new String[]{update(1, true, ""), "{\"result\":"}) {
            ShadowToast.reset();
            served.put("/update", answer);
            // Clearing the marker lets waitFor see the request from this new start.
            served.remove("hit /update");
            start(true);
            waitFor(() -> served.containsKey("hit /update"));
            // The request arriving does not mean the answer has been handled, so real and virtual
            // time pass before checking that no toast or dialog came.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(ShadowToast.getTextOfLatestToast());
            // The latest dialog may be null or a dialog of another type, so only the alert type is
            // ruled out.
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        }
    }

    @Test
    public void locationAndWeatherReachThePage() throws Exception {
        start(true);
        bridge().startLocation();
        // locationClient is private, so reflection reads it to check that startLocation started
        // it.
        Field client = MainActivity.class.getDeclaredField("locationClient");
        client.setAccessible(true);
        assertTrue(((AMapLocationClient) client.get(activity)).isStarted());
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(39.9);
        location.setDistrict("海淀区");
        // Calling the listener directly delivers a location fix without the location service. The
        // result goes to the page as a javascript: URL calling alocation with a JSON string.
        activity.locationListener.onLocationChanged(location);
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:alocation('{\"errorCode\":0") && js.contains("\"latitude\":39.9") && js.contains("海淀区"));
        LocalWeatherLive live = new LocalWeatherLive();
        live.setTemperature("21");
        // A weather result goes to the page through weather('...'), with the temperature as a JSON
        // string field.
        activity.onWeatherLiveSearched(LocalWeatherLiveResult.createPagedResult(null, live), 1000);
        js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:weather('{\"temperature\":\"21\""));
        // With an error code set, the JSON carries the code and the error text and leaves out the
        // coordinates.
        location.setErrorCode(12);
        location.setErrorInfo("缺少定位权限");
        activity.locationListener.onLocationChanged(location);
        js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.contains("\"errorCode\":12") && js.contains("缺少定位权限") && !js.contains("latitude"));
    }

    @Test
    public void userInfoReachesThePage() {
        start(true);
        bridge().callJs("{\"id\":7}");
        // callJs wraps the string unchanged in a getUserInfo('...') call.
        assertEquals("javascript:getUserInfo('{\"id\":7}')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void telLinkDialsAndOtherLinksCarryPlatformHeader() {
        start(true);
        RWebViewClient client = (RWebViewClient) shadowOf(web).getWebViewClient();
        // tel: links are consumed, returning true, and open the dialer instead of loading in the
        // page.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // Other links load in the WebView with the PlatformType header added.
        client.shouldOverrideUrlLoading(web, base + "/h5pages/a.html");
        assertEquals(base + "/h5pages/a.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("android_torbefen_xxh", shadowOf(web).getLastAdditionalHttpHeaders().get("PlatformType"));
    }

    @Test
    public void backKeyGoesBackButLeavesFromLoginPage() {
        start(true);
        // Two history entries make back navigation possible, so back must call goBack once and
        // keep the activity open.
        shadowOf(web).pushEntryToHistory(base + "/h5pages/homePage.html");
        shadowOf(web).pushEntryToHistory(base + "/h5pages/a.html");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With the /login page current, back finishes the activity instead of going back.
        shadowOf(web).pushEntryToHistory(base + "/login");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageLifeCycleHandedToWebView() {
        // Starting without resume lets the test drive each life-cycle step and check that it
        // reaches the WebView.
        start(false);
        controller.start().resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void resUtilsReadTheAppContext() {
        start(true);
        assertEquals("Track Expert", ResUtils.getString(R.string.app_name));
        assertEquals(0xff212121, ResUtils.getColor(R.color.primary_material_dark));
        // The action bar height is 56dp, so getDimen must return it in pixels at the current
        // density.
        assertEquals(56 * app.getResources().getDisplayMetrics().density, ResUtils.getDimen(R.dimen.abc_action_bar_default_height_material), 0.01);
    }

    private File[] pictures() throws Exception {
        // The picker lists pictures from the public Pictures folder, so two 400 by 300 JPEGs are
        // written there.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File[] files = {new File(folder, "a.jpg"), new File(folder, "b.jpg")};
        for (File file : files) {
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        }
        return files;
    }

    /** Opens the picker that the app started, ticks the given rows, confirms and hands the result back. */
    private void pick(int... rows) {
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), open.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, open).setup().get();
        // The picker screen's first content child holds the list. Row i of the gallery is child i
        // + 1, because child 0 is the confirm control clicked below.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Inside each row, child 1 is the control that ticks the picture.
        for (int row : rows) {
            ((ViewGroup) list.getChildAt(row + 1)).getChildAt(1).performClick();
        }
        list.getChildAt(0).performClick();
        // The picker's result is handed to the activity as if the system returned it.
        shadowOf(activity).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void fileInputGetsChosenPictureOrNull() throws Exception {
        File[] files = pictures();
        shadowOf(app).grantPermissions(MainActivity.ChooseImgPermissions);
        start(true);
        // Starting from a non-null empty array lets the later assertNull prove the callback was
        // called with null.
        AtomicReference<Uri[]> chosen = new AtomicReference<>(new Uri[0]);
        ValueCallback<Uri[]> callback = chosen::set;
        // The params are null, and the client must still return true and open the picker.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        pick(1);
        assertArrayEquals(new Uri[]{Uri.fromFile(files[1])}, chosen.get());

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // Confirming with nothing ticked sends null to the page and shows a toast.
        pick();
        assertNull(chosen.get());
        assertEquals("没有选择图片", ShadowToast.getTextOfLatestToast());

        // Reset, so the null below can only come from the denied-permission path.
        chosen.set(new Uri[0]);
        shadowOf(app).denyPermissions(MainActivity.ChooseImgPermissions);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // The request code is read back from the permission request, then answered with two
        // denials.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, MainActivity.ChooseImgPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(chosen.get());
        assertEquals(activity.permissionChooseImg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseMultiSendsCompressedPicturesAsBase64() throws Exception {
        pictures();
        shadowOf(app).grantPermissions(MainActivity.ChooseImgPermissions);
        start(true);
        // chooseMulti with a limit of 2, answered by ticking both pictures.
        bridge().chooseMulti(2);
        pick(0, 1);
        // The result arrives asynchronously, so the test waits for the loadimage call.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:loadimage("));
        String js = shadowOf(web).getLastLoadedUrl();
        // The text between loadimage(' and the closing ') is a JSON array of Base64 strings.
        JSONArray images = new JSONArray(js.substring("javascript:loadimage('".length(), js.length() - 2));
        assertEquals(2, images.length());
        for (int i = 0; i < images.length(); i++) {
            byte[] jpeg = Base64.getDecoder().decode(images.getString(i));
            // FF D8 is the JPEG start-of-image marker, so each decoded item must be a JPEG.
            assertEquals(0xFF, jpeg[0] & 0xFF);
            assertEquals(0xD8, jpeg[1] & 0xFF);
        }
    }
}
