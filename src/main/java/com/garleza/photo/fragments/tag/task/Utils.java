/*
 * Treats a tag as audio whenever its text names a path that exists on disk; the text must be
 * non-null, since File rejects a null path.
 */
package com.garleza.photo.fragments.tag.task;

import com.garleza.photo.fragments.tag.Tag;

import java.io.File;

public class Utils {

    public static final boolean isAudioFile(Tag tag) {
        File file = new File(tag.getText());
        boolean res = false;
        if (file != null) {
            if (file.exists()) {
                res = true;
            }
        }
        return res;
    }
}
