package com.garleza.browser.utilities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garleza.browser.GarlezaConstants;
import com.garleza.utilities.HashCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Permit to store HTML Element obtained through JSON created from Accessibility
 * API
 * <p>
 * This object have a tree like structure, he can be recognize as <strong>leaf</strong> if the type is null, in this
 * case the text that can processed is store inside the string 'text' field,
 * else the element contain other elements and can be processed.
 * </p>
 */
public class ElementHTML implements Parcelable, GarlezaConstants {
    /**
     * Global Object permiting the restore this object from a parcel see
     * {@link #writeToParcel(Parcel, int)}
     */
    public static final Parcelable.Creator<ElementHTML> CREATOR = new Parcelable.Creator<ElementHTML>() {

        // Rebuilds elements from the layout that writeToParcel produces, including whole child
        // subtrees.
        @Override
        public ElementHTML createFromParcel(Parcel source) {
            return new ElementHTML(source);
        }

        @Override
        public ElementHTML[] newArray(int size) {
            return new ElementHTML[size];
        }
    };
    /**
     * Bit field determining if viewed HTML element is selected.
     */
    private static final long ACCESSIBILITY_SELECTED = 1;
    /**
     * Unique HTML dev defined ID for the element
     */
    private final String id;
    /**
     * If the HTML is under HTML Element, then it text field is not null, else
     * it's null
     */
    private final String text;
    /**
     * Type of the HTML element like "H1", "P", "TABLE", "TR", "TD", "A" ...
     */
    private final String type;
    /**
     * X upper left corner of the current node
     * <p>
     * The coord on X axis are included in (left -> right) range
     * </p>
     */
    private float left;
    /**
     * X inferior right corner of the current node
     * <p>
     * The coord on X axis are included in (left -> right) range
     * </p>
     */
    private float right;
    /**
     * Y upper left corner of the current node
     * <p>
     * The coord on Y axis are included in (top -> bottom) range
     * </p>
     */
    private float top;
    /**
     * Y inferior right corner of the current node
     * <p>
     * The coord on Y axis are included in (top -> bottom) range
     * </p>
     */
    private float bottom;
    /**
     * If the node is a link, the link URL
     */
    private final String link;
    /**
     * The hypertext description of the image, or an image
     */
    private final String alt;
    /**
     * The representation of the said HTML Element in text format
     * <p>
     * For example :
     * <ul>
     * <li>For an &lt;I NPUT&gt; the value field is the text inside the edit or
     * '' if the text holds a password.</li>
     * <li>The text link if the node is an [A] html tag</li>
     * <li>...</li>
     * </ul>
     */
    private final String value;
    /**
     * The accessibility nature for the desired node like :
     * <ul>
     * <li>"LINK"</li>
     * <li>"LIST"</li>
     * <li>"ENTRY"</li>
     * <li>"COLLAPSED"</li>
     * <li>"BUTTON"</li>
     * <li>...</li>
     * </ul>
     * <br />
     * Can be null if no nature defined
     */
    private final String nature;
    /**
     * The "role" attribute of the desired node, like
     * "navigation, banner, main, complementary, contentinfo" for example
     * <br />
     * Can be null if no role defined
     */
    private final String role;
    /**
     * Return the index of this node in its parent, or -1 if this node doesn't
     * have a parent
     *
     * @see #getParent()
     */
    private final int indexInParent;
    /**
     * Flags, currently used only for determine if we are selected or not
     *
     * @see #ACCESSIBILITY_SELECTED
     */
    private final long flags;
    /**
     * Will be null if the HTML element is under node, else will contain all his
     * children
     */
    private final List<ElementHTML> children;
    /**
     * Contain the string to speak or null if not already determine by
     * {@link #obtainTextToSpeak()}
     */
    private String textToSpeak;
    /**
     * The reference on parent (is the current element is the HTML tree root,
     * then the parent is set to be null)
     */
    private ElementHTML parent;

    /**
     * Initialize the current HTML element with the current parcel content.
     *
     * @param in The parcel from which the element content is extracted
     */
    private ElementHTML(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Changing one side
        // without the other shifts every later field.
        id = in.readString();
        text = in.readString();
        type = in.readString();
        left = in.readFloat();
        right = in.readFloat();
        top = in.readFloat();
        bottom = in.readFloat();
        link = in.readString();
        alt = in.readString();
        value = in.readString();
        nature = in.readString();
        role = in.readString();
        indexInParent = in.readInt();
        flags = in.readLong();

        // The marker byte keeps leaves (null children) apart from nodes with an empty list.
        // Without it, a restored node could not accept children and a leaf could be mistaken for a
        // node.
        if (in.readByte() == (byte) 0x00)
            children = null;
        else {
            children = new ArrayList<>();
            // The parent link is not part of the parcel, so it is set on each restored child here.
            in.readTypedList(children, CREATOR);
            for (ElementHTML child : children)
                child.parent = this;
        }
    }

    /**
     * Initialize the current ElementHTML tree according to the given
     * [htmlElement] JSON Bundle, if the current HTML element have children,
     * then they are filled through the given tree.
     *
     * @param waitContent flag passed to the tree when filling the children
     * @param htmlTree    The global HTML tree where we store current HTML element
     * @param bundle      The Bundle extracting from the android accessibility object
     */
    public ElementHTML(boolean waitContent, TreeHTML htmlTree, Bundle bundle) {
        // A missing "type" key is what makes the element a leaf. Every other method tells leaves
        // from nodes by this field or by a null text.
        type = bundle.getString("type");
        // Defaults to -1 when the bundle has no index.
        indexInParent = bundle.getInt("indexInParent", -1);
        if (type == null) {// This element is leaf
            id = null;
            // Leaf text is never null: a missing key becomes "" and surrounding blanks are
            // removed. equals, isEmpty and searchAll rely on a non-null text marking a leaf.
            text = bundle.getString("text", "").trim();
            // Leaves carry -1 placeholders for their box, and translate never moves them.
            left = -1;
            right = -1;
            top = -1;
            bottom = -1;
            link = null;
            alt = null;
            value = null;
            nature = null;
            role = null;
            flags = 0;
            children = null;
        } else { // Node, process recursivelly children
            id = bundle.getString("id");
            text = null;
            // Going through toString lets the bundle hold the coordinate as a number or as a
            // string. A missing key throws NullPointerException, and unparsable text throws
            // NumberFormatException.
            left = Float.parseFloat(bundle.get("left").toString());
            right = Float.parseFloat(bundle.get("right").toString());
            top = Float.parseFloat(bundle.get("top").toString());
            bottom = Float.parseFloat(bundle.get("bottom").toString());
            link = bundle.getString("link");
            alt = bundle.getString("alt");
            value = bundle.getString("value");
            nature = bundle.getString("nature");
            role = bundle.getString("role");
            // Only the "selected" boolean is mapped into the flags, as bit ACCESSIBILITY_SELECTED.
            long processedFlag = 0;
            if (bundle.getBoolean("selected", false))
                processedFlag |= ACCESSIBILITY_SELECTED;
            flags = processedFlag;
            // Nodes always get a list, even with no children, because the tree adds children to it
            // during the fill call below.
            children = new ArrayList<>();

            // This local shadows the field. A missing or non-Bundle value leaves the node with an
            // empty child list.
            Object children = bundle.get("children");
            if (children != null && children instanceof Bundle)
                htmlTree.fillElementList(waitContent, (Bundle) children,
                        this);
        }
    }

    /**
     * Add the given HTML Element object to the end of the list of children.
     *
     * @param element The element to be added
     * @throws IllegalStateException    if the ElementHTML is a leaf
     * @throws NullPointerException     if the given elementHTML is null
     * @throws IllegalArgumentException if the given elementHTML already have a parent
     */
    void addElementHTML(ElementHTML element) {
        // Checks run before any change, so a rejected call leaves both elements untouched.
        if (element == null)
            throw new NullPointerException("elementHTML musn't be null !");
        if (children == null)
            throw new IllegalStateException("Can't add child to leaf");
        // An element belongs to at most one parent. Re-attaching it elsewhere requires a new
        // element.
        if (element.parent != null)
            throw new IllegalArgumentException("Element already have a parent !");
        element.parent = this;
        children.add(element);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        boolean result;

        // Equality is structural: leaves compare by text, nodes by type and then their children in
        // order. Id, box, link, alt, value, nature, role and flags are ignored.
        if (object == this)
            result = true;
        else if (object == null)
            result = false;
        else if (!(object instanceof ElementHTML))
            result = false;
        else {
            ElementHTML other = (ElementHTML) object;
            // A non-null text means this is a leaf, and only another leaf with the same text can
            // match.
            if (text != null)
                result = text.equals(other.text);
            else if (other.text != null)
                result = false;
            else if (!type.equals(other.type))
                result = false;
            else {
                // Children must match in count and order, compared recursively, so deep trees cost
                // a full walk.
                int sizeList = children.size();
                if (other.children.size() != sizeList) {
                    result = false;
                    return result;
                } else
                    for (int i = 0; i < sizeList; i++) {
                        ElementHTML child = children.get(i);
                        ElementHTML otherChild = other.children.get(i);
                        if (!child.equals(otherChild)) {
                            result = false;
                            return result;
                        }
                    }
                result = true;
            }
        }
        return result;
    }

    /**
     * @return the bottom
     */
    public float getBottom() {
        return bottom;
    }

    /**
     * @return the child on given position, can't be called on leaf
     * @throws IllegalStateException if the element is a leaf
     */
    public ElementHTML getChild(int index) {
        if (children == null)
            throw new IllegalStateException("Leaf doesn't have child");
        return children.get(index);
    }

    /**
     * Return the number of direct children on the current element, return 0 if
     * the element can't have children. This number can be 0 but if you want to
     * know if an element is processable, prefer to use {@link #isLeaf()}
     *
     * @return The number of direct children on the current nodeName or 0 if the
     * HTML element can't support children.
     */
    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the indexInParent
     */
    public int getIndexInParent() {
        return indexInParent;
    }

    /**
     * @return the left
     */
    public float getLeft() {
        return left;
    }

    /**
     * @return the link
     */
    public String getLink() {
        return link;
    }

    /**
     * @return the nature
     */
    public String getNature() {
        return nature;
    }

    /**
     * @return the parent
     */
    public ElementHTML getParent() {
        return parent;
    }

    /**
     * @return the right
     */
    public float getRight() {
        return right;
    }

    /**
     * @return the role
     */
    public String getRole() {
        return role;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the top
     */
    public float getTop() {
        return top;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Follows equals: a leaf by its text alone, a node by its type and child list, so the
        // hash walks the whole subtree.
        if (text != null)
            return HashCode.computeHashCode(text);
        return HashCode.computeHashCode(type, children);
    }

    /**
     * Return the index of the given child, or -1 if this element doesn't have
     * such child, or the given child is not direct child of the element.
     *
     * @param child The child to be search
     * @return the index of the given child into the children list, or -1 if not found.
     */
    public int indexOfElement(ElementHTML child) {
        return children == null ? -1 : children.indexOf(child);
    }

    /**
     * Return whether or not the current element is empty or not (empty in fact
     * means that the recursive search will not find any viewable tag nor a text
     * field non null).
     *
     * @return true if after a recursive search no data are founds, else return false
     */
    public boolean isEmpty() {
        // Walks the subtree with an explicit stack rather than recursion, so deep trees cannot
        // overflow the call stack.
        boolean result = false;
        Stack<ElementHTML> search = new Stack<>();
        search.push(this);
        while (!search.isEmpty()) {
            ElementHTML toDeal = search.pop();
            // Leaves with empty text do not count as content. A node with any alt or value, even
            // an empty one, does.
            if (toDeal.text != null) {
                if (toDeal.text.length() > 0) {
                    return result;
                }
                // Else continue
            } else if (toDeal.alt != null || toDeal.value != null)
                return result;
            else
                for (ElementHTML child : toDeal.children)
                    search.push(child);
        }
        result = true;
        return result;
    }

    /**
     * @return return whether the ElementHTML is a leaf, this method use method
     * {@link #isLeaf()} when property to know if a the HTML element is
     * processable or not
     */
    public boolean isLeaf() {
        return type == null;
    }

    /**
     * Retrieve if the desired element is selected, but work only with
     * "option" element (for select).
     *
     * @return true if the current element is selected (if it's something that can be) else return false.
     */
    public boolean isSelected() {
        // Only bit ACCESSIBILITY_SELECTED is tested. Other bits in flags are ignored.
        return (flags & ACCESSIBILITY_SELECTED) != 0;
    }

    /**
     * Log the current HTML tree structure to the android logger
     *
     * @param header the header to be used before message element
     */
    public void log(String androidLoggerTag, String header) {
        // Leaves print only their text, and nodes print their box, type and each non-null
        // attribute.
        StringBuilder toLog = new StringBuilder(header);
        if (type == null)
            toLog.append(text);
        else {
            toLog.append("(");
            toLog.append(left);
            toLog.append(", ");
            toLog.append(top);
            toLog.append(") ");
            // Width and height count both edges: left 10 and right 59 print a width of 50.
            toLog.append(right - left + 1);
            toLog.append("x");
            toLog.append(bottom - top + 1);
            toLog.append(" : ");
            toLog.append(type);
            if (id != null) {
                toLog.append(" : ");
                toLog.append(id);
            }
            if (link != null) {
                toLog.append(" : ");
                toLog.append(link);
            }
            if (alt != null) {
                toLog.append(" # ");
                toLog.append(alt);
            }
            if (value != null) {
                toLog.append(" @ ");
                toLog.append(value);
            }
            if (nature != null) {
                toLog.append(" $ ");
                toLog.append(nature);
            }

            if (role != null) {
                toLog.append(" \u20ac ");
                toLog.append(role);
            }
            if ("OPTION".equals(type)) {
                toLog.append(" | ");
                toLog.append(isSelected());
            }
        }
        Log.d(androidLoggerTag, toLog.toString());
        if (children != null) {
            // Each level adds one bar: "" for the root, "|" for its children, "||" for
            // grandchildren.
            header = "|" + header;
            for (ElementHTML child : children) {
                child.log(androidLoggerTag, header);
            }
        }
    }

    /**
     * Determine the text that would be used for it's presentation in text to speech synthetizer,
     * this method can be expensive due to the possible usage of recursive call to gain acess of
     * the children if any are defined
     *
     * @return the string to speak
     */
    public String obtainTextToSpeak() {
        // The result is cached at the first call and never cleared. Children added afterwards do
        // not change it.
        if (textToSpeak != null)
            return textToSpeak;
        // Precedence: leaf text, then value, then the selected OPTION of a SELECT, then the
        // children joined, then alt.
        if (text != null) {
            textToSpeak = text;
            return textToSpeak;
        }
        if (value != null) {
            textToSpeak = value;
            return textToSpeak;
        }
        // If no OPTION is selected, this falls through and joins the text of every child.
        if ("SELECT".equals(type)) {
            for (ElementHTML child : children) {
                if ("OPTION".equals(child.type) && child.isSelected()) {
                    textToSpeak = child.obtainTextToSpeak();
                    return textToSpeak;
                }
            }
        }
        // Each child's text is followed by a space, so an empty child leaves a double space.
        // "Hello", "", "world" gives "Hello  world" after trimming.
        StringBuilder stringBuilder = new StringBuilder();
        for (ElementHTML child : children) {
            stringBuilder.append(child.obtainTextToSpeak());
            stringBuilder.append(' ');
        }
        textToSpeak = stringBuilder.toString().trim();
        // alt is used only when the children produced no text.
        if (textToSpeak.length() == 0 && alt != null)
            textToSpeak = alt.trim();
        return textToSpeak;
    }

    /**
     * Do recursive search to store in a list all elements including the
     * requested text
     *
     * @param string String to find
     * @param list   List filled with elements (This list is filled with references to
     *               the elements found)
     */
    void searchAll(String string, List<ElementHTML> list) {
        if (text != null) {
            // Only the element text is upper-cased, so the query must already be upper case to
            // match.
            if (text.toUpperCase().contains(string))
                list.add(this);
        } else {
            for (ElementHTML child : children)
                child.searchAll(string, list);
        }
    }

    /**
     * Permit to find the specified [element] into the current element and his
     * all children.
     *
     * @param element The element that is currently searched.
     * @return The first element equal to the searched one, or null if none is found.
     */
    public ElementHTML searchElement(ElementHTML element) {
        // Matching uses equals, so the first structurally equal element in pre-order is returned,
        // which need not be the given instance.
        ElementHTML result = this;
        if (!equals(element)) {
            result = null;
            if (children != null)
                for (ElementHTML child : children) {
                    result = child.searchElement(element);
                    if (result != null)
                        break;
                }
        }
        return result;
    }

    @Override
    public String toString() {
        return toString("->");
    }

    /**
     * Make a String from the current HTML tree with header in
     * paramater
     *
     * @param header The header to insert before the current string
     * @return A string descriptor of the current HTML element
     */
    public String toString(String header) {
        StringBuilder stringBuilder = new StringBuilder(header);
        if (type == null) {
            stringBuilder.append(text);
            stringBuilder.append('\n');
        } else {
            // A null id is printed as "null".
            stringBuilder.append(id);
            stringBuilder.append(" : (");
            stringBuilder.append(left);
            stringBuilder.append(", ");
            stringBuilder.append(top);
            stringBuilder.append(") ");
            stringBuilder.append(right - left + 1);
            stringBuilder.append("x");
            stringBuilder.append(bottom - top + 1);
            stringBuilder.append(" : ");
            stringBuilder.append(type);
            stringBuilder.append('\n');
            String subHeader = "|" + header;
            for (ElementHTML child : children) {
                stringBuilder.append(child.toString(subHeader));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Make a translation on the current html node, then translate recursively
     * all children
     *
     * @param toRight translation to the right position on X coord
     * @param toTop   translation to the top on Y coord
     */
    public void translate(float toRight, float toTop) {
        // Leaves are skipped, so their -1 placeholders stay as they are.
        if (children != null) {

            // For example, left 10 with toRight 5 becomes 15. The whole subtree shifts by the same
            // amount.
            left += toRight;
            right += toRight;
            top += toTop;
            bottom += toTop;

            for (ElementHTML child : children)
                child.translate(toRight, toTop);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the parcel constructor field by field.
        out.writeString(id);
        out.writeString(text);
        out.writeString(type);
        out.writeFloat(left);
        out.writeFloat(right);
        out.writeFloat(top);
        out.writeFloat(bottom);
        out.writeString(link);
        out.writeString(alt);
        out.writeString(value);
        out.writeString(nature);
        out.writeString(role);
        out.writeInt(indexInParent);
        out.writeLong(this.flags);

        // The marker byte lets the reader restore null children for leaves and a list for nodes.
        if (children == null)
            out.writeByte((byte) 0x00);
        else {
            out.writeByte((byte) 0x01);
            out.writeTypedList(children);
        }
    }
}
