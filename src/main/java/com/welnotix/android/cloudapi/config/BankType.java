/*
 * Lists supported banks for display, each with a name, a position index, an icon drawable and a
 * note. toList gives every constant in declaration order.
 */
package com.welnotix.android.cloudapi.config;

import com.welnotix.android.framework.R;

import java.util.ArrayList;
import java.util.List;

public enum BankType {
    ICBC("中国工商银行", 0, R.drawable.bank_icon_icbc, ""),
    CCB("中国建设银行", 1, R.drawable.bank_icon_ccb, ""),
    ABCHINA("中国农业银行", 2, R.drawable.bank_icon_abc, "");
    /**
     * 银行名称
     */
    private String name;
    /**
     * 索引值
     */
    private int index;

    /**
     * The note is empty for each of the three banks.
     */
    private String note;

    private int iconRes;

    private BankType(String name, int index, int iconRes, String note) {
        this.name = name;
        this.index = index;
        this.iconRes = iconRes;
        this.note = note;
    }

    /**
     * A new ArrayList is built on each call, so callers may change it without affecting the enum.
     * The wildcard type means elements must be cast to BankType.
     */
    static public List<?> toList() {
        List<BankType> bankTypeList = new ArrayList<BankType>();
        BankType[] bankTypes = BankType.values();
        for (BankType bank : bankTypes) {
            bankTypeList.add(bank);
        }
        return bankTypeList;
    }

    public final String getName() {
        return name;
    }

    public final int getIconRes() {
        return iconRes;
    }
}
