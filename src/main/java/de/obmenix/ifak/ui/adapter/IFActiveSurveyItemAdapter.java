/*
 * Binds active survey items to rows of the given layout. Each row shows the item's description in
 * bold and its tracker text at size 12, both in the app typeface. getView reuses recycled rows
 * through a holder stored in the view's tag, so the view lookups and styling run only when a row
 * is first inflated, while the text is set on every call. The context must be an Activity, because
 * its layout inflater is obtained by casting.
 */
package de.obmenix.ifak.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.obmenix.ifak.R;
import de.obmenix.ifak.ui.model.IFActiveSurveyItem;
import de.obmenix.ifak.util.IFUserInterfaceUtil;

import java.util.ArrayList;

public class IFActiveSurveyItemAdapter extends ArrayAdapter<IFActiveSurveyItem> {
	private int layoutResourceId;
	private Context context;
	private ArrayList<IFActiveSurveyItem> data=null;

	public IFActiveSurveyItemAdapter(Context context, int layoutResourceId, ArrayList<IFActiveSurveyItem> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data= data;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		IFActiveSurveyItemHolder holder = null;

		// A null convertView means the list has no row to recycle, so a new row and holder are
		// created.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new IFActiveSurveyItemHolder();
			holder.description = (TextView) row.findViewById(R.id.textViewActiveSurvey);
			holder.descriptionTracker = (TextView) row.findViewById(R.id.textViewActiveSurveyTracker);
			row.setTag(holder);
			
			//apply new style
			holder.description.setTypeface(IFUserInterfaceUtil.getTypeface(getContext()), Typeface.BOLD);
			// The typeface and size are set only on new rows; recycled rows keep the styling
			// applied when they were first created.
			TextView trackerDescription = (TextView) row.findViewById(R.id.textViewActiveSurveyTracker);
			trackerDescription.setTypeface(IFUserInterfaceUtil.getTypeface(getContext()));
			trackerDescription.setTextSize(12f);
		} else {
			holder = (IFActiveSurveyItemHolder) row.getTag();
		}
		
		IFActiveSurveyItem item = data.get(position);
		holder.description.setText(item.getDescription());
		holder.descriptionTracker.setText(item.getDescriptionActiveTracker());
		// Stores the item shown at this position, so anything holding the row's tag can reach its
		// current item.
		holder.accordingItem = item;

		return row;
	}
	
	/**
	 * The holder is a static nested class, so it keeps no reference to the adapter and only holds
	 * the row's views and item.
	 */
	static class IFActiveSurveyItemHolder {
		//fields to display form
		TextView description;
		TextView descriptionTracker;
		//underlying item
		IFActiveSurveyItem accordingItem;
	}

}
