/*
 * Holds editable vector paths with their drawing settings, point groups built from those paths,
 * and frame-windowed transformations on the groups, and serves both as an animation and as a touch
 * handler. On each frame, animate advances every transformation and then draws all paths. A touch
 * picks a path point under the finger and moves it as the finger drags, in coordinates normalised
 * to a centred square; releasing logs every path. Groups reach paths only through the points that
 * refreshGroups collects, and it runs after each path or group change.
 */
package com.garleza.ui.animation.vectorial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.garleza.ui.BufferedImageView;
import com.garleza.ui.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public class VectorialPaper implements View.OnTouchListener, Animation {

    private final List<Pair<Path, DrawInformation>> paths;
    private final List<GroupPoint2D> groups;
    private final List<TransformGroupPoint2D> transforms;
    private Point2D point;
    private final List<VectorialPaperListener> listners;
    private BufferedImageView bufferedImageView;


    public VectorialPaper() {
        paths = new ArrayList<>();
        groups = new ArrayList<>();
        transforms = new ArrayList<>();
        listners = new ArrayList<>();
    }

    public Pair<Path, DrawInformation> createPath() {
        Pair<Path, DrawInformation> infoPath;
        synchronized (paths) {
            paths.add(infoPath = new Pair<>(new Path(), new DrawInformation()));
        }
        // Regathers group points so that groups not linked to a path also take the new path's
        // points.
        refreshGroups();
        return infoPath;
    }

    /**
     * Group indexes handed out earlier no longer refer to anything after this, while listeners are
     * kept.
     */
    public void clearPaper() {
        synchronized (paths) {
            paths.clear();
        }
        synchronized (groups) {
            groups.clear();
        }
        synchronized (transforms) {
            transforms.clear();
        }
    }

    public void draw(Canvas canvas, Paint paint, int canvasWidth, int canvasHeight) {
        synchronized (paths) {
            for (Pair<Path, DrawInformation> path : paths) {
                path.second.applyToPaint(paint);
                path.first.draw(canvas, paint, canvasWidth, canvasHeight);
                int pointColor = path.second.getPointColor();
                // A point color of 0 skips drawing the path's points.
                if (pointColor != 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(pointColor);
                    path.first.drawPoints(canvas, paint, canvasWidth, canvasHeight);
                }
            }
        }
    }

    /**
     * Returns the group's position in the list, which linkGroupToPath and
     * createAnimationFrameForGroup take back. An index past the list size makes groups.get throw.
     */
    public int createGroup(Area area) {
        int indexGroup;
        synchronized (groups) {
            GroupPoint2D groupPoint2D = new GroupPoint2D(area);
            indexGroup = groups.size();
            groups.add(groupPoint2D);
        }
        refreshGroups();
        return indexGroup;
    }

    public void linkGroupToPath(int indexGroup, Path path) {
        synchronized (groups) {
            groups.get(indexGroup).setInformation(path);
        }
        refreshGroups();
    }

    public TransformGroupPoint2D createAnimationFrameForGroup(int indexGroup, double frameStart, double frameEnd) {
        GroupPoint2D groupPoint2D;
        synchronized (groups) {
            groupPoint2D = groups.get(indexGroup);
        }
        // Converts the end frame into the duration that TransformGroupPoint2D expects.
        TransformGroupPoint2D transformGroupPoint2D = new TransformGroupPoint2D(groupPoint2D, frameStart, frameEnd - frameStart);
        synchronized (transforms) {
            transforms.add(transformGroupPoint2D);
        }
        return transformGroupPoint2D;
    }

    /**
     * Locks groups before paths, the only nested order in this class, so no two callers take them
     * in opposite orders. An unlinked group collects points from every path; a linked one collects
     * only from its own path.
     */
    private void refreshGroups() {
        synchronized (groups) {
            synchronized (paths) {
                for (GroupPoint2D group : groups) {
                    group.clearPoints();
                    for (Pair<Path, DrawInformation> pathPair : paths) {
                        Object assignedPath = group.getInformation();
                        if (assignedPath == null || assignedPath == pathPair.first)
                            group.collectPoints(pathPair.first);
                    }
                }
            }
        }
    }

    @Override
    public final void initialize() {
        synchronized (transforms) {
            for (TransformGroupPoint2D transform : transforms) {
                transform.initialize();
            }
        }
        synchronized (listners) {
            for (VectorialPaperListener listner : listners) {
                listner.vectorialPaperInitialized(VectorialPaper.this);
            }
        }
    }

    @Override
    public boolean animate(double currentFrame, Canvas canvas, Paint paint, int bitmapWidth, int bitmapHeight) {
        boolean animating = false;
        synchronized (transforms) {
            for (TransformGroupPoint2D transform : transforms) {
                // True while at least one transformation is still running; paths are drawn even
                // after all have ended.
                animating |= transform.updateTransformation(currentFrame);
            }
        }
        draw(canvas, paint, bitmapWidth, bitmapHeight);
        return animating;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        bufferedImageView = (BufferedImageView) v;
        int bitmapWidth = bufferedImageView.getImageViewWidth();
        int bitmapHeight = bufferedImageView.getImageViewHeight();
        // Maps the touch into a centred square. Example: a 300x200 view gives a 200 square offset
        // by 50 horizontally, so a touch at x 150 becomes 100, stored as 0.5.
        int squareSize = Math.min(bitmapWidth, bitmapHeight);
        double x = event.getX() - ((bitmapWidth - squareSize) >> 1);
        double y = event.getY() - ((bitmapHeight - squareSize) >> 1);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            point = null;
            synchronized (paths) {
                for (Pair<Path, DrawInformation> infoPath : paths) {
                    // The first path that reports a point under the touch wins.
                    point = infoPath.first.pointUnder(x, y, squareSize, squareSize);
                    if (point != null)
                        break;
                }
            }
        } else if (point != null) {
            // Every later event, including the release, writes the normalised position into the
            // picked point.
            point.x = x / squareSize;
            point.y = y / squareSize;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            synchronized (paths) {
                for (Pair<Path, DrawInformation> infoPath : paths) {
                    infoPath.first.printPath();
                }
            }
        }
        // Consumes every event so the view keeps delivering the rest of the gesture.
        return true;
    }
}
