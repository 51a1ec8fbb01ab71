package com.telnelia.yhxfpay;

/**
 * Receives the outcome of a payment with the order number it belongs to.
 */
public interface IPayResultCallback {
	/**
	 * 支付结果回调
	 * @param resultCode 结果码
	 * @param out_trade_no 订单号
	 */
	public void onResult(int resultCode, String out_trade_no);
	
}
