package org.mozilla.gecko;

import android.content.Context;
import android.content.SharedPreferences;

/** Gecko engine stand-in: gives the engine its host's context. */
public interface ContextGetter {
    Context getContext();

    SharedPreferences getSharedPreferences();
}
