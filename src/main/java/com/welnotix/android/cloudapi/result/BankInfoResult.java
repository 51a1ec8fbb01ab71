package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class BankInfoResult extends DataResult<BankInfoResult.Data> {

    private static final long serialVersionUID = 935964311846945540L;

    public static class Data implements Serializable {

        private static final long serialVersionUID = 574703736113701442L;

        @SerializedName("bank")
        private String mBank;

        @SerializedName("bank_id")
        private String mBankId;

        public String getBank() {
            return mBank;
        }

        public void setBank(String bank) {
            this.mBank = bank;
        }

        public String getBankId() {
            return mBankId;
        }

        public void setBankId(String bankId) {
            this.mBankId = bankId;
        }
    }
}
