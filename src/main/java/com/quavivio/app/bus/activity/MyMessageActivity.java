/*
 * Lists one summary row per conversation partner from a server request. onCreate builds the list
 * and registers this screen with RequestService. Each onResume sends a fresh list request and
 * stores its id. callback accepts only the response that matches that id and carries a
 * SummaryMsgList, replaces the shared summaries list, and asks the adapter to redraw. The adapter
 * and the row-click handler both read that same list by position. onDestroy unregisters the
 * callback.
 */
package com.quavivio.app.bus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.SummaryMsg;
import com.quavivio.app.bus.bean.SummaryMsgList;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.VRoundImageView;
import com.zenvelia.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Private messages kept by the server (the way without IM): one row for each user the signed-in
 * user has messages with (the latest message, its time, the unread count), asked with request
 * type 1054; a tap opens ChatActivity with that user.
 */
public class MyMessageActivity extends ExFragmentActivity implements View.OnClickListener, RequestService.ResponseCallback {

	/**
	 * Passed as the second long of the request, so each request asks for at most 50 summaries; no
	 * further pages are asked for.
	 */
	private static final long PAGE_SIZE = 50;

	private RequestService requestService;
	/**
	 * Id of the latest list request. Each onResume overwrites it, so a late response to an earlier
	 * request no longer matches and is dropped.
	 */
	private int listRequestId;
	/**
	 * Shared by callback (which fills it) and SummaryAdapter (which reads it). Row position equals
	 * list index, which the click handler relies on.
	 */
	private final List<SummaryMsg> summaries = new ArrayList<SummaryMsg>();
	private SummaryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		leftImage = (ImageView) findViewById(R.id.actionbar_left);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		leftImage.setOnClickListener(this);
		titleView.setText(R.string.my_message);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.msg_hint));
		adapter = new SummaryAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyMessageActivity.this, ChatActivity.class);
				// position indexes summaries directly, which is valid because the adapter draws
				// exactly one row per entry, in order.
				intent.putExtra("userData", summaries.get(position).getUser());
				startActivity(intent);
			}
		});
		requestService = RequestService.getInstance(this);
		// Registered here and removed in onDestroy. The service delivers responses of every
		// request, so callback must filter.
		requestService.registerCallback(this);
	}

	@Override
	protected void onResume() {
		// Asking again on every resume refreshes unread counts when the user comes back from
		// ChatActivity.
		super.onResume();
		// From the newest conversation on, one page.
		listRequestId = requestService.submitTwoLong(hashCode(), AppUtils.getTicket(), 0L, PAGE_SIZE);
	}

	@Override
	protected void onDestroy() {
		requestService.unregisterCallback(this);
		super.onDestroy();
	}

	@Override
	public void callback(Response response) {
		// All four checks must pass: the request type, the id of the latest request, success, and
		// the payload type. Anything else, including failures, leaves the shown list unchanged.
		if (response.requestType == 1054 && response.messageid == listRequestId
				&& response.success && response.data instanceof SummaryMsgList) {
			ArrayList<SummaryMsg> list = ((SummaryMsgList) response.data).getMsgDir();
			// Cleared first so the response replaces the list rather than appending to it. A null
			// list leaves it empty, and the list view then shows its empty hint.
			summaries.clear();
			if (list != null) {
				summaries.addAll(list);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_left) {
			finish();
		}
	}

	/**
	 * Inner class, so it reads the activity's summaries field directly instead of keeping its own
	 * copy.
	 */
	private class SummaryAdapter extends BaseAdapter {

		private final Context context;

		SummaryAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return summaries.size();
		}

		@Override
		public Object getItem(int position) {
			return summaries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no recycled row. Every field below is set on each call,
			// so a reused row keeps nothing from its last item.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_item, parent, false);
			}
			SummaryMsg summary = summaries.get(position);
			User user = summary.getUser();
			((TextView) convertView.findViewById(R.id.senderName)).setText(user.getName());
			((VRoundImageView) convertView.findViewById(R.id.senderIcon)).setUserData(user.getImg(),
					context.getResources().getDimensionPixelSize(R.dimen.head_portrait_big), user.getVtype(),
					context.getResources().getDimensionPixelSize(R.dimen.v_small_size));
			((TextView) convertView.findViewById(R.id.msgSummary)).setText(summary.getContent());
			// The server gives seconds.
			((TextView) convertView.findViewById(R.id.sendTime)).setText(DateUtils.formatMessageTime(summary.getTime() * 1000));
			TextView badge = (TextView) convertView.findViewById(R.id.badgeView);
			int unread = summary.getUnread();
			// The badge shows only when unread is above zero. Counts above 99 are capped as text,
			// for example 7 shows "7" and 150 shows "99+".
			badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			badge.setText(unread > 99 ? "99+" : String.valueOf(unread));
			// Hidden on every row, since this list uses only the count badge.
			convertView.findViewById(R.id.imageViewNotifyFlag).setVisibility(View.GONE);
			return convertView;
		}
	}
}
