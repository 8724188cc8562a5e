/*
 * Shows a drop-down menu input as a row whose text comes from the value at the selected index, and
 * draws a downward triangle at the top-left corner. Binding posts UP_UPDATE to the inner handler,
 * so the text is set later on its looper.
 */
package com.garleza.browser.promptGeneric.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import com.garleza.browser.promptGeneric.MenuListInput;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.Debug;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

public class MenuListInputView extends TextView {

	private final EventManager eventManager = new EventManager() ; 
	
	private MenuListInput menuListInput ;
	private TextPaint paint ;
	
	public MenuListInputView(Context context) {
	    super(context);
	}

	void update(){
		if ( menuListInput == null ){
			setText("") ;
			return ;
		}
		// The selected value is read fresh on each update, so calling fireUpdate after the
		// selection changes refreshes the row.
		setText(Debug.createMessage("##", menuListInput.getValue(menuListInput.getSelectedIndex()))) ;
	}
	
	public void fireUpdate(){
		final Message message = eventManager.obtainMessage(EventManager.UP_UPDATE) ;
		eventManager.sendMessage(message) ;
	}
	
	public void setMenuListInput(MenuListInput menuListInput){
		this.menuListInput = menuListInput ;
		fireUpdate() ;
	}
	

	@Override
	public void draw(Canvas canvas) {
	    super.draw(canvas) ;
		
		if ( menuListInput != null ) {
			// The paint is created once and reused; its colour is reset for each pass.
			if ( paint == null ){
				paint = new TextPaint() ;
				paint.setTypeface(Typeface.DEFAULT_BOLD) ;
			}
			
			paint.setColor(GarlezaThemeUtils.getBackgroundColor(getContext())) ;
			paint.setStyle(Paint.Style.FILL) ;
			float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 
					TextSizeWrapper.getTextSize(0), UtilityBox.getScreenMetrics(getContext())) ;
			paint.setTextSize(textSize) ;
			Paint.FontMetrics fontMetrics = paint.getFontMetrics() ;
			// Same geometry as the checkbox row: width is 110% of the "##" width and height is
			// 101% of the font line height, and the background-coloured fill spans 1.2 times that
			// width.
			float width = paint.measureText("##") * 1.1f ;
			float height = ( fontMetrics.bottom - fontMetrics.top ) * 1.01f ;
			canvas.drawRect(0, 0, width * 1.2f, height, paint) ;

			paint.setColor(GarlezaThemeUtils.getForegroundColor(getContext())) ;
			width = width * 0.9f ;
			// Three vertices: the top edge runs from the corner to 90% of the measured width, and
			// the apex sits at mid-width on the bottom. vertexCount 6 counts floats, so one
			// triangle is drawn; the paint is still in FILL style.
			float[] points = { 0,0,
								width,0,
								width / 2f, height } ;
			canvas.drawVertices(Canvas.VertexMode.TRIANGLES, 6, points, 0, null, 0, null, 0, null, 0, 0, paint);
		}
	}

	private class EventManager extends Handler {
		final static int UP_UPDATE = 0 ;
		
		@Override
		public void handleMessage(Message message) {
			switch ( message.what ) {
			case UP_UPDATE:
				update() ;
				break ;
			}
		}
	}
	
	
}
