/*
 * Customises the feedback screen and reports its outcome to Unity. SetupForComposeMessage sets
 * static flags before launch, and onCreate moves them into the instance so compose mode applies to
 * one launch only. In compose mode, sending finishes the screen once the send button is
 * re-enabled. Either the send click or onDestroy reports the result through the pending Aragog
 * callback, at most once per callback ID.
 */
package com.welronix.unityjavabridge;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.hockeyapp.android.FeedbackActivity;
import net.hockeyapp.android.views.FeedbackView;

public class CSFeedbackActivity extends FeedbackActivity {
	public static void SetupForComposeMessage(String subjectDefaultValue)
	{
		composeModeSubject = subjectDefaultValue;
		showComposeOnStart = true;
	}

	@Override
	protected void configureFeedbackView(boolean preFillUserData) {
		// In compose mode the base view is never asked to prefill user data.
		super.configureFeedbackView(preFillUserData && !composeModeOnly);

		if (CrashReporting.getUserID() != null)
		{
			View userIDTextView = findViewById(FeedbackView.TEXT_EDIT_TEXT_ID);
			if (userIDTextView instanceof TextView) {
				TextView userIDText = (TextView)userIDTextView;

				// Replaces the field's contents with the user ID, preceded by two line breaks.
				userIDText.setText("\n\nUser ID:" + CrashReporting.getUserID());
			}
		}

		if (composeModeOnly && composeModeSubject != null)
		{
			View feedbackTextView = findViewById(FeedbackView.SUBJECT_EDIT_TEXT_ID);
			if (feedbackTextView instanceof TextView) {
				TextView feedbackText = (TextView)feedbackTextView;
				feedbackText.setText(composeModeSubject);
				feedbackText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		boolean isSend = (v.getId() == FeedbackView.SEND_FEEDBACK_BUTTON_ID);
		if (composeModeOnly && isSend)
		{
			// Makes enableDisableSendFeedbackButton close the screen when it later reports the
			// button as active again.
			sendingFeedback = true;
		}
		if (isSend)
		{
			sentFeedback = true;
			reportSentFeedback();
		}
		super.onClick(v);
	}

	@Override
	public void enableDisableSendFeedbackButton(boolean active) {
    	super.enableDisableSendFeedbackButton(active);

		if (sendingFeedback && active)
		{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		reportSentFeedback();
		super.onDestroy();
	}

	private void reportSentFeedback() {
		if (CrashReporting.feedbackFinishedCallback != null)
    	{
    		Map<String,Object> userData = new HashMap<String, Object>();
    		// The result is 1 if the send button was clicked on this screen, else 0; e.g. backing
    		// out sends {"result": 0}.
    		userData.put("result", sentFeedback ? 1 : 0);

    		new AragogCallback(CrashReporting.feedbackFinishedCallback).sendCallback(userData);
    		// Clearing the static ID turns the later onDestroy call into a no-op after a send.
    		CrashReporting.feedbackFinishedCallback = null;
    	}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!composeModeOnly)
		{
			composeModeOnly = showComposeOnStart;
			showComposeOnStart = false;
		}

		if (composeModeOnly)
		{
			configureFeedbackView(false);
		}
	}

	private boolean sendingFeedback = false;
	private boolean sentFeedback = false;
	private boolean composeModeOnly;

	private static String composeModeSubject;
	private static boolean showComposeOnStart;
}
