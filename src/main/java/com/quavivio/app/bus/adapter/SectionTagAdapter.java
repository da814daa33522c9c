/*
 * Supplies tag buttons for a list of sections, one button per entry of the wrapped Sections list,
 * and tracks at most one selected position. getView reads getSection for the label and compares
 * the position with selectedIndex, so toggleSelection only changes what the next getView call
 * draws, and the caller must redraw the rows itself. The style field picks the blue or red rounded
 * background used for the buttons. getSelectedSection, getSection and getCount fall back to null
 * or zero when the sections or their list are missing.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Sections;

import java.util.ArrayList;

public class SectionTagAdapter implements ListItemProvider {
    public static final int STYLE_BLUE = 1;
    public static final int STYLE_RED = 2;
    private Context context;
    private Sections sections;
    private LayoutInflater inflater;
    /**
     * -1 means no selection, and getSelectedId returns this raw value, so callers see -1 when
     * nothing is selected.
     */
    private int selectedIndex = -1;
    private int style = STYLE_BLUE;

    public SectionTagAdapter(Context context, Sections sections) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sections = sections;
        this.selectedIndex = -1;
    }

    /**
     * selectedIndex is kept, so after a swap it points at whatever section now sits at that
     * position, or makes getSelectedSection return null if the new list is shorter.
     */
    public void setSections(Sections sections) {
        this.sections = sections;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Linear scan that returns the first section whose name equals channelName exactly; a null
     * name or null sections gives null.
     */
    public Section findSectionByName(String channelName) {
        if (channelName == null || sections == null) {
            return null;
        }

        ArrayList<Section> list = sections.getSections();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (channelName.equals(list.get(i).getName())) {
                return list.get(i);
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        return sections != null && sections.getSections() != null ? sections.getSections().size() : 0;
    }

    public Section getSection(int pos) {
        return sections != null && sections.getSections() != null
                && pos >= 0 && pos < sections.getSections().size() ? sections.getSections().get(pos) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Toggling the selected position clears it, and any other position replaces it: with 2
     * selected, toggle(2) gives -1 and toggle(5) gives 5.
     */
    public void toggleSelection(int position) {
        this.selectedIndex = this.selectedIndex == position ? -1 : position;
    }

    public Section getSelectedSection() {
        return sections != null && sections.getSections() != null
                && selectedIndex >= 0 && selectedIndex < sections.getSections().size()
                ? sections.getSections().get(selectedIndex) : null;
    }

    public long getSelectedId() {
        return this.selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tagview, null);
            holder = new TagViewHolder();
            holder.button = (Button) convertView.findViewById(R.id.tag_btn);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }
        // Styles other than the two constants set no background, so a recycled button keeps the
        // one from its previous use.
        if (style == STYLE_BLUE) {
            holder.button.setBackgroundResource(R.drawable.rounded_corners_tag_blue);
        } else if (style == STYLE_RED) {
            holder.button.setBackgroundResource(R.drawable.rounded_corners_tag_red);
        }
        Section channel = getSection(position);
        holder.button.setText(channel == null ? "" : channel.getName());
        // Hot sections get a fixed main color; the rest use a color state list, which lets the
        // selected state set below change the text color.
        if (channel != null && channel.getHot() == 1) {
            holder.button.setTextColor(context.getResources().getColor(R.color.color_main));
        } else {
            holder.button.setTextColor(context.getResources().getColorStateList(R.color.tagview_tag_selector));
        }
        if (position == selectedIndex) {
            holder.button.setSelected(true);
        } else {
            holder.button.setSelected(false);
        }
        return convertView;
    }

    private class TagViewHolder {
        Button button;
    }
}
