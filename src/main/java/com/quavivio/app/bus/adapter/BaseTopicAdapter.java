/*
 * Base for topic list adapters that listens for RequestService responses and undoes the on-screen
 * change when a follow or praise request fails. The constructor registers the instance with the
 * shared RequestService. callback then matches each Response against the stored request ids and
 * request types. On failure it shows a toast and restores user, headerView or topic and
 * contentView. Subclasses supply the list content and can hook onAttentionSuccess. unregister
 * removes the instance from the service when the adapter is discarded.
 */
package com.quavivio.app.bus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.Topic;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.widget.TopicContentView;
import com.quavivio.app.bus.widget.TopicHeaderView;

public abstract class BaseTopicAdapter extends BaseAdapter implements RequestService.ResponseCallback {

    public TopicHeaderView headerView;
    public TopicContentView contentView;
    public User user;
    public Topic topic;
    protected TopicHeaderView.HEADER_TYPE headerType = TopicHeaderView.HEADER_TYPE.SQU_LIST;
    public boolean busy = false;
    public Context context;
    /**
     * Compared with Response.messageid in callback; -1 means no request id has been stored.
     */
    public int attentionRequestId = -1;
    public int praiseRequestId = -1;

    public void setHeaderType(TopicHeaderView.HEADER_TYPE headerType) {
        this.headerType = headerType;
    }

    public TopicHeaderView.HEADER_TYPE getHeaderType() {
        return headerType;
    }

    /**
     * Empty defaults: getCount returns 0 and getView returns null, so a subclass must override
     * these to show any rows.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public RequestService messageService;

    /**
     * Registration happens during construction, so the instance stays a callback of the shared
     * service until unregister is called.
     */
    public BaseTopicAdapter(Context mContext) {
        super();
        this.context = mContext;
        initService(mContext);
    }

    private void initService(Context mContext) {
        messageService = RequestService.getInstance(mContext);
        messageService.registerCallback(this);
    }

    public void unregister() {
        if (messageService != null) {
            messageService.unregisterCallback(this);
        }
    }

    /**
     * A response is handled only if both its messageid and its requestType match. A failed
     * attention request resets listen to 0 and puts back the attention icon on the header button.
     * Any exception, for example from a field that was never set, is printed and not rethrown.
     */
    @Override
    public void callback(Response resp) {
        try {
            if (attentionRequestId == resp.messageid
                    && 1033 == resp.requestType) {
                if (resp.success) {
                    AppUtils.showToast(context.getString(R.string.attention_success));
                    onAttentionSuccess();
                } else {
                    AppUtils.showToast(context.getString(R.string.attention_failed));
                    user.setListen(0);
                    headerView.setRightButtonImg(R.drawable.icon_head_attention);
                }
            } else if (praiseRequestId == resp.messageid
                    && 1034 == resp.requestType) {
                // Cleared before checking success, so a later response with the same id does not
                // toggle the praise a second time.
                praiseRequestId = -1;
                if (!resp.success) {
                    AppUtils.toggleTopicPraise(topic, contentView);
                    AppUtils.handlePraiseError(resp.errcode, topic.getPraise_flag());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hooks with empty bodies for subclasses; onAttentionSuccess runs right after the success
     * toast.
     */
    public void onAttentionSuccess() {
    }

    public void onTopicLoaded() {

    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
