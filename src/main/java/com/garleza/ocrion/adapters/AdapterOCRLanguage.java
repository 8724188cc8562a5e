package com.garleza.ocrion.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.ocrion.OCRLanguageUtils.OCRLanguage;
import com.garleza.ocrion.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List of installed OCR languages; the current one gets a suffix both on screen and in its spoken
 * label.
 */
public class AdapterOCRLanguage extends ListAbstractAdapter {
	private ArrayList<OCRLanguage> installedLanguages = null;
	private OCRLanguage currentLanguage = null;

	public AdapterOCRLanguage(Context context, int itemLayout) {
		super(context, itemLayout);
	}

	public void setContent(ArrayList<OCRLanguage> installedLanguages, OCRLanguage currentLanguage) {
		this.installedLanguages = installedLanguages;
		this.currentLanguage = currentLanguage;
		// Sorts the caller's list in place, so adapter positions follow the sorted order, not the
		// order given.
		Collections.sort(installedLanguages);
		notifyDataSetChanged();
	}

	public OCRLanguage getOCRLanguage(int position) {
		// Positions past the real entries, including the trailing blank rows, give null.
		return position >= 0 && position < getRealCount() ? installedLanguages.get(position) : null;
	}

	/**
	 * Four languages give 34 rows; with no language the list stays empty rather than showing 30
	 * blanks.
	 */
	@Override
	public int getCount() {
		// Blank items are appended after the real entries
		return getRealCount() > 0 ? getRealCount() + 30 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Blank rows are read as an empty string.
		OCRLanguage language = getOCRLanguage(position);
		String labelRead = "";
		if (language != null) {
			labelRead = language.getLabelRead();
			// Index 1 of the selected-suffix array is the spoken form; getView uses index 0 for
			// the displayed one.
			if (language.equals(currentLanguage))
				labelRead += " " + mContext.getResources().getStringArray(R.array.garleza_ocrion_ocr_lang_menu_selected)[1];
		}
		return labelRead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Si la liste n'a pas encore été créée (c'est le premier affichage) ou alors si la taille
		// de lecture a changé alors on la recharge
		if (convertView == null) {
			// On crée une vue à partir du template de la liste
			convertView = mInflater.inflate(mItemLayout, null);
			// R.id.content_list_body représente le layout donné à la ligne de la liste
			holder = new ViewHolder();
			holder.content = (TextViewList) convertView.findViewById(R.id.content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row built for another text size is inflated again rather than reused.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				// On crée une vue à partir du template de la liste
				convertView = mInflater.inflate(mItemLayout, null);
				// R.id.content_list_body représente le layout donné à la ligne
				// de la liste
				holder = new ViewHolder();
				holder.content = (TextViewList) convertView.findViewById(R.id.content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);

				convertView.setTag(holder);
			}
		}

		OCRLanguage language = getOCRLanguage(position);
		if (language != null) {
			String label = language.getLabel();
			if (language.equals(currentLanguage))
				label += " " + mContext.getResources().getStringArray(R.array.garleza_ocrion_ocr_lang_menu_selected)[0];
			holder.content.setText(label);
			setStatesOnItem(holder.content);
		} else {
			// Blank rows are cleared and lose their item states, so a recycled row keeps no
			// earlier language.
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}
		return convertView;
	}

	@Override
	public int getRealCount() {
		return installedLanguages != null ? installedLanguages.size() : 0;
	}

	@Override
	public boolean isEmpty() {
		return getRealCount() == 0;
	}

	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}

}
