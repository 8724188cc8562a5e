/*
 * Adapter for a gallery list that runs in one of two modes. In mode 102 a background thread groups
 * all media paths by parent path into folder rows with photo and video counts. In mode 103 it
 * takes the files of one named folder from a base list. The constructor seeds the list with a
 * single mode 107 loading row. initList then starts ThreadSearchMedias, which builds the real list
 * and posts it with what 101 to HandlerSearchMedias; the handler swaps the list in, calls
 * notifyDataSetChanged and tells the fragment set by setFragment. getView renders rows and
 * rebuilds them when the text size changes, and getItem builds a spoken text per row.
 */
package com.garleza.photo.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.photo.R;
import com.garleza.photo.fragments.gallery.FragmentGalleryMediasList;
import com.garleza.photo.util.GalleryUtilities;
import com.garleza.photo.util.ListItem;
import com.garleza.photo.util.MediaStoreUtility;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AdapterGalleryMediasList extends ListAbstractAdapter
{
    // Members
    private FragmentGalleryMediasList fragmentGalleryMediasList = null ;
    /**
     * Source of folders in mode 103; the thread edits the lists reachable from it in place when it
     * removes missing files.
     */
    private final ArrayList<ListItem> baseList;
    private String title = null ;
    private String folderName = null ;
    private Context context = null ;
    /**
     * Replaced wholesale by the handler when the search thread finishes; until then it holds only
     * the loading row.
     */
    private ArrayList<ListItem> list = null ;
    private boolean blindMode ;
    public final int mode;
    /**
     * Incremented only when a holder is built on first inflation; holders rebuilt after a text
     * size change keep id 0.
     */
    private int viewHolderCount = 0 ;
    private List<String> fileFilter = null ;
    private boolean lowRamDevice ;
    /**
     * -1 means not yet computed; see getAdjustSize.
     */
    private int adjustSizeCache = -1 ;

    private static final String TAG = AdapterGalleryMediasList.class.getSimpleName();

    // View holder
    static class ViewHolder
    {
        TextViewList imageName ;
        TextViewList imageDescription ;
        ImageViewCustom imageItem ;
        float textSize = 0.0f ;
        int id = 0 ;
    }

    // Constructeur
    public AdapterGalleryMediasList( Context context, int modeList , String titleList , String folderName , List<ListItem> baseList, boolean blindMode)
    {
        super(context, R.layout.garleza_photo_content_list_gallery );

        this.context = context ;
        this.mode = modeList ;
        this.title = titleList ;
        this.folderName = folderName ;
        this.blindMode = blindMode ;
        this.list = new ArrayList<ListItem>() ;

        // Check if the device is low on RAM
        this.lowRamDevice = true;
        // Defaults to true and is only queried on API 19 and above, so older devices are treated
        // as low on RAM; each image view receives this flag.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            this.lowRamDevice = am.isLowRamDevice();
        }

        if( baseList != null )
        {
            // The cast requires an ArrayList; any other List type throws ClassCastException here.
            this.baseList = (ArrayList<ListItem>) baseList ;
        }
        else
        {
            this.baseList = null ;
        }

        // Mode 102 uses the first loading string and mode 103 the second. The row has mode 107, so
        // getView and getItem treat it as text only.
        if( this.mode == 102)
        {
            this.list.add( new ListItem( this.context.getResources().getStringArray( R.array.garleza_photo_gallery_loading_files)[0], "", "", 107 ) ) ;
        }
        else if( this.mode == 103 )
        {
            this.list.add( new ListItem( this.context.getResources().getStringArray( R.array.garleza_photo_gallery_loading_files)[1], "", "", 107 ) ) ;
        }
    }

    public void setFragment( FragmentGalleryMediasList f )
    {
        this.fragmentGalleryMediasList = f ;
    }

    /**
     * Passes a null folder and base list. The filter entries are path suffixes, matched
     * case-insensitively by the search thread.
     */
    public AdapterGalleryMediasList( Context context, int modeList , String titleList , boolean blindMode , String[] filefilter )
    {
        this( context , modeList , titleList , null , null, blindMode );

        if( filefilter != null )
        {
            this.fileFilter = Arrays.asList( filefilter ) ;
        }
    }

    /**
     * Each call starts a new thread. The handler is created on the calling thread, which must have
     * a Looper, and handleMessage runs there.
     */
    public void initList()
    {
        // Init Thread
        ThreadSearchMedias thr = new ThreadSearchMedias( new HandlerSearchMedias() , this.context , this.folderName ) ;
        thr.start();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        AdapterGalleryMediasList.ViewHolder holder = null ;

        if ( convertView == null )
        {
            Log.e( TAG, "NEW HOLDER" );

            // Inflate
            if( this.mode == 102 )
            {
                convertView = mInflater.inflate( R.layout.garleza_photo_content_list_gallery2 , null ) ;
            }
            else if( this.mode == 103 )
            {
                convertView = mInflater.inflate( R.layout.garleza_photo_content_list_gallery , null );
            }

            holder = new AdapterGalleryMediasList.ViewHolder();
            holder.id = ++this.viewHolderCount ;

            holder.textSize = TextSizeWrapper.getTextSize(0) ;

            // Clamps the size used by the text views to 80. With a global size of 96 the views get
            // 80, while the holder then stores 96, so the comparison at the rebuild check does not
            // fire on every reuse.
            if ( holder.textSize >= 80.0f) { holder.textSize = 80.0f ; } ;

            // Bind to layout
            if( UtilityBox.isGarlezaRom(context) || mode == 102 )
            {
                holder.imageName = (TextViewList) convertView.findViewById(R.id.garleza_photo_image_name);
                holder.imageName.setTextSize( holder.textSize ) ;
            }

            if( this.mode == 102 )
            {
                holder.imageDescription = (TextViewList) convertView.findViewById(R.id.garleza_photo_image_description);
                holder.imageDescription.setTextSize( holder.textSize ) ;
            }

            holder.imageItem = (ImageViewCustom) convertView.findViewById(R.id.garleza_photo_image);

            // Init value icon
            holder.imageItem.setLowRamDevice( this.lowRamDevice );

            // Keep the unclamped size to detect later changes
            holder.textSize = TextSizeWrapper.getTextSize(0) ;


            convertView.setTag(holder);
        }
        else
        {
            Log.e( TAG, "RE-USE HOLDER" );

            holder = (ViewHolder) convertView.getTag();

            // Rebuilds the row only when the global size has changed since the holder was built.
            if( holder.textSize != TextSizeWrapper.getTextSize( 0 ) )
            {
                if( this.mode == 102 )
                {
                    convertView = mInflater.inflate( R.layout.garleza_photo_content_list_gallery2, null );
                }
                else if( this.mode == 103 )
                {
                    convertView = mInflater.inflate( R.layout.garleza_photo_content_list_gallery, null );
                }

                // Repeats the first-inflation binding, but without assigning an id.
                holder = new ViewHolder();

                holder.textSize = TextSizeWrapper.getTextSize( 0 );

                if( holder.textSize >= 80.0f) { holder.textSize = 80.0f ; } ;

                // Bind to layout
                if( UtilityBox.isGarlezaRom(context) || mode == 102 )
                {
                    holder.imageName = (TextViewList) convertView.findViewById(R.id.garleza_photo_image_name);
                    holder.imageName.setTextSize( holder.textSize ) ;
                }

                if( this.mode == 102 )
                {
                    holder.imageDescription = (TextViewList) convertView.findViewById(R.id.garleza_photo_image_description);
                    holder.imageDescription.setTextSize( holder.textSize ) ;
                }

                holder.imageItem = (ImageViewCustom) convertView.findViewById(R.id.garleza_photo_image);

                // Init value icon
                holder.imageItem.setLowRamDevice( this.lowRamDevice );

                // Keep the unclamped size to detect later changes
                holder.textSize = TextSizeWrapper.getTextSize(0);

                // Save the new holder
                convertView.setTag(holder);
            }
        }

        // Clear
        holder.imageItem.setImageAlpha(255);

        // Null list or out-of-range position leads to the else branch, which blanks the row.
        if( this.list != null && position < this.list.size() )
        {
            if( mode == 102 )
            {
                setStateOnItems( convertView , holder ) ;

                holder.imageName.setText( list.get(position).displayElement );
                holder.imageDescription.setText( formatCountItems( list.get(position).subElements, false ) ) ;

                // A folder whose display text is exactly "Camera" gets the camera icon before any
                // mode check.
                if( list.get(position).displayElement.equals( "Camera" )  )
                {
                    holder.imageItem.setImageResource( R.raw.garleza_photo_icone_camera );
                }
                else if( list.get(position).mode == 108  && list.get(position).realElement == null )
                {
                    holder.imageItem.setImageResource( R.raw.garleza_photo_icone_dossier_warning );
                    holder.imageDescription.setText( "" ) ;
                }
                else if( list.get(position).mode == 107 )
                {
                    holder.imageItem.setImageResource( R.raw.garleza_photo_icone_dossier_warning );
                }
                else
                {
                    holder.imageItem.setImageResource( R.raw.garleza_photo_icone_dossier );
                }
            }
            else if( this.mode == 103 )
            {
                setStateOnItems( convertView , holder ) ;

                // Minimum size is the text size plus getAdjustSize; with density 2 and text size
                // 30 that is 30 + 466 = 496 pixels.
                holder.imageItem.setMinimumWidth( (int) TextSizeWrapper.getTextSize( 0 ) + this.getAdjustSize()  );
                holder.imageItem.setMinimumHeight( (int) TextSizeWrapper.getTextSize( 0 ) + this.getAdjustSize()  );

                // Loading rows show no image, only the name, and only if the name view was bound.
                if( list.get(position).mode == 107 )
                {
                    holder.imageItem.setVisibility( View.GONE );

                    if( holder.imageName != null )
                    {
                        holder.imageName.setText( list.get(position).displayElement );
                    }
                }
                else
                {
                    StringBuilder strName = new StringBuilder( list.get(position).displayElement ) ;

                    // Add comment if needed
                    if( GalleryUtilities.isPhoto( list.get(position).realElement ) )
                    {
                        // The comment is read on every bind and cached on the item, where getItem
                        // reuses it. Null and empty comments both produce the no-description
                        // suffix.
                        list.get(position).comment = GalleryUtilities.getComment( list.get(position).realElement ) ;

                        if( list.get(position).comment == null )
                        {
                            strName.append(" - ").append(context.getResources().getString( R.string.garleza_photo_t2s_for_media_no_description ));
                        }
                        else if( list.get(position).comment.equals("") )
                        {
                            strName.append(" - ").append(context.getResources().getString( R.string.garleza_photo_t2s_for_media_no_description )) ;
                        }
                        else
                        {
                            strName.append(" - ").append(list.get(position).comment);
                        }
                    }

                    // When blindMode is off, the name view is hidden but still receives the text.
                    if( ! this.blindMode )
                    {
                        if( holder.imageName != null )
                        {
                            holder.imageName.setVisibility( View.GONE );
                            holder.imageName.setText( strName.toString() );
                        }
                    }

                    holder.imageItem.setImg( this.list.get(position));
                }
            }
        }
        else
        {
            // Blanks whichever text views were bound and makes the image transparent.
            if( holder.imageName != null ) { holder.imageName.setText(""); } ;

            if( this.mode == 102 ) { holder.imageDescription.setText(""); } ;

            holder.imageItem.setImageAlpha( 0 ) ;
        }

        return convertView;
    }


    /**
     * Calls the superclass setStatesOnItem on the row and on each bound child; which children
     * exist depends on mode and the ROM check.
     */
    private void setStateOnItems(View convertView, ViewHolder holder )
    {
        // Apply the item states to the views
        if( convertView != null ) { setStatesOnItem(convertView); };

        if( holder.imageName != null ) { setStatesOnItem(holder.imageName); };
        if( holder.imageDescription != null ) { setStatesOnItem(holder.imageDescription); };
        if( holder.imageItem != null ) { setStatesOnItem(holder.imageItem); };
    }

    private int getAdjustSize()
    {
        // A positive cached value is reused. A computed value of 0 is not cached and is recomputed
        // on each call.
        if( this.adjustSizeCache > 0 )
        {
            return this.adjustSizeCache ;
        }

        // Compute
        DisplayMetrics metrics = context.getResources().getDisplayMetrics() ;

        // With density 3 the result is 3 * 700 / 3 = 700; with density 2 it is 1400 / 3 = 466.67,
        // truncated to 466.
        this.adjustSizeCache = (int) (( metrics.density * 700f ) / 3f ) ;

        return this.adjustSizeCache ;
    }

    /**
     * Builds a count text from ListItem.getMediasCount. The first count takes the photo plural and
     * the second the video plural, and a zero count is left out. With 3 and 1 and more set, the
     * result is "3 ", the photo word, a space, " ", the "and" word, " ", then "1 " and the video
     * word. getView passes false, which drops the "and" part; getItem passes true. Both counts
     * zero give an empty string.
     */
    private String formatCountItems( ArrayList<ListItem> subElements , final boolean more )
    {
        StringBuilder builder = new StringBuilder() ;

        Pair<Integer, Integer> medias = ListItem.getMediasCount( subElements ) ;

        if( medias.first > 0 )
        {
            builder.append(medias.first).append( " " ).append( context.getResources().getQuantityString( R.plurals.garleza_photo_photo , medias.first ) ).append( " " );
        }

        if( medias.second > 0 )
        {
            if( more && medias.first > 0 )
            {
                builder.append( " " ).append( context.getString( R.string.garleza_photo_t2s_utility_and)).append( " " ) ;
            }

            builder.append( medias.second ).append( " " ).append( context.getResources().getQuantityString( R.plurals.garleza_photo_video , medias.second ) ) ;
        }

        return builder.toString() ;
    }

    public ArrayList<ListItem> getList()
    {
        return list;
    }

    @Override
    public int getRealCount()
    {
        return list != null ? list.size() : 0 ;
    }

    @Override
    public boolean isEmpty()
    {
        // The loading or empty-gallery row counts, so the adapter is only empty after deleteList
        // or an empty result.
        return getRealCount() == 0 ;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the spoken text for a row, or an empty string for an out-of-range position or a
        // null list.
        String text = "" ;

        if( this.list != null && position < this.list.size() )
        {
            StringBuilder spokenText = new StringBuilder() ;

            if( this.mode == 102 )
            {
                if( position >= 0 && position < this.list.size() )
                {
                    spokenText.append(this.list.get(position).displayElement);
                    // For example, a folder row gives its display text, ", ", then the counts
                    // joined with the "and" word.
                    spokenText.append( ", " ).append( formatCountItems( this.list.get(position).subElements, true ) ) ;
                }
            }
            else if( this.mode == 103 )
            {
                if( position >= 0 && position < this.list.size() )
                {
                    // Loading rows return their display text directly; a null text becomes an
                    // empty string.
                    if( this.list.get(position).mode == 107 )
                    {
                        return ( this.list.get(position).displayElement == null )
                                ? ""
                                : this.list.get(position).displayElement ;
                    }

                    // Reads and caches the comment only if getView has not already done so.
                    if( this.list.get(position).comment == null )
                    {
                        this.list.get(position).comment = GalleryUtilities.getComment( this.list.get( position ).realElement ) ;
                    }

                    String ch = this.list.get(position).comment ;

                    // Videos get only the video prefix and the name. Photos also get the comment:
                    // an empty comment gives the no-description text, a non-empty one is followed
                    // by a comma, and a comment still null after the second read adds nothing. A
                    // photo commented "Beach" gives the photo prefix, ", Beach," and then the
                    // name.
                    if( GalleryUtilities.isVideo( this.list.get( position ).realElement ) )
                    {
                        spokenText.append( context.getResources().getString( R.string.garleza_photo_t2s_for_media_video )).append( ", " );
                    }
                    else
                    {
                        spokenText.append( context.getResources().getString( R.string.garleza_photo_t2s_for_media_photo )).append( ", " );

                        if( this.list.get(position).comment == null )
                        {
                            ch = GalleryUtilities.getComment( this.list.get( position ).realElement ) ;
                        }

                        if( ch != null && ch.equals( "" ) )
                        {
                            spokenText.append( context.getResources().getString( R.string.garleza_photo_t2s_for_media_no_description ) ).append(" , ");
                        }
                        else if( ch != null )
                        {
                            spokenText.append( ch ).append(",");
                        }
                    }

                    spokenText.append(this.list.get(position).displayElement);
                }
            }

            Log.d(TAG, "getItem : t2s >" + spokenText.toString() + "<" );

            text = spokenText.toString();
        }

        return text ;
    }

    /**
     * Indexes list by the argument and returns that item's sub-elements; an out-of-range value
     * throws.
     */
    public ArrayList<ListItem> getList( int folderMode )
    {
        return this.list.get( folderMode ).subElements ;
    }

    public void deleteList()
    {
        // After this, getRealCount reports zero, getView blanks rows and getItem returns an empty
        // string.
        this.list = null ;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }
    public ListItem getElement( int position )
    {
        return ( position < this.list.size() && position >= 0 ) ? this.list.get( position ) : null ;
    }

    public String getTitle()
    {
        return this.title ;
    }

    public String getTitle( boolean showElementCount )
    {
        // With title "Albums" and 5 rows this gives "Albums (5)"; the loading or empty-gallery row
        // is counted too.
        return showElementCount ? getTitle() + " (" + this.list.size() + ")" : getTitle() ;
    }

    // Handler receiving the media list from the search thread
    class HandlerSearchMedias extends Handler
    {
        @Override
        public void handleMessage( Message msg )
        {
            // Only what 101 is handled. It replaces the list reference with the thread's list, so
            // any list previously returned by getList is no longer the one shown.
            if( msg.what == 101 )
            {
                list = (ArrayList<ListItem>) msg.obj ;

                notifyDataSetChanged();

                if( fragmentGalleryMediasList != null )
                {
                    fragmentGalleryMediasList.adapterReady();
                }
            }
        }
    }

    // Thread searching the medias to display
    class ThreadSearchMedias extends Thread
    {
        private final HandlerSearchMedias handler ;
        private final Context context ;
        private final String folderName ;

        public ThreadSearchMedias( HandlerSearchMedias handler , Context context , String folderName )
        {
            this.handler = handler ;
            this.context = context ;
            this.folderName = folderName ;
        }

        @Override
        public void run()
        {
            // Stays null for any mode other than 102 or 103.
            ArrayList<ListItem> al = null ;

            // All folder
            if( mode == 102 )
            {
                MediaStoreUtility m = new MediaStoreUtility( true, context );

                al = new ArrayList<ListItem>() ;

                // All media elements
                for( Pair<String, String> p : m.getAllElements() )
                {
                    String realElement = p.first ;
                    String date = p.second ;

                    // Parent folder of the element
                    String displayElement = com.garleza.photo.util.MediaStoreUtility.getParentPath( realElement ) ;

                    // Apply the file filter if set
                    if( fileFilter != null )
                    {
                        boolean endWithOneFilter = false ;

                        for( String filter : fileFilter )
                        {
                            // A path is kept if it ends with any filter entry, ignoring case; the
                            // filter ".JPG" keeps "/x/a.jpg".
                            if ( realElement.toLowerCase().endsWith(   filter.toLowerCase() ))
                            {
                                endWithOneFilter = true ;
                                break ;
                            }
                        }

                        if( ! endWithOneFilter )
                        {
                            continue;
                        }
                    }

                    // The first file of a new parent path creates a mode 106 folder row that uses
                    // this file's path and date. Both branches then call the increment, so each
                    // file is added to its folder exactly once.
                    if( !ListItem.isExistByDisplayElement( al, displayElement ) )
                    {
                        // Add
                        al.add( new ListItem(displayElement , realElement , date , 106 ) ) ;

                        // Increment items
                        ListItem.incrementItemsForDisplayElement(al, displayElement , realElement , date ) ;
                    }
                    else
                    {
                        // Increment items
                        ListItem.incrementItemsForDisplayElement( al, displayElement, realElement, date ) ;
                    }
                }

                // Reclean
                for( Iterator<ListItem> iteratorParent = al.iterator(); iteratorParent.hasNext(); )
                {
                    ListItem itemParent = iteratorParent.next() ;

                    // Remove files that are deleted
                    for( Iterator<ListItem> iterator = itemParent.subElements.iterator(); iterator.hasNext(); )
                    {
                        ListItem item = iterator.next();

                        // Delete from all list
                        if( ! new File( item.realElement ).exists() )
                        {
                            iterator.remove();
                        }
                    }

                    // Remove folder if empty
                    if ( itemParent.subElements.size() == 0)
                    {
                        iteratorParent.remove() ;
                    }
                }

                // Sort
                for( ListItem l : al )
                {
                    // Sorts each folder's files by ListItem's natural ordering.
                    Collections.sort( l.subElements );
                }

            }
            else if( mode == 103 ) // File of one folder
            {
                // If no folder matches folderName, al stays the base list itself. Otherwise it is
                // that folder's sub-element list, shared with baseList.
                al = baseList ;

                // Get the files of the folder
                for( ListItem i : baseList )
                {
                    if( i.displayElement.equals( folderName ) )
                    {
                        al = i.subElements ;
                        break ;
                    }
                }

                // Remove files that are deleted
                for( Iterator<ListItem> iterator = al.iterator(); iterator.hasNext(); )
                {
                    ListItem item = iterator.next();

                    // Delete from all list
                    if( ! new File( item.realElement ).exists() )
                    {
                        iterator.remove();
                    }
                }
            }

            // Display a warning
            if( al.size() == 0 )
            {
                al.add( new ListItem( context.getString( R.string.garleza_photo_gallery_empty ) , null , null , 108 ) ) ;
            }

            for ( int i = 0 ; i < 20 ; i++ )
            {
            }

            // Posts the list as the message object with what 101. The handler casts it back to
            // ArrayList on its own thread.
            handler.sendMessage( handler.obtainMessage( 101, al ) );
        }
    }

}
