/*
 * Queues purchase data with its sku and verifies each entry, one at a time, by posting a form to a
 * remote order-verification endpoint, then reports the result to a registered listener. addValue
 * stores an entry in the shared map and calls nextVerify, which picks one entry and passes it to
 * startVerify. After a reply that carries a state, startVerify loops back through nextVerify until
 * the map is empty. mVerifyState is the busy flag that stops a second post from starting while one
 * is running.
 */
package org.cocos2dx.javascript.Soul;

import com.adjust.sdk.Adjust;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.cocos2dx.javascript.SoulSdk;
import org.cocos2dx.lib.Cocos2dxHelper;
import okhttp3.FormBody;

public class SoulPayVerify {
    /**
     * Single shared instance, created lazily by getInstance without any locking.
     */
    private static SoulPayVerify mInstace;

    /**
     * Pending entries keyed by purchase data with the sku as value; adding the same purchase data
     * again replaces its sku instead of queueing it twice.
     */
    private HashMap<String, String> mPayList;

    private VerifyEventListener mEventListener;


    /**
     * True while a post is in flight; nextVerify does nothing while it is set.
     */
    private Boolean mVerifyState = false;


    private String mUrl = "https://iap.verify-service.example/prod/verifyOrder";


    /**
     * UID sent with every request; it holds the udid from the latest addValue, so an entry queued
     * earlier is sent with a newer udid.
     */
    private String _udid = "";


    void init(){
        mPayList = new HashMap<String,String>();
    }

    void setEventVerify(VerifyEventListener mListener){
        mEventListener = mListener;
    }


    // 判断是否需要排队
    // 获取下一个需要验证的数据，待被调用
    private void nextVerify(){
        if(mVerifyState) return;
        if(mPayList.isEmpty()) return;
        // HashMap iteration has no fixed order, so the entry picked is whichever comes first, not
        // necessarily the oldest.
        Set<String> keys = mPayList.keySet();
        Iterator<String> it = keys.iterator();
        if (it.hasNext()) {
            String purchaseData = it.next();
            String sku = mPayList.get(purchaseData);
            startVerify(purchaseData,sku);
        }
    }


    //开始验证
    private void startVerify(String purchaseData,String sku){
        mVerifyState = true;

        JsonObject adjust = new JsonObject();
        adjust.addProperty("adid", Adjust.getAdid());
        adjust.addProperty("android_id",SoulSdk.getAndroidId());
        FormBody body = new FormBody.Builder()
                .add("UID", _udid)
                .add("appname", "MiniSurvival")
                .add("packageName", Cocos2dxHelper.getActivity().getPackageName())
                .add("sku", sku)
                .add("purchaseData", purchaseData)
                .add("platform", "2")
                .add("adjust", adjust.toString())
                .build();
        try {
            String postResult = SoulHttp.sendPost(mUrl, body);
            JsonObject jsonObject = JsonParser.parseString(postResult).getAsJsonObject();
            if(jsonObject.has("state")){
                int state = jsonObject.get("state").getAsInt();
                boolean testOrder = jsonObject.get("testOrder").getAsBoolean();
                // The listener receives the test flag as an int: 1 for a test order, 0 otherwise.
                int isTestOrder = testOrder ? 1 : 0;

                // An entry leaves the queue only when the reply has a state, and the next entry is
                // sent at once. Without one, on a reply that is no JSON object, or on an
                // IOException, it stays queued and is sent again by a later addValue.
                mPayList.remove(purchaseData);
                mVerifyState = false;
                // A state of 0 means verified, and any other value counts as a failure; the sku is
                // passed in two argument positions.
                if(state ==0 ){
                    if(mEventListener!=null)
                        mEventListener.onVerifySuc(purchaseData, sku,sku,isTestOrder);
                }else{
                    if(mEventListener!=null)
                        mEventListener.onVerifyFail(purchaseData, sku);
                }
            }else{
                if(mEventListener!=null)
                    mEventListener.onVerifyFail(purchaseData, sku);
            }
            nextVerify();// 递归队列处理
        } catch (IOException | JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            if(mEventListener!=null)
                mEventListener.onVerifyFail(purchaseData, sku);
            nextVerify();// 递归队列处理
        }

        // Clears the busy flag on the paths that left it set, such as a reply with no state or an
        // exception, so a later addValue can send again.
        mVerifyState = false;
    }

    ///////////////////////////////// API ///////////////////////////////////////
    //获取该类单例
    public static SoulPayVerify getInstance(){
        if(mInstace==null){
            mInstace = new SoulPayVerify();
            mInstace.init();
        }
        return mInstace;
    }

    //添加需要验证的数据
    public void addValue(String purchaseData,String sku,String udid){
        _udid = udid;
        mPayList.put(purchaseData,sku);
        // Starts verifying at once unless a post is already running; in that case the new entry
        // waits in the map.
        nextVerify();
    }
}
