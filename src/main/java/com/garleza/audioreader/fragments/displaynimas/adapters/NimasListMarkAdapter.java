/*
 * Lists the reading marks given to setContent, followed by 30 blank padding rows. A page mark
 * shows as "Page. n", and a chapter mark shows the localized chapter word followed by its title.
 * getCount, getTitle and getItem depend on getRealCount, and getView recycles rows unless the
 * global text size has changed.
 */
package com.garleza.audioreader.fragments.displaynimas.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.displaynimas.utilities.Marks;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class NimasListMarkAdapter extends ListAbstractAdapter {
	private ArrayList<Marks> marks = new ArrayList<Marks>();

	public NimasListMarkAdapter(Context context, int itemLayout) {
		super(context,itemLayout);
	}


	public void setContent(ArrayList<Marks> marks) {
		this.marks = marks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// the list is padded with 30 blank rows after the real items
		return getRealCount() > 0 ? getRealCount() + 30 : 0;
	}
	
	public String getTitle(int position) {
		// If the first mark has id -1, every real row shows that first mark's title. Otherwise a
		// mark with id -10 is a chapter entry and any other id is a page entry; for example, a
		// mark with no_chapiter 12 shows "Page. 12". Padding positions return null.
		return position < getRealCount() ? 
				getRealCount() != 0 && marks.get(0).getId() != -1 ?
								(marks.get(position).getId() != -10 ?
									"Page. " + marks.get(position).getNo_chapiter() :
									mContext.getResources().getString(R.string.garleza_audioreader_speech_chapiter) + " " + marks.get(position).getTitle()) :
										marks.get(0).getTitle()
										: null;		
	}

	@Override
	public Object getItem(int position) {
		// Makes the same choice as getTitle, but page entries read "Page n" without the dot, and
		// padding positions give an empty string.
		return position < getRealCount() ?
				getRealCount() != 0 && marks.get(0).getId() != -1 ?
								(marks.get(position).getId() != -10 ?
									"Page " + marks.get(position).getNo_chapiter() :
									mContext.getResources().getString(R.string.garleza_audioreader_speech_chapiter) + " " + marks.get(position).getTitle()) :
										marks.get(0).getTitle()
										: "";		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_audioreader_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));

			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Rows inflated under an older text size are thrown away and rebuilt, so the new size
			// applies.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_audioreader_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);

				convertView.setTag(holder);
			}
		}

		String display = getTitle(position);
		holder.content.setText(display);
		
		return convertView;
	}

	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}

	@Override
	public int getRealCount() {
		int size = 0;
		// Catching everything makes a null marks list count as 0 rows.
		try {
				size = marks.size();
		} catch (Throwable e) {}
		return size;
	}

	@Override
	public boolean isEmpty() {
		return getRealCount() == 0;
	}

}
