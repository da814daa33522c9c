/*
 * Test login screen: the user types a name and password, or picks a previously used account from a
 * full-screen dialog, and the login request goes through the shared RequestService. The confirm
 * button is enabled only while the name field is non-empty. The callback handles only the login
 * response whose message id matches the id returned by loginUser. On success it saves the user as
 * JSON in preferences, sets it as BusOnlineApp.user, syncs favorites, calls loginIm on a running
 * MainActivity, closes the screen and records the account. Account history lives in the inner_user
 * preferences as numbered name and password keys plus a count, and loadSavedUsers rebuilds the
 * users list from them, newest first.
 */
package com.quavivio.app.bus.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivio.app.bus.BusOnlineApp;
import com.quavivio.app.bus.R;
import com.quavivio.app.bus.bean.FavoriteSyncManager;
import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.bean.User;
import com.quavivio.app.bus.service.RequestService;
import com.quavivio.app.bus.util.AppUtils;
import com.quavivio.app.bus.util.PrefUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc:测试用登录窗体
 */

public class LogInInnerActivity extends ExActivity implements View.OnClickListener,
        RequestService.ResponseCallback {

    // 测试
    private EditText nameInput;
    private EditText codeInput;
    private ImageButton backButton;
    private Button rightButton;
    private TextView confirmView;

    private RequestService Service = null;
    /**
     * Id returned by the latest loginUser call. callback ignores login responses with any other
     * message id, so only the answer to this screen's latest request is handled.
     */
    private int request_ID = 0;
    // 视图
    private Dialog dialog = null;

    private class SavedUser {
        private String name;
        private String password;
    }

    /**
     * In-memory copy of the saved accounts, newest first. loadSavedUsers rebuilds it before the
     * dialog is shown and before saving.
     */
    private List<SavedUser> users = new ArrayList<SavedUser>();

    /**
     * The history is stored in this preference file as user_count plus user_name<i> and
     * user_pwd<i>, for i from 0 to count minus 1.
     */
    private final String PREFS_NAME = "inner_user";
    private final String KEY_COUNT = "user_count";
    private final String KEY_NAME = "user_name";
    private final String KEY_PWD = "user_pwd";
    /**
     * Saved count as last read by getUserCount; the list adapter uses it to find the row that gets
     * the thick divider.
     */
    private int isSaveCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_login);

        Service = RequestService.getInstance(this);
        Service.registerCallback(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        if (Service != null) {
            Service.unregisterCallback(this);
        }
        super.onDestroy();
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        backButton = findViewById(R.id.actionbar_left);
        rightButton = findViewById(R.id.actionbar_right);
        nameInput = findViewById(R.id.login_name);
        codeInput = findViewById(R.id.login_code);
        confirmView = findViewById(R.id.login_confirm);

        // Confirm starts disabled; nameWatcher enables it once a name is typed.
        confirmView.setEnabled(false);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        nameInput.addTextChangedListener(nameWatcher);

        // The right button's colour signals whether any saved account exists: white if so,
        // ground_new if not.
        if (getUserCount() > 0) {
            rightButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            rightButton.setTextColor(getResources().getColor(R.color.ground_new));
        }
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty name disables confirm and dims its text to alpha 178 of 255. The first
            // non-empty change re-enables it at full white, and later edits skip the update
            // because it is already enabled.
            if (nameInput.getText().length() <= 0) {
                confirmView.setEnabled(false);
                confirmView.setTextColor(Color.argb(178, 255, 255, 255));
            } else {
                if (!confirmView.isEnabled()) {
                    confirmView.setEnabled(true);
                    confirmView.setTextColor(Color.rgb(255, 255, 255));
                }
            }
        }
    };

    private void login(String name, String pwd) {
        // Connectivity is checked before the progress dialog is shown, so an offline attempt only
        // shows the network error toast.
        if (AppUtils.isNetworkDisconnected(this)) {
            showToast(getString(R.string.network_error));
            return;
        }
        showProgressDialog(R.string.login_ongoing_text);
        // hashCode() tags the request as coming from this activity; callback matches the returned
        // id.
        request_ID = Service.loginUser(hashCode(), name, pwd, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;

            case R.id.actionbar_right:
                // With no history, only a toast is shown and no dialog opens.
                if (getUserCount() > 0) {
                    showUserListDialog();
                } else {
                    showToast("不在历史登录账号！");
                }
                break;
            case R.id.login_confirm:
                // Both the enabled state and the name length are checked, because fillUserFields
                // calls this handler directly; the password may be empty.
                if (confirmView.isEnabled()) {
                    String name = nameInput.getText().toString();
                    String passWord = codeInput.getText().toString();
                    if (name.length() > 0) {
                        login(name, passWord);
                    }
                }
                break;

            // Close button inside the history dialog, wired to this activity in
            // showUserListDialog.
            case R.id.actionbar_left_list:
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    private void showToast(String value) {
        Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callback(Response response) {
        // The progress dialog is dismissed for every response, before the request type and id are
        // checked.
        dismissProgressDialog();
        if (response.requestType == 1067) {
            if (request_ID != response.messageid)
                return;
            // A success flag without user data also counts as a failure.
            if ((response.data == null) || !response.success) {
                showToast("登录失败，请重试");
            } else {

                User current_user = (User) response.data;
                Gson gson = new Gson();
                // The user is stored as JSON under user_info, user_phone is overwritten, and then
                // the user becomes the app-wide current user.
                String json = gson.toJson(current_user, User.class);
                PrefUtils.putString("user_info", json);
                PrefUtils.putString("user_phone", "");
                synchronized (BusOnlineApp.user) {
                    BusOnlineApp.user = current_user;
                }
                // Once the user is set, favorites are synced and the running MainActivity, if
                // there is one, is asked to loginIm.
                FavoriteSyncManager.getInstance().syncFavorites(true);
                if (MainActivity.mainInstance != null) {
                    MainActivity.mainInstance.loginIm();
                }
                // finish only schedules the close, so the input fields can still be read when
                // saveUser runs after it.
                finish();
                showToast("登录成功");
                // 保存已经登录的账号
                saveUser(nameInput.getText().toString(), codeInput.getText().toString());
            }
        }
    }

    // 弹出窗体
    @SuppressLint("InflateParams")
    private void showUserListDialog() {

        // A new dialog is created each time the list is opened; after show its window is set to
        // match the parent in both width and height.
        dialog = new Dialog(this, R.style.MyDialogStyle);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_test_user_list, null);

        dialog.setContentView(view);
        dialog.show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        // Reloads the history so the list reflects the current preferences, newest account first.
        loadSavedUsers();
        ListView listView = view.findViewById(R.id.listView_uers);
        ImageButton closeButton = view.findViewById(R.id.actionbar_left_list);

        closeButton.setOnClickListener(this);

        UserListAdapter listAdapter = new UserListAdapter();
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Guarded lookup. A tapped account fills the fields and immediately attempts
                // login, and the dialog is closed in either case.
                if (position < users.size()) {
                    SavedUser user = (SavedUser) users.get(position);
                    fillUserFields(user);
                }
                dialog.dismiss();
                dialog = null;
            }
        });
    }

    // 视图数据适配
    class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // getItem and getItemId return fixed values; rows are bound straight from users.
            return users.size();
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

            UserViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new UserViewHolder();
                convertView = LayoutInflater.from(LogInInnerActivity.this).inflate(
                        R.layout.innner_user_layout, null);
                viewHolder.divider = (View) convertView.findViewById(R.id.lineView);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
                // The holder is stored under a keyed tag, with the row layout id as the key.
                convertView.setTag(R.layout.innner_user_layout, viewHolder);
            } else {
                viewHolder = (UserViewHolder) convertView
                        .getTag(R.layout.innner_user_layout);
            }
            if (position < users.size()) {
                viewHolder.nameView.setText(users.get(position).name);
            }

            // The row at index isSaveCount minus 1 gets a thick line_height10 divider without
            // margins; every other row gets a thin line_height1 divider inset by space_4x on both
            // sides. With three saved accounts, row 2 gets the thick divider. New layout params
            // are set on every bind because rows are recycled.
            if (isSaveCount > 0 && position == (isSaveCount - 1)) {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.line_height10));
                params1.setMargins(0, 0, 0, 0);
                viewHolder.divider.setLayoutParams(params1);
            } else {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.line_height1));
                int margin = getResources().getDimensionPixelSize(R.dimen.space_4x);
                param.setMargins(margin, 0, margin, 0);
                viewHolder.divider.setLayoutParams(param);
            }
            return convertView;
        }
    }

    class UserViewHolder {
        private TextView nameView;
        private View divider;
    }

    // 历史登录账号处理(保存)
    private void saveUser(String name, String pwd) {

        // Reloads users from preferences so the duplicate check sees every stored name.
        loadSavedUsers();
        boolean isHaveName = false;
        // 遍历判断是否已经登录过
        for (int i = 0; i < users.size(); i++) {
            String saveName = users.get(i).name;
            // Names are compared with exact equals. An account already present is not saved again,
            // and its stored password is left unchanged.
            if (saveName.equals(name)) {
                isHaveName = true;
                break;
            }
        }
        // 不存在则，保存到本地
        if (!isHaveName) {
            // The new account is written at index count and the count is raised afterwards, each
            // with its own synchronous commit. For example, with two saved accounts it goes into
            // user_name2 and user_pwd2, and the count becomes 3.
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            int count = settings.getInt(KEY_COUNT, 0);
            settings.edit().putString(KEY_NAME + count, name).commit();
            settings.edit().putString(KEY_PWD + count, pwd).commit();
            settings.edit().putInt(KEY_COUNT, count + 1).commit();

            // The first saved account turns the right button white, matching what initViews shows
            // when history exists.
            if (count == 0) {
                rightButton.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    // 历史登录账号处理(获取)
    private int getUserCount() {
        // Returns the stored count plus the current size of users, and refreshes isSaveCount as a
        // side effect. Callers only test whether the result is above zero.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        isSaveCount = settings.getInt(KEY_COUNT, 0);
        return isSaveCount + users.size();
    }

    // 加载本地保存的账号
    private void loadSavedUsers() {
        // 重新加载，避免重复打开列表时账号重复
        users.clear();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        int count = settings.getInt(KEY_COUNT, 0);
        // Inserting each entry at the front reverses the storage order. With count 3, users ends
        // up as entries 2, 1, 0. A missing name key falls back to the placeholder text.
        for (int i = 0; i < count; i++) {
            SavedUser savedUser = new SavedUser();
            savedUser.name = settings.getString(KEY_NAME + i, "不存在");
            savedUser.password = settings.getString(KEY_PWD + i, "");
            // 最新登录的账号倒序排序
            users.add(0, savedUser);
        }
    }

    /**
     * Setting the name also fires nameWatcher. Confirm is then enabled explicitly and onClick is
     * called, so the chosen account logs in without another tap.
     */
    private void fillUserFields(SavedUser currentUser) {
        if (currentUser != null) {
            nameInput.setText(currentUser.name);
            codeInput.setText(currentUser.password);
            confirmView.setEnabled(true);
            onClick(confirmView);
        }
    }

}
