package com.garleza.browser.utilities;

import android.graphics.RectF;
import android.os.Bundle;

import com.garleza.browser.GarlezaConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds the HTML Tree built from a serialized @Bundle.
 */
public class TreeHTML implements GarlezaConstants {


    /**
     * Holds only the top-level elements. Nested elements belong to their parent ElementHTML.
     */
    private final List<ElementHTML> children = new ArrayList<ElementHTML>();
    private final ElementCounter elementCounter = new ElementCounter();

    /**
     * Reads children stored under the keys "0" to size-1, so the bundle must hold only those
     * consecutive keys. Elements are added to the counter only when next is true.
     */
    void fillElementList(boolean next, Bundle childrenBundle, ElementHTML parentElement) {
        ElementHTML newElement;
        int size = childrenBundle.size();
        Bundle childBundle;
        String currentId;
        for (int i = 0; i < size; i++) {
            currentId = String.valueOf(i);
            childBundle = childrenBundle.getBundle(currentId);
            newElement = new ElementHTML(next, this, childBundle);

            if (next) {
                //If we are creating an element, it needs to increment in the global counter.
                elementCounter.add(newElement);
            }
            // New elements go under parentElement, not into this tree's top-level list.
            parentElement.addElementHTML(newElement);
        }
    }


    /**
     * Method to create the HTML Elements of a tree level.
     *
     * @param treeBundle the Bundle that holds the whole tree
     * @param nodes      the list receiving the created elements
     */
    void fillElementList(Bundle treeBundle, List<ElementHTML> nodes) {
        ElementHTML newElement;
        int size = treeBundle.size();
        Bundle childBundle;
        String currentId;
        for (int i = 0; i < size; i++) {
            currentId = String.valueOf(i);
            childBundle = treeBundle.getBundle(currentId);
            newElement = new ElementHTML(true, this, childBundle);
            //If we are creating an element, it needs to increment in the global counter.
            elementCounter.add(newElement);
            nodes.add(newElement);
        }
    }

    /**
     * Method that creates a RectF object which is the bounding rectangle contining all elements from the tree.
     *
     * @return a BoundingRect containing all elements of this tree.
     */
    public RectF computeBoundingBox() {
        // RectF starts at 0,0,0,0, so the box always contains the origin. For example, children
        // from x=10 to x=50 give left 0 and right 50. An empty tree gives an all-zero box.
        RectF boundingRect = new RectF();

        // Only top-level children are measured, so their bounds must already cover their
        // descendants.
        for (ElementHTML currentChild : children) {
            boundingRect.left = Math.min(boundingRect.left, currentChild.getLeft());
            boundingRect.right = Math.max(boundingRect.right, currentChild.getRight());
            boundingRect.top = Math.min(boundingRect.top, currentChild.getTop());
            boundingRect.bottom = Math.max(boundingRect.bottom, currentChild.getBottom());
        }

        return boundingRect;
    }

    /**
     * Getter method for the number of children nodes of this tree.
     *
     * @return the number of children
     */
    public int getChildCount() {
        return children.size();
    }

    public ElementCounter getCounter() {
        return elementCounter;
    }

    /**
     * Getter method for a specific child.
     *
     * @param index the specific child of the hier
     */
    public ElementHTML getElement(int index) {
        // ArrayList.get throws IndexOutOfBoundsException outside 0 to getChildCount()-1.
        return children.get(index);
    }

    /**
     * @return true if all children (including children of children) are empty.
     *         False otherwise.
     */
    public boolean isEmpty() {
        // A tree with no children counts as empty.
        boolean result = true;
        for (ElementHTML currentChildren : children) {
            if (!currentChildren.isEmpty()) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * HTML_TREE is used before SPECIAL_HTML_TREE. If neither key is present, the current tree and
     * counts stay as they are.
     */
    public void parseHtmlBundle(Bundle data) {
        Object object = data.get("HTML_TREE");
        if (object == null) {
            object = data.get("SPECIAL_HTML_TREE");
            if (object == null) {
                return;

            }
        }

        //Clear everything * Reset everything * to be ready to parse HTML Tree
        elementCounter.resetCounts();
        // The reset happens before the type check, so a value that is not a Bundle leaves the tree
        // empty.
        children.clear();

        if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            fillElementList(bundle, children);
        }
    }


    /**
     * Method to retrieve all elements that are text nodes containing a specific phrase.
     * This method is recursive and will search all the element contained in this Node.
     *
     * @param phrase the phrase to search for
     * @return a list of element that contains the phrase. Even if the phrase is contained more than 1 time
     *         in the element
     */
    public List<ElementHTML> searchAll(String phrase) {
        // The phrase is uppercased once, using the default locale, and the children receive that
        // form. A null phrase throws.
        final String transformedPhrase = phrase.toUpperCase();

        final List<ElementHTML> result = new ArrayList<ElementHTML>();
        for (ElementHTML currentChild : children) {
            currentChild.searchAll(transformedPhrase, result);
        }

        return result;
    }

    /**
     * Method to find an element inside the Element tree.
     *
     * @param mathcingElement The searched element
     * @return the location or Null
     */
    public ElementHTML searchElement(ElementHTML mathcingElement) {
        // Returns the first match in child order, or null if no child contains it.
        ElementHTML result = null;
        for (ElementHTML currentChild : children) {
            result = currentChild.searchElement(mathcingElement);
            if (result != null) {
                break;
            }
        }
        return result;

    }

    /**
     * Getter method to print the whole tree.
     *
     * @return string that contains all the iterated elements.
     */
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder("TREE:\n");
        for (ElementHTML currentElement : children) {
            result.append(currentElement.toString());
        }
        return result.toString();

    }

    public void correctPosition() {
        final RectF containingRectangle = computeBoundingBox();
        // Since left and top are never above 0, the shift is never negative. A child at left -20
        // moves right by 20; content already at or beyond the origin stays put.
        float xTranslation = -containingRectangle.left;
        float yTranslation = -containingRectangle.top;
        //Translate
        for (ElementHTML currentChild : children) {
            currentChild.translate(xTranslation, yTranslation);
        }
    }

    /**
     * Equality check between trees.
     *
     * @param another the object to test
     * @return true if both objects are equal. Otherwise false.
     *         - same instance => equals
     *         - same number of children instances
     *         - same children instances are equals
     */
    @Override
    public boolean equals(Object another) {
        boolean result = false;
        if (another == this) {
            //Same instances
            result = true;
        } else if (another == null) {
            //Test with null value.
            result = false;
        } else if (another instanceof TreeHTML) {
            TreeHTML other = (TreeHTML) another;
            int size = children.size();

            //1. Check number of children
            if (other.children.size() == size) {
                //2. Check each children instances
                result = true;
                // Children are compared in order, so the same elements in a different order make
                // the trees unequal.
                for (int index = 0; index < size; index++) {
                    if (!children.get(index).equals(other.children.get(index))) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

}
