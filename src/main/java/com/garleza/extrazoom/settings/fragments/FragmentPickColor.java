/*
 * Builds a dialog from the title, palette, selected colour and column count stored in its
 * arguments, fills a grid with one square swatch per colour, and on a tap hands the colour and the
 * title resource to the listener before closing. Passing the title back lets one listener serve
 * several pickers.
 */
package com.garleza.extrazoom.settings.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garleza.extrazoom.R;

/** Dialog showing a grid of colours; the picked one goes to the listener with the dialog's title. */
public class FragmentPickColor extends DialogFragment {

	public interface OnColorSelectedListener {
		void onColorSelected(int color, int titleRes);
	}

	private OnColorSelectedListener listener;

	/**
	 * The title, colours, selection and column count go into the arguments bundle; the listener
	 * must be set on the instance, and while it is null a tap only dismisses.
	 */
	public static FragmentPickColor newInstance(int titleRes, int[] colors, int selected, int columns) {
		FragmentPickColor fragment = new FragmentPickColor();
		Bundle args = new Bundle();
		args.putInt("title", titleRes);
		args.putIntArray("colors", colors);
		args.putInt("selected", selected);
		args.putInt("columns", columns);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int title = getArguments().getInt("title");
		final int[] colors = getArguments().getIntArray("colors");
		final int selected = getArguments().getInt("selected");
		Dialog dialog = new Dialog(getActivity());
		dialog.setTitle(title);
		dialog.setContentView(R.layout.garleza_extra_zoom_fragment_pick_color);
		GridView grid = (GridView) dialog.findViewById(R.id.garlezaExtraZoomFragmentPickColorGridView);
		grid.setNumColumns(getArguments().getInt("columns"));
		grid.setAdapter(new BaseAdapter() {
			public int getCount() { return colors.length; }
			public Object getItem(int position) { return colors[position]; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				View swatch = convertView != null ? convertView : new View(parent.getContext());
				// 64 density-independent pixels converted to pixels, so 128 px on a screen of
				// density 2.
				int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
				swatch.setLayoutParams(new GridView.LayoutParams(size, size));
				swatch.setBackgroundColor(colors[position]);
				// Clearing the description for other colours matters because a recycled view may
				// carry the mark of its previous position; every swatch equal to the selected
				// colour is marked.
				swatch.setContentDescription(colors[position] == selected ? "selected" : null);
				return swatch;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onColorSelected(colors[position], title);
				}
				dismiss();
			}
		});
		return dialog;
	}
}
