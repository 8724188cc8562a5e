/*
 * Edits the text note stored on a tag and saves it on confirmation. On YES it first lets the
 * parent screen handle the key. It then deletes any file whose path is the tag's current text and
 * replaces that text with the edited content. Finally it starts a TagOperations task: operation 6
 * (delete, then save) when mode is 1, otherwise operation 5 (save only).
 */
package com.garleza.photo.fragments.tag;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.photo.fragments.tag.task.TagOperations;

import java.io.File;

public class FragmentTagSaveNote extends FragmentScreenScrollEditText {

    /**
     * Tag whose text is replaced; it is handed to TagOperations as the record to persist.
     */
    private final Tag tag;
    private final int mode;

    public FragmentTagSaveNote(Tag tag, int mode) {
        this.tag = tag;
        this.mode = mode;

    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        super.handleKeyEvent(event);

        if (event == FragmentKeyboard.KeyboardEventEnum.YES) {
            // Delete the file previously associated to this tag
            if (tag.getText() != null) {
                // The old text is treated as a file path, so an existing file named by it is
                // removed before the path is overwritten.
                File file = new File(tag.getText());
                if (file != null) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            // Save note
            tag.setText(getEditTextContent());

            TagOperations opsTag;
            if (mode == 1) {
                opsTag = new TagOperations(6, this, tag);
            } else {
                opsTag = new TagOperations(5, this, tag);
            }
            opsTag.execute();
        }
    }
}
