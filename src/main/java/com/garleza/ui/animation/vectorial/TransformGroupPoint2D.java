/*
 * Plays a list of translations and rotations on a point group over a frame window that starts at
 * frameStart and lasts frameDuration. Each update applies every transformation, scaled by the
 * share of the window that has passed since the previous update. Once an update reaches frameEnd,
 * the shares add up to one, so the group has moved by the full amounts. initialize rewinds the
 * window but does not restore the group's points.
 */
package com.garleza.ui.animation.vectorial;

import java.util.ArrayList;
import java.util.List;

public class TransformGroupPoint2D {

    private final GroupPoint2D groupPoint2D;
    private final double frameStart, frameEnd;
    private double frameLast;
    private final double frameDuration;
    private final List<Transformation> transformations;

    public TransformGroupPoint2D(GroupPoint2D groupPoint2D, double frameStart, double frameDuration) {
        this.groupPoint2D = groupPoint2D;
        this.frameStart = frameStart;
        this.frameEnd = frameStart + frameDuration;
        this.frameLast = frameStart;
        this.frameDuration = frameDuration;
        this.transformations = new ArrayList<>();
    }

    private void add(Transformation transformation) {
        synchronized (transformations) {
            transformations.add(transformation);
        }
    }

    public void translate(double tx, double ty) {
        add(new Translation(tx, ty));
    }

    public void rotate(double xo, double yo, double deltaTheta) {
        add(new Rotation(xo, yo, deltaTheta));
    }

    public void initialize() {
        frameLast = frameStart;
    }

    public boolean updateTransformation(double currentFrame) {
        boolean toContinue = true;
        // Frames earlier than the last one leave the group untouched and keep the animation alive.
        // Once frameLast has reached frameEnd, later frames return false. A zero duration never
        // reaches the division, because frameLast already equals frameEnd.
        if (currentFrame < frameLast || frameLast >= frameEnd) {
            if (!(currentFrame < frameLast)) {
                toContinue = false;
            }
        } else {
            // Example: with start 10, duration 20, last 10 and current 15, the share is 0.25. A
            // later frame 35 is clamped to 30 and gives 0.75.
            double frameAdvance = (Math.min(currentFrame, frameEnd) - frameLast) / frameDuration;
            synchronized (transformations) {
                for (Transformation transformation : transformations)
                    transformation.apply(groupPoint2D, frameAdvance);
            }
            // Stored unclamped, so after frame 35 in the example above the next call returns
            // false.
            frameLast = currentFrame;
        }
        return toContinue;
    }


    static abstract class Transformation {
        abstract void apply(GroupPoint2D groupPoint2D, double frameAdvance);
    }


    static class Rotation extends Transformation {
        private double x, y, angle;

        Rotation(double x, double y, double angle) {
            this.x = x;
            this.y = y;
            this.angle = angle;
        }

        @Override
        void apply(GroupPoint2D groupPoint2D, double frameAdvance) {
            groupPoint2D.rotate(x, y, angle * frameAdvance);
        }
    }


    static class Translation extends Transformation {
        private double x, y;

        Translation(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        void apply(GroupPoint2D groupPoint2D, double frameAdvance) {
            groupPoint2D.translate(x * frameAdvance, y * frameAdvance);
        }
    }
}
