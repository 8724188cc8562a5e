/*
 * Stores the launcher's grid items in one SQLite table, GridItems. Each row is an application,
 * folder, contact or action item, and folder_id names the folder the item sits in; a folder row's
 * new_folder_id is the folder_id its own children carry. Writes dispatch on the item type to a
 * per-type insert or update that fills only that type's columns, and inserts can assign the next
 * free position and folder number from the current column maxima. insertOrUpdateGridItems syncs
 * one folder: it deletes rows the caller dropped, removes rows whose folder no longer exists, then
 * inserts or updates each item, while reads turn cursor rows into model objects through
 * GridItemDbUtils.
 */
package com.garleza.launcher.gridlauncher.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemAction;
import com.garleza.launcher.gridlauncher.model.GridItemApplication;
import com.garleza.launcher.gridlauncher.model.GridItemContact;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.launcher.gridlauncher.model.GridItemType;

import java.util.ArrayList;
import java.util.List;

public class GridItemsDb extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open,
     * so onUpgrade must handle each older version.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Projection used by every query here that builds, refreshes or checks items; its names must
     * match the columns created in onCreate.
     */
    public static final String[] GRID_ITEMS_COLUMNS = {
            "id",
            "type",
            "label",
            "icon",
            "position",
            "intentAction",
            "package_name",
            "activity_name",
            "folder_id",
            "new_folder_id",
            "action_id"};

    private final Context context;

    public GridItemsDb(Context context){
        // The database file is opened lazily: onCreate or onUpgrade runs on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, "GridItemsDb.db", null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Request to create the table
        StringBuilder createDbRequest = new StringBuilder();
        // Column names written here must stay in step with GRID_ITEMS_COLUMNS and the
        // ContentValues keys used below; id is autoincremented, so no insert ever supplies it.
        createDbRequest.append("CREATE TABLE ").append("GridItems").append(" (");
        createDbRequest.append("id").append(" ").append("integer").append(" primary key autoincrement").append(", ");
        createDbRequest.append("type").append(" ").append("string").append(", ");
        createDbRequest.append("label").append(" ").append("text").append(", ");
        createDbRequest.append("icon").append(" ").append("text").append(", ");
        createDbRequest.append("position").append(" ").append("integer").append(", ");
        createDbRequest.append("intentAction").append(" ").append("text").append(", ");
        createDbRequest.append("package_name").append(" ").append("text").append(", ");
        createDbRequest.append("activity_name").append(" ").append("text").append(", ");
        createDbRequest.append("folder_id").append(" ").append("integer").append(", ");
        createDbRequest.append("new_folder_id").append(" ").append("integer").append(", ");
        createDbRequest.append("action_id").append(" ").append("integer").append(")");

        // Creating the table
        db.execSQL(createDbRequest.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only a version 1 table lacks action_id; the column is added with default -1, so existing
        // rows, and later rows inserted without it, read -1 there.
        if(oldVersion == 1) {
            database.execSQL("ALTER TABLE GridItems ADD COLUMN action_id integer DEFAULT -1");
            oldVersion = 2;
        }
    }

    /**
     * List all the GridItem present in a given folder
     * @param idFolder the folder to consider
     * @return a list of GridItem
     */
    public List<GridItem> listGridItems(int idFolder) {
        // Rows are filtered by folder_id and sorted by position, so the list comes back in grid
        // order; a folder with no rows gives an empty list.
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        // List to store all results
        List<GridItem> listGridItems = new ArrayList<>();

        // Building the query
        Cursor cursor = sqLiteDatabase.query("GridItems",
                GRID_ITEMS_COLUMNS,
                "folder_id=?",
                new String[] {String.valueOf(idFolder)},
                null,
                null,
                "position",
                null);

        // transfer the results
        if (cursor != null) {
            // moveToFirst is false on an empty result, which skips the do-while that would
            // otherwise read a row before knowing one exists.
            if (cursor.moveToFirst()) {
                do {
                    // Retrieving a record
                    GridItem gridItem = GridItemDbUtils.createGridItemFromCursor(cursor);

                    // Adding it to the list
                    listGridItems.add(gridItem);
                } while (cursor.moveToNext()); // Moving to the next record
            }
        }

        cursor.close();

        return listGridItems;
    }

    /**
     * List all the GridItem of type folder
     * @return a list of GridItem
     */
    public List<GridItem> listGridItemFolders() {
        // Selects every folder row whatever folder it sits in, returned as plain GridItem objects
        // in no set order.
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        // List to store all results
        List<GridItem> listGridItems = new ArrayList<>();

        // Building the query
        Cursor cursor = sqLiteDatabase.query("GridItems",
                GRID_ITEMS_COLUMNS,
                "type=?",
                new String[] {String.valueOf(GridItemType.FOLDER)},
                null,
                null,
                null,
                null);

        // transfer the results
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Retrieving a record
                    GridItem gridItem = GridItemDbUtils.createGridItemFromCursor(cursor);

                    // Adding it to the list
                    listGridItems.add(gridItem);
                } while (cursor.moveToNext()); // Moving to the next record
            }
        }

        cursor.close();

        return listGridItems;
    }

    /**
     * Insert a gridItem into the database
     * @param gridItem the gridItem to insert
     * @param takeGridPosition if the position of the grid should be taken or if the first available should be used
     * @return whether an insertion has been realised or not
     */
    public boolean insertGridItem(GridItem gridItem, boolean takeGridPosition) {
        boolean success = false;

        // Inserting the grid item
        switch (gridItem.getType()) {
            // Each branch casts to the subclass matching the type; a type outside these four
            // leaves success false.
            case APPLICATION:
                success = insertGridItemApplication((GridItemApplication)gridItem, takeGridPosition);
                break;
            case FOLDER:
                success = insertGridItemFolder((GridItemFolder)gridItem, takeGridPosition);
                break;
            case CONTACT:
                success = insertGridItemContact((GridItemContact)gridItem, takeGridPosition);
                break;
            case ACTION:
                success = insertGridItemAction((GridItemAction)gridItem, takeGridPosition);
                break;
        }

        return success;
    }

    /**
     * Stores an action item with its action_id; new_folder_id, package_name and activity_name stay
     * unset on this row.
     */
    private boolean insertGridItemAction(GridItemAction gridItem,  boolean takeGridPosition) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        long result = -1;

        // Updating grid position
        if(!takeGridPosition ){
            // With takeGridPosition false, the caller's position is replaced by max(position)+1
            // before the row is built, so the object ends up holding the stored value.
            gridItem.setPosition(getNextPosition());
        }

        // Filling the content values
        ContentValues values = new ContentValues();
        values.put("type", gridItem.getType().name());
        values.put("label", gridItem.getLabel());
        values.put("icon", gridItem.getIcon());
        values.put("position", gridItem.getPosition());
        values.put("folder_id", gridItem.getIdFolder());
        values.put("action_id", gridItem.getGridItemActionId());

        // Insertion
        try {
            result = sqLiteDatabase.insert("GridItems", null, values);

            // insert returns the new row id, or -1 on error, and that value is copied into the
            // item either way; the cast to int assumes row ids fit in an int.
            gridItem.setId((int)result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result != -1; // -1 when there was an issue
    }

    /**
     * Same as the action insert but without action_id, so that column takes whatever default the
     * table has.
     */
    private boolean insertGridItemContact(GridItemContact gridItem,  boolean takeGridPosition) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        long result = -1;

        // Updating grid position
        if(!takeGridPosition ){
            gridItem.setPosition(getNextPosition());
        }

        // Filling the content values
        ContentValues values = new ContentValues();
        values.put("type", gridItem.getType().name());
        values.put("label", gridItem.getLabel());
        values.put("icon", gridItem.getIcon());
        values.put("position", gridItem.getPosition());
        values.put("folder_id", gridItem.getIdFolder());

        // Insertion
        try {
            result = sqLiteDatabase.insert("GridItems", null, values);

            gridItem.setId((int)result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return  result != -1; // -1 when there was an issue
    }

    /**
     * Stores a folder and, when needed, gives it a fresh folder number that its children will use
     * as their folder_id.
     */
    private boolean insertGridItemFolder(GridItemFolder gridItem, boolean takeGridPosition) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        long result = -1;

        // Updating grid position
        if(!takeGridPosition){
            gridItem.setPosition(getNextPosition());
        }

        // Updating new Id folder
        if(gridItem.getNewIdFolder() <= 0){
            // Any value zero or below counts as unassigned; e.g. with max(new_folder_id) at 4 the
            // folder gets 5, while a positive value the caller set is kept.
            gridItem.setNewIdFolder(getNextNewIdFolder());
        }

        // Filling the content values
        ContentValues values = new ContentValues();
        values.put("type", gridItem.getType().name());
        values.put("label", gridItem.getLabel());
        values.put("icon", gridItem.getIcon());
        values.put("position", gridItem.getPosition());
        values.put("folder_id", gridItem.getIdFolder());
        values.put("new_folder_id", gridItem.getNewIdFolder());

        // Insertion
        try {
            result = sqLiteDatabase.insert("GridItems", null, values);

            gridItem.setId((int)result);
        }catch (Exception e){
            e.printStackTrace();
        }

        return  result != -1; // -1 when there was an issue
    }

    /**
     * Application rows are the only ones that store package_name and activity_name.
     */
    private boolean insertGridItemApplication(GridItemApplication gridItem, boolean takeGridPosition) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        long result = -1;

        // Updating grid position
        if(!takeGridPosition ){
            gridItem.setPosition(getNextPosition());
        }

        // Filling the content values
        ContentValues values = new ContentValues();
        values.put("type", gridItem.getType().name());
        values.put("label", gridItem.getLabel());
        values.put("icon", gridItem.getIcon());
        values.put("position", gridItem.getPosition());
        values.put("package_name", gridItem.getPackageName());
        values.put("activity_name", gridItem.getActivityName());
        values.put("folder_id", gridItem.getIdFolder());

        // Insertion
        try {
            result = sqLiteDatabase.insert("GridItems", null, values);

            gridItem.setId((int)result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result != -1; // -1 when there was an issue
    }

    /**
     * Returns 0 for an empty table, else one past the largest position, e.g. max 4 gives 5. The
     * maximum is taken over every row of every folder, so a new item lands after the highest
     * position anywhere in the table.
     */
    private int getNextPosition() {
        int nextPosition;

        int currentMaxPosition = getCurrentMaxValueForColumn("position");

        if (currentMaxPosition < 0) {
            nextPosition = 0;
        } else {
            nextPosition = currentMaxPosition + 1;
        }

        return nextPosition;
    }

    /**
     * Numbering starts at 1 for an empty table, so new folders never get folder number 0;
     * otherwise it is one past the current maximum, e.g. max 3 gives 4.
     */
    private int getNextNewIdFolder(){
        int nextNewIdFolder;

        int currentNewIdFolder = getCurrentMaxValueForColumn("new_folder_id");

        if (currentNewIdFolder < 0) {
            nextNewIdFolder = 1;
        } else {
            nextNewIdFolder = currentNewIdFolder + 1;
        }

        return nextNewIdFolder;
    }

    /**
     * Reads rows from the cursor's first to its last; a null or empty cursor gives an empty list,
     * and the cursor is left open for the caller to close.
     */
    private List<GridItem> listGridItemsFromCursor(Cursor cursor) {
        List<GridItem> gridItemList = new ArrayList<>();

        // Transfering  results
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Retrieving a record
                    GridItem gridItem =  GridItemDbUtils.createGridItemFromCursor(cursor);

                    // Adding it to the list
                    gridItemList.add(gridItem);
                } while (cursor.moveToNext()); // Moving to the next record
            }
        }

        return gridItemList;
    }

    /**
     * Returns -1 for an empty table so both callers start their sequences afresh, otherwise the
     * column maximum over all rows.
     */
    private int getCurrentMaxValueForColumn(String columnName) {
        int currentMax = -1;

        // Counting first avoids asking max() over zero rows; a failed count returns -1, which is
        // not 0, so the max query still runs.
        if (getGridItemsCount() == 0) {
            return currentMax;
        }

        String rawQuery = "select max($$) from GridItems";
        // The column name is spliced into the SQL text because a column name can't be bound as an
        // argument; both callers pass fixed column names.
        rawQuery = rawQuery.replace("$$", columnName);

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery(rawQuery, null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // A read error thrown here leaves currentMax at -1, the same value as an empty
                    // table.
                    currentMax = cursor.getInt(0);
                }
            }
        } catch (Throwable e) {
            // Reading errors keep the value found so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return currentMax;
    }

    /**
     * count(id) counts every row since id is the primary key; -1 comes back only when the count
     * could not be read.
     */
    private int getGridItemsCount() {
        int count = -1;

        // Building the query
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery("select count(id) from GridItems", null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Throwable e) {
            // Reading errors keep the value found so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Refreshes the given object in place from the row with its id; with no such row the object is
     * left unchanged, and the finally closes the cursor even if the copy throws.
     */
    public void updateGridItemFromDbToGridItem(GridItem gridItem) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        // Building the query
        Cursor cursor = sqLiteDatabase.query("GridItems",
                GRID_ITEMS_COLUMNS,
                "id=?",
                new String[] {"" + gridItem.getId()},
                null,
                null,
                null,
                null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Retrieving a record
                    GridItemDbUtils.updateGridItemFromCursor(cursor, gridItem);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Runs one query per item, so cost grows with the list size.
     */
    public void updateGridItemsFromDbToGridItem(List<GridItem> listGridItem) {
        for(GridItem gridItem : listGridItem) {
            updateGridItemFromDbToGridItem(gridItem);
        }
    }

    /**
     * Builds "folder_id = ? AND id != ? AND id != ? ..." with one id per kept item; e.g. folder 3
     * with items 7 and 9 deletes every other row in folder 3, and a null or empty list deletes all
     * of that folder's rows.
     */
    private void deleteUnusedGridItems(List<GridItem> listGridItem, int idFolder) {
        // Getting database
        SQLiteDatabase database = getReadableDatabase();

        // Building request
        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();
        String whereArgsText = "";

        whereClause.append("folder_id").append(" = ? ");
        whereArgs.add(String.valueOf(idFolder));

        if (listGridItem != null && listGridItem.size() > 0) {
            for (int i = 0; i < listGridItem.size(); ++i) {
                whereClause.append(" AND id != ? ");
                whereArgs.add(String.valueOf(listGridItem.get(i).getId()));
            }

            for (String text : whereArgs) {
                whereArgsText += text;
                whereArgsText += " ";
            }
        }

        // Converting the arguments to an array
        String[] arrayArgs = new String[whereArgs.size()];
        whereArgs.toArray(arrayArgs);

        // Making the deletion
        database.delete("GridItems",
                whereClause.toString(),
                arrayArgs);
    }

    /**
     * Matches folder rows on the type's name(), the same text the inserts write. Each row is cast
     * to GridItemFolder, so GridItemDbUtils must build FOLDER rows as that subclass.
     */
    public List<GridItemFolder> listGridItemsFolder() {

        // Getting database
        SQLiteDatabase database = getReadableDatabase();

        // List of results
        List<GridItemFolder> gridItemFolders = new ArrayList<>();

        // Doing the request
        Cursor cursor = database.query(
                "GridItems",
                GRID_ITEMS_COLUMNS,
                "type=?",
                new String[] {GridItemType.FOLDER.name()},
                null,
                null,
                null,
                null);

        List<GridItem> gridItems = listGridItemsFromCursor(cursor);

        for(GridItem gridItem : gridItems) {
            gridItemFolders.add((GridItemFolder) gridItem);
        }

        // listGridItemsFromCursor leaves the cursor open, so it is closed here once the rows are
        // read.
        cursor.close();

        return gridItemFolders;
    }

    /**
     * Deletes orphans: rows whose folder_id is neither 0 nor the new_folder_id of any folder row,
     * e.g. with folders numbered 1 and 2, a row in folder 3 is removed. Rows with a NULL folder_id
     * make every "!= ?" test unknown, so they are kept.
     */
    public void cleanUnusedGridItems() {
        // Getting the folders and the database
        List<GridItemFolder> gridItemFolders = listGridItemsFolder();
        SQLiteDatabase database = getWritableDatabase();

        // Building request
        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();
        String whereArgsText = "";

        whereClause.append("folder_id").append(" != ? ");

        // Adding the default
        whereArgs.add("0");

        if (gridItemFolders != null && gridItemFolders.size() > 0) {
            for(int i=0; i<gridItemFolders.size(); ++i) {
                whereClause.append(" AND ").append("folder_id").append(" != ? ");
                // Each folder contributes its new_folder_id, the value its children store as
                // folder_id, so rows inside any existing folder survive.
                whereArgs.add(String.valueOf(gridItemFolders.get(i).getNewIdFolder()));
            }

            for(String text : whereArgs) {
                whereArgsText += text;
                whereArgsText += " ";
            }
        }

        // Converting the arguments to an array
        String[] arrayArgs = new String[whereArgs.size()];
        whereArgs.toArray(arrayArgs);

        // Making the deletion
        database.delete("GridItems",
                whereClause.toString(),
                arrayArgs);
    }

    /**
     * Order matters: the caller's dropped rows for this folder go first, then the cleanup removes
     * rows left in folders that no longer exist, and only then are the remaining items written.
     * Items keep their own positions, since inserts here use takeGridPosition true.
     */
    public void insertOrUpdateGridItems(List<GridItem> listGridItem, int idFolder) {
        // Clean the list
        deleteUnusedGridItems(listGridItem, idFolder);
        cleanUnusedGridItems();

        // Inserting all items
        for (GridItem gridItem : listGridItem) {
            insertOrUpdateGridItem(gridItem);
        }
    }

    public boolean insertOrUpdateGridItem(GridItem gridItem) {
        boolean success = false;

        // An item whose id matches no row is inserted with its own position; an item already
        // stored is updated by its id.
        if (!isInDb(gridItem)) {
            success = insertGridItem(gridItem, true);
        }
        else {
            // No update writes folder_id, so an existing item keeps the folder it was inserted
            // into, whatever the object now holds.
            switch (gridItem.getType()) {
                case APPLICATION:
                    success = updateGridItemApplication((GridItemApplication)gridItem);
                    break;
                case FOLDER:
                    success = updateGridItemFolder((GridItemFolder)gridItem);
                    break;
                case CONTACT:
                    success = updateGridItemContact((GridItemContact)gridItem);
                    break;
                case ACTION:
                    success = updateGridItemAction((GridItemAction)gridItem);
                    break;
            }
        }

        return success;
    }

    /**
     * Rewrites the action item's type, label, icon, position and action_id on the row matching its
     * id.
     */
    private boolean updateGridItemAction(GridItemAction gridItem) {
        long result = -1;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", gridItem.getType().name());
        values.put("label", gridItem.getLabel());
        values.put("icon", gridItem.getIcon());
        values.put("position", gridItem.getPosition());
        values.put("action_id", gridItem.getGridItemActionId());

        try {
            // Update; the result is the number of affected rows, not an id
            result = sqLiteDatabase.update("GridItems", values, "id = ?", new String[]{""+gridItem.getId()});

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result != -1;
    }

    private boolean updateGridItemContact(GridItemContact gridItem) {
        return false;
    }

    /**
     * Rewrites the launch target along with the display fields and position; folder_id is left as
     * stored.
     */
    private boolean updateGridItemApplication(GridItemApplication gridItem) {
        long result = -1;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", gridItem.getType().name());
        values.put("label", gridItem.getLabel());
        values.put("icon", gridItem.getIcon());
        values.put("position", gridItem.getPosition());
        values.put("package_name", gridItem.getPackageName());
        values.put("activity_name", gridItem.getActivityName());

        try {
            // Update; the result is the number of affected rows, not an id
            result = sqLiteDatabase.update("GridItems", values, "id = ?", new String[]{""+gridItem.getId()});

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result != -1;
    }

    /**
     * new_folder_id is rewritten too, so changing it changes which rows count as this folder's
     * children and which survive cleanUnusedGridItems.
     */
    private boolean updateGridItemFolder(GridItemFolder gridItem) {
        long result = -1;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", gridItem.getType().name());
        values.put("label", gridItem.getLabel());
        values.put("icon", gridItem.getIcon());
        values.put("position", gridItem.getPosition());
        values.put("new_folder_id", gridItem.getNewIdFolder());

        try {
            // Update; the result is the number of affected rows, not an id
            result = sqLiteDatabase.update("GridItems", values, "id = ?", new String[]{""+gridItem.getId()});

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result != -1;
    }

    public boolean isInDb(GridItem gridItem) {
        return isInDb(gridItem.getId());
    }

    /**
     * Queries by id; moveToFirst succeeds only when a row exists, so the result is true exactly
     * when that id is stored.
     */
    public boolean isInDb(int id) {
        boolean success = false;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();

        // Building the query
        Cursor cursor = sqLiteDatabase.query("GridItems",
                GRID_ITEMS_COLUMNS,
                "id=?",
                new String[] {String.valueOf(id)},
                null,
                null,
                "position",
                null);

        // transfer the results
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() >= 1) {
                    success = true;
                }
                else {
                    success = false;
                }
            }
        }

        cursor.close();

        return success;
    }

    /**
     * Finds the folder item whose new_folder_id equals idFolder, i.e. the folder holding the items
     * with folder_id idFolder; returns null when none matches, and the lowest-position one when
     * several do.
     */
    public GridItem getGridItemFolderByIdFolder(int idFolder) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        GridItem gridItem = null;

        // Building the query
        Cursor cursor = sqLiteDatabase.query("GridItems",
                GRID_ITEMS_COLUMNS,
                "new_folder_id=? AND type=?",
                new String[] {String.valueOf(idFolder), GridItemType.FOLDER.name()},
                null,
                null,
                "position",
                null);

        // Transfering results
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                gridItem = GridItemDbUtils.createGridItemFromCursor(cursor);
            }
        }

        cursor.close();

        return gridItem;
    }
}
