/*
 * Robolectric tests of the ad code against the local HTTP server that AdNetwork points the JVM
 * proxy at. They cover the splash ad (download, frequency, installed apps, HTML, sms, view and
 * click reports), the app list, the banner, offline waiting and error reports. Each test begins
 * from reset, which leaves only empty report endpoints. A test serves the answers it needs, then
 * calls drain or await before checking the logged request lines through AdNetwork.request. The
 * helpers started, inner and splashLayout launch the next activity and reach the views the ad
 * activities build in code.
 */
package com.pelrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbevo.briantracy.Main;
import com.evbevo.briantracy.R;
import com.pelrovan.admob.click.ClickView;
import com.pelrovan.list.AppList;
import com.pelrovan.splash.Splash;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * The proxy settings send this URL to the local server, where showSplash serves the body under
     * ad/7.
     */
    static final String AD = "http://webservice.adnetwork.example/ad/7";
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AdNetwork.reset();
        // Static, so it is set back before each test rather than left as an earlier test left it.
        com.pelrovan.list.xml_parser.EMPTY_LIST = false;
    }

    @After
    public void tearDown() throws Exception {
        // Lets the last background tasks finish before the next reset empties the served files.
        AdNetwork.drain();
    }

    /**
     * One ad, id 7, under tag Image or HTML. A package the device already has turns the ad away,
     * and frequency sets how many showings the counter holds back.
     */
    static String splashAd(String tag, String pkg, String type, String intent, String frequency) {
        return "<ads><" + tag + "><adID>7</adID><url>" + AD + "</url><package>" + pkg + "</package><intentType>" + type
                + "</intentType><intent>" + intent + "</intent><yes_button>yes</yes_button><no_button>no</no_button><frequency>"
                + frequency + "</frequency><imageclick>0</imageclick></" + tag + "></ads>";
    }

    /**
     * Serves the picture at img/<id>.png and points both image and icon at it.
     */
    static String listAd(String id, String type, String intent) throws Exception {
        AdNetwork.serve("img/" + id + ".png", AdNetwork.picture());
        return "<ad><adID>" + id + "</adID><image>http://webservice.adserver.example/img/" + id + ".png</image><intentType>" + type
                + "</intentType><intent>" + intent + "</intent><title>title" + id + "</title><message>message" + id
                + "</message><icon>http://webservice.adserver.example/img/" + id + ".png</icon></ad>";
    }

    /** No task runs beside the serial queue. */
    static boolean poolIdle() {
        // getActiveCount counts the pool threads running a task, so 0 means none waits beside the
        // serial queue.
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }

    File splashFile(String name) {
        // The splash keeps its downloads here; the tests check xml0.xml and img0.jpg.
        return new File(app.getFilesDir(), "splash_ad/" + name);
    }

    Activity started(Class<? extends Activity> type) {
        // Pops the next started intent, checks its class, and builds the activity from that intent
        // so its extras arrive.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first view inside the activity's root view, which the ad activities build in code. */
    static View inner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content frame's first child is the activity's own root, and its first child is the
        // layout the tests inspect.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** The splash ad's layout: the picture or page first, then the row of no and yes buttons. */
    static ViewGroup splashLayout(Activity splash) {
        return (ViewGroup) inner(splash);
    }

    Activity showSplash(String xml, byte[] file) throws Exception {
        AdNetwork.serve("ads.svc/gsi", xml);
        AdNetwork.serve("ad/7", file);
        Splash splash = new Splash(app);
        // Building the Splash starts the download; drain finishes it, so Display has files to
        // show.
        AdNetwork.drain();
        splash.Display();
        return started(com.pelrovan.splash.MainActivity.class);
    }

    @Test
    public void mainShowsTheSplashAdWhichReportsViewAndClick() throws Exception {
        AdNetwork.serve("ads.svc/gsi", splashAd("Image", "", "view", "http://target.example/", "0"));
        AdNetwork.serve("ad/7", AdNetwork.picture());
        // Main's onCreate builds the Splash, so this alone starts the gsi request and download.
        Robolectric.buildActivity(Main.class).setup();
        AdNetwork.drain();
        assertTrue(splashFile("xml0.xml").exists() && splashFile("img0.jpg").exists());
        String gsi = AdNetwork.request("/ads.svc/gsi/");
        // The gsi request carries app and device fields; Version=1.0 comes from the app's
        // versionName.
        assertTrue(gsi, gsi.contains("packageName=com.evbevo.briantracy") && gsi.contains("model=" + Build.MODEL)
                && gsi.contains("Version=1.0") && gsi.contains("phoneId2="));

        // Moves the clock past Main's 3000 ms delay so Display starts the splash activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity splash = started(com.pelrovan.splash.MainActivity.class);
        AdNetwork.drain();
        // Showing the ad posts a savi view report with its id.
        assertTrue(AdNetwork.request("/ads.svc/savi/").contains("adId=7"));
        ViewGroup layout = splashLayout(splash);
        assertTrue(((ImageView) layout.getChildAt(0)).getDrawable() != null);
        ViewGroup buttons = (ViewGroup) layout.getChildAt(1);
        assertEquals("no", ((TextView) buttons.getChildAt(0)).getText().toString());
        // In the button row, index 0 is "no" and index 2 is "yes". Yes with intent type view opens
        // the URL and finishes the splash.
        buttons.getChildAt(2).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://target.example/", view.getDataString());
        assertTrue(splash.isFinishing());
        AdNetwork.drain();
        // The click is reported on saci.
        assertTrue(AdNetwork.request("/ads.svc/saci/").contains("adId=7"));

        Activity again = showSplash(splashAd("Image", "", "view", "http://target.example/", "0"), AdNetwork.picture());
        ((ViewGroup) splashLayout(again).getChildAt(1)).getChildAt(0).performClick();
        // "No" only finishes, starting nothing.
        assertTrue(again.isFinishing());
    }

    @Test
    public void splashPassesOverInstalledAppsAndHoldsBackByFrequency() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        // Makes the ad's package count as installed.
        shadowOf(app.getPackageManager()).installPackage(installed);
        AdNetwork.serve("ads.svc/gsi", splashAd("Image", "com.installed.app", "view", "http://target.example/", "0"));
        AdNetwork.serve("ad/7", AdNetwork.picture());
        new Splash(app);
        AdNetwork.drain();
        // Splitting on the path gives one piece more than the number of requests, so this expects
        // five gsi requests. No picture is stored for an ad naming an installed app.
        assertEquals(5, AdNetwork.requests().split("/ads.svc/gsi/").length - 1);
        assertFalse(splashFile("img0.jpg").exists());

        // frequency 1: the counter holds the picture back once, then lets it through
        AdNetwork.serve("ads.svc/gsi", splashAd("Image", "", "view", "http://target.example/", "1"));
        new Splash(app);
        AdNetwork.drain();
        assertFalse(splashFile("img0.jpg").exists());
        new Splash(app);
        AdNetwork.drain();
        assertTrue(splashFile("img0.jpg").exists());
    }

    @Test
    public void htmlSplashAdShowsItsPageWithItsButtons() throws Exception {
        Activity splash = showSplash(splashAd("HTML", "", "view", "http://target.example/", "0"), "<html>ad</html>".getBytes());
        ViewGroup layout = splashLayout(splash);
        // The WebView loads the ad's URL rather than the stored file.
        assertEquals(AD, shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
        assertEquals("yes", ((TextView) ((ViewGroup) layout.getChildAt(1)).getChildAt(2)).getText().toString());

        // an HTML ad is no empty answer: a later ad whose picture can't be had is reported
        AdNetwork.serve("ads.svc/gsi", splashAd("Image", "", "view", "http://target.example/", "0"));
        // With the picture gone, the download fails.
        new File(AdNetwork.folder, "ad/7").delete();
        new Splash(app);
        AdNetwork.drain();
        // The failure report names its source and the ad type Splash.
        assertTrue(AdNetwork.request("source=downloading Image process").contains("adType=Splash"));
    }

    @Test
    public void splashSmsAdNamesItsOwnAdId() throws Exception {
        // For type sms, the intent text is the number, and tapping yes opens an SMS intent.
        Activity splash = showSplash(splashAd("Image", "", "sms", "09120000000", "0"), AdNetwork.picture());
        ((ViewGroup) splashLayout(splash).getChildAt(1)).getChildAt(2).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("09120000000", sms.getStringExtra("address"));
        // The message body begins with the ad id, 7.
        assertTrue(sms.getStringExtra("sms_body").startsWith("7"));
    }

    @Test
    public void mainOpensTheAppListWhichReportsViewsAndClicks() throws Exception {
        AdNetwork.serve("ads.svc/gali", "<ads>" + listAd("31", "view", "http://target.example/") + listAd("32", "sms", "0912") + "</ads>");
        new File(AdNetwork.folder, "img/32.png").delete(); // row 32 waits for its picture, and holds no other task back
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AdNetwork.drain();
        // The tap builds AppList and delays Display by a second. drain finishes the list fetch,
        // then idleFor runs the delayed Display.
        main.findViewById(R.id.main_image_other).performClick();
        AdNetwork.drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity list = started(com.pelrovan.list.MainActivity.class);
        AdNetwork.drain();
        // The list request carries token_identity, and each shown row posts an alavi view report
        // with its id.
        assertTrue(AdNetwork.request("/ads.svc/gali/").contains("token_identity="));
        assertTrue(AdNetwork.request("adId=31").contains("/ads.svc/alavi/"));
        assertTrue(AdNetwork.request("adId=32").contains("/ads.svc/alavi/"));

        ListView rows = (ListView) inner(list);
        assertEquals(2, rows.getAdapter().getCount());
        // Child 1 of a row holds the title and the message.
        ViewGroup texts = (ViewGroup) ((ViewGroup) rows.getAdapter().getView(1, null, rows)).getChildAt(1);
        assertEquals("title32", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("message32", ((TextView) texts.getChildAt(1)).getText().toString());

        // Row 0 is the view ad, so it opens the URL and then posts an alaci report.
        rows.performItemClick(null, 0, 0);
        assertEquals("http://target.example/", shadowOf(app).getNextStartedActivity().getDataString());
        AdNetwork.drain();
        assertTrue(AdNetwork.request("/ads.svc/alaci/").contains("adId=31"));
        // Row 1 is the sms ad, so it opens an SMS intent with the ad's number.
        rows.performItemClick(null, 1, 1);
        assertEquals("0912", shadowOf(app).getNextStartedActivity().getStringExtra("address"));
        list.finish();
        // Until the list closes, the task waiting for picture 32 keeps a pool thread busy.
        AdNetwork.await(AdTest::poolIdle); // the wait for the picture ends with the list
    }

    TextView listMessage() throws Exception {
        // drain lets the list fetch end before Display; with no ads, the list activity shows a
        // single TextView.
        AppList appList = new AppList(app);
        AdNetwork.drain();
        appList.Display();
        Activity list = started(com.pelrovan.list.MainActivity.class);
        return (TextView) inner(list);
    }

    @Test
    public void appListTellsWhyItIsEmptyAndLoadsAgainOnATap() throws Exception {
        // reset serves no gali answer, so the fetch fails and the connection message shows.
        assertEquals("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید", listMessage().getText().toString());
        AdNetwork.serve("ads.svc/gali", "<ads></ads>");
        // An empty ads element gives the empty-list message instead.
        TextView empty = listMessage();
        assertEquals("در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید.", empty.getText().toString());
        // A tap fetches again and, after the one-second delay, starts a new list activity.
        empty.performClick();
        AdNetwork.drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        started(com.pelrovan.list.MainActivity.class);
    }

    @Test
    public void bannerLoadsItsAdAndReportsAClick() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AdNetwork.drain();
        ClickView banner = main.findViewById(R.id.ad);
        // The banner loads beside the serial queue, so await polls rather than drains.
        AdNetwork.await(() -> shadowOf(banner).getLastLoadedUrl() != null);
        String url = shadowOf(banner).getLastLoadedUrl();
        // The ad URL carries the token and the device model as query fields.
        assertTrue(url, url.startsWith("http://webservice.pelrovan.com/ad.aspx?") && url.contains("&token=briantracy&")
                && url.contains("&md=" + Build.MODEL + "&"));

        new File(AdNetwork.folder, "ads.svc/pbaci").delete(); // the click report fails, and that is reported too
        // The link's text holds fields split by ';'. Here it gives intent type view, the target
        // URL and ad id 41.
        shadowOf(banner).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x;view;http://target.example/;41"));
        // An ACTION_UP touch makes the banner read the hit result and act on the link.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("http://target.example/", shadowOf(app).getNextStartedActivity().getDataString());
        AdNetwork.drain();
        String pbaci = AdNetwork.request("/ads.svc/pbaci/");
        // The click report carries the ad id and token, and its failure is reported on le with
        // source "aci webservice".
        assertTrue(pbaci, pbaci.contains("adId=41") && pbaci.contains("token_identity=briantracy"));
        String le = AdNetwork.request("source=aci webservice");
        assertTrue(le, le.contains("/ads.svc/le/") && le.contains("adType=banner"));
    }

    @Test
    public void offlineBannerWaitsBesideTheOtherTasksUntilItsScreenCloses() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Nothing listens on this port, so every request fails at once.
        System.setProperty("http.proxyPort", "" + AdNetwork.closedPort());
        try {
            ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
            AdNetwork.drain(); // the splash ad's request runs and fails while the banner waits for a connection
            // The splash request has failed, but the banner's task still waits on a pool thread.
            assertFalse(poolIdle());
            // Destroying Main ends the banner's wait, so the pool falls idle.
            main.destroy();
            AdNetwork.await(AdTest::poolIdle);
        } finally {
            // Restored so later tests reach the server again.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        new Splash(app);
        // No gsi answer is served, so the XML download fails with FileNotFoundException, and that
        // failure is reported on le.
        AdNetwork.drain();
        String le = AdNetwork.request("/ads.svc/le/");
        assertTrue(le, le.contains("source=downloading xml") && le.contains("details=java.io.FileNotFoundException")
                && le.contains("adType=Splash"));
    }
}
