/*
 * Shows one media file at a time, taken from a Uri, a single path, or a list of gallery paths with
 * a current position, and reacts to the navigation keys. show decodes the current file, or draws
 * an icon for videos and unreadable media, then sets the title and can speak the name. step moves
 * the position and calls show again. onResume drops the current path when the static itemDeleted
 * flag was set while another screen was on top. In Uri mode paths stays empty, so stepping and the
 * menu do nothing.
 */
package com.garleza.photo.fragments.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.camera.FragmentImageExpo;
import com.garleza.photo.R;
import com.garleza.photo.adapters.AdapterMenuGalleryMedia;
import com.garleza.photo.util.ExifUtils;
import com.garleza.photo.util.GalleryUtilities;
import com.garleza.photo.util.ListItem;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The image viewer: one file or Uri shown for another app (view mode), or the media of a gallery
 * folder stepped through with UP and DOWN. It speaks each file's name and description; MENU opens
 * the media menu, YES plays a video or, in pick mode, hands the file back to the calling app.
 */
public class FragmentNewExpoImage extends FragmentImageExpo {

    /** Set by FragmentDeleteImage once the shown file is deleted: the viewer drops it when it comes back. */
    public static boolean itemDeleted = false;

    private final List<String> paths = new ArrayList<String>();
    /**
     * Index into paths; it becomes -1 once the last path is removed, and currentPath then returns
     * null.
     */
    private int position = 0;
    /**
     * Non-null selects Uri mode, in which currentPath is always null.
     */
    private Uri uri = null;
    private boolean viewMode = false;
    private boolean pickMode = false;

    public FragmentNewExpoImage(String path, boolean viewMode) {
        paths.add(path);
        this.viewMode = viewMode;
    }

    public FragmentNewExpoImage(Uri uri) {
        this.uri = uri;
        this.viewMode = true;
    }

    /**
     * Keeps each item's realElement in list order; a current path not in the list gives indexOf
     * -1, clamped to the first item.
     */
    public FragmentNewExpoImage(String currentPath, List list, boolean pickMode) {
        for (Object item : list) {
            paths.add(((ListItem) item).realElement);
        }
        position = Math.max(0, paths.indexOf(currentPath));
        this.pickMode = pickMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on creation so a flag left from an earlier viewer is not applied here.
        itemDeleted = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Shows the media silently when the view is built; onResume shows it again and speaks.
        show(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (itemDeleted) {
            itemDeleted = false;
            // Removes the current path and clamps the position: 3 paths at position 2 leave 2
            // paths at position 1, and one path leaves an empty list at position -1.
            if (position < paths.size()) {
                paths.remove(position);
            }
            position = Math.min(position, paths.size() - 1);
        }
        // With nothing left to show, the previous image stays on screen.
        if (!paths.isEmpty() || uri != null) {
            show(true);
        }
    }

    private String currentPath() {
        return uri == null && position >= 0 && position < paths.size() ? paths.get(position) : null;
    }

    /** Shows the current media, its name as title, and speaks the name and description. */
    private void show(boolean speak) {
        final String path = currentPath();
        Bitmap bitmap = null;
        String name;
        String spoken;
        if (uri != null) {
            name = uri.getLastPathSegment();
            spoken = name;
            try {
                // Decoded at full size, unlike files; any exception while opening or decoding ends
                // in the cross icon below.
                InputStream in = parent.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                bitmap = null;
            }
        } else if (path == null) {
            // Without a Uri or a valid position nothing changes, not even the title.
            return;
        } else {
            name = new File(path).getName();
            spoken = name;
            if (GalleryUtilities.isVideo(path)) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.garleza_photo_play_icon);
            } else {
                bitmap = decode(path);
                // EXIF orientations 6, 3 and 8 are turned by 90, 180 and 270 degrees.
                final int orientation = GalleryUtilities.isJpeg(path) ? ExifUtils.retrieveExifOrientation(path) : 0;
                imageView.setRotation(orientation == 6 ? 90 : orientation == 3 ? 180 : orientation == 8 ? 270 : 0);
                final String comment = GalleryUtilities.getComment(path);
                // A blank description is not spoken; otherwise it follows the name after a comma.
                if (comment.trim().length() > 0) {
                    spoken = name + ", " + comment;
                }
            }
        }
        if (bitmap == null) {
            // A media that cannot be read shows the cross icon.
            bitmap = BitmapFactory.decodeResource(getResources(), R.raw.garleza_photo_icone_croix);
        }
        imageView.setImageBitmap(bitmap);
        setTitle(name, name, true);
        if (speak) {
            launchAudioTask(52, spoken, true, true);
        }
    }

    /** A photo scaled down by powers of two to at most 2048 pixels a side. */
    private static Bitmap decode(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. For 6000x4000 the loop tries 1 (6000) and 2
        // (3000), stops at 4, and decodes about 1500x1000. An unreadable file leaves negative
        // bounds, so the loop is skipped and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void step(int delta) {
        final int next = position + delta;
        // Refused with a vibration in Uri mode and past either end of the list, such as UP at
        // position 0.
        if (uri == null && next >= 0 && next < paths.size()) {
            position = next;
            show(true);
        } else {
            vibrate();
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        final String path = currentPath();
        switch (event) {
            case UP:
                step(-1);
                return;
            case DOWN:
                step(1);
                return;
            case YES:
                // In pick mode YES returns the file as a file Uri to the calling activity and
                // closes it; otherwise it acts only on videos.
                if (path != null && pickMode) {
                    parent.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
                    parent.finish();
                } else if (path != null && GalleryUtilities.isVideo(path)) {
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentVideoPlayer(Uri.fromFile(new File(path))), true);
                }
                return;
            case MENU:
                // Opens only for a file still on disk, telling the menu whether it is the only
                // path and whether the viewer is in view mode.
                if (path != null && new File(path).exists()) {
                    final AdapterMenuGalleryMedia adapter = new AdapterMenuGalleryMedia(path, parent.getApplicationContext(), parent.isBlindMode);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                            new FragmentMenuGalleryMedia(adapter, path, paths.size() == 1, true, viewMode), true);
                }
                return;
            default:
                super.handleKeyEvent(event);
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.UP)
                .addKey(FragmentKeyboard.KeyboardEventEnum.DOWN).addKey(FragmentKeyboard.KeyboardEventEnum.MENU).buildAsList();
    }
}
