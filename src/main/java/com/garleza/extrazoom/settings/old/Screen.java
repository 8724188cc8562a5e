/*
 * Base for a settings screen that draws itself into a buffered image view and maps touch points
 * back to rectangles registered while drawing. Subclasses call addArea from draw, and a click is
 * resolved by getAreaID and then handed to clikOnArea with the matched id.
 */
package com.garleza.extrazoom.settings.old;

import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.ui.BufferedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic screen class, that can be drawn and handle clicks
 */
public abstract class Screen {

    private final int title;
    /**
     * Read and written only while holding its own lock.
     */
    private final List<ScreenArea> areas;

    public Screen(int title) {
        this.title = title;
        this.areas = new ArrayList<ScreenArea>();
    }

    public final int getTitle() {
        return title;
    }

    public final void addArea(int minX, int minY, int maxX, int maxY, int id) {
        synchronized (areas) {
            areas.add(new ScreenArea(minX, minY, maxX, maxY, id));
        }
    }

    /**
     * Returns the id of the first registered area that contains the point, so on overlap the
     * earliest added area wins; -1 when no area matches.
     */
    public final int getAreaID(int x, int y) {
        synchronized (areas) {
            for (ScreenArea area : areas) {
                if (area.inside(x, y)) {
                    return area.getID();
                }
            }
        }
        return -1;
    }

    public abstract void draw(BufferedImageView imageView, MovingStuff movingStuff);

    public abstract void clikOnArea(int id, SettingsActivity activity, MovingStuff movingStuff);

}
