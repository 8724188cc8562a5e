/*
 * Callback told when a VectorialPaper restarts its animation through initialize.
 */
package com.garleza.ui.animation.vectorial;

public interface VectorialPaperListener {

    public void vectorialPaperInitialized(VectorialPaper paper);
}
