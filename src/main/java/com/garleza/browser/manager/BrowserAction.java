/*
 * Models one command for the embedded Gecko page as an action name plus an optional JSON
 * parameter, fixed once built. Commands without parameters are shared constants, and the static
 * factories build the payload that each other command needs. Factories that target a page element
 * encode its position with createPath as nested child indexes taken from a reference tree. toJSON
 * wraps the name and parameter into the object that BrowserActionGeckoRequest sends as a "Garleza"
 * request, and JSON failures during building are logged rather than thrown.
 */
package com.garleza.browser.manager;

import com.garleza.browser.GarlezaConstants;
import com.garleza.browser.utilities.ElementHTML;
import com.garleza.browser.utilities.PageSettings;
import com.garleza.browser.utilities.TreeHTML;
import com.garleza.utilities.Debug;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

final class BrowserAction implements GarlezaConstants {

    /**
     * Shared instances for actions with no parameter; BrowserAction defines no equals, so each
     * compares equal only to itself.
     */
    public static final BrowserAction ACTION_ACTIVE_ELEMENT;
    public static final BrowserAction ACTION_CLEAR_DOM;
    public static final BrowserAction ACTION_HTML_TREE;
    public static final BrowserAction ACTION_NEXT_CLICK_WILL_BE_SPECIAL_TREE;
    public static final BrowserAction ACTION_NONE;
    public static final BrowserAction ACTION_PAGE_LOADED;
    public static final BrowserAction ACTION_STOP;
    public static final BrowserAction ACTION_PAUSE_VIDEOS;

    static {
        ACTION_ACTIVE_ELEMENT = new BrowserAction("ACTIVE_ELEMENT");
        ACTION_CLEAR_DOM = new BrowserAction("CLEAR_DOM");
        ACTION_HTML_TREE = new BrowserAction("HTML_TREE");
        ACTION_NEXT_CLICK_WILL_BE_SPECIAL_TREE = new BrowserAction("NEXT_CLICK_WILL_BE_SPECIAL_TREE");
        ACTION_NONE = new BrowserAction("NONE");
        ACTION_PAGE_LOADED = new BrowserAction("PAGE_LOADED");
        ACTION_STOP = new BrowserAction("STOP");
        ACTION_PAUSE_VIDEOS = new BrowserAction("PAUSE_VIDEOS");
    }

    /**
     * Requires a non-null pageSettings, since toJSON is called on it outside any try; its JSON
     * becomes the parameter as it is.
     */
    public static BrowserAction createChangeSettings(PageSettings pageSettings) {
        return new BrowserAction("CHANGE_SETTINGS", pageSettings.toJSON());
    }

    public static BrowserAction createInjectText(String text,
            ElementHTML elementInput,
            TreeHTML referenceTree) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Any exception here, such as a null elementInput or referenceTree, is logged, and the
            // action is still returned with the keys put so far.
            jsonObject.put("id", elementInput.getId());
            jsonObject.put("path", createPath(elementInput, referenceTree));
            jsonObject.put("text", text);
        } catch (Exception exception) {
            Debug.printException(exception, "Failed to create JSON object");
        }

        return new BrowserAction("INJECT_TEXT", jsonObject);
    }

    /**
     * Builds a nested "childIndex"/"nextPath" chain describing the element's
     * position from the root of the reference tree.
     */
    public static JSONObject createPath(ElementHTML elementInput,
            TreeHTML referenceTree) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Works from the element as found in referenceTree, so parents and indexes come from
            // that tree; if none is found, both loops are skipped and an empty object is returned.
            ElementHTML elementHTML = referenceTree.searchElement(elementInput);
            Stack<Integer> stackPath = new Stack<>();

            // Walks up to the root, pushing each index so that the root's index ends on top of the
            // stack.
            while (elementHTML != null) {
                stackPath.push(elementHTML.getIndexInParent());
                elementHTML = elementHTML.getParent();
            }

            JSONObject currentObject = jsonObject;

            // Pops the root first and nests one level per depth; e.g. indexes root 0, child 2,
            // target 1 give {childIndex:0,nextPath:{childIndex:2,nextPath:{childIndex:1}}}, with
            // no nextPath on the innermost object.
            while (!stackPath.empty()) {
                currentObject.put("childIndex", stackPath.pop());

                if (!stackPath.empty()) {
                    JSONObject nextObject = new JSONObject();
                    currentObject.put("nextPath", nextObject);
                    currentObject = nextObject;
                }
            }
        } catch (Exception exception) {
            Debug.printException(exception, "Failed to create JSON object");
        }

        return jsonObject;
    }

    public static BrowserAction createSelectRectangle(int x,
            int y,
            int width,
            int height) {
        // Coordinates go into a nested "area" object without checks, so negative or zero sizes
        // pass through.
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject jsonObjectArea = new JSONObject();
            jsonObjectArea.put("x", x);
            jsonObjectArea.put("y", y);
            jsonObjectArea.put("width", width);
            jsonObjectArea.put("height", height);
            jsonObject.put("area", jsonObjectArea);
        } catch (Exception exception) {
            Debug.printException(exception, "Failed to create JSON object");
        }

        return new BrowserAction("SELECT_RECTANGLE", jsonObject);
    }

    public static BrowserAction createSimulateClick(String id,
            ElementHTML elementInput,
            TreeHTML referenceTree) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Unlike createInjectText, the id comes from the caller rather than from elementInput.
            jsonObject.put("id", id);
            jsonObject.put("path", createPath(elementInput, referenceTree));
        } catch (Exception exception) {
            Debug.printException(exception, "Failed to create message SIMULATE_CLICK");
        }

        return new BrowserAction("SIMULATE_CLICK", jsonObject);
    }

    public static BrowserAction createStartDownload(String url,
            String path,
            String reference) {
        Debug.println("DOWNLOAD : url=", url);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("url", url);
            jsonObject.put("path", path);
            jsonObject.put("reference", reference);
        } catch (Exception exception) {
            Debug.printException(exception, "Failed to create message START_DOWNLOAD");
        }

        return new BrowserAction("START_DOWNLOAD", jsonObject);
    }

    /**
     * The payload is identical to createStartDownload; only the action name differs.
     */
    public static BrowserAction createCheckDownload(String url,
            String path,
            String reference) {
        Debug.println("DOWNLOAD :createCheckDownload : ", url);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("url", url);
            jsonObject.put("path", path);
            jsonObject.put("reference", reference);
        } catch (Exception exception) {
            Debug.printException(exception, "Failed to create message CHECK_DOWNLOAD");
        }

        return new BrowserAction("CHECK_DOWNLOAD", jsonObject);
    }

    public static BrowserAction createValidInput(ElementHTML elementInput,
            TreeHTML referenceTree) {
        // The path object itself is the parameter, not wrapped under a "path" key as in
        // createSimulateClick.
        JSONObject jsonObject = createPath(elementInput, referenceTree);
        Debug.println("CREATED ", jsonObject);
        return new BrowserAction("VALID_INPUT", jsonObject);
    }

    public static BrowserAction createCancelDownload(String targetPath) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("path", targetPath);
        } catch (Exception exception) {
            Debug.printException(exception, "Failed to create message CANCEL_DOWNLOAD");
        }

        return new BrowserAction("CANCEL_DOWNLOAD", jsonObject);
    }

    private final String action;
    private final JSONObject parameter;

    private BrowserAction(String action) {
        this(action, null);
    }

    /**
     * The action name must be non-null; the parameter may be null, as it is for every shared
     * constant.
     */
    private BrowserAction(String action, JSONObject parameter) {
        if (action == null) {
            throw new NullPointerException("action musn't be null !");
        }

        this.action = action;
        this.parameter = parameter;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("action", action);
            // org.json drops a key put with a null value, so parameterless actions carry no
            // parameter entry.
            jsonObject.put("parameter", parameter);
        } catch (JSONException exception) {
            Debug.printException(exception, "Failed to create JSON object !");
            // Returns null instead of a partial object when a put fails.
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return Debug.createMessage("BrowserAction : ", action, "->", parameter);
    }
}
