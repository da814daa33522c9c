/*
 * Lists the chat rooms for the user's selected city in a two-column grid and opens GMChatActivity
 * for the tapped room. onCreate registers with RequestService before sending the list request. The
 * reply returns through callback, where it is matched by roomListRequestId and request type 1130
 * and then handed to the adapter. Pull-to-refresh is disabled, so the list loads once each time
 * the activity is created.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.ChatRoomAdapter;
import com.quavivio.app.bus.bean.ChatRoomItem;
import com.quavivio.app.bus.bean.ChatroomList;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.widget.PullToRefreshRecyclerView;
import com.quavivio.app.bus.widget.SpaceItemDecoration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import net.goome.im.chat.GMConstant;

public class ChatroomListActivity extends ExActivity implements View.OnClickListener,
    RequestService.ResponseCallback {
  private PullToRefreshRecyclerView roomListView;
  private ChatRoomAdapter roomAdapter;
  private RequestService service;
  private TextView backButton;
  private TextView titleView;

  /**
   * Id of the pending room-list request; callback ignores replies carrying any other messageid.
   */
  private int roomListRequestId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    service = RequestService.getInstance(this);
    service.registerCallback(this);

    setContentView(R.layout.activity_chatroom_list);
    initViews();
    requestRoomList();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Without unregistering, the shared service would keep calling back into this destroyed
    // activity.
    if (service != null) service.unregisterCallback(this);
  }

  /**
   * Initiate screen's views
   */
  private void initViews() {
    backButton = (TextView) findViewById(R.id.actionbar_left);
    backButton.setOnClickListener(this);

    titleView = (TextView) findViewById(R.id.actionbar_title);
    titleView.setText(getString(R.string.room_list));

    roomListView = (PullToRefreshRecyclerView) findViewById(R.id.rv_room_list);
    // Refresh is turned off, so requestRoomList in onCreate is the only load.
    roomListView.setMode(PullToRefreshBase.Mode.DISABLED);
    GridLayoutManager manager = new GridLayoutManager(this, 2);
    roomListView.getRefreshableView().setLayoutManager(manager);

    roomAdapter = new ChatRoomAdapter(this);
    // The item width is set on the adapter before it is attached to the list.
    updateItemWidth();
    roomAdapter.setListener(new ChatRoomAdapter.ItemClickListener() {

      @Override
      public void onItemClick(int pos, ChatRoomItem item) {
        openChatRoom(item);
      }
    });
    SpaceItemDecoration c = new SpaceItemDecoration(this);
    roomListView.getRefreshableView().addItemDecoration(c);
    roomListView.getRefreshableView().setAdapter(roomAdapter);
  }

  /**
   * The room id is passed under the "userId" extra. Only rooms that map to CHATROOM get need_join
   * set to true.
   */
  private void openChatRoom(ChatRoomItem item) {
    Intent intent = new Intent(this, GMChatActivity.class);
    String userId = String.valueOf(item.getId());
    GMConstant.ConversationType chatType = toConversationType(item.getMode());
    intent.putExtra("userId", userId);
    intent.putExtra("chatType", chatType);
    if (chatType == GMConstant.ConversationType.CHATROOM) {
      intent.putExtra("need_join", true);
    }
    startActivity(intent);
  }

  /**
   * NORMAL mode maps to CHATROOM; CLASSIC mode and any unknown mode both fall back to CLASSICROOM.
   */
  private GMConstant.ConversationType toConversationType(int mode) {
    if (mode == GMConstant.ChatroomMode.NORMAL.getValue()) {
      return GMConstant.ConversationType.CHATROOM;
    } else if (mode == GMConstant.ChatroomMode.CLASSIC.getValue()) {
      return GMConstant.ConversationType.CLASSICROOM;
    }
    return GMConstant.ConversationType.CLASSICROOM;
  }

  private void updateItemWidth() {
    int width = BusOnlineApp.sWidth;
    // When the screen width is not yet known (0 or less), the adapter keeps its own default width.
    if (width > 0) {
      // The two columns share the screen width minus one 6dp space. For example, a 1080 px screen
      // with an 18 px space gives (1080 - 18) / 2 = 531 px per item.
      int width1 =
          (width - getResources().getDimensionPixelOffset(R.dimen.space_6dp))
              / 2;
      roomAdapter.setWidth(width1);
    }
  }

  private void requestRoomList() {
    showProgressDialog();
    String userCity = CityManager.getInstance().getUserSelectedCityCode();
    roomListRequestId = service.getChatroomList(hashCode(), userCity, 0.0, "", 15);
  }

  @Override
  public void callback(Response response) {
    if (response == null) return;
    // A network error is handled only when it belongs to this screen's request.
    if (response.errcode == -551 && roomListRequestId == response.messageid) {// network error
      dismissProgressDialog();
      Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
    } else if (roomListRequestId == response.messageid
        && response.requestType == 1130) {
      dismissProgressDialog();
      // A failed reply and a reply with no data both show the network-error toast.
      if (response.success && response.data != null) {
        showRooms((ChatroomList) response.data);
      } else {
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void showRooms(ChatroomList data) {
    ArrayList<ChatRoomItem> list = data.getChatrooms();
    // A null room list leaves the adapter's current items unchanged.
    if (list != null) {
      roomAdapter.setItems(list);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.actionbar_left:
        this.finish();
        break;
    }
  }
}
