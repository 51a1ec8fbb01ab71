/*
 * Shows the pending requests to join a family and lets the user accept or reject each one.
 * onResume starts a pull refresh. onRefreshStart fetches the whole list into mApplyListResult, and
 * the inline adapter draws each FamilyApply from that shared result. The pass and refuse buttons
 * mark the row as requesting and send the choice through requestHandleApply. Its callback finds
 * the application again by id, writes the server outcome into its status and redraws. Tapping a
 * row opens the applicant's user zone.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.data.FamilyApply;
import com.welnotix.android.cloudapi.result.FamilyApplyListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.live.LevelSpanUtils;

public class FamilyApplyListActivity extends BaseSlideClosableActivity implements ZrcListView.OnRefreshStartListener {

    /**
     * Reads mApplyListResult directly, so every change to that field or to an application's status
     * must be followed by notifyDataSetChanged, as setApplyRquestStatus and the refresh callback
     * do.
     */
    private BaseAdapter mApplyListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null result, a null list or an empty list all give zero rows, which lets the list
            // widget show its empty text.
            if (mApplyListResult != null) {
                if (mApplyListResult.getDataList() != null) {
                    if (mApplyListResult.getDataList().size() == 0 ) {
                        return 0;
                    } else {
                        return mApplyListResult.getDataList().size();
                    }
                } else {
                    return 0;
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return mApplyListResult.getDataList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // View holder pattern: a new row is inflated once and its child views are cached in
            // the row's tag, so recycled rows skip findViewById.
            if (convertView==null) {
                holder = new ViewHolder();
                convertView =  View.inflate(FamilyApplyListActivity.this,
                        R.layout.layout_family_apply_item,null);
                holder.findViews(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FamilyApply apply = (FamilyApply) mApplyListResult
                    .getDataList().get(position);
            ImageUtils.loadImage(holder.memberPic, apply.getApplyerPic(),
                    DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40),
                    R.drawable.default_user_bg);
            // The level badge is derived from the applicant's total coin spend, then narrowed from
            // long to int for LevelSpanUtils.
            long level = LevelUtils.userLevelOf(
                    apply.getFinance().getCoinSpendTotal()).getLevel();
            LevelSpanUtils.setLevelText(getApplicationContext(),
                    holder.memberLevel, (int) (level),
                    DisplayUtils.dpToPx(14));
            holder.memberName.setText(apply.getNickName());

            // Every branch sets all three views, because a recycled row still carries the
            // visibility left by the application it showed before. Only unhandled applications
            // (status 3) show the buttons. Pass (2), refuse (1) and requesting (10) each show a
            // status text, and any other value shows the error text.
            if (apply.getStatus() == UNHANDLE_TYPE) {
                holder.passButton.setVisibility(View.VISIBLE);
                holder.refuseButton.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.INVISIBLE);
            } else if (apply.getStatus() == HANDLE_PASS_TYPE) {
                holder.passButton.setVisibility(View.INVISIBLE);
                holder.refuseButton.setVisibility(View.INVISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText
                        .setText(getString(R.string.handle_pass_family_apply_text));
            } else if (apply.getStatus() == HANDLE_REFUSE_TYPE) {
                holder.passButton.setVisibility(View.INVISIBLE);
                holder.refuseButton.setVisibility(View.INVISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText
                        .setText(getString(R.string.handle_refuse_family_apply_text));
            } else if (apply.getStatus() == HANDLE_REQUESTING) {
                holder.passButton.setVisibility(View.INVISIBLE);
                holder.refuseButton.setVisibility(View.INVISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText
                        .setText(getString(R.string.requesting_handle_apply_text));
            } else {
                holder.passButton.setVisibility(View.INVISIBLE);
                holder.refuseButton.setVisibility(View.INVISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText
                        .setText(getString(R.string.handle_family_apply_mistake_text));
            }

            holder.passButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the row requesting makes the next redraw hide both buttons while the
                    // call is in flight.
                    setApplyRquestStatus(position, HANDLE_REQUESTING);
                    // Only the pass or refuse type is sent to the server. The callback rewrites
                    // the row now holding this application with the server outcome, or puts it
                    // back to unhandled on failure.
                    requestHandleApply(apply.getApplyId(), HANDLE_PASS_TYPE, position);
                    return;
                }
            });

            holder.refuseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setApplyRquestStatus(position, HANDLE_REQUESTING);
                    requestHandleApply(apply.getApplyId(), HANDLE_REFUSE_TYPE, position);
                    return;
                }
            });

            // The whole row opens the applicant's user zone, passing the nickname, user id and
            // picture URL as extras.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (apply != null) {
                        Intent intent = new Intent(FamilyApplyListActivity.this,
                                UserZoneActivity.class);
                        intent.putExtra("from_user_name",
                                apply.getNickName());
                        intent.putExtra("from_user_id",
                                apply.getXyUserId());
                        intent.putExtra("from_user_pic_url",
                                apply.getApplyerPic());

                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            private ImageView memberPic;
            private TextView memberLevel;
            private TextView memberName;
            private Button passButton;
            private Button refuseButton;
            private TextView statusText;

            public final void findViews(View view){
                memberPic = (ImageView)view. findViewById(R.id.family_member_pic);
                memberLevel = (TextView)view. findViewById(R.id.family_member_level);
                memberName = (TextView)view. findViewById(R.id.family_member_name);
                passButton = (Button)view. findViewById(R.id.id_handle_pass_btn);
                refuseButton = (Button)view.  findViewById(R.id.id_handle_refuse_btn);
                statusText = (TextView)view.  findViewById(R.id.id_apply_status_txt);
            }
        }
    };

    /**
     * Last list fetched by onRefreshStart, null until the first successful refresh; the adapter,
     * indexOfApply and setApplyRquestStatus all read it.
     */
    FamilyApplyListResult mApplyListResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_family_apply_list_view);

        // The family_id extra is stored in mUserId; without the extra it stays 0.
        mUserId = getIntent().getLongExtra("family_id", 0);

        mListView = (ZrcListView)findViewById(R.id.apply_list);
        mListView.getStateTipsView().setEmptyText(getString(R.string.no_family_apply_data_text));
        mListView.getStateTipsView().setLoadingText((getString(R.string.rquesting_family_apply_list_text)));
        mListView.getStateTipsView().setFailText((getString(R.string.fail_to_request_family_apply_text)));
        mListView.setOnRefreshStartListener(this);
        mListView.setAdapter(mApplyListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A toast is shown only when the user is logged out and a nonzero id was passed; every
        // other case, including logged out with id 0, refreshes the list.
        if (!UserUtils.isLoggedIn() && mUserId != 0) {
            PromptUtils.showToast(R.string.load_data_fail_notice);
        } else {
            mListView.refresh();
        }
    }

    /**
     * The callbacks look the application up again by id instead of reusing a row index, because a
     * refresh may replace or reorder mApplyListResult while the request runs; if the application
     * is gone they change nothing.
     */
    final void requestHandleApply(final String applyId, final  int type, final int position) {
        FamilyAPI.handleFamilyApply(UserUtils.getAccessToken(), applyId, type).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                int current = indexOfApply(applyId);
                if (current >= 0) {
                    setApplyRquestStatus(current, type);
                }
            }
            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure the row goes back to unhandled (3), so its pass and refuse buttons
                // show again.
                PromptUtils.showToast(R.string.load_data_fail_notice);
                int current = indexOfApply(applyId);
                if (current >= 0) {
                    setApplyRquestStatus(current, UNHANDLE_TYPE);
                }
            }
        });
    }

    /**
     * Linear search by application id using null-safe TextUtils.equals. For example, applications
     * A, B, C searched for B give 1. Returns -1 when no list is loaded or the id is absent.
     */
    private int indexOfApply(String applyId) {
        if (mApplyListResult == null || mApplyListResult.getDataList() == null) {
            return -1;
        }
        for (int i = 0; i < mApplyListResult.getDataList().size(); i++) {
            if (TextUtils.equals(applyId, ((FamilyApply) mApplyListResult.getDataList().get(i)).getApplyId())) {
                return i;
            }
        }
        return -1;
    }

    final void setApplyRquestStatus(int position, int status) {
        // Positions past the end of the list are ignored, but the adapter is notified either way
        // so the list redraws.
        if (position < mApplyListResult.getDataList().size()) {
            ((FamilyApply) mApplyListResult.getDataList().get(position)).setStatus(status);
        }
        mApplyListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshStart() {
        // Each refresh replaces the whole list in one request, with no paging.
        FamilyAPI.requestFamilyApplyList(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                FamilyApplyListResult listResult = (FamilyApplyListResult) result;
                // A null result keeps the previous list, yet the refresh is still reported as
                // successful.
                if (listResult != null) {
                    mApplyListResult = listResult;
                    mApplyListAdapter.notifyDataSetChanged();
                }
                mListView.setRefreshSuccess();
            }
            @Override
            public void onRequestFailure(BaseResult result) {
                mListView.setRefreshFail();
            }
        });
    }

    /**
     * Status values compared against FamilyApply.getStatus: 1 refuse, 2 pass, 3 unhandled. 1 and 2
     * are also the decision types sent to the server, while 10 is only set locally during a
     * request.
     */
    private static final int HANDLE_REFUSE_TYPE = 1;
    private static final int HANDLE_PASS_TYPE = 2;
    private static final int HANDLE_REQUESTING = 10;
    private static final int UNHANDLE_TYPE = 3;

    private static final int KEY_SIZE = 20;
    private static final int KEY_PAGE = 1;

    private ZrcListView mListView;
    private long mUserId;
}
