/*
 * Shows the allocation list of one red packet passed in through the intent extra, and lets the
 * user load more allocations by pulling up at the end of the list. onCreate reads the packet,
 * starts a chatroom member lookup, builds the list and then registers with RequestService. Each
 * pull-up requests 15 entries after the packet's read pointer, and callback merges the matching
 * reply into the held RedPacketInfo before refreshing the adapter. The chatroom member result
 * comes back through an SDK callback and reaches the adapter through the handler.
 */
package com.quavivio.app.redpacket.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.activity.ExActivity;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.UiHelper;
import com.quavivio.app.redpacket.util.RedPacketDetailAdapter;
import com.quavivio.app.redpacket.util.RedPacketInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.goome.im.GMError;
import net.goome.im.GMValueCallBack;
import net.goome.im.chat.GMChatRoomManager;
import net.goome.im.chat.GMChatroomMemberInfo;
import net.goome.im.chat.GMClient;
import net.goome.im.chat.GMConstant;

public class DetailRedPacketActivity extends ExActivity implements View.OnClickListener, RequestService.ResponseCallback {
    public static final String EXTRA_REDPACKET_INFO = "extra_redpacket_info";

    private RedPacketInfo redPacketInfo = null;
    private RequestService requestService = null;
    private RedPacketDetailAdapter adapter = null;
    private PullToRefreshListView listView;
    /**
     * Id returned by the last requestAllocList call, which callback compares with
     * Response.messageid to pick out this screen's reply; it is -1 before any pull-up.
     */
    private int pendingRequestId = -1;
    /**
     * Total allocation count sent with every page request. initViews sets it once from alloc_num
     * when more pages exist; otherwise it stays 0.
     */
    private int allocCount = 0;
    /**
     * Written by the chatroom SDK callback and read by both the handler and initViews.
     */
    private GMChatroomMemberInfo chatroomMemberInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_redpacket);
        // Without the extra, redPacketInfo stays null: no member lookup runs, paging is disabled
        // and the adapter is built with null.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_REDPACKET_INFO)) {
            redPacketInfo = (RedPacketInfo) getIntent().getSerializableExtra(EXTRA_REDPACKET_INFO);
        }
        // This runs before initViews, so the adapter usually does not exist yet. The member is
        // handed over either by initViews, if it is already set, or by MSG_LOAD_MEMBER later.
        loadChatroomMember();
        initViews();
        requestService = RequestService.getInstance(this);
        // Registered only after the views exist, because callback uses listView.
        requestService.registerCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adapter != null) {
            // Auto-scroll starts on every onStart and stops in onStop, so it only runs while the
            // screen is visible.
            adapter.startAutoScroll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopAutoScroll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestService != null) {
            requestService.unregisterCallback(this);
            requestService = null;
        }
        redPacketInfo = null;
        if (adapter != null) {
            adapter.stopAutoScroll();
            adapter = null;
        }
        // Drops any queued MSG_LOAD_MEMBER so that the handler does no work after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private static final int MSG_LOAD_MEMBER = 0;
    /**
     * Created on the thread that builds the activity, so messages are handled on the main thread,
     * where the adapter can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_MEMBER:
                    if (adapter != null) {
                        adapter.setChatroomMember(chatroomMemberInfo);
                    }
                    break;
            }
        }
    };


    private void loadChatroomMember() {
        // Only classic chat rooms have member info to load; the group id and the user id strings
        // are parsed into longs for the SDK.
        if (redPacketInfo != null && redPacketInfo.getExtend_item() != null && redPacketInfo.getExtend_item().getChat_type() == GMConstant.ConversationType.CLASSICROOM.getValue() ) {
            GMChatRoomManager chatroomManager = GMClient.getInstance().chatroomManager();
            long chatroomId = Long.valueOf(redPacketInfo.getExtend_item().getGroupid());
            long uid = Long.valueOf(BusOnlineApp.getUser().getUid());
            if (chatroomManager != null) {
                chatroomManager.getChatroomMemberInfo(chatroomId, uid, new GMValueCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        setMemberInfo((GMChatroomMemberInfo)obj);
                    }

                    @Override
                    public void onError(GMError error) {

                    }

                    public void setMemberInfo(GMChatroomMemberInfo memberInfo) {
                        chatroomMemberInfo = memberInfo;
                        // The SDK callback may arrive off the main thread, so the adapter is
                        // updated through the handler rather than directly.
                        handler.sendEmptyMessage(MSG_LOAD_MEMBER);
                    }
                });
            }
        }
    }


    private void initViews() {
        findViewById(R.id.detailRedPacketActionBar).setBackgroundColor(getResources().getColor(R.color.redpacket_red));
        ImageView actionBackIcon = (ImageView) findViewById(R.id.actionbar_left);
        actionBackIcon.setImageResource(R.drawable.back_rp);
        actionBackIcon.setOnClickListener(this);
        TextView actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionBarTitle.setTextColor(getResources().getColor(R.color.rp_detail_title));
        actionBarTitle.setText(R.string.redpacket_detail);

        listView = (PullToRefreshListView) findViewById(R.id.listViewContentAlloc);
        listView.setOnRefreshListener(refreshListener);
        // Paging is offered only for packets of more than 15 parts. With every allocation already
        // loaded (e.g. 20 of 20) the list is fixed, while 15 of 20 enables pulling from the end.
        if (redPacketInfo != null && redPacketInfo.getPacket_num() > 15) {
            if (redPacketInfo.getAlloc_infos().size() >= redPacketInfo.getAlloc_num()) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                // allocCount is still 0 on first set-up, so alloc_num is captured once and reused
                // for every later page request.
                if (allocCount == 0) {
                    allocCount = redPacketInfo.getAlloc_num();
                }
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        UiHelper.setupLoadingLabels(listView);
        adapter = new RedPacketDetailAdapter(this, redPacketInfo);
        // Covers the case where the member lookup finished before the adapter existed.
        if (chatroomMemberInfo != null) {
            adapter.setChatroomMember(chatroomMemberInfo);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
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
    }

    @Override
    public void callback(Response response) {
        if (response != null) {
            // Only the response to this screen's latest request completes the pull-to-refresh,
            // shows a network error toast or is merged.
            if (pendingRequestId == response.messageid) {
                listView.onRefreshComplete();
                // The refresh indicator closes before the outcome is checked. Error code -551 gets
                // the network error toast; any other failed, empty or non-RedPacketInfo reply gets
                // the leave_group_error toast.
                if (response.errcode == -551) {
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                } else if (response.success && response.data != null && response.data instanceof RedPacketInfo) {
                    onRedPacketLoaded((RedPacketInfo) response.data);
                } else {
                    Toast.makeText(this, R.string.leave_group_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void onRedPacketLoaded(RedPacketInfo redPacketInfo) {
        if (redPacketInfo != null) {
            // When a packet is already held, the page's read position replaces the old one and its
            // allocations are appended, and an empty page ends paging. When none is held, the
            // loaded packet is taken whole.
            if (this.redPacketInfo != null) {
                this.redPacketInfo.setReadpos(redPacketInfo.getReadpos());
                if (redPacketInfo.getAlloc_infos() != null && redPacketInfo.getAlloc_infos().size() > 0) {
                    this.redPacketInfo.getAlloc_infos().addAll(redPacketInfo.getAlloc_infos());
                } else {
                    Toast.makeText(DetailRedPacketActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            } else {
                this.redPacketInfo = redPacketInfo;
            }
            // A packet with at most 15 allocations fits in one page, so paging is turned off
            // whatever the branch above decided.
            if (this.redPacketInfo.getAlloc_num() <= 15) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (redPacketInfo != null) {
                // A packet with no read position sends pointer 0.
                double pointer = 0;
                if (redPacketInfo.getReadpos() != null) {
                    pointer = redPacketInfo.getReadpos().getPointer();
                }
                // Each pull-up asks for 15 allocations after the pointer and stores the returned
                // id, so callback accepts only the reply to this latest request.
                pendingRequestId = requestService.requestAllocList(hashCode(), AppUtils.getTicket(), redPacketInfo.getRedpacket_id(), pointer, 15, null, null, null, allocCount);
            }
        }
    };
}
