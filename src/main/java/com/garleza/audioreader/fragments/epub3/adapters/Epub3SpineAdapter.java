/*
 * Builds the flat list of table-of-contents entries for an EPUB3 chapter list. Each entry is a
 * SpineStruct holding a spine index, a title prefixed with one dash per level beyond the first,
 * and its remaining depth. The constructor sets depth and localDepth from the book's TOC, then
 * initList walks the TOC tree from the root's children and hands the list to setContent.
 */
package com.garleza.audioreader.fragments.epub3.adapters;

import android.content.Context;
import android.util.Log;

import com.garleza.audioreader.fragments.common.adapters.SpineAdapter;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;
import com.garleza.epub3reader.model.BookTocSection;
import com.garleza.epub3reader.model.epub3.Epub3Book;

import java.util.ArrayList;

public class Epub3SpineAdapter extends SpineAdapter {
    private final Epub3Book currentBook;

    public Epub3SpineAdapter(Context context, int layout, Epub3Book epub3book) {
        super(context, layout);
        currentBook = epub3book;
        initDepth();
        initList();
    }

    /**
     * initList reads localDepth, so this must run first, as the constructor does.
     */
    public void initDepth() {
        if (currentBook != null) {
            depth = currentBook.getToc().getDepth();
            // For depth ≥ 1 this equals depth - 1, e.g. 3 gives 2. A TOC depth of 0 gives 0.
            localDepth = depth > 0 ? (depth - 1) % depth : 0;
        }
    }

    @Override
    public void initList() {
        Log.d("EpubSpineAdapterV3", "initList max depth=" + depth + " localDepth=" + localDepth);
        if (currentBook != null) {
            // Cleared first so that repeated calls do not duplicate entries.
            spineReferences.clear();
            addTocReferences(currentBook.getToc().getRootSection().getChildren(), localDepth);
            setContent(spineReferences);

            for (SpineStruct spine : spineReferences) {
                Log.d("EpubSpineAdapterV3", "spineReference: index=" + spine.getSpineIndex() + ", title=" + spine.getTitle() + ", depth: " + spine.getDepth());
            }
        }
    }

    /**
     * Pre-order walk in which a parent is added before its children. With localDepth 2, top-level
     * entries carry depth 2, their children 1 and grandchildren 0, and recursion stops there, so
     * three levels are listed.
     */
    private void addTocReferences(ArrayList<BookTocSection> childrenSectionList, int depth) {
        BookTocSection childSection;
        int realSpineIndex;
        if (childrenSectionList != null && depth >= 0) {
            for (int i = 0; i < childrenSectionList.size(); i++) {
                childSection = childrenSectionList.get(i);
                if (depth >= 0) {
                    realSpineIndex = getRealSpineIndex(childSection);
                    spineReferences.add(new SpineStruct(realSpineIndex, genSubChapterLevelMarker(childSection.getLevel(), '-') + childSection.getSectionTitle(), depth));
                    if (depth > 0 && childSection.getChildren() != null && childSection.getChildren().size() > 0) {
                        addTocReferences(childSection.getChildren(), depth - 1);
                    }
                }
            }
        }

    }

    /**
     * Retrouve l'index de spine d'une section de la table des matières à partir de son href (sans ancre).
     *
     * @param section element de la table des matières
     * @return l'index de spine, 0 si introuvable
     */
    private int getRealSpineIndex(BookTocSection section) {
        // The anchor is stripped before lookup, so chapter1.xhtml#sec2 is searched as
        // chapter1.xhtml. A null or empty href also yields 0.
        String hrefSection = section.getHref();
        int indexSpine = 0;
        if (hrefSection != null && hrefSection.length() > 0) {
            int index = hrefSection.indexOf("#");
            if (index != -1) {
                hrefSection = hrefSection.substring(0, index);
            }
            indexSpine = currentBook.getOpf().getManifestItemHrefSpineIndex(hrefSection);
            if (indexSpine == -1) {
                Log.e("EpubSpineAdapterV3", "no found the real spine index of this toc section");
                indexSpine = 0;
            }
        }
        return indexSpine;
    }

    private String genSubChapterLevelMarker(int nbLevel, char displayChar) {
        StringBuilder builder = new StringBuilder();
        // Starting at 1 means level 1 gets no dash and level 3 gets two, giving "--".
        for (int j = 1; j < nbLevel; j++) {
            builder.append(displayChar);
        }
        return builder.toString();
    }

}
