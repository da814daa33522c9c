/*
 * Turns the list inside a Sections holder into one button view per Section for an AdapterView, and
 * tracks a single selected position. getView reuses recycled views through a ViewHolder, labels
 * each button with its section's name, and marks only the selected position as selected. setData
 * and setSelectItemPosition both trigger a redraw. setData also resets the selection to -1, so a
 * selection never carries over to new data. getItem and getSelectItem return null when data is
 * missing or the position is out of range.
 */
package com.zenveno.tagcloud.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Sections;

import java.util.ArrayList;

public class TagBaseAdapter extends BaseAdapter {

	static class ViewHolder {
		Button tagBtn;
	}

	private Context mContext;

	private Sections mSections;

	/**
	 * -1 means nothing is selected; any out-of-range value also makes getSelectItem return null.
	 */
	private int mSelection = -1;

	public TagBaseAdapter(Context context, Sections sections) {
		mContext = context;
		mSections = sections;
		mSelection = -1;
	}

	public void setData(Sections sections) {
		mSections = sections;
		mSelection = -1;
		notifyDataSetChanged();
	}

	/**
	 * Linear search that returns the first section whose name equals lineName, or null if none
	 * matches or lineName is null; mSections must be non-null here.
	 */
	public Section getSectionByName(String lineName) {
		if(lineName != null){
			ArrayList<Section> sections = mSections.getSections();
			for (int i = 0; i < sections.size(); i++) {
				if(lineName.equals(sections.get(i).getName())){
					return sections.get(i);
				}
			}
			return null;
		}
		
		return null;
	}

	@Override
	public int getCount() {
		return mSections == null || mSections.getSections() == null ? 0
				: mSections.getSections().size();
	}

	@Override
	public Section getItem(int position) {
		return mSections == null || mSections.getSections() == null
				|| position < 0 || position >= mSections.getSections().size() ? null
				: mSections.getSections().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when setData swaps the list.
		return position;
	}

	public void setSelectItemPosition(int position) {
		mSelection = position;
		notifyDataSetChanged();
	}
	
	public Section getSelectItem() {
		if (mSections == null || mSections.getSections() == null || mSelection < 0 || mSelection >= mSections.getSections().size()) {
			return null;
		}
		
		Section section = mSections.getSections().get(mSelection);
		return section;
	}
	
	public long getSelectItemPosition() {
		return mSelection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tagview, null);
			holder = new ViewHolder();
			holder.tagBtn = (Button) convertView.findViewById(R.id.tag_btn);
			// Keeping the holder in the view's tag lets recycled views skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Section section = getItem(position);

		if (section != null) {
			holder.tagBtn.setText(section.getName());
		} else {
			holder.tagBtn.setText("");
		}
		// Both branches set the state explicitly because a recycled view may still be marked
		// selected from an earlier position.
		if (position == mSelection) {
			holder.tagBtn.setSelected(true);
		} else {
			holder.tagBtn.setSelected(false);
		}
		
		return convertView;
	}
}
