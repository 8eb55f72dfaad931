/*
 * Loads nag-screen documents from the "nag_screens" datasource and shows them as alert dialogs,
 * keeping counters in SharedPreferences. displayRandomNagScreen counts app launches under the
 * "launches" key. Once that count reaches the given threshold, it resets it and findNagScreen
 * picks entries at random. Entries whose local counter "nag_screen_<id>" has reached the
 * document's nag_count limit are dropped, until one is shown or none remain. Showing a screen
 * raises its local counter and its "views" value, and the document is saved back to the server.
 */
package com.melvador.core.webservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class NagScreen extends Document {

	public static NagScreen findNagScreenById(String id) {
		return (NagScreen) Document.findById(id, new NagScreen());
	}

	public static NagScreen findByNagScreenId(String nagScreenId) {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("datasource", "nag_screens");
		options.put("cache_key", "all_nag_screens");
		options.put("conditions[values.nag_screen_id]", nagScreenId);
		List<DocumentBase> documents = Document.findAllByOptions(options,
				NagScreen.class);
		// Returns the first matching document, or null when nothing matches.
		return documents.size() > 0 ? (NagScreen) documents.get(0) : null;
	}

	public static List<DocumentBase> findAll() {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("datasource", "nag_screens");
		options.put("cache_key", "all_nag_screens");
		// Filters on the device language code, such as "en", so screens for other locales are
		// excluded.
		options.put("conditions[values.locale]", Locale.getDefault()
				.getLanguage());
		return Document.findAllByOptions(options, NagScreen.class);
	}

	public static List<DocumentBase> findAllByPriority(int priority) {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("datasource", "nag_screens");
		// The priority is part of the cache key, so each priority gets its own cached result.
		options.put("cache_key", "all_nag_screens_priority_" + String.valueOf(priority));
		options.put("conditions[values.locale]", Locale.getDefault()
				.getLanguage());
		options.put("conditions[values.priority]", String.valueOf(priority) + "~i");
		return Document.findAllByOptions(options, NagScreen.class);
	}

	/**
	 * Displays the specified NagScreen object as a dialog.
	 * 
	 * @param context
	 * @param sharedPreferences
	 * @param clickListener
	 * @param nagScreen
	 */
	public static void displayNagScreen(Context context,
			SharedPreferences sharedPreferences,
			DialogInterface.OnClickListener clickListener, NagScreen nagScreen) {
		int nagCount = getNagCount(sharedPreferences,
				(String) nagScreen.getValue("nag_screen_id"));

		// increment the nag counter and save it
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The counter is raised and committed before the dialog appears, so a shown screen counts
		// even if the user dismisses it.
		editor.putInt(
				"nag_screen_" + (String) nagScreen.getValue("nag_screen_id"),
				nagCount + 1);
		editor.commit();

		// build dialog from nag screen
		String title = (String) nagScreen.getValue("name");
		String message = (String) nagScreen.getValue("message");
		Boolean cancelButton = (Boolean) nagScreen.getValue("cancel_button");
		// When true, a neutral Cancel button is added beside OK. Both buttons use the same
		// listener, which tells them apart by the button id it receives.
		if (cancelButton) {
			new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message)
					.setNeutralButton("Cancel", clickListener)
					.setPositiveButton("OK", clickListener).show();
		} else {
			new AlertDialog.Builder(context).setTitle(title)
					.setMessage(message).setPositiveButton("OK", clickListener)
					.show();
		}

		// Saving goes through the overridden save, so each display also marks the document active.
		nagScreen.incrementViews();
	}

	public static NagScreen displayRandomNagScreen(Context context,
			SharedPreferences sharedPreferences,
			List<DocumentBase> nagScreens, int launchCount,
			DialogInterface.OnClickListener clickListener) {
		NagScreen nagScreen = null;

		// A null or empty list leaves the launch counter untouched and returns null.
		if (nagScreens != null && nagScreens.size() > 0) {
			// find out current launch
			int launches = sharedPreferences.getInt("launches", 0);
			Log.d("AppCore", "Launches: " + launches);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// display a nag screen only after x launches
			if (launches >= launchCount) {
				Log.d("AppCore", "Displaying random nag screen on launch count: " + launchCount);
				editor.putInt("launches", 0); // reset the launch count
				editor.commit();
				nagScreen = findNagScreen(context, sharedPreferences,
						clickListener, nagScreens);
			} else {
				editor.putInt("launches", ++launches);
				editor.commit();
			}
		}

		return nagScreen;
	}

	public void incrementClicks() {
		// The stored value must be an Integer; the boolean result of save is not checked.
		this.setValue("clicks", ((Integer) this.getValue("clicks")) + 1);
		save();
	}

	public void incrementViews() {
		this.setValue("views", ((Integer) this.getValue("views")) + 1);
		save();
	}

	private static NagScreen findNagScreen(Context context,
			SharedPreferences sharedPreferences,
			DialogInterface.OnClickListener clickListener, List<DocumentBase> nagScreens) {
		Random generator = new Random();
		// The index is drawn from the current list size, which shrinks as exhausted entries are
		// removed.
		int randomNumber = generator.nextInt(nagScreens.size());
		Log.d("AppCore", "Random number: " + randomNumber);
		NagScreen nagScreen = (NagScreen) nagScreens.get(randomNumber);
		int nagCount = getNagCount(sharedPreferences,
				(String) nagScreen.getValue("nag_screen_id"));
		// With nag_count 2, local counters 0 and 1 allow a display and 2 skips the screen.
		if (nagCount < (Integer) nagScreen.getValue("nag_count")) {
			Log.d("AppCore", "Found one!");
			displayNagScreen(context, sharedPreferences, clickListener,
					nagScreen);
		} else {
			Log.d("AppCore", "Nag count exceeded...");
			// Removes the entry from the caller's own list, so that list must be mutable and is
			// smaller afterwards.
			nagScreens.remove(randomNumber);
			nagScreen = null;
			// Each recursive call removes or shows one entry, so the depth is at most the list
			// size; null means every candidate was used up.
			if (nagScreens.size() > 0) {
				Log.d("AppCore", "Trying to find another nag screen...");
				nagScreen = findNagScreen(context, sharedPreferences,
						clickListener, nagScreens);
			}
		}
		return nagScreen;
	}

	private static int getNagCount(SharedPreferences sharedPreferences,
			String nagScreenId) {
		// The preference key is the id prefixed with "nag_screen_"; a screen never shown reads as
		// 0.
		int nagCount = sharedPreferences.getInt("nag_screen_" + nagScreenId, 0);
		Log.d("AppCore", "Nag Count before displaying: " + nagCount);
		return nagCount;
	}

	public static Document findById(String id) {
		return NagScreen.findNagScreenById(id);
	}

	@Override
	public boolean save() {
		// Every save sets the document active before writing it to the "nag_screens" datasource.
		setActive(true);
		return super.save("nag_screens");
	}

}
