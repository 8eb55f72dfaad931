/*
 * Hosts two configuration screens in a swipeable pager with matching action-bar tabs: the settings
 * fragment at position 0 and the survey list at position 1. onCreate builds both fragments and
 * hands them to the pager adapter, then adds one custom-view tab per adapter page. Selection is
 * mirrored both ways: swiping selects the tab, and selecting a tab moves the pager. Tab titles are
 * recolored on each selection and resized on configuration changes. On destruction both fragments
 * are removed as config listeners from both DAOs.
 */
package de.obmenix.ifak.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.obmenix.ifak.R;
import de.obmenix.ifak.log.IFLogger;
import de.obmenix.ifak.persistence.db.IFDataManager;
import de.obmenix.ifak.util.IFUserInterfaceUtil;

/**
 * Activity for configuration of the app.
 */
public class IFConfigurationActivity extends FragmentActivity implements ActionBar.TabListener {
    /**
     * Supplies the pages; its getCount also decides how many tabs onCreate adds, so tabs and pages
     * stay one to one.
     */
    IFAppSectionsPagerAdapter mAppSectionsPagerAdapter;
    ViewPager mViewPager;
    private IFSettingsFragment settingsFragment;
    private IFSurveyListFragment surveyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_configuration);

        // These instances are what getItem hands to the pager. Fragments the fragment manager
        // restores are shown instead of them; each fragment leaves the config listeners in its own
        // onDestroy.
        settingsFragment = new IFSettingsFragment();
        surveyFragment = new IFSurveyListFragment();

        mAppSectionsPagerAdapter = new IFAppSectionsPagerAdapter(getSupportFragmentManager());

        // The activity's theme must provide an action bar, as every call below uses the result
        // directly.
        final ActionBar actionBar = getActionBar();
        //Remove the title
        actionBar.setTitle("");
        actionBar.setIcon(R.drawable.cloud_icon);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // Keeps the tab bar in step when the user swipes; onTabSelected does the reverse for taps
        // on a tab.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {
            ActionBar.Tab newTab = actionBar.newTab();
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.tab_title_layout, null);
            TextView tabTitle = (TextView)customView.findViewById(R.id.action_custom_title);
            tabTitle.setText(mAppSectionsPagerAdapter.getPageTitle(i));
            tabTitle.setTypeface(IFUserInterfaceUtil.getTypeface(this));
            tabTitle.setTextColor(Color.BLACK);
            tabTitle.setSingleLine(true);
            newTab.setCustomView(customView);
            newTab.setTabListener(this);
            actionBar.addTab(newTab);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All four removals share one try, so the first exception skips the remaining ones and is
        // only logged.
        try{
            IFDataManager.getInstance(this).getSurveyConfigDAO(this).unRegisterConfigChangedListener(surveyFragment);
            IFDataManager.getInstance(this).getDefaultConfigDAO(this).unRegisterConfigChangedListener(surveyFragment);
            IFDataManager.getInstance(this).getSurveyConfigDAO(this).unRegisterConfigChangedListener(settingsFragment);
            IFDataManager.getInstance(this).getDefaultConfigDAO(this).unRegisterConfigChangedListener(settingsFragment);
        } catch (Exception e) {
            IFLogger.getInstance(this).logErr(this, "Could not unregister fragments", e);
        }
        finish();

    }

    public class IFAppSectionsPagerAdapter extends FragmentPagerAdapter {

        public IFAppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the same two instances on every call. Positions other than 0 and 1 give null, so
         * getCount must match the cases here.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;

            switch (i) {
                case 0:
                    fragment = settingsFragment;
                    break;
                case 1:
                    fragment = surveyFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return  2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 falls back to an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.header_default_settings);
                    break;
                case 1:
                    title = getResources().getString(R.string.header_survey_settings);
                    break;
            }
            return title;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Text size is in scaled pixels, 16 in portrait and 18 otherwise; the top padding of 24 is
        // in raw pixels.
        for(int i = 0; i < getActionBar().getTabCount(); i++){
            ActionBar.Tab tab = getActionBar().getTabAt(i);
            TextView titleLabel = (TextView)tab.getCustomView().findViewById(R.id.action_custom_title);

            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                titleLabel.setTextSize(16);
            }else{
                titleLabel.setTextSize(18);
            }
            titleLabel.setPadding(0, 24, 0, 0);
        }
        // The selected tab's color also depends on orientation, so it is reapplied after the
        // resize loop.
        ActionBar.Tab selectedTab = getActionBar().getSelectedTab();
        updateColorOfSelectedTab(selectedTab);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen rather than opening a parent
            // screen.
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onMenuItemSelected(featureId, item);
                break;
        }
        return result;
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Unselected titles are black in every orientation, the same color each tab gets when it
        // is created.
        TextView titleLabel = (TextView)tab.getCustomView().findViewById(R.id.action_custom_title);
        titleLabel.setTextColor(getResources().getColor(android.R.color.black));
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
        updateColorOfSelectedTab(tab);
    }

    private void updateColorOfSelectedTab(ActionBar.Tab selectedTab){
        TextView titleLabel = (TextView)selectedTab.getCustomView().findViewById(R.id.action_custom_title);
        // Portrait uses the app's blue and landscape uses white, so a tab that stays selected
        // across a rotation needs onConfigurationChanged to recolor it.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            titleLabel.setTextColor(getResources().getColor(R.color.respondi_blue));
        }else{
            titleLabel.setTextColor(getResources().getColor(android.R.color.white));
        }
    }


    /**
     * Reselecting the current tab changes nothing.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }
}
