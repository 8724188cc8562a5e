/*
 * Shows one column of a phone or email data cursor as a single-line list, one row per cursor row.
 * The constructor's action type picks which column is displayed and which serves as the id.
 * setCursor hands in the cursor, notifies a first-load listener if one is set and refreshes the
 * list. Every read moves the one shared cursor to the requested position, so getItem, getView,
 * getId and getDisplay all change its position.
 */
package com.garleza.contacts.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.contacts.R;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.UtilityBox;

public class BasicAdapter extends ListAbstractAdapter{
  
  private Cursor cursor;
  private ContactsHelper.FirstLoadedCursorsInterface  mListener;
  
  private String column_display;
  private String column_id;
  

  public void setFirstLoadedCursorsListener(ContactsHelper.FirstLoadedCursorsInterface listener) {
    this.mListener = listener;
  }
  
  /**
   * CALL and SMS show phone numbers and EMAIL shows the address; any other type leaves both column
   * names null.
   */
  public BasicAdapter(Context context, int itemLayout,ContactsHelper.ACTION_TYPE data){
    super(context, itemLayout);
    switch (data) {
    case CALL:
    case SMS:
      column_display = CommonDataKinds.Phone.NUMBER;
      column_id = CommonDataKinds.Phone._ID;
      break;
    case EMAIL:
      column_display = CommonDataKinds.Email.DATA;
      column_id = CommonDataKinds.Email._ID;
    default:
      break;
    }
  }
  
  /**
   * Returns the display column at position, or an empty string when position is past the cursor or
   * anything throws, a null cursor included. When isViewRequest is false and the column is a phone
   * number, an unformatted number goes through UtilityBox.explodeNumber, so getItem can return
   * different text from what getView shows.
   */
  private String getStringFromMode(int position,boolean isViewRequest){
    String text ="";
    try{
      if(position < cursor.getCount()){
        // Moving only when needed skips repositioning on repeated reads of the same row.
        if(cursor.getPosition() != position){
          cursor.moveToPosition(position);
        }
        text = cursor.getString(cursor.getColumnIndex(column_display));
        if(!isViewRequest && column_display.equals(CommonDataKinds.Phone.NUMBER)){
          if(!UtilityBox.isFormated(text)){
            text = UtilityBox.explodeNumber(text);
          }
        }
      }
    }catch(Throwable e){
      text ="";
    }
    return text;
  }
  
  @Override
  public Object getItem(int position) {
    return getStringFromMode(position,false);
  }
  
  static class ViewHolder
  {
    TextViewList content;
    /**
     * The size the row was inflated with, so getView can tell when the global text size has
     * changed.
     */
    float textSize = 0.0f;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    if (convertView == null) {
      convertView = mInflater.inflate(mItemLayout, null);
      holder = new ViewHolder();
      holder.content = (TextViewList)convertView.findViewById(R.id.garleza_contacts_content_list_body);
      holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
      holder.textSize = TextSizeWrapper.getTextSize(0);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder)convertView.getTag();
      // A recycled row inflated at another text size is dropped and a fresh one inflated, so every
      // row drawn uses the current size.
      if(holder.textSize != TextSizeWrapper.getTextSize(0)){
        convertView = mInflater.inflate(mItemLayout, null);
        holder = new ViewHolder();
        holder.content = (TextViewList)convertView.findViewById(R.id.garleza_contacts_content_list_body);
        holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
        holder.textSize = TextSizeWrapper.getTextSize(0);
        convertView.setTag(holder);
      }
    }
    
    holder.content.setText(getStringFromMode(position,true));
    // Positions at or past the cursor count get their item states removed.
    if(position < getRealCount()){        
      setStatesOnItem(holder.content);
    }else{
      removeStatesOnItem(holder.content);
    }

    return convertView;
  }

  @Override
  public int getRealCount() {
    int count =0;
    try{
      // A missing cursor counts as zero rows instead of throwing.
      count = cursor.getCount();
    }catch(Throwable e){
      //do nothing
    }
    return count;
  }

  public void setCursor(Cursor cursor) {
    this.cursor = cursor;
    checkCursorsLoaded();
  }
  
  /**
   * Does nothing until a cursor is set; after that, every call fires the listener again, not only
   * the first.
   */
  public void checkCursorsLoaded(){
    if(this.cursor != null){
      if(mListener != null)
        mListener.onFirstLoadedCursors();
      notifyDataSetChanged();
    }
  }
 
  public boolean isEmpty(){
    return getRealCount()==0;
  }

  /**
   * Unlike getItem, this and getDisplay catch no errors, so a cursor must be set first; a position
   * at or past the count gives null.
   */
  public String getId(int position) {
    String result;
    if(position < cursor.getCount()){
      if(cursor.getPosition() != position){
        cursor.moveToPosition(position);
      }
      result = cursor.getString(cursor.getColumnIndex(column_id));
    }else{
      result = null;
    }
    return result;
  }
  
  public String getDisplay(int position){
    String result;
    if(position < cursor.getCount()){
      if(cursor.getPosition() != position){
        cursor.moveToPosition(position);
      }
      result = cursor.getString(cursor.getColumnIndex(column_display));
    }else{
      result = null;
    }
    return result;
  }

  
}
