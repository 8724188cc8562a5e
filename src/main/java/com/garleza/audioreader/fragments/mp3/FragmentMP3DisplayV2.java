/*
 * Plays a folder of MP3 files, or a single MP3 file, as an audio book in which each file is one
 * spine entry holding one page. getRealNumberPage scans the location and fills files, mapNumPage
 * and totalTime, and the other methods read those, so the scan must run before loadSections, which
 * builds a playback sequence for the file at currentIndexSpine only. Minute steps convert
 * positions to time across the whole book and pick the file that holds the target, while file
 * steps go through page navigation. Positions are spoken or shown as elapsed and total time built
 * from each file's duration metadata.
 */
package com.garleza.audioreader.fragments.mp3;

import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.garleza.audioreader.R;
import com.garleza.audioreader.GarlezaAudioReaderActivity;
import com.garleza.audioreader.fragments.common.fragments.AudioBook;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.interfaces.ContextualActionListener;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.mp3.utilities.Mp3Section;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lombok.SneakyThrows;

public class FragmentMP3DisplayV2 extends AudioBook {

    /**
     * Holds the sum, in milliseconds, of the durations read during the last scan.
     */
    private long totalTime = 0;
    /**
     * Maps a zero-based play-order index to the file's display name and absolute path.
     */
    private SparseArray<Pair<String,String>> files = new SparseArray<>();

    public FragmentMP3DisplayV2() {
        super();
    }

    public FragmentMP3DisplayV2(BookInfo infos) {
        super(infos);
    }

    public FragmentMP3DisplayV2(BookInfo infos, int nbPage) {
        super(infos, nbPage);
    }

    public FragmentMP3DisplayV2(BookInfo infos2, BookmarkV2 bookmark) {
        super(infos2, bookmark);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActionRegistered != null) {
            setActionRegister(null);
        }
    }

    @SneakyThrows
    @Override
    public int getRealNumberPage() {
        // Everything is cleared first, so a rescan never keeps entries from a previous one.
        this.files.clear();
        this.mapNumPage.clear();
        this.totalTime = 0;
        //refreshing files list
        int res = 0;
        File folderPath = new File(infos.getUrl());
        if ((folderPath == null) == false) {
            int i = 0;
            int index = 0;
            if (folderPath.isDirectory()) {
                // listFiles returns null when the path cannot be listed, and the next check treats
                // that like an empty folder.
                File[] temp = folderPath.listFiles(new Mp3FileFilter());
                if (temp != null && temp.length > 0) {
                    ArrayList<File> sortedList = makeSortedList(temp);
                    // One retriever is reused for every file and released after the loop.
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    while (i < sortedList.size()) {
                        File mp3File = sortedList.get(i);
                        String filename = getFilteredName(mp3File.getName());
                        Log.d("FragmentMP3Display", "name=" + filename + " uri=" + mp3File.getAbsolutePath());
                        files.put(index, new Pair<>(filename,mp3File.getAbsolutePath()));
                        try {
                            metaRetriever.setDataSource(mp3File.getAbsolutePath());
                            // A file that reports no duration adds nothing to totalTime, because
                            // Long.parseLong rejects null.
                            totalTime += Long.parseLong(metaRetriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (Exception e) {
                            Log.e("FragmentMP3Display", "duration", e);
                        }
                        // Each file counts as one page, so the returned count equals the number of
                        // files.
                        mapNumPage.put(index, 1);
                        index++;
                        i++;
                    }
                    metaRetriever.release();
                    res = sortedList.size();
                }
            }
            else if (folderPath.isFile()){
                // In this branch totalTime is the duration of the single file.
                files.put(index, new Pair<>(getFilteredName(folderPath.getName()),folderPath.getAbsolutePath()));
                // Unlike the directory branch, a missing or unreadable duration here is not caught
                // and leaves the method as an exception.
                totalTime = getTotalTimeInMillis(folderPath.getAbsolutePath());
                mapNumPage.put(index, 1);
                res = 1;
            }
        }
        return res;
    }

    /**
     * Orders files for playback: files without a whole-number track tag come first, sorted by file
     * name, followed by tagged files in ascending track order. For example, an untagged a.mp3,
     * b.mp3 with track 2 and c.mp3 with track 1 give the order a, c, b. A tag such as "3/12" is
     * not a plain integer, so that file joins the name-sorted group. Collections.sort is stable,
     * so equal track numbers keep the order of the input array.
     */
    @SneakyThrows
    private static ArrayList<File> makeSortedList(File[] files) {
        ArrayList<File> sortedList = new ArrayList<>();
        ArrayList<File> noTracks = new ArrayList<>();
        ArrayList<Pair<Integer, File>> haveTracks = new ArrayList<>();
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        for (File f : files) {
            try {
                metaRetriever.setDataSource(f.getAbsolutePath());
                String track = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
                if (track == null) noTracks.add(f);
                else {
                    try {
                        int num = Integer.parseInt(track);
                        haveTracks.add(new Pair<Integer, File>(num,f));
                    } catch (NumberFormatException e) {
                        noTracks.add(f);
                    }
                }
            } catch (Exception e) {
                // Any failure to open the file, not only a missing tag, puts it in the name-sorted
                // group.
                noTracks.add(f);
                Log.e("Track","",e);
            }
        }
        metaRetriever.release();
        Collections.sort(noTracks, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());

            }
        });
        Collections.sort(haveTracks, new Comparator<Pair<Integer, File>>() {
            @Override
            public int compare(Pair<Integer, File> f1, Pair<Integer, File> f2) {
                return f1.first.compareTo(f2.first);
            }
        });
        sortedList.addAll(noTracks);
        for (Pair<Integer,File> pair: haveTracks) {
            sortedList.add(pair.second);
        }
        return sortedList;
    }

    @Override
    public void loadSections(int nbSpine) {
        loadSections(nbSpine,false);
    }
    /**
     * Clamps currentIndexSpine to the last file, then builds the sequence from currentIndexSpine
     * while taking the title from nbSpine, so the two agree only when they are equal, as
     * moveInAllAudioFiles arranges. With init set, playback starts at currentIndexPosition.
     */
    public void loadSections(int nbSpine, boolean init) {
        if (currentIndexSpine>getMaxSpineIndex()) currentIndexSpine = getMaxSpineIndex();
        populateAudioSequence();
        section = new Mp3Section(getSoundTitle(nbSpine,false));
        if (init){
            changeSound(nbSpine,currentIndexPosition);
        }
    }

    private void populateAudioSequence() {
        sequence.clear();
        long duration = getTotalTimeInMillis(files.get(currentIndexSpine).second);
        sequence.addSequence("file://"+files.get(currentIndexSpine).second, 0, duration);
        Log.d("FragmentMP3Display","Sequence:"+sequence.toString());
    }

    @Override
    public void changeSound(long timeInMillis) {
        changeSound(currentIndexSpine,timeInMillis);
    }
    /**
     * Plays whatever sequence populateAudioSequence last built, starting at timeInMillis, and
     * nbSpine only has to name an existing file without choosing what is played.
     */
    private void changeSound(int nbSpine, long timeInMillis){
        Log.e("FragmentMP3Display","time="+timeInMillis);
        Pair<String,String> file = files.get(nbSpine);
        Log.e("FragmentMP3Display", "changeSound: file="+file);
        if (file!=null && getAudioWrapper() != null) {
            getAudioWrapper().launchSound(sequence,speedFactor,timeInMillis);
        }
    }

    /**
     * With timeOnly set, this returns the elapsed/total text from getTitle, and otherwise it
     * returns the file's display name, or an empty string when nbSpine is past the last file.
     */
    private String getSoundTitle(int nbSpine,boolean timeOnly){
        String currentSoundTitle = "";
        if(timeOnly){
            currentSoundTitle = getTitle(nbSpine);
            Log.d("FragmentMP3Display","time="+currentSoundTitle);
        }else{
            if(nbSpine<files.size()){
                currentSoundTitle = files.get(nbSpine).first;
            }
        }
        return currentSoundTitle;
    }

    /**
     * Builds "elapsed/total" and appends ", name" only when there is more than one file. Elapsed
     * time is the durations of the files before nbSpine plus the player's time in the current
     * file, so three 10-minute files with nbSpine 1 and the player at 2 minutes give 12 of 30
     * minutes. Every file's duration is read again on each call, and a file without one throws. An
     * out-of-range nbSpine yields an empty string, but only after that scan.
     */
    @SneakyThrows
    @Override
    public String getTitle(int nbSpine) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        long currentTime = 0;
        long fullTime = 0;
        for (int i=0 ; i<files.size();i++){
            Pair<String,String> file = files.get(i);
            metaRetriever.setDataSource(file.second);
            long time = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            fullTime += time;
            if(i < nbSpine){
                currentTime += time;
            }
        }
        metaRetriever.release();
        if(getAudioWrapper() != null){
            currentTime += getAudioWrapper().getTime();
        }
        return (files.size() == 0 || nbSpine >= files.size()) ? "" :
                getFormatedTimeString(currentTime) + "/"
                        + getFormatedTimeString(fullTime)
                        + ((files.size() > 1) ? (", " + files.get(nbSpine).first) : "");

    }

    @Override
    public void actionLocation() {
        String value;
        // Speaks the position through launchAudioTask when ttsForced is set, and shows it as a
        // toast otherwise.
        if (isAudioEnabled()) {
            value = getLocationString();
            if (ttsForced) {
                setPauseListener();
                launchAudioTask(52,
                        value,
                        true,
                        true,
                        ttsForced);
            } else {
                makeToast(value, null);
            }
        }
    }

    /**
     * Turns the position text into a phrase in which the slash becomes the localized word for "of"
     * and the $hours, $minutes and $seconds markers become localized unit words.
     */
    public String getLocationString() {
        return getSoundTitle(currentIndexSpine,true)
                .replace("/", " "+parent.getString(com.garleza.audioreader.R.string.garleza_audioreader_speech_of)+" ")
                .replace("$hours", " "+parent.getString(com.garleza.audioreader.R.string.garleza_audioreader_where_rest_hrs)+" ")
                .replace("$minutes", " "+parent.getString(com.garleza.audioreader.R.string.garleza_audioreader_where_rest_min)+ " ")
                .replace("$seconds", " "+parent.getString(com.garleza.audioreader.R.string.garleza_audioreader_where_rest_sec));
    }
    @Override
    public String getBookLanguage() {
        return null;
    }

    @Override
    protected void addBookmark(BOOKMARK_TYPE mode) {
        super.addBookmark(mode);
    }

    @Override
    public void launchMenu() {
        //stop current reading
        if (getAudioWrapper() != null) getAudioWrapper().pause();
        // The menu entries depend on whether the location is a folder or a single file, and a
        // location that is neither opens no menu.
        File f = new File(infos.getUrl());
        if (f.exists() == true) {
            int res;
            if (f.isDirectory()) {
                res = R.array.garleza_audioreader_folder_back_operation;
            } else if (f.isFile()){
                res = R.array.garleza_audioreader_mp3_contextual_operation;
            } else return; //should never arrived
            // The listener lets the menu change the move mode, add a bookmark of type ADD and read
            // out the spoken position.
            launchContextualMenuScreen(new FragmentMp3BackMenuV2(res, infos, new ContextualActionListener() {
                @Override
                public void changeMode(TextBook.MOVE_MODE moveMode) {
                    FragmentMP3DisplayV2.this.moveMode = moveMode;
                }

                @Override
                public void addBookmark() {
                    FragmentMP3DisplayV2.this.addBookmark(BOOKMARK_TYPE.ADD);
                }

                @Override
                public String getLocation() {
                    return getLocationString();
                }
            }, mTimeoutManager,moveMode));
        }
    }

    /**
     * Opens a fresh retriever on each call and releases it in finally even when parsing fails,
     * while a missing or non-numeric duration makes the method throw instead of returning a
     * default.
     */
    @SneakyThrows
    public long getTotalTimeInMillis(String source) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(source);
            return Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            metaRetriever.release();
        }
    }

    /**
     * Sums the durations of the files before nbSpine, so files of 5, 7 and 9 minutes with nbSpine
     * 2 give 12 minutes, and it returns 0 when nbSpine is not below the file count.
     */
    public long getElapsedTime(int nbSpine){
        long time = 0;
        for (int i = 0; nbSpine<files.size() && i<nbSpine; i++){
            time += getTotalTimeInMillis(files.get(i).second);
        }
        return time;
    }
    /**
     * Moves by timeOffset milliseconds from the player's position. A target inside the current
     * file is a plain seek, and otherwise the target becomes time from the start of the book,
     * clamped to 0 through totalTime, and the file whose [begin, end) range holds it is loaded at
     * the matching offset.
     */
    private void moveInAllAudioFiles(int timeOffset) {
        if(getAudioWrapper() != null){
            long getTime = getAudioWrapper().getTime();
            Log.e("FragmentMP3Display","moveInAllAudioFiles: getTime="+getFormatedTimeString(getTime));
            long newTime = getTime + timeOffset;
            Log.e("FragmentMP3Display","moveInAllAudioFiles: newTime="+getFormatedTimeString(newTime));
            long totalTimeInMillis = getTotalTimeInMillis(files.get(currentIndexSpine).second);
            // With three 10-minute files, a position 8 minutes into file 1 plus 5 minutes gives
            // 13, which is past this file, so the book time is 13 + 10 = 23 and file 2 starts at 3
            // minutes. From 30 seconds into file 1, a step of minus 1 minute gives a book time of
            // 9 minutes 30 seconds, which falls in file 0.
            if (newTime<0 || newTime >= totalTimeInMillis){
                // the target lies outside the current file: search it over all files
                Log.e("FragmentMP3Display","moveInAllAudioFiles: BEGIN TEST");
                newTime += getElapsedTime(currentIndexSpine);
                long totalTimeCp = 0;
                Log.d("FragmentMP3Display","getElapsedTime="+getFormatedTimeString(getElapsedTime(currentIndexSpine))+" totalTime="+getFormatedTimeString(totalTime));

                // The clamp sends any target past the end to exactly totalTime, which the
                // last-file check below treats as the end of the book.
                newTime = Math.min(Math.max(0, newTime), totalTime);
                Log.d("FragmentMP3Display","newTime2="+getFormatedTimeString(newTime));
                int i = 0;
                while(i<files.size()){
                    long timeCp = getTotalTimeInMillis(files.get(i).second);
                    long begin = totalTimeCp;
                    totalTimeCp += timeCp;
                    long end = totalTimeCp;
                    if(begin!=-1 && end != -1 && newTime != -1){
                        // A target at or past the end of the last file stops the search, and
                        // atEndOfBook only logs.
                        if(i==getMaxSpineIndex() && newTime >= end){
                            atEndOfBook();
                            break;
                        }
                        else if(newTime >= begin && newTime < end){
                            // Index, page and position are set before loadSections, because it
                            // builds the sequence from currentIndexSpine and starts playback at
                            // currentIndexPosition.
                            currentIndexSpine = i;
                            currentIndexPage = 0;
                            long newCurrentTime = newTime - begin;
                            currentIndexPosition=(int)newCurrentTime;
                            loadSections(i,true);
                            handler.sendMessage(handler.obtainMessage(2));
                            Log.d("FragmentMP3Display","moveInAllAudioFiles: newCurrentTime="+newCurrentTime+" newCurrentTime="+getFormatedTimeString(newCurrentTime)+" newTime="+getFormatedTimeString(newTime));
                            break;
                        }
                    }
                    i++;
                }
                Log.e("FragmentMP3Display","actionLocation: END TEST");

            }
            else{
                //same file
                getAudioWrapper().launchSound(sequence,speedFactor,newTime);
                handler.sendMessage(handler.obtainMessage(2));
                Log.e("FragmentMP3Display","NewTime1: "+getFormatedTimeString(newTime)+"/"+getFormatedTimeString(totalTimeInMillis));
            }
        }
    }

    @Override
    protected void actionUp() {
        vibrate();
        // In the minute modes a step back is 60000, 300000 or 1800000 ms (1, 5 or 30 minutes), and
        // it happens only when a player exists and its state is not 0, otherwise nothing moves. In
        // FILE mode a tone plays and the page before the current one opens, never below page 0.
        switch (moveMode) {
            case ONE_MIN:
                if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                    moveInAllAudioFiles(-60000);
                    break;
                }
                return;
            case FIVE_MIN:
                if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                    moveInAllAudioFiles(-300000);
                    break;
                }
                return;
            case THIRTY_MIN:
                if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                    moveInAllAudioFiles(-1800000);
                    break;
                }
                return;
            case FILE:
                GarlezaAudioReaderActivity.toneGenerator.startTone(24);
                moveToPage(Math.max(0,getPage(currentIndexSpine,currentIndexPage)-1));
        }
    }

    @Override
    protected void actionDown() {
        vibrate();
        // Takes the same steps forward, with the file step capped at the last page, totalNbPages -
        // 1.
        switch (moveMode) {
            case ONE_MIN:
                if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                    moveInAllAudioFiles(60000);
                    break;
                }
                return;
            case FIVE_MIN:
                if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                    moveInAllAudioFiles(300000);
                    break;
                }
                return;
            case THIRTY_MIN:
                if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                    moveInAllAudioFiles(1800000);
                    break;
                }
                return;
            case FILE:
                GarlezaAudioReaderActivity.toneGenerator.startTone(24);
                moveToPage(Math.min(totalNbPages-1,getPage(currentIndexSpine,currentIndexPage)+1));
        }
    }

    @Override
    protected void actionOne() {
        setPauseListener();
        super.actionOne();
    }

    @Override
    protected void actionTwo() {
        // Selects the one-minute step and announces it with the second entry of its string array,
        // and actionThree, actionFour and actionFive do the same for five minutes, thirty minutes
        // and whole files.
        moveMode = TextBook.MOVE_MODE.ONE_MIN;
        setPauseListener();

        launchAudioTask(52,
                parent.getResources().getStringArray(R.array.garleza_audioreader_read_one_min)[1],
                true,
                true,
                ttsForced);
    }

    @Override
    protected void actionThree() {
        moveMode = TextBook.MOVE_MODE.FIVE_MIN;
        setPauseListener();

        launchAudioTask(52,
                parent.getResources().getStringArray(R.array.garleza_audioreader_read_five_min)[1],
                true,
                true,
                ttsForced);
    }

    @Override
    protected void actionFour() {
        moveMode = TextBook.MOVE_MODE.THIRTY_MIN;
        setPauseListener();

        launchAudioTask(52,
                parent.getResources().getStringArray(R.array.garleza_audioreader_read_thirty_min)[1],
                true,
                true,
                ttsForced);
    }

    @Override
    protected void actionFive() {
        this.moveMode = TextBook.MOVE_MODE.FILE;
        this.setPauseListener();

        this.launchAudioTask(52,
                this.parent.getResources().getStringArray(R.array.garleza_audioreader_read_file)[1],
                true,
                true,
                this.ttsForced);
    }

    @Override
    public TextBook.MOVE_MODE getStandardMode() {
        return TextBook.MOVE_MODE.ONE_MIN;
    }

    @Override
    public int getMaxSpineIndex() {
        // Returns -1 when the scan found no files.
        return files.size() - 1;
    }

    @Override
    public boolean isAudioEnabled() {
        return true;
    }

    @Override
    public String getSectionContent(int currentIndexSpine) {//since for mp3 the name of the section is the name of the file, this function return the name of it from spineIndex
        return getSoundTitle(currentIndexSpine,false);

    }

    @Override
    public void soundFinished() {
        // When a file ends, playback moves to the next one, and after the last file nothing
        // further starts here because atEndOfBook only logs.
        if (currentIndexSpine < getMaxSpineIndex()){
            moveToNextSection();
        } else{
            atEndOfBook();
        }
    }

    private void atEndOfBook() {
        Log.e("FragmentMP3Display", "end of book");
    }

    @Override
    public void actionTimeout() {
        // Pauses only while a player exists and its state is not 0.
        if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
            getAudioWrapper().pause();
        }
    }
}
