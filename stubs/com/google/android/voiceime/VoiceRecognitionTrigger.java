/*
 * Stand-in for Google's voice IME helper (voiceimeutils sample, not on Maven Central): switches to an
 * enabled voice input method, else asks Android's speech recognizer.
 */
package com.google.android.voiceime;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.speech.RecognizerIntent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

/**
 * STAND-IN for Google's voice IME helper (voiceimeutils sample, not on Maven Central): the voice key
 * switches to an enabled voice input method when there is one, else asks Android's speech recognizer
 * (RecognizerIntent) in a new task.
 */
public class VoiceRecognitionTrigger {
	private final InputMethodService inputMethodService;
	private String voiceImeId;

	public VoiceRecognitionTrigger(InputMethodService inputMethodService) {
		this.inputMethodService = inputMethodService;
	}

	/** Looks for an enabled input method with a "voice" subtype. */
	public void onStartInputView() {
		voiceImeId = null;
		final InputMethodManager imm = (InputMethodManager) inputMethodService
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
			for (int i = 0; i < info.getSubtypeCount(); i++) {
				final InputMethodSubtype subtype = info.getSubtypeAt(i);
				if ("voice".equals(subtype.getMode())) {
					voiceImeId = info.getId();
					return;
				}
			}
		}
	}

	public void startVoiceRecognition(String language) {
		if (voiceImeId != null) {
			inputMethodService.switchInputMethod(voiceImeId);
			return;
		}
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
				.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (language != null) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		}
		if (intent.resolveActivity(inputMethodService.getPackageManager()) != null) {
			inputMethodService.startActivity(intent);
		}
	}
}
