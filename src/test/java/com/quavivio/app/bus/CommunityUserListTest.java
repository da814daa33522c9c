/*
 * One user finds another by name from the community page's add-attention screen and follows them
 * there. The follow is checked both by its toast and by the server's follow list, read through
 * request1036. The receivers' screen is started straight from an intent. It must show the followed
 * user, start GMChatActivity with that user as the serialised userData extra, and filter by name,
 * showing no rows for a name that does not match.
 */
package com.quavivio.app.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavivio.app.bus.activity.AddAttentionActivity;
import com.quavivio.app.bus.activity.CommunityMyPageActivity;
import com.quavivio.app.bus.activity.GMChatActivity;
import com.quavivio.app.bus.activity.ReceiverListActivity;
import com.quavivio.app.bus.adapter.ConversationListAdapter;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.bean.Users;
import com.quavivio.app.bus.service.BusOnlineAPIClient;
import com.quavivio.app.bus.widget.TopicHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** People found by name from one's page and followed there; the receivers' list holds those one follows and opens a chat. */
@RunWith(RobolectricTestRunner.class)
public class CommunityUserListTest {

    @Test
    public void aUserFoundByNameAndFollowedIsAReceiverToChatWith() throws Exception {
        ActivityController<? extends Activity> main = AccountSteps.launch();
        AccountSteps.logIn(main, "13700000601");
        // ITEM_COMMUNITY is the position in the mine tab's list that starts the community page,
        // and main is paused as Android would pause it.
        shadowOf(MineTab.mineList(main.get())).performItemClick(ConversationListAdapter.ITEM_COMMUNITY);
        main.pause();
        CommunityMyPageActivity page = AccountSteps.open(CommunityMyPageActivity.class, CommunitySteps.next(main.get())).get();
        AccountSteps.tap(page.findViewById(R.id.rightView));
        AddAttentionActivity add = AccountSteps.open(AddAttentionActivity.class, CommunitySteps.next(page)).get();
        AccountSteps.type(add, R.id.search_editText, "华侨城");
        AccountSteps.idle();
        // Exactly one user must match the search term.
        assertEquals(1, ((ListView) add.findViewById(R.id.search_result_list)).getAdapter().getCount());
        View row = CommunitySteps.findIn(add, "华侨城阿May");
        // Climbs from the name's view to its TopicHeaderView row, so that this row's follow flag
        // is the one tapped.
        while (!(row instanceof TopicHeaderView)) {
            row = (View) row.getParent();
        }
        AccountSteps.tap(row.findViewById(R.id.poster_flag));
        AccountSteps.idle();
        assertEquals(add.getString(R.string.attention_success), ShadowToast.getTextOfLatestToast());
        // The first page of up to 15 follows, whose first entry must be the followed user with uid
        // 20003.
        Users follows = (Users) new BusOnlineAPIClient(RuntimeEnvironment.getApplication())
                .request1036(0, "0", BusOnlineApp.user.getTicket(), 0, "0", 15).data;
        assertEquals("20003", follows.getUsers().get(0).getUid());

        // Nothing in the app opens the receivers' list; it is opened as the manifest declares it.
        ReceiverListActivity receivers = AccountSteps.open(ReceiverListActivity.class,
                new Intent(main.get(), ReceiverListActivity.class)).get();
        ListView list = ((PullToRefreshListView) receivers.findViewById(R.id.user_list)).getRefreshableView();
        assertEquals("华侨城阿May", CommunitySteps.text(receivers.findViewById(R.id.poster_name)));
        // A pull-to-refresh list puts header rows first, so the first user row sits at the header
        // count.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent chat = CommunitySteps.next(receivers);
        assertEquals(GMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("20003", ((User) chat.getSerializableExtra("userData")).getUid());
        ListView found = (ListView) receivers.findViewById(R.id.search_result_list);
        AccountSteps.type(receivers, R.id.search_editText, "小林");
        AccountSteps.idle();
        // A name that matches nobody still shows the search list, only empty.
        assertTrue(found.isShown());
        assertEquals(0, found.getAdapter().getCount());
        AccountSteps.type(receivers, R.id.search_editText, "阿May");
        AccountSteps.idle();
        assertEquals(1, found.getAdapter().getCount());
    }
}
