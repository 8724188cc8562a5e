/*
 * Builds a hand outline on a VectorialPaper and can attach a pinch motion to parts of it, once.
 * The constructor gets a path and its drawing settings from the paper, styles the path, and fills
 * it through createHand with points of the form x + size * fraction. pinchAnimate wraps chosen
 * path points in small circular areas. It asks the paper for a group per area linked to the path,
 * and gives each group two animation spans: first frame to midpoint, then midpoint to last frame,
 * the second requesting the opposite move of the first. The animated flag makes later pinchAnimate
 * calls do nothing.
 */
package com.garleza.ui.animation.util.preset;

import android.graphics.Color;
import android.util.Pair;

import com.garleza.ui.animation.vectorial.DrawInformation;
import com.garleza.ui.animation.vectorial.EllipseArea;
import com.garleza.ui.animation.vectorial.Path;
import com.garleza.ui.animation.vectorial.TransformGroupPoint2D;
import com.garleza.ui.animation.vectorial.UnionArea;
import com.garleza.ui.animation.vectorial.VectorialPaper;

public class PinchHand
{
    /**
     * Source of the path, its groups and its animation frames; kept because pinchAnimate calls it
     * again after construction.
     */
    private final VectorialPaper    vectorialPaper;
    
    /**
     * Origin and scale of the drawing: every point is x or y plus size times a fixed fraction, so
     * with size 0.5 at (0.1, 0.1) the fraction 0.6 lands on 0.1 + 0.5 * 0.6 = 0.4.
     */
    private final double            x,
                                    y,
                                    size;
    
    /**
     * Filled by createHand; pinchAnimate links every group to this path, so its points are what
     * the groups gather.
     */
    private final Path              path;
    private final DrawInformation   drawInformation;
    
    /**
     * Set once the animation groups exist, so pinchAnimate builds them at most once per instance.
     */
    private boolean                 animated;
    
    public PinchHand(final VectorialPaper vectorialPaper,
                     final double x,
                     final double y,
                     final double size)
    {
        super();
        
        this.vectorialPaper = vectorialPaper;
        
        this.x = x;
        this.y = y;
        this.size = size;
        
        // The paper returns the path together with its draw settings, read from the pair's first
        // and second.
        final Pair<Path, DrawInformation> pathAndDrawInformation = this.vectorialPaper.createPath();
        
        this.path = pathAndDrawInformation.first;
        this.drawInformation = pathAndDrawInformation.second;
        // Style is set before any point is added; 13 reaches the Paint as stroke width through
        // DrawInformation.applyToPaint.
        this.drawInformation.setStrokeWidth(13);
        this.drawInformation.setColor(Color.LTGRAY);
        
        // createHand reads x, y and size, so those fields must be assigned before this call.
        createHand();
        
        this.animated = false;
    }
    
    /**
     * The first moveTo starts the outline, traced in curves and lines; each later moveTo starts a
     * separate short stroke. The coordinates used here come back in pinchAnimate as area centres,
     * so moving a point here means changing its match there, or the group no longer catches it.
     */
    private void createHand()
    {
        this.path.moveTo(x + size * 0.6003330485026042, y + size * 0.7794086710611979);
        
        this.path.cubicTo(x + size * 0.42298085530598956, y + size * 0.610330098470052,
                          x + size * 0.4537885030110677, y + size * 0.4928912862141927,
                          x + size * 0.37385513305664064, y + size * 0.424593505859375);
        this.path.quadricTo(x + size * 0.43380518595377604, y + size * 0.32881006876627605,
                            x + size * 0.520399678548177, y + size * 0.508716328938802);
        this.path.cubicTo(x + size *  0.628642832438151, y + size * 0.6344841512044271,
                          x + size *  0.76269775390625, y + size * 0.49710886637369794,
                          x + size *  0.6094920857747396, y + size * 0.32214686075846355);
        
        this.path.lineTo(x + size * 0.5145711771647136, y + size * 0.13724319458007814);
        
        this.path.quadricTo(x + size * 0.49375523885091144, y + size * 0.023968836466471355,
                            x + size * 0.6128226725260416, y + size * 0.1572327677408854);
        
        this.path.quadricTo(x + size * 0.66736056, y + size * 0.228653895,
                            x + size * 0.721898448, y + size * 0.300075022);
        
        this.path.lineTo(x + size * 0.8309742228190105, y + size * 0.4429172770182292);
        
        // This stroke begins at the point that the auriculaire2 group grabs.
        this.path.moveTo(x + size * 0.7618651326497395, y + size * 0.34879964192708335);
        this.path.quadricTo(x + size *  0.8909242757161459, y + size * 0.3721208190917969,
                            x + size *  0.8959201049804687, y + size * 0.45874237060546874);
                            
        this.path.moveTo(x + size * 0.8792672729492188, y + size * 0.4071026102701823);
        this.path.quadricTo(x + size *  0.9250624593098958, y + size * 0.39294331868489585,
                            x + size *  0.9308909098307292, y + size * 0.5145466105143229);
                            
        this.path.moveTo(x + size * 0.9217318725585938, y + size * 0.44541600545247395);
        this.path.quadricTo(x + size * 0.9908409627278646, y + size * 0.47456746419270834,
                            x + size * 0.9325562540690104, y + size * 0.7794086710611979);
                            
        // The start and end of this stroke are the points grabbed by index2 and majeur2.
        this.path.moveTo(x + size * 0.6544546508789062, y + size * 0.40127232869466145);
        this.path.quadricTo(x + size * 0.6294754536946615, y + size * 0.4729016621907552,
                            x + size * 0.6502914428710938, y + size * 0.5486955769856771);
    }
    
    
    
    /**
     * Wraps one point in an EllipseArea whose box reaches 0.01 on each side, which is a circle of
     * radius 0.01 around it; a path point counts only if strictly closer than that. The radius is
     * not scaled by size, so with a small size nearby points may fall inside too.
     */
    private void add(final UnionArea unionArea,
                     final double x,
                     final double y)
    {
        unionArea.addArea(new EllipseArea(x - 0.01, y - 0.01,
                                          x + 0.01, y + 0.01));
    }
    
    public void pinchAnimate(final int initialFrameAbsolute,
                             final int finalFrameAbsolute)
    {
        // Keeps a repeat call from stacking a second set of groups on the same points.
        if (!this.animated)
        {
            this.animated = true;
            
            double localX, localY;
            int group;
            TransformGroupPoint2D anim;
            
            // Split between the two spans; for frames 0 and 25 it is 12.5, so it can be
            // fractional.
            final double middleFrame = (initialFrameAbsolute + finalFrameAbsolute) * 0.5;
            
            final UnionArea baseThenar = new UnionArea();
            
            // These five centres match control and end points of the first curves of the outline.
            add(baseThenar, x + size * 0.4537885030110677, y + size * 0.4928912862141927);
            add(baseThenar, x + size * 0.37385513305664064, y + size * 0.424593505859375);
            add(baseThenar, x + size * 0.43380518595377604, y + size * 0.32881006876627605);
            add(baseThenar, x + size * 0.520399678548177, y + size * 0.508716328938802);
            add(baseThenar, x + size *  0.628642832438151, y + size * 0.6344841512044271);
            
            // Creating the group, linking it to the path, then adding two spans is the sequence
            // repeated for every part below.
            group = this.vectorialPaper.createGroup(baseThenar);
            this.vectorialPaper.linkGroupToPath(group, this.path);
            anim = this.vectorialPaper.createAnimationFrameForGroup(group,
                                                                    initialFrameAbsolute, middleFrame);
            // The first half moves this part 0.01 size right and 0.04 size up; the next span asks
            // for the reverse offset.
            anim.translate(0.010 * this.size, -0.040 * this.size);
            
            anim = this.vectorialPaper.createAnimationFrameForGroup(group,
                                                                    middleFrame, finalFrameAbsolute);
            anim.translate(-0.010 * this.size, 0.040 * this.size);

            
            final UnionArea index = new UnionArea();
            
            // Centres are the end of the third curve and the points of the following lineTo and
            // both quadricTo calls.
            add(index, x + size * 0.6094920857747396, y + size * 0.32214686075846355);
            add(index, x + size * 0.5145711771647136, y + size * 0.13724319458007814);
            add(index, x + size * 0.49375523885091144, y + size * 0.023968836466471355);
            add(index, x + size * 0.6128226725260416, y + size * 0.1572327677408854);
            add(index, x + size * 0.66736056, y + size * 0.228653895);
            add(index, x + size * 0.721898448, y + size * 0.300075022);

            group = this.vectorialPaper.createGroup(index);
            this.vectorialPaper.linkGroupToPath(group, this.path);
            // Pivot for the index rotation, in the same x + size * fraction form as the points.
            localX = x + size * 0.708159892;
            localY = y + size * 0.375035985;
            anim = this.vectorialPaper.createAnimationFrameForGroup(group, 
                                                                    initialFrameAbsolute,
                                                                    middleFrame);
            // Turns the index by 0.2 * PI radians, 36 degrees, around the pivot for the first
            // half; the second span uses the negative angle.
            anim.rotate(localX, localY, 0.2 * Math.PI);
            anim = this.vectorialPaper.createAnimationFrameForGroup(group,
                                                                    middleFrame,
                                                                    finalFrameAbsolute);
            anim.rotate(localX, localY, -0.2 * Math.PI);

            
            final UnionArea index2 = new UnionArea();
            // Each of the next three groups holds a single stroke end and moves it by a small
            // offset and back.
            add(index2, x + size * 0.6544546508789062, y + size * 0.40127232869466145);
            group = this.vectorialPaper.createGroup(index2);
            this.vectorialPaper.linkGroupToPath(group, this.path);
            anim = this.vectorialPaper.createAnimationFrameForGroup(group, 
                                                                    initialFrameAbsolute,
                                                                    middleFrame);
            anim.translate(size * 0.005828451, size * 0.047475281);
            anim = this.vectorialPaper.createAnimationFrameForGroup(group,
                                                                    middleFrame,
                                                                    finalFrameAbsolute);
            anim.translate(size * -0.005828451, size * -0.047475281);


            final UnionArea majeur2 = new UnionArea();
            add(majeur2, x + size * 0.6502914428710938, y + size * 0.5486955769856771);
            group = this.vectorialPaper.createGroup(majeur2);
            this.vectorialPaper.linkGroupToPath(group, this.path);
            anim = this.vectorialPaper.createAnimationFrameForGroup(group, 
                                                                    initialFrameAbsolute,
                                                                    middleFrame);
            anim.translate(size * -0.011656952, size * -0.01665802);
            anim = this.vectorialPaper.createAnimationFrameForGroup(group,
                                                                    middleFrame,
                                                                    finalFrameAbsolute);
            anim.translate(size * 0.011656952, size * 0.01665802);
            

            final UnionArea auriculaire2 = new UnionArea();
            add(auriculaire2, x + size * 0.7618651326497395, y + size * 0.34879964192708335);
            group = this.vectorialPaper.createGroup(auriculaire2);
            this.vectorialPaper.linkGroupToPath(group, this.path);
            anim = this.vectorialPaper.createAnimationFrameForGroup(group, 
                                                                    initialFrameAbsolute,
                                                                    middleFrame);
            // The largest single-point offset, 0.0416 size to the left, goes to the stroke start
            // held by auriculaire2.
            anim.translate(size * -0.041631978, size * -0.00416448);
            anim = this.vectorialPaper.createAnimationFrameForGroup(group,
                                                                    middleFrame,
                                                                    finalFrameAbsolute);
            anim.translate(size * 0.041631978, size * 0.00416448);
        }
    }
    
    
    
}
