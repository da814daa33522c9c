// Stand-in for muzhi CameraSDK's PreviewActivity (unpublished photo picker): pages through the parameter bean's image_list (paths or URLs) from its position; returns the bean unchanged. No delete, thumbnails or icons.
package com.muzhi.camerasdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import java.util.ArrayList;

public class PreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraSdkParameterInfo parameter = (CameraSdkParameterInfo) getIntent().getSerializableExtra(PhotoPickActivity.EXTRA_PARAMETER);
		final ArrayList<String> images = parameter.getImage_list();

		final TextView counter = new TextView(this);
		counter.setTextColor(Color.WHITE);
		counter.setGravity(Gravity.CENTER);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PreviewActivity.this);
				Glide.with(PreviewActivity.this).load(images.get(position)).into(image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				counter.setText((position + 1) + "/" + images.size());
			}
		});
		pager.setCurrentItem(parameter.getPosition());
		counter.setText((pager.getCurrentItem() + 1) + "/" + images.size());

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.addView(counter);
		root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		Intent data = new Intent();
		data.putExtra(PhotoPickActivity.EXTRA_PARAMETER, parameter);
		setResult(RESULT_OK, data);
	}
}
