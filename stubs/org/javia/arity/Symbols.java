/*
 * Replacement for the Arity library's Symbols (org.javia.arity, not served from Maven Central): evaluates
 * an arithmetic expression by handing it on to Javaluator's DoubleEvaluator. A scan of the tokens first
 * finds where a malformed expression goes wrong, for SyntaxException.position.
 */
package org.javia.arity;

import com.fathzer.soft.javaluator.DoubleEvaluator;

public class Symbols {
    private final DoubleEvaluator evaluator = new DoubleEvaluator();

    public double eval(String expression) throws SyntaxException {
        check(expression);
        try {
            return evaluator.evaluate(expression);
        } catch (IllegalArgumentException e) {
            throw new SyntaxException(String.valueOf(e.getMessage()), expression.length());
        }
    }

    /** Walks the expression expecting an operand or an operator in turn; throws at the first misplaced character. */
    private static void check(String s) throws SyntaxException {
        boolean operand = true; // an operand (number, sign or opening bracket) is expected
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) continue;
            if (operand) {
                if (Character.isDigit(c) || c == '.') {
                    int start = i;
                    while (i + 1 < s.length() && (Character.isDigit(s.charAt(i + 1)) || s.charAt(i + 1) == '.')) i++;
                    if (s.substring(start, i + 1).indexOf('.') != s.substring(start, i + 1).lastIndexOf('.')
                            || s.substring(start, i + 1).equals(".")) throw new SyntaxException("bad number", start);
                    operand = false;
                } else if (c == '(') {
                    depth++;
                } else if (c != '-' && c != '+') {
                    throw new SyntaxException("operand expected", i);
                }
            } else if (c == ')') {
                if (--depth < 0) throw new SyntaxException("unbalanced bracket", i);
            } else if ("+-*/^".indexOf(c) >= 0) {
                operand = true;
            } else {
                throw new SyntaxException("operator expected", i);
            }
        }
        if (operand || depth != 0) throw new SyntaxException("unexpected end", s.length());
    }
}
