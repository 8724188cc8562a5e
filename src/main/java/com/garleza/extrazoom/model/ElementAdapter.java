/*
 * Flattens a NodeInformation tree into typed Element rows and draws each row for a list view.
 * parse clears the rows, walks the tree depth-first, and then reports the change, either directly
 * on the handler's thread or by posting SET_DATA to it. Text-like rows become bold themed text
 * views with a type marker. Images become screenshot drawables of the node's area, and list and
 * item boundaries become separators. getText supplies the matching spoken text.
 */
package com.garleza.extrazoom.model;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.customComponents.ImageViewGarleza;
import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.extrazoom.NodeInformation;
import com.garleza.extrazoom.R;
import com.garleza.extrazoom.ShowTextActivity;
import com.garleza.extrazoom.GarlezaScreenShotDrawable;
import com.garleza.extrazoom.TextStartWithImageView;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.ui.components.SeparatorView;
import com.garleza.utilities.GarlezaThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ElementAdapter extends ListAbstractAdapter {

    /**
     * Handler used to manage the event
     */
    private final EventManager eventManager = new EventManager();

    /**
     * The elements
     */
    private final List<Element> elements = new ArrayList<Element>();

    /**
     * Constructor
     *
     * @param parentContext the context
     */
    public ElementAdapter(Context parentContext) {
        super(parentContext, 0);
    }

    /**
     * Refresh the list
     */
    public void refresh() {
        // Posting SET_DATA moves notifyDataSetChanged onto the handler's thread. parse uses this
        // when it runs on any other thread.
        eventManager.sendMessage(eventManager.obtainMessage(EventManager.SET_DATA));
    }

    @Override
    public int getRealCount() {
        return elements.size();
    }

    /**
     * Get element
     *
     * @param position the position
     * @return the element
     */
    public Element getElement(int position) {
        // Out-of-range positions give null, for example -1, or 5 when there are five rows.
        return position >= 0 && position < elements.size() ? elements.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getElement(position);
    }

    /**
     * Get the text of the specified position
     *
     * @param position the position
     * @return the text
     */
    public String getText(int position) {
        String text;
        Element element;

        element = getElement(position);
        if (element == null) {
            text = null;
        } else {
            // Separator and empty rows read as empty text and images as the literal "Image". The
            // other types read their node text without the display markers.
            switch (element.getElementType()) {
                case START_LIST:
                case END_LIST:
                case START_ITEM:
                case END_ITEM:
                case EMPTY:
                    text = "";
                    break;
                case IMAGE:
                    text = "Image";
                    break;
                default:
                    text = element.getNodeInformation().getText();
                    break;
            }
        }

        return text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Element element;
        ElementType elementType;

        // A missing element is drawn as an empty row, consistent with getItemViewType.
        elementType = ElementType.EMPTY;
        element = getElement(position);
        if (element != null) {
            elementType = element.getElementType();
        }

        switch (elementType) {
            case START_LIST:
                view = createRecycleStartListView(convertView);
                break;
            case END_LIST:
                view = createRecycleEndListView(convertView);
                break;
            case START_ITEM:
                view = createRecycleStartItemView(convertView);
                break;
            case END_ITEM:
                view = createRecycleEndItemView(convertView);
                break;
            case TEXT:
                view = createRecycleTextView(element, convertView);
                break;
            case LINK:
                view = createRecycleLinkView(element, convertView);
                break;
            case BUTTON:
                view = createRecycleButtonView(element, convertView);
                break;
            case EDIT_TEXT:
                view = createRecycleEditTextView(element, convertView);
                break;
            case IMAGE:
                view = createRecycleImageView(element, convertView);
                break;
            case EMPTY:
            default:
                view = createRecycleEmptyView(convertView);
                break;
        }

        return view;
    }

    /**
     * Text view settings
     *
     * @param textViewMultiContent the text view
     */
    private void textViewSettings(TextView textViewMultiContent) {
        // Runs on every bind because a recycled view may still carry another row's settings.
        // Colours follow the current theme.
        textViewMultiContent.setTypeface(Typeface.DEFAULT_BOLD);
        textViewMultiContent.setTextSize(TextSizeWrapper.getTextSize(0));
        textViewMultiContent.setTextColor(GarlezaThemeUtils.getForegroundColor(mContext));
        textViewMultiContent.setBackgroundColor(GarlezaThemeUtils.getBackgroundColor(mContext));
        textViewMultiContent.invalidate();
    }

    /**
     * Create the recycle empty view
     *
     * @param convertView recycle
     * @return Empty View
     */
    private View createRecycleEmptyView(View convertView) {
        TextViewMultiContent textViewMultiContent;

        // A recycled view is reused only when it already is a TextViewMultiContent. The row shows
        // a single space.
        textViewMultiContent = (TextViewMultiContent) ((convertView != null && convertView instanceof TextViewMultiContent) ? convertView :
                new TextViewMultiContent(mContext));
        textViewMultiContent.setText(" ");
        textViewSettings(textViewMultiContent);
        return textViewMultiContent;
    }

    /**
     * Create the recycle text view
     *
     * @param element     the model
     * @param convertView recycle
     * @return text view
     */
    private View createRecycleTextView(Element element, View convertView) {
        TextViewMultiContent textViewMultiContent;

        textViewMultiContent = (TextViewMultiContent) ((convertView != null && convertView instanceof TextViewMultiContent) ? convertView :
                new TextViewMultiContent(mContext));
        textViewMultiContent.setText(element.getNodeInformation().getText());
        textViewSettings(textViewMultiContent);
        return textViewMultiContent;
    }

    /**
     * Create the recycle edit text view
     *
     * @param element     the model
     * @param convertView recycle
     * @return text view
     */
    private View createRecycleEditTextView(Element element, View convertView) {
        TextStartWithImageView textStartWithImageView;

        textStartWithImageView = (TextStartWithImageView) ((convertView != null && convertView instanceof TextStartWithImageView) ? convertView : new TextStartWithImageView(mContext));
        // Edit fields show "##" before the node text, plus an edit icon.
        textStartWithImageView.setText("##" + element.getNodeInformation().getText());
        textStartWithImageView.setImage(R.drawable.edit_text);
        textViewSettings(textStartWithImageView);
        return textStartWithImageView;
    }

    /**
     * Create the recycle link view
     *
     * @param element     the model
     * @param convertView recycle
     * @return text view
     */
    private View createRecycleLinkView(Element element, View convertView) {
        TextViewMultiContent textViewMultiContent;

        textViewMultiContent = (TextViewMultiContent) ((convertView != null && convertView instanceof TextViewMultiContent) ? convertView :
                new TextViewMultiContent(mContext));
        // Links show a leading dot, which getText leaves out.
        textViewMultiContent.setText("." + element.getNodeInformation().getText());
        textViewSettings(textViewMultiContent);
        return textViewMultiContent;
    }

    /**
     * Create the recycle button view
     *
     * @param element     the model
     * @param convertView recycle
     * @return text view
     */
    private View createRecycleButtonView(Element element, View convertView) {
        TextViewMultiContent textViewMultiContent;

        textViewMultiContent = (TextViewMultiContent) (convertView != null && convertView instanceof TextViewMultiContent ? convertView : new TextViewMultiContent(mContext));
        // Buttons show a leading "@" before their text.
        textViewMultiContent.setText("@" + element.getNodeInformation().getText());
        textViewSettings(textViewMultiContent);
        return textViewMultiContent;
    }

    /**
     * Create the recycle image
     *
     * @param element     the model
     * @param convertView convert view
     * @return the image view
     */
    private View createRecycleImageView(Element element, View convertView) {
        ImageViewGarleza imageViewGarleza;
        GarlezaScreenShotDrawable garlezaScreenShotDrawable;

        imageViewGarleza = (ImageViewGarleza) ((convertView != null && convertView instanceof ImageViewGarleza) ? convertView : new ImageViewGarleza(mContext));
        // A new drawable is built from the node's area on every bind, so a recycled image view
        // never keeps another row's picture.
        garlezaScreenShotDrawable = new GarlezaScreenShotDrawable(mContext, element.getNodeInformation().getArea());
        imageViewGarleza.setImageDrawable(garlezaScreenShotDrawable);
        return imageViewGarleza;
    }

    /**
     * Create recycle end item view
     *
     * @param convertView recycle
     * @return separator
     */
    private View createRecycleEndItemView(View convertView) {
        SeparatorView separatorView;

        separatorView = (SeparatorView) (convertView != null && convertView instanceof SeparatorView ? convertView : new SeparatorView(mContext));
        // Item separators are small, size 8 with no padding, the same as in
        // createRecycleStartItemView.
        separatorView.setColor(1);
        separatorView.setPadding(0);
        separatorView.setSize(8);
        return separatorView;
    }

    /**
     * Create recycle end list view
     *
     * @param convertView recycle
     * @return separator
     */
    private View createRecycleEndListView(View convertView) {
        SeparatorView separatorView;

        separatorView = (SeparatorView) (convertView != null && convertView instanceof SeparatorView ? convertView : new SeparatorView(mContext));
        // List separators are larger, size 64 with padding 16, the same as in
        // createRecycleStartListView.
        separatorView.setColor(1);
        separatorView.setPadding(16);
        separatorView.setSize(64);
        return separatorView;
    }

    /**
     * Builds the divider that parse adds before each list item except the first.
     */
    private View createRecycleStartItemView(View convertView) {
        SeparatorView separatorView;

        separatorView = (SeparatorView) (convertView != null && convertView instanceof SeparatorView ? convertView : new SeparatorView(mContext));
        separatorView.setColor(1);
        separatorView.setPadding(0);
        separatorView.setSize(8);
        return separatorView;
    }

    private View createRecycleStartListView(View convertView) {
        SeparatorView separatorView;

        separatorView = (SeparatorView) (convertView != null && convertView instanceof SeparatorView ? convertView : new SeparatorView(mContext));
        separatorView.setColor(1);
        separatorView.setPadding(16);
        separatorView.setSize(64);
        return separatorView;
    }

    @Override
    public int getItemViewType(int position) {
        Element element;

        element = getElement(position);
        // Using ordinals yields ten view types, 0 to 9, so getView only receives recycled views
        // from rows of the same type.
        return element == null ? ElementType.EMPTY.ordinal() : element.getElementType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ordinal that getItemViewType can return. Using values().length keeps
        // the two counts in step.
        return ElementType.values().length;
    }

    /**
     * Parser
     *
     * @param root the root
     */
    public void parse(NodeInformation root) {
        // Clearing first makes every parse a full rebuild rather than an append.
        elements.clear();
        parseInternal(root, false, false, false);
        // This keeps the data-change notification on the handler's looper whatever thread calls
        // parse.
        if (Looper.myLooper() == eventManager.getLooper()) {
            notifyDataSetChanged();
        } else {
            refresh();
        }
    }

    /**
     * Appends rows for current and its subtree in pre-order. inList and inItem record whether an
     * enclosing list or item is already open, and isFirst marks a first child. For a list node
     * with text children A, B and C, the rows are START_LIST, the list's own row if any, A,
     * START_ITEM, B, START_ITEM, C, END_LIST.
     */
    private void parseInternal(NodeInformation current, boolean inList, boolean inItem, boolean isFirst) {
        ElementType elementType;
        boolean hasSelf;
        boolean localInList;
        boolean localInItem;
        int size;
        boolean hasText;

        localInItem = inItem;
        localInList = inList;
        elementType = null;
        // getText must be non-null here. A node with empty text gets a row only as an image, and
        // otherwise adds just structure and children.
        hasText = current.getText().length() > 0;
        // The checks run in priority order: image when a screenshot exists, then editable,
        // clickable and plain text. mContext must be a ShowTextActivity for this cast.
        if (current.isImage() && ((ShowTextActivity) mContext).isScreenShotAvailable()) {
            elementType = ElementType.IMAGE;
        } else if (current.isEditable() && hasText) {
            elementType = ElementType.EDIT_TEXT;
        } else if (current.isClickable() && hasText) {
            elementType = ElementType.LINK;
        } else if (hasText) {
            elementType = ElementType.TEXT;
        }

        hasSelf = false;
        // Only the outermost list opens START_LIST. A list nested inside it is treated like any
        // other node there and starts an item if none is open.
        if (localInList == false && current.isList()) {
            hasSelf = true;
            localInList = true;
            elements.add(new Element(current, ElementType.START_LIST));
        } else if (localInList && localInItem == false) {
            localInItem = true;
            if (isFirst == false) {
                elements.add(new Element(current, ElementType.START_ITEM));
            }
        }

        if (elementType != null) {
            elements.add(new Element(current, elementType));
        }

        size = current.numberOfChild();
        for (int index = 0; index < size; index++) {
            // Children inherit the list and item state set above, so every node below an item's
            // opening node stays in that item.
            parseInternal(current.getChild(index), localInList, localInItem, index == 0);
        }

        // END_LIST is added after all descendants, so the list's rows sit between its two
        // separators.
        if (hasSelf) {
            elements.add(new Element(current, ElementType.END_LIST));
        }
    }

    // "inner" class
    class EventManager extends Handler {
        /**
         * SET_DATA triggers notifyDataSetChanged and INVALIDATE triggers notifyDataSetInvalidated.
         * Any other code is ignored by handleMessage.
         */
        public static final int SET_DATA = 0;

        public static final int INVALIDATE = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_DATA:
                    notifyDataSetChanged();
                    break;
                case INVALIDATE:
                    notifyDataSetInvalidated();
                    break;
            }
        }
    }
}
