package org.cocos2dx.javascript.Soul;

/***********
 *
 *  用于校验订单的结果
 *
 */
public interface VerifyEventListener {
    /**
     * expires_date_ms is an int, so a millisecond epoch timestamp does not fit in it without
     * overflowing.
     */
    public void onVerifySuc(String out_trade_no, String transaction_id, String origin_transaction_id, int expires_date_ms);
    public void onVerifyFail(String out_trade_no, String transaction_id);

}
