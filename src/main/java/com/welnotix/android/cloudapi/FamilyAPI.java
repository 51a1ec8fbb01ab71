package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.FamilyApplyListResult;
import com.welnotix.android.cloudapi.result.FamilyApplyRecordResult;
import com.welnotix.android.cloudapi.result.FamilyAwardBagCountResult;
import com.welnotix.android.cloudapi.result.FamilyAwardRecordResult;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyListResult;
import com.welnotix.android.cloudapi.result.FamilyMemberApplyRecordResult;
import com.welnotix.android.cloudapi.result.FamilyMemberCostListResult;
import com.welnotix.android.cloudapi.result.FamilyMemberListResult;
import com.welnotix.android.cloudapi.result.FamilyRankListResult;
import com.welnotix.android.cloudapi.result.FamilyRoomInfoResult;
import com.welnotix.android.cloudapi.result.FamilyRoomListResult;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.cloudapi.result.FamilyStarRankListResult;
import com.welnotix.android.cloudapi.result.FamilyTopicListResult;
import com.welnotix.android.cloudapi.result.FavFamilyRoomListResult;
import com.welnotix.android.cloudapi.result.FollowingResult;
import com.welnotix.android.cloudapi.result.TopicCommentResult;
import com.welnotix.android.cloudapi.result.TopicInfoResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.Request;

/**
 * 家族API客户端: requests of the family area (families, family rooms, members, topics, applications and awards).
 */
public final class FamilyAPI {

    public static Request<FamilyListResult> requestFamilyList(int page, int type) {
        return new GetMethodRequest<FamilyListResult>(FamilyListResult.class, APIConfig.getApiHost(), "family/list").addParam("page", page).addParam("type", type);
    }

    public static Request<FamilyInfoResult> requestFamilyInfo(long familyId) {
        return new GetMethodRequest<FamilyInfoResult>(FamilyInfoResult.class, APIConfig.getApiHost(), "family/info").addParam("family_id", familyId);
    }

    public static Request<FamilyInfoResult> getFamilyInfo(long familyId) {
        return requestFamilyInfo(familyId);
    }

    public static Request<FamilyRoomListResult> requestFamilyRoomList(int page, int size) {
        return new GetMethodRequest<FamilyRoomListResult>(FamilyRoomListResult.class, APIConfig.getApiHost(), "family/room_list").addParam("page", page).addParam("size", size);
    }

    public static Request<FamilyRoomListResult> getFamilyRoomList(int page, int size) {
        return requestFamilyRoomList(page, size);
    }

    public static Request<FavFamilyRoomListResult> requestFavFamilyRoomList(String accessToken, int page, int size) {
        return new GetMethodRequest<FavFamilyRoomListResult>(FavFamilyRoomListResult.class, APIConfig.getApiHost(), "family/following_rooms").addParam("access_token", accessToken).addParam("page", page).addParam("size", size);
    }

    public static Request<FavFamilyRoomListResult> getFavFamilyRoomList(String accessToken, int page, int size) {
        return requestFavFamilyRoomList(accessToken, page, size);
    }

    public static Request<FamilyRoomInfoResult> requestFamilyRoomInfo(long roomId) {
        return new GetMethodRequest<FamilyRoomInfoResult>(FamilyRoomInfoResult.class, APIConfig.getApiHost(), "family/room_info").addParam("room_id", roomId);
    }

    public static Request<FollowingResult> requestIsFollowing(String accessToken, long roomId) {
        return new GetMethodRequest<FollowingResult>(FollowingResult.class, APIConfig.getApiHost(), "family/is_following").addParam("access_token", accessToken).addParam("room_id", roomId);
    }

    public static Request<BaseResult> addFollowing(String accessToken, long roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/add_following").addParam("access_token", accessToken).addParam("room_id", roomId);
    }

    public static Request<BaseResult> removeFollowing(String accessToken, long roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/del_following").addParam("access_token", accessToken).addParam("room_id", roomId);
    }

    public static Request<FamilyRankListResult> getFamilyRankList() {
        return new GetMethodRequest<FamilyRankListResult>(FamilyRankListResult.class, APIConfig.getApiHost(), "family/rank");
    }

    public static Request<FamilyStarListResult> getFamilyStarList(long familyId, int page, int size) {
        return new GetMethodRequest<FamilyStarListResult>(FamilyStarListResult.class, APIConfig.getApiHost(), "family/star_list").addParam("family_id", familyId).addParam("page", page).addParam("size", size);
    }

    public static Request<FamilyStarListResult> getFamilyStarList(long familyId, int page) {
        return getFamilyStarList(familyId, page, 20);
    }

    public static Request<FamilyStarRankListResult> getFamilyStarRankList(int page, long familyId) {
        return new GetMethodRequest<FamilyStarRankListResult>(FamilyStarRankListResult.class, APIConfig.getApiHost(), "family/star_rank").addParam("page", page).addParam("family_id", familyId);
    }

    public static Request<FamilyMemberListResult> getMemberList(long familyId, int page, int size) {
        return new GetMethodRequest<FamilyMemberListResult>(FamilyMemberListResult.class, APIConfig.getApiHost(), "family/member_list").addParam("family_id", familyId).addParam("page", page).addParam("size", size);
    }

    public static Request<FamilyMemberListResult> getFamilyMemberList(long familyId, int size, int page) {
        return getMemberList(familyId, page, size);
    }

    public static Request<FamilyMemberCostListResult> getMemberCostList(long familyId) {
        return new GetMethodRequest<FamilyMemberCostListResult>(FamilyMemberCostListResult.class, APIConfig.getApiHost(), "family/member_cost").addParam("family_id", familyId);
    }

    public static Request<FamilyTopicListResult> getTopicList(long familyId, int page, int size) {
        return new GetMethodRequest<FamilyTopicListResult>(FamilyTopicListResult.class, APIConfig.getApiHost(), "family/topic_list").addParam("family_id", familyId).addParam("page", page).addParam("size", size);
    }

    public static Request<FamilyTopicListResult> getFamilyTopicList(long familyId, int size, int page) {
        return getTopicList(familyId, page, size);
    }

    public static Request<TopicInfoResult> requestTopicInfo(String topicId) {
        return new GetMethodRequest<TopicInfoResult>(TopicInfoResult.class, APIConfig.getApiHost(), "topic/info").addParam("_id", topicId);
    }

    public static Request<TopicInfoResult> getTopicInfo(String topicId) {
        return requestTopicInfo(topicId);
    }

    public static Request<TopicCommentResult> requestTopicComments(String topicId, int size, int page) {
        return new GetMethodRequest<TopicCommentResult>(TopicCommentResult.class, APIConfig.getApiHost(), "topic/comment_list").addParam("_id", topicId).addParam("size", size).addParam("page", page);
    }

    public static Request<BaseResult> addTopic(String accessToken, long familyId, String title, String content, String code) {
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "topic/add").addParam("access_token", accessToken).addParam("family_id", familyId).addParam("title", title).addParam("content", content).addParam("code", code);
    }

    public static Request<BaseResult> addComment(String accessToken, String topicId, String content, String code) {
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "topic/add_comment").addParam("access_token", accessToken).addParam("_id", topicId).addParam("content", content).addParam("code", code);
    }

    public static Request<BaseResult> replyComment(String accessToken, String commentId, String content, String code) {
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "topic/reply_comment").addParam("access_token", accessToken).addParam("_id", commentId).addParam("content", content).addParam("code", code);
    }

    public static Request<BaseResult> createFamily(String accessToken, String familyName, String badgeName) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/create").addParam("access_token", accessToken).addParam("family_name", familyName).addParam("badge_name", badgeName);
    }

    public static Request<FamilyApplyRecordResult> getFamilyApplyRecord(String accessToken) {
        return new GetMethodRequest<FamilyApplyRecordResult>(FamilyApplyRecordResult.class, APIConfig.getApiHost(), "family/create_record").addParam("access_token", accessToken);
    }

    public static Request<BaseResult> disapplyFamily(String accessToken, String recordId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/cancel_create").addParam("access_token", accessToken).addParam("_id", recordId);
    }

    public static Request<BaseResult> applyFamily(String accessToken, long familyId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/apply").addParam("access_token", accessToken).addParam("family_id", familyId);
    }

    public static Request<BaseResult> cancelApplyFamily(String accessToken, String applyId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/cancel_apply").addParam("access_token", accessToken).addParam("_id", applyId);
    }

    public static Request<FamilyMemberApplyRecordResult> requestMyApplyRecords(String accessToken) {
        return new GetMethodRequest<FamilyMemberApplyRecordResult>(FamilyMemberApplyRecordResult.class, APIConfig.getApiHost(), "family/my_apply").addParam("access_token", accessToken);
    }

    public static Request<FamilyMemberApplyRecordResult> requestMemberApplyRecords(String accessToken) {
        return new GetMethodRequest<FamilyMemberApplyRecordResult>(FamilyMemberApplyRecordResult.class, APIConfig.getApiHost(), "family/member_apply").addParam("access_token", accessToken);
    }

    public static Request<FamilyApplyListResult> requestFamilyApplyList(String accessToken) {
        return new GetMethodRequest<FamilyApplyListResult>(FamilyApplyListResult.class, APIConfig.getApiHost(), "family/apply_list").addParam("access_token", accessToken);
    }

    public static Request<BaseResult> handleFamilyApply(String accessToken, String applyId, int type) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/handle_apply").addParam("access_token", accessToken).addParam("_id", applyId).addParam("type", type);
    }

    public static Request<BaseResult> exitFamily(String accessToken) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/exit").addParam("access_token", accessToken);
    }

    public static Request<BaseResult> closeFamily(String accessToken) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/close").addParam("access_token", accessToken);
    }

    public static Request<BaseResult> kickMember(String accessToken, long userId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/kick").addParam("access_token", accessToken).addParam("user_id", userId);
    }

    public static Request<BaseResult> changeMemberPriv(String accessToken, long userId, int priv) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/change_priv").addParam("access_token", accessToken).addParam("user_id", userId).addParam("priv", priv);
    }

    public static Request<BaseResult> editFamilyNotice(String accessToken, String notice) {
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/edit").addParam("access_token", accessToken).addParam("family_notice", notice);
    }

    public static Request<BaseResult> editFamilyPic(String accessToken, String picUrl) {
        return new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/edit").addParam("access_token", accessToken).addParam("family_pic", picUrl);
    }

    public static Request<FamilyAwardBagCountResult> requestAwardBagCount(String accessToken) {
        return new GetMethodRequest<FamilyAwardBagCountResult>(FamilyAwardBagCountResult.class, APIConfig.getApiHost(), "family/award_bag_count").addParam("access_token", accessToken);
    }

    public static Request<FamilyAwardRecordResult> requestAwardRecords(String accessToken, int page) {
        return new GetMethodRequest<FamilyAwardRecordResult>(FamilyAwardRecordResult.class, APIConfig.getApiHost(), "family/award_records").addParam("access_token", accessToken).addParam("page", page);
    }

    public static Request<BaseResult> awardFamilyMember(String accessToken, long userId, int count) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "family/award").addParam("access_token", accessToken).addParam("user_id", userId).addParam("count", count);
    }

}
