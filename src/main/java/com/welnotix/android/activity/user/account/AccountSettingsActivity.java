/*
 * Lists the accounts cached on the device and lets the user switch, add or delete them, or log
 * out. onResume reloads the list from Cache and leaves edit mode. The adapter reads mLoginInfoList
 * and isEdit directly. Tapping another account in normal mode sends a LOGIN_BY_CACHE command and
 * shows a loading prompt; the result comes back through onLoginFinish, registered in the command
 * map. In edit mode, tapping another account asks whether to delete it and writes the shortened
 * list back to Cache. The footer opens login to add an account, and the logout button confirms
 * before sending LOGOUT to the user-system module.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.activity.base.TextAction;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 多账号设置
 */
public class AccountSettingsActivity extends BaseSlideClosableActivity implements View.OnClickListener {
    private ListView mListView;
    /**
     * Loaded from Cache in onResume and may be null; the adapter and the click handler both check
     * for null.
     */
    private List<LoginInfo> mLoginInfoList;
    private TextAction mSearchAction;
    /**
     * Toggled by the action-bar text action and reset to false on every resume. It decides whether
     * a row tap logs in or deletes, and whether delete icons show.
     */
    private boolean isEdit;
    /** 通过点击列表项进行登录的账号 */
    private LoginInfo mSelectedAccount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        mListView = (ListView) findViewById(R.id.account_list_view);
        // The footer is added before setAdapter, which older ListView versions require. Its
        // position equals the list size, so it is never a valid index into mLoginInfoList.
        mListView.addFooterView(View.inflate(this, R.layout.add_account, null));
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A footer tap opens login in add-account mode and clears mSelectedAccount, so a
                // later AUTH_CODE_ERROR won't prefill a stale username.
                if (AppUtils.isListPositionHeaderOrFooter(mListView, position)) {
                    Intent intent = new Intent(AccountSettingsActivity.this, LoginActivity.class);
                    intent.putExtra("is_add_account", true);
                    startActivity(intent);
                    mSelectedAccount = null;
                } else {
                    if (mLoginInfoList != null && mLoginInfoList.size() > position) {
                        LoginInfo loginInfo = mLoginInfoList.get(position);
                        if (loginInfo != null && !isEdit) {
                            // Tapping the account already logged in does nothing; only other
                            // accounts start a cached login.
                            if (loginInfo.getUserInfoResult().getData().getId() != UserUtils.getUserId()) {
                                PromptUtils.showLoading(AccountSettingsActivity.this, R.string.doing_login);
                                CommandCenter.getInstance().execute(new Command(CommandID.LOGIN_BY_CACHE, loginInfo));
                                // Remembered so onLoginFinish can prefill this username if the
                                // login then needs an auth code.
                                mSelectedAccount = loginInfo;
                            }
                        } else if (isEdit && loginInfo.getUserInfoResult().getData().getId() != UserUtils.getUserId()) {
                           showDeleteDialog(loginInfo);
                        }
                    }
                }
            }
        });
        findViewById(R.id.txt_account_logout).setOnClickListener(this);
        // The label switches between "编辑" and "完成" as edit mode toggles, and the action is shown
        // only when more than one account is cached.
        mSearchAction = getActionBarController().addTextAction("编辑");
        mSearchAction.setOnActionClickListener(new OnActionClickListener() {
            @Override
            public void onClick(Action action) {
                isEdit = !isEdit;
                mSearchAction.setText(isEdit ? "完成" : "编辑");
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showDeleteDialog(final LoginInfo loginInfo) {
        StandardDialog standardDialog = new StandardDialog(this);
        standardDialog.setConfirmText("删除");
        standardDialog.setMainContentText("是否确定删除该账号");
        standardDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persists the whole reduced list back to Cache, and hides the edit action once
                // one account or none remains, using the same rule as onResume.
                mLoginInfoList.remove(loginInfo);
                Cache.setLoginInfos(mLoginInfoList);
                if (mLoginInfoList.size() > 1) {
                    mSearchAction.setShown(true);
                } else {
                    mSearchAction.setShown(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        standardDialog.show();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Commands are bound to the public methods below by name, so renaming either method makes
        // this registration throw NoSuchMethodException.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .register(CommandID.LOGOUT, "onLogout");
    }

    /**
     * 响应{@link CommandID#LOGIN_FINISHED}。
     *
     * @param result 登录结果。
     */
    public void onLoginFinish(CommonResult result) {
        // FREEZE_USER is handled like success: the list is refreshed and the screen closes.
        if (result.getResultCode() == ResultCode.SUCCESS || result.getResultCode() == ResultCode.FREEZE_USER) {
            mAdapter.notifyDataSetChanged();
            finish();
        } else {
            // The generic failure toast is skipped when the result carries a UserInfoResult or
            // when AppUtils.handleResultCode returns true for the code.
            if (!(result.getData() instanceof UserInfoResult) && !AppUtils.handleResultCode(result.getResultCode().getCode())) {
                PromptUtils.showToast(R.string.login_fail);
            }
            // A wrong username or password goes to handleInvalidLogin. An auth-code error reopens
            // login asking for a code, prefilled with the tapped account's username.
            if (result.getResultCode() == ResultCode.ERROR_USERNAME_OR_PASSWORD) {
                UserUtils.handleInvalidLogin();
            } else if (result.getResultCode() == ResultCode.AUTH_CODE_ERROR) {
                PromptUtils.showToast(R.string.login_too_frequent);
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("need_auth", true);
                intent.putExtra("is_add_account", true);
                if (mSelectedAccount != null) {
                    intent.putExtra("with_user_name", mSelectedAccount.getUserName());
                }
                startActivity(intent);
            }
        }
        // The loading prompt is dismissed on every path, including after finish has been called.
        PromptUtils.dismissLoading();
    }

    /**
     * 响应{@link CommandID#LOGOUT}。
     */
    public void onLogout() {
        mAdapter.notifyDataSetChanged();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Edit mode is reset each time the screen comes back, for example after adding an account.
        isEdit = false;
        mSearchAction.setText("编辑");
        // The list is reloaded so that accounts added through LoginActivity appear.
        mLoginInfoList = Cache.getLoginInfos();
        if (mLoginInfoList != null && mLoginInfoList.size() > 1) {
            mSearchAction.setShown(true);
        } else {
            mSearchAction.setShown(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_account_logout:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {
        StandardDialog standardDialog = new StandardDialog(this);
        standardDialog.setConfirmText(R.string.logout);
        standardDialog.setMainContentText(R.string.exit_confirm);
        standardDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserUtils.logout();
                // Logs out locally, then sends LOGOUT to the USER_SYSTEM module; onLogout is
                // registered for the same command ID.
                CommandCenter.getInstance().executeInModule(new Command(CommandID.LOGOUT), ModuleID.USER_SYSTEM);
            }
        });
        standardDialog.show();
    }
    private BaseAdapter mAdapter = new BaseAdapter() {


        @Override
        public int getCount() {
            // A null list gives 0 rows, so getView only runs once the list has loaded.
            return mLoginInfoList != null ? mLoginInfoList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by position in mLoginInfoList, so getItem and getItemId return
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs once
            // per row view.
            if (convertView == null) {
                convertView = View.inflate(AccountSettingsActivity.this, R.layout.account_info_list_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            UserInfo userInfo = mLoginInfoList.get(position).getUserInfoResult().getData();
            int logoWidth = DisplayUtils.dpToPx(40);
            ImageUtils.loadImage(viewHolder.headImage, userInfo.getPicUrl(), logoWidth, logoWidth, R.drawable.default_user_bg);
            viewHolder.nickNameText.setText(userInfo.getNickName());
            // Shows the cute number when it is positive, otherwise the user id; for example, cute
            // number 0 and id 12345 shows "用户号：12345".
            viewHolder.idText.setText("用户号：" + (userInfo.getCuteNum() > 0 ? userInfo.getCuteNum() : userInfo.getId()));
            // The check mark marks the logged-in account. The delete icon appears only in edit
            // mode and never on that account.
            viewHolder.checkImage.setVisibility(userInfo.getId() == UserUtils.getUserId() ? View.VISIBLE : View.INVISIBLE);
            viewHolder.deleteImage.setVisibility(!isEdit || userInfo.getId() == UserUtils.getUserId() ? View.GONE : View.VISIBLE);
            return convertView;
        }
    };

    /**
     * Holds the child views of one row so getView can fill them without looking them up again.
     */
    private class ViewHolder {
        private ImageView headImage;
        private TextView nickNameText;
        private TextView idText;
        private ImageView checkImage;
        private ImageView deleteImage;

        public ViewHolder(View view) {
            headImage = (ImageView) view.findViewById(R.id.img_account_item_head);
            nickNameText = (TextView) view.findViewById(R.id.txt_account_item_nick_name);
            idText = (TextView) view.findViewById(R.id.txt_account_item_id);
            checkImage = (ImageView) view.findViewById(R.id.img_account_item_check);
            deleteImage = (ImageView) view.findViewById(R.id.img_account_item_delete);
        }
    }
}
