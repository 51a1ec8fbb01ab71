/*
 * Shows a bottom sheet of four share targets and starts a share of the given ShareInfoResult with
 * the target the user taps. The constructor sizes the window, fills the grid through the inner
 * adapter, and prefixes the share URL. onItemClick asks ShareApiFactory for a BaseApi and runs
 * WeChat checks first. It then starts the share with this dialog as the ApiCallback and dismisses
 * the dialog. Problems found before sharing are sent as codes to messageHandler, which turns each
 * one into a toast. onComplete receives the share result, shows its message and, for code 1, may
 * request the sign chest.
 */
package com.welnotix.android.wxapi.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.wxapi.ShareApiFactory;
import com.welnotix.android.wxapi.ShareConfig;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.ShareResult;
import com.welnotix.android.wxapi.ShareSelectItem;
import com.welnotix.android.wxapi.api.ApiCallback;
import com.welnotix.android.wxapi.api.BaseApi;
import com.welnotix.android.wxapi.api.WeChatApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 此对象主要作用：做一个分享控制
 */
public class SignShareSelectDialog extends BaseDialog implements android.widget.AdapterView.OnItemClickListener,ApiCallback{
    private Activity activity;
    private BaseApi shareApi;

    private List<ShareSelectItem> shareItems;

    private ShareInfoResult shareInfo;

    private ShareConfig.ShareType shareType;
    
    /**
     * Turns a message code into a toast of the string resource in its case; unknown codes do
     * nothing. Built with the no-argument constructor, this Handler posts to the Looper of the
     * thread that creates the dialog.
     */
    private Handler messageHandler =new Handler(){
		public void handleMessage(Message msg) {;
			switch(msg.what)
			{
			case 2:
				PromptUtils.showToast(R.string.share_no_network);
			break;
			case 3:
				PromptUtils.showToast(R.string.no_wechat);
				break;
                case 7:
                PromptUtils.showToast(R.string.message_bug_share_failed);
				break;
                case 4:
                PromptUtils.showToast(R.string.wechat_not_support_friend);
				break;
                case 5:
                case 6:
                    PromptUtils.showToast(R.string.local_song_no_share);
                break;
			default:
				break;
			}
		};
	};

    public SignShareSelectDialog(Activity activity, ShareInfoResult shareInfo) {
        super(activity, R.layout.layout_sign_success_share_view);
        this.activity = activity;

        WindowManager wm = this.activity.getWindowManager();

        Window localWindow = getWindow();
        WindowManager.LayoutParams lp = localWindow.getAttributes();

        Display display = wm.getDefaultDisplay();

        // The window spans the full display width and half its height and sits at the bottom; for
        // example, a 1080x1920 display gives 1080x960.
        lp.width = display.getWidth();
        lp.height = display.getHeight() / 2;

        localWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        localWindow.setAttributes(lp);
        localWindow.setWindowAnimations(R.style.Share_Theme_Dialog);

        GridView gridView = (GridView) findViewById(R.id.id_share_select);
        shareItems = new ArrayList<ShareSelectItem>();

        shareItems = new ArrayList<ShareSelectItem>();

        // Grid positions follow this list, from 0 for QQ to 3 for WeChat friends, and onItemClick
        // maps a tapped position back to its ShareType by this index.
        shareItems.add(new ShareSelectItem(R.string.qq, R.drawable.ic_qq, ShareConfig.ShareType.QQ));
        shareItems.add(new ShareSelectItem(R.string.qq_zone, R.drawable.ic_qzone, ShareConfig.ShareType.QZONE));
        shareItems.add(new ShareSelectItem(R.string.wechat, R.drawable.ic_wx, ShareConfig.ShareType.WECHAT));
        shareItems.add(new ShareSelectItem(R.string.wechat_friend, R.drawable.ic_wfc, ShareConfig.ShareType.WECHAT_FRIENDS));


        gridView.setOnItemClickListener(this);
        gridView.setAdapter(new ShareSelectAdapter());

        findViewById(R.id.id_empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.shareInfo = shareInfo;

        if(this.shareInfo != null){
            // The URL becomes the website base URL plus the share page path, ending in an empty
            // room parameter; a null shareInfo is left as it is.
            this.shareInfo.setShareUrl(APIConfig.getWebsiteUrl() + "/mobile/share.html?room=");
        }
    }
    /**
     * 分享框的监听
     */
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
        // With no network, no share API is created and code 2 is posted. Either way, the dialog is
        // dismissed at the end of this method, so it closes right after a tap even while a share
        // is still running.
        if(EnvironmentUtils.Network.isAvailable()) {
            shareType = shareItems.get(position).getShareType();
		   	shareApi = ShareApiFactory.getInstance().createApi(shareType,activity);
			switch (shareType) {
			case QQ:
			case QZONE:
				shareApi.share(shareInfo,this);
				break;
			case SINA_WEIBO:
				this.shareApi.share(shareInfo, this);
				break;
			case WECHAT:
			case WECHAT_FRIENDS:
                // WeChat checks run in this order: not installed posts 3, unsupported posts 4, a
                // null thumbnail URL posts 5, and only then is the share started. If the factory
                // returns a BaseApi of any other type, nothing is shared.
                if (shareApi instanceof WeChatApi) {
						WeChatApi weChatApi = (WeChatApi) shareApi;
						if (!weChatApi.isWeChatInstalled()) {
							messageHandler.sendEmptyMessage(3);
						}
						else {
                            if(!weChatApi.isSupported()){
                                messageHandler.sendEmptyMessage(4);
                                // This break leaves the whole switch, so the thumbnail check and
                                // the share are skipped.
                                break;
                            }
                            //本地歌曲图像为null
                            if (shareInfo.getThumbUrl()==null){
                                messageHandler.sendEmptyMessage(5);
                            }else{
                                shareApi.share(shareInfo, this);
                            }
						}
					}
				break;
            default:
                break;
			}
        }else{
            messageHandler.sendEmptyMessage(2);
        }
        dismiss();
	}



    /**
     * Serves shareItems to the grid; each cell is a share_select_item view whose TextView shows
     * the item's text and a drawable above it.
     */
    private class ShareSelectAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null list gives zero cells.
            return shareItems == null ? 0 : shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getShareItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled cell view is reused, and only a null one is inflated.
            if(view == null){
                view = LayoutInflater.from(activity).inflate(R.layout.share_select_item, null);
            }

            TextView textView = (TextView)view.findViewById(R.id.id_share_txt);
            ShareSelectItem item = getShareItem(position);

            textView.setText(item.getIconResId());
            textView.setCompoundDrawablesWithIntrinsicBounds(0,item.getTitleResId(),0,0);

            return view;
        }

        private ShareSelectItem getShareItem(int position){
            return shareItems.get(position);
        }
    }

    @Override
    public void onComplete(ShareResult result) {

        // A null result shows no toast and closes the dialog after 2300 ms, through a new Handler
        // on the calling thread's Looper.
        if(result == null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 2300);

            return;
        }

        PromptUtils.showToast(result.getMessage());

        // The shareToSignChest preference defaults to false; only result code 1 with the flag set
        // sends REQUEST_SIGN_CHEST through CommandCenter.
        boolean shouldShareToSignChest = Preferences.getBooleanPref("shareToSignChest", false);

        switch (result.getCode()){

            case 1:
                if(shouldShareToSignChest){
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SIGN_CHEST));
                }
                break;
            default:
                break;
        }
    }
}
