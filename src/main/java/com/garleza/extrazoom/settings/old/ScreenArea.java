package com.garleza.extrazoom.settings.old;

/**
 * A rectangle of a Screen (bounds included) that answers clicks with its id.
 */
class ScreenArea {

    private final int minX;
    private final int minY;
    private final int maxX;
    private final int maxY;
    private final int id;

    ScreenArea(int minX, int minY, int maxX, int maxY, int id) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.id = id;
    }

    boolean inside(int x, int y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    int getID() {
        return id;
    }
}
