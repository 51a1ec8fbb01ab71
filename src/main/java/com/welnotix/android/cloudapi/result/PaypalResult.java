/*
 * Models the server reply used to fill a payment form. The result is typed on the nested Data,
 * whose five string fields Gson fills from the JSON key given in each @SerializedName. Any key
 * missing from the reply leaves its field null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaypalResult extends DataResult<PaypalResult.Data> {

    private static final long serialVersionUID = 6442588482848254876L;

    /**
     * Gson sets these fields directly by reflection, so the final setters only matter to code that
     * builds or changes a Data by hand.
     */
    public static final class Data implements Serializable {

        @SerializedName("invoice")
        private String invoice;

        public final String getInvoice() {
            return this.invoice;
        }

        public final void setInvoice(String invoice) {
            this.invoice = invoice;
        }

        @SerializedName("custom")
        private String custom;

        public final String getCustom() {
            return this.custom;
        }

        public final void setCustom(String custom) {
            this.custom = custom;
        }

        /**
         * The field and accessor names keep the snake_case key exactly as written.
         */
        @SerializedName("notify_url")
        private String notify_url;

        public final String getNotify_url() {
            return this.notify_url;
        }

        public final void setNotify_url(String notify_url) {
            this.notify_url = notify_url;
        }

        @SerializedName("business")
        private String business;

        public final String getBusiness() {
            return this.business;
        }

        public final void setBusiness(String business) {
            this.business = business;
        }

        @SerializedName("action")
        private String action;

        public final String getAction() {
            return this.action;
        }

        public final void setAction(String action) {
            this.action = action;
        }
    }
}
