/*
 * Lists community sections for the user's city and either opens a chosen one or returns it to the
 * caller. The list starts from a per-city cached copy. Pull-down asks RequestService for a fresh
 * list, and pull-up asks for more from the read position in the last response. Responses arrive
 * through callback, which accepts only those matching the last requestId. A refresh replaces the
 * rows and rewrites the cache, a load-more appends them, and an empty load-more page adds a
 * no-more footer. refreshMode records which of these the pending request is.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Section;
import com.quavivio.app.bus.bean.Sections;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.EmptyListFooter;
import com.quavivio.app.bus.util.ListViewUtil;
import com.quavivio.app.bus.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class PlateListActivity extends ExActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RequestService.ResponseCallback {
	public static InputMethodManager inputMethodManager;
	/**
	 * Extra key under which a picked Section is returned to the caller.
	 */
	public static final String RESULT_SECTION = "result_section";
	public static final int SECTION_REQUEST_CODE = 1200;
	private TextView leftBtn;
	private ImageView clearImage;
	private EditText searchEditText;
	private boolean openedFromMain;
	private PullToRefreshListView resultListView;
	private EmptyListFooter emptyViewHelper;
	private SectionAdapter sectionAdapter;

	private Sections sections;
	private RequestService busService;
	/**
	 * messageid of the latest section request; callback ignores responses carrying another id, so
	 * an older reply cannot overwrite newer data.
	 */
	int requestId;
	private View footerView;
	private static final int MODE_REFRESH = 1;
	private static final int MODE_LOAD_MORE = 2;
	/**
	 * Tells callback whether the response replaces or extends the list; each pull listener sets it
	 * right after sending its request.
	 */
	private int refreshMode = MODE_REFRESH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platelist);
		// Read before initViews, which picks the title bar layout from it.
		if (getIntent() != null)
			openedFromMain = getIntent().getBooleanExtra("fromMain", false);
		initViews();
		loadSections();
		initRefresh();
		bindListeners();

		busService = RequestService.getInstance(this);
		// Registered before UiHelper.startRefresh so a response to any request started there
		// reaches callback; onDestroy unregisters it.
		busService.registerCallback(this);

		UiHelper.startRefresh(resultListView);
	}

	private void initViews() {
		leftBtn = (TextView) findViewById(R.id.actionbar_left);
		clearImage = (ImageView) findViewById(R.id.clear_image);
		resultListView = (PullToRefreshListView) findViewById(R.id.search_result_list);
		searchEditText = (EditText) findViewById(R.id.search_editText);
		// From the main screen the bar shows a back icon and the all-sections title. Otherwise it
		// shows a text label and a picker title. The search bar is hidden in both cases.
		if (openedFromMain) {
			leftBtn.setText("");
			leftBtn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.actionbar_back_blue, 0, 0, 0);
			findViewById(R.id.platelist_search_layout).setVisibility(View.GONE);
			((TextView) findViewById(R.id.actionbar_title)).setText(getString(R.string.all_section));
		} else {
			leftBtn.setText("取消");
			leftBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			findViewById(R.id.platelist_search_layout).setVisibility(View.GONE);
			((TextView) findViewById(R.id.actionbar_title)).setText("选择话题");
		}
	}

	private void initRefresh() {
		resultListView.setMode(PullToRefreshBase.Mode.BOTH);
		UiHelper.setupLoadingLabels(resultListView);

		resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts from pointer 0 and id "0", and its reply replaces the
				// list.
				requestSections(0, "0", 0);
				refreshMode = MODE_REFRESH;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up continues from the read position of the last response. With no response
				// or no read position yet, it falls back to a full refresh.
				if (sections != null && sections.getReadpos() != null) {
					requestSections(sections.getReadpos().getPointer(),
							sections.getReadpos().getId(), 0);
					refreshMode = MODE_LOAD_MORE;
				} else {
					requestSections(0, "0", 0);
					refreshMode = MODE_REFRESH;
				}
			}
		});

		// Used by callback to show the no-network hint inside the list when it has nothing to
		// display.
		emptyViewHelper = new EmptyListFooter(this,
				resultListView.getRefreshableView());
	}

	private void loadSections() {
		try {
			// The cache is per city: the selected city code followed by section_list.dat. A
			// missing file and a read error both leave an empty Sections, so the adapter below
			// still gets built.
			Sections sections = (Sections) AppUtils.readObjectFromFile(
					PlateListActivity.this, CityManager.getInstance()
							.getUserSelectedCityCode() + "section_list.dat");
			if(sections != null) {
				this.sections = sections;
			} else {
				this.sections = new Sections();
			}
		} catch (Exception e) {
			// Inside the catch this name refers to the field, because the local declared in the
			// try is out of scope here.
			sections = new Sections();
		}
		// The adapter copies the list into its own, so later changes to sections do not reach it
		// until setSections or appendSections.
		sectionAdapter = new SectionAdapter(this, sections.getSections());
		resultListView.setAdapter(sectionAdapter);
	}

	private void bindListeners() {
		leftBtn.setOnClickListener(this);
		findViewById(R.id.actionbar_right).setVisibility(View.GONE);
		clearImage.setOnClickListener(this);

		// The hardware search or enter key and the IME search, none or done actions all route to
		// search. The text watcher also calls it with the trimmed text on every non-blank edit and
		// toggles the clear icon.
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean dealed = false;
				if (event != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH
								|| keyCode == KeyEvent.KEYCODE_ENTER) {
							String content = searchEditText.getText()
									.toString();
							search(content);
							dealed = true;
						}
					}
				}
				return dealed;
			}
		});

		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean dealed = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_NONE
								|| actionId == EditorInfo.IME_ACTION_DONE) {
							String content = searchEditText.getText()
									.toString();
							search(content);
							dealed = true;
						}
						return dealed;
					}
				});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.toString().trim().length() > 0) {
					clearImage.setVisibility(View.VISIBLE);
					search(s.toString().trim());
				} else {
					clearImage.setVisibility(View.GONE);
				}
			}
		});

		resultListView.setOnItemClickListener(this);
	}

	private void search(String word) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			// position is shifted by the pull-to-refresh header
			Section item = sectionAdapter.getSection(arg2 - 1);
			if (item != null) {
				// From the main screen the section opens in its own screen. Otherwise it is
				// returned under RESULT_SECTION with RESULT_OK and this screen closes.
				if (openedFromMain) {
					Intent detailIntent = new Intent(PlateListActivity.this,
							CommunitySectionActivityNew.class);
					detailIntent.putExtra("sectionData", item);
					AppUtils.startActivitySafe(this, detailIntent);
				} else {
					Intent intent = new Intent();
					intent.putExtra(RESULT_SECTION, item);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void callback(Response response) {
		try {
			// Flag 10000 is the one passed to showEmpty below. So the no-network hint is hidden on
			// the next response, as it is whenever the list already has rows.
			if (emptyViewHelper != null
					&& (10000 == emptyViewHelper.getFlag() || sectionAdapter
							.getCount() > 0)) {
				emptyViewHelper.hide();
			}

			// errcode -551 takes the network-failure path: an empty list shows the no-network
			// hint, while a filled one keeps its rows and shows a toast.
			if (response.errcode == -551) {
				if (sectionAdapter.getCount() == 0) {
					emptyViewHelper.showEmpty(R.drawable.icon_hint_no_net,
							R.string.hint_no_net,
							new int[]{10000});
				} else {
					Toast.makeText(this, R.string.network_error,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Only section-list responses of type 1051 for the latest request are applied.
				if (response.requestType == 1051
						&& requestId == response.messageid) {
					if (response.success) {
						if (response.data != null) {
							Sections sectionData = (Sections) response.data;
							if (sectionData != null) {
								sections = sectionData;
								switch (refreshMode) {
								case MODE_REFRESH:
									// A refresh drops any no-more footer and sets Mode.BOTH again
									// so pull-up works after the end was reached. It then replaces
									// the rows and rewrites the city cache.
									removeFooterView9();
									resultListView.setMode(PullToRefreshBase.Mode.BOTH);
									sectionAdapter.setSections(sectionData.getSections());
									AppUtils.saveCacheFile(PlateListActivity.this,
											CityManager.getInstance().getUserSelectedCityCode() + "section_list.dat", sectionData);
									break;
								case MODE_LOAD_MORE:
									// An empty page marks the end: the list is set to no more data
									// and gets the footer, which getFooterView creates once and
									// reuses.
									if (sectionData.getSections().size() == 0) {
										resultListView.onRefreshComplete();
										ListViewUtil.setNoMoreData(resultListView);
										resultListView.getRefreshableView()
												.addFooterView(getFooterView());
									} else {
										sectionAdapter.appendSections(sectionData.getSections());
									}
									break;
								default:
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {

		} finally {
			// Runs in finally so the refresh indicator stops for the matching request even when
			// handling its data threw.
			if (requestId == response.messageid && resultListView != null) {
				resultListView.onRefreshComplete();
			}
		}
	}

	private void requestSections(double timePointer, String userId, int size) {
		// A null ticket is sent as an empty string, together with the activity's hashCode, the
		// city code, the paging pointer and id, and the size.
		String ticket = getTicket(false, false);
		requestId = busService.getSectionList(hashCode(),
				getTicket(false, false) == null ? "" : ticket,
				CityManager.getInstance().getUserSelectedCityCode(),
				timePointer, userId, size);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		busService.unregisterCallback(this);
	}

	class SectionAdapter extends BaseAdapter {
		/**
		 * Own copy of the rows; setSections, appendSections and prependSections change only this
		 * list.
		 */
		ArrayList<Section> sections = new ArrayList<Section>();
		LayoutInflater inflater = null;

		@Override
		public Object getItem(int pos) {
			return getSection(pos);
		}

		SectionAdapter(Context context, ArrayList<Section> list) {
			if (list != null) {
				sections.addAll(list);
			}
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void clear() {
			sections.clear();
			notifyDataSetChanged();
		}

		public void setSections(ArrayList<Section> list) {
			sections.clear();
			if (list != null) {
				sections.addAll(list);
			}
			notifyDataSetChanged();
		}

		public void prependSections(ArrayList<Section> list) {
			if (list != null) {
				sections.addAll(0, list);
				notifyDataSetChanged();
			}
		}

		public void appendSections(ArrayList<Section> list) {
			if (list != null) {
				sections.addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return sections != null ? sections.size() : 0;
		}

		public Section getSection(int pos) {
			// Bounds-checked so header and footer positions give null instead of throwing.
			return (sections != null && pos >= 0 && pos < sections.size()) ? sections
					.get(pos) : null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_platelist, null);
				holder.nameView = (TextView) view
						.findViewById(R.id.item_platelist_name);
				holder.topicCountView = (TextView) view
						.findViewById(R.id.item_platelist_topicnum);
				holder.imageView = (ImageView) view
						.findViewById(R.id.item_platelist_image);
				// The holder is stored under a keyed tag, the layout id, rather than the plain
				// tag.
				view.setTag(R.layout.item_platelist, holder);
			} else {
				holder = (ViewHolder) view.getTag(R.layout.item_platelist);
			}

			Section item = sections.get(position);
			if (item != null) {
				holder.nameView.setText(item.getName());
				holder.topicCountView
						.setText(String.valueOf(item.getTopic_count()));
				// Rows with an image URL load it through Glide with ic_notify as placeholder and
				// error image; the custom target sets the drawable itself before the default
				// handling.
				if (!AppUtils.isEmptyString(item.getImg())) {
					final ViewHolder holderRef = holder;
					Glide.with(PlateListActivity.this)
							.load(item.getImg())
							.placeholder(R.drawable.ic_notify)
							.error(R.drawable.ic_notify)
							.into(new GlideDrawableImageViewTarget(
							holder.imageView) {
								@Override
								public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
										GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
									if( resource != null) {
										holderRef.imageView.setImageDrawable(resource);
									}
									super.onResourceReady(resource, transition);
								}
							});
				} else {
					// Clearing cancels any Glide load still bound to a recycled view, so a
					// previous row's image cannot arrive on this one.
					Glide.clear(holder.imageView);
					holder.imageView.setImageResource(R.drawable.ic_notify);
				}
			}

			return view;
		}

		private class ViewHolder {
			public TextView nameView;
			public TextView topicCountView;
			public ImageView imageView;
		}
	}

	private View getFooterView() {
		if (footerView == null) {
			footerView = EmptyListFooter.createNoMoreFooter(this);
		}
		return footerView;
	}

	private void removeFooterView9() {
		// Clearing the field makes getFooterView build a new footer after a refresh has removed
		// the old one.
		if (footerView != null) {
			resultListView.getRefreshableView().removeFooterView(footerView);
			footerView = null;
		}
	}

}
