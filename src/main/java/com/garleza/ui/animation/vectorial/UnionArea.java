/*
 * Combines areas so that a point counts as inside when any added area contains it, with adding and
 * testing guarded by the list's own lock. An empty union contains no point, and a null area is
 * refused.
 */
package com.garleza.ui.animation.vectorial;

import java.util.ArrayList;
import java.util.List;

public class UnionArea implements Area {

    private final List<Area> areas = new ArrayList<>();


    public void addArea(Area area) {
        if (area == null) {
            throw new NullPointerException("area MUSN'T be null !");
        }
        synchronized (areas) {
            areas.add(area);
        }
    }

    @Override
    public boolean inside(double x, double y) {
        boolean isInside = false;
        synchronized (areas) {
            for (Area area : areas) {
                if (area.inside(x, y)) {
                    isInside = true;
                    break;
                }
            }
        }
        return isInside;
    }
}
