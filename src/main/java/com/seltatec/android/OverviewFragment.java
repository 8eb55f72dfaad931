/*
 * Shows the panelist's survey list under an embedded header web page. onCreateView wires up the
 * list, header and web view, reads the stored email if none is set, and, unless a load is already
 * running, starts LoadSurveysTask behind a progress dialog. The task fetches surveys off the main
 * thread and then messages handler, which rebuilds the row models with buildList and either shows
 * the list with a click listener or shows an empty-state header. The surveyRowModels list is
 * shared: buildList fills it and SurveyAdapter reads that same list. onPause and onDestroy close
 * the dialog, cancel the task and stop the web view.
 */
package com.seltatec.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.seltatec.android.models.Panelist;
import com.seltatec.android.models.Survey;

import de.velvilia.app.Constants;
import de.velvilia.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OverviewFragment extends BaseFragment {


	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.overview_fragment, container, false);
		setListView((ListView)rootView.findViewById(R.id.list1));
		setHeader(getActivity().getLayoutInflater().inflate(R.layout.activities_list_header, null));
		setWebView((WebView)rootView.findViewById(R.id.embedded_webview_fragment));

		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().getSettings().setSupportZoom(false);
		// swallow move events so the header webview cannot be scrolled
		getWebView().setOnTouchListener(new View.OnTouchListener() {		 
		  @Override
		  public boolean onTouch(View v, MotionEvent event) {
		    // Only moves are consumed; down and up events return false, so taps still reach the
		    // page.
		    return (event.getAction() == MotionEvent.ACTION_MOVE);
		  }
		});
		getWebView().loadUrl(Panelist.getListHeaderUrl(getActivity(), PreferenceManager.getDefaultSharedPreferences(getSherlockActivity())));
		// Because the instance is retained, an email set earlier survives recreation and is not
		// re-read from preferences.
		if(getEmail() == null) {
			setEmail(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("user_email", null));
		}
		// loading is set true inside doInBackground and cleared by handler or the catch block, so
		// a view recreated during a load does not start a second task.
		if (!isLoading()) {
			setProgressDialog(ProgressDialog.show(getActivity(), "", getString(R.string.loading_surveys), true));
			setCurrentTask(new LoadSurveysTask());
			getCurrentTask().execute();
		}
		// Keeps fields such as surveys, email and loading across configuration changes instead of
		// resetting them.
		setRetainInstance(true);
		return rootView;
	}

	private class LoadSurveysTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(final String... args) {
			try {
				Log.d(Constants.TAG, "in LoadSurveysTask");
				setLoading(true);
				setSurveys(Survey.getPanelistSurveysList(getActivity(), getEmail()));


			} catch (RuntimeException e) {
				// On failure the surveys become an empty list, so buildList adds no rows and
				// handler takes the empty-state branch.
				setLoading(false);
				setSurveys(new ArrayList<Survey>());
				e.printStackTrace();
			}
			// Sent on both the success and failure paths; the Handler was created with the
			// fragment, so its handleMessage runs on that thread rather than this background one.
			handler.sendEmptyMessage(0);
			return null;
		}

	}


	@Override
	public void onPause() {
		super.onPause();
		// Dismissal is posted as a message, so it runs after onPause returns.
		dialogHandler.sendEmptyMessage(0);
		cancelCurrentTask();
		if (getWebView() != null) {
			getWebView().stopLoading();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dialogHandler.sendEmptyMessage(0);
		cancelCurrentTask();
		if (getWebView() != null) {
			getWebView().stopLoading();
		}
	}

	@SuppressLint("HandlerLeak")
	private volatile Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			Log.d(Constants.TAG, "in handler");
			dismissDialog();
			// Rebuilds surveyRowModels from surveys before either branch below reads them.
			buildList();
			AdapterView.OnItemClickListener onclickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

					// This listener is attached only in the non-empty branch, where the header is
					// removed, so the position indexes the adapter directly.
					SurveyRowModel surveyRowModel = (SurveyRowModel) surveyListView.getAdapter().getItem(position);

					if (surveyRowModel != null && !surveyRowModel.isCompleted()) {

						ActionBar ab = getSherlockActivity().getSupportActionBar();
						ab.setDisplayHomeAsUpEnabled(true);
						ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

						SurveyDetailsFragment surveyDetailsFragment = new SurveyDetailsFragment();
						surveyDetailsFragment.setSurveyId(String.valueOf(surveyRowModel.getSurveyId()));
						surveyDetailsFragment.setSurveyUrl(surveyRowModel.getUrl());
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

						// The host must be a BaseActivity; it is given the same fragment, URL and
						// survey id as the new fragment.
						BaseActivity baseActivity = (BaseActivity) getSherlockActivity();
						baseActivity.setCurrentFragment(surveyDetailsFragment);
						baseActivity.setUrl(surveyRowModel.getUrl());
						baseActivity.setSurveyId(surveyDetailsFragment.getSurveyId());
						// The tag is the class's simple name, so the fragment can be found by tag
						// later; addToBackStack lets Back return to the list.
						ft.replace(R.id.root, surveyDetailsFragment, surveyDetailsFragment.getClass().getSimpleName());
						ft.addToBackStack(null);

						ft.commit();
					}
				}
			};
			if (getSurveyRowModels() != null && getSurveyRowModels().size() != 0) {
				getWebView().setVisibility(View.VISIBLE);
				if (surveyListView.getHeaderViewsCount() > 0) {
					// Removes the empty-state header that an earlier empty load may have added.
					surveyListView.removeHeaderView(getHeader());
				}
				surveyListView.setDividerHeight(2);
				if (getActivity() != null) {
					setSurveyAdapter(new SurveyAdapter(getActivity()));
					surveyListView.setAdapter(getSurveyAdapter());
					surveyListView.setOnItemClickListener(onclickListener);

					getSurveyAdapter().notifyDataSetChanged();
					surveyListView.requestLayout();

				}
			} else {
				getWebView().setVisibility(View.GONE);
				surveyListView.setDividerHeight(0);
				// The count check keeps repeated empty loads from adding the header twice; it is
				// added as non-selectable, before the adapter is set below.
				if (surveyListView.getHeaderViewsCount() == 0 && getHeader() != null) {
					surveyListView.addHeaderView(getHeader(), null, false);
					TextView headerText = (TextView) getHeader().findViewById(R.id.title_label2);
					headerText.setTypeface(getTypeFace());

				}
				if (getActivity() != null) {
					setSurveyAdapter(new SurveyAdapter(getActivity()));
					surveyListView.setAdapter(getSurveyAdapter());

					getSurveyAdapter().notifyDataSetChanged();
					surveyListView.requestLayout();

				}
			}
			// Cleared only after the list has been rebuilt.
			setLoading(false);
		}
	};
	@SuppressLint("HandlerLeak")
	private volatile Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			dismissDialog();
		}
	};

	/**
	 * Replaces every row model with one per survey; the isAdded guard is needed because getString
	 * requires the fragment to be attached. A start of 5 March and a finish of 20 March give the
	 * subline starts + "03/05" + ends + "03/20" with the "MM/dd" pattern.
	 */
	private void buildList() {

		Log.d(Constants.TAG, "buildList");

		if (isAdded()) {
			getSurveyRowModels().clear();

			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.GERMANY);
			for (Survey survey : getSurveys()) {
				SurveyRowModel surveyRowModel = new SurveyRowModel();
				surveyRowModel.setSurveyId(survey.getSurveyId());
				surveyRowModel.setTitle(survey.getTitle());
				surveyRowModel.setSubline(getString(R.string.starts) + sdf.format(survey.getStartDate()) +
						getString(R.string.ends) + sdf.format(survey.getFinishDate()));
				surveyRowModel.setUrl(survey.getUrl());
				getSurveyRowModels().add(surveyRowModel);
			}
		}
	}

	/**
	 * Holds one row's base view and looks up each child view on first request, caching it for
	 * later calls.
	 */
	class RowViewWrapper {
		View base;
		TextView titleLabel;
		TextView dateLabel;
		ImageView nextImage;

		public RowViewWrapper(final View base) {
			this.base = base;
		}

		public TextView getTitleLabel() {
			if (titleLabel == null) {
				titleLabel = (TextView) base.findViewById(R.id.title_label);
			}
			return titleLabel;
		}

		public TextView getDateLabel() {
			if (dateLabel == null) {
				dateLabel = (TextView) base.findViewById(R.id.date_label);
			}
			return dateLabel;
		}

		public ImageView getNextImage() {
			if (nextImage == null) {
				nextImage = (ImageView) base.findViewById(R.id.row_symbol1);
			}
			return nextImage;
		}

	}

	class SurveyAdapter extends ArrayAdapter<SurveyRowModel> {
		Activity context;

		public SurveyAdapter(final Activity context) {
			// The ArrayAdapter is backed by the shared row-model list, so the rows buildList adds
			// are the ones the adapter sees.
			super(context, R.layout.row_list_item, getSurveyRowModels());
			this.context = context;
		}

		// every row is always enabled
		@Override
		public boolean isEnabled(final int position) {
			return true;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View row = convertView;
			// For a position past the list end, convertView is returned unchanged, which may be
			// null.
			if (getSurveyRowModels() == null || getSurveyRowModels().size() <= position) {

				return row;
			}
			SurveyRowModel surveyRowModel = getSurveyRowModels().get(position);
			// A fresh row is inflated on every call; convertView is not reused.
			row = context.getLayoutInflater().inflate(R.layout.row_list_item, null);
			RowViewWrapper rowViewWrapper = new RowViewWrapper(row);
			row.setTag(rowViewWrapper);

			// Only the title is shown; the subline and URL built in buildList are not displayed
			// here.
			if (rowViewWrapper != null && surveyRowModel != null) {
				TextView titleLabel = rowViewWrapper.getTitleLabel();
				titleLabel.setText(surveyRowModel.getTitle());
				titleLabel.setTypeface(getTypeFace());
			}
			return row;
		}

		@Override
		public int getCount() {
			// Reports zero rows if the list was set to null.
			return getSurveyRowModels() != null ? getSurveyRowModels().size() : 0;
		}



	}

	private ListView surveyListView;
	/**
	 * Initialized non-null so buildList can clear it on the first load.
	 */
	private volatile List<SurveyRowModel> surveyRowModels = new ArrayList<SurveyRowModel>();

	/**
	 * Written by the background task and read by buildList on the handler's thread.
	 */
	List<Survey> surveys;

	public ListView getListView() {
		return surveyListView;
	}

	public void setListView(final ListView listView) {
		this.surveyListView = listView;
	}

	public List<SurveyRowModel> getSurveyRowModels() {
		return surveyRowModels;
	}

	public void setSurveyRowModels(final List<SurveyRowModel> surveyRowModels) {
		this.surveyRowModels = surveyRowModels;
	}

	private SurveyAdapter surveyAdapter;

	public SurveyAdapter getSurveyAdapter() {
		return surveyAdapter;
	}

	public void setSurveyAdapter(final SurveyAdapter surveyAdapter) {
		this.surveyAdapter = surveyAdapter;
	}

	public List<Survey> getSurveys() {
		return surveys;
	}

	public void setSurveys(final List<Survey> surveys) {
		this.surveys = surveys;
	}

	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	private boolean loading;

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(final boolean loading) {
		this.loading = loading;
	}

	private View header;

	public View getHeader() {
		return header;
	}

	public void setHeader(final View header) {
		this.header = header;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(final WebView webView) {
		this.webView = webView;
	}

}
