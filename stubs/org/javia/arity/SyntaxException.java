/*
 * Replacement for the Arity library's SyntaxException (org.javia.arity, not served from Maven Central):
 * the error that Symbols.eval throws for a malformed expression, with the index where it was found.
 */
package org.javia.arity;

public class SyntaxException extends Exception {
    /** Index in the expression where the error was found. */
    public int position;

    public SyntaxException(String message, int position) {
        super(message + " at " + position);
        this.position = position;
    }
}
