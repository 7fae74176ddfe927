/*
 * Tracks the user's VIP subscription state and related stored settings. querySubscribeState starts
 * a request through BookShareAPI with this object as listener. OnNewDataArrived receives the
 * result as request id 87 and records expiry and pay url. It then either retries through the
 * main-thread handler or notifies every queued QueryListener once and clears them. The level, free
 * batch-upload count and circle-master values live in Config, while the VIP and trial flags are
 * static fields.
 */
package com.fenneLin.effects;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenneLin.bookshare.BookShareAPI;
import com.fenneLin.config.Config;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class VipManager implements DataArrivalListener {
    public static boolean busy;
    public static int batchSize = 1;
    public static String lastPayUrl = "";
    public static int pendingCount   = 0;
    public static ArrayList<Integer> pendingIds =new ArrayList<Integer>();

    private static boolean vipFlag   = false;
    private static boolean trialFlag = false;
    public static int state=0;

    private boolean    notExpired   = false;
    private boolean    querying     = false;   // 防止并发重复发起请求
    private boolean    forceRefresh = false;
    private String     payUrl;

    private HashSet<QueryListener> listeners = new HashSet<>();     // 所有等待查询结果的对象
 
    public  interface QueryListener {
        void onQueryFinished();
    }

    private static VipManager instance;
    public static VipManager getInstance() {if (instance == null) {instance = new VipManager();} return instance;}

    public static boolean isVipFlag() {
        return vipFlag;
    }

    public static void setVipFlag(boolean flag) {
        vipFlag = flag;
    }

    public static boolean isTrialFlag() {
        return trialFlag;
    }

    public static void setTrialFlag(boolean flag) {
        trialFlag = flag;
    }

    /**
     * Defaults to 10 when nothing is stored, the same value resolveUserLevel gives an ordinary
     * user.
     */
    public static int getUserLevelCheck() {
        return Config.GetInt("syspref_userlevel_check", 10);
    }

    public static void saveUserLevel(int level) {
        Config.PutInt("syspref_userlevel_check", level);
    }

    /**获取批量上传的免费次数*/
    public static int getBatchUploadFreeCount(){
        return Config.GetInt("syspref_batchupload_free_count",3);
    }
    /**保存批量上传的免费次数*/
    public static void saveBatchUploadFreeCount(int count){
        Config.PutInt("syspref_batchupload_free_count", count);
    }

    private int retryCount;
    /**
     * Message 0 counts one retry and repeats the subscription query; the handler runs on the main
     * looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0 :
                    retryCount++;
                    BookShareAPI.getInstance().getSubscribeVipState(VipManager.this);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Resets querying so the next querySubscribeState sends a fresh request, then calls each
     * waiting listener once and empties the set.
     */
    private void notifyAndClearListeners() {
        querying = false;
        for (QueryListener listener : listeners) listener.onQueryFinished();
        listeners.clear();
    }

    @Override
    public boolean OnNewDataArrived(int reqID, int result, Object data, Object... params) {
        switch(reqID){
            case 87: // 会员订阅状态查询结果
                // On failure or null data, the previous notExpired and payUrl are kept; with
                // forceRefresh, notExpired was already reset to false when the query started.
                if(result == 0 && data != null) {
                    Map<String,Object> map = (Map) data;
                    notExpired = !(boolean) map.get("isExpired");
                    payUrl = (String) map.get("payUrl");
                }
                // A forced refresh that still reads as expired is retried after 400 ms while
                // retryCount is below 5. retryCount starts at 0 and each handler message raises
                // it, so at most five retries follow the first request. After that, listeners are
                // notified whatever the state.
                if(!notExpired && forceRefresh && retryCount < 5){
                    handler.sendEmptyMessageDelayed(0, 400);
                } else {
                    notifyAndClearListeners();
                }
                break;
        }
        return true;
    }
    public void setUserLevel(int sViewLevel) {
        saveUserLevel(sViewLevel);
    }

    /**
     * While a query runs, further callers only join the listener set. Their forceRefresh still
     * overwrites the field, so the last caller's value decides whether the running query retries.
     */
    public void querySubscribeState(boolean forceRefresh, QueryListener listener) {
        if (listener != null) listeners.add(listener);
        this.forceRefresh = forceRefresh;
        if (querying) return;

        if (this.forceRefresh) notExpired = false;
        querying = true;
        retryCount = 0;
        BookShareAPI.getInstance().getSubscribeVipState(this);
    }
    /**
     * True only for the stored value 2, although resolveUserLevel also grants level 12 for 1, and
     * for 3 with a user id.
     */
    public boolean isCircleMaster(){return getCircleMaster()==2;}
    public int  getCircleMaster() {
         return Config.GetInt("isCircleMaster",0);
    }

    /**
     * Returns 12 when the circle-master value is 1 or 2, or 3 with a positive user id, or the
     * trial preference is set; otherwise it returns 10. Either way the result is persisted. For
     * example, value 3 with a user lookup that throws leaves groupId at 0 and gives 10.
     */
    public int resolveUserLevel(){

        int ret=10;
        boolean trial= Config.GetBoolean("is_trial_svip",false);
        int svip=getCircleMaster();
        long groupId=0L;
        try{
            groupId= InforSyn.getInstance().getUser().getUserId();
        }catch (Exception e){
        }

        if(svip == 1 || svip==2 || (svip==3&&groupId>0)|| trial){
            ret=12;
        }
        setUserLevel(ret);
        return ret;
    }
    public boolean isNotExpired() {
        return notExpired;
    }

    public String getPayUrl() {
        return payUrl;
    }
}
