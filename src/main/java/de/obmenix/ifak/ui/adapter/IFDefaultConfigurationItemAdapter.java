package de.obmenix.ifak.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.obmenix.ifak.R;
import de.obmenix.ifak.ui.IFSettingsFragment;
import de.obmenix.ifak.ui.model.IFDefaultConfigurationItem;
import de.obmenix.ifak.util.IFUserInterfaceUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class IFDefaultConfigurationItemAdapter extends ArrayAdapter<IFDefaultConfigurationItem> {
	private int layoutResourceId;
	private Context context;
	private IFDefaultConfigurationItem[] data=null;
	private IFSettingsFragment fragment=null;

	public IFDefaultConfigurationItemAdapter(IFSettingsFragment fragment, int layoutResourceId, IFDefaultConfigurationItem[] data) {
		// The fragment must already be attached, because its activity serves as both the adapter
		// context and the inflater source. The list is a copy that clear() and addAll() can change.
		super(fragment.getActivity(), layoutResourceId, new ArrayList<IFDefaultConfigurationItem>(Arrays.asList(data)));
		this.layoutResourceId = layoutResourceId;
		this.context = fragment.getActivity();
		this.data= data;
		this.fragment = fragment;
		
	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		IFDefaultConfigurationItemHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new IFDefaultConfigurationItemHolder();
			holder.description = (TextView) row.findViewById(R.id.textViewConfig);
			holder.checkbox = (CheckBox) row.findViewById(R.id.checkBoxConfig);
			row.setTag(holder);
		}
		else {
			holder = (IFDefaultConfigurationItemHolder) row.getTag();
		}
		
		// Text, checked state and listeners are bound on every call, so a recycled convertView
		// shows and saves the item at this position. The old item's listener goes first, so
		// setChecked does not change it.
		IFDefaultConfigurationItem item = getItem(position);
		holder.description.setText(item.getDescription());
		holder.checkbox.setOnCheckedChangeListener(null);
		holder.checkbox.setChecked(item.isValue());
		if (!item.isDisable()){
			// The item is the check listener. CompoundButton toggles before calling onClick,
			// so the item's value is already updated when saveConfiguration runs.
			holder.checkbox.setEnabled(true);
			holder.checkbox.setOnCheckedChangeListener(item);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					fragment.saveConfiguration();				
				}
			});
		} else {
			// Disabled items still show their stored value, get no check listener and take no clicks.
			holder.checkbox.setEnabled(false);
		}
		
		TextView con = (TextView) row.findViewById(R.id.textViewConfig);
		con.setTypeface(IFUserInterfaceUtil.getTypeface(getContext()));
		
		return row;
	}

	static class IFDefaultConfigurationItemHolder {
		//fields to display form
		CheckBox checkbox;
		TextView description;
	}

}
