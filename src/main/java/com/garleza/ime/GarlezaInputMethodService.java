/*
 * Input method service that reads its settings from a bound parameters service and uses them to
 * pick the keyboard language, theme, layout list, suggestion bar and key vibration. Each time
 * input starts, refreshGarlezaParameters either starts binding that service or, once bound,
 * rebuilds the theme and redraws the keyboard. When the connection arrives, the inner connection
 * class initialises ParametersInstance and replays onStartInputView for the current editor, so the
 * refresh runs again with the received values.
 */
package com.garleza.ime;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.inputmethod.EditorInfo;

import com.garleza.providers.IGarlezaParameters;
import com.garleza.providers.ParametersInstance;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardManager;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardOptions;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardPopupMode;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardTheme;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardTheme.PredefinedTheme;
import com.garleza.utilities.LocaleUtils;

import java.util.List;
import java.util.Locale;

public class GarlezaInputMethodService extends AbstractZoomKeyboardInputMethodService {

    /**
     * Created in onCreate and passed both to the bind in refreshGarlezaParameters and to the
     * unbind in onDestroy, so the same instance is used for both.
     */
    private GarlezaParametersServiceConnection parametersServiceConnection = null;
    private Vibrator vibrator = null;

    @Override
    public void onCreate() {
        super.onCreate();
        parametersServiceConnection = new GarlezaParametersServiceConnection();

        // Looked up once here and used by vibrate each time a popup mode is preloaded.
        vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ParametersInstance.unbindParameters(getBaseContext(), parametersServiceConnection);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // The refresh runs before the superclass handles the new editor, so the options it writes
        // are already in place.
        refreshGarlezaParameters();
        super.onStartInputView(info, restarting);
    }

    @Override
    protected Intent buildSettingsActivityIntent() {
        Intent imeSettingsActivity = new Intent("com.garleza.action.LAUNCH_IME_SETTINGS");
        // The explicit component pins the intent to ImeSettingsActivity in this package; NEW_TASK
        // is needed because a service context has no task to start an activity in.
        imeSettingsActivity.setComponent(new ComponentName(getBaseContext(), ImeSettingsActivity.class));
        imeSettingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return imeSettingsActivity;
    }

    @Override
    protected Locale getKeyboardLanguage() {
        // The same Locale is passed to the ABCDEF keyboards in buildAvailableKeyboards.
        return LocaleUtils.createLocaleFromString(ParametersInstance.KEYBOARD_LANGUAGE(getBaseContext()));
    }

    @Override
    public void onPopupModePreloaded(ZoomKeyboardPopupMode keyboardPopupMode) {
        super.onPopupModePreloaded(keyboardPopupMode);
        // Vibration comes after the superclass handling and is skipped when the configured
        // duration is not positive.
        vibrate();
    }


    /**
     * The theme name picks the colour pair, and the preferred keyboard theme picks gradient or
     * plain, with an empty value or "main" meaning gradient. Only the text after the last dot is
     * compared, lowercased: "x.y.YellowBlue" gives "yellowblue", and with no dot lastIndexOf
     * returns -1, so the whole name is used. An unmatched name falls back to white-black, so
     * "yellowblue" with "main" gives GradientYellowBlue, and an unknown name with any other
     * preference gives PlainWhiteBlack.
     */
    protected PredefinedTheme getCurrentTheme() {
        String themeType = ParametersInstance.PREFERRED_KEYBOARD_THEME(getBaseContext());
        String garlezaTheme = ParametersInstance.THEME(getBaseContext());
        boolean modern = (themeType.isEmpty() || "main".equals(themeType));
        garlezaTheme = garlezaTheme.substring(garlezaTheme.lastIndexOf(".")+1).toLowerCase();
        if("blackwhite".equals(garlezaTheme))
            return modern? PredefinedTheme.GradientBlackWhite : PredefinedTheme.PlainBlackWhite;
        if("yellowblack".equals(garlezaTheme))
            return modern? PredefinedTheme.GradientYellowBlack : PredefinedTheme.PlainYellowBlack;
        if("yellowblue".equals(garlezaTheme))
            return modern? PredefinedTheme.GradientYellowBlue : PredefinedTheme.PlainYellowBlue;
        return modern? PredefinedTheme.GradientWhiteBlack : PredefinedTheme.PlainWhiteBlack;
    }

    /**
     * When not yet bound, this only starts binding and redraws nothing; the theme is applied on a
     * later call, such as the one onServiceConnected triggers by replaying onStartInputView.
     */
    protected void refreshGarlezaParameters() {
        if(!ParametersInstance.isBound(getBaseContext()))
            ParametersInstance.bindParameters(getBaseContext(), parametersServiceConnection);
        else {
            // Options are fetched, changed and set back as a whole, then refreshUi makes the new
            // theme visible.
            ZoomKeyboardOptions options = zoomKeyboardManager.getOptions();
            options.setZoomKeyboardTheme(ZoomKeyboardTheme.buildTheme(getBaseContext(), getCurrentTheme()));
            zoomKeyboardManager.setOptions(options);
            zoomKeyboardManager.refreshUi();
        }
    }

    public void vibrate() {
        int vibrateDuration = ParametersInstance.VIBRATE_DURATION(getBaseContext());
        // Zero or a negative duration turns vibration off.
        if(vibrateDuration>0)
            vibrator.vibrate(vibrateDuration);
    }


    @Override
    protected List<ZoomKeyboardLayout> buildAvailableKeyboards(EditorInfo info) {
        // Only the class bits of inputType are tested, so text fields with any variation or flags
        // reach the TYPE_CLASS_TEXT case.
        switch (info.inputType & EditorInfo.TYPE_MASK_CLASS) {
            case EditorInfo.TYPE_CLASS_TEXT: {
                int preferredInputMethodType = ParametersInstance.PREFERRED_INPUT_METHOD_TYPE(getBaseContext());
                // Only value 2 returns a custom list; any other value breaks out of this inner
                // switch and, with no break after it, drops into the outer default and on to the
                // superclass list.
                switch (preferredInputMethodType) {
                    // ABCDEF layout
                    case 2 : {
                        List<ZoomKeyboardLayout> abcdefList = ZoomKeyboardManager.getDefaultAbcdefKeyboards(getBaseContext(), getKeyboardLanguage());
                        applyRecommendedKeySwapRules(info, abcdefList, 0);
                        return abcdefList;
                    }
                    default :
                        break;
                }
            }
            default:
                break;
        }
        return super.buildAvailableKeyboards(info);
    }

    @Override
    protected void applyRecommendedOptions(EditorInfo info, ZoomKeyboardOptions currentOptions) {
        // With suggestions disabled, the superclass recommendations are skipped entirely and only
        // the candidates view is hidden; with them enabled, the superclass recommendations apply
        // unchanged.
        boolean zoomkeyboardSuggestionsEnabled = ParametersInstance.ZOOMKEYBOARD_SUGGESTIONS_ENABLED(getBaseContext());
        if(zoomkeyboardSuggestionsEnabled) {
            super.applyRecommendedOptions(info, currentOptions);
        } else {
            currentOptions.setCandidatesViewShown(false);
        }
    }

    @Override
    public void onSuggestedText(String word) {
        super.onSuggestedText(word);
        // A null word, after the superclass has handled it, opens the suggestions error screen; if
        // that activity cannot be found, the exception is swallowed and nothing is shown.
        if(word ==null) {
            Intent imeSuggestionsSettingsActivity = new Intent();
            imeSuggestionsSettingsActivity.setComponent(new ComponentName(getBaseContext(),  ImeSuggestionsErrorActivity.class));
            imeSuggestionsSettingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getBaseContext().startActivity(imeSuggestionsSettingsActivity);
            } catch (ActivityNotFoundException e) {

            }


        }
    }


    /**
     * Hands the binder to ParametersInstance; the two disconnect callbacks do nothing here.
     */
    private class GarlezaParametersServiceConnection implements ParametersInstance.AbstractGarlezaParametersServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A null binder is ignored and ParametersInstance is not initialised.
            if(service != null) {
                ParametersInstance.init(getBaseContext(), IGarlezaParameters.Stub.asInterface(service));
                // Replaying onStartInputView with restarting false reruns refreshGarlezaParameters
                // now that the parameters are available, and is done only while an editor is
                // attached.
                if(getCurrentInputEditorInfo() != null) {
                    onStartInputView(getCurrentInputEditorInfo(), false);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

        }

        @Override
        public void onServiceNotReallyDisconnected() {

        }
    }

}
