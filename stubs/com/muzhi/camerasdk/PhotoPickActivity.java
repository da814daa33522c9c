// Stand-in for muzhi CameraSDK's PhotoPickActivity (unpublished photo picker): a grid of the device's pictures (MediaStore and the public pictures folder); returns the chosen paths in the parameter bean's image_list. No camera, crop or filter.
package com.muzhi.camerasdk;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class PhotoPickActivity extends Activity {

	static final String EXTRA_PARAMETER = "extra_camerasdk_parameter";

	private CameraSdkParameterInfo parameter;
	private final ArrayList<String> images = new ArrayList<String>();
	private final ArrayList<String> chosen = new ArrayList<String>();
	private Button doneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parameter = (CameraSdkParameterInfo) getIntent().getSerializableExtra(EXTRA_PARAMETER);
		findImages();

		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = (ImageView) convertView;
				if (cell == null) {
					cell = new ImageView(PhotoPickActivity.this);
					cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
					cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				String path = images.get(position);
				Glide.with(PhotoPickActivity.this).load(new File(path)).override(size, size).centerCrop().into(cell);
				if (chosen.contains(path)) {
					cell.setColorFilter(0x800099ff);
				} else {
					cell.clearColorFilter();
				}
				return cell;
			}
		};

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				if (parameter.isSingle_mode()) {
					chosen.add(path);
					finishWithChosen();
					return;
				}
				if (!chosen.remove(path) && chosen.size() < parameter.getMax_image()) {
					chosen.add(path);
				}
				updateDoneButton();
				adapter.notifyDataSetChanged();
			}
		});
		TextView empty = new TextView(this);
		empty.setText("没有图片");
		grid.setEmptyView(empty);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Single mode returns on the first tap; otherwise the chosen pictures are returned by this button.
		doneButton = new Button(this);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithChosen();
			}
		});
		doneButton.setVisibility(parameter.isSingle_mode() ? View.GONE : View.VISIBLE);
		updateDoneButton();
		root.addView(doneButton);
		root.addView(empty);
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void updateDoneButton() {
		doneButton.setText("完成 (" + chosen.size() + "/" + parameter.getMax_image() + ")");
		doneButton.setEnabled(!chosen.isEmpty());
	}

	private void finishWithChosen() {
		parameter.setImage_list(chosen);
		Intent data = new Intent();
		data.putExtra(EXTRA_PARAMETER, parameter);
		setResult(RESULT_OK, data);
		finish();
	}

	/** Pictures known to the MediaStore (newest first), then those in the public pictures folder not already listed. */
	private void findImages() {
		Set<String> found = new LinkedHashSet<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					found.add(path);
				}
			}
			cursor.close();
		}
		addPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found);
		images.addAll(found);
	}

	private static void addPictures(File dir, Set<String> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addPictures(file, found);
			} else if (file.getName().toLowerCase(Locale.US).matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
				found.add(file.getAbsolutePath());
			}
		}
	}
}
