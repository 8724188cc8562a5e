/*
 * Keeps a list of radio stations in a single SQLite table, "radios", and answers the app's queries
 * on it: favorites, stations for a language prefix, the languages present, and single rows by
 * local id or url. UpgradeFromOldDatabase copies the favorites of an older database, read through
 * DBHelper, into this table. updateAllRadios replaces the whole list: it fills a second table,
 * "radios_tmp", re-applies the old favorites to it, then drops "radios" and renames the new table
 * into its place. The cancel flag lets another caller stop that refresh before the swap.
 */
package com.garleza.radio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garleza.radio.R;
import com.garleza.radio.utils.CountryItem;
import com.garleza.radio.utils.PreferencesUtils;
import com.garleza.radio.utils.RadioItem;

import java.util.ArrayList;
import java.util.Locale;

public class DBRadios extends SQLiteOpenHelper {
    private static final String TAG = DBRadios.class.getSimpleName();
    /**
     * Read only by updateAllRadios, before each favorite is carried over and again before the
     * table swap; when true, the refresh returns without touching "radios".
     */
    private boolean cancel=false;
    private Context context=null;

    public DBRadios(Context context) {
        // The database file is "DBRadio" at schema version 1; onCreate runs only when the file is
        // first created.
        super(context, "DBRadio", null, 1);
        this.context=context;
    }

    public void setCancel(boolean cancel){
        this.cancel=cancel;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column list here must match the one in both createTable methods and the column order
        // read back into RadioItem: ten columns, with id as the local autoincrement key and
        // id_server as the separate server-side number.
        final StringBuilder sb=new StringBuilder();
        sb.append("CREATE TABLE "); sb.append("radios");sb.append(" (");
        sb.append("name"); sb.append(" "); sb.append("TEXT"); sb.append(", ");
        sb.append("audio");sb.append(" ");sb.append("TEXT");sb.append(", ");
        sb.append("url");sb.append(" ");sb.append("TEXT");sb.append(", ");
        sb.append("favorite");sb.append(" ");sb.append("INTEGER");sb.append(", ");
        sb.append("version");sb.append(" ");sb.append("INTEGER");sb.append(", ");
        sb.append("language");sb.append(" ");sb.append("TEXT");sb.append(", ");
        sb.append("custom");sb.append(" ");sb.append("INTEGER");sb.append(", ");
        sb.append("id");sb.append(" ");sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");sb.append(", ");
        sb.append("id_server");sb.append(" ");sb.append("INTEGER");sb.append(", ");
        sb.append("popular");sb.append(" ");sb.append("INTEGER");sb.append(")");
        Log.d(TAG, "query : >"+sb+"<");
        db.execSQL(sb.toString());
    }

    /**
     * Same schema as onCreate, but run on the helper's own writable database;
     * UpgradeFromOldDatabase uses it when "radios" is missing from an existing file.
     */
    private void createTable(){
        final StringBuilder sb=new StringBuilder();
        sb.append("CREATE TABLE "); sb.append("radios");sb.append(" (");
        sb.append("name"); sb.append(" "); sb.append("TEXT"); sb.append(", ");
        sb.append("audio");sb.append(" ");sb.append("TEXT");sb.append(", ");
        sb.append("url");sb.append(" ");sb.append("TEXT");sb.append(", ");
        sb.append("favorite");sb.append(" ");sb.append("INTEGER");sb.append(", ");
        sb.append("version");sb.append(" ");sb.append("INTEGER");sb.append(", ");
        sb.append("language");sb.append(" ");sb.append("TEXT");sb.append(", ");
        sb.append("custom");sb.append(" ");sb.append("INTEGER");sb.append(", ");
        sb.append("id");sb.append(" ");sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");sb.append(", ");
        sb.append("id_server");sb.append(" ");sb.append("INTEGER");sb.append(", ");
        sb.append("popular");sb.append(" ");sb.append("INTEGER");sb.append(")");
        Log.d(TAG, "query : >"+sb+"<");
        this.getWritableDatabase().execSQL(sb.toString());
    }

    /**
     * The table name is joined into the SQL text, so it must be a plain identifier;
     * updateAllRadios uses it for "radios_tmp".
     */
    private void createTable(final String nameTable){
        this.getWritableDatabase().execSQL("CREATE TABLE "+nameTable+" (name TEXT, audio TEXT, url TEXT, favorite INTEGER," +
                " version INTEGER, language TEXT, custom INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT, id_server INTEGER, popular INTEGER)");
    }

    /**
     * The table check comes first because the copy below inserts into "radios". A second call
     * inserts the old favorites again; defineGoodName then gives them suffixed names such as "Name
     * (2)".
     */
    public void UpgradeFromOldDatabase(){
        if(!isTableExist("radios")){
            createTable();
        }
        updateOldDatabaseToNew();
    }
    private void updateOldDatabaseToNew(){

        final DBHelper f_dbOld=new DBHelper(context);

        final ArrayList<RadioItem> array = new ArrayList<>();

        // Only rows with prefered=1 are copied; the cursor columns are 0 name, 1 url, 2 language.
        final Cursor row=f_dbOld.getReadableDatabase().rawQuery("SELECT nameradio,url,language,prefered FROM radiolist WHERE prefered=1", null);
        while (row.moveToNext()) {
            // A null or empty language becomes the custom marker string, which getDisplayLanguages
            // later leaves out of the language list.
            String lang=null;
            //correcting custom of last version
            if(row.getString(2)!=null && !row.getString(2).equals(""))
                lang=row.getString(2);
            else
                lang=context.getResources().getString(R.string.garleza_radio_custom_cheat);
            // Arguments follow the column order of the SELECTs below: name (also used as audio),
            // url, favorite=1, version=-1, language, custom=1, id=-1, id_server=-1, popular=0.
            final RadioItem radio =new RadioItem(row.getString(0),
                    row.getString(0),
                    row.getString(1),
                    1,
                    -1,
                    lang,
                    1,
                    -1,
                    -1,
                    0);
            array.add(radio);
        }
        // All rows are collected into the list and the old cursor and database are closed before
        // any insert, so the writes start only after the read is finished.
        row.close();
        f_dbOld.close();
        for(final RadioItem tmp:array){
            insertItem(defineGoodName(tmp));
        }
    }

    @Deprecated
    private RadioItem defineGoodName(final RadioItem item){
        // Appends a counter until the name is unused. For example, if "Jazz" and "Jazz (2)" exist,
        // the loop tries "Jazz (2)" and then stops at "Jazz (3)".
        String name=item.getName();
        int i=2;
        while (isExistByName(name)){
            name=item.getName()+" ("+i+")";
            ++i;
        }
        item.setName(name);
        item.setAudio(name);
        // Takes one below the smallest negative id_server. If the minimum is -3, the item gets -4;
        // once it is inserted, the next migrated item gets -5, so each one receives its own
        // negative id.
        item.setIdServer(getSmallIDServer()-1);
        return item;
    }

    /**
     * Only the four text fields are bound as parameters; favorite, version, custom, id_server and
     * popular are written into the SQL as literals. String.valueOf turns a null text field into
     * the string "null".
     */
    public void insertItem(RadioItem radio){

        final String name=radio.getName();
        final String audio=radio.getAudio();
        final String url=radio.getUrl();
        final String favorite=radio.getFavorite();
        final int version=radio.getVersion();
        final String language=radio.getLanguage();
        final String custom=radio.getCustom();
        final int idServer=radio.getIdServer();
        final String popular=radio.getPopular();
        this.getWritableDatabase().execSQL("INSERT INTO radios (name, audio, url, favorite, version, language, custom, id_server, popular) VALUES (?, ?, ?, "+favorite+", "+version+", ?, "+custom+", "+idServer+", "+popular+")",
                new Object[]{String.valueOf(name), String.valueOf(audio), String.valueOf(url), String.valueOf(language)});

    }

    /**
     * Same as insertItem(RadioItem) but for a named table; updateAllRadios uses it to add
     * favorites that are missing from "radios_tmp".
     */
    public void insertItem(RadioItem radio, String tableName){

        final String name=radio.getName();
        final String audio=radio.getAudio();
        final String url=radio.getUrl();
        final String favorite=radio.getFavorite();
        final int version=radio.getVersion();
        final String language=radio.getLanguage();
        final String custom=radio.getCustom();
        final int idServer=radio.getIdServer();
        final String popular=radio.getPopular();
        this.getWritableDatabase().execSQL("INSERT INTO "+tableName+" (name, audio, url, favorite, version, language, custom, id_server, popular) VALUES (?, ?, ?, "+favorite+", "+version+", ?, "+custom+", "+idServer+", "+popular+")",
                new Object[]{String.valueOf(name), String.valueOf(audio), String.valueOf(url), String.valueOf(language)});

    }

    /**
     * MIN is an aggregate, so the query returns exactly one row even when no id_server is
     * negative. That is why the single moveToNext without a check reaches a row.
     */
    private int getSmallIDServer(){
        final StringBuilder sb=new StringBuilder();
        sb.append("SELECT ");sb.append("MIN (id_server)");sb.append(" FROM ");sb.append("radios");sb.append(" WHERE ");sb.append("id_server < 0");
        final Cursor row=this.getReadableDatabase().rawQuery(sb.toString(),null);
        row.moveToNext();
        final int ret=row.getInt(0);
        row.close();
        return ret;
    }

    /**
     * Matches on the local autoincrement id, not on id_server, so exactly one row can change.
     */
    public void updateNameAndUrlTo(String name,String url,final int id){
        this.getWritableDatabase().execSQL("UPDATE radios SET name=?, url=? WHERE id="+id,
                new Object[]{String.valueOf(name), String.valueOf(url)});
    }

    /**
     * Compares only the name column; the result is true as soon as at least one row shares the
     * item's name.
     */
    public boolean isExist(final RadioItem item){
        final String name=item.getName();
        int ret=0;
        final Cursor cursor=this.getReadableDatabase().rawQuery("SELECT name FROM radios WHERE name = ?",new String[]{String.valueOf(name)});
        while(cursor.moveToNext()){
            ++ret;
        }
        cursor.close();
        return (ret!=0)?true:false;
    }

    /**
     * Used by defineGoodName to probe candidate names; it behaves the same as isExist but takes
     * the name directly.
     */
    public boolean isExistByName(final String radioName){
        int ret=0;
        final Cursor cursor=this.getReadableDatabase().rawQuery("SELECT name FROM radios WHERE name = ?",new String[]{String.valueOf(radioName)});
        while(cursor.moveToNext()){
            ++ret;
        }
        cursor.close();
        return (ret!=0)?true:false;
    }

    /**
     * The table name is joined into the SQL text; updateAllRadios passes "radios_tmp".
     */
    public boolean isExistByName(final String radioName,final String tableName){
        int ret=0;
        final Cursor cursor=this.getReadableDatabase().rawQuery("SELECT name FROM "+tableName+" WHERE name = ?",new String[]{String.valueOf(radioName)});
        while(cursor.moveToNext()){
            ++ret;
        }
        cursor.close();
        return (ret!=0)?true:false;
    }
    /**
     * The id_server number is written into the query as a literal; the result is true if any row
     * in the table carries it.
     */
    public boolean isExistByIdServer(final RadioItem radio,final String tableName){
        final int idServer=radio.getIdServer();
        int ret=0;
        final Cursor cursor=this.getReadableDatabase().rawQuery("SELECT name FROM "+tableName+" WHERE id_server = "+idServer,null);
        while(cursor.moveToNext()){
            ++ret;
        }
        cursor.close();
        return (ret!=0)?true:false;
    }

    /**
     * Deletes every row with this name, so stations sharing a name are all removed.
     */
    public void deletItem(RadioItem radio){

        final String name=radio.getName();
        this.getWritableDatabase().execSQL("DELETE FROM radios WHERE name=?", new Object[]{String.valueOf(name)});
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int newVersion) {
        System.out.println("");
    }
    
    /**
     * Updates the in-memory item as well as the table. The WHERE matches id_server, so every row
     * sharing that number changes.
     */
    public void updateFavoriteTo(final boolean value,final RadioItem radio){
        final StringBuilder sb=new StringBuilder();
        final int val=(value)?1:0;
        radio.setFavorite(value);
        sb.append("UPDATE ");sb.append("radios");sb.append(" ");sb.append("SET ");sb.append("favorite");sb.append("=");sb.append(val);
        sb.append(" WHERE ");sb.append("id_server");sb.append("=");sb.append(radio.getIdServer());
        this.getWritableDatabase().execSQL(sb.toString());
    }

    /**
     * Table-named form of the id_server match; updateAllRadios uses it when the old favorite's
     * id_server is found in "radios_tmp".
     */
    public void updateFavoriteTo(final boolean value,final RadioItem radio,final String tableName){
        final StringBuilder sb=new StringBuilder();
        final int val=(value)?1:0;
        radio.setFavorite(value);
        sb.append("UPDATE ");sb.append(tableName);sb.append(" ");sb.append("SET ");sb.append("favorite");sb.append("=");sb.append(val);
        sb.append(" WHERE ");sb.append("id_server");sb.append("=");sb.append(radio.getIdServer());
        this.getWritableDatabase().execSQL(sb.toString());
    }

    /**
     * Here the rows are matched by radioName, not by id_server; the radio argument only receives
     * the new flag in memory.
     */
    public void updateFavoriteTo(final boolean value,final RadioItem radio,final String radioName,final String tableName){
        final StringBuilder sb=new StringBuilder();
        final int val=(value)?1:0;
        radio.setFavorite(value);
        sb.append("UPDATE ");sb.append(tableName);sb.append(" ");sb.append("SET ");sb.append("favorite");sb.append("=");sb.append(val);
        sb.append(" WHERE ");sb.append("name");sb.append("=?");
        this.getWritableDatabase().execSQL(sb.toString(), new Object[]{String.valueOf(radioName)});
    }

    /**
     * Matches rows by the item's name and sets custom to 1 or 0, also updating the in-memory item.
     */
    public void updateCustomTo(final boolean value,final RadioItem radio,final String tableName){

        final StringBuilder sb=new StringBuilder();
        final int val=(value)?1:0;
        radio.setCustom(value);
        sb.append("UPDATE ");sb.append(tableName);sb.append(" ");sb.append("SET ");sb.append("custom");sb.append("=");sb.append(val);
        sb.append(" WHERE ");sb.append("name");sb.append("=?");
        this.getWritableDatabase().execSQL(sb.toString(), new Object[]{String.valueOf(radio.getName())});
    }




    /**
     * Reads the distinct language values in ascending order, skips the empty value and the custom
     * and favorite markers, and turns each "lang_country" value into a CountryItem. For example,
     * "fr_ca" gives parts "fr" and "ca"; a third part such as in "en_us_x" is ignored.
     */
    public ArrayList<CountryItem> getDisplayLanguages(){
        final ArrayList<CountryItem> list=new ArrayList<CountryItem>();
        final StringBuilder sb=new StringBuilder();
        sb.append("SELECT DISTINCT ");sb.append("language");sb.append(" FROM ");sb.append("radios");sb.append(" ORDER BY ");sb.append("language");sb.append(" ASC");
        final Cursor row=this.getReadableDatabase().rawQuery(sb.toString(), null);
        while(row.moveToNext()){
            if(!row.getString(0).equals("") && !row.getString(0).equalsIgnoreCase(context.getResources().getString(R.string.garleza_radio_custom_cheat)) && !row.getString(0).equalsIgnoreCase(context.getResources().getString(R.string.garleza_radio_favorite_cheat))){
                final String[] parts=row.getString(0).split("_");
                try{
                    final Locale locale=new Locale(parts[0].toLowerCase(),parts[1].toLowerCase());
                    final CountryItem item=new CountryItem(locale, false);
                    list.add(item);
                }catch (Exception e){
                    // languages without a country part are skipped
                }

            }
        }
        row.close();
        return list;
    }

    /**
     * Favorites are sorted by name with COLLATE NOCASE, so "abc" and "ABC" sort together.
     */
    public ArrayList<RadioItem> getFavoritesItems(){
        final ArrayList<RadioItem> list=new ArrayList<RadioItem>();
        final StringBuilder sb=new StringBuilder();
        sb.append("SELECT "); sb.append("name");sb.append(", ");sb.append("audio");sb.append(", ");sb.append("url");sb.append(", ");sb.append("favorite");sb.append(", ");sb.append("version");sb.append(", ");sb.append("language");sb.append(", ");sb.append("custom");sb.append(", ");sb.append("id");sb.append(", ");sb.append("id_server");sb.append(", ");sb.append("popular");
        sb.append(" FROM ");sb.append("radios");sb.append(" WHERE ");sb.append("favorite");sb.append(" =1 ORDER by ");sb.append("name");sb.append(" COLLATE NOCASE ASC");
        final Cursor row=this.getReadableDatabase().rawQuery(sb.toString(), null);
        while(row.moveToNext()){
            final RadioItem radio =new RadioItem(row.getString(0), row.getString(1), row.getString(2),row.getInt(3), row.getInt(4), row.getString(5), row.getInt(6),row.getInt(7), row.getInt(8), row.getInt(9));
            list.add(radio);
        }
        row.close();
        return list;
    }

    /**
     * The favorite marker returns favorites directly. Any other locale is searched as a prefix;
     * when neither popularity filter finds rows, the last "_" part is cut off and the search runs
     * again. For example, "fr_ca_x" is tried, then "fr_ca", then "fr". After a one-part locale
     * finds nothing, the loop breaks and the empty list is returned.
     */
    public ArrayList<RadioItem> getItemsForDisplayLocale(final String locale,final boolean isPopularCountryList){
        String localeCurrent=locale;
        ArrayList<RadioItem> radiosItems;
        if(localeCurrent.equals(context.getResources().getString(R.string.garleza_radio_favorite_cheat))){

            radiosItems=getFavoritesItems();

        }else {

            do{
                radiosItems=getItemsForDisplayLocaleInternal(localeCurrent,false,isPopularCountryList);
                if(radiosItems!=null && radiosItems.size()==0)//fall back to the other list when this one is empty
                    radiosItems=getItemsForDisplayLocaleInternal(localeCurrent,false,!isPopularCountryList);

                if(radiosItems!=null && radiosItems.size()>0) {
                    // The stored Locale is built from the whole string that matched, which may be
                    // the shortened one.
                    PreferencesUtils.PREFS_UTILS.saveLocale(new Locale(localeCurrent));
                    break;
                }else{
                    // drop the last "_" part of the locale and try again
                    final String[] splits=localeCurrent.split("_");
                    if(splits!=null && splits.length>1) {
                        localeCurrent="";
                        for (int i = 0; i < splits.length - 1; ++i) {
                            localeCurrent += splits[i] + "_";
                        }
                        // Removes the trailing "_" added by the loop above, so "fr_ca_x" becomes
                        // "fr_ca".
                        localeCurrent = localeCurrent.substring(0, localeCurrent.length() - 1);
                    }else{
                        break;
                    }
                }
            }while(radiosItems!=null && radiosItems.size()==0);
        }
        return radiosItems;
    }

    /**
     * localeExact chooses between "=" and a LIKE prefix; the argument is lowercased in both cases.
     * SQLite LIKE ignores ASCII case by default and treats "_" as any single character, so the
     * prefix "fr_ca" also matches values such as "frxca...". The popular filter is added only when
     * isPopularCountryList is true.
     */
    private ArrayList<RadioItem> getItemsForDisplayLocaleInternal(final String locale,final boolean localeExact,final boolean isPopularCountryList){

        final ArrayList<RadioItem> list;
        if(locale.equals(context.getResources().getString(R.string.garleza_radio_favorite_cheat))){
            list=getFavoritesItems();
        }else {
            list=new ArrayList<RadioItem>();
            final StringBuilder sb=new StringBuilder();
            sb.append("SELECT ");sb.append("name");sb.append(", ");sb.append("audio");sb.append(", ");sb.append("url");sb.append(", ");sb.append("favorite");sb.append(", ");sb.append("version");sb.append(", ");sb.append("language");sb.append(", ");sb.append("custom");sb.append(", ");sb.append("id");sb.append(", ");sb.append("id_server");sb.append(", ");sb.append("popular"); sb.append(" FROM ");
            sb.append("radios");sb.append(" WHERE ");sb.append("language");
            final String languageArg;
            if(localeExact) {
                sb.append(" = ? ");
                languageArg=locale.toLowerCase();
            }else{
                sb.append(" LIKE ? ");
                languageArg=locale.toLowerCase()+"%";
            }if(isPopularCountryList) {
                sb.append(" AND popular = 1 ");
            }
            // The AND clause is placed before ORDER BY, so the WHERE clause must be complete at
            // this point.
            sb.append("ORDER BY ");sb.append("name");sb.append(" COLLATE NOCASE");

            final Cursor row=this.getReadableDatabase().rawQuery(sb.toString(), new String[]{languageArg});
            while(row.moveToNext()){
                final RadioItem radio =new RadioItem(
                        row.getString(0),
                        row.getString(1),
                        row.getString(2),
                        row.getInt(3),
                        row.getInt(4),
                        row.getString(5),
                        row.getInt(6),
                        row.getInt(7),
                        row.getInt(8),
                        row.getInt(9));
                list.add(radio);
            }
            row.close();
        }
        return list;
    }
    /**
     * The table name is joined into the SQL text; the statement clears the whole table without
     * dropping it.
     */
    private void deleteAll(final String tableName){
        this.getReadableDatabase().execSQL("DELETE FROM "+tableName);
    }
    /**
     * Builds multi-row INSERT statements and runs one execSQL per batch. For example, 600 items
     * give batches of 251, 251 and 98 rows. An empty list runs no statement.
     */
    private void insertAll(final ArrayList<RadioItem> newList,final String tableName){
        int pos=0;
        while(pos<newList.size()){
            final StringBuilder sb=new StringBuilder();
            sb.append("INSERT INTO ");sb.append(tableName);sb.append(" (");sb.append("name");sb.append(", ");sb.append("audio");sb.append(", ");sb.append("url");sb.append(", ");sb.append("favorite");sb.append(", ");sb.append("version");sb.append(", ");sb.append("language");sb.append(", ");sb.append("custom");sb.append(", ");sb.append("id_server");sb.append(", ");sb.append("popular");
            sb.append(") VALUES ");
            int i=0;
            // the counter grows by two per row, so a batch holds at most 251 rows
            while (i<=500 && pos<newList.size()) {
                final RadioItem radio=newList.get(pos);
                sb.append("(");
                // Text fields are quoted by sqlEscapeString, while the numeric fields are appended
                // as they are.
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(radio.getName())));sb.append(", ");
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(radio.getAudio())));sb.append(", ");
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(radio.getUrl())));sb.append(", ");
                sb.append(radio.getFavorite());
                sb.append(", ");sb.append(radio.getVersion());sb.append(", ");
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(radio.getLanguage())));sb.append(", ");
                sb.append(radio.getCustom());sb.append(", ");
                sb.append(radio.getIdServer());sb.append(", ");
                sb.append(radio.getPopular());
                // A comma follows every row except the last row of the list and the row written
                // when the counter reaches 500, which closes the batch.
                if(i<500 && pos<newList.size()-1)
                    sb.append("), ");
                else
                    sb.append(")");
                ++i;
                ++pos;
                ++i;
            }
            this.getWritableDatabase().execSQL(sb.toString());
        }
    }
    
    /**
     * Returns true only when the swap ran. If cancel is set while favorites are being carried
     * over, it returns false and leaves "radios" unchanged; "radios_tmp" is then emptied again by
     * the next call.
     */
    public boolean updateAllRadios(final ArrayList<RadioItem> newList){
        boolean ret=false;
        if(!isTableExist("radios_tmp")){
            createTable("radios_tmp");
        }else{

                deleteAll("radios_tmp");

        }
        // The favorites are read from "radios" before anything is written, because the swap below
        // drops that table.
        final ArrayList<RadioItem> oldListFavorite=getFavoritesItems();
        deleteAll("radios_tmp");
        insertAll(newList,"radios_tmp");
        if(oldListFavorite!=null){
            for(final RadioItem tmp:oldListFavorite){
                if(!cancel){

                    // An old favorite is matched by id_server unless that number is -1 or -5.
                    // Otherwise it is matched by name, and if neither matches it is inserted as a
                    // new row and marked custom. Items come from getFavoritesItems, so an inserted
                    // row keeps favorite=1.
                    if(tmp.getIdServer()!=-1 && tmp.getIdServer()!=-5 && isExistByIdServer(tmp,"radios_tmp")) {
                        updateFavoriteTo(true, tmp, "radios_tmp");
                    }else if(isExistByName(tmp.getName(),"radios_tmp")) {
                        updateFavoriteTo(true, tmp, tmp.getName(),"radios_tmp");
                    }else {
                        insertItem(tmp,"radios_tmp");
                        updateCustomTo(true, tmp, "radios_tmp");
                    }
                }
                else {
                    return ret;
                }
            }
        }
        if(!cancel) {
            // The new table replaces the old one only after all favorites are applied.
            switchTable("radios", "radios_tmp");
            // The version is saved only after the swap, so a cancelled run keeps the previously
            // stored version.
            PreferencesUtils.PREFS_UTILS.saveVersion(PreferencesUtils.PREFS_UTILS.getTmpVersion());
            ret = true;
        }else{
            Log.d(TAG, "updateAllRadios : cancel is true switch to table annul\u00e9");
        }
        return ret;
    }

    /**
     * The drop must come before the rename, because a table cannot be renamed to a name that is
     * still in use.
     */
    private void switchTable(final String oldTable,final String newTable){
        final String queryToDrop="DROP TABLE "+oldTable;
        final String queryToRename= "ALTER TABLE " + newTable + " RENAME TO " + oldTable;
        this.getWritableDatabase().execSQL(queryToDrop);
        this.getWritableDatabase().execSQL(queryToRename);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

    }

    /**
     * Scans every table name in sqlite_master and compares it with Java equals, so the comparison
     * is case-sensitive.
     */
    public boolean isTableExist(final String tableName){
        final String query="SELECT name FROM sqlite_master WHERE type = 'table'";
        final Cursor row= this.getReadableDatabase().rawQuery(query, null);
        while(row.moveToNext()){
            if(row.getString(0).equals(tableName)){
                row.close();
                return true;
            }
        }
        row.close();
        return false;
    }

    /**
     * Uses an exact, lowercased language match, not the prefix search used for display. COUNT(*)
     * returns one row, so the -1 start value is replaced and becomes 0 when nothing matches.
     */
    public int getCountPopularsRadios(final Locale locale){
        final String localeTmp= PreferencesUtils.PREFS_UTILS.localeToString(locale);
        final String query="SELECT COUNT(*) FROM radios WHERE language=? AND popular=1";
        final Cursor row= this.getReadableDatabase().rawQuery(query, new String[]{localeTmp.toLowerCase()});
        int ret=-1;
        while(row.moveToNext()){
            ret=row.getInt(0);
        }
        row.close();
        return ret;
    }

    /**
     * Get the audio of the radio matching the specified id
     *
     * @param selectedId - id of Radio item
     * @return audio of the radio
     */
    public String getRadioById(final int selectedId) {
        // The id is joined into the query as a number. If no row has this id, the cursor stays
        // past the end and getString throws.
        Log.d(TAG, "getRadioById : ID selected = "+selectedId);
        final String query = "SELECT audio FROM radios WHERE id = " + selectedId;

        final Cursor row = this.getReadableDatabase().rawQuery(query, null);
        row.moveToNext();
        final String ret = row.getString(0);
        row.close();

        return ret;
    }

    /**
     * Get Radio from the database matching the specified id
     *
     * @param selectedId - id of Radio item
     * @return Radio item
     */
    public RadioItem getRadioItemById(final int selectedId) {

        // Columns are read in the RadioItem constructor order used throughout this class. A
        // missing id makes the reads below throw, as in getRadioById.
        final String query = "SELECT name, audio, url, favorite, version, language, custom, id, id_server, popular FROM radios WHERE id = " + selectedId;

        final Cursor row = this.getReadableDatabase().rawQuery(query, null);
        row.moveToNext();
        final RadioItem ret = new RadioItem( row.getString(0), row.getString(1), row.getString(2),row.getInt(3), row.getInt(4), row.getString(5), row.getInt(6),row.getInt(7), row.getInt(8), row.getInt(9));
        row.close();

        return ret;
    }

    /**
     * Get the name of the radio matching the specified Url
     *
     * @param url - url of Radio item
     * @return name of the radio, or an empty string for an empty url
     */
    public String getRadioByURL(final String url) {
        // If several rows share the url, the name of the first row returned is used; no match also
        // yields the empty string.
        String ret="";
        if(url!=null && !url.equals("")) {
            final String query = "SELECT name FROM radios WHERE url = ?";

            final Cursor row = this.getReadableDatabase().rawQuery(query, new String[]{url});
            if(row.moveToNext())
                ret= row.getString(0);
            row.close();
        }
        return ret;
    }
}
