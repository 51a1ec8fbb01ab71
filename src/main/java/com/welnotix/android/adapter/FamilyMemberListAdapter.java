/*
 * Shows the members of one family in a list, grouped under headings for the top leader, the other
 * leaders and the ordinary members, and lets a viewer with family privilege manage a member by
 * long press. setMemberListResult must supply the data first; getView reads that list, and the
 * kick and privilege callbacks edit the same list in place, update the cached family info and the
 * cached member list, and then call notifyDataSetChanged to redraw. A short tap on a row opens
 * that member's user zone. The familyId given at construction keys the cached member list and must
 * match the viewer's own family before any management is offered.
 */
package com.welnotix.android.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FamilyMemberData;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyMemberListResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;

/**
 * getListResult hands back the same memberListResult object that the management callbacks edit, so
 * whatever holds it sees every removal and reordering.
 */
public class FamilyMemberListAdapter extends BaseListAdapter {
    Context context;
    /**
     * Ordered member list. getView expects the leaderTag 1 row first, then the leaderTag 2 rows,
     * then everyone else, and places its headings from that order.
     */
    FamilyMemberListResult memberListResult;
    /**
     * Family shown by this adapter. It is the suffix of the member-list cache key and is compared
     * with the viewer's family before management options appear.
     */
    long familyId;

    public FamilyMemberListAdapter(Context context, long familyId) {
        this.context = context;
        this.familyId = familyId;
    }

    /**
     * Only stores the reference and does not call notifyDataSetChanged, so the caller must refresh
     * the list after setting new data.
     */
    public final void setMemberListResult(FamilyMemberListResult memberListResult) {
        this.memberListResult = memberListResult;
    }

    @Override
    public int getCount() {
        // Returning 0 while no result is set means getView is not asked for rows, which matters
        // because getView reads memberListResult without a null check.
        return memberListResult == null ? 0 : memberListResult.getDataList().size();
    }

    @Override
    public Object getItem(int i) {
        // getItem does not expose rows; each row's member is read straight from memberListResult
        // by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A recycled row keeps the visibilities from its earlier binding, so each heading branch
        // below sets the visibility it needs.
        if (view == null) {
            view = View.inflate(context, R.layout.family_member_list_item, null);
        }

        // The heading depends on this row's leaderTag and the previous row's. With tags [1, 2, 2,
        // 0, 0]: row 0 gets the top-leader heading with the action prompt, row 1 (previous 1,
        // current 2) gets the leaders heading, row 2 (previous 2, current 2) gets none, row 3
        // (previous 2, current 0) gets the member heading, and row 4 gets none.
        final FamilyMemberData member = memberListResult.getDataList().get(position);
        if (position == 0 && member.getLeaderTag() == 1) {
            view.findViewById(R.id.id_leader_level).setVisibility(View.VISIBLE);
            // Only the top-leader heading shows the action prompt. The next two branches set it
            // INVISIBLE so that a recycled row does not keep showing it.
            view.findViewById(R.id.id_action_prompt).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.id_leader_level_text)).setText(context.getString(R.string.family_big_leader));
        }else if(position > 0 && memberListResult.getDataList().get(position - 1).getLeaderTag() == 1
                && memberListResult.getDataList().get(position).getLeaderTag() == 2) {
            view.findViewById(R.id.id_leader_level).setVisibility(View.VISIBLE);
            view.findViewById(R.id.id_action_prompt).setVisibility(View.INVISIBLE);
            ((TextView)view.findViewById(R.id.id_leader_level_text)).setText(context.getString(R.string.family_leaders));
        }else if(position > 0 && (memberListResult.getDataList().get(position - 1).getLeaderTag() == 2
                || memberListResult.getDataList().get(position - 1).getLeaderTag() == 1)
                && memberListResult.getDataList().get(position).getLeaderTag() != 2) {
            // This branch runs for the first row after the leaders: the previous row has tag 1 or
            // 2 and this row does not have tag 2. With tags [1, 0], row 1 gets the member heading
            // here, because the branch before it needs tag 2.
            view.findViewById(R.id.id_leader_level).setVisibility(View.VISIBLE);
            view.findViewById(R.id.id_action_prompt).setVisibility(View.INVISIBLE);
            ((TextView)view.findViewById(R.id.id_leader_level_text)).setText(context.getString(R.string.member));
        }else {
            // A row inside a group hides the heading and takes up no space for it.
            view.findViewById(R.id.id_leader_level).setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.family_member_pic);
        ImageUtils.loadImage(imageView, member.getPic(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);

        // The level comes from the member's total coin spend through LevelUtils and is narrowed to
        // int for LevelSpanUtils. The badge size is 14dp converted to pixels.
        long level = LevelUtils.userLevelOf(member.getFinance().getCoinSpendTotal()).getLevel();
        TextView levelTextView = (TextView) view.findViewById(R.id.family_member_level);
        LevelSpanUtils.setLevelText(context, levelTextView, (int) level,DisplayUtils.dpToPx(14));
        TextView textView = (TextView) view.findViewById(R.id.family_member_name);
        textView.setText(member.getNickName());
        // The management dialog opens only when every nested check below passes. If any check
        // fails, the listener falls through and returns false.
        view.findViewById(R.id.id_family_member_info).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The viewer must be logged in. The tag 1 row can never be managed from here.
                if (UserUtils.isLoggedIn() && member.getLeaderTag() != 1) {
                    UserInfo currentUser = UserUtils.getUserInfo().getData();
                    FamilyInfoResult myFamily = Cache.getMyFamily();

                    // The viewer must have a cached family with data, must not be pressing their
                    // own row, and must belong to the family this adapter shows.
                    if (myFamily != null && myFamily.getData() != null && currentUser != null && currentUser.getId() != member.getId()
                            && currentUser.getFamily().getFamilyId() == familyId) {
                        if (myFamily.getData().getBigLeader() != null) {
                            // The cached family must also be the viewer's family, so the leaders
                            // list and member count that the callbacks edit belong to the family
                            // shown.
                            if ( currentUser.getFamily().getFamilyId() == myFamily.getData().getId()) {
                                // In the privilege 2 branch isLeader is fixed to false and
                                // isViceLeader to true. So the dialog always lists
                                // family_viceleader_manage_member_array, a successful kick never
                                // touches the cached leaders, and changeMemberPriv is always sent
                                // 2.
                                if (currentUser.getFamily().getFamilyPriv() ==  2) {
                                    final boolean isLeader = false;

                                    TextListDialog textListDialog = new TextListDialog<>(context, new OnValueSelectListener<Object>() {
                                        @Override
                                        public void onValueSelected(Dialog dialog, PopupWindow pw, int optionIndex, String text0, String text1, long acticityid, Object o) {
                                            // optionIndex indexes the string array chosen below: 0
                                            // kicks the member, 1 changes their privilege.
                                            if (optionIndex == 0) {
                                                // Without an access token the option does nothing
                                                // and shows nothing.
                                                String accessToken = UserUtils.getAccessToken();
                                                if (accessToken != null) {
                                                    // The member is looked up again by the bound
                                                    // position when the option is picked. The size check
                                                    // keeps get from throwing if the list has shrunk
                                                    // since the row was bound.
                                                    if (position < memberListResult.getDataList().size()) {
                                                        final FamilyMemberData familyMemberData = memberListResult.getDataList().get(position);
                                                        FamilyAPI.kickMember(accessToken, familyMemberData.getId()).enqueue(new RequestCallback<BaseResult>() {
                                                            @Override
                                                            public void onRequestSuccess(BaseResult result) {
                                                                // Removal is by object, so it removes this member
                                                                // even if rows shifted while the request was in
                                                                // flight.
                                                                memberListResult.getDataList().remove(familyMemberData);
                                                                FamilyInfoResult familyInfoResult = Cache.getMyFamily();
                                                                if (isLeader && familyInfoResult != null) {
                                                                    familyInfoResult.getData().getLeaders().remove(familyMemberData);
                                                                    Cache.setMyFamily(familyInfoResult);
                                                                }
                                                                // The edited list is written back under
                                                                // FAMILY_MEMBER_LIST_BY_ID plus the family id, so
                                                                // the cached copy matches what is shown.
                                                                Cache.put(ObjectCacheID.FAMILY_MEMBER_LIST_BY_ID.name() + familyId, memberListResult);
                                                                if (context instanceof FamilyDetailsActivity) {
                                                                    if (familyInfoResult != null) {
                                                                        // The cached member count drops by one only when the
                                                                        // adapter runs inside FamilyDetailsActivity.
                                                                        familyInfoResult.getData().setMemberCount(familyInfoResult.getData().getMemberCount() - 1);
                                                                        Cache.setMyFamily(familyInfoResult);
                                                                    }
                                                                }
                                                                // Redraw comes last, after the list and the caches
                                                                // reflect the kick.
                                                                notifyDataSetChanged();
                                                            }

                                                            @Override
                                                            public void onRequestFailure(BaseResult result) {
                                                                PromptUtils.showToast(R.string.fail_to_kick_family_member);
                                                            }
                                                        });
                                                    }
                                                }
                                            } else if (optionIndex == 1) {
                                                String accessToken = UserUtils.getAccessToken();
                                                if (accessToken != null) {
                                                    if (position >= 0 && position < memberListResult.getDataList().size()) {
                                                        final FamilyMemberData familyMemberData = memberListResult.getDataList().get(position);
                                                        // The privilege value sent is 4 when isLeader is
                                                        // true and 2 otherwise. In this branch isLeader is
                                                        // false, so 2 is sent.
                                                        FamilyAPI.changeMemberPriv(accessToken, familyMemberData.getId(), isLeader ? 4 : 2).enqueue(new RequestCallback<BaseResult>() {
                                                            @Override
                                                            public void onRequestSuccess(BaseResult result) {
                                                                FamilyInfoResult familyInfoResult = Cache.getMyFamily();
                                                                // The list and cache changes are applied only inside
                                                                // FamilyDetailsActivity. In any other context a
                                                                // success leaves the screen and the caches
                                                                // unchanged.
                                                                if (context instanceof FamilyDetailsActivity) {
                                                                    if (familyInfoResult != null && familyMemberData != null) {
                                                                        if (!isLeader) {
                                                                            // Removal is by object, not index. Reinsertion at 1
                                                                            // puts the promoted member right after the leaderTag
                                                                            // 1 row, inside the leader group, so the headings in
                                                                            // getView stay correct.
                                                                            memberListResult.getDataList().remove(familyMemberData);
                                                                            familyMemberData.setLeaderTag(2);
                                                                            familyInfoResult.getData().getLeaders().add(familyMemberData);
                                                                            memberListResult.getDataList().add(1, familyMemberData);
                                                                            PromptUtils.showToast(R.string.success_to_choose_leader);
                                                                        } else {
                                                                            // Demotion path: the member leaves the cached
                                                                            // leaders, is removed here by the bound position,
                                                                            // gets leaderTag -1 and is appended to the end of
                                                                            // the list among the ordinary members.
                                                                            familyInfoResult.getData().getLeaders().remove(familyMemberData);
                                                                            memberListResult.getDataList().remove(position);
                                                                            familyMemberData.setLeaderTag(-1);
                                                                            memberListResult.getDataList().add(familyMemberData);
                                                                            PromptUtils.showToast(R.string.success_to_choose_member);
                                                                        }
                                                                        // The list is redrawn first. Both caches are then
                                                                        // overwritten with the edited objects.
                                                                        notifyDataSetChanged();
                                                                        Cache.setMyFamily(familyInfoResult);
                                                                        Cache.put(ObjectCacheID.FAMILY_MEMBER_LIST_BY_ID.name() + familyId, memberListResult);
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onRequestFailure(BaseResult result) {
                                                                if (!isLeader) {
                                                                    // If a promotion fails with PERMISSION_DENIED, a
                                                                    // dialog with only a confirm button appears, showing
                                                                    // family_bigleader_prompt_leader_notice as its
                                                                    // secondary text. Any other promotion failure shows
                                                                    // a toast, as does any failed demotion.
                                                                    if (result.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                                                                        String notice = context.getResources().getString(R.string.family_bigleader_prompt_leader_notice);
                                                                        StandardDialog dialog = new StandardDialog(context);
                                                                        dialog.setMainContentText(R.string.job_failed);
                                                                        dialog.setViceContentText(StringUtils.isEmpty(notice) ? "" : notice);
                                                                        dialog.setConfirmText(R.string.just_know_about_text);
                                                                        dialog.setCancelButtonVisible(false);
                                                                        if (!dialog.isShowing()) {
                                                                            dialog.dismiss();
                                                                        }
                                                                        dialog.show();
                                                                    } else {
                                                                        PromptUtils.showToast(R.string.fail_to_choose_leader);
                                                                    }
                                                                } else {
                                                                    PromptUtils.showToast(R.string.fail_to_choose_member);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    // The dialog's option order must match the optionIndex checks
                                    // in the listener: 0 kicks and 1 changes privilege.
                                    textListDialog.setTitleText(R.string.family_member_manage_title);
                                    textListDialog.getController().setTextColor2(context.getResources().getColor(R.color.standard_txt_thin_gray));
                                    final boolean isViceLeader = true;
                                    final int resId;
                                    if (isLeader) {
                                        resId = R.array.family_bigleader_manage_leader_array;
                                    } else if (isViceLeader) {
                                        resId = R.array.family_viceleader_manage_member_array;
                                    } else {
                                        resId = R.array.family_bigleader_manage_member_array;
                                    }
                                    // The option labels come from the string array resource chosen
                                    // just above.
                                    textListDialog.getController().setItems(context.getResources().getStringArray(resId));
                                    textListDialog.show();
                                    return true;
                                } else if (currentUser.getFamily().getFamilyPriv() == 1) {
                                    // In the privilege 1 branch isViceLeader is false and isLeader
                                    // is true when the pressed member has leaderTag 2. A leader
                                    // gets family_bigleader_manage_leader_array, where option 1
                                    // demotes by sending 4. Anyone else gets
                                    // family_bigleader_manage_member_array, where option 1
                                    // promotes by sending 2.
                                    final boolean isViceLeader = false;
                                    final boolean isLeader = member.getLeaderTag() == 2;

                                    TextListDialog textListDialog = new TextListDialog<>(context, new OnValueSelectListener<Object>() {
                                        @Override
                                        public void onValueSelected(Dialog dialog, PopupWindow pw, int optionIndex, String text0, String text1, long acticityid, Object o) {
                                            if (optionIndex == 0) {
                                                String accessToken = UserUtils.getAccessToken();
                                                if (accessToken != null) {
                                                    if (position < memberListResult.getDataList().size()) {
                                                        final FamilyMemberData familyMemberData = memberListResult.getDataList().get(position);
                                                        FamilyAPI.kickMember(accessToken, familyMemberData.getId()).enqueue(new RequestCallback<BaseResult>() {
                                                            @Override
                                                            public void onRequestSuccess(BaseResult result) {
                                                                memberListResult.getDataList().remove(familyMemberData);
                                                                FamilyInfoResult familyInfoResult = Cache.getMyFamily();
                                                                // Kicking a leaderTag 2 member also removes them
                                                                // from the cached leaders list.
                                                                if (isLeader && familyInfoResult != null) {
                                                                    familyInfoResult.getData().getLeaders().remove(familyMemberData);
                                                                    Cache.setMyFamily(familyInfoResult);
                                                                }
                                                                Cache.put(ObjectCacheID.FAMILY_MEMBER_LIST_BY_ID.name() + familyId, memberListResult);
                                                                if (context instanceof FamilyDetailsActivity) {
                                                                    if (familyInfoResult != null) {
                                                                        familyInfoResult.getData().setMemberCount(familyInfoResult.getData().getMemberCount() - 1);
                                                                        Cache.setMyFamily(familyInfoResult);
                                                                    }
                                                                }
                                                                notifyDataSetChanged();
                                                            }

                                                            @Override
                                                            public void onRequestFailure(BaseResult result) {
                                                                PromptUtils.showToast(R.string.fail_to_kick_family_member);
                                                            }
                                                        });
                                                    }
                                                }
                                            } else if (optionIndex == 1) {
                                                String accessToken = UserUtils.getAccessToken();
                                                if (accessToken != null) {
                                                    if (position >= 0 && position < memberListResult.getDataList().size()) {
                                                        final FamilyMemberData familyMemberData = memberListResult.getDataList().get(position);
                                                        // Same request as in the privilege 2 branch, except
                                                        // the value depends on isLeader: 4 demotes a leader
                                                        // and 2 promotes a member.
                                                        FamilyAPI.changeMemberPriv(accessToken, familyMemberData.getId(), isLeader ? 4 : 2).enqueue(new RequestCallback<BaseResult>() {
                                                            @Override
                                                            public void onRequestSuccess(BaseResult result) {
                                                                FamilyInfoResult familyInfoResult = Cache.getMyFamily();
                                                                if (context instanceof FamilyDetailsActivity) {
                                                                    if (familyInfoResult != null && familyMemberData != null) {
                                                                        if (!isLeader) {
                                                                            memberListResult.getDataList().remove(familyMemberData);
                                                                            familyMemberData.setLeaderTag(2);
                                                                            familyInfoResult.getData().getLeaders().add(familyMemberData);
                                                                            // Same reinsertion at index 1 as in the privilege 2
                                                                            // branch, directly after the tag 1 row, so the
                                                                            // promoted member falls under the leaders heading.
                                                                            memberListResult.getDataList().add(1, familyMemberData);
                                                                            PromptUtils.showToast(R.string.success_to_choose_leader);
                                                                        } else {
                                                                            familyInfoResult.getData().getLeaders().remove(familyMemberData);
                                                                            // Here the demoted member is removed by object,
                                                                            // whereas the privilege 2 branch removes by the
                                                                            // bound position.
                                                                            memberListResult.getDataList().remove(familyMemberData);
                                                                            familyMemberData.setLeaderTag(-1);
                                                                            memberListResult.getDataList().add(familyMemberData);
                                                                            PromptUtils.showToast(R.string.success_to_choose_member);
                                                                        }
                                                                        notifyDataSetChanged();
                                                                        Cache.setMyFamily(familyInfoResult);
                                                                        Cache.put(ObjectCacheID.FAMILY_MEMBER_LIST_BY_ID.name() + familyId, memberListResult);
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onRequestFailure(BaseResult result) {
                                                                // Failure handling is the same as in the privilege 2
                                                                // branch: only a failed promotion can show the
                                                                // permission dialog.
                                                                if (!isLeader) {
                                                                    if (result.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                                                                        String notice = context.getResources().getString(R.string.family_bigleader_prompt_leader_notice);
                                                                        StandardDialog dialog = new StandardDialog(context);
                                                                        dialog.setMainContentText(R.string.job_failed);
                                                                        dialog.setViceContentText(StringUtils.isEmpty(notice) ? "" : notice);
                                                                        dialog.setConfirmText(R.string.just_know_about_text);
                                                                        dialog.setCancelButtonVisible(false);
                                                                        if (!dialog.isShowing()) {
                                                                            dialog.dismiss();
                                                                        }
                                                                        dialog.show();
                                                                    } else {
                                                                        PromptUtils.showToast(R.string.fail_to_choose_leader);
                                                                    }
                                                                } else {
                                                                    PromptUtils.showToast(R.string.fail_to_choose_member);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    textListDialog.setTitleText(R.string.family_member_manage_title);
                                    textListDialog.getController().setTextColor2(context.getResources().getColor(R.color.standard_txt_thin_gray));
                                    final int resId;
                                    if (isLeader) {
                                        resId = R.array.family_bigleader_manage_leader_array;
                                    } else if (isViceLeader) {
                                        resId = R.array.family_viceleader_manage_member_array;
                                    } else {
                                        resId = R.array.family_bigleader_manage_member_array;
                                    }
                                    textListDialog.getController().setItems(context.getResources().getStringArray(resId));
                                    textListDialog.show();
                                    return true;
                                }
                            }
                        }
                    }
                }

                // When no dialog is shown, returning false leaves the long press unconsumed, so the row's click listener
                // can still fire when the finger lifts.
                return false;
            }
        });

        // A plain tap opens UserZoneActivity with the member's nickname, id and picture URL as
        // extras under the from_user_ keys.
        view.findViewById(R.id.id_family_member_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserZoneActivity.class);
                intent.putExtra("from_user_name", member.getNickName());
                intent.putExtra("from_user_id", member.getId());
                intent.putExtra("from_user_pic_url", member.getPic());
                context.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public final DataListResult getListResult() {
        // Returns the live list object that the callbacks edit, not a snapshot of it.
        return memberListResult;
    }
}
