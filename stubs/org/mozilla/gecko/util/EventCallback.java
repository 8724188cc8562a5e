package org.mozilla.gecko.util;

/** Gecko engine stand-in: the answer channel of an event (nothing answers in the stand-in). */
public interface EventCallback {
}
