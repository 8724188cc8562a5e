/*
 * Root frame layout of the call screen overlay that shrinks its measured height to fit its contact
 * text and hide button.
 */
package com.garleza.callscreen;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garleza.main.R;

public class CallScreenView extends FrameLayout
{
    private Point displaySize;

    public CallScreenView(Context context)
    {
        super(context);
    }

    public CallScreenView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CallScreenView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        View contactView = findViewById( R.id.garleza_main_callscreen_contact_info_contact );
        // Finds the hide button by the id CallScreenService gives it.
        View keyboardView = findViewById( 89352975 );
        
        int realHeigth = 0;
        if( contactView != null && keyboardView != null )
        {
            // Uses heights from the previous layout pass, so the first measure sees zero and keeps
            // the given spec.
            realHeigth = contactView.getHeight() + keyboardView.getHeight();
        }
        // A sum of 200 + 120 = 320, below a 1920 display height, gives an exact height of 320 in
        // the original mode; setDisplaySize must be called before such a pass.
        super.onMeasure( widthMeasureSpec, realHeigth > 0 && realHeigth < displaySize.y ? MeasureSpec.makeMeasureSpec( realHeigth, MeasureSpec.getMode( heightMeasureSpec ) ) : heightMeasureSpec );
    }

    public void setDisplaySize(Point displaySize)
    {
        this.displaySize = displaySize;
    }

}
