package com.melvador.core.services;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text of a message that NotificationService posted, from the "message" extra.
 */
public class NotifyMessage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(getIntent().getStringExtra("message"));
		setContentView(text);
	}
}
