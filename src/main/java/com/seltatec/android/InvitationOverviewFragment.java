/*
 * Shows an invitation menu: a list with a fixed header and two rows, Facebook first and email
 * second. A click on the Facebook row opens a Facebook session and then shows a feed dialog for
 * sharing the app's store link. onActivityResult passes login results back to the active session
 * so that this flow can finish. MenuListAdapter reads its rows from the fragment's menuRowModels
 * list, and RowViewWrapper looks up each row's views once.
 */
package com.seltatec.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import de.velvilia.app.R;

import java.util.ArrayList;
import java.util.List;

public class InvitationOverviewFragment extends BaseFragment {

    // Android UI elements
    private ListView menuListView;
    /**
     * Kept across view recreations, so it is inflated only once for the fragment's lifetime.
     */
    private View header;
    private MenuListAdapter listAdapter;

    // Rows shown in the invitation menu list
    private volatile List<SurveyRowModel> menuRowModels = new ArrayList<SurveyRowModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Use one fragment for both, portrait and landscape mode
        View rootView = inflater.inflate(R.layout.invitation_overview, container, false);

        // A recreated view brings a new list, which gets the adapter, header and listener below.
        this.menuListView = (ListView) rootView.findViewById(R.id.list1);

        if(this.header == null)
        {
            // The header is inflated without a parent; the list attaches it below.
            this.setHeader(this.getActivity().getLayoutInflater().inflate(R.layout.invitation_overview_list_header, null));
        }

        // The kept list gets the two rows anew, not once more.
        this.getMenuRowModels().clear();
        // The Facebook row goes first, so it is row 0 and the email row is row 1.
        SurveyRowModel menuRowModel = new SurveyRowModel();
        menuRowModel.setTitle(this.getString(R.string.facebook));

        this.getMenuRowModels().add(menuRowModel);

        menuRowModel = new SurveyRowModel();
        menuRowModel.setTitle(this.getString(R.string.email2));

        this.getMenuRowModels().add(menuRowModel);


        // Passing false makes the header unselectable, so a click on it never reaches the listener
        // below.
        this.menuListView.addHeaderView(this.getHeader(), null, false);

        AdapterView.OnItemClickListener onclickListener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Because a header was added, getAdapter returns a wrapper whose positions count
                // the header first, so index 1 gives row 0, the Facebook row.
                SurveyRowModel menuRowModel = (SurveyRowModel) menuListView.getAdapter().getItem(index);

                // Rows are matched by their title text; only a title equal to "Facebook" starts an
                // invitation, and the email row does nothing here.
                if(menuRowModel != null && menuRowModel.getTitle().equals("Facebook"))
                {
                    facebookInvitation();
                }
            }
        };


        // The adapter wraps the very list returned by getMenuRowModels. Rows added to that list
        // show after notifyDataSetChanged. A list set later through setMenuRowModels is not seen
        // by this adapter.
        setListAdapter(new MenuListAdapter(this.getActivity()));

        //Now add new content to adapter
        menuListView.setAdapter(getListAdapter());
        menuListView.setOnItemClickListener(onclickListener);

        // Redraws the list with the two rows added above.
        this.getListAdapter().notifyDataSetChanged();

        return rootView;
    }

    public void facebookInvitation() {
        try {
            // Passing true allows a login screen to be shown; the callback runs on session state
            // changes, and the dialog appears only once the session is open.
            Session.openActiveSession(this.getActivity(), true, new Session.StatusCallback()
            {
                @Override
                public void call(Session session, SessionState state, Exception exception)
                {
                    if (session.isOpened())
                    {
                        Bundle params = new Bundle();
                        // These keys are the feed dialog's parameters: the post title, the shared
                        // link and the picture.
                        params.putString("name", getString(R.string.fb_share_title));
                        params.putString("link", "https://play.google.com/store/apps/details?id=de.velvilia.app&hl=de");
                        params.putString("picture", "TODO");

                        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(), Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                            @Override
                            public void onComplete(Bundle values, FacebookException error) {
                                // A null error means the post went through, and a user cancel is
                                // ignored, so neither shows a message.
                                if ((error == null) || (error instanceof FacebookOperationCanceledException)) {
                                    return;
                                }
                                // A dialog error gets the generic error text; any other Facebook
                                // error gets the post-failed text.
                                if (error instanceof FacebookDialogException) {
                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.fb_post_failed), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }).build();
                        feedDialog.show();
                    }
                }
            });
        }
        catch(RuntimeException e)
        {
            // Runtime failures while opening the session are printed, not passed on.
            e.printStackTrace();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login activity's result to the active session so that it can move to the
        // opened state and fire the callback above.
        Session.getActiveSession().onActivityResult(this.getActivity(), requestCode, resultCode, data);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the default handling; the same layout serves both orientations.
        super.onConfigurationChanged(newConfig);
    }

    /*** Getters and setters ***/

    public ListView getMenuListView() {
        return this.menuListView;
    }

    public void setMenuListView(ListView menuListView) {
        this.menuListView = menuListView;
    }

    public List<SurveyRowModel> getMenuRowModels() {
        return menuRowModels;
    }

    public void setMenuRowModels(List<SurveyRowModel> menuRowModels) {
        this.menuRowModels = menuRowModels;
    }

    public View getHeader() {
        return header;
    }

    public void setHeader(View header) {
        this.header = header;
    }

    public MenuListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(MenuListAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    /**
     * Backed by the fragment's menuRowModels list, which the constructor hands to ArrayAdapter.
     */
    class MenuListAdapter extends ArrayAdapter<SurveyRowModel> {

        Activity context;

        public MenuListAdapter(Activity context) {
            super(context, R.layout.row_list_item, getMenuRowModels());
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When the position has no row model, the given convertView is returned unchanged,
            // even if it is null.
            View row = convertView;
            RowViewWrapper rowViewWrapper = null;
            SurveyRowModel rowModel;

            //Only valid if we have a row for this position
            if (getMenuRowModels() != null && getMenuRowModels().size() > position) {
                rowModel = getMenuRowModels().get(position);
                // A new row is inflated on each call; convertView is not reused even when given.
                row = context.getLayoutInflater().inflate(R.layout.row_list_item, null);
                rowViewWrapper = new RowViewWrapper(row);
                // The wrapper is stored as the row's tag, next to the row it looks up views in.
                row.setTag(rowViewWrapper);
                //Apply model data to UI
                if (rowViewWrapper != null && rowModel != null) {
                    TextView titleLabel = rowViewWrapper.getTitleLabel();
                    titleLabel.setText(rowModel.getTitle());
                }
            }
            return row;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row reports as clickable, whatever its content.
            return true;
        }

        @Override
        public int getCount() {
            // The count follows the list that getMenuRowModels returns now, and is 0 when that is
            // null.
            if (getMenuRowModels() != null) {
                return getMenuRowModels().size();
            }
            return 0;
        }
    }

    /**
     * Finds a row's child views on first use and keeps them, so later calls skip findViewById.
     */
    class RowViewWrapper {
        View base;
        TextView titleLabel;       //The row title
        ImageView nextImage;

        public RowViewWrapper(View base) {
            this.base = base;
        }

        public TextView getTitleLabel() {
            if (titleLabel == null)
                titleLabel = (TextView) base.findViewById(R.id.title_label);
            return (titleLabel);
        }

        public ImageView getNextImage() {
            // Looked up and kept like the title label.
            if (nextImage == null)
                nextImage = (ImageView) base.findViewById(R.id.row_symbol1);
            return (nextImage);
        }
    }
}
