/*
 * Lets the user pick a category from a grid whose first cell is always "All", followed by the
 * categories passed in through the intent. A tap returns the chosen id in the "data" extra with
 * RESULT_OK and closes the screen; "All" and any position without a category return 0. Grid
 * positions are offset by one from list indexes, with the adapter doing the mapping.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.LifeCategory;

import java.util.ArrayList;

public class LifeMapCatsActivity extends ExActivity implements View.OnClickListener {

    /**
     * Extra key under which the caller passes a serializable ArrayList of LifeCategory.
     */
    public static final String EXTRA_CATS_DATA = "cats_data";
    private GridView gridView;
    private CategoryAdapter categoryAdapter;
    /**
     * Starts as an empty list; the intent extra may replace it with null, which the adapter treats
     * as no categories.
     */
    private ArrayList<LifeCategory> categories = new ArrayList<LifeCategory>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_map_cats);
        if (getIntent() != null && getIntent().hasExtra(EXTRA_CATS_DATA)) {
            categories = (ArrayList<LifeCategory>)getIntent().getSerializableExtra(EXTRA_CATS_DATA);
        }
        initViews();
    }

    private void initViews() {
        findViewById(R.id.imageViewBack).setOnClickListener(this);
        gridView = (GridView)findViewById(R.id.gridViewCats);
        categoryAdapter = new CategoryAdapter();
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int catId = 0;
            // Position 0 is the "All" cell, so it keeps catId at 0 without looking up a category.
            if (position>0 && categoryAdapter != null) {
                LifeCategory category = categoryAdapter.getCategory(position);
                if (category != null) {
                    catId = category.getId();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("data", catId);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack: // 返回
                finish();
                break;
        }
    }

    /**
     * Position 0 is "All" and position i maps to categories.get(i - 1); for example, with 3
     * categories the count is 4 and position 3 shows index 2.
     */
    class CategoryAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        @Override
        public int getCount() {
            // Always at least 1, so the "All" cell shows even when categories is null.
            return categories == null ? 1 : categories.size() + 1;
        }

        public LifeCategory getCategory(int position) {
            // Returns null for position 0, for positions past the end and when categories is null.
            return (categories != null && position > 0 && position <= categories.size()) ? categories.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder = null;
            View view = null;
            // The holder is stored as a tag keyed by the layout id; a recycled view without that
            // tag is inflated anew.
            if (convertView == null || convertView.getTag(R.layout.lifemap_category_item) == null) {
                holder = new CategoryViewHolder();
                view = LayoutInflater.from(LifeMapCatsActivity.this).inflate(R.layout.lifemap_category_item, null);
                holder.iconView = (ImageView) view.findViewById(R.id.imageViewType);
                holder.titleView = (TextView) view.findViewById(R.id.textViewTitle);
                view.setTag(R.layout.lifemap_category_item, holder);
            } else {
                view = convertView;
                holder = (CategoryViewHolder) convertView.getTag(R.layout.lifemap_category_item);
            }
            // Every cell sets both title and icon, so a recycled view never keeps old content.
            if (position == 0) {
                holder.titleView.setText(R.string.all);
                holder.iconView.setImageResource(R.drawable.lifemap_cat_all);
            } else {
                LifeCategory category = getCategory(position);
                if (category != null) {
                    holder.titleView.setText(category.getName());
                    Glide.with(LifeMapCatsActivity.this).load(category.getPic())
                            .placeholder(R.drawable.lifemap_cat_default)
                            .centerCrop()
                            .error(R.drawable.lifemap_cat_default)
                            .into(holder.iconView);
                } else {
                    holder.titleView.setText("");
                    holder.iconView.setImageResource(R.drawable.lifemap_cat_default);
                }
            }
            return view;
        }

        class CategoryViewHolder {
            ImageView iconView;
            TextView titleView;
        }
    }
}
