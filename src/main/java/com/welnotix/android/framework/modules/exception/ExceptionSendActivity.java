/*
 * Opens the exception-report dialog over this activity, with subject and text from the launching
 * intent's EXTRA_SUBJECT and EXTRA_TEXT extras, both of which must be present.
 */
package com.welnotix.android.framework.modules.exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ExceptionSendActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String subject = getIntent().getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString();
		String text = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		new ExceptionSendDialog(this, subject, text).show();
	}
	
}
