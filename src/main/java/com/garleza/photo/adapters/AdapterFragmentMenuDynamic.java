/*
 * Adapter that shows a list of named elements, each carrying either an attached object or an info
 * string, and marks one chosen position. Displayed text comes from getView, which prefixes the
 * chosen row with an asterisk. getItem returns the text for a position and appends a resource
 * string for the chosen row. Row views are rebuilt whenever the global text size from
 * TextSizeWrapper differs from the size stored in their holder.
 */
package com.garleza.photo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.photo.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.List;

public class AdapterFragmentMenuDynamic extends ListAbstractAdapter
{

    /**
     * Only one of object and info is set, depending on which constructor is used; the other stays
     * null.
     */
    public static class ElementAdapterFragmentMenuDynamic
     {
        private String displayName = null ;
        private String info = null ;
        private Object object = null ;

        public ElementAdapterFragmentMenuDynamic(String displayName , Object object)
        {
            this.displayName = displayName ;
            this.object = object ;
        }
        public ElementAdapterFragmentMenuDynamic(String displayName , String info)
        {
            this.displayName = displayName ;
            this.info = info ;
        }

        /**
         * Returns the same value as getDisplayName; getItem builds its per-position text from it.
         */
        public String getAudioName()
        {
            return displayName ;
        }
        public String getDisplayName()
        {
            return displayName ;
        }

        public void setDisplayName( String displayName )
        {
            this.displayName = displayName ;
        }

        public String getInfo()
        {
            return info ;
        }

        public Object getObject()
        {
            return object;
        }
    }

    private final List<ElementAdapterFragmentMenuDynamic> allItems;
    private final Context context;
    private final String title ;
    private final int itemSelected ;

    private static final String TAG = AdapterFragmentMenuDynamic.class.getSimpleName();


    ////////////////////////////////////////////////////////////////////////

    // Constructeur
    ////////////////////////////////////////////////////////////////////////
    public AdapterFragmentMenuDynamic( List<ElementAdapterFragmentMenuDynamic> all_items , String title , Context context , int item_selected)
    {
        super(context, R.layout.garleza_photo_content_list_item ) ;

        // Only the reference is stored, so later changes to the caller's list, or to the list
        // returned by getList, show up in the adapter.
        this.allItems = all_items;

        this.context = context ;
        this.title = title ;
        // Compared with each position; a value outside the list range, such as -1, marks no row.
        this.itemSelected = item_selected ;
    }

    ////////////////////////////////////////////////////////////////////////
    // GET Item Count
    ////////////////////////////////////////////////////////////////////////
    @Override
    public int getRealCount()
    {
        // A null list counts as zero rows.
        return allItems != null ? allItems.size() : 0 ;
    }

    ////////////////////////////////////////////////////////////////////////
    // GET Item
    ////////////////////////////////////////////////////////////////////////
    @Override
    public Object getItem(int position)
    {
        // The resource string is appended with no separator; with itemSelected 2, position 2 gives
        // the name followed directly by that string. No bounds check is done here, unlike getView
        // and getElement.
        return (position == this.itemSelected)
                ? allItems.get(position).getAudioName() + context.getString( R.string.garleza_photo_t2s_item_selected )
                : allItems.get(position).getAudioName();
    }

    /////////////////////////////////////////////////////////////////////////
    // GET View for Item
    ////////////////////////////////////////////////////////////////////////
    @Override
    public View getView ( int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // A new view is built when no recycled view is given, or below when the recycled view's
        // stored size no longer matches the current size.
        if (convertView == null)
        {
            convertView = mInflater.inflate(mItemLayout, null );
            holder = new ViewHolder();

            holder.content = (TextViewList) convertView.findViewById(R.id.garleza_photo_content_list_body);

            holder.content.setTextSize( TextSizeWrapper.getTextSize(0) );
            holder.textSize = TextSizeWrapper.getTextSize(0);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();

            // With a holder built at 20f and a current size of 24f, a fresh view is inflated, so
            // recycled rows never keep a stale font size.
            if( holder.textSize != TextSizeWrapper.getTextSize(0))
            {
                convertView = mInflater.inflate(mItemLayout, null );
                holder = new ViewHolder();

                holder.content = (TextViewList) convertView.findViewById(R.id.garleza_photo_content_list_body);

                holder.content.setTextSize( TextSizeWrapper.getTextSize(0) );
                holder.textSize = TextSizeWrapper.getTextSize(0);

                convertView.setTag(holder);
            }
        }

        String strItem = "" ;

        // Positions past the end of the list get an empty string.
        if( position < this.allItems.size() )
        {
            strItem = allItems.get(position).getDisplayName() ;

            // For the chosen row, a name such as "Photos" is shown as "* Photos".
            if( position == this.itemSelected )
                strItem = "*" + " " + strItem ;
        }

        holder.content.setText( strItem ) ;

        return convertView;
    }

    ////////////////////////////////////////////////////////////////////////
    // GET Title
    ////////////////////////////////////////////////////////////////////////
    public String getTitle()
    {
        return this.title ;
    }

    ////////////////////////////////////////////////////////////////////////
    // GET List Item
    ////////////////////////////////////////////////////////////////////////
    public List<ElementAdapterFragmentMenuDynamic> getList()
    {
        return allItems;
    }

    public ElementAdapterFragmentMenuDynamic getElement(int position)
    {
        // Returns null for negative or too-large positions instead of throwing.
        return ( position >= 0 && position < allItems.size() ) ? allItems.get(position) : null ;
    }

    ////////////////////////////////////////////////////////////////////////
    // HOLDER
    ////////////////////////////////////////////////////////////////////////
    static class ViewHolder
    {
        TextViewList content ;
        /**
         * Size applied when the holder was built, compared in getView to detect changes.
         */
        float textSize = 0.0f ;
    }

}
