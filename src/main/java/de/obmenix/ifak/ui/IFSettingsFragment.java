/*
 * Shows the six global tracking switches as a list and writes them back to the user's default
 * configuration. On creation it looks up the current user and both config DAOs and subscribes to
 * their change events. Each event rebuilds the view and reloads the rows. The rows are built from
 * the strictest of the user's current survey configurations and then take their on/off values from
 * shared preferences, in a fixed order that the save task reads back by index. saveConfiguration
 * copies those six values into the stored default config on a background thread while a spinner is
 * shown.
 */
package de.obmenix.ifak.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.obmenix.ifak.R;
import de.obmenix.ifak.listener.IFOnConfigChangedListener;
import de.obmenix.ifak.log.IFLogger;
import de.obmenix.ifak.mingle.IFMingleUserService;
import de.obmenix.ifak.model.IFCommonConfig;
import de.obmenix.ifak.model.IFDefaultConfig;
import de.obmenix.ifak.model.IFSurveyConfig;
import de.obmenix.ifak.model.IFUser;
import de.obmenix.ifak.persistence.dao.IFDefaultConfigDAO;
import de.obmenix.ifak.persistence.dao.IFSurveyConfigDAO;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.ui.adapter.IFDefaultConfigurationItemAdapter;
import de.obmenix.ifak.ui.model.IFDefaultConfigurationItem;
import de.obmenix.ifak.util.IFConfigurationUtil;
import de.obmenix.ifak.util.IFSharedPreferencesUtil;
import de.obmenix.ifak.util.IFUserInterfaceUtil;

import java.util.ArrayList;
import java.util.List;

public class IFSettingsFragment extends Fragment implements IFOnConfigChangedListener {

    /**
     * Replaced by getAdapter on each onCreateView, so the save task and the reload always work on
     * the newest instance.
     */
    private IFDefaultConfigurationItemAdapter adapter;

    /**
     * Loaded once in onCreate; if that fails it stays null, and later data loads throw inside try
     * blocks that log the error.
     */
    private IFUser currentUser;
    private IFDefaultConfigDAO defaultConfigDao;
    private IFSurveyConfigDAO surveyConfigDao;
    private ListView settingsListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Registration sits in the same try as the lookups, so a failure in any lookup leaves this
        // fragment not subscribed to changes.
        try{
            surveyConfigDao = IFDataManager.getInstance(getActivity()).getSurveyConfigDAO(getActivity());
            currentUser = IFMingleUserService.getInstance(getActivity()).getCurrentUserFromDatabase();
            defaultConfigDao = IFDataManager.getInstance(getActivity()).getDefaultConfigDAO(getActivity());
            defaultConfigDao.registerConfigChangedListener(this);
            surveyConfigDao.registerConfigChangedListener(this);
        }catch (Exception e){
            IFLogger.getInstance(getActivity()).logErr(this, "Could not register IFSettingsFragment for config updates.", e);
        }
        setHasOptionsMenu(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The DAOs outlive this fragment, so it leaves the listeners it joined in onCreate.
        if (defaultConfigDao != null) defaultConfigDao.unRegisterConfigChangedListener(this);
        if (surveyConfigDao != null) surveyConfigDao.unRegisterConfigChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_layout, container, false);
        settingsListView = (ListView) rootView.findViewById(R.id.settingsAndSurveyList);
        TextView placeholderTextView = (TextView) rootView.findViewById(R.id.placeholderTextView);
        placeholderTextView.setTypeface(IFUserInterfaceUtil.getTypeface(getActivity()));
        settingsListView.setClickable(true);

        // If the data cannot be built, the list is left without an adapter and the error is
        // logged.
        try{
            settingsListView.setAdapter(getAdapter());
        } catch (Exception e){
            IFLogger.getInstance(getActivity()).logErr(this, "Could not set adapter", e);
        }
        return rootView;
    }

    private IFDefaultConfigurationItem[] getAdapterWithData() throws Exception {
        IFDefaultConfigurationItem onlySendWithWifi, activeAppEnabled, gpsEnabled, connectivityEnabled, urlTrackingEnabled, trafficTrackingEnabled;

        // The strictest config is computed only over the user's current survey configurations.
        List<IFSurveyConfig> listOfSurveyConfigs = IFDataManager.getInstance(getActivity()).getSurveyConfigDAO(getActivity()).loadCurrentSurveyConfigurationsForUser(currentUser.getUserid());
        List<IFCommonConfig> listOfCombinedConfigs = new ArrayList<IFCommonConfig>();
        // The survey configs are copied into a list of the common type, which is what
        // getStrictestConfig takes.
        listOfCombinedConfigs.addAll(listOfSurveyConfigs);
        IFCommonConfig strictestConfig = IFConfigurationUtil.getStrictestConfig(listOfCombinedConfigs);

        // The Wi-Fi row is given false as its last argument, while each tracking row below gets
        // the negation of the matching flag in the strictest config.
        onlySendWithWifi = new IFDefaultConfigurationItem(getResources().getString(R.string.only_send_with_wlan_enabled), false, false);

        activeAppEnabled = new IFDefaultConfigurationItem(getResources().getString(R.string.active_app_tracking_enabled), false, !strictestConfig.isActiveAppTrackingEnabled());

        gpsEnabled = new IFDefaultConfigurationItem(getResources().getString(R.string.gps_tracking_enabled), false, !strictestConfig.isGpsTrackingEnabled());

        connectivityEnabled = new IFDefaultConfigurationItem(getResources().getString(R.string.connectivity_tracking_enabled), false, !strictestConfig.isConnectivityTrackingEnabled());

        urlTrackingEnabled = new IFDefaultConfigurationItem(getResources().getString(R.string.url_tracking_enabled), false, !strictestConfig.isUrlTrackingEnabled());

        trafficTrackingEnabled = new IFDefaultConfigurationItem(getResources().getString(R.string.traffic_tracking_enabled), false, !strictestConfig.isTrafficTrackingEnabled());

        return adjustSettings(activeAppEnabled, gpsEnabled, connectivityEnabled, onlySendWithWifi, urlTrackingEnabled, trafficTrackingEnabled);
    }

    private IFDefaultConfigurationItemAdapter getAdapter() throws Exception {
        IFDefaultConfigurationItem[] data = getAdapterWithData();
        adapter = new IFDefaultConfigurationItemAdapter(this, R.layout.default_configuration_item_layout, data);
        return adapter;
    }

    private IFDefaultConfigurationItem[] adjustSettings(IFDefaultConfigurationItem activeAppEnabled, IFDefaultConfigurationItem gpsEnabled, IFDefaultConfigurationItem connectivityEnabled, IFDefaultConfigurationItem onlySendWithWifi, IFDefaultConfigurationItem urlTrackingEnabled, IFDefaultConfigurationItem trafficTrackingEnabled){
        // Values come from the current_active_configuration preferences; each key that is absent
        // reads as false.
        IFSharedPreferencesUtil sharedPreferences = new IFSharedPreferencesUtil(getActivity(), "current_active_configuration");

        activeAppEnabled.setValue(sharedPreferences.getBoolean("active_app_tracking_enabled", false));
        gpsEnabled.setValue(sharedPreferences.getBoolean("gps_tracking_enabled", false));
        connectivityEnabled.setValue(sharedPreferences.getBoolean("connectivity_tracking_enabled", false));
        onlySendWithWifi.setValue(sharedPreferences.getBoolean("send_only_with_wifi_enabled", false));
        urlTrackingEnabled.setValue(sharedPreferences.getBoolean("url_tracking_enabled", false));
        trafficTrackingEnabled.setValue(sharedPreferences.getBoolean("traffic_tracking_enabled", false));
        // This order (Wi-Fi, active app, GPS, connectivity, URL, traffic) is what doInBackground
        // reads as items 0 to 5, so the two must change together.
        return new IFDefaultConfigurationItem[] {onlySendWithWifi, activeAppEnabled, gpsEnabled, connectivityEnabled, urlTrackingEnabled, trafficTrackingEnabled};
    }

    private void updatePossibilityOfModifyingTheConfig(){
        try{
            // Runs on the UI thread because the adapter backs a ListView, and a ListView's data
            // must only change on that thread. A failure while posting is caught below and logged.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    IFDefaultConfigurationItem[] data = null;

                    try{
                        data = getAdapterWithData();
                        // Clearing and re-adding swaps the rows on the existing adapter. If
                        // loading fails first, the old rows stay.
                        adapter.clear();
                        adapter.addAll(data);
                    } catch(Exception e){
                        IFLogger.getInstance(getActivity()).logErr(this, "Could not get Adapter With Data", e);
                    }

                }
            });
        } catch(Exception e){
            IFLogger.getInstance(getActivity()).logErr(this, "Could not update possibility of modifying the config",e);
        }

    }

    private void refreshCurrentFragment(){
        // Detaching and re-attaching rebuilds the view, so onCreateView runs again and builds a
        // new adapter. A fragment no longer attached to its activity has nothing to rebuild.
        if (getActivity() == null) return;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commit();
    }

    public void saveConfiguration(){
        // A new task is made for each call, since an AsyncTask instance can run only once.
        SaveConfigurationTask task = new SaveConfigurationTask();
        task.execute();
    }

    /**
     * Saves off the main thread. onPreExecute and onPostExecute run on the UI thread around the
     * save: the first shows the spinner, and the second dismisses it and reports the result as a
     * toast.
     */
    class SaveConfigurationTask extends AsyncTask<String, Integer, Boolean>{
        private ProgressDialog progressDialog;

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // After the screen has gone, its dialog has gone with it and there is nothing to show.
            if (getActivity() == null) return;
            progressDialog.dismiss();
            if(result){
                Toast.makeText(getActivity(), getString(R.string.saving_configuration_successful), Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getActivity(), getString(R.string.saving_configuration_failed), Toast.LENGTH_LONG).show();

            }
        }

        @Override
        protected void onPreExecute() {
            // Runs before doInBackground starts, so the spinner is already showing while the save
            // runs.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.saving_configuration_progress));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try{
                // Starts from the stored default config, so fields this screen does not show keep
                // their values; only the six shown flags are overwritten from the adapter rows.
                IFDefaultConfig defaultConfig = defaultConfigDao.loadDefaultConfigurationForUser(currentUser.getUserid());

                defaultConfig.setOnlySendDataWithWifiEnabled(adapter.getItem(0).isValue());
                defaultConfig.setActiveAppTrackingEnabled(adapter.getItem(1).isValue());
                defaultConfig.setGpsTrackingEnabled(adapter.getItem(2).isValue());
                defaultConfig.setConnectivityTrackingEnabled(adapter.getItem(3).isValue());
                defaultConfig.setUrlTrackingEnabled(adapter.getItem(4).isValue());
                defaultConfig.setTrafficTrackingEnabled(adapter.getItem(5).isValue());

                defaultConfigDao.update(defaultConfig);
            } catch (Exception e){
                // Any failure, such as a null user or adapter, becomes false and leads to the
                // failure toast.
                IFLogger.getInstance(getActivity()).logErr(this, "Could not save and upload the default configuration.", e);
                return false;
            }

            return true;
        }
    }

    @Override
    public void onInsert(ConfigurationType type) {
        // Each change event rebuilds the view through a detach and attach, and also reloads the
        // rows of the current adapter.
        refreshCurrentFragment();
        updatePossibilityOfModifyingTheConfig();
    }

    @Override
    public void onUpdate(ConfigurationType type) {
        refreshCurrentFragment();
        updatePossibilityOfModifyingTheConfig();
    }

    @Override
    public void onDelete(ConfigurationType type) {
        refreshCurrentFragment();
        updatePossibilityOfModifyingTheConfig();
    }
}
