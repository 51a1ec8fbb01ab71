/*
 * Builds and sends a WeChat share (a web page card, or an image for type 7) from a
 * ShareInfoResult. doShare only stores the info, and sendShare later reads it, so doShare must run
 * first. sendShare rewrites the URL's platform value, picks the text from a string resource by
 * share type, and replaces it with text from the cached "share" JSON when that yields any. It then
 * reports the share, attaches a PNG thumbnail and sends the request. The static friendCircle flag,
 * which the constructor clears and the friend-circle subclass sets, chooses between a chat session
 * and the timeline for every instance.
 */
package com.welnotix.android.wxapi.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.welnotix.android.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.sdk.lib.util.BitmapUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.ShareResult;
import com.welnotix.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.json.JSONObject;

public class WeChatApi extends BaseApi {
    /**
     * Created and registered in the constructor; every send and install or support check goes
     * through it.
     */
    private IWXAPI wxApi;
    private BitmapUtils bitmapUtils = new BitmapUtils();
    /**
     * A single static value for all instances, and WeChatFriendApi.friendCircle names this same
     * field, so the most recently constructed instance decides the target for every later send.
     */
    public static boolean friendCircle;
    private Context context;
    private ShareInfoResult shareInfo;

    /**
     * The SDK handle is built on the application context, while the activity itself is kept for
     * resource lookups; clearing friendCircle here is why the subclass must set it after calling
     * super.
     */
    public WeChatApi(String app_id, Activity mActivity) {
        wxApi = WXAPIFactory.createWXAPI(mActivity.getApplicationContext(), app_id, true);
        wxApi.registerApp(app_id);
        context = mActivity;
        friendCircle = false;
    }

    @Override
    public final ShareResult doShare(ShareInfoResult result) {
        // Only stores the info for sendShare; a share sent without this call first would read a
        // null shareInfo.
        shareInfo = result;
        return null;
    }

    @Override
    protected final void sendShare(ApiCallback callback, ShareResult result) {
        // Sets the platform after "&platform=" to 5 for a session or 6 for the timeline. The
        // result is written back into shareInfo.
        if (shareInfo.getShareUrl() != null && shareInfo.getShareUrl().contains("&platform=")){
            if (!friendCircle) {
                // replaceAll also matches when no digits follow, so "a=1&platform=&b" and
                // "a=1&platform=12&b" both become "a=1&platform=5&b".
                shareInfo.setShareUrl(shareInfo.getShareUrl().replaceAll("&platform=\\d*", "&platform=5"));
            } else {
                shareInfo.setShareUrl(shareInfo.getShareUrl().replaceAll("&platform=\\d*", "&platform=6"));
            }
        }

        // A missing or empty nickname becomes "" so that the byte count and the format arguments
        // below never see null.
        String nickname = shareInfo.getNickname();
        if(StringUtils.isEmpty(nickname)) {
            nickname = "";
        }

        try{
            // The limit is checked in GBK bytes but the cut is made in chars: "abcdefghijkl" is 12
            // bytes and becomes its first 10 chars. Any exception here leaves the nickname empty.
            int length = nickname.getBytes("GBK").length;
            if(length > 10) {
                nickname = nickname.substring(0, Math.min(10, nickname.length()));
            }
        }catch(Exception ex){
            nickname = "";
        }

        // Types with no branch here, such as 2, 5, 7 or 9, fall through to the sign-success text;
        // type 3 also embeds the share URL, and types 4, 6 and 8 take no nickname.
        String content =
                shareInfo.getType() == 0 ? context.getResources().getString(R.string.share_star_content_txt, nickname) :
                shareInfo.getType() == 1 ? context.getResources().getString(R.string.share_box_content_txt, nickname) :
                shareInfo.getType() == 3 ? context.getResources().getString(R.string.share_activity_content_txt, nickname, shareInfo.getShareUrl()) :
                shareInfo.getType() == 4 ? context.getResources().getString(R.string.share_user_upgrade_txt):
                shareInfo.getType() == 6 ? context.getResources().getString(R.string.share_mobile_live_star_content_txt):
                shareInfo.getType() == 8 ? context.getResources().getString(R.string.share_apply_mobile_live_star_content_txt):
                shareInfo.getType() == 11 ? context.getResources().getString(R.string.share_activity_wechat_txt, nickname):
                context.getResources().getString(R.string.share_sign_success_txt);
        if(WeChatFriendApi.friendCircle){
            // friend circle shares keep the (shortened) nickname as text
            content = nickname;
        }
        if(shareInfo.getType() == 6 && !WeChatFriendApi.friendCircle){
            // Session shares of type 6 get the resource text, the portal text and the URL joined
            // directly, with no separators.
            content = context.getResources().getString(R.string.share_mobile_live_star_content_txt) + context.getResources().getString(R.string.live_room_portal_txt) +shareInfo.getShareUrl();
        }
        // Text from the cached configuration wins whenever it is non-empty; a null or "" result
        // keeps the text chosen above.
        String shareContent = buildShareContent(shareInfo);
        if(!TextUtils.isEmpty(shareContent)){
            content = shareContent;
        }

        // The share is reported at this point, before the thumbnail check, so it is counted even
        // when no request is sent.
        if(!WeChatFriendApi.friendCircle){
            reportShare(shareInfo, SensorsConfig.SharePlatformType.WEIXIN_FRIEND);
        }else {
            reportShare(shareInfo, SensorsConfig.SharePlatformType.WEIXIN_FRIEND_CIRCLE);
        }
        // The title field is reused to carry the chosen text: timeline shares show it as the card
        // title, and session shares show it as the description under a fixed title.
        shareInfo.setTitle(content);

        String imageUrl = shareInfo.getImageUrl();
        String url = shareInfo.getShareUrl();
        String title = WeChatFriendApi.friendCircle ? shareInfo.getTitle() : "示例秀场";
        String description = WeChatFriendApi.friendCircle ? "示例秀场" : shareInfo.getTitle();
        if(!WeChatFriendApi.friendCircle && shareInfo.getType() == 6){
            title = "开播啦！";
        }
        // A static marker set here before sending; type 2 marks the share as a sign-in share and
        // every other type clears that mark.
        if(shareInfo.getType() == 2) {
            WXEntryActivity.sMemeWxShareType = WXEntryActivity.MEME_WX_SHARE_TYPE.MEME_WX_SHARE_TYPE_SIGN;
        }  else {
            WXEntryActivity.sMemeWxShareType = WXEntryActivity.MEME_WX_SHARE_TYPE.MEME_WX_SHARE_TYPE_DEFAULT;
        }

        // Type 7 sends the image at imageUrl by path instead of a web page, so title and
        // description are never set.
        if(shareInfo.getType() ==7) {

            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(imageUrl);
            WXMediaMessage msg = new WXMediaMessage(imgObj);
            msg.mediaObject = imgObj;
            if (this.attachThumb(msg, imageUrl)) {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id of the request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = friendCircle ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
            }
        } else {
            WXWebpageObject mWebpage = new WXWebpageObject();
            mWebpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(mWebpage);
            // When no thumbnail can be produced, neither the web page nor the image request is
            // sent, and the method ends without telling the callback.
            if(this.attachThumb(msg, imageUrl)) {
                msg.title = title;
                msg.description = description;


                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = friendCircle ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
            }
        }
    }

    /**
     * Returns null when there are no cached properties, no "share" entry, a type other than 0, 2,
     * 3, 4 or 6, or an exception; otherwise it returns the configured text for the session or
     * timeline target.
     */
    private static String buildShareContent(ShareInfoResult shareInfo){
        String content = null;
        String nickname = StringUtils.isEmpty(shareInfo.getNickname()) ? "" : shareInfo.getNickname();
        Map properties = Cache.getPropertiesList();
        if (properties != null) {
            String share = (String) properties.get("share");
            if (!StringUtils.isEmpty(share)) {
                try {
                    JSONObject shareObj = new JSONObject(share);
                    if(shareInfo.getType() == 6){
                        JSONObject mobileLiveOpenShare = shareObj.optJSONObject("mobile_live_open_share");
                        if(WeChatFriendApi.friendCircle){
                            JSONObject wxFriend = mobileLiveOpenShare.optJSONObject("wx_friend_circle");
                            String shareContent = wxFriend.optString("content");
                            // Only the timeline text of type 6 is formatted with the nickname; the
                            // session text is used as is, and an absent "content" key yields "".
                            content = String.format(shareContent, nickname) ;
                        }else {
                            JSONObject wxFriend = mobileLiveOpenShare.optJSONObject("wx_friend");
                            content = wxFriend.optString("content");
                        }
                    }else if(shareInfo.getType() == 0){
                        JSONObject liveRoomShare = shareObj.optJSONObject("live_room_share");
                        if(WeChatFriendApi.friendCircle){
                            JSONObject wxFriend = liveRoomShare.optJSONObject("wx_friend_circle");
                            String shareContent = wxFriend.optString("content");
                            if(!TextUtils.isEmpty(shareContent)){
                                // For example, a template of "%s is live in room %s" with nickname
                                // "Ann" and room id 88 gives "Ann is live in room 88"; an empty
                                // template leaves content null.
                                content = String.format(shareContent, nickname, shareInfo.getRoomId()) ;
                            }
                        }else {
                            JSONObject wxFriend = liveRoomShare.optJSONObject("wx_friend");
                            String shareContent = wxFriend.optString("content");
                            if(!TextUtils.isEmpty(shareContent)){
                                content = String.format(shareContent, nickname, shareInfo.getRoomId()) ;
                            }
                        }
                    }else if(shareInfo.getType() == 4){
                        JSONObject userUpgradeShare = shareObj.optJSONObject("user_upgrade_share");
                        if(WeChatFriendApi.friendCircle){
                            JSONObject wxFriend = userUpgradeShare.optJSONObject("wx_friend_circle");
                            content = wxFriend.optString("content");
                        }else {
                            JSONObject wxFriend = userUpgradeShare.optJSONObject("wx_friend");
                            content = wxFriend.optString("content");
                        }
                    } else if (shareInfo.getType() == 2 || shareInfo.getType() == 3){
                        JSONObject activityOrSignShare = shareObj.optJSONObject("activity_or_sign_share");
                        if(WeChatFriendApi.friendCircle){
                            JSONObject wxFriend = activityOrSignShare.optJSONObject("wx_friend_circle");
                            String shareContent = wxFriend.optString("content");
                            if(!TextUtils.isEmpty(shareContent)){
                                content = String.format(shareContent, nickname) ;
                            }
                        }else {
                            JSONObject wxFriend = activityOrSignShare.optJSONObject("wx_friend");
                            String shareContent = wxFriend.optString("content");
                            if(!TextUtils.isEmpty(shareContent)){
                                content = String.format(shareContent, nickname) ;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * The base target reports support unconditionally, while the friend-circle subclass overrides
     * this with a check of the installed API level.
     */
    public boolean isSupported() {
        return true;
    }

    public final boolean isWeChatInstalled() {
        return wxApi.isWXAppInstalled();
    }

    public final IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Falls back to the default bitmap when the URL gives none, and returns false only when both
     * are null, which stops the send in sendShare.
     */
    private boolean attachThumb(WXMediaMessage msg, String imageUrl) {

        boolean result = false;

        Bitmap data = bitmapUtils.getBitmap(imageUrl);
        if(data == null) {
            data = bitmapUtils.getDefaultBitmap(context.getResources());
        }
        if(data != null) {
            msg.thumbData = compressBitmap(data);
            result = true;
        }

        return  result;
    }

    /**
     * The bitmap is recycled once it has been encoded, so the caller must not draw or reuse it
     * afterwards; PNG is lossless, so the quality value of 100 has no effect on the output.
     */
    private static byte[] compressBitmap(Bitmap bitmap){
        if(bitmap == null){
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();
        byte[] dataByte = baos.toByteArray();
        try {
            // The bytes are taken before the stream is closed, so a failure to close is only
            // logged and the encoded data is still returned.
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataByte;
    }
}
