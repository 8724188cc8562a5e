/*
 * Opens the calculator screen under Robolectric and types expressions into FragmentCalc; YES
 * starts the evaluation. The tests then read the shown result, the screen's mode, the latest
 * toast, or the number of live worker threads.
 */
package com.garleza.calc.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garleza.calc.GarlezaCalcActivity;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalcTest {

    /**
     * The screen shown after launch must be a FragmentCalc, or the cast throws.
     */
    private static FragmentCalc open() {
        GarlezaCalcActivity activity = Shell.start(GarlezaCalcActivity.class, new Intent("com.garleza.action.LAUNCH_CALC"));
        return (FragmentCalc) Shell.screen(activity);
    }

    /** YES hands the typed expression to the worker thread; its answer comes back to the screen. */
    private static void compute(FragmentCalc calc, String expression) throws InterruptedException {
        calc.onText(expression);
        calc.handleKeyEvent(KeyboardEventEnum.YES);
        // Polls while mode stays 3: up to 50 times, sleeping 20 ms and settling each time, so
        // roughly one second at most. If the mode is still 3 after that, it returns quietly and
        // leaves the caller's assertion to fail.
        for (int i = 0; i < 50 && calc.mode == 3; i++) {
            Thread.sleep(20);
            Shell.settle();
        }
    }

    @Test
    public void typedExpressionIsEvaluatedWithPrecedence() throws Exception {
        FragmentCalc calc = open();
        // 2+3*4 gives 14, not 20, so multiplication is done before addition.
        compute(calc, "2+3*4");
        assertEquals("14", calc.getEditTextContent());
        // Digits after a result start a new expression; two decimals at most.
        compute(calc, "1/3");
        assertEquals("0.33", calc.getEditTextContent());
        // Other keys continue from the result; DEL on a result clears it.
        compute(calc, "+1");
        assertEquals("1.33", calc.getEditTextContent());
        calc.handleKeyEvent(KeyboardEventEnum.DEL);
        compute(calc, "(1+2)*2.5");
        assertEquals("7.5", calc.getEditTextContent());
    }

    @Test
    public void malformedExpressionToastsItsPosition() throws Exception {
        FragmentCalc calc = open();
        compute(calc, "2+*3");
        // After the error the mode is 1, which is why compute stopped waiting.
        assertEquals(1, calc.mode);
        // Counting from zero in "2+*3", position 2 is the '*'.
        assertEquals("Syntax error at position 2", ShadowToast.getTextOfLatestToast().toString());
    }

    private static long workers() {
        // Threads are counted by class-name suffix across the whole JVM, so workers left by other
        // tests are counted too. For that reason the test compares counts before and after instead
        // of expecting zero.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().endsWith("Calculator$InternalCalculatorThread")).count();
    }

    @Test
    public void recreatingTheScreenEndsTheOldWorkerThread() throws Exception {
        FragmentCalc calc = open();
        long before = workers();
        calc.getActivity().recreate();
        Shell.settle();
        // The sleep gives the old worker time to end before the threads are counted again.
        Thread.sleep(100);
        assertEquals(before, workers());
    }
}
