/*
 * Covers three screens under Robolectric: the launcher splash, the settings screen, and the web
 * page screen. The splash asks for storage permission, then opens the gallery; when permission is
 * denied it shows a tip instead. Settings rows open web pages and a market link, and its close
 * button finishes the screen. For the web screen, the tests check the title and loaded URL, back
 * through page history, the file chooser, and handing downloads to a browser. Started intents are
 * read with the next() helper from GalleryTest.
 */
package com.obtatec.sketchtree;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.obtatec.sketchtree.GalleryTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The splash (the launcher), the settings screen and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<PXSplashActivity> splash() {
        // The intent is built as a launcher would build it and resolved through the package
        // manager, so each splash test also checks that the manifest makes PXSplashActivity the
        // launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(PXSplashActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        return Robolectric.buildActivity(PXSplashActivity.class, launcher).setup();
    }

    @Test
    public void splashAsksPermissionsThenOpensGallery() throws InterruptedException {
        PXSplashActivity splash = splash().get();
        // The splash has already asked for its permissions by the end of setup().
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(READ_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(asked);
        Intent next = null;
        // Up to 100 polls of 100 ms each allow 10 s of real time, well past the splash's own wait;
        // the sleep is real because that wait runs off the main looper.
        for (int i = 0; i < 100 && next == null; i++) { // the splash's thread waits 4 x 500 ms
            Thread.sleep(100);
            next = next();
        }
        assertEquals(PXGalleryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutStorageShowsTip() {
        ActivityController<PXSplashActivity> splash = splash();
        splash.pause().resume(); // the system's permission dialog covered it; the user denied
        // A pause then resume with no grant is the denied case, and it shows the permission tip.
        AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_tips_msg), shadowOf(tip).getMessage());
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work queued by the button before the finish check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
        // Declining the tip closes the splash without starting the gallery.
        assertNull(next());

        splash().pause().resume();
        // The tip's positive button opens the gallery even though nothing was granted in this
        // test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PXGalleryActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void settingsJobs() {
        // Settings is reached from the gallery's settings button, and the started intent is used
        // to build the screen.
        Robolectric.buildActivity(PXGalleryActivity.class).setup().get().findViewById(R.id.btnSettings).performClick();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, next()).setup().get();
        assertEquals("1.0", ((TextView) s.findViewById(R.id.settingVersionTextView)).getText().toString());
        s.findViewById(R.id.settingUserAgreement).performClick();
        // The terms and privacy rows each open the web screen, and the address comes from a string
        // resource in the "URL" extra.
        assertEquals(app.getString(R.string.private_user_terms_address), next().getStringExtra("URL"));
        s.findViewById(R.id.settingPrivacy).performClick();
        assertEquals(app.getString(R.string.private_agreement_address), next().getStringExtra("URL"));
        s.findViewById(R.id.settingGoodReview).performClick();
        // The review row opens a market: link rather than the web screen.
        assertEquals("market://details?id=com.obtatec.ps.paint.coloring.art.drawing.pad.sketch.tree", next().getDataString());
        s.findViewById(R.id.settingCloseBtn).performClick();
        assertTrue(s.isFinishing());
    }

    private SimpleWebViewActivity web(String title, String url) {
        // The web screen reads its toolbar title from "TITLE" and its page address from "URL".
        Intent intent = new Intent(app, SimpleWebViewActivity.class).putExtra("TITLE", title).putExtra("URL", url);
        return Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void webShowsUrlUnderTitle() {
        SimpleWebViewActivity w = web("Terms", "example.com/terms");
        assertEquals("Terms", ((Toolbar) w.findViewById(R.id.title_bar)).getTitle().toString());
        assertEquals("http://example.com/terms", shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void webBackGoesBackInPageOrCloses() {
        SimpleWebViewActivity w = web("Terms", "https://example.com/terms");
        WebView page = w.findViewById(R.id.webview);
        // The history holds two entries, so the first back has somewhere to go within the page.
        shadowOf(page).pushEntryToHistory("https://example.com/terms"); // the page, then a link followed in it
        shadowOf(page).pushEntryToHistory("https://example.com/terms#more");
        w.onBackPressed();
        assertEquals("https://example.com/terms", page.getOriginalUrl());
        assertFalse(w.isFinishing());
        // With one entry left there is no page history to go back to, so back closes the screen.
        w.onBackPressed();
        assertTrue(w.isFinishing());
    }

    @Test
    public void webFileInputOpensChooser() {
        SimpleWebViewActivity w = web("Terms", "https://example.com/terms");
        WebView page = w.findViewById(R.id.webview);
        // A one-element array lets the lambda store the chosen URIs so the test can read them
        // afterwards.
        Uri[][] chosen = new Uri[1][];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> chosen[0] = value,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        Intent chooser = next();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The chooser wraps a GET_CONTENT pick limited to the accepted type.
        assertEquals("image/*", pick.getType());
        Uri file = Uri.parse("content://media/1");
        // Returning RESULT_OK with one URI must reach the page's callback as an array holding just
        // that URI.
        shadowOf(w).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }

    @Test
    public void webDownloadOpensUrl() {
        // the phone's browser
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // Registering a browser that handles https VIEW intents gives the download's VIEW intent
        // an activity to resolve to.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        SimpleWebViewActivity w = web("Terms", "https://example.com/terms");
        // The download is a PDF with a content length of 10; the screen hands its URL to a VIEW
        // intent.
        shadowOf((WebView) w.findViewById(R.id.webview)).getDownloadListener()
                .onDownloadStart("https://example.com/a.pdf", "", "", "application/pdf", 10);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a.pdf", view.getDataString());
    }
}
