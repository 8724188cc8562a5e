package com.garleza.mails.fragments.accounts.setup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.mails.R;
import com.garleza.mails.fragments.accounts.setup.AccountData.TARGET_FIELD;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

/**
 * Display a (name + data) list of features about an AccountData,
 * Example : a label followed by its value
 */
public class AdapterSetupAccount extends ListAbstractAdapter {

    /* VARIABLES */
    
	// Data
	protected AccountData accountData;

	// Index Converter
	protected TARGET_FIELD[] indexToTarget = null;

    /* CONSTRUCTOR */
    
	/**
	 * Constructor
	 * @param c Context
	 * @param resId the item layout
	 * @param accountData the data to show
	 * @param indexToTarget the field shown at each position
	 */
    public AdapterSetupAccount(Context c, int resId, AccountData accountData, TARGET_FIELD[] indexToTarget) {
    	super(c, resId);
    	this.accountData = accountData;	
    	
    	initData(indexToTarget);
    }
    
    
    public AdapterSetupAccount(Context c, AccountData accountData, TARGET_FIELD[] indexToTarget) {
    	this(c, R.layout.content_form_type, accountData, indexToTarget);
    }
    
    
    /* METHODS */
    
    protected void initData(TARGET_FIELD[] indexToTarget) {
    	this.indexToTarget = indexToTarget;
    }
    
    /**
     * Gets the theorical number of items : 
     * Real count plus padding items, or 0 if data not set
     */
    @Override
	public int getCount() {
    	// This adds 30 padding rows after the real ones, e.g. 5 fields give 35 rows and 0 fields
    	// give 0. getTargetType maps the padding positions to NOTHING.
    	return (getRealCount() > 0) ? getRealCount() + 30 : 0;
	}

    @Override
	public Object getItem(int position) {
        	// The spoken text of a row is the read label, a space, then the read data.
        	return getReadLabel(position) + " " + getReadData(position);
	}
    
	/**
     * Get a View that displays the data at the specified position in the data set.
     * Or simply returns all internal view if it's already created 
     */
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
    	
        if (convertView == null) {
            
        	convertView = mInflater.inflate(mItemLayout, null);
            
            // Creates a ViewHolder and store references to the two children views
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.content_form_label);
            holder.input = (TextView) convertView.findViewById(R.id.content_form_input);

            holder.label.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.input.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0); //store text size for comparison
            
            convertView.setTag(holder);
            
        } else {
        	
        	// Get the ViewHolder back to get fast access to the TextViews.
        	holder = (ViewHolder) convertView.getTag();
        	
        	// If text size have changed, we need to reset the items, because they might have been reused
        	if (holder.textSize != TextSizeWrapper.getTextSize(0)){
        		// A recycled view built with an older text size is rebuilt rather than resized.
        		convertView = mInflater.inflate(mItemLayout, null);
                
                // Creates a ViewHolder and store references to the two children views
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.content_form_label);
                holder.input = (TextView) convertView.findViewById(R.id.content_form_input);

                holder.label.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.input.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0); //store text size for comparison
                
                convertView.setTag(holder);
        	}
        }
        
        // Bind the data efficiently with the holder.
        String txtLabel = getDisplayLabel(position);
        
        // The submit row shows only its label, with a leading space and button styling.
        if (getTargetType(position) == TARGET_FIELD.SUBMIT) {
        	
        	txtLabel = " " + txtLabel;
        	
        	// Style it as Garleza Button
            GarlezaThemeUtils.setGarlezaButtonStyle(mContext, holder.label);
        	
            // Hide the data
            removeStatesOnItem(holder.input);
            holder.input.setVisibility(View.GONE);
            
        } else {
        	
        	// Real rows get their states; padding rows have them removed.
        	if (position < getRealCount()){
        		setStatesOnItem(holder.label);
        		setStatesOnItem(holder.input);
        	} else {
        		removeStatesOnItem(holder.label);
        		removeStatesOnItem(holder.input);
        	}
        		
            // A recycled view may come from the submit row, which hid its input.
            holder.input.setVisibility(View.VISIBLE);
        }
        
        holder.label.setText(txtLabel);
        holder.input.setText(getDisplayData(position));
        
        return convertView;

    }

    
	@Override
	public int getRealCount() {
		// indexToTarget must be set before the list asks for its count.
		return indexToTarget.length;
	}
	

    /**
     * Gets the item display label by its position
     * @param position The item position
     * @return The label
     */
    public String getDisplayLabel(int position) {
    	// Every label array, including the one for NOTHING used by padding rows, needs at least
    	// two elements. Index 0 is displayed and index 1 is spoken.
    	return getStringArray(position)[0];
	}
    
    
    
    /**
     * Gets the item read label by its position
     * @param position The item position
     * @return The label
     */
    public String getReadLabel(int position) {
    	return getStringArray(position)[1];
	}
    
    
    /**
     * Gets the item data by its position
     * @param position The item position
     * @return The data
     */
    public String getDisplayData(int position) {
    	return accountData.getDisplayData(getTargetType(position));
	}
    
    /**
     * Gets the item data by its position
     * @param position The item position
     * @return The data
     */
    public String getReadData(int position) {
    	return accountData.getReadData(getTargetType(position));
	}

    
    /**
     * Return the type by the value of the field.
     * @param position The position to inspect
     * @return the type hosted there
     */
    public TARGET_FIELD getTargetType(int position) {
    	// Positions outside the field array, padding rows included, map to NOTHING instead of
    	// throwing.
    	return (position >= 0 && position < indexToTarget.length) ?
    			indexToTarget[position] : TARGET_FIELD.NOTHING;
    }
    
    
    /**
     * Get the String Array from ID
     * @param position the position
     * @return the string array
     */
    protected String[] getStringArray(int position){
    	return mContext.getResources().getStringArray(accountData.getLabelID(getTargetType(position)));
    }
    
    
    /**
     * A ViewHolder class optimize the use of the list
     */
    static class ViewHolder {
    	
    	TextView label;
        TextView input;
        /**
         * This holds the size the views were built with; getView compares it to detect a text size
         * change.
         */
        float textSize = 0;
        
        public ViewHolder(){}
    }
}
