/*
 * Shows the current user's active survey configurations as a list, or a placeholder when there are
 * none, and rebuilds that list whenever either DAO reports an insert, update or delete. onCreate
 * fetches both DAOs and the current user once and registers the fragment as a config listener on
 * each DAO, and onDestroy unregisters it. onCreateView and each change callback call getAdapter.
 * getAdapter loads the configurations through getSurveyList, turns each one into an item that
 * carries a comma-joined list of its enabled trackers, shows or hides the placeholder, and returns
 * a new adapter.
 */
package de.obmenix.ifak.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.obmenix.ifak.R;
import de.obmenix.ifak.listener.IFOnConfigChangedListener;
import de.obmenix.ifak.log.IFLogger;
import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFSurveyConfig;
import de.obmenix.ifak.model.IFUser;
import de.obmenix.ifak.persistence.dao.IFDefaultConfigDAO;
import de.obmenix.ifak.persistence.dao.IFSurveyConfigDAO;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.ui.adapter.IFActiveSurveyItemAdapter;
import de.obmenix.ifak.ui.model.IFActiveSurveyItem;
import de.obmenix.ifak.util.IFUserInterfaceUtil;

import java.util.ArrayList;
import java.util.List;

public class IFSurveyListFragment extends Fragment implements IFOnConfigChangedListener {
	
	private IFSurveyConfigDAO surveyConfigDao;
	private IFDefaultConfigDAO defaultConfigDao;
	private IFUser currentUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The steps run in order, so a failure leaves every later field null. For example, if the
		// user lookup throws, defaultConfigDao is never set and no listener is registered.
		// getSurveyList then fails and logs on each rebuild, and the placeholder is shown.
		try {
			this.surveyConfigDao = IFDataManager.getInstance(this.getActivity()).getSurveyConfigDAO(this.getActivity());
			this.currentUser = IFMingleUserService.getInstance(this.getActivity()).getCurrentUserFromDatabase();
			this.defaultConfigDao = IFDataManager.getInstance(this.getActivity()).getDefaultConfigDAO(this.getActivity());
			defaultConfigDao.registerConfigChangedListener(this);
			surveyConfigDao.registerConfigChangedListener(this);
		} catch (Exception e) {
			IFLogger.getInstance(this.getActivity()).logErr(this, "Could not register IFSettingsFragment for config updates.", e);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The DAOs outlive this fragment, so it leaves the listeners it joined in onCreate.
		if (defaultConfigDao != null) defaultConfigDao.unRegisterConfigChangedListener(this);
		if (surveyConfigDao != null) surveyConfigDao.unRegisterConfigChangedListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The view is inflated with attachToRoot false because the fragment manager adds the
		// returned view to the container itself.
		View rootView = inflater.inflate(R.layout.fragment_list_layout, container, false);
		ListView surveyListView = (ListView) rootView.findViewById(R.id.settingsAndSurveyList);
		TextView placeholderTextView = (TextView) rootView.findViewById(R.id.placeholderTextView);
		placeholderTextView.setTypeface(IFUserInterfaceUtil.getTypeface(this.getActivity()));
		
		//adapter here
		surveyListView.setAdapter(getAdapter(rootView));
		
		return rootView;
	}
	
	/**
	 * Returns null, not an empty list, when the load throws. This includes the case where onCreate
	 * left the DAO or the user unset. getAdapter treats null the same as an empty list and shows
	 * the placeholder.
	 */
	public List<IFSurveyConfig> getSurveyList(){
		List<IFSurveyConfig> surveyConfigurations = null;
		try {
			surveyConfigurations = this.surveyConfigDao.loadCurrentSurveyConfigurationsForUser(this.currentUser.getUserid()); 
		} catch (Exception e){
			IFLogger.getInstance(this.getActivity()).logErr(this, "Could not retrieve the list of active survey configurations from the database.", e);
		}
		
		return surveyConfigurations;
	}

	/**
	 * Each call queries the database again and builds a new adapter instead of updating the old
	 * one. rootView must be this fragment's inflated layout, because the placeholder is looked up
	 * inside it.
	 */
	private IFActiveSurveyItemAdapter getAdapter(View rootView){
		
		ArrayList<IFActiveSurveyItem> data = new ArrayList<IFActiveSurveyItem>();
		List<IFSurveyConfig> surveyConfigurations = getSurveyList();
		
		LinearLayout placeholder = (LinearLayout) rootView.findViewById(R.id.placeholder);
		
		if (surveyConfigurations != null && !surveyConfigurations.isEmpty()) {			
			
					//build description here
			for (IFSurveyConfig activeSurveyConfig : surveyConfigurations) {
				// Each enabled flag appends its label followed by ", ". The labels always appear
				// in a fixed order: app, connectivity, GPS, traffic, URL.
				String descriptionActiveTracker="";
					
				if(activeSurveyConfig.isActiveAppTrackingEnabled()){
					descriptionActiveTracker+= (getResources().getString(R.string.active_app_tracking_enabled)+", ");
				}
				if(activeSurveyConfig.isConnectivityTrackingEnabled()){
					descriptionActiveTracker+=( getResources().getString(R.string.connectivity_tracking_enabled)+", ") ;
				}
				if(activeSurveyConfig.isGpsTrackingEnabled()){
					descriptionActiveTracker+=( getResources().getString(R.string.gps_tracking_enabled)+", ") ;
				}
				if(activeSurveyConfig.isTrafficTrackingEnabled()){
					descriptionActiveTracker+=( getResources().getString(R.string.traffic_tracking_enabled)+", ") ;
				}
				if(activeSurveyConfig.isUrlTrackingEnabled()){
					descriptionActiveTracker+=( getResources().getString(R.string.url_tracking_enabled)+", ") ;
				}
				// Cuts at the last comma to drop the trailing separator. For example, with GPS and
				// URL enabled, "G, U, " becomes "G, U". When no tracker is enabled, the string
				// stays empty and the cut is skipped.
				if (!descriptionActiveTracker.isEmpty()) descriptionActiveTracker = descriptionActiveTracker.substring(0, descriptionActiveTracker.lastIndexOf(','));
				
				// The configuration title becomes the item's description, which the adapter shows
				// as the row's main text.
				IFActiveSurveyItem item = new IFActiveSurveyItem(activeSurveyConfig.getTitle(), activeSurveyConfig.getSurveyID(), descriptionActiveTracker);
				

				data.add(item);					
				
			}

			// The placeholder is hidden only when at least one configuration was loaded.
			placeholder.setVisibility(View.GONE);
		
		} else {
			
			placeholder.setVisibility(View.VISIBLE);
		}
		
		//build adapter here
		return new IFActiveSurveyItemAdapter(getActivity(), R.layout.active_survey_item_layout, data);
	}

	@Override
	public void onInsert(final ConfigurationType type) {
		// runOnUiThread runs at once on the UI thread and posts otherwise, so DAO callbacks from
		// any thread touch views only on the main thread. getActivity() is used unchecked here, so
		// the fragment must be attached; without its view (e.g. on the back stack) nothing is rebuilt.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				//we don't really know what changed, so let's just update the view completely
				if (getView() == null) return;
				ListView surveyListView = (ListView) getView().findViewById(R.id.settingsAndSurveyList);
				//adapter here
				surveyListView.setAdapter(getAdapter(getView()));
			}
		});
	}

	/**
	 * The change type is ignored here, as in onInsert and onDelete. Every change rebuilds the
	 * whole list from the database.
	 */
	@Override
	public void onUpdate(final ConfigurationType type) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//we don't really know what changed, so let's just update the view completely
				if (getView() == null) return;
				ListView surveyListView = (ListView) getView().findViewById(R.id.settingsAndSurveyList);
				//adapter here
				surveyListView.setAdapter(getAdapter(getView()));
			}
		});
	}

	/**
	 * A deleted configuration disappears because the reload no query result contains it; when it
	 * was the last one, the placeholder returns.
	 */
	@Override
	public void onDelete(final ConfigurationType type) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				//we don't really know what changed, so let's just update the view completely
				if (getView() == null) return;
				ListView surveyListView = (ListView) getView().findViewById(R.id.settingsAndSurveyList);
				//adapter here
				surveyListView.setAdapter(getAdapter(getView()));
			}
		});		
	}
}
