/*
 * Shows the user's task list with cursor-based paging. onCreate registers the activity as a
 * RequestService callback, and onDestroy unregisters it. Each onStart shows a progress dialog,
 * resets the cursor, requests the first page, and clears the tab status flag. Pulling up from the
 * end requests the next page using the Readpos cursor from the last response. callback accepts
 * only the matching task-list response, and showTaskList then replaces or appends items depending
 * on loadMode.
 */
package com.quavivio.app.bus.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.adapter.TaskAdapter;
import com.quavivio.app.bus.bean.Readpos;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.TaskItem;
import com.quavivio.app.bus.bean.TaskList;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.PrefUtils;
import com.quavivio.app.bus.widget.DividerItemDecoration;
import com.quavivio.app.bus.widget.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class TaskListActivity extends ExActivity implements View.OnClickListener ,RequestService.ResponseCallback{

    private TextView backView,titleView;
    private TextView noDataHint;

    /**
     * loadMode picks the branch in showTaskList: MODE_REFRESH replaces the whole list, and
     * MODE_LOAD_MORE appends to it.
     */
    private static final int MODE_REFRESH = 0;// 下拉刷新
    private static final int MODE_LOAD_MORE = 1;// 加载更多

    //任务列表控件
    private PullToRefreshRecyclerView refreshList;
    private TaskAdapter taskAdapter;
    private ArrayList<TaskItem> taskItems = new ArrayList<TaskItem>();
    /**
     * pointer and lastId together form the paging cursor sent with every request. They are reset
     * to 0 and "0" for the first page and copied from readpos for the next page.
     */
    private double pointer = 0;// 游标
    private String lastId = "0";
    private int pageSize = 15;
    private int loadMode = MODE_REFRESH;
    /**
     * Holds the id returned by the latest getTaskList call; callback compares it with
     * response.messageid so that only the response to that request is shown.
     */
    private int requestId;
    private int pageNum = 1;// 页数,默认第一页

    /**
     * Paging cursor from the most recent response. It is null before the first response arrives or
     * when the server sends none, and in that case a pull-up only stops the spinner.
     */
    private Readpos readpos;

    private RequestService requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = RequestService.getInstance(this);
        requestManager.registerCallback(this);
        setContentView(R.layout.activity_task_list);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible again, so returning from
        // TaskDetailActivity reloads the first page and discards appended pages.
        loadData();
       saveTabStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestManager != null){
            requestManager.unregisterCallback(this);
        }
    }

    private void initViews() {
        backView = (TextView) findViewById(R.id.actionbar_left);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.task_list));

        refreshList = (PullToRefreshRecyclerView) findViewById(R.id.task_list);
        initLoadingLayouts();
        // Only pull-up from the end is enabled, so a first-page refresh comes from onStart rather
        // than from a gesture.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = refreshList.getRefreshableView();
        recyclerView.setLayoutManager(linearLayoutManager);
        taskAdapter = new TaskAdapter(this);
        taskAdapter.setListener(new TaskAdapter.OnTaskClickListener() {
            @Override public void onTaskClick(int position, TaskItem data) {
                openTaskDetail(data);
            }
        });
        recyclerView.setAdapter(taskAdapter);
        DividerItemDecoration decoration = new DividerItemDecoration();
        Drawable drawable = getResources().getDrawable(R.drawable.divider_task_item);
        decoration.setDivider(drawable);
        recyclerView.addItemDecoration(decoration);

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadNextPage();
            }
        });
        noDataHint = (TextView) findViewById(R.id.no_data_hint);
    }

    private void loadData() {
        showProgressDialog();
        resetPaging();
    }

    private void initLoadingLayouts() {
        // The (true, false) proxy configures the header labels and the (false, true) proxy the
        // footer labels. Both get the same loading text and drawable but different pull labels.
        ILoadingLayout startLabels = refreshList.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(AppUtils.getStringSafe(R.string.pull_to_refresh));
        startLabels.setRefreshingLabel(AppUtils.getStringSafe(R.string.loading));
        startLabels.setReleaseLabel(AppUtils.getStringSafe(R.string.release_to_load));
        startLabels.setLoadingDrawable(refreshList.getResources().getDrawable(R.drawable.loading));

        ILoadingLayout endLabels = refreshList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(AppUtils.getStringSafe(R.string.load_more));
        endLabels.setRefreshingLabel(AppUtils.getStringSafe(R.string.loading));
        endLabels.setReleaseLabel(AppUtils.getStringSafe(R.string.release_to_load));
        endLabels.setLoadingDrawable(refreshList.getResources().getDrawable(R.drawable.loading));
    }

    private void openTaskDetail(TaskItem data) {
        Intent intent = new Intent(this,TaskDetailActivity.class);
        intent.putExtra("task_id", data.getTask_id());
        startActivity(intent);
    }

    /**
     * 关闭标签上的状态提示
     */
    private void saveTabStatus() {
        // Writes false to the "show_tb_status" preference each time the list is shown.
        PrefUtils.putBoolean("show_tb_status", false);
    }

    private void resetPaging() {
        pointer = 0;
        lastId = "0";
        loadMode = MODE_REFRESH;
        requestTaskList();
    }

    private void loadNextPage() {
        // With no cursor there is no known next page, so the pull-up spinner is stopped without
        // sending a request.
        if (readpos == null) {
            refreshList.onRefreshComplete();
        } else {
            loadMode = MODE_LOAD_MORE;
            pointer = readpos.getPointer();
            lastId = readpos.getId();
            requestTaskList();
        }
    }

    private void requestTaskList() {
        requestId = requestManager.getTaskList(hashCode(), pointer, lastId, pageSize, pageNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            default: break;
        }
    }

    @Override
    public void callback(Response response) {
        // The progress dialog is dismissed for every response, including ones for other requests
        // that are otherwise ignored below.
        dismissProgressDialog();
        if (response != null) {
            // Error -551 is handled before the requestId check, so it stops the spinner and shows
            // a toast for any request.
            if (response.errcode == -551) { // 网络错误
                refreshList.onRefreshComplete();
                Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else if (requestId == response.messageid && response.requestType == 1128) {
                refreshList.onRefreshComplete();
                if (response.success && response.data != null) {
                    showTaskList((TaskList)response.data);
                } else {
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    // A failed load hides the list and shows the no-data hint only when nothing is
                    // displayed yet; items that are already shown stay visible.
                    if (taskAdapter != null && taskAdapter.getItemCount() == 0) {
                        refreshList.setVisibility(View.GONE);
                        noDataHint.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void showTaskList(TaskList data) {
        // The cursor is updated before the list is checked, so it moves forward even when the
        // response carries no task list.
        readpos = data.getReadpos();
        ArrayList<TaskItem> taskList = data.getTaskList();
        if(taskList != null){
            int size = taskList.size();
            if (loadMode == MODE_REFRESH) {
                taskItems.clear();
                taskItems.addAll(taskList);
                taskAdapter.setTasks(taskItems);
                // For example, a refresh that returns 0 tasks leaves the adapter empty, so the
                // list is hidden and the hint shown; any other count does the opposite.
                if (taskAdapter.getItemCount() == 0) {
                    refreshList.setVisibility(View.GONE);
                    noDataHint.setVisibility(View.VISIBLE);
                } else {
                    refreshList.setVisibility(View.VISIBLE);
                    noDataHint.setVisibility(View.GONE);
                }
            } else {
                // An empty page during load-more keeps the current list and only shows a "no more
                // data" toast.
                if (size == 0) {
                    Toast.makeText(this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                } else {
                    taskItems.addAll(taskList);
                    taskAdapter.setTasks(taskItems);
                }
            }
        }
    }
}
