/*
 * Hosts the community screen: an action bar with a messages button and a new-topic button, a
 * banner for unread comments, and a ViewPager of three topic pages titled by a
 * SimpleViewPagerIndicator. initViewPager orders the pages by the selected city's defaultpage and
 * by whether the community is city-restricted, and gives each page a source type equal to its
 * position, so code finds pages by source type rather than by a fixed index. Page selection,
 * onResume and switchToTab all lead into selectTopicTab, which sets currentFragment and
 * currentPage and starts refreshes. Push notifications registered in onCreate and released in
 * onDestroy put badge images on the nearby and attention titles, and static flags set elsewhere
 * are consumed in applyPendingMainState.
 */
package com.quavivio.app.bus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.CommentListActivity;
import com.quavivio.app.bus.activity.CommunityAddTopicActivity;
import com.quavivio.app.bus.activity.MainActivity;
import com.quavivio.app.bus.activity.MyMessageActivity;
import com.quavivio.app.bus.activity.MyMessageActivityNew;
import com.quavivio.app.bus.activity.UserGuideSecondActivity;
import com.quavivio.app.bus.bean.AppConfig;
import com.quavivio.app.bus.bean.City;
import com.quavivio.app.bus.bean.CommentCount;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.gpns.NotificationMessage;
import com.quavivio.app.bus.gpns.PushNotifyExtras;
import com.quavivio.app.bus.gpns.NotificationListener;
import com.quavivio.app.bus.gpns.NotificationDispatcher;
import com.quavivio.app.bus.log.AppLogger;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.util.DensityUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.bus.util.TopicListUpdater;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.MyFragmentPagerAdapter;
import com.quavivio.app.bus.widget.TopicHeaderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.view.ScrollManagerLayout;
import com.zhy.view.SimpleViewPagerIndicator;

import java.util.ArrayList;

public class CommunityMainFragment extends Fragment implements View.OnClickListener, NotificationListener {
	/**
	 * Each value is both a ViewPager position and a source type; initViewPager builds every page
	 * with the source type of the position it is added at, so the two always agree.
	 */
	public static final int					TAB_ATTENTION	= 0;		// 关注tab
	public static final int					TAB_SQUARE		= 1;		// 广场tab
	public static final int					TAB_NEARBY		= 2;		// 附近tab

	private View							rootView;
	private SimpleViewPagerIndicator		pagerIndicator;
	private ViewPager						viewPager;
	private ArrayList<Fragment>				pageFragments;

	public ImageView						leftButton;
	public ImageView						rightButton;
	public ScrollManagerLayout				scrollLayout;

	private ImageView						msgHintView;
	private TextView						msgNumView;
	private TextView						newMsgView;

	/**
	 * Page whose source type equals currentPage, kept by selectTopicTab; it is null when no
	 * TopicListFragment page has that source type.
	 */
	private TopicListFragment				currentFragment;			// 当前显示的列表
	private TopicListFragment				attentionFragment;		// 关注
	private TopicListFragment				squareFragment;			// 同城
	/**
	 * Holds either a NearbyFragment or a RecommendFragment, and getNearbyTabIndex reads its
	 * position differently for each.
	 */
	private Fragment						nearbyFragment;			// 附近，可能是全国、推荐、周边
	private int								currentPage			= 0;			// 当前选中的一级tab

	/**
	 * Set by onCityChanged and consumed by the next onResume, which empties and reloads the lists
	 * and then jumps to the middle tab.
	 */
	private boolean							pendingCityReset		= false;		// 延迟更新
	/**
	 * Set from outside; applyPendingMainState then moves to the nearby page once, and every
	 * MyPageChangeListener callback clears it, so it only takes effect before the user touches the
	 * pager.
	 */
	public static boolean					skipPageSelect		= false;
	public static boolean					pendingMainTabSwitch	= false;
	public static int						currentTabIndex		= 0;
	public static int						topicType			= 0;

	private City							city;
	/**
	 * Count last written into the banner, used to skip rewriting the text when the same count
	 * arrives again.
	 */
	private long							lastCommentCount	= 0;

	/**
	 * 附近功能的红包提示
	 */
	public boolean							hasRedPacketUnread	= false;

	/**
	 * Set when the new-topic button is tapped while logged out; onResume reads it once and opens
	 * the compose screen again only if the user is logged in by then.
	 */
	private boolean							needOpenAddTopic	= false;

	private MyPageChangeListener			pageChangeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy rather than in the view callbacks, so
		// badges keep updating while the view is torn down and rebuilt.
		NotificationDispatcher.getInstance().register(NotificationMessage.TYPE_NEARBY_REDPACKET, this);
		NotificationDispatcher.getInstance().register(NotificationMessage.TYPE_FOLLOW_POST, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across view recreation. Before it is reused it must be detached
		// from its old parent, because Android throws when a view that still has a parent is added
		// to another one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.community_main_layout, null);

			leftButton = (ImageView) rootView.findViewById(R.id.actionbar_left);
			leftButton.setOnClickListener(CommunityMainFragment.this);

			msgHintView = (ImageView) rootView.findViewById(R.id.msg_hint);
			msgNumView = (TextView) rootView.findViewById(R.id.msg_num);

			rightButton = (ImageView) rootView.findViewById(R.id.actionbar_right);
			rightButton.setImageResource(R.drawable.actionbar_to_topic);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(CommunityMainFragment.this);
			
			scrollLayout = (ScrollManagerLayout) rootView.findViewById(R.id.scrollManagerLayout);
			newMsgView = (TextView) rootView.findViewById(R.id.new_msg);
			newMsgView.setOnClickListener(CommunityMainFragment.this);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With force false this builds nothing once a pager and page list exist, so a reused root
		// view keeps its pages.
		initViewPager(view, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 如果首页的城市选择了，就展开刷新数据
		if (pendingCityReset) {
			// Each page is cast to TopicListFragment; a page that fails the cast or the clear is
			// logged by the catch, and the loop goes on to the next page.
			for (int i = 0; pageFragments != null && i < pageFragments.size(); i++) {
				try {
					TopicListFragment fragment = (TopicListFragment) pageFragments.get(i);
					PullToRefreshListView pullList = fragment.pullListView;
					
					// 清空旧数据
					if (fragment instanceof RecommendFragment || fragment instanceof SquareFragment || fragment instanceof HotFragment) {
						fragment.topics.clear();
						fragment.extraItems.clear();
						fragment.startLoad(fragment.topics);
					}
					UiHelper.startRefresh((PullToRefreshBase) pullList);
				} catch (Exception e) {
					AppLogger.getInstance().log(CommunityMainFragment.class.getName(), i + "City changed,fragment clear error:" + e.getMessage(), -1);
					e.printStackTrace();
				}
			}

			// currentPage is set as well as the pager item so that selectTopicTab below resolves
			// and refreshes the middle page.
			currentPage = TAB_SQUARE;
			viewPager.setCurrentItem(TAB_SQUARE);
			pendingCityReset = false;
		} else {
			// Without a city change, the visible list is brought up to date in place: HotFragment
			// through its pending changes, and Square or Recommend pages by rewriting topics, chat
			// rooms and extra items.
			if (currentFragment instanceof HotFragment) {
				TopicListUpdater.applyPendingChanges(currentFragment);
			} else if (currentFragment instanceof SquareFragment || currentFragment instanceof RecommendFragment) {
				TopicListUpdater.updateTopicsInList(currentFragment.adapter, currentFragment.topics, currentFragment.chatRooms, currentFragment.extraItems);
			}
		}

		// Runs on every resume so currentFragment is found again and its list is refreshed if it
		// can load more.
		selectTopicTab(currentPage);

		updateCommentCount(MainActivity.getCommentCount());
		// Snapshot of the city that onCityChanged compares against later.
		city = CityManager.getInstance().getUserSelectedCity();

		applyPendingMainState();

		// A pending tab index of 0 or more is applied 300 ms later; switchToTab resets it to -1 so
		// it is applied once.
		if (MainActivity.pendingCommunityTab >= 0) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					switchToTab(MainActivity.pendingCommunityTab);
				}
			}, 300);
		}

		if (needOpenAddTopic) {
			// The flag is cleared before the login check, so the request is dropped if the user is
			// still logged out.
			needOpenAddTopic = false;
			if (AppUtils.isLoggedIn()) {
				openAddTopic();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationDispatcher.getInstance().unregister(NotificationMessage.TYPE_NEARBY_REDPACKET, this);
		NotificationDispatcher.getInstance().unregister(NotificationMessage.TYPE_FOLLOW_POST, this);
	}

	@Override
	public void onNotification(final NotificationMessage msg) {
		// Dispatch goes by the extras type; a message without extras is ignored.
		if (msg != null) {
			PushNotifyExtras extras = msg.getExtras();
			if (extras == null) {
				return;
			}
			switch (extras.getType()) {
			case NotificationMessage.TYPE_NEARBY_REDPACKET:
				// The flag is read and cleared at once by updateTitleImage.
				hasRedPacketUnread = true;
				updateTitleImage();
				break;
			case NotificationMessage.TYPE_FOLLOW_POST:
				showAttentionRedPacket();
				break;
			}
		}
	}

	private void showAttentionRedPacket() {
		// The attention page's source type is its title position, so the circle icon lands on the
		// attention title.
		int sourceType = attentionFragment.getSourceType();
		pagerIndicator.setTitleImage(sourceType, R.drawable.icon_circle_s);
		((AttentionFragment) attentionFragment).setLoginClicked(true);
	}

	public void updateRedPacketTitle() {
		// Resource id 0 clears the image on the attention title.
		int sourceType = attentionFragment.getSourceType();
		pagerIndicator.setTitleImage(sourceType, 0);
	}

	public void updateTitleImage() {
		// Stays -1 when there is no nearby page, so the indicator is passed -1 as the title
		// position.
		int nearbyId = -1;
		if (nearbyFragment != null) {
			nearbyId = getNearbyTabIndex();
		}

		// The red-packet image is shown once and the flag is cleared, so the next call without a
		// new notification removes the image.
		if (hasRedPacketUnread) {
			hasRedPacketUnread = false;
			pagerIndicator.setTitleImage(nearbyId, R.drawable.rp_nearby_title);
		} else {
			pagerIndicator.setTitleImage(nearbyId, 0);
		}
	}

	private void initViewPager(View view, boolean force) {
		// Builds the pages only on first use or when forced by a city change; force true discards
		// the old page list and adapter.
		if (viewPager == null || pageFragments == null || force) {
			viewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
			pagerIndicator = (SimpleViewPagerIndicator) view.findViewById(R.id.pagerIndicator);
			pagerIndicator.setViewPager(viewPager);
			pagerIndicator.setParams(getResources().getDimensionPixelSize(R.dimen.text_xxl), AppUtils.getColorSafe(R.color.white), AppUtils.getColorSafe(R.color.title_unselected), getResources().getDimensionPixelSize(R.dimen.space_4x));
			pageFragments = new ArrayList<Fragment>();

			AppConfig config = BusOnlineApp.getAppConfig();
			// defaultpage 1 puts the nearby page at position 1 and the square page at 2; otherwise
			// square is at 1 and nearby at 2. For example, with defaultpage 1 the square page is
			// built as SquareFragment(TAB_NEARBY) and added third, at index 2.
			if (CityManager.getInstance().getUserSelectedCity().defaultpage == 1) {
				attentionFragment = new AttentionFragment(TAB_ATTENTION, TopicHeaderView.HEADER_TYPE.SQU_LIST);
				// In a restricted city the third slot is a NearbyFragment and the two titles come
				// from AppConfig; otherwise it is a RecommendFragment, the titles are the city
				// name and the country title, and the square page uses the all-city header.
				if (AppUtils.isCommunityCityRestricted()) {
					pagerIndicator.setTitles(new String[] { getString(R.string.attention), config.getCommunity_home_second_title(), config.getCommunity_home_first_title() });

					squareFragment = new SquareFragment(TAB_NEARBY, TopicHeaderView.HEADER_TYPE.SQU_LIST);
					nearbyFragment = NearbyFragment.newInstance(TAB_SQUARE);
				} else {
					pagerIndicator.setTitles(new String[] { getString(R.string.attention), CityManager.getInstance().getUserSelectedCity().name, getString(R.string.community_title_country) });
					squareFragment = new SquareFragment(TAB_NEARBY, TopicHeaderView.HEADER_TYPE.ALLCITY_LIST);
					nearbyFragment = new RecommendFragment(TAB_SQUARE);
				}

				pageFragments.add(attentionFragment);
				pageFragments.add(nearbyFragment);
				pageFragments.add(squareFragment);
			} else {
				attentionFragment = new AttentionFragment(TAB_ATTENTION, TopicHeaderView.HEADER_TYPE.SQU_LIST);
				if (AppUtils.isCommunityCityRestricted()) {
					pagerIndicator.setTitles(new String[] { getString(R.string.attention), config.getCommunity_home_first_title(), config.getCommunity_home_second_title() });
					squareFragment = new SquareFragment(TAB_SQUARE, TopicHeaderView.HEADER_TYPE.SQU_LIST);
					nearbyFragment = NearbyFragment.newInstance(TAB_NEARBY);
				} else {
					pagerIndicator.setTitles(new String[] { getString(R.string.attention), getString(R.string.community_title_country), CityManager.getInstance().getUserSelectedCity().name });
					squareFragment = new SquareFragment(TAB_SQUARE, TopicHeaderView.HEADER_TYPE.ALLCITY_LIST);
					nearbyFragment = new RecommendFragment(TAB_NEARBY);
				}

				pageFragments.add(attentionFragment);
				pageFragments.add(squareFragment);
				pageFragments.add(nearbyFragment);
			}

			// Only the square page gets a scroll listener here.
			squareFragment.setScrollListener(squareScrollListener);

			viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), pageFragments));
			// Keeps one page on each side of the current one; with three pages, the page two
			// positions away from the current one can have its view destroyed.
			viewPager.setOffscreenPageLimit(1);
			// The old listener is removed first so a forced rebuild does not leave two listeners
			// that would each run selectTopicTab.
			if (pageChangeListener != null) {
				viewPager.removeOnPageChangeListener(pageChangeListener);
			}
			pageChangeListener = new MyPageChangeListener();
			viewPager.addOnPageChangeListener(pageChangeListener);
			// Every rebuild starts on the middle position.
			viewPager.setCurrentItem(TAB_SQUARE);

			// A stored unread red-packet count restores the nearby badge after a rebuild.
			if (PrefUtils.getInt("unread_num_redpacket", 0) > 0) {
				hasRedPacketUnread = true;
				updateTitleImage();
			}
		}
	}

	/**
	 * Acts only when the selected city differs from the snapshot. With pendingReset true the pages
	 * are rebuilt now and the next onResume reloads them; with false only the snapshot changes,
	 * since initViewPager without force keeps the built pages.
	 */
	public void onCityChanged(boolean pendingReset) {
		if (!CityManager.getInstance().isUserSelectedCity(city)) {
			this.pendingCityReset = pendingReset;
			city = CityManager.getInstance().getUserSelectedCity();

			initViewPager(rootView, pendingReset);
		}
	}

	public boolean isCurrentTabActive() {
		// True only while the nearby page is the visible item.
		return nearbyFragment != null && viewPager != null && (getNearbyTabIndex() == viewPager.getCurrentItem());
	}

	private int getNearbyTabIndex() {
		// Because source type equals position, the value found here is the nearby page's ViewPager
		// position; it stays -1 with no nearby page.
		int index = -1;
		if (nearbyFragment != null) {
			if (nearbyFragment instanceof RecommendFragment) {
				index = ((RecommendFragment) nearbyFragment).getSourceType();
			} else if (nearbyFragment instanceof NearbyFragment) {
				index = ((NearbyFragment) nearbyFragment).getIndex();
			}
		}
		return index;
	}

	private void applyPendingMainState() {
		// Does nothing without a MainActivity instance; each flag is cleared before it is acted
		// on, so each is applied once.
		MainActivity activity = MainActivity.mainInstance;
		if (activity != null) {
			activity.updateRedpacketVisibility("community");

			if (skipPageSelect) {
				skipPageSelect = false;
				viewPager.setCurrentItem(getNearbyTabIndex());
			}
			if (pendingMainTabSwitch) {
				pendingMainTabSwitch = false;
				activity.toggleRedpacketPanel(false);
			}
		}
	}

	public void onTabRefreshed() {
	}

	private boolean selectTopicTab(int index) {
		// Finds the page whose source type is index and stops at the first match.
		for (Fragment fragment : pageFragments) {
			if (fragment instanceof TopicListFragment && ((TopicListFragment) fragment).getSourceType() == index) {
				currentFragment = (TopicListFragment) fragment;
				break;
			}
		}

		// If the loop found no match, currentFragment still holds the previous page, so it is
		// cleared here rather than left pointing at another page.
		if (currentFragment != null && currentFragment.getSourceType() != index) {
			currentFragment = null;
		}

		currentPage = index;

		// A list that can load more is reset to its first page and pulled to refresh.
		if (currentFragment != null && currentFragment.canLoadMore) {
			currentFragment.resetPaging();
			UiHelper.startRefresh((PullToRefreshBase) currentFragment.pullListView);
		}

		if (index == TAB_ATTENTION && attentionFragment != null && attentionFragment instanceof AttentionFragment) {
			((AttentionFragment) attentionFragment).refreshLoginState();
			// The attention page refreshes only when its flag was set and it cannot load more,
			// since the branch above already refreshed it in the other case.
			if (((AttentionFragment) attentionFragment).clearRefreshFlag() && !attentionFragment.canLoadMore) {
				UiHelper.startRefresh((PullToRefreshBase) attentionFragment.pullListView);
			}
		}
		return true;
	}

	private void openMessages() {
		// Stops when the login check fails; otherwise the messages screen is chosen by the
		// private_msg_using_im config, where 1 picks MyMessageActivityNew.
		if (!AppUtils.checkLoginOrGoLogin(getContext())) {
			return;
		}

		boolean usingIM = BusOnlineApp.getAppConfig().getPrivate_msg_using_im() == 1;
		Class<?> cls = usingIM ? MyMessageActivityNew.class : MyMessageActivity.class;
		AppUtils.startActivityOf(getActivity(), cls);
	}

	private void openAddTopic() {
		// Request code 1003 is the one onActivityResult handles.
		startActivityForResult(new Intent(getActivity(), CommunityAddTopicActivity.class), 1003);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			openMessages();
			break;
		case R.id.actionbar_right:
			// When logged out the flag is set in addition to launching the compose screen, so the
			// next onResume opens it once more if the user has logged in.
			if (!AppUtils.isLoggedIn()) {
				needOpenAddTopic = true;
			}
			openAddTopic();
			break;
		case R.id.new_msg:
			// Tapping the banner hides and tags it, zeroes the stored unread comment count,
			// refreshes the badge in MainActivity, then opens the new-comment list.
			newMsgView.setVisibility(View.GONE);
			newMsgView.setTag("reset");

			PrefUtils.putInt("unread_num_comment", 0);

			if (getActivity() != null) {
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).refreshCommentBadge();
				}

				Intent i = new Intent(getActivity(), CommentListActivity.class);
				i.putExtra("intent_isnewcomment", true);
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}

	public void updateCommentCount(CommentCount commentCount) {
		// The banner text is rewritten only when it is hidden or the count changed: two calls with
		// count 3 render once. A count of 0 hides it and resets lastCommentCount, so the next
		// positive count renders again.
		if (commentCount != null && newMsgView != null) {
			long count = commentCount.getComment();
			if (count > 0) {
				if (newMsgView.getVisibility() == View.GONE || lastCommentCount != count) {
					newMsgView.setVisibility(View.VISIBLE);
					String msgCount = getString(R.string.new_msg, count);
					newMsgView.setText(msgCount);
					lastCommentCount = count;

					// The position of this character in the formatted text splits it into two text
					// sizes, 18 and 14 scaled by screen density.
					int pos = msgCount.indexOf("条");
					UiHelper.applyTwoSizeSpans(newMsgView, pos, 18 * DensityUtil.getDensity(), 14 * DensityUtil.getDensity());
				}
			} else {
				lastCommentCount = 0;
				newMsgView.setVisibility(View.GONE);
			}
		}
		// The message badge is updated even when the banner is missing or skipped.
		updateMessageBadge(commentCount);
	}

	private void updateMessageBadge(CommentCount commentCount) {
		if (commentCount == null) {
			return;
		}
		// pmShow wins over pmTotal: pmShow 150 shows "99+", pmShow 7 shows "7", and pmShow 0 with
		// pmTotal 4 shows only the hint dot.
		if (commentCount.getPmShow() > 99) {
			msgHintView.setVisibility(View.GONE);
			msgNumView.setVisibility(View.VISIBLE);
			msgNumView.setText("99+");
		} else if (commentCount.getPmShow() > 0) {
			msgHintView.setVisibility(View.GONE);
			msgNumView.setVisibility(View.VISIBLE);
			msgNumView.setText(commentCount.getPmShow() + "");
		} else if (commentCount.getPmTotal() > 0) {
			msgHintView.setVisibility(View.VISIBLE);
			msgNumView.setVisibility(View.GONE);
		} else {
			msgHintView.setVisibility(View.GONE);
			msgNumView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 1003 result with RESULT_OK is handled, and any exception from it is printed.
		switch (requestCode) {
		case 1003:
			if (resultCode == Activity.RESULT_OK) {
				try {
					handleAddTopicResult(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	public void handleAddTopicResult(Intent data) {
		if (viewPager == null) { return; }

		// Moves to the middle position unless the current page already has the TAB_SQUARE source
		// type.
		if (currentFragment == null || currentFragment.getSourceType() != TAB_SQUARE) {
			viewPager.setCurrentItem(TAB_SQUARE);
		}

		try {
			// The new topic is inserted locally only when the square page sits at TAB_SQUARE; a
			// missing Intent throws inside this try and is printed.
			Topic topic = (Topic) data.getSerializableExtra("topicData");
			if (topic != null) {
				if (squareFragment.getSourceType() == TAB_SQUARE) {
					((SquareFragment) squareFragment).addLocalTopic(topic);
				} else if (getNearbyTabIndex() == TAB_SQUARE) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshCurrentList() {
		try {
			// When there is no current list, currentPage decides the fallback: the square list, or
			// the NearbyFragment at its position.
			if (currentFragment == null || currentFragment.pullListView == null) {
				if (currentPage == squareFragment.getSourceType()) {
					if (squareFragment != null && squareFragment.pullListView != null) {
						squareFragment.pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						UiHelper.startRefreshWithMode(squareFragment.pullListView, true);
					}
				} else if (currentPage == getNearbyTabIndex()) {
					Fragment fragment = nearbyFragment;
					if (fragment != null && fragment instanceof NearbyFragment) {
						((NearbyFragment) fragment).refreshCurrentPage();
					}
				}
			} else if (currentFragment instanceof SquareFragment || currentFragment instanceof HotFragment || currentFragment instanceof AttentionFragment) {
				// The pull mode is set to PULL_FROM_START before refreshing so the list reloads
				// from the top.
				currentFragment.pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				UiHelper.startRefreshWithMode(currentFragment.pullListView, true);
			}

			// After any refresh, the layout is scrolled back to the banner if it is showing.
			scrollToHeaderIfNeeded();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound to the main looper; message 0 shows the indicator again if it was hidden, and onResume
	 * also posts the delayed tab switch on it.
	 */
	private Handler		uiHandler				= new Handler(Looper.getMainLooper()) {
													@Override
													public void handleMessage(Message msg) {
														switch (msg.what) {
														case 0:
															if (pagerIndicator != null && pagerIndicator.getVisibility() != View.VISIBLE) {
																pagerIndicator.setVisibility(View.VISIBLE);
															}
															break;
														}
														super.handleMessage(msg);
													}
												};
	/**
	 * Last visible list position recorded when a touch scroll begins on the square page.
	 */
	private int							lastAttentionScrollPos	= -1;
	private AbsListView.OnScrollListener	squareScrollListener	= new AbsListView.OnScrollListener() {
																@Override
																public void onScrollStateChanged(AbsListView view, int scrollState) {
																	// Acts only while the square page is the visible
																	// item.
																	if (viewPager.getCurrentItem() == squareFragment.getSourceType()) {
																		switch (scrollState) {
																		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
																			lastAttentionScrollPos = view.getLastVisiblePosition();
																			break;
																		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
																			break;
																		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
																			break;
																		}
																	}
																}

																@Override
																public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
																		int totalItemCount) {
																	// Reaching the first item while the square page is
																	// visible scrolls the layout back to its header.
																	if (viewPager.getCurrentItem() == squareFragment.getSourceType() && firstVisibleItem == 0) {
																		scrollToHeaderIfNeeded();
																	} 
																}
															};

	/**
	 * Same handling as the square listener, for the nearby page's position.
	 */
	private int							lastNearbyScrollPos		= -1;
	private AbsListView.OnScrollListener	nearbyScrollListener	= new AbsListView.OnScrollListener() {
																@Override
																public void onScrollStateChanged(AbsListView view, int scrollState) {
																	if (viewPager.getCurrentItem() == getNearbyTabIndex()) {
																		switch (scrollState) {
																		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
																			lastNearbyScrollPos = view.getLastVisiblePosition();
																			break;
																		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
																			break;
																		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
																			break;
																		}
																	}
																}

																@Override
																public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
																		int totalItemCount) {
																	if (viewPager.getCurrentItem() == getNearbyTabIndex() && firstVisibleItem == 0) {
																		scrollToHeaderIfNeeded();
																	}
																}
															};

	private void scrollToHeaderIfNeeded() {
		// Only when the comment banner is showing, after 100 ms, the layout is scrolled by minus
		// maxScrollY, moving it back toward the top by its full scroll range.
		if (newMsgView != null && newMsgView.getVisibility() != View.GONE) {
			scrollLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollLayout.scrollBy(0, (0 - scrollLayout.maxScrollY));
				}
			}, 100);
		}
	}

	public void showUserGuide() {
		try {
			// The guide opens only for a city with a community and while the stored guide flag is
			// still false; exceptions are printed.
			if (CityManager.getInstance().getUserSelectedCity().hasCommunity()) {
				if (!PrefUtils.getBoolean("guide_write_community", false)) {
					startActivity(new Intent(getActivity(), UserGuideSecondActivity.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void switchToTab(int page) {
		// Cleared first, so even the early return below consumes the pending tab.
		MainActivity.pendingCommunityTab = -1;

		if (viewPager == null) { return; }

		int pos = -1;
		// Page 0 always maps to the square page's position and any other page to the nearby
		// page's: with defaultpage 1 page 0 gives TAB_NEARBY, where the square page sits.
		if (page == 0) {
			if (CityManager.getInstance().getUserSelectedCity().defaultpage == 1) {
				pos = TAB_NEARBY;
			} else {
				pos = TAB_SQUARE;
			}
		} else {
			if (CityManager.getInstance().getUserSelectedCity().defaultpage == 1) {
				pos = TAB_SQUARE;
			} else {
				pos = TAB_NEARBY;
			}
		}

		// Choosing the tab already shown resets and refreshes its list instead of moving the
		// pager.
		if (pos == currentPage) {
			if (currentFragment != null) {
				currentFragment.resetPaging();
				UiHelper.startRefresh((PullToRefreshBase) currentFragment.pullListView);
			}
		} else {
			// When the target position holds the square page it becomes currentFragment, and
			// canLoadMore is set so the selectTopicTab run by onPageSelected resets and refreshes
			// it.
			if (pos == TAB_SQUARE) {
				if (squareFragment.getSourceType() == TAB_SQUARE) {
					currentFragment = squareFragment;
				}
			} else {
				if (squareFragment.getSourceType() == TAB_NEARBY) {
					currentFragment = squareFragment;
				}
			}

			currentFragment.canLoadMore = true;
			viewPager.setCurrentItem(pos);
		}
	}

	public void refreshSquareTopics() {
		// Only the square page at TAB_SQUARE is refreshed.
		if (squareFragment != null && squareFragment.getSourceType() == TAB_SQUARE) {
			squareFragment.refreshAdapter();
		} else if (nearbyFragment != null) {
		}
	}

	/**
	 * Every callback clears skipPageSelect; a selection also moves the indicator highlight,
	 * resolves the page through selectTopicTab and applies pending MainActivity state, while
	 * scrolling passes the offset to the indicator.
	 */
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			skipPageSelect = false;
			pagerIndicator.changeTitleSelectedState(position);
			selectTopicTab(position);
			applyPendingMainState();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			skipPageSelect = false;
			pagerIndicator.scroll(position, positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			skipPageSelect = false;
		}
	}
}
