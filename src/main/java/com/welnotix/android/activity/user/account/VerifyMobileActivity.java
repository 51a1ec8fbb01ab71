/*
 * Collects a mobile number to bind to the account and passes it on to VerifyMobileSmsAuthActivity.
 * The country, prefix_code, isChina and maxPhoneNumLength start with the defaults set here. They
 * may be replaced in onCreate from the device's country info, and again when
 * TelephonePrefixCodeActivity returns a pick. Each text edit validates the format, and a number
 * that passes is checked for availability through UserSystemAPI.checkMobile. The reply sets
 * mIsPhoneNumValid, the hint text and the Next button's style. onResume shows either the entry
 * layout or the already-bound number, depending on the stored user info.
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
import com.welnotix.android.cloudapi.data.UserDetailInfo;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.PhoneInfoUtil;

import java.util.Map;

public class VerifyMobileActivity extends BaseSlideClosableActivity implements View.OnClickListener
{
    public static final String INTENT_VERIFY_MOBILE = "verify_mobile";

    private EditText   mEditTextPhoneNum;
    private Button     mButtonNext;
    /**
     * Set to true only by a successful checkMobile reply, and cleared before each new check. The
     * Next button requires it, so a number cannot advance while its check is pending or has
     * failed.
     */
    private boolean    mIsPhoneNumValid;
    private TextView   mTextViewPhoneNumHint;
    private TextView   mTextViewCountry;
    private TextView   mTextViewPhonePrefixCode;
    /**
     * 11 until a country is picked, then the chosen country's length; 0 when the device reports
     * another country. A length of 0 means any length, with the input capped at 15 characters.
     */
    private int        maxPhoneNumLength = 11;
    private String     country           = "中国";
    private String     prefix_code       = "86";
    /**
     * When true, the number goes to the server without the prefix. Otherwise prefix_code is
     * prepended, both for the availability check and for the number handed to the SMS screen.
     */
    private boolean    isChina           = true;
    int fromActivity = 1;             //来自哪个activity

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);
        // The value from the "from_activity" extra, default 1, is passed on unchanged to the SMS
        // screen.
        fromActivity = getIntent().getIntExtra("from_activity", 1);
        findViewById(R.id.layout_telephone_prefix_code).setOnClickListener(this);
        mTextViewCountry = (TextView)findViewById(R.id.textView_country);
        mTextViewPhonePrefixCode = (TextView)findViewById(R.id.textView_telephone_prefix_code);
        mTextViewPhonePrefixCode.setOnClickListener(this);
        mTextViewPhoneNumHint = (TextView) findViewById(R.id.txt_phone_valid_hint_bind_mobile);
        mEditTextPhoneNum = (EditText) findViewById(R.id.et_bind_phone_num);
        
        mButtonNext = (Button) findViewById(R.id.btn_bind_phone_next);
        mButtonNext.setOnClickListener(this);

        mEditTextPhoneNum.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every edit revalidates against the current maxPhoneNumLength. A valid format is
                // then checked for availability before the hint shows.
                if (StringUtils.isValidPhoneNumber(s.toString(), maxPhoneNumLength))
                {
                    mIsPhoneNumValid = false;
                    // Example: with prefix_code "44" and isChina false, a typed "12345" is checked
                    // as "4412345". In China mode only the typed digits are sent.
                    checkPhoneNumValid(isChina ? s.toString() : prefix_code + s.toString());
                }
                else
                {
                    // An invalid format hides the hint and greys the button but leaves
                    // mIsPhoneNumValid unchanged. The Next handler checks the format again itself.
                    updatePhoneNumHintView(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        
        // This runs after the watcher is attached, so filling in the device number triggers the
        // same validation and server check as typing.
        initPhoneNumber();
    }
    
    private void initPhoneNumber(){
        PhoneInfoUtil phoneInfoUtil = new PhoneInfoUtil(this);
        // PhoneInfoUtil supplies the phone_number, country_code and country_name keys. Without a
        // number nothing changes. A country other than 86 is also ignored unless both its code and
        // name are present.
        Map<String, String> info = phoneInfoUtil.getCountryInfo();
        if (info != null){
            String phonenum = info.get("phone_number");
            String countryCode = info.get("country_code");
            String countryName = info.get("country_name");
            
            if (phonenum != null){
                //国家代码为86时只显示号码
                if (countryCode != null && countryCode.contentEquals("86")){
                    // For the 86 code the defaults already fit, so only the number is filled in.
                    mEditTextPhoneNum.setText(phonenum);
                } else {
                    //其他国家：显示号码、前缀和国家
                    if (countryCode != null && countryName != null){
                        // prefix_code, isChina and the length follow the device's country before the
                        // number is set, so the validation and availability check use them.
                        prefix_code = countryCode;
                        country = countryName;
                        isChina = false;
                        maxPhoneNumLength = 0;
                        mEditTextPhoneNum.setText(phonenum);
                        mTextViewPhonePrefixCode.setText("+" + countryCode);
                        mTextViewCountry.setText(countryName);
                    }
                }

            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UserDetailInfo userDetailInfo;
        // Without stored user info, a freshly constructed UserDetailInfo drives the layout
        // instead.
        UserInfoResult userInfoResult = UserUtils.getUserInfo();
        if (userInfoResult != null)
        {
            userDetailInfo = userInfoResult.getData().getDetailInfo();
        }
        else
        {
            userDetailInfo = new UserDetailInfo();
        }
        updateVerifyLayout(userDetailInfo);
    }

    private void checkPhoneNumValid(String mobile)
    {
        // The loading prompt opens for every check and is dismissed in both callbacks.
        PromptUtils.showLoading(VerifyMobileActivity.this, VerifyMobileActivity.this.getString(R.string.requesting));
        UserSystemAPI.checkMobile(mobile).execute(new RequestCallback<BaseResult>()
        {
            @Override
            public void onRequestFailure(BaseResult result)
            {
                // Any failure, not only a taken number, shows the unavailable hint and greys the
                // button.
                mIsPhoneNumValid = false;
                updatePhoneNumHintView(true);
                AppUtils.handleResultCode(result.getCode());
                PromptUtils.dismissLoading();
            }

            @Override
            public void onRequestSuccess(BaseResult result)
            {
                mIsPhoneNumValid = true;
                updatePhoneNumHintView(true);
                PromptUtils.dismissLoading();
            }
        });
    }

    private void updatePhoneNumHintView(boolean isVisiable)
    {
        if (isVisiable)
        {
            mTextViewPhoneNumHint.setVisibility(View.VISIBLE);
            // The hint text follows mIsPhoneNumValid, so callers set that flag before calling with
            // true.
            mTextViewPhoneNumHint.setText(mIsPhoneNumValid ? "该号码可以使用" : "此号码已经被占用了!");
            resetButtonStyle(mIsPhoneNumValid);
        }
        else
        {
            mTextViewPhoneNumHint.setVisibility(View.INVISIBLE);
            resetButtonStyle(false);
        }
    }

    /**
     * 更新界面UI
     */
    private void updateVerifyLayout(final UserDetailInfo userInfo)
    {
        boolean isMobileAuth  = userInfo.isMobileBind();
        // Exactly one of the two layouts is visible: the entry form when no mobile is bound, and
        // the bound number otherwise.
        findViewById(R.id.layout_unverified).setVisibility(isMobileAuth ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_already_verified).setVisibility(isMobileAuth ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.txt_already_verify_phone_num)).setText(userInfo.getMobile());
    }

    private void resetButtonStyle(boolean isPhoneValid)
    {
        // The yellow selector shows when the number can be used and plain gray otherwise. The
        // style alone does not block taps; onClick rechecks.
        mButtonNext.setBackgroundResource(isPhoneValid ? R.drawable.selector_standard_color_yellow : R.color.standard_btn_gray);
    }

    @Override
    public void onClick(View v)
    {
        if (v == mButtonNext)
        {
            String phoneNum = mEditTextPhoneNum.getText().toString();

            // Both the format and the latest server reply must pass, or the tap does nothing.
            if (StringUtils.isValidPhoneNumber(phoneNum, maxPhoneNumLength) && mIsPhoneNumValid)
            {
                String phone_num = prefix_code + phoneNum;
                if(isChina){
                    phone_num = phoneNum;
                }
                // The current screen finishes two seconds after the SMS screen is started, not
                // immediately.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        VerifyMobileActivity.this.finish();// 延迟关闭当前页面
                    }
                }, 2000);
                Intent authIntent = new Intent(this, VerifyMobileSmsAuthActivity.class);
                authIntent.putExtra("phone_num", phone_num);
                authIntent.putExtra("phone_ischina", isChina);       //手机号是否是中国的
                authIntent.putExtra("from_activity", fromActivity);
                startActivity(authIntent);
            }
        }
        // This is checked separately from the Next branch. Both the prefix row and the prefix text
        // open the picker.
        if(v.getId() == R.id.layout_telephone_prefix_code || v.getId() == R.id.textView_telephone_prefix_code){
            Intent intent = new Intent(this, TelephonePrefixCodeActivity.class);
            startActivityForResult(intent, TelephonePrefixCodeActivity.REQUEST_CODE);
            
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == TelephonePrefixCodeActivity.REQUEST_CODE && data != null){
            country  = data.getStringExtra(TelephonePrefixCodeActivity.KEY_COUNTRY);
            prefix_code = data.getStringExtra(TelephonePrefixCodeActivity.KEY_CODE);
            
            String length  = data.getStringExtra(TelephonePrefixCodeActivity.KEY_LENGHT);
            // An empty length keeps the previous maxPhoneNumLength and input filter. A length of 0
            // means no fixed length, with input capped at 15 characters. For example, "11" sets
            // both the validation length and the filter to 11. A non-numeric length makes parseInt
            // throw.
            if (!StringUtils.isEmpty(length))
            {
                maxPhoneNumLength = Integer.parseInt(length);
                
                if (maxPhoneNumLength == 0)
                {
                    mEditTextPhoneNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
                }
                else
                {
                    mEditTextPhoneNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxPhoneNumLength) });
                }
            }
            
            // Clearing the field fires the watcher, so the old number's hint and button state are
            // re-evaluated against the new length. isChina still holds its previous value at this
            // point.
            mEditTextPhoneNum.setText("");
            mTextViewCountry.setText(country);
            mTextViewPhonePrefixCode.setText("+" + prefix_code);
            
            // Only the exact prefix "86" counts as China, and such numbers are then sent without
            // their prefix.
            if(StringUtils.equals("86", prefix_code)){
                isChina = true;
            }else{
                isChina = false;
            }
        }
    }
    
}
