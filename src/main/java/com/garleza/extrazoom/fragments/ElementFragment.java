/*
 * Shows the adapter's flattened element rows as a navigable list, with ShowTextActivity as its
 * host. parse hands the node tree to the adapter, which rebuilds the rows. Choosing a row, by the
 * YES key or by touch when not in blind mode, sends that row's node through SharedInformation as a
 * click and closes the activity. Scrolling speaks the row text together with its position.
 */
package com.garleza.extrazoom.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.extrazoom.NodeInformation;
import com.garleza.extrazoom.R;
import com.garleza.extrazoom.SharedInformation;
import com.garleza.extrazoom.ShowTextActivity;
import com.garleza.extrazoom.model.Element;
import com.garleza.extrazoom.model.ElementAdapter;

import java.util.List;

public class ElementFragment extends FragmentScreenList {

    /**
     * The activity
     */
    private ShowTextActivity showTextActivity;

    /**
     * The adapter for the list
     */
    private ElementAdapter elementAdapter;

    /**
     * The shared information
     */
    private SharedInformation sharedInformation;

    /**
     * Constructor
     *
     * @param showTextActivity the activity
     */
    public ElementFragment(ShowTextActivity showTextActivity) {
        super(-2);
        this.showTextActivity = showTextActivity;
        // The same adapter is given to the base screen as mAdapter and is attached to the list
        // view in onCreateView, so rows built by parse feed both.
        elementAdapter = new ElementAdapter(this.showTextActivity);
        mAdapter = elementAdapter;
        sharedInformation = new SharedInformation(this.showTextActivity);
    }

    /**
     * Parse the information
     *
     * @param root the root
     */
    public void parse(NodeInformation root) {
        elementAdapter.parse(root);
    }

    /**
     * Click on a element
     *
     * @param indexCursor index
     */
    private void clickOn(int indexCursor) {
        Element element;
        NodeInformation nodeInformation;

        // An index out of range gives a null element and nothing happens. Otherwise the click goes
        // out before the activity is asked to finish.
        element = elementAdapter.getElement(indexCursor);
        if (element != null) {
            nodeInformation = element.getNodeInformation();
            if (nodeInformation != null) {
                sharedInformation.sendClick(nodeInformation);
                showTextActivity.finish();
            }
        }
    }

    /**
     * Launch audio task
     */
    @Override
    protected void launchAudioTaskScroll() {
        String displayText;

        // Separator rows give empty text and out-of-range cursors give null, so neither is spoken.
        // For example, "Send" at cursor 2 of 7 rows is formatted with 3 and 7, so the position
        // reads 1-based.
        displayText = elementAdapter.getText(getIndexCursor());
        if (displayText != null) {
            displayText = displayText.trim();
            if (displayText.length() > 0) {
                displayText = parent.getResources().getString(
                        R.string.genericListMenuPosition, //r
                        displayText, //0
                        Integer.valueOf(getIndexCursor() + 1), //1
                        Integer.valueOf(getRealCount())); //2
                launchAudioTask(61, displayText, Boolean.valueOf(true));
            }
        }
    }

    @Override
    public String getDisplayTextAtPosition(int indexCursor) {
        return elementAdapter.getText(indexCursor);
    }

    @Override
    public int getRealCount() {
        return elementAdapter.getRealCount();
    }

    @Override
    public void onListBottom() {
    }

    @Override
    public void onListTop() {
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum whichEvent) {
        int indexCursor;

        // The cursor is read before clickOn. The base handler still receives YES afterwards, even
        // once finish has been requested.
        indexCursor = getIndexCursor();
        switch (whichEvent) {
            case YES:
                clickOn(indexCursor);
                break;
            default:
                break;
        }

        super.handleKeyEvent(whichEvent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        view = super.onCreateView(inflater, container, savedInstanceState);
        // listViewMenu exists only after the base onCreateView has run, so the adapter is attached
        // after that call.
        listViewMenu.setAdapter(elementAdapter);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int indexClick, long id) {
        // Touch taps are ignored in blind mode. The YES key still reaches clickOn there.
        if (parent.isBlindMode == false) {
            clickOn(indexClick);
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        FragmentKeyboard.NavigationKeyboardBuilder navigationKeyboardBuilder;

        // Builds one keyboard with INFOS, a NO key labelled by a fixed glyph string, and VOCALIZE.
        // YES has no key here, although handleKeyEvent still reacts to it.
        navigationKeyboardBuilder = new FragmentKeyboard.NavigationKeyboardBuilder();
        navigationKeyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.INFOS);
        navigationKeyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.NO, "\ue041");
        navigationKeyboardBuilder.addKey(FragmentKeyboard.KeyboardEventEnum.VOCALIZE);
        return FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(navigationKeyboardBuilder.build());
    }
}
