/*
 * Walks from the parameters home to the floating button's own settings activity, changes shape,
 * size and colour there, then restores the defaults. Each change is checked against the stored
 * settings, the preview bitmap and the overlay window's width. The helpers follow each click with
 * Host.settle, so the next lookup sees the screen that the click led to. Native graphics mode
 * makes bitmaps hold real pixels, which the colour checks read.
 */
package com.garleza.extrazoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.extrazoom.model.MovingStuffType;
import com.garleza.extrazoom.settings.SettingsActivity;
import com.garleza.extrazoom.settings.utils.Utils;
import com.garleza.settings.GarlezaParametersActivity;
import com.garleza.ui.BufferedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigureButtonTest {

    /** Taps the settings row "garleza_settings_" + row on the menu shown. */
    private static void tap(SkeletonActivity activity, String row) {
        FragmentScreenListMenu menu = (FragmentScreenListMenu) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
        // Rows are matched by their string-array resource id, so the lookup works whatever order
        // the menu lists them in. A missing row fails the test instead of clicking the wrong one.
        int id = activity.getResources().getIdentifier("garleza_settings_" + row, "array", activity.getPackageName());
        int[] rows = menu.getAdapter().listElements;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == id) {
                menu.onItemClick(null, null, i, i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    private static void click(AdapterView<?> list, int position) {
        // Converts an adapter position to a child index: if the first visible position is 0,
        // position 3 is child 3, and a scrolled list shifts that by its first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        Host.settle();
    }

    /** The back key, as Activity.onBackPressed does it (Robolectric's shadow of it only finishes). */
    private static void back(SettingsActivity settings) {
        // The assertion fails if the back stack was empty, since there would then be no earlier
        // screen to return to.
        assertTrue(settings.getFragmentManager().popBackStackImmediate());
        Host.settle();
    }

    /**
     * Reads the settings afresh through a new SharedInformation on each call, so every check sees
     * what was last written.
     */
    private static MovingStuff stored() {
        return new SharedInformation(RuntimeEnvironment.getApplication()).readMovingStuff();
    }

    /**
     * Samples the middle of the preview bitmap, for example pixel (50, 50) in a 100x100 one.
     */
    private static int centrePixel(ImageView preview) {
        Bitmap bitmap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * From the settings' zoom row: pick a filled shape, grow the size (the floating button follows), pick the main
     * colour, then restore the defaults.
     */
    @Test
    public void shapeSizeColourAndDefaults() {
        Context app = RuntimeEnvironment.getApplication();
        ServiceMovingStuff button = Host.bindable(ServiceMovingStuff.class);
        Robolectric.buildService(ServiceCaptureEvents.class).create();
        GarlezaParametersActivity parameters = Host.startHome(GarlezaParametersActivity.class);
        // Three rows lead down to the button's settings. The last one starts an activity by
        // intent, and that intent must resolve to SettingsActivity before the activity is built
        // from it.
        tap(parameters, "setting_home_zoom_android_interactions");
        tap(parameters, "zoom_android_interactions_extrazoom");
        tap(parameters, "zoom_android_interactions_extrazoom_settings");
        Intent intent = shadowOf(parameters).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Host.settle();
        AdapterView<?> menu = settings.findViewById(R.id.garlezaExtraZoomFragmentSettingsListView);

        click(menu, 0);
        // Grid position 3 must select the filled square shape.
        click((AdapterView<?>) settings.findViewById(R.id.garlezaExtraZoomFragmentShapesGridView), 3);
        assertEquals(MovingStuffType.SQUARE_FILL, stored().getMovingStuffType());
        menu = settings.findViewById(R.id.garlezaExtraZoomFragmentSettingsListView);
        // Records the current size so the plus button's effect can be checked as a step of exactly
        // 5.
        int size = stored().getSize();

        click(menu, 1);
        settings.findViewById(R.id.garlezaExtraZoomFragmentSizesButtonPlus).performClick();
        Host.settle();
        assertEquals(size + 5, stored().getSize());
        View overlay = null;
        // Scans the window manager's views and keeps the last BufferedImageView. That view is then
        // treated as the floating overlay, and it is checked again after the reset.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            overlay = window.getClass() == BufferedImageView.class ? window : overlay;
        }
        assertEquals(size + 5, overlay.getLayoutParams().width);
        // The preview is drawn again in its resized buffer.
        assertEquals(stored().getMainColor(), centrePixel(settings.findViewById(R.id.garlezaExtraZoomFragmentSizesMovingStuffView)));
        back(settings);

        // Row 2 opens the colours. Picking cell 2 in the picker dialog must store
        // Utils.getColors(app)[2] as the main colour and redraw the preview in it.
        click((AdapterView<?>) settings.findViewById(R.id.garlezaExtraZoomFragmentSettingsListView), 2);
        settings.findViewById(R.id.garlezaExtraZoomFragmentColorsMainButton).performClick();
        Host.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        click((AdapterView<?>) picker.findViewById(R.id.garlezaExtraZoomFragmentPickColorGridView), 2);
        int colour = Utils.getColors(app)[2];
        assertEquals(colour, stored().getMainColor());
        assertEquals(colour, centrePixel(settings.findViewById(R.id.garlezaExtraZoomFragmentColorsMovingStuffView)));
        back(settings);

        // Row 3 asks for confirmation. Its positive button must reset the shape to CIRCLE_EMPTY
        // and the size and main colour to a fresh MovingStuff's values; the overlay width must
        // follow and the button must keep moving.
        click((AdapterView<?>) settings.findViewById(R.id.garlezaExtraZoomFragmentSettingsListView), 3);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        MovingStuff defaults = new MovingStuff(app);
        assertEquals(MovingStuffType.CIRCLE_EMPTY, stored().getMovingStuffType());
        assertEquals(defaults.getSize(), stored().getSize());
        assertEquals(defaults.getMainColor(), stored().getMainColor());
        assertEquals(defaults.getSize(), overlay.getLayoutParams().width);
        assertTrue(button.isStuffMoving());
    }
}
