package com.garleza.browser.utilities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Permit too storing the coded text from the [ElementHTML] obtained tree structure
 * It's a one shot object, since it will not be changed.
 */
public class PageText implements Parcelable {
    /**
     * If those tags are inside the tree, they should be use for capture text
     * from parents having text.
     */
    private static final HashSet<String> IMPORTANT_TAGS = new HashSet<>(
            Arrays.asList("A", "ARTICLE", "CITE", "CODE", "TABLE", "P", "H1",
                    "H2", "H3", "H4", "H5", "H6", "UL", "OL", "SPAN", "LI"));

    /**
     * Rebuilds text, cursor and link areas from the layout writeToParcel produces.
     */
    public static final Creator<PageText> CREATOR = new Creator<PageText>() {

        @Override
        public PageText createFromParcel(Parcel source) {
            return new PageText(source);
        }

        @Override
        public PageText[] newArray(int size) {
            return new PageText[size];
        }
    };

    /**
     * Global Coded String
     */
    private final String text;

    /**
     * If a cursor position have been defined
     */
    private final int cursor;
    /**
     * Contain all links positions inside the current text.<br/>
     * This list can be accessed by index since it's an ArrayList
     */
    private final List<LinkArea> links = new ArrayList<>();

    /**
     * Use all important tags (text located under tag that are not important remaining the remaining text of that tag.
     * Like for example a <code>&lt;I&gt;</code> on a <code>&lt;DIV&gt;</code>)
     *
     * @param root The root element, never <code>null</code>.
     * @return The tree of important texts.
     */
    public static PageText caputreImportantText(TreeHTML root) {
        // Without a target the cursor is -1. Only text under important tags, or leaves accepted by
        // hasTextOnlyParents, is kept.
        return new PageText(root, null, false);
    }

    private PageText(Parcel p) {
        text = p.readString();
        cursor = p.readInt();
        int count = p.readInt();
        for (int i = 0; i < count; i++)
            links.add(new LinkArea(p.readInt(), p.readInt(), p.readString()));
    }

    private PageText(TreeHTML root, ElementHTML toSearch,
                     boolean impersonalized) {
        // Stays -1 unless an element equal to the target is met. The cursor is then the text
        // offset where that element starts.
        int searchIndex = -1;
        StringBuilder builder = new StringBuilder();
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++)
            searchIndex = cumulateText(builder, root.getElement(i), toSearch,
                    searchIndex, impersonalized);
        text = builder.toString();
        if (toSearch == null)
            cursor = -1;
        else
            cursor = searchIndex;
    }

    /**
     * Plain text starts with the cursor at 0 and no links.
     */
    public PageText(String text) {
        this.text = text;
        cursor = 0;
    }

    /**
     * Create the text from the whole tree, with the cursor placed on the given element
     *
     * @param root     The root element, never <code>null</code>.
     * @param toSearch The element to be found
     */
    public PageText(TreeHTML root, ElementHTML toSearch) {
        this(root, toSearch, true);
    }

    /**
     * Add all textual data from the given html element and it's children, return
     * the information about the target element position (the text field is
     * discarded)
     *
     * @param builder        the stringbuilder where data are accumulated
     * @param element        the current element to be processed
     * @param cursorPosition the searched element
     * @param searchIndex    index that can be updated in case the searched element is
     *                       found
     * @param impersonalized whether all text is captured, not only text under important tags
     * @return the call return the position of the searched element (if it's
     * located on the current tree)
     */
    private int cumulateText(StringBuilder builder, ElementHTML element,
                             ElementHTML cursorPosition, int searchIndex, boolean impersonalized) {
        // Only the first match counts. Matching is structural through equals, so an identical
        // earlier subtree wins.
        if (searchIndex < 0) // Else we already found the element
            if (element.equals(cursorPosition))
                searchIndex = builder.length();

        if (element.isLeaf()) {
            // Leaf text is never null, so trim is always possible.
            String stripText = element.getText().trim();
            if (stripText.length() > 0)
                // See if we have some parents po permitting to accept the
                // element or not (according to our "accept" and the
                // element/parent's
                // hierarchy)
                if (impersonalized || GarlezaUtilities.hasTextOnlyParents(element)) {
                    ElementHTML parent = element.getParent();
                    // Each kept leaf is followed by a newline unless its parent keeps text on one
                    // line.
                    char c = '\n';
                    int builderLength = builder.length();
                    if (parent != null) {
                        // The builder only grows by text plus one separator, so its last character
                        // is always the previous separator, which is replaced below.
                        if (builderLength > 0) {
                            String parentType = parent.getType();
                            if (GarlezaUtilities.isTagIndicatesSameLine(parentType)
                                    || ((impersonalized && "A".equals(parentType)))) {
                                if (impersonalized) {
                                    // Same-line leaves join with spaces: "Click" then link text
                                    // "here" yields "Click here ".
                                    c = ' ';
                                    builder.delete(builderLength - 1,
                                            builderLength);
                                    builder.append(' ');
                                } else {
                                    ElementHTML secondParent = parent
                                            .getParent();
                                    if (secondParent != null) {
                                        int index = secondParent.indexOfElement(parent);
                                        // A trailing space is used unless the parent is its own
                                        // parent's last child. The previous newline becomes a
                                        // space unless the parent is the first child.
                                        if (index < secondParent.getChildCount() - 1)
                                            c = ' ';
                                        if (index > 0) {
                                            builder.delete(builderLength - 1,
                                                    builderLength);
                                            builder.append(' ');
                                        }
                                    }
                                }
                            }
                        }
                    }
                    builder.append(stripText);
                    builder.append(c);
                }
        } else {
            int linkStart = builder.length();
            int effectiveChildCount = element.getChildCount();

            // Set the important areas
            if (!impersonalized) {
                if (IMPORTANT_TAGS.contains(element.getType()))
                    impersonalized = true;
            }

            for (int j = 0; j < effectiveChildCount; j++) {
                ElementHTML child = element.getChild(j);
                searchIndex = cumulateText(builder, child, cursorPosition,
                        searchIndex, impersonalized);
            }
            int linkEnd = builder.length();
            // A link area is recorded only for an A with a URL that produced text. The range runs
            // from start up to end and includes the trailing separator.
            if (linkStart < linkEnd && "A".equals(element.getType())
                    && element.getLink() != null)
                links.add(new LinkArea(linkStart, linkEnd, element.getLink()));
        }
        return searchIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the cursor
     */
    public int getCursor() {
        return cursor;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the number of links that have been detected inside the current
     * text
     */
    public int numberOfLink() {
        return links.size();
    }

    /**
     * @param linkIndex the index of the link
     * @return the link area if the given index is in range else throw an IndexOutOfBoundsException
     */
    public LinkArea getLinkArea(int linkIndex) {
        return links.get(linkIndex);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the parcel constructor: text, cursor, count, then start, end and
        // URL for each link.
        out.writeString(text);
        out.writeInt(cursor);
        out.writeInt(links.size());
        for (LinkArea linkArea : links) {
            out.writeInt(linkArea.getStart());
            out.writeInt(linkArea.getEnd());
            out.writeString(linkArea.getUrl());
        }
    }
}
