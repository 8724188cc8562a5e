package com.garleza.extrazoom.settings.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garleza.extrazoom.R;
import com.garleza.extrazoom.SharedInformation;
import com.garleza.extrazoom.model.MovingStuff;
import com.garleza.extrazoom.model.MovingStuffType;
import com.garleza.extrazoom.settings.views.MovingStuffView;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every MovingStuffType for selection. Each row previews the stored moving stuff drawn with
 * that row's type.
 */
public class ShapesAdapter extends BaseAdapter
{
	/**
	 * List of moving stuff types to display on the fragment.
	 */
	private final List<MovingStuffType> movingStuffTypeList;

	/**
	 * Context environment in which this adapter operates.
	 */
	private final Context context;

	/**
	 * Class with utility methods to obtain information shared with the service.
	 */
	private SharedInformation sharedInformation;

	/**
	 * Creates a new instance of the adapter and generates the list of moving
	 * stuff types.
	 * 
	 * @param context
	 *            Context in which the moving stuff types are shown.
	 */
	public ShapesAdapter(final Context context)
	{
		// Is stored for future use
		this.context = context;

		// Generates default data
		this.movingStuffTypeList = new ArrayList<>();

		// Walks by order from the lowest, so rows appear as CIRCLE_EMPTY, CIRCLE_FILL,
		// SQUARE_EMPTY, SQUARE_FILL.
		for (MovingStuffType movingStuffType = MovingStuffType.getFirstMovingStuffType(); movingStuffType != null; movingStuffType = movingStuffType.getNextMovingStuffType())
			this.movingStuffTypeList.add(movingStuffType);

		// Create the shared information manager
		this.sharedInformation = new SharedInformation(context);
	}

	@Override
	public int getCount()
	{
		return this.movingStuffTypeList.size();
	}

	@Override
	public Object getItem(final int position)
	{
		return this.movingStuffTypeList.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		// Positions double as ids; the list never changes after construction.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		final ShapesAdapterHolder holder;

		// Only new rows are inflated and sized. Recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null)
		{
			// This view will display a moving stuff type

			final LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// This line inflates items on fragment
			convertView = inflater.inflate(R.layout.garleza_extra_zoom_fragment_shapes_item, null);
			holder = new ShapesAdapterHolder();
			holder.movingStuffTypeView = (MovingStuffView) convertView.findViewById(R.id.garleza_extra_zoom_fragment_shapes_item_bufferedimageview);

			Point actualScreenSize = UtilityBox.getScreenSize(this.context);
			// Half the smaller screen side, for example 540 on a 1080x1920 screen.
			int maxSize = (actualScreenSize.x > actualScreenSize.y ? actualScreenSize.y : actualScreenSize.x) / 2;
			holder.movingStuffTypeView.setImageViewDimension(maxSize, maxSize);

			convertView.setTag(holder);
		}
		else
			holder = (ShapesAdapterHolder) convertView.getTag();

		// The stored configuration is read for each row, and only its type is replaced for the
		// preview. Nothing is written back.
		final MovingStuff movingStuff = sharedInformation.readMovingStuff();
		movingStuff.setMovingStuffType(this.movingStuffTypeList.get(position));
		holder.movingStuffTypeView.setMovingStuff(movingStuff, true, -1);
		final StateListDrawable backgroundSelector = new StateListDrawable();

		// A negative state matches when the row is not pressed. The stored type's row shows the
		// highlight except while pressed, and every other row shows it only while pressed.
		if (this.sharedInformation.readMovingStuff().getMovingStuffType() == this.movingStuffTypeList.get(position))
			backgroundSelector.addState(new int[] { -android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#26a69a")));
		else
			backgroundSelector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#26a69a")));

		convertView.setBackground(backgroundSelector);
		return convertView;
	}

	/**
	 * View and UI component container for list items of type MovingStuffType.
	 */
	public static class ShapesAdapterHolder
	{
		/**
		 * UI component that displays the moving stuff type.
		 */
		public MovingStuffView movingStuffTypeView;
	}
}
