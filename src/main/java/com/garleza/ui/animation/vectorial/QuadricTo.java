/*
 * Describes a quadratic curve segment of a vector path, keeping a control point and an end point
 * in two slots of the base element's point storage. When it is appended to an Android Path, the
 * stored coordinates are fractions of the drawing size: they are scaled by width and height and
 * passed to quadTo. printPath logs the segment as a source-like call.
 */
package com.garleza.ui.animation.vectorial;

import com.garleza.utilities.Debug;

public class QuadricTo extends PathElement {


    public QuadricTo() {
        super(2);
    }

    public QuadricTo(double controlX, double controlY, double endX, double endY) {
        this();
        controlPoint(controlX, controlY);
        endPoint(endX, endY);
    }

    public Point2D controlPoint() {
        return point(0);
    }

    public void controlPoint(double controlX, double controlY) {
        point(0, controlX, controlY);
    }

    public Point2D endPoint() {
        return point(1);
    }

    public void endPoint(double endX, double endY) {
        point(1, endX, endY);
    }

    @Override
    public void appendToAndroidPath(android.graphics.Path androidPath, int width, int height) {
        Point2D controlPoint = controlPoint();
        // Example: a control x of 0.25 on a 400-wide bitmap gives 100.
        float controlX = (float) (controlPoint.x * width);
        float controlY = (float) (controlPoint.y * height);
        Point2D endPoint = endPoint();
        float endX = (float) (endPoint.x * width);
        float endY = (float) (endPoint.y * height);
        androidPath.quadTo(controlX, controlY, endX, endY);
    }

    @Override
    public void printPath() {
        Point2D controlPoint = controlPoint();
        Point2D endPoint = endPoint();
        Debug.println("\nthis.path.quadricTo(" , controlPoint.x , ", " , controlPoint.y , " , " , endPoint.x , ", " , endPoint.y , ");");
    }
}
