/*
 * Exercises the photo app against a media library of rows over real JPEGs on external storage.
 * Each test starts with two dated photos in one holidays folder, opens the activity through an
 * intent, and moves between screens with key presses and menu rows. It then checks screen types,
 * spoken titles, started intents, results and files. After each test all hosts are closed and the
 * cached ROM answer is cleared, so a package installed in one test does not carry into the next.
 * The last test holds a thumbnail's background decoder with latches to control timing.
 */
package com.garleza.photo;

import static com.garleza.photo.PhotoTest.key;
import static com.garleza.photo.PhotoTest.open;
import static com.garleza.photo.PhotoTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;
import android.net.Uri;
import android.os.Environment;

import com.garleza.Host;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.Shell;
import com.garleza.photo.adapters.ImageViewCustom;
import com.garleza.photo.adapters.MenuGalleryMediaItem;
import com.garleza.photo.fragments.utils.FragmentDetailsMedia;
import com.garleza.photo.fragments.gallery.FragmentGalleryMediasList;
import com.garleza.photo.fragments.gallery.FragmentMenuGalleryMedia;
import com.garleza.photo.fragments.gallery.FragmentNewExpoImage;
import com.garleza.photo.fragments.utils.FragmentDeleteImage;
import com.garleza.photo.fragments.utils.FragmentEditDescription;
import com.garleza.photo.util.GalleryUtilities;
import com.garleza.photo.util.ListItem;
import com.garleza.photo.gallery2.views.FragmentGalleryGrid;
import com.garleza.photo.gallery2.views.FragmentGalleryImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The gallery: folders, media, the viewer and its menu, one image for another app, picking one. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Registered under the "media" authority; tests add, update and query rows through it
     * directly.
     */
    private MediaLibrary media;
    private File holidays;

    /** A real JPEG of the card, listed in the media library. */
    private File photo(File folder, String name, long taken) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        // A black 40x30 image; the thumbnail test checks for this width.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // false marks a picture here, where the video test passes true; taken gives the date
        // stored with the row.
        media.add(file, false, taken);
        return file;
    }

    @Before
    public void card() throws Exception {
        // The app's media queries read from this library, so only the rows added here exist.
        media = Robolectric.setupContentProvider(MediaLibrary.class, "media");
        holidays = new File(Environment.getExternalStorageDirectory(), "DCIM/Holidays");
        // The dates put beach (2000) before hill (1000) in the viewer, as the first test checks.
        photo(holidays, "beach.jpg", 2000L);
        photo(holidays, "hill.jpg", 1000L);
    }

    @After
    public void close() throws Exception {
        Host.closeAll();
        forgetRom();
    }

    /** Makes the app ask afresh whether the phone runs the ROM. */
    private static void forgetRom() throws Exception {
        // The cache is a static field and outlives a test; nulling it makes the next ROM check
        // start again.
        java.lang.reflect.Field known = com.garleza.utilities.UtilityBox.class.getDeclaredField("garlezaRomCache");
        known.setAccessible(true);
        known.set(null, null);
    }

    /** The folder list, then the media of the only folder, then the viewer on its first media. */
    private GarlezaPhotoActivity openFirstMedia(Intent intent) {
        GarlezaPhotoActivity activity = open(intent);
        assertTrue(screen(activity) instanceof FragmentGalleryMediasList);
        // The first YES opens the only folder, whose media still appear on a list screen of the
        // same type; the second YES opens its first media in the viewer.
        key(activity, KeyboardEventEnum.YES);
        assertTrue(screen(activity) instanceof FragmentGalleryMediasList);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(screen(activity) instanceof FragmentNewExpoImage);
        return activity;
    }

    /** A tap on the media menu's row of this kind. */
    private static void tapMenuRow(GarlezaPhotoActivity activity, MenuGalleryMediaItem.MenuGalleryMediaItemType type) {
        FragmentMenuGalleryMedia menu = (FragmentMenuGalleryMedia) screen(activity);
        List<MenuGalleryMediaItem> rows = menu.getAdapter().getList();
        for (int i = 0; i < rows.size(); i++) {
            // Rows are found by type, so the test does not depend on their order.
            if (rows.get(i).type == type) {
                // A click with a null view still reaches the list's item listener; settle runs
                // what the click posts.
                menu.listViewMenu.performItemClick(null, i, i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    @Test
    public void galleryViewerSpeaksTheDescriptionShowsDetailsSendsAndDeletes() throws Exception {
        // The description is stored before the viewer opens, so moving to the hill can speak it.
        GalleryUtilities.setComment(RuntimeEnvironment.getApplication(), "Sunset on the hill", new File(holidays, "hill.jpg"));
        // Speech is switched on in the app's preferences so the viewer announces descriptions.
        RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US").commit();
        GarlezaPhotoActivity activity = openFirstMedia(new Intent("com.garleza.action.LAUNCH_GALLERY"));
        Shell.speechReady();
        assertEquals("beach.jpg", screen(activity).getTitleAudio().trim());
        // DOWN moves from the newer beach to the older hill.
        key(activity, KeyboardEventEnum.DOWN);
        assertEquals("hill.jpg", screen(activity).getTitleAudio().trim());
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("Sunset on the hill"));

        key(activity, KeyboardEventEnum.MENU);
        tapMenuRow(activity, MenuGalleryMediaItem.MenuGalleryMediaItemType.FILE_DETAILS);
        assertTrue(screen(activity) instanceof FragmentDetailsMedia);
        // NO leaves the details; the next tap casts the screen to the media menu, so this must
        // return to it.
        key(activity, KeyboardEventEnum.NO);

        tapMenuRow(activity, MenuGalleryMediaItem.MenuGalleryMediaItemType.SEND_EMAIL);
        // The mail screen is started with the file's path as an extra.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garleza.action.LAUNCH_MAIL_ON_FILE_ATTACHMENT", sent.getAction());
        assertEquals(new File(holidays, "hill.jpg").getPath(), sent.getStringExtra("com.garleza.extra.IMAGE_FILEPATH"));

        // Deleted: the file and its library row go, the viewer steps to the photo left.
        tapMenuRow(activity, MenuGalleryMediaItem.MenuGalleryMediaItemType.DELETE_PHOTO);
        assertTrue(screen(activity) instanceof FragmentDeleteImage);
        key(activity, KeyboardEventEnum.YES);
        // Deleting and reloading take several looper passes; up to 20 settles are allowed for the
        // viewer to come back.
        for (int i = 0; i < 20 && !(screen(activity) instanceof FragmentNewExpoImage); i++) {
            Host.settle();
        }
        assertFalse(new File(holidays, "hill.jpg").exists());
        // Only the beach's row is left in the library.
        assertEquals(1, media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertEquals("beach.jpg", screen(activity).getTitleAudio().trim());
    }

    @Test
    public void anotherAppShowsOneImageByItsPath() {
        // One image's path, with no folder list, opens the viewer directly on it.
        Intent intent = new Intent("com.garleza.action.LAUNCH_PHOTO").putExtra("com.garleza.extra.IMAGE_FILEPATH", new File(holidays, "beach.jpg").getPath());
        GarlezaPhotoActivity activity = open(intent);
        assertTrue(screen(activity) instanceof FragmentNewExpoImage);
        assertEquals("beach.jpg", screen(activity).getTitleAudio().trim());
    }

    @Test
    public void smsPicksAnImageAndGetsItsUri() {
        // The filter lists extensions separated by semicolons.
        Intent intent = new Intent("com.garleza.action.PICK_MEDIA_IN_GALLERY").putExtra("com.garleza.extra.FILTER", "jpg;png;jpeg");
        GarlezaPhotoActivity activity = openFirstMedia(intent);
        // In a pick, YES on the viewed media returns its file URI with RESULT_OK and finishes the
        // activity.
        key(activity, KeyboardEventEnum.YES);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(new File(holidays, "beach.jpg")), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenusGalleryShowsThePhotosAsAGridAndOpensOne() {
        // A plain launch opens the app's main menu, from which the gallery row is tapped.
        GarlezaPhotoActivity activity = open(new Intent(Intent.ACTION_MAIN));
        PhotoTest.tapRow(activity, "photoGallery");
        assertTrue(screen(activity) instanceof FragmentGalleryGrid);
        GridView grid = (GridView) activity.findViewById(R.id.garleza_photo_gallery_grid_gridview);
        // The grid fills in asynchronously, so it is polled up to 20 times for both photos.
        for (int i = 0; i < 20 && grid.getAdapter().getCount() < 2; i++) {
            Host.settle();
        }
        assertEquals(2, grid.getAdapter().getCount());
        // A click on the first cell opens that photo full screen.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.settle();
        assertTrue(screen(activity) instanceof FragmentGalleryImage);
    }

    @Test
    public void theDetailsOfAVideoOverTwoGigabytesGiveItsSize() throws Exception {
        File clip = new File(holidays, "walk.mp4");
        // An empty file is enough, because the size checked comes from the library row, not from
        // the file.
        new FileOutputStream(clip).close();
        media.add(clip, true, 3000L);
        ContentValues size = new ContentValues();
        // 3,000,000,000 bytes is more than Integer.MAX_VALUE (2,147,483,647), so the size must be
        // kept as a long all the way to the screen.
        size.put("_size", 3_000_000_000L);
        // The update targets the video table with no selection; walk.mp4 is the only video added.
        media.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, size, null, null);
        GarlezaPhotoActivity activity = openFirstMedia(new Intent("com.garleza.action.LAUNCH_GALLERY"));
        // The video's position among the photos is not assumed; DOWN is pressed up to three times
        // until its title shows.
        for (int i = 0; i < 3 && !"walk.mp4".equals(screen(activity).getTitleAudio().trim()); i++) {
            key(activity, KeyboardEventEnum.DOWN);
        }
        assertEquals("walk.mp4", screen(activity).getTitleAudio().trim());
        key(activity, KeyboardEventEnum.MENU);
        tapMenuRow(activity, MenuGalleryMediaItem.MenuGalleryMediaItemType.FILE_DETAILS);
        assertTrue(screen(activity) instanceof FragmentDetailsMedia);
        TextView text = (TextView) ((FragmentDetailsMedia) screen(activity)).getScrollViewGarleza().getChildAt(0);
        // Details fill in asynchronously, so the test waits until a size in Mo appears.
        for (int i = 0; i < 20 && !text.getText().toString().contains(" Mo"); i++) {
            Host.settle();
        }
        // 3,000,000,000 / 1,048,576 is 2861.02, and the screen must show 2862 Mo, so the fraction
        // rounds up; a size cut to an int would not give this number.
        assertTrue(text.getText().toString(), text.getText().toString().contains("2862 Mo"));
    }

    @Test
    public void leavingTheDescriptionWhileItIsWrittenKeepsTheMenu() throws Exception {
        // Descriptions are edited on the ROM's phones.
        android.content.pm.PackageInfo rom = new android.content.pm.PackageInfo();
        // Only a package with the ROM updater's name is installed; its presence is what the ROM
        // check looks for.
        rom.packageName = com.garleza.utilities.GarlezaConstantes.ROM_UPDATER_PACKAGE_PATH;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rom);
        // Cleared after the install so the cached answer is worked out again with the package
        // present.
        forgetRom();
        GarlezaPhotoActivity activity = openFirstMedia(new Intent("com.garleza.action.LAUNCH_GALLERY"));
        key(activity, KeyboardEventEnum.MENU);
        tapMenuRow(activity, MenuGalleryMediaItem.MenuGalleryMediaItemType.CREATE_DESCRIPTION);
        FragmentEditDescription edit = (FragmentEditDescription) screen(activity);
        edit.setTextContent("Low tide");
        Host.settle();
        // YES starts the write, NO leaves before its outcome is handled.
        edit.handleKeyEvent(KeyboardEventEnum.YES);
        edit.handleKeyEvent(KeyboardEventEnum.NO);
        // The write finishes outside the test's flow; it is polled every 100 ms, for up to five
        // seconds, until the comment reads back.
        for (int i = 0; i < 50 && !"Low tide".equals(GalleryUtilities.getComment(new File(holidays, "beach.jpg"))); i++) {
            Thread.sleep(100);
        }
        // Settle then delivers the write's outcome, which must leave the screen on the menu.
        Host.settle();
        assertEquals("Low tide", GalleryUtilities.getComment(new File(holidays, "beach.jpg")));
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof FragmentMenuGalleryMedia);
    }

    /** A thumbnail whose decoder, on a file that is no picture, waits before the cross icon until let go. */
    static class SlowCrossImage extends ImageViewCustom {
        /**
         * Counted down when a thread other than the main one reaches getResources.
         */
        final CountDownLatch waiting = new CountDownLatch(1);
        /**
         * Released by the test; until then, or for up to ten seconds, that thread is held.
         */
        final CountDownLatch go = new CountDownLatch(1);

        SlowCrossImage(Context context) {
            super(context);
        }

        @Override
        public Resources getResources() {
            // Only background threads are held, so main-thread work here never blocks.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                waiting.countDown();
                try {
                    go.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return super.getResources();
        }

        /**
         * True while the view's thr field holds a thread; the test polls it to know whether a
         * decode is running.
         */
        boolean decoding() throws ReflectiveOperationException {
            java.lang.reflect.Field thread = ImageViewCustom.class.getDeclaredField("thr");
            thread.setAccessible(true);
            return thread.get(this) != null;
        }
    }

    @Test
    public void aThumbnailDecodedJustBeforeTheNextIsAskedForIsShownWhole() throws Exception {
        // As on a phone, a file that is no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notes = new File(holidays, "notes.jpg");
        Files.write(notes.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        SlowCrossImage image = new SlowCrossImage(RuntimeEnvironment.getApplication());
        image.setImg(new ListItem("beach.jpg", new File(holidays, "beach.jpg").getPath(), "2000", 0));
        // The beach decode must finish before the second request; polled every 10 ms for up to
        // five seconds.
        for (int i = 0; i < 500 && image.decoding(); i++) {
            Thread.sleep(10);
        }
        assertFalse(image.decoding());

        // The beach is decoded and waits on the main thread to be shown when the notes are asked for.
        image.setImg(new ListItem("notes.jpg", notes.getPath(), "3000", 0));
        // The notes decode is now held on its way to the cross icon.
        assertTrue(image.waiting.await(10, TimeUnit.SECONDS));
        // Runs the main-thread work queued for the beach while the second decode is still held.
        shadowOf(Looper.getMainLooper()).idle();
        // Read before the release, so a recycle of this bitmap after the second decode would show
        // up in isRecycled.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        image.go.countDown();
        for (int i = 0; i < 500 && image.decoding(); i++) {
            Thread.sleep(10);
        }
        assertNotNull(shown);
        assertFalse(shown.isRecycled());
        // The shown bitmap must still be the whole beach picture, 40 pixels wide as written.
        assertEquals(40, shown.getWidth());
    }
}
