/*
 * Robolectric tests that drive the input method service the way Android does and check what lands
 * in a real EditText. focus() builds the field, passes its input connection to the service through
 * the non-public doStartInput, attaches the created input view to an activity and starts that
 * view. tap() and pressAndHold() then send touch events to the centre of a key, so setUp and focus
 * must run before either. After a test changes a preference through ParametersInstance, it calls
 * onStartInputView again with restarting true before checking the effect.
 */
package com.garleza.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.garleza.Host;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.ParametersService;
import com.garleza.ui.zoomkeyboard.R;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GarlezaInputMethodServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GarlezaInputMethodService ime;
	private EditText field;

	@Before
	public void setUp() {
		Host.bindable(ParametersService.class);
		// Each test gets a newly created service, so no keyboard state carries over between tests.
		ime = Robolectric.buildService(GarlezaInputMethodService.class).create().get();
	}

	/** Android's part: the focused field hands its connection to the input method, then shows it. */
	private void focus(int inputType) throws Exception {
		field = new EditText(app);
		field.setInputType(inputType);
		final EditorInfo info = new EditorInfo();
		final InputConnection connection = field.onCreateInputConnection(info);
		// The third argument of doStartInput is the restarting flag, and passing false makes this
		// a fresh start for the new field.
		final Method start = android.inputmethodservice.InputMethodService.class.getDeclaredMethod("doStartInput",
				InputConnection.class, EditorInfo.class, boolean.class);
		start.setAccessible(true);
		start.invoke(ime, connection, info, false);
		// the input method's window shows the view it creates
		Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(ime.onCreateInputView());
		ime.onStartInputView(info, false);
		// Runs the work posted to the main looper during startup, so the keyboard is ready before
		// the first tap.
		ShadowLooper.idleMainLooper();
	}

	/** The user taps the key with this code on the keyboard the input method shows. */
	private void tap(int code) {
		final android.view.ViewGroup input = (android.view.ViewGroup) ime.zoomKeyboardManager.getView();
		ZoomKeyboardView keyboardView = null;
		// Keeps the last ZoomKeyboardView child. If there is none, keyboardView stays null and the
		// cast below throws NullPointerException rather than AssertionError.
		for (int i = 0; i < input.getChildCount(); i++) {
			if (input.getChildAt(i) instanceof ZoomKeyboardView) {
				keyboardView = (ZoomKeyboardView) input.getChildAt(i);
			}
		}
		for (android.inputmethodservice.Keyboard.Key key : ((android.inputmethodservice.KeyboardView) keyboardView).getKeyboard().getKeys()) {
			// Only the first code of each key is compared, and a char argument widens to its code,
			// so 'z' matches 122.
			if (key.codes[0] == code) {
				final long now = android.os.SystemClock.uptimeMillis();
				// Aims at the key's centre: a key at x 0 with width 100 is hit at x 50.
				final float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
				keyboardView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				// The up event is stamped 50 ms after the down, at the same point, so the keyboard
				// sees a short tap.
				keyboardView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no key " + code);
	}

	@Test
	public void showsTheLayoutOfTheChosenLanguageAndTypesIntoTheField() throws Exception {
		focus(InputType.TYPE_CLASS_TEXT);
		ParametersInstance.KEYBOARD_LANGUAGE(app, "fr_FR");
		// The language is set after focus, so the view is restarted for the new layout to be
		// loaded.
		ime.onStartInputView(ime.getCurrentInputEditorInfo(), true);

		assertEquals(R.xml.tcv_zoomkeyboard_layout_alpha_fr,
				ime.zoomKeyboardManager.getAvailableKeyboards().get(0).getKeyboardResID());
		for (char c : "bonk".toCharArray()) {
			tap(c);
		}
		tap(-5);
		for (char c : "jour".toCharArray()) {
			tap(c);
		}
		tap(' ');
		tap(-6); // the numbers keyboard: only it has a 7
		tap('7');
		// Trace: "bonk", then -5 removes the k, giving "bon". "jour" makes "bonjour", then a
		// space, and 7 comes from the numbers keyboard.
		assertEquals("bonjour 7", field.getText().toString());
	}

	@Test
	public void theShiftKeyTypesTheNextLetterAsACapital() throws Exception {
		focus(InputType.TYPE_CLASS_TEXT);
		tap(-1);
		tap('z');
		assertEquals("Z", field.getText().toString());
	}

	@Test
	public void textTypedInsideTheFieldLeavesTheCursorRightAfterIt() throws Exception {
		focus(InputType.TYPE_CLASS_TEXT);
		field.setText("ab");
		field.setSelection(1);
		// "ab" with the cursor at 1 becomes "axyzb" with the cursor at 4, so the next insert gives
		// "axyzqb".
		ime.onText("xyz");
		ime.onText("q");
		assertEquals("axyzqb", field.getText().toString());
	}

	@Test
	public void doneRunsTheActionTheFieldDeclares() throws Exception {
		focus(InputType.TYPE_CLASS_TEXT);
		// A one-element array lets the lambda record the action. -1 differs from every IME action
		// id, so it shows when the listener never ran.
		final int[] action = {-1};
		field.setOnEditorActionListener((view, actionId, event) -> {
			action[0] = actionId;
			return true;
		});
		ime.onPressDone();
		assertEquals(EditorInfo.IME_ACTION_DONE, action[0]);
	}

	@Test
	public void aChosenSuggestionReplacesTheWordUnderTheCursor() throws Exception {
		focus(InputType.TYPE_CLASS_TEXT);
		ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(app, true);
		ime.onStartInputView(ime.getCurrentInputEditorInfo(), true);
		assertTrue(ime.zoomKeyboardManager.getOptions().isCandidatesViewShown());
		ime.onText("helo wor");
		field.setSelection(2);
		// Reports the cursor moving from 8 to 2 with no composing region (-1, -1), which puts it
		// inside "helo".
		ime.onUpdateSelection(8, 8, 2, 2, -1, -1);
		// Only the word under the cursor, "helo", is replaced, and " wor" stays as it is.
		ime.onSuggestedText("hello");
		assertEquals("hello wor", field.getText().toString());

		ime.onSuggestedText(null);
		// Robolectric's application shadow records started activities, so a null suggestion is
		// expected to open the error activity.
		final Intent error = shadowOf(app).getNextStartedActivity();
		assertEquals(ImeSuggestionsErrorActivity.class.getName(), error.getComponent().getClassName());
	}

	@Test
	public void noSuggestionsForPasswordsNorWhenTurnedOff() throws Exception {
		focus(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(app, true);
		ime.onStartInputView(ime.getCurrentInputEditorInfo(), true);
		// The suggestions bar stays hidden for a password field even with suggestions enabled.
		assertFalse(ime.zoomKeyboardManager.getOptions().isCandidatesViewShown());
		ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(app, false);
		// A fresh focus on a plain text field with the preference off must also leave the bar
		// hidden.
		focus(InputType.TYPE_CLASS_TEXT);
		assertFalse(ime.zoomKeyboardManager.getOptions().isCandidatesViewShown());
	}

	// ---- zoom keyboard: key preview and suggestion text sizes ----

	/** The keyboard view the input method shows. */
	private ZoomKeyboardView keyboardView() {
		final android.view.ViewGroup input = (android.view.ViewGroup) ime.zoomKeyboardManager.getView();
		for (int i = 0; i < input.getChildCount(); i++) {
			if (input.getChildAt(i) instanceof ZoomKeyboardView) {
				return (ZoomKeyboardView) input.getChildAt(i);
			}
		}
		throw new AssertionError("no keyboard view");
	}

	/** The user puts a finger on the key with this code and holds it; the keyboard draws its frame. */
	private void pressAndHold(int code) {
		final ZoomKeyboardView keyboardView = keyboardView();
		for (android.inputmethodservice.Keyboard.Key key : ((android.inputmethodservice.KeyboardView) keyboardView).getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				final long now = android.os.SystemClock.uptimeMillis();
				// Only ACTION_DOWN is sent, so the key stays held while the preview is checked.
				keyboardView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
						key.x + key.width / 2f, key.y + key.height / 2f, 0));
				// Math.max(1, ...) keeps the bitmap at least 1x1, because Bitmap.createBitmap
				// rejects a zero width or height.
				keyboardView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
						Math.max(1, keyboardView.getWidth()), Math.max(1, keyboardView.getHeight()),
						android.graphics.Bitmap.Config.ARGB_8888)));
				// Lets main-looper tasks due within one second run, including delayed ones.
				ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
				return;
			}
		}
		throw new AssertionError("no key " + code);
	}

	/** The text of the key preview window shown above the keyboard, or null when none is shown. */
	private android.widget.TextView shownKeyPreview() {
		final android.view.WindowManager windowManager = (android.view.WindowManager) keyboardView().getContext()
				.getSystemService(android.content.Context.WINDOW_SERVICE);
		// Robolectric's window manager shadow lists every view added as a window. The preview is
		// found by its class's simple name, and its first child is taken as the text view.
		for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
				.extract(windowManager)).getViews()) {
			if (view.getClass().getSimpleName().equals("KeyPreview")) {
				return (android.widget.TextView) ((android.view.ViewGroup) view).getChildAt(0);
			}
		}
		return null;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void keyPreviewTextHasItsDimensionSizeOnDenseScreens() throws Exception {
		focus(InputType.TYPE_CLASS_TEXT);
		pressAndHold('a');
		final android.widget.TextView preview = shownKeyPreview();
		assertTrue("no preview for the held key", preview != null);
		assertEquals(app.getResources().getDimension(R.dimen.tcv_zoomkeyboard_previewtextsize), preview.getTextSize(), 0.5f);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void suggestionTextIsAQuarterOfTheKeyTextOnDenseScreens() throws Exception {
		focus(InputType.TYPE_CLASS_TEXT);
		ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(app, true);
		ime.onStartInputView(ime.getCurrentInputEditorInfo(), true);
		// The first child of the input view is taken to be the suggestions strip.
		final android.view.ViewGroup suggestions = (android.view.ViewGroup) ((android.view.ViewGroup) ime.zoomKeyboardManager.getView()).getChildAt(0);
		assertEquals(android.view.View.VISIBLE, suggestions.getVisibility());
		// For example, a key text size of 40 px gives an expected 10 px for every suggestion view.
		final float expected = app.getResources().getDimension(R.dimen.tcv_zoomkeyboard_textsize) * 0.25f;
		for (int i = 0; i < suggestions.getChildCount(); i++) {
			assertEquals(expected, ((android.widget.TextView) suggestions.getChildAt(i)).getTextSize(), 0.5f);
		}
	}
}
