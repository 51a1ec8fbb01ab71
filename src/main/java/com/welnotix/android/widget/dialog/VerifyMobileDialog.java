/*
 * Collects a phone number and passes it to VerifyMobileSmsAuthActivity. The constructor prefills
 * the field from PhoneInfoUtil. A number with country code 86 is set as is. Another code that
 * comes with a country name switches the dialog to non-China mode, with a 15-character cap and
 * length 0. Tapping the prefix view only notifies PrefixCodeResult. A picked country arrives
 * through handleCountryResult, which resets the field, the prefix and the length rule. On submit,
 * the number is checked against phoneLength, prefixed with the code when not Chinese, and sent
 * with the China flag.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.user.account.VerifyMobileSmsAuthActivity;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.PhoneInfoUtil;

import java.util.Map;

/**
 * 验证手机对话框
 */
public class VerifyMobileDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private String countryName = "中国";
    private String prefixCode = "86";
    /**
     * Decides whether submit puts prefixCode in front of the number.
     */
    private boolean phoneIsChina = true;
    /**
     * Length rule given to StringUtils.isPhoneNumber; the constructor sets 0 for non-86 numbers
     * alongside a 15-character input cap.
     */
    private int phoneLength = 11;
    private EditText phoneNumView;
    private TextView prefixCodeView;
    PrefixCodeResult prefixCodeResult;

    public interface PrefixCodeResult {
        void onPrefixCodeRequested();
    }

    public final void setPrefixCodeResult(PrefixCodeResult result) {
        prefixCodeResult = result;
    }

    public VerifyMobileDialog(Context context) {
        super(context, R.layout.verify_mobile_dialog);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        findViewById(R.id.close_view).setOnClickListener(this);
        findViewById(R.id.id_verify_mobile_bt).setOnClickListener(this);
        prefixCodeView = (TextView) findViewById(R.id.id_verify_mobile_telephone_prefix_code);
        prefixCodeView.setOnClickListener(this);
        phoneNumView = (EditText) findViewById(R.id.id_verify_mobile_phone_num);

        final PhoneInfoUtil infoUtil = new PhoneInfoUtil(context);
        final Map<String, String> infoMap = infoUtil.getCountryInfo();
        if (infoMap != null) {
            String phoneNum = infoMap.get("phone_number");
            final String phoneCode = infoMap.get("country_code");
            final String phoneLocal = infoMap.get("country_name");
            // Without a detected number, the defaults (code 86, length 11) stay and the field is
            // left empty.
            if (phoneNum != null) {
                if (phoneCode != null && phoneCode.contentEquals("86")) {
                    phoneNumView.setText(phoneNum);
                } else if (phoneCode != null && phoneLocal != null) {
                    countryName = phoneLocal;
                    prefixCode = phoneCode;
                    phoneIsChina = false;
                    phoneLength = 0;
                    phoneNumView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                    phoneNumView.setText(phoneNum);
                    prefixCodeView.setText("+" + phoneCode);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_view) {
            VerifyMobileDialog.this.dismiss();
        } else if (id == R.id.id_verify_mobile_bt) {
            String phoneNum = phoneNumView.getText().toString();
            if (StringUtils.isPhoneNumber(phoneNum, phoneLength)) {
                if (!phoneIsChina) {
                    // The code and number are joined without a plus sign, so code 44 and number
                    // 7700 give 447700.
                    phoneNum = (prefixCode + phoneNum);
                }
                final Intent intent = new Intent(context, VerifyMobileSmsAuthActivity.class);
                intent.putExtra("phone_num", phoneNum);
                intent.putExtra("phone_ischina", phoneIsChina);
                intent.putExtra("from_activity", 2);
                context.startActivity(intent);
                VerifyMobileDialog.this.dismiss();
            } else {
                PromptUtils.showToast("请输入正确的手机号");
            }
        } else if (id == R.id.id_verify_mobile_telephone_prefix_code) {
            if (prefixCodeResult != null) {
                prefixCodeResult.onPrefixCodeRequested();
            }
        }
    }

    public final void handleCountryResult(int resultCode, Intent data) {

        // Only result code 1000 with data is handled; any other result keeps the current country.
        if (resultCode == 1000 && data != null) {
            countryName = data.getStringExtra("country");
            prefixCode = data.getStringExtra("prefixcode");
            String length = data.getStringExtra("length");
            if (!StringUtils.isEmpty(length)) {
                // parseInt throws if the length extra is not numeric.
                phoneLength = Integer.parseInt(length);
                // A length of 0 means no fixed length, so the cap falls back to 15; otherwise the
                // field is capped at exactly that length.
                if (phoneLength == 0) {
                    phoneNumView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                } else {
                    phoneNumView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneLength)});
                }
            }
            // The field is cleared because the old number may not fit the new cap or prefix.
            phoneNumView.setText("");
            // The prefix view always shows a leading plus, while the stored prefixCode has none.
            prefixCodeView.setText("+" + prefixCode);
            if (StringUtils.isEqual("86", prefixCode)) {
                phoneIsChina = true;
            } else {
                phoneIsChina = false;
            }
        }
    }
}
