/*
 * Settings screen that stacks every moving-stuff type in vertical bands over a drawable
 * background, and sets the tapped type on the model. draw splits the view height evenly among the
 * types, draws each one centred horizontally, and registers each band as a clickable area keyed by
 * the type's order. clikOnArea passes that id to MovingStuffType.getMovingStuffType and stores the
 * result on the model.
 */
package com.garleza.extrazoom.settings.old;

import android.app.WallpaperManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.garleza.extrazoom.R;
import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.extrazoom.model.MovingStuffType;
import com.garleza.ui.BufferedImageView;
import com.garleza.utilities.Debug;

/**
 * A screen to choose a new shape
 */
public class ScreenShape extends Screen {

    public ScreenShape() {
        super(R.string.garlezaExtraZoomShapeTitle);
    }


    @Override
    public void clikOnArea(int id, SettingsActivity activity, MovingStuff movingStuff) {
        MovingStuffType movingStuffType = MovingStuffType.getMovingStuffType(id);
        movingStuff.setMovingStuffType(movingStuffType);
        Debug.println("movingStuffType=", movingStuffType);
        Log.d("ScreenShape", "Moving Stuff Type = " + movingStuffType);
    }

    @Override
    public void draw(BufferedImageView imageView, MovingStuff movingStuff) {
        Canvas canvas = imageView.getCanvasBuffer();
        Paint paint = imageView.getPaintBuffer();
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        WallpaperManager wallpapermanager = WallpaperManager.getInstance(imageView.getContext());
        Drawable wallpaperDrawable = imageView.getContext().getResources().getDrawable(R.drawable.airplane);

        if (wallpaperDrawable != null) {

            // Stretches the background to the whole view before the shapes are drawn over it.
            wallpaperDrawable.setBounds(0, 0, width, height);
            wallpaperDrawable.draw(canvas);

            Log.d("ScreenShape", "Wallpaper info : " + wallpapermanager.getWallpaperInfo());

        }

        Debug.println(width, "x", height);
        int nbMovingStuffType = MovingStuffType.values().length;
        MovingStuffType movingStuffType = MovingStuffType.getFirstMovingStuffType();
        // With a 480x800 view and 4 types, each band is 200 px tall, shapes are min(480,200)=200
        // px, and x=(480-200)>>1=140 centres them; rows left over from the integer division stay
        // unused at the bottom.
        int typeHeight = height / nbMovingStuffType;
        int size = Math.min(width, typeHeight);
        int rColor = movingStuff.getMainColor();
        int rBorderColor = movingStuff.getBorderColor();
        int y = 0;
        int x = (width - size) >> 1;
        for (int i = 0; i < nbMovingStuffType; i++) {
            // save and restore undo each translate, so every shape is positioned from the canvas
            // origin and not from the previous one.
            canvas.save();
            canvas.translate(x, y);
            movingStuffType.drawStuff(canvas, paint, size, rColor, rBorderColor);
            // The area spans the full width of the band, so a tap anywhere in the row selects the
            // type; areas are added again on each draw, which is harmless because getAreaID
            // returns the first match.
            addArea(0, y, width, y + typeHeight, movingStuffType.getOrder());
            canvas.restore();
            y += typeHeight;
            movingStuffType = movingStuffType.getNextMovingStuffType();
        }
    }

}
