/*
 * Immutable pay request: BaseInterface passes amount, customInfo, productName and productId as
 * arguments and packs productDesc and goodsNum into the ext JSON text.
 */
package com.taltevel.helper.modle;

public class PayParams {
	public final String amount;
	public final String customInfo;
	public final String productName;
	public final String productId;
	public final String productDesc;
	public final String goodsNum;

	public PayParams(String amount, String customInfo, String productName, String productId,
			String productDesc, String goodsNum) {
		this.amount = amount;
		this.customInfo = customInfo;
		this.productName = productName;
		this.productId = productId;
		this.productDesc = productDesc;
		this.goodsNum = goodsNum;
	}
}
