/*
 * Lets the user pick one member of a chat group and returns that member's uid to the caller. The
 * group id comes in the EXTRA_USER_ID extra. Members are fetched from the server on
 * HxUserManager's handler, and HxUserManager.loadUsers turns them into HxDBUser records. The
 * callback sorts those records by pinyin, builds the side-bar letters and posts message 0. The
 * activity's handler then runs showSections, which fills the side bar and the sticky-header list.
 * Tapping a row sets RESULT_OK with the uid under the same key and finishes.
 */
package com.quavivio.app.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.HxUserManager;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.db.HxDBUser;
import com.quavivio.app.bus.util.CommonUtils;
import com.quavivio.app.bus.util.PinyinUtil;
import com.quavivio.app.bus.widget.LoadingDialog;
import com.quavivio.app.bus.widget.SideBar;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EmSelectAtUserActivity extends ExActivity implements View.OnClickListener{
	
	/**
	 * One key serves both ways: it carries the group id in the starting intent and the chosen
	 * member's uid in the result intent.
	 */
	public static final String EXTRA_USER_ID = "userId";
	
	private StickyListHeadersListView listView = null;
	private SideBar sideBar = null;
	
	/**
	 * Read from HxUserManager before loading starts; getView shows the manager icon on the row
	 * whose uid equals it.
	 */
	private String groupOwnerId;
	private UserAdapter adapter;
	
	private LoadingDialog loadingDialog;
	private Handler handler;
	private Runnable timeoutTask;
	/**
	 * The dialog gets this timeout, and timeoutTask is posted 1000 ms later, so the failure toast
	 * appears after 61 s unless dismissLoadingDialog removes it first.
	 */
	private final int timeoutMillis = 60 * 1000;
	
	/**
	 * Stays null until the members callback assigns the sorted list, and the adapter reports 0
	 * rows while it is null. buildSectionLetters reorders this list in place.
	 */
	private List<HxDBUser> users;
	
	private PinyinUtil pinyinHelper;// 拼音查询帮助类
	/**
	 * Distinct first letters in list order, with the non-letter group last. It is null after a
	 * failed load, which showSections treats as an error.
	 */
	private String[] sectionLetters;// 分段的字母
	/**
	 * Index of the character taken from a first-letter string, both when matching side-bar letters
	 * and when computing header ids.
	 */
	private final int initialIndex = 0;
	
	public EmSelectAtUserActivity() {
		this.users = null;
		// Message 0 is sent only after users and sectionLetters are both assigned, or after
		// sectionLetters is set to null on a failed fetch, so showSections always sees a matching
		// pair or the failure.
		this.handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
					case 0:
						showSections(sectionLetters);
						break;
				}
				super.handleMessage(msg);
			}
		};
		
		// Posted by showLoadingDialog and removed by dismissLoadingDialog, so this toast only
		// appears if no result arrived within the delay.
		this.timeoutTask = new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(EmSelectAtUserActivity.this, R.string.failed_to_load_data, Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_em_select_at_user);
		
		initViews();
		
		initFromIntent();
	}
	
	private void initViews() {
		listView = (StickyListHeadersListView) findViewById(R.id.listViewUsers);
		sideBar = (SideBar) findViewById(R.id.sidrbarUser);
		
		findViewById(R.id.actionbar_left_text).setOnClickListener(this);
		
		listView.setOnItemClickListener(itemClickListener);
		
		sideBar.setOnTouchingLetterChangedListener(new SideBarOnTouchingLetterChangedListener());
	}
	
	/**
	 * Finds the first row whose first letter shares the touched letter's first character and
	 * scrolls the list to it. getPositionForSection gives -1 when no row matches.
	 */
	private class SideBarOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {
		
		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = adapter.getPositionForSection(s.charAt(initialIndex));
			
			listView.setSelection(position);
		}
		
	}
	
	/**
	 * Scales a 23 px base size by the smaller of the screen's ratios to a 540x960 reference.
	 * Example: 1080x1920 gives ratios 2 and 2, so 46. 720x1920 gives min(1.333, 2), so 30.67,
	 * rounded to 31.
	 */
	private int computeSideBarTextSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		float WIDTH = 540f;
		float HEIGHT = 960f;
		float widthRatio = metrics.widthPixels / WIDTH;
		float heightRatio = metrics.heightPixels / HEIGHT;
		float minRatio = Math.min(widthRatio, heightRatio);
		
		float textSize = 23f * minRatio;
		return Math.round(textSize);
	}
	
	private void initFromIntent() {
		// Without the extra the screen closes at once. With a blank group id it returns early, so
		// no dialog is shown and the list stays empty.
		if (getIntent() != null && getIntent().hasExtra(EXTRA_USER_ID)) {
			pinyinHelper = new PinyinUtil();
			
			String groupId = getIntent().getStringExtra(EXTRA_USER_ID);
			if (CommonUtils.isEmpty(groupId)) {
				return;
			}
			
			EMClient.getInstance().groupManager().getGroup(groupId);
			
			HxUserManager uManager = HxUserManager.getInstance();
			// Must be set before the list is drawn so the owner row can be marked.
			groupOwnerId = uManager.getGroupOwner(groupId);
			
			showLoadingDialog();
			
			loadGroupMembers(groupId);
		} else {
			finish();
		}
	}
	
	private void loadGroupMembers(final String groupId) {
		if (TextUtils.isEmpty(groupId)) {
			return;
		}
		
		// The server fetch and the member lookup run on HxUserManager's handler; the results
		// return to the activity only through message 0 on the activity's handler.
		HxUserManager.getInstance().getHandler().post(new Runnable() {
			
			public void run() {
				try {
					EMGroup emGroup = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
					
					List<String> members = emGroup.getMembers();
					List<String> adminList = emGroup.getAdminList();// 管理员
					
					if (adminList != null && adminList.size() > 0) {
						members.addAll(0, adminList);
					}
					
					if (!TextUtils.isEmpty(emGroup.getOwner())) {
						// The owner is inserted at index 0 after the admins were, so the list
						// reads owner, admins, then the other members. Sorting later replaces this
						// order.
						members.add(0, emGroup.getOwner());
					}
					
					// If the combined list's size differs from the group's reported member count,
					// the ids are rebuilt from HxUserManager's stored member ids, with the admins
					// and owner prepended the same way.
					if (members == null || members.size() != emGroup.getMemberCount()) {
						members = HxUserManager.getInstance().getGroupMemberIds(groupId);
						
						if (adminList != null && adminList.size() > 0) {
							members.addAll(0, adminList);
						}
						if (!TextUtils.isEmpty(emGroup.getOwner())) {
							members.add(0, emGroup.getOwner());
						}
					}
					
					HxUserManager.getInstance().loadUsers(members, emGroup.getOwner(), new HxUserManager.MembersCallback() {
						
						@Override
						public void onMembersLoaded(List<HxDBUser> userList) {
							Message message = handler.obtainMessage();
							message.what = 0;
							
							// 按用户名字重新排序
							EmSelectAtUserActivity.this.users = sortUsersByName(userList);
							
							// Must follow the assignment above, because buildSectionLetters reads
							// and reorders the users field. The message is sent last so
							// showSections sees both values.
							sectionLetters = buildSectionLetters();
							
							handler.sendMessage(message);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in the fetch clears the letters, so showSections shows the
					// group-info error toast instead of a list.
					sectionLetters = null;
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	/**
	 * 构建字母分段
	 *
	 * @return
	 */
	private String[] buildSectionLetters() {
		// Returns null when users is null; showSections then reports a failure.
		if (users == null) {
			return null;
		}
		
		ArrayList<String> sectionList = new ArrayList<String>();// 用户名的首字母
		ArrayList<String> otherList = new ArrayList<String>();// #
		int size = users.size();
		for (int i = 0; i < size; i++) {
			HxDBUser user = users.get(i);
			
			if (user != null && user.getUser() != null) {
				String name = user.getUser().getName();
				String first = pinyinHelper.getFirstLetter(name);
				// Users whose first letter is empty or "#" are moved to the end of users.
				// Decrementing i and size keeps the loop off the moved entries. Example: [Anna,
				// 1x, Bo] becomes [Anna, Bo, 1x] at i=1; i returns to 1 to check Bo, and size 2
				// stops before 1x, giving letters A, B, #.
				if (TextUtils.isEmpty(first) || first.equals("#")) {
					// 不是字母开头的，放到最后的分段
					otherList.add(first);
					users.remove(i);
					users.add(user);
					i--;
					size--;
				} else {
					sectionList.add(first);
				}
			}
		}
		
		// 将#字母追加到最后面
		sectionList.addAll(otherList);
		
		// 去除重复元素
		ArrayList<String> firstList = removeDuplicates(sectionList);
		// An empty letter list, for example from no users, is treated like a failed load.
		if (firstList == null || firstList.size() <= 0) {
			return null;
		}
		
		String[] firstArray = new String[firstList.size()];
		firstArray = firstList.toArray(firstArray);
		return firstArray;
	}
	
	/**
	 * Keeps the first occurrence of each element in its original order, using a linear contains
	 * check per element.
	 */
	private ArrayList removeDuplicates(ArrayList al) {
		ArrayList nal = new ArrayList();
		for (Object obj : al) {
			if (!nal.contains(obj)) {
				nal.add(obj);
			}
		}
		return nal;
	}
	
	/**
	 * 显示用户列表
	 *
	 * @param sectionLetters
	 */
	private void showSections(String[] sectionLetters) {
		// Also cancels the pending timeout toast, on both the success and the failure path.
		dismissLoadingDialog();
		
		if (sectionLetters == null) {
			Toast.makeText(EmSelectAtUserActivity.this, R.string.Failed_to_get_group_chat_information, Toast.LENGTH_SHORT).show();
			return;
		}
		
		sideBar.setSideBarText(sectionLetters, computeSideBarTextSize());
		// The adapter is created on the first successful load; later loads only notify it, because
		// it reads the users field directly.
		if (adapter == null) {
			adapter = new UserAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 对好友列表进行排序
	 *
	 * @param users
	 */
	private List<HxDBUser> sortUsersByName(List<HxDBUser> users) {
		if (users == null) {
			return null;
		}
		
		Collections.sort(users, new Comparator<HxDBUser>() {
			
			@Override
			public int compare(HxDBUser l, HxDBUser r) {
				return compareUsers(l, r);
			}
			
			public int compareUsers(HxDBUser l, HxDBUser r) {
				String lStr = pinyinHelper.getPinyin(l.getUser().getName());
				String rStr = pinyinHelper.getPinyin(r.getUser().getName());
				return lStr.compareToIgnoreCase(rStr);
			}
		});
		
		return users;
	}
	
	private void showLoadingDialog() {
		loadingDialog = new LoadingDialog(EmSelectAtUserActivity.this);
		// Back can cancel the dialog, but the timeout toast stays scheduled until
		// dismissLoadingDialog runs.
		loadingDialog.setBackCancelable(true);
		loadingDialog.setTimeout(timeoutMillis);
		try {
			loadingDialog.setMessage(getString(R.string.loading));
		} catch (Exception e) {
		}
		handler.postDelayed(timeoutTask, timeoutMillis + 1000);
	}
	
	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isDialogShowing()) {
			loadingDialog.dismiss();
		}
		if (handler != null) {
			handler.removeCallbacks(timeoutTask);
		}
	}
	
	/**
	 * Header ids, section lookups and header text all come from the first letter of each user's
	 * name, so consecutive rows with the same letter share one sticky header.
	 */
	class UserAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
		private class ItemViewHolder {
			VRoundImageView avatarView;
			TextView nameView;
			ImageView managerIconView;
		}
		
		private class HeaderViewHolder {
			TextView headerText;
		}
		
		@Override
		public Object[] getSections() {
			// No section array is exposed, so side-bar navigation goes through
			// getPositionForSection with a raw character.
			return new Object[0];
		}
		
		@Override
		public int getPositionForSection(int section) {
			// Linear scan comparing each row's first-letter character with the section value,
			// which is a char code here; returns -1 when no row matches.
			for (int i = 0; i < getCount(); i++) {
				HxDBUser user = (HxDBUser) getItem(i);
				if (user != null && pinyinHelper.getFirstLetter(user.getUser().getName()).charAt(initialIndex) == section) {
					return i;
				}
			}
			return -1;
		}
		
		@Override
		public int getSectionForPosition(int position) {
			HxDBUser user = (HxDBUser) getItem(position);
			if (user != null) {
				String section = pinyinHelper.getFirstLetter(user.getUser().getName());
				return section.charAt(initialIndex);
			}
			return -1;
		}
		
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = LayoutInflater.from(EmSelectAtUserActivity.this).inflate(R.layout.user_select_list_header_item, null);
				holder.headerText = (TextView) convertView.findViewById(R.id.textViewHeader);
				// Stored under the layout resource id as tag key, and read back with the same key
				// on recycled views.
				convertView.setTag(R.layout.user_select_list_header_item, holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag(R.layout.user_select_list_header_item);
			}
			
			HxDBUser user = (HxDBUser) getItem(position);
			if (user != null) {
				holder.headerText.setText(pinyinHelper.getFirstLetter(user.getUser().getName()));
			}
			
			return convertView;
		}
		
		@Override
		public long getHeaderId(int position) {
			HxDBUser user = (HxDBUser) getItem(position);
			if (user != null) {
				String headerChar = pinyinHelper.getFirstLetter(user.getUser().getName());
				// Returning the character code gives equal ids to rows that share a first letter;
				// a missing user falls back to its position.
				return headerChar.charAt(initialIndex);
			}
			return position;
		}
		
		@Override
		public int getCount() {
			return users == null ? 0 : users.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Positions outside 0..size-1 return null, and every caller checks for null.
			if (position >= 0 && (position <= users.size() - 1)) {
				return users.get(position);
			} else {
				return null;
			}
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = LayoutInflater.from(EmSelectAtUserActivity.this).inflate(R.layout.item_em_groupmembers, null);
				holder.avatarView = (VRoundImageView) convertView.findViewById(R.id.item_em_groupmember_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_em_groupmember_name);
				holder.managerIconView = (ImageView) convertView.findViewById(R.id.item_em_groupmember_manager_icon);
				
				convertView.setTag(R.layout.item_em_groupmembers, holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag(R.layout.item_em_groupmembers);
			}
			
			HxDBUser member = (HxDBUser) getItem(position);
			if (member != null) {
				User user = member.getUser();
				if (user != null) {
					// Only the owner's row shows the manager icon; the icon is set every time
					// because row views are recycled.
					if (user.getUid() != null && user.getUid().equals(groupOwnerId)) {
						holder.managerIconView.setVisibility(View.VISIBLE);
					} else {
						holder.managerIconView.setVisibility(View.GONE);
					}
					
					holder.avatarView.setUserData(user.getImg(), getResources().getDimensionPixelSize(R.dimen.space_7x), user.getVtype(), getResources().getDimensionPixelSize(R.dimen.v_small_size));
					holder.nameView.setText(user.getName());
				}
			}
			
			return convertView;
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores positions outside the users list, then returns the tapped member's uid as
			// the result and closes.
			if (position >= 0 && position < users.size()) {
				HxDBUser hxUser = users.get(position);
				if (hxUser != null) {
					User user = hxUser.getUser();
					if (user != null) {
						Intent data = new Intent();
						data.putExtra(EXTRA_USER_ID, user.getUid());
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_left_text:
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		try {
			overridePendingTransition(R.anim.push_bottom_out, 0);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drops the timeout toast and any undelivered message 0, so neither runs after the
			// activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		
		super.onDestroy();
	}
}
