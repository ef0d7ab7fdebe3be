/*
 * Tests the share screen under Robolectric. Before each test a new 400x300 painting is saved, and
 * the share screen is opened with that painting's name. Each test then works one control: the
 * watermark checkbox, the save button, the first share cell, or back. It checks the effects: files
 * under the app's external root, media store inserts, the chooser intent, toasts and dialogs. The
 * helpers read the preview's bitmap and list what the save folder holds.
 */
package com.obtatec.sketchtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.pxnodes.PXPaintingManager;
import com.zy.pxnodes.PXUIPainting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PXShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The saved painting's name, passed to the share screen as the "paintingName" extra by open().
     */
    private String name;
    private File root;
    private PXShareActivity activity;

    @Before
    public void openAPaintingTheCanvasSaved() {
        // ResourcesUtils' statics outlive the previous test's application and folders
        ResourcesUtils.close();
        ResourcesUtils._appExternalRootDirectory = null;
        // as the canvas's share menu: a new painting, saved, then the share screen with its name
        PXUIPainting painting = new PXUIPainting(app, 400, 300, null);
        painting.save(true);
        // The name is read back from the manager after the save, so the share screen gets the
        // painting that was just written.
        name = PXPaintingManager.lastOpenPaintingName();
        activity = open();
        // The root is read after the screen opens; the tests look for both "shares" and
        // "savefolder" under it.
        root = new File(ResourcesUtils.appExternalRootDirectory());
    }

    private PXShareActivity open() {
        Intent intent = new Intent(app, PXShareActivity.class).putExtra("paintingName", name);
        // setup() runs create, start and resume, so the preview is already drawn when the activity
        // is returned; the back test calls this again to get a second share screen for the same
        // painting.
        return Robolectric.buildActivity(PXShareActivity.class, intent).setup().get();
    }

    private Bitmap shown() {
        ImageView preview = activity.findViewById(R.id.share_imgv);
        // This assumes the preview holds a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    /** what Robolectric's canvas drew onto the shown bitmap */
    private String drawnOnPreview() {
        // Robolectric's shadow bitmap keeps a text log of what was drawn on it, so tests match a
        // drawable's name, position and size instead of pixels.
        return shadowOf(shown()).getDescription();
    }

    private File[] saved() {
        File[] files = new File(root, "savefolder").listFiles();
        // listFiles gives null when the folder is missing or is not a directory, as in the
        // failed-save test; the empty array keeps length checks from throwing.
        return files == null ? new File[0] : files;
    }

    @Test
    public void previewSwitchesBetweenLogoAndTextWatermarksEachWrittenOnce() {
        File logoPng = new File(root, "shares/shareLogoImage.png");
        File textPng = new File(root, "shares/shareTextImage.png");
        // On opening with the logo box checked, the logo watermark is drawn and only the logo PNG
        // is written.
        assertTrue(drawnOnPreview().contains("drawable/save_logo at (210,110) with height=150 and width=150"));
        assertTrue(logoPng.exists());
        assertFalse(textPng.exists());

        CheckBox logoBox = activity.findViewById(R.id.logoCheckbox);
        // Unchecking draws the text watermark and writes its PNG next to the logo one.
        logoBox.setChecked(false);
        assertTrue(drawnOnPreview().contains("drawable/sketchtree_txt at (210,210) with height=50 and width=150"));
        assertTrue(textPng.exists());

        // Backdating the logo PNG to 1000 lets the final assert show that checking the box again
        // reuses the file rather than rewriting it.
        logoPng.setLastModified(1000);
        logoBox.setChecked(true);
        assertTrue(drawnOnPreview().contains("drawable/save_logo"));
        assertEquals(1000, logoPng.lastModified());
    }

    @Test
    public void saveWritesTheShownImageToSavefolderAndTheMediaStore() {
        Button save = activity.findViewById(R.id.btn_save);
        save.performClick();
        assertEquals(1, saved().length);
        // sameAs compares pixels, so the saved file must match the preview exactly, watermark
        // included.
        assertTrue(BitmapFactory.decodeFile(saved()[0].getPath()).sameAs(shown()));
        // The first insert into the content resolver is the media store entry for the saved PNG.
        ShadowContentResolver.InsertStatement inserted = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.AUTHORITY, inserted.getUri().getAuthority());
        assertEquals("image/png", inserted.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // After a good save the button reads "saved" and is disabled, so the same image cannot be
        // saved twice.
        assertEquals(app.getString(R.string.saved), save.getText().toString());
        assertFalse(save.isEnabled());
    }

    @Test
    public void aFailedSaveLeavesSaveOnForThatImage() throws Exception {
        assertTrue(new File(root, "savefolder").createNewFile()); // a file where the folder goes
        Button save = activity.findViewById(R.id.btn_save);
        save.performClick();
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        CheckBox logo = activity.findViewById(R.id.logoCheckbox);
        // Two clicks turn the logo off and back on, which shows the same image as before the
        // failed save.
        logo.performClick();
        logo.performClick();
        // The failed save did not mark this image as saved, so save is still enabled.
        assertTrue(save.isEnabled());
    }

    @Test
    public void shareSendsTheShownPngThroughTheChooser() throws Exception {
        GridView cells = activity.findViewById(R.id.share_gridview);
        // Clicking position 0 of the share grid is the case that opens the system chooser.
        cells.performItemClick(null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.obtatec.sketchtree.provider", uri.getAuthority());
        // The stream is the logo PNG that was written when the screen opened, served through the
        // app's provider from the "shares" folder.
        assertEquals("/shares/shareLogoImage.png", uri.getPath());
        // Reading the URI back through the content resolver must give the pixels that the preview
        // shows.
        assertTrue(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri)).sameAs(shown()));
    }

    @Test
    public void backWithNothingSavedAsksToSaveAndLeaveOrJustLeave() {
        // Nothing has been saved yet, so back asks first instead of closing.
        activity.findViewById(R.id.naviBackBtn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.save_alert_title), shadowOf(ask).getTitle().toString());
        // The positive button saves and then leaves; idling the main looper runs the queued
        // finish.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(1, saved().length);

        // A second screen for the same painting sees the same save folder, which still holds one
        // file.
        activity = open();
        // The hardware back key asks the same question, so the screen is not finishing until it is
        // answered.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // The negative button leaves without saving, so the count stays at 1.
        assertEquals(1, saved().length);
    }
}
