/*
 * Backs the contact list with one contacts cursor and an optional leading row for creating a new
 * contact. createContactLine is 0 or 1 and shifts every position, so list position p reads cursor
 * row p - createContactLine. Row text comes from display_name or display_name_alt, depending on
 * the "sort" value in GarlezaContactsActivity.sharedpreferences. setCursorContact hands in the
 * cursor, fires the first-load listener and refreshes the list.
 */
package com.garleza.contacts.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.contacts.R;
import com.garleza.contacts.GarlezaContactsActivity;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

public class ContactsAdapter extends ListAbstractAdapter{
  
  private ContactsHelper.FirstLoadedCursorsInterface  mListener;
  
  private Cursor cursorContact;

  /**
   * Always 0 or 1: the number of add-to-contact rows placed before the cursor rows.
   */
  private int createContactLine;

  /**
   * Defaults to CONTACT and changes only through setScreen.
   */
  private ContactsHelper.FROM_SCREEN screen;

  public ContactsAdapter(Context context, int itemLayout){
    super(context, itemLayout);
    createContactLine =0;
    screen = ContactsHelper.FROM_SCREEN.CONTACT;
  }
  
  public void setAddToContactRow(boolean visible){
    if(visible){
      createContactLine = 1;
    }else{
      createContactLine = 0;
    }
      
  }
  
  public boolean isAddToContactRowVisible(){
    if(createContactLine == 1){
      return true;
    }else{
      return false;
    }
  }
  
  public void setScreen(ContactsHelper.FROM_SCREEN screen){
    this.screen = screen;
  }
  
  public void setFirstLoadedCursorsListener(ContactsHelper.FirstLoadedCursorsInterface listener) {
    this.mListener = listener;
  }
  
  /**
   * Reports 30 more rows than getRealCount when there is at least one row, and 0 otherwise. For
   * example, 5 contacts plus the add row give 6 real rows and a count of 36. The extra positions
   * get empty text from getItem and have their states removed in getView.
   */
  @Override
  public int getCount() {
    int count =0;
    if(getRealCount() > 0){
      count = getRealCount() + 30;
    }
    return count;
  }
  
  @Override
  public Object getItem(int position) {
    String data = "";
    try{
      if(position < getRealCount()){
           
        // For the add row the item is entry 1 of the add-to-new-contact array, while getView
        // displays entry 0 for the same row.
        if(position < createContactLine){
            data = mContext.getResources().getStringArray(R.array.garleza_contacts_add_to_new_contact)[1];
        }else{
          // For example, with the add row shown, list position 3 reads cursor row 2.
          if(cursorContact.getPosition()!=position-createContactLine){
            cursorContact.moveToPosition(position-createContactLine);
          }
          // firstName and firstNameByName read display_name_alt; nameByFirstName and any other
          // value, the seeded "name" included, read display_name. A null name becomes the
          // no-display-name message. If the static preferences are still null, the exception is
          // caught and the row is empty.
          if(GarlezaContactsActivity.sharedpreferences.getString("sort","").equals("firstName")){
            data = cursorContact.getString(cursorContact.getColumnIndex("display_name_alt"));
            if(data == null)
              data = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_message_nodisplayname)[0];
          }else if (GarlezaContactsActivity.sharedpreferences.getString("sort","").equals("firstNameByName")){
            data = cursorContact.getString(cursorContact.getColumnIndex("display_name_alt"));
            if(data == null)
              data = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_message_nodisplayname)[0];
          }else if (GarlezaContactsActivity.sharedpreferences.getString("sort","").equals("nameByFirstName")){
            data = cursorContact.getString(cursorContact.getColumnIndex("display_name"));
            if(data == null)
              data = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_message_nodisplayname)[0];
          }else{
            data = cursorContact.getString(cursorContact.getColumnIndex("display_name"));
            if(data != null){
              data = cursorContact.getString(cursorContact.getColumnIndex("display_name"));
            }else{
              data = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_message_nodisplayname)[0];
            }
          }
        }
      }
    }catch(Throwable e){
      // Any error, such as a missing cursor or column, gives empty row text.
      data ="";
    }

    return data;
  }
  
  static class ViewHolder
  {
    TextViewList content;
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
      // A recycled row with a stale text size is inflated again so it matches the current size.
      if(holder.textSize != TextSizeWrapper.getTextSize(0)){
        convertView = mInflater.inflate(mItemLayout, null);
        holder = new ViewHolder();
        holder.content = (TextViewList)convertView.findViewById(R.id.garleza_contacts_content_list_body);
        holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
        holder.textSize = TextSizeWrapper.getTextSize(0);
        convertView.setTag(holder);
      }
    }
    
    String content;
    // The add row shows its label directly; other rows go through getItem.
    if(position<createContactLine){
        content = mContext.getResources().getStringArray(R.array.garleza_contacts_add_to_new_contact)[0];
    }else{
      content = (String)getItem(position);
    }
    
    holder.content.setText(content);
    
    // Padding positions from getCount fall past the real count and lose their item states.
    if(position < getRealCount()){        
      setStatesOnItem(holder.content);
    }else{
      removeStatesOnItem(holder.content);
    }

    return convertView;
  }
    
  public void setCursorContact(Cursor cursorContact) {
    this.cursorContact = cursorContact;
    checkCursorsLoaded();
  }
  
  /**
   * Runs only once a cursor is set, and fires the listener on every such call.
   */
  public void checkCursorsLoaded(){
    if(this.cursorContact != null){
      if(mListener != null)
        mListener.onFirstLoadedCursors();
      notifyDataSetChanged();
    }
  }
  
  public int getRealCount() {
    int count =0;
    try{
      // The add row is counted only when a cursor exists; with no cursor the exception is
      // swallowed and the count is 0, even when createContactLine is 1.
      count = cursorContact.getCount()+createContactLine;
    }catch(Throwable e){
      //do nothing
    }
    return count;
  }
  
  public boolean isEmpty(){
    return getRealCount()==0;
  }

  /**
   * Returns the contact _id for a cursor row, or null for the add row or a position past the real
   * count. Unlike getItem it catches no errors, so a cursor must already be set.
   */
  public String getId(int position) {
    String id =null;
    Log.d("ContactLog", "position="+position);
    if(position >= createContactLine){
      Log.d("ContactLog", "cursorContact.getCount()="+cursorContact.getCount());
      if(position < getRealCount()){
        Log.d("ContactLog", "cursorContact.getPosition()="+cursorContact.getPosition());
        if(cursorContact.getPosition() != position-createContactLine){
          cursorContact.moveToPosition(position-createContactLine);
        }

        id = cursorContact.getString(cursorContact.getColumnIndex("_id"));
      }
    }
    return id;
  }
  
  /**
   * Uses the same position mapping as getId but reads the lookup key; the upper bound is the
   * cursor count plus the add row, which matches getRealCount.
   */
  public String getLookupKey(int position){
    String lookupKey =null;
    if(position >= createContactLine){
      if(position < cursorContact.getCount()+createContactLine){
        if(cursorContact.getPosition() != position-createContactLine){
          cursorContact.moveToPosition(position-createContactLine);
        }
        lookupKey = cursorContact.getString(cursorContact.getColumnIndex(CommonDataKinds.Phone.LOOKUP_KEY));
      }
    }
    return lookupKey;
  }

  /**
   * Returns the cursor the adapter itself reads, so moving it also shifts the position the
   * adapter's next read starts from.
   */
  public Cursor getCursorContact() {
    return cursorContact;
  }
  
  

}
