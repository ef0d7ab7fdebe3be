/*
 * Exercises PXGalleryActivity under Robolectric: the first-run user agreement and its links, the
 * store-page offer at a preset open count, the painting grid with its per-cell info, share and
 * delete buttons, the header links, back twice to exit, and the storage permission flow. Paintings
 * are built and saved directly with PXUIPainting, so the gallery finds them as the canvas would
 * leave them. Helpers idle the main looper before reading dialogs or started intents, because the
 * gallery posts that work, and next skips permission-request intents so the screen actually
 * launched is what gets checked.
 */
package com.obtatec.sketchtree;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zy.pxnodes.PXPaintingManager;
import com.zy.pxnodes.PXUIPainting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

/** The gallery's jobs, its user agreement and the storage permission it asks through PermissionTool. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PXGalleryActivity gallery() {
        // A fresh activity each call, set up through resume; some tests build several to reach a
        // later start.
        return Robolectric.buildActivity(PXGalleryActivity.class).setup().get();
    }

    /** The next activity started, past the system's permission dialog (ScreensTest uses it too). */
    static Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Permission-request intents are skipped recursively; null means nothing else was started.
        return intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) ? next() : intent;
    }

    /** A painting made and saved as the canvas does it; returns its name. */
    private String paint() {
        return paint(40, 30);
    }

    private String paint(int width, int height) {
        // The name is read before onDestroy releases the painting.
        PXUIPainting painting = new PXUIPainting(app, width, height, null);
        painting.save(true);
        String name = painting.paintingName;
        painting.onDestroy();
        return name;
    }

    private GridView grid(PXGalleryActivity g) {
        return g.findViewById(R.id.gallery_gridview);
    }

    private View cell(PXGalleryActivity g, int position) {
        // Builds a new cell straight from the adapter with no recycled view, so no layout pass of
        // the grid is needed.
        return grid(g).getAdapter().getView(position, null, grid(g));
    }

    /** Button 0 (info), 1 (share) or 2 (delete) of a cell: the code sets their ids to the painting index. */
    private View button(PXGalleryActivity g, int position, int which) {
        // The cell's second child holds the three buttons, in the order info, share, delete.
        return ((ViewGroup) ((ViewGroup) cell(g, position)).getChildAt(1)).getChildAt(which);
    }

    private void tap(PXGalleryActivity g, int position) {
        // The item id passed is the position itself.
        grid(g).performItemClick(cell(g, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String canvasPainting(Intent intent) {
        assertEquals(PXCanvasActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("paintingName");
    }

    private void grantStorage() {
        // Both permissions are granted up front so the gallery can proceed without asking.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    private DialogFragment agreement(PXGalleryActivity g) {
        shadowOf(Looper.getMainLooper()).idle();
        // The agreement is a DialogFragment found by tag; null when the gallery did not show it.
        return (DialogFragment) g.getSupportFragmentManager().findFragmentByTag("UserAgreementFragment");
    }

    @Test
    public void agreementShownUntilAgreed() {
        // A first start is made and left open; the agreement is still expected on the next start.
        gallery();
        DialogFragment agreement = agreement(gallery()); // the second start, not agreed yet
        assertTrue(agreement.getDialog().isShowing());
        agreement.getDialog().findViewById(R.id.agreement_tv_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(agreement.isAdded());
        assertTrue(PXPaintingManager.getAppPlivacyAgree());
        // Once agreed, a later start shows no agreement at all.
        assertNull(agreement(gallery()));
    }

    @Test
    public void agreementOnlyScanClosesGallery() {
        PXGalleryActivity g = gallery();
        // Choosing only to browse closes the gallery and leaves agreement unset.
        agreement(g).getDialog().findViewById(R.id.agreement_tv_only_scan).performClick();
        assertTrue(g.isFinishing());
        assertFalse(PXPaintingManager.getAppPlivacyAgree());
    }

    @Test
    public void agreementLinksOpenWebPage() {
        TextView text = agreement(gallery()).getDialog().findViewById(R.id.agreement_tv_go_all);
        // The text carries two links: the first opens the user terms address, the second the
        // privacy address, each passed as the URL extra.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals(app.getString(R.string.private_user_terms_address), next().getStringExtra("URL"));
        links[1].onClick(text);
        assertEquals(app.getString(R.string.private_agreement_address), next().getStringExtra("URL"));
    }

    @Test
    public void eighthOpenOffersTheStorePage() {
        // With the open counter preset to 8, starting the gallery is expected to launch a chooser
        // around a market-scheme intent.
        PXPaintingManager.setAppOpenNumber(8);
        gallery();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("market", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getScheme());
    }

    @Test
    public void gridShowsAddCellThenNewestFirst() {
        String older = paint();
        String newer = paint();
        PXGalleryActivity g = gallery();
        // Three cells: the add cell at position 0 plus the two paintings.
        assertEquals(3, grid(g).getAdapter().getCount());
        ImageView add = cell(g, 0).findViewById(R.id.gallery_item_iv);
        assertEquals(R.drawable.layer_add, shadowOf(add.getDrawable()).getCreatedFromResId());
        // The share button's id is the painting index, so cell 1 holding the newer name shows
        // newest first.
        assertEquals(newer, PXPaintingManager.getPaintingNameAtIndex(button(g, 1, 1).getId()));
        assertEquals(older, PXPaintingManager.getPaintingNameAtIndex(button(g, 2, 1).getId()));
        assertEquals(View.INVISIBLE, button(g, 1, 0).getVisibility()); // it has a thumbnail and is valid
    }

    @Test
    public void addCellAsksStorageThenOpensNewPainting() {
        PXGalleryActivity g = gallery();
        tap(g, 0);
        // Without storage granted, tapping the add cell makes a permission request; the result is
        // then delivered by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(g).getLastRequestedPermission();
        grantStorage();
        g.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // A canvas intent with no name means a new painting.
        assertNull(canvasPainting(next()));
    }

    @Test
    public void tapPaintingOpensItInCanvas() {
        String name = paint();
        grantStorage();
        PXGalleryActivity g = gallery();
        tap(g, 1);
        assertEquals(name, canvasPainting(next()));
    }

    @Test
    public void invalidPaintingGetsDialog() {
        paint(0, 0); // a painting of no size is damaged
        grantStorage();
        PXGalleryActivity g = gallery();
        tap(g, 1);
        // An invalid painting gets a message dialog and no canvas is started.
        assertEquals(app.getString(R.string.invalid_painting), shadowOf(dialog()).getMessage());
        assertNull(next());
    }

    @Test
    public void infoButtonOffersToTryAnyway() {
        String name = paint();
        // Removing the thumbnail makes the cell show its info button; agreeing in its dialog opens
        // the painting anyway.
        new File(PXPaintingManager.thumbnailImagePathOfPainting(name)).delete();
        grantStorage();
        PXGalleryActivity g = gallery();
        View info = button(g, 1, 0);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        AlertDialog dialog = dialog();
        assertEquals(app.getString(R.string.painting_error_text), shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(name, canvasPainting(next()));
    }

    @Test
    public void deleteAsksThenRemovesPainting() {
        paint();
        PXGalleryActivity g = gallery();
        button(g, 1, 2).performClick();
        AlertDialog dialog = dialog();
        assertEquals(app.getString(R.string.Confirm_delete_painting_text), shadowOf(dialog).getMessage());
        // After the delete is confirmed, no paintings remain and the grid holds only the add cell.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, PXPaintingManager.getPaintingCount());
        assertEquals(1, grid(g).getAdapter().getCount());
    }

    @Test
    public void shareOpensShareScreenOrTellsImageIsMissing() {
        String name = paint();
        grantStorage();
        PXGalleryActivity g = gallery();
        View share = button(g, 1, 1);
        share.performClick();
        Intent intent = next();
        assertEquals(PXShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("paintingName"));

        // Without the full image, sharing shows a message instead of starting the share screen.
        new File(PXPaintingManager.fullImagePathOfPainting(name)).delete();
        share.performClick();
        assertEquals(app.getString(R.string.share_missing_fullimage), shadowOf(dialog()).getMessage());
        assertNull(next());
    }

    @Test
    public void linksAndSettingsButtonOpenTheirScreens() {
        PXGalleryActivity g = gallery();
        // The privacy text opens the privacy address; the terms text opens SimpleWebViewActivity
        // with a title extra.
        g.findViewById(R.id.privacyTextView).performClick();
        assertEquals(app.getString(R.string.private_agreement_address), next().getStringExtra("URL"));
        g.findViewById(R.id.userTermTextView).performClick();
        Intent terms = next();
        assertEquals(SimpleWebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(app.getString(R.string.user_terms_title), terms.getStringExtra("TITLE"));
        g.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() {
        PXGalleryActivity g = gallery();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and only shows a toast; the gallery stays open.
        assertTrue(g.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(app.getString(R.string.Exit_app_text), ShadowToast.getTextOfLatestToast());
        assertFalse(g.isFinishing());
        // System.exit must not end the test JVM: a security manager turns it into an exception
        SecurityManager before = System.getSecurityManager();
        // Only the exit check throws; checkPermission is emptied so installing this manager and
        // other checks still pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The second back is expected to call System.exit(0), which arrives here as the
            // exception.
            g.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is put back even if the assertion fails.
            System.setSecurityManager(before);
        }
        assertTrue(g.isFinishing());
    }

    @Test
    public void storageRationaleCancelDeniesSettingsOpensAppSettings() {
        // With a rationale due, the gallery shows its own dialog; cancel closes it without
        // starting anything.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        PXGalleryActivity g = gallery();
        tap(g, 0);
        AlertDialog rationale = dialog();
        assertEquals(app.getString(R.string.permission_storage_rationale),
                ((TextView) rationale.findViewById(R.id.message)).getText().toString());
        rationale.findViewById(R.id.cancel).performClick();
        assertFalse(rationale.isShowing());
        assertNull(next());

        tap(g, 0);
        // On the next tap, the dialog's settings button opens this app's details page by its
        // package URI.
        dialog().findViewById(R.id.settings).performClick();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void storageDeniedForeverOpensAppSettings() {
        PXGalleryActivity g = gallery();
        tap(g, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(g).getLastRequestedPermission();
        // One denial per requested permission; with no rationale due, the gallery sends the user
        // to app settings.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        g.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
    }
}
