/*
 * Shows one news item passed in by News: the title and description are cleaned of tags and &nbsp;,
 * and the date is formatted when present. Its back button closes the activity.
 */
package com.seltatec.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.velvilia.app.R;
import de.velvilia.app.RespondiApplication;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NewsDetails extends Activity implements View.OnClickListener {
	private TextView title;
	private TextView date;
	private TextView description;
	private Menu globalMenu = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.news_details);

		RespondiApplication.activityCreated();
		// The hour is unpadded and the minute padded, so nine past five shows as 5:09.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy h:mm a",
				Locale.GERMAN);

		title = (TextView) findViewById(R.id.title);
		// The title is cleaned the same way as the description, removing tags and turning &nbsp;
		// into spaces.
		title.setText(getIntent().getExtras().getString("title")
				.replaceAll("\\<.*?>", "").replaceAll("&nbsp;", " ").trim());

		date = (TextView) findViewById(R.id.date);

		// The date is optional. When the extra is absent, the view keeps the text from its layout.
		if (getIntent().getExtras().get("date") != null) {
			date.setText("Published at: "
					+ sdf.format(getIntent().getExtras().get("date")));
		}

		description = (TextView) findViewById(R.id.description);
		// A missing description likewise leaves the layout's text in place.
		if (getIntent().getExtras().getString("description") != null) {
			description.setText(getIntent().getExtras()
					.getString("description").replaceAll("\\<.*?>", "")
					.replaceAll("&nbsp;", " ").trim());
		}

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		RespondiApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		RespondiApplication.activityPaused();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// onClick event handler
	public void onClick(View view) {
		// Any clicked view with this listener closes the activity, and only the back button is
		// given it.
		finish();
	}

	public Menu getGlobalMenu() {
		return this.globalMenu;
	}

	public void setGlobalMenu(Menu globalMenu) {
		this.globalMenu = globalMenu;
	}

}
