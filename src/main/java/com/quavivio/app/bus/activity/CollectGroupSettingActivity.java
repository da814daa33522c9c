/*
 * Lets the user add, rename and delete favorite groups for the currently selected city. Each
 * change goes to FavoriteManager first and is saved locally, then reported to FavoriteSyncManager,
 * after which the list is reloaded from FavoriteManager. New groups are typed into a list footer
 * that exists only while the group count is below BusConstants.retryCount; existing groups are
 * renamed inline in their row. Only one input is active at a time: opening the footer input clears
 * the adapter's edit row, and starting a rename closes the footer input.
 */
package com.quavivio.app.bus.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Favorite;
import com.quavivio.app.bus.bean.FavoriteSyncManager;
import com.quavivio.app.bus.bean.FavoriteManager;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.LengthLimitInputFilter;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.BusConstants;

import java.util.List;

public class CollectGroupSettingActivity extends ExActivity implements OnClickListener{
	
	/**
	 * Shared by the footer and the row inputs to show and hide the keyboard; onBackPressed sets it
	 * to null.
	 */
	private InputMethodManager inputMethodManager;
	private GroupAdapter groupAdapter;
	/**
	 * The footer fields stay null until addInputFooter inflates the footer, and they keep pointing
	 * at it after it is removed from the list.
	 */
	private View footerView;
	private View actionbarLeft;
	private TextView addButton;
	private ImageView clearButton;
	private TextView sureButton;
	private ListView collectListView;
	private View inputLayout;
	private EditText inputEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collctgroup_setting);
		PrefUtils.getPreferences(this);
		initViews();
        initListeners();
        initAdapter();
	}

	private void initViews() {
		collectListView = (ListView)findViewById(R.id.collect_listview);
		actionbarLeft = findViewById(R.id.actionbar_left);
		TextView titleText = (TextView)findViewById(R.id.actionbar_title);
		titleText.setText("");
	}

	private void initListeners() {
		actionbarLeft.setOnClickListener(this);
	}

	private void initAdapter() {
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The footer is added before the first setAdapter because older Android ListView releases
		// accept footers only before an adapter is set. For the same reason, addInputFooter sets
		// the adapter again when it adds the footer later.
		addInputFooter();
		groupAdapter = new GroupAdapter(this, FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode()));
		collectListView.setAdapter(groupAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			onBackPressed();
			break;
		case R.id.footerview_cg_set_clear:
			inputEdit.setText("");
			break;
		case R.id.footerview_cg_set_add:
			// 新增组时，要屏蔽其他组的操作
			addButton.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			sureButton.setVisibility(View.VISIBLE);
			// Setting NO_POSITION redraws the list, so any row being renamed goes back to display
			// mode.
			groupAdapter.setEditPosition(GroupAdapter.NO_POSITION);
			inputEdit.requestFocus();
			inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
			break;
		case R.id.footerview_cg_set_sure:
			// Text is trimmed before the blank and duplicate checks, so names that differ only by
			// outer spaces count as the same.
			String text = inputEdit.getText().toString().trim();
			if (AppUtils.isBlankString(text)) {
				Toast.makeText(this, R.string.collect_group_no_input, Toast.LENGTH_SHORT).show();
				return;
			}
			// Passing null as the old title makes isGroupExists compare against every group.
			if (isGroupExists(text, null)) {
				Toast.makeText(this, R.string.collect_group_is_exist, Toast.LENGTH_SHORT).show();
				return;
			}
			String cityCode = CityManager.getInstance().getUserSelectedCityCode();
			inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
			//新增数据先存起来
			FavoriteManager.getInstance().createFavorite(cityCode,text);
			FavoriteManager.getInstance().saveCurrent();
			FavoriteSyncManager.getInstance().addTag(text,cityCode);
			
			Toast.makeText(this, "添加标签成功", Toast.LENGTH_SHORT).show();
			groupAdapter.setGroups(FavoriteManager.getInstance().getFavorites(cityCode));
			addButton.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);
			sureButton.setVisibility(View.GONE);
			inputEdit.setText("");
			// The footer is removed once the count reaches the limit; showDeleteDialog adds it
			// back after a deletion brings the count below the limit.
			if (FavoriteManager.getInstance().getFavorites(cityCode).size() >= BusConstants.retryCount
					&& collectListView.getFooterViewsCount() > 0) {
				collectListView.removeFooterView(footerView);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * List adapter over the city's Favorite groups. At most one row, editPosition, shows an input
	 * instead of its title. editingTitle holds that input's text so it survives row recycling and
	 * redraws.
	 */
	class GroupAdapter extends BaseAdapter {

		// 没有处于编辑状态的位置
		public static final int NO_POSITION = -1;
		private int editPosition = NO_POSITION;

		private LayoutInflater inflater;
		private List<Favorite> groups;
		/**
		 * Starts at -2, which differs from NO_POSITION and from every row, so the first rename
		 * always moves the cursor to the end.
		 */
		private int lastFocusPosition = -2;
		/**
		 * Set by the rename button and consumed by the next getView of the edited row, so the
		 * keyboard is forced open once per rename.
		 */
		private boolean pendingShowKeyboard = false;
		// 正在编辑的标签标题
		private String editingTitle;

		public GroupAdapter(Context context, List<Favorite> groups) {
			this.inflater = LayoutInflater.from(context);
			this.groups = groups;
		}

		private int getEditPosition() {
			return editPosition;
		}

		private void setEditPosition(int position) {
			this.editPosition = position;
			notifyDataSetChanged();
		}

		/**
		 * Callers pass the fresh list from FavoriteManager after each change; the adapter only
		 * keeps the reference.
		 */
		public void setGroups(List<Favorite> groups) {
			this.groups = groups;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return groups == null ? 0 : groups.size();
		}
		
		@Override
		public Object getItem(int position) {
			return (groups == null || groups.get(position) == null) ? "" : groups.get(position).title;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ItemViewHolder itemHolder;
			// ItemViewHolder caches the row's child views so that recycled rows skip findViewById.
			if (convertView == null) {
				itemHolder = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.item_collectgroup_setting, null);
				itemHolder.layout = convertView.findViewById(R.id.item_cg_set_show_layout);
				itemHolder.titleText = (TextView) convertView.findViewById(R.id.item_cg_set_show_text);
				itemHolder.lineView = (ImageView) convertView.findViewById(R.id.item_cg_set_show_line);
				itemHolder.renameButton = (TextView) convertView.findViewById(R.id.item_cg_set_show_rename);
				itemHolder.deleteButton = (TextView) convertView.findViewById(R.id.item_cg_set_show_delete);
				itemHolder.inputLayout = convertView.findViewById(R.id.item_cg_set_input_layout);
				itemHolder.inputEdit = (EditText) convertView.findViewById(R.id.item_cg_set_input_edit);
				itemHolder.sureButton = (TextView) convertView.findViewById(R.id.item_cg_set_input_sure);
				itemHolder.clearButton = (ImageView) convertView.findViewById(R.id.item_cg_set_input_clear);

				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemViewHolder) convertView.getTag();
			}
			final Favorite favorite = groups.get(position);
			// 默认的标签不能重命名
			if (!favorite.title.equals("") && !favorite.title.equals("")) {
				itemHolder.deleteButton.setVisibility(View.VISIBLE);
				itemHolder.lineView.setVisibility(View.VISIBLE);
				itemHolder.renameButton.setVisibility(View.VISIBLE);
				itemHolder.deleteButton.setEnabled(true);
				itemHolder.lineView.setEnabled(true);
				itemHolder.renameButton.setEnabled(true);
			} else {
				itemHolder.deleteButton.setVisibility(View.INVISIBLE);
				itemHolder.lineView.setVisibility(View.INVISIBLE);
				itemHolder.renameButton.setVisibility(View.INVISIBLE);
				itemHolder.deleteButton.setEnabled(false);
				itemHolder.lineView.setEnabled(false);
				itemHolder.renameButton.setEnabled(false);
			}
			itemHolder.titleText.setText(favorite.title);

			// A recycled row may still hold focus from the row it showed before. Focus is cleared
			// first, and only the edit row asks for it again.
			itemHolder.inputEdit.clearFocus();
			if (editPosition == position) {
				itemHolder.layout.setVisibility(View.GONE);
				itemHolder.inputLayout.setVisibility(View.VISIBLE);
				itemHolder.inputEdit.requestFocus();
				itemHolder.inputEdit.setText(editingTitle);
				// setText resets the cursor, so the cursor is moved to the end unless the same row
				// is redrawn while the keyboard is still pending. Trace: on the first rename of
				// row 2, lastFocusPosition is -2, so the cursor moves and lastFocusPosition
				// becomes 2. Later redraws, with pendingShowKeyboard false, move it again.
				if (lastFocusPosition != editPosition || !pendingShowKeyboard) {
					lastFocusPosition = editPosition;
					itemHolder.inputEdit.setSelection(itemHolder.inputEdit.length());
				}
				if (pendingShowKeyboard) {
					inputMethodManager.showSoftInput(itemHolder.inputEdit, InputMethodManager.SHOW_FORCED);
					pendingShowKeyboard = false;
				}
			} else {
				itemHolder.layout.setVisibility(View.VISIBLE);
				itemHolder.inputLayout.setVisibility(View.GONE);
				// Rows not being edited also receive editingTitle, but their input stays hidden.
				itemHolder.inputEdit.setText(editingTitle);
				itemHolder.clearButton.setVisibility(View.VISIBLE);
			}

			itemHolder.renameButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the footer is present, its add input is closed and emptied so that only
					// one input stays open.
					if (collectListView.getFooterViewsCount() > 0) {
						addButton.setVisibility(View.VISIBLE);
						inputLayout.setVisibility(View.GONE);
						sureButton.setVisibility(View.GONE);
						inputEdit.setText("");
					}
					pendingShowKeyboard = true;
					editPosition = position;
					// Seeds the edit text with the current title; notifyDataSetChanged then
					// redraws the row in edit mode.
					editingTitle = favorite.title;
					notifyDataSetChanged();
				}
			});
			itemHolder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(favorite.title);
				}
			});
	
			itemHolder.inputEdit.setFilters(new InputFilter[] { new LengthLimitInputFilter() });
			itemHolder.inputEdit.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					// The captured position is compared with editPosition so that only the row
					// being edited updates editingTitle and its clear button.
					if (editPosition == position) {
						if (AppUtils.isBlankString(s.toString())) {
							itemHolder.clearButton.setVisibility(View.GONE);
						} else {
							itemHolder.clearButton.setVisibility(View.VISIBLE);
						}
						editingTitle = itemHolder.inputEdit.getText().toString();
					}
				}
			});
	
			itemHolder.sureButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editPosition == position) {
						String text = itemHolder.inputEdit.getText().toString().trim();
						if (AppUtils.isBlankString(text)) {
							Toast.makeText(CollectGroupSettingActivity.this, R.string.collect_group_no_input, Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// Passing the current title lets a rename to the unchanged name pass the
						// duplicate check.
						if (isGroupExists(text, favorite.title)) {
							Toast.makeText(CollectGroupSettingActivity.this, R.string.collect_group_is_exist,
									Toast.LENGTH_SHORT).show();
							return;
						}
						inputMethodManager.hideSoftInputFromWindow(itemHolder.inputEdit.getWindowToken(), 0);
						String oldTitle = favorite.title;
						String cityCode = CityManager.getInstance().getUserSelectedCityCode();
						// Same sequence as adding: local rename, local save, then the sync report
						// with the old and new titles.
						FavoriteManager.getInstance().renameTag(cityCode, oldTitle,text);
						FavoriteManager.getInstance().saveCurrent();
						FavoriteSyncManager.getInstance().modifyTag(oldTitle, text, cityCode); 
						
						itemHolder.layout.setVisibility(View.VISIBLE);
						itemHolder.inputLayout.setVisibility(View.GONE);
						itemHolder.titleText.setText(text);
						Toast.makeText(CollectGroupSettingActivity.this, "标签重命名成功", Toast.LENGTH_SHORT).show();
						// The fresh list replaces the adapter's data, and editPosition returns to
						// NO_POSITION, closing the input on the next redraw.
						groupAdapter.setGroups(FavoriteManager.getInstance().getFavorites(cityCode));
						editPosition = NO_POSITION;
					}
				}
			});
			itemHolder.clearButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemHolder.inputEdit.setText("");
				}
			});

			return convertView;
		}

	}
	
	/**
	 * Checks a title against the selected city's groups. It returns false at once when the new
	 * title equals the old one, which allows a rename to the same name. With oldGroupTitle null
	 * every group is compared; for example, "Work" returns true when a group titled "Work" exists.
	 * newGroupTitle must not be null.
	 */
	public static boolean isGroupExists(String newGroupTitle, String oldGroupTitle) {
		if (!newGroupTitle.equals(oldGroupTitle)) {
			for (Favorite g : FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode())) {
				if (newGroupTitle.equals(g.title)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 收藏夹中,删除组的弹出提示对话框显示逻辑 */
	private void showDeleteDialog(final String title) {
		final Dialog dialog = new Dialog(this, R.style.add_dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_delete);
		window.findViewById(R.id.dialog_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cityCode = CityManager.getInstance().getUserSelectedCityCode();
				// Nothing is saved or synced when removeFavorite returns false, and the dialog
				// then stays open.
				if (FavoriteManager.getInstance().removeFavorite(cityCode,title)) {
					// 存到本地
					FavoriteManager.getInstance().saveCurrent();
					// 同步删除标签
					FavoriteSyncManager.getInstance().deleteTag(title, cityCode);
					groupAdapter.setGroups(FavoriteManager.getInstance().getFavorites(cityCode));
					dialog.dismiss();
					Toast.makeText(CollectGroupSettingActivity.this, "删除标签成功", Toast.LENGTH_SHORT).show();
					// inputEdit is null when the footer was never created, for example when the
					// screen opened already at the group limit.
					if(inputEdit != null){
						inputEdit.setText("");
					}
					// 删除后标签数可能低于上限，需要时重新添加新增的页脚
					addInputFooter();
				} else {
					Toast.makeText(CollectGroupSettingActivity.this, "", Toast.LENGTH_SHORT).show();
				}
			}
		});
		window.findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	//footerview 要放在底部
	private void addInputFooter() {
		// Adds the footer only when the city has fewer groups than the limit and no footer is
		// present, so repeated calls never stack footers.
		if ((FavoriteManager.getInstance().getFavorites(CityManager.getInstance().getUserSelectedCityCode()).size() < BusConstants.retryCount)
				&& collectListView.getFooterViewsCount() <= 0) {
			footerView = LayoutInflater.from(CollectGroupSettingActivity.this).inflate(R.layout.footerview_collectgroup_settings, null);
			addButton = (TextView) footerView.findViewById(R.id.footerview_cg_set_add);
			inputLayout = footerView.findViewById(R.id.footerview_cg_set_inputlayout);
			inputEdit = (EditText) footerView.findViewById(R.id.footerview_cg_set_input);
			clearButton = (ImageView) footerView.findViewById(R.id.footerview_cg_set_clear);
			sureButton = (TextView) footerView.findViewById(R.id.footerview_cg_set_sure);
			collectListView.addFooterView(footerView);

			addButton.setOnClickListener(this);
			sureButton.setOnClickListener(this);
			clearButton.setOnClickListener(this);

			// The clear button starts hidden because the input starts empty; the watcher below
			// shows it once text is typed.
			clearButton.setVisibility(View.GONE);
			inputEdit.setFilters(new InputFilter[] { new LengthLimitInputFilter() });
			inputEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// 只要输入框有字符就会出现叉号
					if (AppUtils.isBlankString(s.toString())) {
						clearButton.setVisibility(View.GONE);
					} else {
						clearButton.setVisibility(View.VISIBLE);
					}

				}
			});
			// groupAdapter is still null during the first call from initAdapter, which sets the
			// adapter itself right afterward.
			if (groupAdapter != null) {
				collectListView.setAdapter(groupAdapter);
			}
		}
	}

	/**
	 * Holds both halves of a row: the display part with title, rename and delete, and the input
	 * part with edit field, confirm and clear.
	 */
	class ItemViewHolder {
		private View layout;
		private TextView titleText;
		private ImageView lineView;
		private TextView renameButton;
		private TextView deleteButton;

		private View inputLayout;
		private EditText inputEdit;
		private TextView sureButton;
		private ImageView clearButton;
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard for the whole window before closing. super.onBackPressed is not
		// called; finish does the closing.
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			inputMethodManager = null;
		}
		finish();
	}
	
}
