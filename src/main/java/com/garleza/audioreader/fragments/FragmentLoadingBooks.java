/*
 * Runs as a loading screen while a background task, on its own single-thread executor, does the
 * one-time database migrations guarded by preference flags, then scans the storage folders for
 * books and syncs the "booklist" table with what it found. The scan fills pathBooks, daisyBookList
 * and commonFiles, and clean() turns those lists into inserts and deletes. When the task ends it
 * publishes progress, which posts ENDING_SENT to ActionHandler on the main thread. The handler
 * opens the book list screen, or, while the app is in the background, parks the message in
 * waitingQueue for onResume to send again. The back key, the NO key and onDestroy all send
 * CANCEL_SENT, which sets wasCanceled so that a later ending message is ignored.
 */
package com.garleza.audioreader.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ader.io.BookValidator;
import com.ader.utilities.DaisyBookUtils;
import com.garleza.SkeletonActivity;
import com.garleza.audioreader.CommonFiles;
import com.garleza.audioreader.R;
import com.garleza.audioreader.adapters.ListBooksAdapter;
import com.garleza.audioreader.database.DBHelper;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.database.migration.OldBooklist;
import com.garleza.audioreader.database.migration.OldBookmark;
import com.garleza.audioreader.database.migration.OldTableLanguage;
import com.garleza.audioreader.database.migration.OldTimeLine;
import com.garleza.audioreader.database.migration.OldTimeLineEpub;
import com.garleza.audioreader.fragments.common.fragments.AudioBook;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.objects.AbstractSection;
import com.garleza.audioreader.fragments.epub.FragmentDisplayEpubV2;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.epub3reader.controller.BadFormatedException;
import com.garleza.epub3reader.controller.Epub3BookReader;
import com.garleza.epub3reader.model.epub.EpubBookInfos;
import com.garleza.utilities.StorageLocation;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

import org.androiddaisyreader.model.Daisy202Book;
import org.androiddaisyreader.model.NccSpecification;

public class FragmentLoadingBooks extends FragmentScreenLoading
{
    /**
     * Projection for the existence queries in both insertIfNotExists overloads; only the row count
     * is read, so one column is enough.
     */
    private static final String[]       URL         = new String[]{ "path" };

    /**
     * Created in onCreate on the main thread. Every end and cancel signal goes through it, so
     * wasCanceled, waitingQueue and process are only touched on that thread.
     */
    private ActionHandler               handler;
    /**
     * Holds the task returned by executeOnExecutor, which is the task itself. It is set to null
     * once a cancel message has been handled, so a second cancel skips the cancel call.
     */
    private AsyncTask<Void, String, Void> process   = null;
    /**
     * Becomes true on the first CANCEL_SENT and is never reset. From then on ENDING_SENT does
     * nothing, so the list screen cannot open after a cancel.
     */
    private boolean                     wasCanceled = false;
    
    /**
     * Display and read texts handed to setTextContent in onCreateView; both stay empty when the
     * no-argument constructor is used.
     */
    private String                      messageDisplay = "";
    private String                      messageRead = "";
    /**
     * A deferred ENDING_SENT message, kept while the application is in the background; onResume
     * sends it again and the ending branch clears it.
     */
    private Message                     waitingQueue = null;

    /**
     * Daisy book paths from the most recent scanResources call only; each call replaces this list
     * instead of adding to it.
     */
    private List<String>                pathBooks   = new ArrayList<String>();
    /**
     * Daisy books found across every scanned folder, keyed by path. A folder book's path ends with
     * the file separator; a zipped book's path is the zip file path as is.
     */
    private List<Pair<String, Daisy202Book>> daisyBookList = new ArrayList<Pair<String,Daisy202Book>>(); 
    /**
     * Non-Daisy books found across every scanned folder; clean() uses them to insert new rows and
     * to delete stale non-Daisy rows.
     */
    private ArrayList<CommonFiles>      commonFiles = new ArrayList<CommonFiles>();


    public FragmentLoadingBooks()
    {
        super();
    }
    
    /**
     * Keeps the two texts for onCreateView and passes -2 to the base loading screen constructor.
     */
    public FragmentLoadingBooks(String messageDisplay, String messageRead)
    {
        super(-2);
        this.messageDisplay = messageDisplay;
        this.messageRead = messageRead;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The work starts as soon as the fragment is created, before any view exists; its result
        // only reaches the UI through the handler, never directly.
        super.onCreate(savedInstanceState);
        this.handler = new ActionHandler();

        // Runs on a fresh single-thread executor, so this scan does not queue behind other tasks
        // on the shared AsyncTask pool.
        this.process = new AsyncTask<Void, String, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                SharedPreferences prefs = parent.getSharedPreferences("reader_preference", Context.MODE_PRIVATE);
                boolean migration_done = prefs.getBoolean("migration_done_preference", false);
                if(!migration_done)
                {
                    Log.e("FragmentLoadingBooks", "V2_MIGRATION...");
                    dbMigration();
                  //update preference
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("migration_done_preference", true);
                    ed.apply();
                }
                
                boolean epub3DBMigration_done = prefs.getBoolean("v3_migration_done_preference", false);
                // The v3 step runs only while its flag is unset and the installed version code is
                // at least 33. The flag is written only when the step actually runs, so on lower
                // versions the check repeats on every launch.
                if(!epub3DBMigration_done && needMigrateDatabaseForEpub3())
                {
                    Log.e("FragmentLoadingBooks", "V3_MIGRATION...");
                    doEpub3DBMigration();
                  //update preference
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("v3_migration_done_preference", true);
                    ed.apply();
                }
                
                initBooks();
                // Used as the end signal instead of onPostExecute: with no values it makes
                // onProgressUpdate run on the main thread, and that method posts ENDING_SENT.
                publishProgress();
                return null;
            }
            
            // Reads the version code of this application's own package and returns true from 33
            // upward. If the lookup fails, the error is logged and false is returned, so the
            // migration is skipped for this launch.
            private boolean needMigrateDatabaseForEpub3() 
            {
                boolean result = false;
                Context context = parent.getApplicationContext();
                try 
                {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if(pInfo.versionCode >= 33)
                    {
                        result = true;
                    }
                } 
                catch (PackageManager.NameNotFoundException e) 
                {
                    Log.e("FragmentLoadingBooks", "version code no found", e);
                 }
                return result;
            }

            private void doEpub3DBMigration() 
            {
                //current database uses the v2 structure, split the "EPUB" book type into "EPUB 2" and "EPUB 3"
                DatabaseHelperV2 current_Database_helper = new DatabaseHelperV2(parent);
                // Collects the ids and paths of the EPUB rows and closes that cursor. It then
                // counts bookmarks per book and rewrites each row's type. Only rows whose type is
                // exactly "EPUB" match, so rows already typed "EPUB 2" or "EPUB 3" are never
                // touched.
                SQLiteDatabase readDatabase = current_Database_helper.getReadableDatabase();
                if(readDatabase != null)
                {
                    Cursor dbCursor = readDatabase.query("booklist",null,"type= \"EPUB\"",null,null,null,null);
                    int ubEpubBookInDB = dbCursor.getCount();
                    if(dbCursor == null || ubEpubBookInDB <= 0)
                    {
                        Log.i("FragmentLoadingBooks", "No epub book in database, no v3 migration needed.");
                        dbCursor.close();
                    }
                    else
                    {
                        //save book id and book path
                        ArrayList<Pair<Long,String>> listBookNeedUpdate = new ArrayList<Pair<Long,String>>(ubEpubBookInDB);
                        
                        while(dbCursor.moveToNext())
                        {
                            long book_id = dbCursor.getLong(dbCursor.getColumnIndex("id"));
                            String book_path = dbCursor.getString(dbCursor.getColumnIndex("path"));
                            listBookNeedUpdate.add(new Pair<Long, String>(book_id, book_path));
                        }
                        
                        dbCursor.close();
                        
                        //get all book mark information
                        Cursor bookMarkTabCursor = readDatabase.query("bookmark",null,null,null,null,null,null);
                        
                        int nbBookMarkInBD = bookMarkTabCursor.getCount();
                        
                        // SparseIntArray.get returns 0 for a missing key, so put(get + 1) counts
                        // from zero. For example, bookmark rows with id_book 5, 5 and 7 give {5:
                        // 2, 7: 1}. Keys are ints, so book ids are narrowed with intValue at
                        // lookup.
                        SparseIntArray nbBookMarkCountMap = new SparseIntArray(nbBookMarkInBD);
                        
                        if(bookMarkTabCursor != null && nbBookMarkInBD > 0)
                        {
                            while(bookMarkTabCursor.moveToNext())
                            {
                                int id_book = bookMarkTabCursor.getInt(bookMarkTabCursor.getColumnIndex("id_book"));
                                nbBookMarkCountMap.put(id_book, nbBookMarkCountMap.get(id_book) + 1);
                                
                            }
                        }
                        
                        if(bookMarkTabCursor != null)
                        {
                            bookMarkTabCursor.close();
                        }
                        
                        bookMarkTabCursor.close();
                        
                        
                        Log.d("FragmentLoadingBooks", "bookmark count: " + nbBookMarkCountMap.toString());
                        
                        SQLiteDatabase writeDatabase = current_Database_helper.getWritableDatabase();
                      
                        // One ContentValues and one argument array are reused for every book;
                        // clear() drops the previous book's type before the new one is put.
                        ContentValues updateValues = new ContentValues(1);
                        
                        String[] whereClauseArgs = new String[1];
                        
                        //check every book: an epub3 book becomes "EPUB 3", unless it already has bookmarks
                        //(it was read as epub2 by an older reader), then it becomes "EPUB 2" like epub2 books;
                        //a book that can't be parsed becomes "EPUB 3"
                        for(Pair<Long,String> book_id_path: listBookNeedUpdate)
                        {
                            String epubType;
                            try 
                            {
                                File bookFile = new File(book_id_path.second);
                                // A null result is classed as "EPUB 2" and a BadFormatedException
                                // as "EPUB 3". An epub3 book with two bookmarks becomes "EPUB 2",
                                // and one with none becomes "EPUB 3".
                                EpubBookInfos info = Epub3BookReader.getBookInfos(bookFile);
                                if(info != null)
                                {
                                    if(info.isEpub3())
                                    {
                                        if(nbBookMarkCountMap.get(book_id_path.first.intValue()) > 0)
                                        {
                                            epubType = "EPUB 2";
                                            Log.i("FragmentLoadingBooks", "book are already readed by epub2: " + book_id_path.second);
                                        }
                                        else
                                        {
                                            epubType = "EPUB 3";
                                        }
                                    }
                                    else
                                    {
                                        epubType = "EPUB 2";
                                    }
                                }
                                else
                                {
                                    epubType = "EPUB 2";
                                }
                            } 
                            catch (BadFormatedException e) 
                            {
                                epubType = "EPUB 3";
                            }
                            
                            Log.d("FragmentLoadingBooks", "update epub book, " + 
                                                            book_id_path.first 
                                                            + ": " + book_id_path.second
                                                            + ", update book type: " + epubType);
                            
                            updateValues.clear();
                            updateValues.put("type", epubType);
                            whereClauseArgs[0] = String.valueOf(book_id_path.first);
                            // The id is bound as an argument, and each update rewrites only the
                            // type column of that one row.
                            writeDatabase.update("booklist", updateValues, "id= ?", whereClauseArgs);
                        }
                        
                        // Closed before the helper, and only in the branch that opened it.
                        writeDatabase.close();
                    }
                    
                    current_Database_helper.close();
                }
            }

            // Copies the old DBHelper database into DatabaseHelperV2. It loads every old table
            // into memory, empties the new booklist and bookmark tables, re-inserts the books
            // while mapping old ids to new ones, and then converts each bookmark according to its
            // book's type. @SneakyThrows lets checked exceptions leave without a throws clause.
            @SneakyThrows
            private void dbMigration()
            {
                DBHelper old = new DBHelper(parent);
                DatabaseHelperV2 newDb = new DatabaseHelperV2(parent);
                
                // Keyed by book id, so a later language row for the same book replaces an earlier
                // one.
                LongSparseArray<OldTableLanguage> languages = new LongSparseArray<OldTableLanguage>();
                ArrayList<OldBookmark> bookmarks = new ArrayList<OldBookmark>();
                ArrayList<OldTimeLine> timeline = new ArrayList<OldTimeLine>();
                ArrayList<OldTimeLineEpub> timelineEpub = new ArrayList<OldTimeLineEpub>();
                // Old book id to old row. It supplies the new booklist rows and, for each
                // bookmark, the book's type, path and total duration.
                HashMap<Long, OldBooklist> booklist = new HashMap<Long, OldBooklist>();
                // Old book id to new row id, filled only for successful inserts. A bookmark whose
                // book is missing here is dropped.
                HashMap<Long, Long> newBooklist = new HashMap<Long, Long>();
                // Parsed EPUB books with their page count, cached under the old book id so each
                // book is read once. A book that fails to parse is not cached and is tried again
                // for the next bookmark of that book.
                HashMap<String, Pair<Book, Integer>> epubBooks = new HashMap<String, Pair<Book,Integer>>();
                
                // Get language
                Cursor c = old.getReadableDatabase().query("t2slang", null, null, null, null, null, null);
                if (c != null) 
                {
                    while (c.moveToNext()) 
                    {
                        long id = c.getLong(c.getColumnIndex("id"));
                        long book_id = c.getLong(c.getColumnIndex("id_book"));
                        String lang_en = c.getString(c.getColumnIndex("langen"));
                        String lang_la = c.getString(c.getColumnIndex("langla"));
                        OldTableLanguage row = new OldTableLanguage(id, book_id, lang_en, lang_la);
                        languages.put(book_id, row);
                        
                        Log.e("Migration", "language=" + row.toString());
                    }
                    c.close();
                }
                
                //Get booklist
                c = old.getReadableDatabase().query("booklist", null, null, null, null, null, null);
                if (c != null) 
                {
                    while (c.moveToNext()) 
                    {
                        long id = c.getLong(c.getColumnIndex("id"));
                        String bookname = c.getString(c.getColumnIndex("name"));
                        String path = c.getString(c.getColumnIndex("url"));
                        String booktype = c.getString(c.getColumnIndex("booktype"));
                        int position = c.getInt(c.getColumnIndex("lastposition"));
                        float speed = c.getFloat(c.getColumnIndex("tempo"));
                        int duration = c.getInt(c.getColumnIndex("total"));
                        OldBooklist row = new OldBooklist(id, bookname, path, booktype, position, speed, duration);
                        booklist.put(id, row);
                        
                        Log.e("Migration", "booklist=" + row.toString());
                    }
                    c.close();
                }
                
                //Get bookmark
                c = old.getReadableDatabase().query("bookmark", null, null, null, null, null, null);
                if (c != null) 
                {
                    while (c.moveToNext()) 
                    {
                        long id = c.getLong(c.getColumnIndex("id"));
                        long book_id = c.getLong(c.getColumnIndex("id_booklist"));
                        int noChapter = c.getInt(c.getColumnIndex("chapiter"));
                        String filename = c.getString(c.getColumnIndex("file"));
                        String titleMark = c.getString(c.getColumnIndex("title"));
                        int positionMark = c.getInt(c.getColumnIndex("position"));
                        int totalTime = c.getInt(c.getColumnIndex("total"));
                        String tagPos = c.getString(c.getColumnIndex("booktag"));
                        OldBookmark row = new OldBookmark(id, book_id, noChapter, filename, titleMark, positionMark, totalTime, tagPos);
                        bookmarks.add(row);
                        
                        Log.e("Migration", "bookmark=" + row.toString());
                    }
                    c.close();
                }
                
                //Get timeline
                c = old.getReadableDatabase().query("timeline", null, null, null, null, null, null);
                if (c != null) 
                {
                    while (c.moveToNext()) 
                    {
                        long id = c.getLong(c.getColumnIndex("id"));
                        String url_book = c.getString(c.getColumnIndex("url"));
                        int noPage = c.getInt(c.getColumnIndex("no_page"));
                        int matchPos = c.getInt(c.getColumnIndex("position"));
                        OldTimeLine row = new OldTimeLine(id, url_book, noPage, matchPos);
                        timeline.add(row);
                    }
                    c.close();
                }
                
                //Get timeline for epub
                c = old.getReadableDatabase().query("tlepub", null, null, null, null, null, null);
                if (c != null) 
                {
                    while (c.moveToNext()) 
                    {
                        long id = c.getLong(c.getColumnIndex("id"));
                        long id_book = c.getLong(c.getColumnIndex("id_book"));
                        String href = c.getString(c.getColumnIndex("href_page"));
                        int noPage = c.getInt(c.getColumnIndex("no_page"));
                        int matchPos = c.getInt(c.getColumnIndex("position"));
                        OldTimeLineEpub row = new OldTimeLineEpub(id, id_book, href, noPage, matchPos);
                        timelineEpub.add(row);
                    }
                    c.close();
                }
                
                //Set new booklist infos
                newDb.getWritableDatabase().delete("booklist", null, null);
                for (Long key : booklist.keySet()) 
                {
                    OldBooklist value = booklist.get(key);
                    ContentValues values = new ContentValues();
                    
                    values.put("name", value.bookname);
                    values.put("path", value.path);
                    values.put("type", value.booktype);
                    values.put("tspeed", value.speed);
                    // The old tempo becomes the text speed for every book. Audio speed is reset to
                    // 1 for "EPUB 2" and "TXT" books and keeps the old tempo for all other types.
                    if(value.booktype.equals("EPUB 2") || value.booktype.equals("TXT"))
                        values.put("aspeed", 1f);
                    else
                        values.put("aspeed", value.speed);
                    // insert returns -1 on failure; such a book gets no id mapping, and its
                    // bookmarks are skipped below.
                    long newRow = newDb.getWritableDatabase().insert("booklist", null, values);
                    
                    if(newRow != -1)
                    {
                        newBooklist.put(value.id, newRow);
                        
                        Log.e("Migration", "booklist: oldId=" + value.id + " -> newId=" + newRow);
                    }
                }
                
                //Set bookmarks
                newDb.getWritableDatabase().delete("bookmark", null, null);
                
                Log.e("Migration", "bookmarks.size()=" + bookmarks.size());
                // Each bookmark whose book was migrated gets a new row. Its position fields are
                // derived from the old book type; types other than the four handled below get only
                // id_book, title and type.
                for (OldBookmark mark : bookmarks) 
                {
                    if(newBooklist.containsKey(mark.book_id))
                    {
                        ContentValues values = new ContentValues();
                        
                        values.put("id_book", newBooklist.get(mark.book_id));
                        values.put("title", mark.titleMark);
                        // A booktag of "0" becomes an ADD bookmark, and any other value becomes a
                        // LAST bookmark.
                        values.put("type", mark.tagLastPos.equals("0") ? TextBook.BOOKMARK_TYPE.ADD.value : TextBook.BOOKMARK_TYPE.LAST.value);
                        
                        // TXT: the character offset carries over unchanged. The page comes from
                        // the timeline row whose url equals the bookmark file and whose position
                        // equals the bookmark chapter, and the last such row wins. For example,
                        // noPage 4 gives numPage 4 and indexPage 3; with no match both stay 0.
                        if(booklist.get(mark.book_id).booktype.equals("TXT"))
                        {
                            values.put("indexSpine", 0);
                            values.put("offset", mark.positionMark);
                            values.put("audio_mode", 0);
                            int numPage = 0;
                            int indexPage = 0;
                            for(OldTimeLine time : timeline)
                            {
                                if(time.url_book.equals(mark.filename) && time.matchPos == mark.noChapter)
                                {
                                    numPage = time.noPage;
                                    indexPage = Math.max(0, numPage - 1);
                                }
                            }
                            
                            values.put("indexPage", indexPage);
                            values.put("numPage", numPage);
                        }
                        else if(booklist.get(mark.book_id).booktype.equals("Daisy 2.02"))
                        {
                            values.put("indexPage", 0);
                            values.put("indexSpine", mark.noChapter);
                            values.put("numPage", mark.noChapter+1);
                            values.put("offset", 0);
                            
                            int audioMode = booklist.get(mark.book_id).totalDuration;
                            if(audioMode == 0)
                            {
                                values.put("audio_mode", 0);
                                values.put("offset", mark.positionMark);
                                values.put("numPage", -1);
                            }
                            else
                            {
                                values.put("audio_mode", 1);
                                
                                File f = new File(mark.filename);
                                // If the bookmarked audio file is missing, the offset stays at the
                                // 0 written above.
                                if (f.exists() && f.isFile()) 
                                {
                                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                    metaRetriever.setDataSource(mark.filename);
                                    long localTime = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                    metaRetriever.release();

                                    Log.e("FragmentLoadingBooks", "localTime=" + localTime + " positionMark=" + mark.positionMark + " totalTime=" + mark.totalTime);
                                    // Rescales the old position to the file's real duration in
                                    // milliseconds. For example, position 30000 of a stored total
                                    // 60000 in a 120000 ms file gives 60000. A stored total of 0
                                    // gives 0 and avoids dividing by zero.
                                    long newVal = mark.totalTime != 0 ? (mark.positionMark * localTime) / mark.totalTime : 0;
                                    values.put("offset", (int)newVal);
                                }
                            }
                        }
                        else if(booklist.get(mark.book_id).booktype.equals("EPUB 2"))
                        {
                            // EPUB 2: zero defaults are written first, so every exit below that
                            // finds nothing still inserts a complete row.
                            values.put("audio_mode", 0);
                            values.put("offset", 0);
                            values.put("indexSpine", 0);
                            values.put("indexPage", 0);
                            values.put("numPage", 0);
                            
                            String epubKey = String.valueOf(mark.book_id);
                            if(!epubBooks.containsKey(epubKey))
                            {
                                EpubReader reader = new EpubReader();
                                try 
                                {
                                    FileInputStream epubStream = new FileInputStream(new File(booklist.get(mark.book_id).path));
                                    try
                                    {
                                        Book book = reader.readEpub(epubStream);
                                        epubBooks.put(epubKey, new Pair<Book, Integer>(book, FragmentDisplayEpubV2.getRealNumberPage(book.getSpine())));
                                    }
                                    finally
                                    {
                                        epubStream.close();
                                    }
                                } 
                                catch (FileNotFoundException e) 
                                {
                                    Log.e("FragmentLoadingBooks", "", e);
                                } 
                                catch (IOException e) 
                                {
                                    Log.e("FragmentLoadingBooks", "", e);
                                }
                            }
                            
                            if(epubBooks.containsKey(epubKey))
                            {
                                // The bookmark's file name is looked up as a resource href; its
                                // position in the spine becomes indexSpine.
                                Resource res = epubBooks.get(epubKey).first.getResources().getResourceMap().get(mark.filename);
                                Log.e("FragmentLoadingBooks", "title=" + res);
                                if(res != null)
                                {
                                    values.put("indexSpine", epubBooks.get(epubKey).first.getSpine().getResourceIndex(res));

                                    String text = null;
                                    try 
                                    {
                                        // The resource is decoded with its declared encoding. If
                                        // that encoding is unsupported, it falls back to a String
                                        // built from the raw bytes, and that error is still logged
                                        // after the fallback.
                                        text = AbstractSection.getContentFromHTML(res.getData(), res.getInputEncoding());
                                    } 
                                    catch (UnsupportedEncodingException e2)
                                    {
                                        try 
                                        {
                                            text = new String(res.getData());
                                        } 
                                        catch (IOException e1)
                                        {
                                            Log.e("FragmentLoadingBooks", "", e1);
                                        }
                                        
                                        Log.e("FragmentLoadingBooks", "", e2);
                                    } 
                                    catch (IOException e2)
                                    {
                                        Log.e("FragmentLoadingBooks", "", e2);
                                    }
                                    
                                    if(text != null)
                                    {
                                        SparseArray<Pair<Integer,Integer>> pages = AbstractSection.fillArrayPages(text);
                                        
                                        int localCounter = 0;
                                        int totalCounter = 0;
                                        int oldpageValue = 0;
                                        int oldNoPage = 0;
                                        // Walks the whole epub timeline. totalCounter counts this
                                        // book's rows and localCounter counts those in the
                                        // bookmarked file. A row that also matches the chapter
                                        // sets oldpageValue to its overall list index plus one and
                                        // oldNoPage to its page number.
                                        for(int i=0; i<timelineEpub.size(); i++)
                                        {
                                            OldTimeLineEpub tlepub = timelineEpub.get(i);
                                            if(tlepub.id_book == mark.book_id)
                                            {
                                                totalCounter++;
                                                if(mark.filename.equals(tlepub.href))
                                                {
                                                    localCounter++;
                                                    if(mark.noChapter == tlepub.matchPos)
                                                    {
                                                        oldpageValue = i + 1;
                                                        oldNoPage = tlepub.noPage;
                                                    }
                                                }
                                            }
                                        }
                                        
                                        if(localCounter != 0)
                                        {
                                            // The result is clamped to 1..pages.size() and then
                                            // made zero-based. For example, 10 pages, oldpageValue
                                            // 3 and localCounter 6 give 30 / 6 = 5, so index 4.
                                            // With 0 pages, min gives 0, max(1, 0) gives 1, and
                                            // minus 1 gives index 0.
                                            values.put("indexPage", Math.max(0, Math.max(1, Math.min(pages.size(), (pages.size() * oldpageValue) / localCounter)) - 1));
                                            // Scales the old page number to the real page count
                                            // and clamps it to 1..that count. For example, 200
                                            // real pages, oldNoPage 25 and totalCounter 50 give
                                            // 200 * 25 / 50 = 100.
                                            values.put("numPage", Math.min(epubBooks.get(epubKey).second, Math.max(1, (epubBooks.get(epubKey).second * oldNoPage) / totalCounter)));
                                        }
                                    }
                                }
                            }
                        }
                        else if(booklist.get(mark.book_id).booktype.equals("MP3") || booklist.get(mark.book_id).booktype.equals("MP3FOLDER"))
                        {
                            // MP3 and MP3FOLDER: the book path decides the case. A single file is
                            // spine 0 and page 1. In a folder, the spine index is the position of
                            // the file whose filtered name equals the bookmark title.
                            values.put("indexPage", 0);
                            values.put("audio_mode", 1);
                            File f = new File(booklist.get(mark.book_id).path);
                            if (f.exists()) 
                            {
                                if(f.isFile())
                                {
                                    values.put("indexSpine", 0);
                                    values.put("numPage", 1);
                                    
                                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                    // The duration is read from the bookmark's own file, not the
                                    // book path, and the offset is rescaled as in the Daisy case.
                                    metaRetriever.setDataSource(mark.filename);
                                    long localTime = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                    metaRetriever.release();

                                    long newVal = mark.totalTime != 0 ? (mark.positionMark * localTime) / mark.totalTime : 0;
                                    values.put("offset", (int)newVal);
                                }
                                else if(f.isDirectory())
                                {
                                    // The null check guards only the sort; the next condition
                                    // repeats it before the loop. Sorting by name makes the spine
                                    // index match the order of the folder listing.
                                    File[] files = f.listFiles(new AudioBook.Mp3FileFilter());
                                    if(files != null)
                                    Arrays.sort(files, new Comparator<File>() 
                                    {
                                        @Override
                                        public int compare(File f1, File f2) 
                                        {
                                            return f1.getName().compareTo(f2.getName());
                                        }
                                    });
                                    
                                    if(files != null && files.length > 0)
                                    {
                                        for(int i=0; i<files.length; i++)
                                        {
                                            Log.e("Migration", "files[i].getName=" + files[i].getName() + " mark.titleMark=" + mark.titleMark);
                                            // If no file name matches the title, the row is
                                            // inserted without indexSpine, numPage and offset.
                                            if(mark.titleMark.equals(AudioBook.getFilteredName(files[i].getName())))
                                            {
                                                values.put("indexSpine", i);
                                                values.put("numPage", i+1);
                                                
                                                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                                metaRetriever.setDataSource(mark.filename);
                                                long localTime = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                                metaRetriever.release();
                                                
                                                long newVal = mark.totalTime != 0 ? (mark.positionMark * localTime) / mark.totalTime : 0;
                                                values.put("offset", (int)newVal);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        
                        // The result is only logged; a failed insert gives -1 and nothing else
                        // reacts to it.
                        long newRow = newDb.getWritableDatabase().insert("bookmark", null, values);
                        Log.e("Migration", "bookmark: oldId=" + mark.id + " -> newId=" + newRow);
                    }
                }
                
                // Both helpers are closed here, after all reads and writes are done.
                old.close();
                newDb.close();
            }

            @Override
            protected void onProgressUpdate(String... values)
            {
                // Message code 0 is ActionHandler.ENDING_SENT.
                handler.sendMessage(handler.obtainMessage(0));
            }
            
        }.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Set after the base view is created, so the base screen already has the view the text
        // goes into.
        this.setTextContent(this.messageDisplay, this.messageRead, UtilityBox.READ_MODE.PARAGRAPH);
        return v;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event)
    {
        // NO cancels the loading, and the event is still passed to the base class afterwards.
        if(event == FragmentKeyboard.KeyboardEventEnum.NO)
        {
            this.handler.sendMessage(this.handler.obtainMessage(ActionHandler.CANCEL_SENT));
        }

        super.handleKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key cancels, and the base result is still returned, so the key is not consumed
        // here.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.handler.sendMessage(this.handler.obtainMessage(ActionHandler.CANCEL_SENT));
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onResume()
    {
        // Sends the ending message that was deferred while in the background. If the app is still
        // in the background, the handler parks a new message.
        if(this.waitingQueue != null)
        {
            this.handler.sendMessage(this.waitingQueue);
        }
        
        super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
        // Cancels on destroy, so an ending message arriving later cannot launch the list screen.
        this.handler.sendMessage(this.handler.obtainMessage(ActionHandler.CANCEL_SENT));
        super.onDestroy();
    }

    /**
     * Built with the default constructor on the main thread in onCreate, so it runs its messages
     * on that thread's looper, in the order they were sent.
     */
    private class ActionHandler extends Handler
    {
        public static final int ENDING_SENT = 0;
        public static final int CANCEL_SENT = 1;


        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case ENDING_SENT:
                    // Ignored after any cancel. In the foreground it replaces this screen with the
                    // book list, built on a new adapter; in the background it keeps a fresh
                    // message for onResume.
                    if(!wasCanceled)
                    {
                        waitingQueue = null;
                        
                        if(!parent.isApplicationOnBackground())
                        {
                            ListBooksAdapter adapter = new ListBooksAdapter(parent, R.layout.garleza_audioreader_content_list_item, parent.isBlindMode);
                            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListBooks(adapter, R.array.garleza_audioreader_book_list_title), false);
                        }
                        else
                        {
                            waitingQueue = handler.obtainMessage(ENDING_SENT);
                        }
                    }

                    break;
                // Cancels with interruption and drops the task reference. There is no break here,
                // so control continues into default, which only breaks.
                case CANCEL_SENT:
                    wasCanceled = true;

                    if(process != null)
                        process.cancel(true);

                    process = null;
                default:

                    break;
            }
        }
    }

    /**
     * The lists are cleared first, so a repeated run does not duplicate entries. If storage is not
     * mounted, nothing is scanned and the database is left as it is.
     */
    private void initBooks()
    {
        pathBooks.clear();
        commonFiles.clear();
        daisyBookList.clear();
        
        if(this.isMassStorageMounted())
        {
            // Folders are created before scanning, so each ClariaBook folder scanned below exists
            // wherever creating it succeeded.
            initFolder();
            scanInternalRessources();
            scanExternalRessources();
            clean();
        }
    }
    
    private boolean isMassStorageMounted()
    {
        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Inserts the books found, then deletes rows whose paths were not found. Inserting first means
     * every found path is present during the deletion pass and is kept; an empty scan result
     * deletes every row of that kind.
     */
    private void clean()
    {
        for(Pair<String, Daisy202Book> path : daisyBookList)
        {
            this.insertIfNotExists(path);
        }
        
        this.deleteIfNotCoherent(daisyBookList);
        
        for(CommonFiles commonFile : commonFiles)
        {
            this.insertIfNotExists(commonFile);   
        }
        
        this.deleteIfNotCoherent(commonFiles);
    }
    
    /**
     * Covers only "Daisy 2.02" rows and compares each stored path to the pair keys exactly. The
     * keys are the same strings insertIfNotExists stored, trailing separator included. A row's
     * bookmarks are deleted before the row itself.
     */
    private void deleteIfNotCoherent(List<Pair<String, Daisy202Book>> books)
    {
        DatabaseHelperV2 helper = new DatabaseHelperV2(this.parent);
        Cursor cursor = helper.getReadableDatabase().query("booklist", null, "type = \"Daisy 2.02\"", null, null, null, null);
        ArrayList<Integer> idToRemove = new ArrayList<Integer>();
        
        if(cursor != null && cursor.getCount() > 0)
        {
            while(cursor.moveToNext())
            {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String url = cursor.getString(cursor.getColumnIndex("path"));
                
                boolean found = false;
                for(int j=0; j<books.size(); j++)
                {
                    if(books.get(j).first.equals(url))
                    {
                        found = true;
                        break;
                    }
                }
                
                if(!found)
                {
                    idToRemove.add(id);
                }
            }
            
            SQLiteDatabase db = helper.getWritableDatabase();
            for(Integer id : idToRemove)
            {
                // The ids come from integer columns, so building the where clause by concatenation
                // yields plain numbers.
                db.delete("bookmark", "id_book=" + id, null);
                db.delete("booklist", "id=" + id, null);
            }
            db.close();
        }
        
        if(cursor != null)
            cursor.close();
        helper.close();
    }

    /**
     * Same pass for every non-Daisy row: a row is removed, with its bookmarks, when no scanned
     * CommonFiles has exactly its stored path.
     */
    public void deleteIfNotCoherent(ArrayList<CommonFiles> commonFiles)
    {
        DatabaseHelperV2 helper = new DatabaseHelperV2(this.parent);
        Cursor cursor = helper.getReadableDatabase().query("booklist", null, "type <> \"Daisy 2.02\"", null, null, null, null);
        ArrayList<Integer> idToRemove = new ArrayList<Integer>();
        
        if(cursor != null && cursor.getCount() > 0)
        {
            while(cursor.moveToNext())
            {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String url = cursor.getString(cursor.getColumnIndex("path"));
                
                boolean found = false;
                for(int j=0; j<commonFiles.size(); j++)
                {
                    if(commonFiles.get(j).getFilepath().equals(url))
                    {
                        found = true;
                        break;
                    }
                }
                
                if(!found)
                {
                    idToRemove.add(id);
                }
            }
            
            cursor.close();
            
            SQLiteDatabase db = helper.getWritableDatabase();
            for(Integer id : idToRemove)
            {
                db.delete("bookmark", "id_book=" + id, null);
                db.delete("booklist", "id=" + id, null);
            }
            db.close();
        }
        
        if(cursor != null)
            cursor.close();
        helper.close();
    }

    /**
     * Returns true only when a new row was inserted. It returns false when the path already
     * exists, when the cursor is null or when the insert fails. New books start with both speeds
     * at 1.0, and the path is bound as an argument, so quotes in it cannot break the query.
     */
    private boolean insertIfNotExists(CommonFiles commonFile)
    {
        boolean result = false;

        DatabaseHelperV2 helper = new DatabaseHelperV2(this.parent);
        
        String filename = commonFile.getFilename();
        String filepath = commonFile.getFilepath();
        String type = commonFile.getType();
        
        
        Cursor cursor = helper.getReadableDatabase().query("booklist", URL, "path = ?", new String[]{ filepath }, null, null, null);

        try
        {
            if(cursor != null)
            {
                if(cursor.getCount() > 0)
                {
                    result = false;
                }
                else
                {
                    ContentValues values = new ContentValues();
                    values.put("name", filename);
                    values.put("path", filepath);
                    values.put("type", type);
                    values.put("tspeed", 1.0d);
                    values.put("aspeed", 1.0d);

                    long insertId = helper.getWritableDatabase().insert("booklist", null, values);
                    result = insertId != -1;
                }
            }
        }
        finally
        {
            if(cursor != null)
                cursor.close();
            helper.close();
        }

        return result;
    }

    /**
     * Same as the other overload, but for a Daisy book: the name comes from the NCC title and the
     * type is "Daisy 2.02". The path key keeps its trailing separator.
     */
    private boolean insertIfNotExists(Pair<String, Daisy202Book> book)
    {
        boolean result = false;
        
        DatabaseHelperV2 helper = new DatabaseHelperV2(this.parent);
        Cursor cursor = helper.getReadableDatabase().query("booklist", URL, "path = ?", new String[]{ book.first }, null, null, null);
        
        try
        {
            if(cursor != null)
            {
                Log.e("FragmentLoadingBooks", "cursorSize=" + cursor.getCount() + " where=path = \"" + book.first + "\"");
                if(cursor.getCount() > 0)
                {
                    result = false;
                }
                else
                {
                    ContentValues values = new ContentValues();
                    values.put("name", book.second.getTitle());
                    values.put("path", book.first);
                    values.put("type", "Daisy 2.02");
                    values.put("tspeed", 1.0d);
                    values.put("aspeed", 1.0d);

                    long insertId = helper.getWritableDatabase().insert("booklist", null, values);
                    result = insertId != -1;
                }
            }
        }
        finally
        {
            if(cursor != null)
                cursor.close();
            helper.close();
        }

        return result;
    }
    
    /**
     * Runs only when an external card is listed. The legacy GarlezaBook folder is scanned only if
     * it exists; ClariaBook is always scanned.
     */
    private void scanExternalRessources()
    {
        Map<String, File> map = StorageLocation.ExternalStorage.getAllStorageLocations();
        
        if(map.containsKey("externalSdCard"))
        {
            File oldGarlezaFolder = new File(map.get("externalSdCard") + "/GarlezaBook");
            if(oldGarlezaFolder.exists())
            {
                Log.i("FragmentLoadingBooks", "scan in old garleza folder at external sd card: " + oldGarlezaFolder.getAbsolutePath());
                scanResources(oldGarlezaFolder.getAbsolutePath());
            }
            String clariabooFolder = map.get("externalSdCard") + "/ClariaBook";
            scanResources(clariabooFolder);
        }
    }
    
    /**
     * Same as the external scan but for the "sdCard" location, which is read without checking that
     * the map contains it.
     */
    private void scanInternalRessources()
    {
        Map<String, File> map = StorageLocation.ExternalStorage.getAllStorageLocations();
        File oldGarlezaFolder = new File(map.get("sdCard") + "/GarlezaBook");
        if(oldGarlezaFolder.exists())
        {
            Log.d("FragmentLoadingBooks", "scan in old garleza folder at internal sd card: " + oldGarlezaFolder.getAbsolutePath());
            scanResources(oldGarlezaFolder.getAbsolutePath());
        }
        
        String clariabooFolder = map.get("sdCard") + "/ClariaBook";
        scanResources(clariabooFolder);
    }

    /**
     * Each call replaces pathBooks and appends to commonFiles and daisyBookList. A failing
     * findBooks is logged, and whatever the validator collected is still used. An error on one
     * book is logged, and the loop goes on to the next book.
     */
    private void scanResources(String resourcesPath) 
    {
        Log.d("FragmentLoadingBooks", "scanResources: resourcesPath=" + resourcesPath);
        this.pathBooks.clear();
        BookValidator validator = new BookValidator();
        
        try
        {
            validator.findBooks(resourcesPath);
        }
        catch (IOException e)
        {
            Log.e("FragmentLoadingBooks", "", e);
        }
        
        pathBooks = validator.getBookList();
        ArrayList<CommonFiles> otherFormatBooks = validator.getAllCommonFiles();
        Log.i("FragmentLoadingBooks", "found: " + pathBooks.size() + " daisy format books, and " + otherFormatBooks.size() + " other format books");
        commonFiles.addAll(otherFormatBooks);
        
        for (String path : pathBooks) 
        {
            try 
            {
                // Only the lowercase and uppercase ".zip" endings count as archives. Any other
                // path is treated as a book folder whose NCC file is parsed directly.
                if(!path.endsWith(".zip") && !path.endsWith(".ZIP"))
                {
                    String daisyPath = path + File.separator + DaisyBookUtils.getNccFileName(new File(path));
                    FileInputStream nccStream = new FileInputStream(new File(daisyPath));
                    Daisy202Book book;
                    try
                    {
                        book = NccSpecification.readFromStream(nccStream);
                    }
                    finally
                    {
                        nccStream.close();
                    }
                    daisyBookList.add(new Pair<String, Daisy202Book>(path + File.separator, book));
                }
                else
                {
                    try 
                    {
                        ZipFile zipContents = new ZipFile(path);
                        try
                        {
                        Enumeration<? extends ZipEntry> e = zipContents.entries();
                        while (e.hasMoreElements()) 
                        {
                            ZipEntry entry = (ZipEntry) e.nextElement();
                            Log.d("FragmentLoadingBooks", "Checking: " + entry);
                            // The first entry whose lowercased name contains "ncc.html" is parsed
                            // and the loop stops, so one archive yields at most one book.
                            if(entry.getName().toLowerCase().contains("ncc.html"))
                            {
                                InputStream stream = zipContents.getInputStream(entry);
                                Daisy202Book book = NccSpecification.readFromStream(stream);
                                daisyBookList.add(new Pair<String, Daisy202Book>(path, book));
                                stream.close();
                                zipContents.close();
                                
                                break;
                            }
                        }
                        }
                        finally
                        {
                            zipContents.close();
                        }
                    } 
                    catch (IOException e) 
                    {
                        Log.e("FragmentLoadingBooks", "", e);
                    }
                }
            } 
            catch (IOException e) 
            {
                Log.e("FragmentLoadingBooks", "", e);
            }
        }
    }

    /**
     * Creates the ClariaBook folder on the internal and external storage if it doesn't exist yet
     */
    public void initFolder()
    {
        // mkdir creates only the last path element and returns false both when the folder already
        // exists and when creation fails; either way the "already exist" message is logged.
        Map<String, File> map = StorageLocation.ExternalStorage.getAllStorageLocations();
        Log.i("FragmentLoadingBooks", "init folder\nstorage locations:" + map);
        
        if(map.containsKey("sdCard"))
        {
            File fileClariaFolder = new File(map.get("sdCard") + "/ClariaBook");
            if(fileClariaFolder.mkdir())
            {
                Log.i("FragmentLoadingBooks", "Claria book folder don't exist at internal sd card, create new folder");
            }
            else
            {
                Log.i("FragmentLoadingBooks", "Claria book folder is already exist at internal storage");
            }
        }
        
        if(map.containsKey("externalSdCard"))
        {
            File fileClariaFolder = new File(map.get("externalSdCard") + "/ClariaBook");
            if(fileClariaFolder.mkdir())
            {
                Log.i("FragmentLoadingBooks", "Claria book folder don't exist at external sd card, create new folder");
            }
            else
            {
                Log.i("FragmentLoadingBooks", "Claria book folder is already exist at external storage");
            }
        }
    }
}
