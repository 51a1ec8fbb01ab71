/*
 * Collects a phone number to bind to the logged-in account and hands it to
 * BindMobileSmsAuthActivity. Each edit of the number field runs a local format check. If that
 * passes, a server check runs, and its result is stored in mIsPhoneNumValid and shown through the
 * hint text and the Next button background. The country, prefixCode, isChina and maxPhoneNumLength
 * fields start at the China defaults. PhoneInfoUtil may replace them at creation, and
 * TelephonePrefixCodeActivity replaces them whenever it returns a choice under request code 1000.
 * On each resume the screen switches between the unbound and already-bound layouts, using cached
 * or freshly fetched account info.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.AccountInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.PhoneInfoUtil;

import java.util.Map;

/**
 * 绑定手机号
 */
public class BindMobileActivity extends BaseSlideClosableActivity implements View.OnClickListener{

    /**
     * Length argument for StringUtils.isValidPhoneNum and the basis of the input filter. It starts
     * at 11 for the China default, is set to 0 in initPhoneNumber for a non-86 country code, and
     * takes the picked country's length in onActivityResult.
     */
    private int maxPhoneNumLength = 11;

    private TextView mTextViewPhonePrefixCode;// textView_telephone_prefix_code;
    private TextView mTextViewCountry;
    private TextView mTextViewPhoneNumHint;
    private EditText mEditTextPhoneNum;
    private Button mButtonNext;

    private String country = "中国";
    private String prefixCode = "86";
    /**
     * Set only by the checkMobile callbacks; Next proceeds only while it is true, and the hint
     * wording depends on it.
     */
    private boolean mIsPhoneNumValid;
    /**
     * Decides whether the number is sent without the prefix, and is passed on as
     * INTENT_PHONE_ISCHINA.
     */
    private boolean isChina = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);

        findViewById(R.id.layout_telephone_prefix_code).setOnClickListener(this);
        mTextViewCountry = (TextView) findViewById(R.id.textView_country);
        mTextViewPhonePrefixCode = (TextView) findViewById(R.id.textView_telephone_prefix_code);
        mTextViewPhonePrefixCode.setOnClickListener(this);
        mTextViewPhoneNumHint = (TextView) findViewById(R.id.txt_phone_valid_hint_bind_mobile);
        mEditTextPhoneNum = (EditText) findViewById(R.id.et_bind_phone_num);
        mButtonNext = (Button) findViewById(R.id.btn_bind_phone_next);
        mButtonNext.setOnClickListener(this);

        // The watcher also runs on the setText calls in initPhoneNumber and onActivityResult, so
        // those changes are checked like typed input.
        mEditTextPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phoneNum = s.toString();
                // A number failing the local check hides the hint and grays the button without a
                // request. A number passing it sends a checkMobile request, so each edit of a
                // valid-looking number issues a new request.
                if (StringUtils.isValidPhoneNum(phoneNum, maxPhoneNumLength)) {
                    checkPhoneNumValid(phoneNum);
                } else {
                    updatePhoneNumHintView(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Called after the watcher is attached, so a prefilled number is validated and checked
        // with the server.
        initPhoneNumber();
    }

    /**
     * Prefills from PhoneInfoUtil using the map keys phone_number, country_code and country_name.
     * Nothing changes when the map or the number is null, or when the code is not 86 and either
     * the code or the name is null.
     */
    private void initPhoneNumber() {
        PhoneInfoUtil phoneInfoUtil = new PhoneInfoUtil(this);
        Map<String, String> map = phoneInfoUtil.getCountryInfo();

        if (map != null) {
            String phoneNumber = map.get("phone_number");
            String country_code = map.get("country_code");
            String country_name = map.get("country_name");
            if (phoneNumber != null) {
                // For code 86 only the number is filled in; the China defaults stay as they are.
                if (country_code != null && country_code.contentEquals("86")) {
                    //国内
                    mEditTextPhoneNum.setText(phoneNumber);
                } else if (country_code != null && country_name != null) {
                    country = country_name;
                    prefixCode = country_code;
                    isChina = false;
                    // Set before setText, so the watcher validates the prefilled number with
                    // length 0 rather than 11.
                    maxPhoneNumLength = 0;
                    mEditTextPhoneNum.setText(phoneNumber);
                    mTextViewPhonePrefixCode.setText("+" + country_code);
                    mTextViewCountry.setText(country_name);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached account info avoids a request. Without it an access token is needed, and a
        // missing token shows a toast and closes the screen.
        AccountInfoResult accountInfoResult = Cache.getAccountInfo();
        if (accountInfoResult == null) {
            //缓存中无帐号信息，需请求网络
            final String token = Cache.getAccessToken();
            if (StringUtils.isEmpty(token)) {
                PromptUtils.showToast("登录状态失效，请重新登录");
                finish();
                return;
            }
            UserSystemAPI.getAccountInfo(token).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(final BaseResult baseResult) {
                    // On a failed fetch the unbound layout is shown, so the user can still enter a
                    // number.
                    findViewById(R.id.layout_unbind).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_already_bind).setVisibility(View.GONE);
                }

                @Override
                public void onRequestSuccess(final BaseResult baseResult) {
                    final AccountInfoResult accountInfoResult = (AccountInfoResult) baseResult;
                    updateBindLayout(accountInfoResult);
                }
            });

        } else {
            updateBindLayout(accountInfoResult);
        }
    }

    /**
     * The loading prompt stays up until either callback dismisses it. Success marks the number
     * usable; failure marks it taken and passes the code to AppUtils.handleResultCode. Both
     * callbacks then show the hint.
     */
    private void checkPhoneNumValid(final String phoneNum) {
        PromptUtils.showLoading(this, getString(R.string.requesting));
        UserSystemAPI.checkMobile(phoneNum).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                mIsPhoneNumValid = true;
                updatePhoneNumHintView(true);

                PromptUtils.dismissLoading();
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                mIsPhoneNumValid = false;
                updatePhoneNumHintView(true);

                AppUtils.handleResultCode(baseResult.getCode());

                PromptUtils.dismissLoading();
            }
        });
    }

    /**
     * With show false the hint is hidden and the button grayed, whatever mIsPhoneNumValid holds;
     * with show true the text and button follow that flag.
     */
    private void updatePhoneNumHintView(boolean show) {
        if (show) {
            mTextViewPhoneNumHint.setVisibility(View.VISIBLE);
            mTextViewPhoneNumHint.setText(mIsPhoneNumValid ? "该号码可以使用" : "此号码已经被占用了!");

            resetButtonStyle(mIsPhoneNumValid);
        } else {
            mTextViewPhoneNumHint.setVisibility(View.INVISIBLE);
            resetButtonStyle(false);
        }
    }

    private void updateBindLayout(AccountInfoResult accountInfoResult) {
        // getData() is dereferenced without a null check, so the result must carry data.
        boolean isBindThisPhoneNum = accountInfoResult.getData().isMobileBinded();
        findViewById(R.id.layout_unbind).setVisibility(isBindThisPhoneNum ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_already_bind).setVisibility(isBindThisPhoneNum ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.txt_already_bind_phone_num)).setText(accountInfoResult.getData().getPhoneNum());
    }

    private void resetButtonStyle(boolean valid) {
        mButtonNext.setBackgroundResource(valid ? R.drawable.selector_standard_color_yellow : R.color.standard_btn_gray);
    }

    @Override
    public void onClick(View v) {
        if (v == mButtonNext) {
            String phoneNum = mEditTextPhoneNum.getText().toString();
            // Both the local format check and the latest server result must pass before anything
            // is sent.
            if (StringUtils.isValidPhoneNum(phoneNum, maxPhoneNumLength) && mIsPhoneNumValid) {
                // Example: prefixCode 44 with 12345 gives 4412345, while with isChina set the bare
                // 12345 is sent.
                String temPhoneNum = prefixCode + phoneNum;
                if(isChina){
                    temPhoneNum = phoneNum;
                }
                final String phoneNumToSend = temPhoneNum;

                // This screen closes itself two seconds after the SMS screen is started; the
                // Handler uses the looper of the thread running onClick.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);

                Intent intent = new Intent(this, BindMobileSmsAuthActivity.class);
                intent.putExtra(BindMobileSmsAuthActivity.INTENT_PHONE_NUM, phoneNumToSend);
                intent.putExtra(BindMobileSmsAuthActivity.INTENT_PHONE_ISCHINA, isChina);
                startActivity(intent);
            }
        }
        // Both the prefix layout and its text view open the country picker; request code 1000 ties
        // the reply to onActivityResult.
        if (v.getId() == R.id.layout_telephone_prefix_code || v.getId() == R.id.textView_telephone_prefix_code) {
            startActivityForResult(new Intent(this, TelephonePrefixCodeActivity.class), 1000);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //接收选择的国家编号
        if (requestCode == 1000 && data != null) {
            country = data.getStringExtra("country");
            prefixCode = data.getStringExtra("prefixcode");
            // The length arrives as a string. Integer.parseInt throws NumberFormatException on a
            // non-numeric value, and an empty value keeps the previous length and filter.
            String phoneNumLength = data.getStringExtra("length");

            if (!StringUtils.isEmpty(phoneNumLength)) {
                maxPhoneNumLength = Integer.parseInt(phoneNumLength);
                // A length of 0 caps input at 15 characters; any other value caps it at that
                // value, so 11 allows 11 digits.
                if (maxPhoneNumLength == 0) {
                    mEditTextPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                } else {
                    mEditTextPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxPhoneNumLength)});
                }
            }

            // Clearing the field makes the watcher re-evaluate the empty text before the new
            // country labels are shown.
            mEditTextPhoneNum.setText("");
            mTextViewCountry.setText(country);
            mTextViewPhonePrefixCode.setText("+" + prefixCode);

            // Only prefix 86 counts as China; every other prefix sends the number with its prefix
            // attached.
            if(StringUtils.isEqual("86", prefixCode)){
                isChina = true;
            }else{
                isChina = false;
            }
        }
    }
}
