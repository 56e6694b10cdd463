/*
 * Callback interface that receives the result of an order verification.
 */
package org.cocos2dx.javascript.Soul;

/***********
 *
 *  用于校验订单的结果
 *
 */
public interface VerifyEventListener {
    public void onVerifySuc(String purchaseData, String sku, String productId, int isTestOrder);
    public void onVerifyFail(String purchaseData, String sku);

}
