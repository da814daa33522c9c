/*
 * Shows the selected city's hot topics, in an adapter chosen by the city's newfold setting. A
 * first page calls getHotTopics with a limit of 200 and keeps the id in idsRequestId; later pages
 * call getTopicsByIds with idsParam, built from ids when empty. Cached data is read in onCreate
 * and rewritten in onDataReceived, in a file named by city code and user id.
 */
package com.quavivio.app.bus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavivio.app.bus.adapter.TopicMixedAdapter;
import com.quavivio.app.bus.adapter.TopicContentAdapter;
import com.quavivio.app.bus.util.LogUtil;
import com.quavivio.app.bus.util.CityManager;
import com.quavivio.app.bus.util.AppUtils;

public class HotFragment extends OrderedTopicListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCache(getCacheFileName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullListView.getRefreshableView().setDividerHeight(1);
        // A nonzero newfold picks TopicMixedAdapter and 0 picks TopicContentAdapter; bindTopics
        // and prepareData make the same choice.
        if (CityManager.getInstance().getUserSelectedCity().newfold != 0) {
            adapter = new TopicMixedAdapter(getActivity(), topics);
        } else {
            adapter = new TopicContentAdapter(getActivity(), topics);
        }
        setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loadPage(int index) {
        if (responseCenter != null) {
            String userCityCode = CityManager.getInstance().getUserSelectedCityCode();
            // canLoadMore stays false while this request is outstanding.
            canLoadMore = false;

            // A later page needs both a lastId other than "0" and a nonzero pointer; otherwise
            // paging is reset and the hot list is asked for again from the start.
            if (!"0".equals(lastId) && pointer != 0) {
                if (idsParam != null && idsParam.length() > 0) {
                    topicsRequestId = responseCenter.getTopicsByIds(hashCode(), AppUtils.getTicket(), userCityCode, idsParam);
                } else if (ids != null && ids.size() > 0) {
                    idsParam = joinIds(ids);
                    topicsRequestId = responseCenter.getTopicsByIds(hashCode(), AppUtils.getTicket(), userCityCode, idsParam);
                } else {
                    idsRequestId = responseCenter.getHotTopics(hashCode(), AppUtils.getTicket(), userCityCode, "0", pointer, lastId, 200);
                }
            } else {
                resetPaging();
                idsRequestId = responseCenter.getHotTopics(hashCode(), AppUtils.getTicket(), userCityCode, "0", pointer, lastId, 200);
            }
        } else {
            // Without responseCenter the pull spinner is stopped so it does not spin forever.
            pullListView.onRefreshComplete();
            LogUtil.log("mServiceAdapter.isServiceReady()=false");
        }
    }

    @Override
    public void bindTopics(Object data) {
        if (getActivity() == null || getActivity().isFinishing()) { return; }
        if (adapter == null) {
            if (CityManager.getInstance().getUserSelectedCity().newfold != 0) {
                adapter = new TopicMixedAdapter(getActivity(), topics);
            } else {
                adapter = new TopicContentAdapter(getActivity(), topics);
            }
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadCache(String fileName) {
        // The argument is ignored and the current city and user name the file, so each city and
        // user pair has its own cache.
        super.loadCache(getCacheFileName());
    }

    public String getCacheFileName() {
        // For example city code "310000" and uid "42" give "310000_42_hot_topics.dat".
        return CityManager.getInstance().getUserSelectedCityCode() + "_" + AppUtils.getUid2() + "_hot_topics.dat";
    }

    @Override
    public void onDataReceived(Object data) {
        // Data is written to the cache file only when loadState is 0 and data is not null.
        if (loadState == 0 && data != null) {
            AppUtils.saveCacheFile(context, getCacheFileName(), data);
        }
    }

    @Override
    public void prepareData() {
        if (CityManager.getInstance().getUserSelectedCity().newfold != 0) {
            adapter = new TopicMixedAdapter(getActivity(), topics);
        } else {
            adapter = new TopicContentAdapter(getActivity(), topics);
        }
        setAdapter(adapter);
    }
}
