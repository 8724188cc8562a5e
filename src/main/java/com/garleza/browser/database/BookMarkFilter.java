package com.garleza.browser.database;

import com.garleza.ui.adapters.Filter;

import java.util.regex.Pattern;

/**
 * Accepts or rejects bookmarks by type, then by matching the filter text against the title and
 * then the url. BOOK_MARK_CURRENT is always accepted.
 */
public class BookMarkFilter extends Filter<BookMark>{

    /**
     * Any non-word character separates words for the START_WORD and END_WORD modes.
     */
    private static final Pattern NOT_WORD_CHARACTER=Pattern.compile("\\W");

    private BookMarkFilterType type;

    // UPPERCASE MANAGEMENT OF THE FILTER
    private String filter;
    /**
     * filter and filterUperCase are built lazily from characters[0, index). Null means
     * getFilterString must rebuild them.
     */
    private String filterUperCase;
    private char[] characters;
    /**
     * index is the number of filter characters in use and length the buffer capacity. An index of
     * 0 means no filter.
     */
    private int index;
    private int length;

    private BookMarkFilterMode mode;
    private boolean caseSensitive;
    private boolean titleOnly;

    public BookMarkFilter() {
        // Starts with room for 16 characters, and setFilter grows the buffer when needed.
        this.length=1<<4;
        this.index=0;
        this.characters=new char[this.length];
        this.type=BookMarkFilterType.ALL;
        this.mode=BookMarkFilterMode.START_WORD;
        this.caseSensitive=false;
        this.titleOnly=false;
    }

    private boolean matches(String text) {
        boolean hasMatched=true;
        // An empty filter accepts everything, even a null text.
        if(index==0) {
            return hasMatched;
        }
        if(text==null) {
            hasMatched=false;
            return hasMatched;
        }
        String currentFilter=filter;
        if(currentFilter==null) {
            // This rebuilds both cached strings, so filterUperCase is also set before it is used
            // below.
            currentFilter=getFilterString();
        }
        if(!caseSensitive) {
            // Without case sensitivity both sides are upper-cased: filter "web" and text "my web
            // page" become "WEB" and "MY WEB PAGE".
            text=text.toUpperCase();
            currentFilter=filterUperCase;
        }
        switch (mode) {
            case CONTAINS: {
                hasMatched=text.contains(currentFilter);
                break;
            }
            case START: {
                hasMatched=text.startsWith(currentFilter);
                break;
            }
            case END: {
                hasMatched=text.endsWith(currentFilter);
                break;
            }
            case START_WORD: {
                // Example: "NEWS-OF THE DAY" splits into NEWS, OF, THE, DAY, so the filter "TH"
                // matches THE in this mode.
                hasMatched=false;
                //split the text in words
                String[] words=NOT_WORD_CHARACTER.split(text);
                //get all words and find the filtered one
                for(String word : words) {
                    //one word has filter as prefix
                    if(word.startsWith(currentFilter)) {
                        hasMatched=true;
                        break;
                    }
                }
                break;
            }
            case END_WORD: {
                hasMatched=false;
                //split the text in words
                String[] words=NOT_WORD_CHARACTER.split(text);
                //get all words and find the filtered one
                for(String word : words) {
                    //one word has filter as suffix
                    if(word.endsWith(currentFilter)) {
                        hasMatched=true;
                        break;
                    }
                }
                break;
            }
            default: {
                //will never come here
                throw new RuntimeException("MUSN'T GOES HERE !!!");
            }
        }
        return hasMatched;
    }

    /**
     * Reset the filter so as to accept every item filtered
     */
    public void acceptAll() {
        // Listeners are notified only when a filter was actually active.
        if(index!=0) {
            index=0;
            filter="";
            filterUperCase="";
            fireFilterChanged();
        }
    }

    /**
     * The Speech Synthesis readable String of the filter
     * @return The String of the filter
     */
    public String getFilterString() {
        if(filter!=null) {
            return filter;
        }
        else if(index==0) {
            filter="";
            filterUperCase="";
        }
        else {
            // Cached until setFilter clears it.
            filter=new String(characters, 0, index);
            filterUperCase=filter.toUpperCase();
        }
        return filter;
    }

    /**
     * Check if the given BookMark is accepted by this filter
     * @param bookMark The BookMark to be filtered or not
     * @return true if the BookMark is accepted false otherwise
     */
    @Override
    public boolean isFiltered(BookMark bookMark) {
        //add button
        if(bookMark==BookMark.BOOK_MARK_CURRENT) {
            // The add entry bypasses both the type check and the text check.
            return true;
        }
        //by bookmark type
        switch (type) {
            case NOT_BOOKMARKED: {
                if(bookMark.isBookmarked()) {
                    return false;
                }
                break;
            }
            case BOOKMARKED: {
                if(!bookMark.isBookmarked()) {
                    return false;
                }
                break;
            }
            default: {
                //nothing to do
                break;
            }
        }
        //filter
        String currentFilter=bookMark.getTitle();
        if(!matches(currentFilter)) {
            // A non-empty title that fails falls back to the url only when titleOnly is false. A
            // null or empty title always falls back.
            if((currentFilter!=null) && (currentFilter.length()>0) && titleOnly) {
                return false;
            }
            return matches(bookMark.getUrl());
        }
        return true;
    }

    /**
     * Filter the items only if the text match the current filter
     * @param filterList the char list representing the filter
     */
    public void setFilter(char... filterList) {
        int newFilterSize=filterList.length;
        // An empty array clears the filter instead of storing zero characters.
        if(newFilterSize==0) {
            acceptAll();
            return;
        }
        //ensures the array can contains the code set
        if(newFilterSize>length) {
            // Grows to 9/8 of the needed size, rounded down: 20 characters give 20*9>>3 = 22.
            length=newFilterSize*9>>3;
            characters=new char[length];
        }
        // The characters are copied, so the caller may reuse its array.
        System.arraycopy(filterList, 0, characters, 0, newFilterSize);
        index=newFilterSize;
        // Clearing the caches makes the next match rebuild them from the new characters.
        filter=null;
        filterUperCase=null;
        fireFilterChanged();
    }

    /**
     * Filter the items only if the text match the current filter
     * @param filterText the filter String
     */
    public void setFilter(String filterText) {
        // A null filterText throws, and an empty one clears the filter.
        setFilter(filterText.toCharArray());
    }

    /**
     * set the way the accepted {@link BookMark} has to be
     * @param type the filter type to be used
     */
    public void setType(BookMarkFilterType type) {
        if(type==null) {
            throw new NullPointerException("type musn't be null !");
        }
        // Listeners are notified only on a real change of type.
        if(this.type!=type) {
            this.type=type;
            fireFilterChanged();
        }
    }
}
