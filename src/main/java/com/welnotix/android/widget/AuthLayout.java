/*
 * Shows an image-code check as one horizontal row: a text field that takes the remaining width,
 * and an image that fetches a new picture when tapped. requestAuthCode asks the server through
 * PublicAPI for a picture URL and a key. On success it loads the picture into the image and keeps
 * the key. Callers read the key with getAuthKey and the typed text with getAuthCode. They call
 * validateAuthInput before submitting, which shows a toast when either value is empty. Nothing
 * here requests a code on its own, so something must call requestAuthCode before a check can pass.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.AuthCodeResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.ClearEditText;

public class AuthLayout extends LinearLayout {
    private ClearEditText codeInput;
    private ImageView codeImage;
    /**
     * Key from the last successful request; null until one succeeds, and a failed request leaves
     * the previous key in place.
     */
    private String authKey;
    public AuthLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AuthLayout(Context context ,AttributeSet attrs){
        super(context,attrs);
        initViews(context);
    }

    private void initViews(Context context){
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.widget_min_height));
        codeInput = new ClearEditText(context);
        codeInput.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 makes the field fill whatever width the image does not use.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        codeInput.setLayoutParams(params);
        codeInput.setHint("请输入验证码");
        codeInput.setHintTextColor(context.getResources().getColor(R.color.disabled_black_text_color));
        codeInput.setTextSize(14);
        codeImage = new ImageView(context);
        // Minimum width equals the row's minimum height, so the image slot keeps some size before
        // any picture has loaded.
        codeImage.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.widget_min_height));
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        codeImage.setLayoutParams(params2);
        codeImage.setOnClickListener(refreshListener);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(codeInput);
        addView(codeImage);

    }

    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestAuthCode();
        }
    };

    public void requestAuthCode(){
        // Runs asynchronously and the key only changes in onRequestSuccess, so getAuthKey can
        // still return null or the older key while a request is pending.
        PublicAPI.getAuthCode().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {

            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                // The cast relies on this request yielding an AuthCodeResult.
                AuthCodeResult authCodeResult = (AuthCodeResult)baseResult;
                ImageUtils.preloadImage(codeImage,authCodeResult.getData().getAuthPicUrl(),Integer.MAX_VALUE,Integer.MAX_VALUE,0);
                authKey = authCodeResult.getData().getAuthKey();
            }
        });
    }

    public  String getAuthKey(){
        return authKey;
    }
    public String getAuthCode(){
        return codeInput.getText().toString();
    }

    public boolean validateAuthInput(){
        // Only VISIBLE is checked, so an INVISIBLE or GONE layout always passes and forms can call
        // this unchanged when the check is switched off.
        if(this.getVisibility() == (VISIBLE)){
            boolean isValid = true;
            // The do-while(false) lets each check break out at its first failure, so at most one
            // toast is shown; a missing key is reported before an empty input.
            do {
                if(StringUtils.isEmpty(authKey)){
                    isValid = false;
                    PromptUtils.showToast("获取验证码失败，点击图片刷新！");
                    break;
                }
                if (StringUtils.isEmpty(getAuthCode())) {
                    isValid = false;
                    PromptUtils.showToast("请输入验证码！");
                    break;
                }
            } while (false);
            return isValid;
        }
        return true;
    }

    public void setAuthVisible(boolean isVisible){
        // GONE rather than INVISIBLE also frees the row's space in the parent.
        setVisibility(isVisible ? VISIBLE : GONE);
    }
    public EditText getCodeInput(){
        return codeInput;
    }

    /** Same as {@link #getCodeInput()}. */
    public EditText getAuthCodeEditText() {
        return getCodeInput();
    }
}
