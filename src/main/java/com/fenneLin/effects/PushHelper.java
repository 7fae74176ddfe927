/*
 * Connects the push messaging SDK to the app: initPush configures it, registers the vendor
 * channels and installs handlers that turn notification clicks into navigation. The url, custom
 * and activity click actions each launch Splash in a new task with pushNotification set to true.
 * They also pass extras describing the target (push_url, the fields of a parsed book-store style,
 * or push_activity), and Splash has to read these to route onward. syncPushAlias keeps the SDK's
 * USER_ID alias in step with the login state, using Config to remember the last logged-in id
 * between runs. Instance methods are reached through the lazily created singleton.
 */
package com.fenneLin.effects;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenneLin.activityComm.Splash;
import com.fenneLin.activityComm.SurveyWebView;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.baiduoauth.QueryBundleParser;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.bookstore.BookStoreDataHandler;
import com.fenneLin.config.Config;
import com.fenneLin.entity.User;
import com.fenneLin.syn.InforSyn;
import common.base.util.strings.StringUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushHelper {
    /**
     * Calling startActivity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, and the
     * flag lets these helpers accept whatever Context the push callbacks supply.
     */
    public static void openActivityFromPush(Context context, String activity){
        Intent intent=new Intent(context,Splash.class);
        intent.putExtra("pushNotification",true);
        intent.putExtra("push_activity",activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
	/**
	 * Puts the url in the bundle under the key url and opens SurveyWebView through
	 * ActivityNavigator, so unlike the Splash helpers it needs no Context.
	 */
	public static void openSurveyPage(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		ActivityNavigator.getInstance().startActivity(SurveyWebView.class, bundle);
	}

    public static void openUrlFromPush(Context context, String url){
        Intent intent=new Intent(context,Splash.class);
        intent.putExtra("pushNotification",true);
        intent.putExtra("push_url",url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Takes a fully qualified class name, optionally followed by ?query. For example, pkg.Foo?a=1
     * splits into the class pkg.Foo and the query a=1, which QueryBundleParser turns into the
     * Bundle handed to the activity. Any failure, such as a class name Class.forName cannot find,
     * is swallowed and nothing opens.
     */
    public static void openActivityByName(String s){
        try {
            String query = "";
            String className = s;
            // Only the first '?' splits the string; any later ones stay inside the query.
            int instr = className.indexOf('?');
            if(instr != -1){
                query = className.substring(instr+1);
                className = className.substring(0, instr);
            }

            Class clazz=Class.forName(className);
            // Without a query the activity still receives an empty Bundle rather than null.
            Bundle param = new Bundle();
            if(StringUtils.isNotEmpty(query)){
                param = QueryBundleParser.parseQuery(query);
            }
            ActivityNavigator.getInstance().startActivity(clazz, param);
        }catch(Exception e){
        }
    }

    /**
     * Parses str as book-store style data and returns quietly when nothing parses. When the first
     * style has sub-styles, the first sub-style is what gets opened.
     */
    public static void openBookFromPush(Context context, String str){
        BookMeta.MBookStoreStyle style=BookStoreDataHandler.parseFirstStyle(str);
        if(style==null) return;
        try {
            if(style.subStyles!=null && style.subStyles.size()>0){
                style=style.subStyles.get(0);
            }

            Intent i=new Intent(context,Splash.class);
            i.putExtra("pushNotification",true);
            // Numeric style fields are sent as strings, so Splash has to parse them back.
            i.putExtra("itemType", String.valueOf(style.itemType));
            i.putExtra("contentType", String.valueOf(style.contentType));
            i.putExtra("name", style.name);
            i.putExtra("id", String.valueOf(style.id));
            i.putExtra("url", style.url);
            i.putExtra("labelId", String.valueOf(style.labelId));
            i.putExtra("bookstore", String.valueOf(style.bookStore));
            i.putExtra("insertid", String.valueOf(style.insertId));
            i.putExtra("inserttype", String.valueOf(style.insertType));
            i.putExtra("subjectid", String.valueOf(style.subjectId));
            i.putExtra("subjecttype", String.valueOf(style.subjectType));

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }catch (Exception e){
        }
    }
    public static void openSplash(Context context){
        Intent i=new Intent(context,Splash.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    /**
     * Created on the first getInstance call, under a lock on PushHelper.class.
     */
    private static PushHelper instance=null;
    public static PushHelper getInstance() {
        if(instance==null) {
            synchronized (PushHelper.class) {
                if(instance==null) {
                    instance=new PushHelper();
                }
            }
        }
        return instance;
    }

    /**
     * When logged out, it removes the alias for the previously stored user id and deletes that id
     * from Config, so the removal happens once. When logged in, it stores the current id and adds
     * it as the alias. For example, user 42 logs in, so USER_ID=42 is saved and alias 42 added;
     * after logout the next call reads 42, removes the key and deletes alias 42. Callback results
     * and any exception are ignored.
     */
    public void syncPushAlias(Context context){
        String NoLoginId=String.valueOf(User.NO_LOGIN);
        try{
            if(!InforSyn.getInstance().isLogin(context)){
                // 读取用户上次登录ID，并清除上次登录ID的存储
                String lastLoginId = NoLoginId;
                if(Config.ContainKey("USER_ID")){
                    lastLoginId = Config.GetString("USER_ID",NoLoginId);
                    Config.RemoveKey("USER_ID");
                }
                // 如果上次登录ID为非未登录状态，则把umeng的上次登录ID注销
                if(!lastLoginId.equalsIgnoreCase(NoLoginId)){
                    PushAgent.getInstance(context).deleteAlias(lastLoginId, "USER_ID", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {

                        }
                    });
                }
            }else{
                // 保存这次登录ID
                String thisLoginId = String.valueOf(InforSyn.getInstance().getUser().getUserId());
                Config.PutString("USER_ID", thisLoginId);
                // 设置友盟的这次登录ID别名
                PushAgent.getInstance(context).addAlias(thisLoginId, "USER_ID", new UTrack.ICallBack(){
                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });
            }
        }catch (Exception e){
        }
    }

    /**
     * Initialises the SDK, then configures the PushAgent for this context: sound, message handler,
     * click handler, registration and the vendor channels. Registration results are ignored, so a
     * failed registration is silent here.
     */
    public void initPush(Context context){
        /***
         * 初始化common库
         * 参数1:上下文
         * 参数2:设备类型，UMConfigure.DEVICE_TYPE_PHONE表示手机
         * 参数3:Push推送业务的secret
         */
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
        final PushAgent mPushAgent = PushAgent.getInstance(context);
        //资源导入包名
        mPushAgent.setResourcePackageName("com.person.reader");

        mPushAgent.setNotificationPlaySound(1);

        // Both overrides delegate to the base class, so notifications are built and shown the
        // default way. Custom messages are dropped because dealWithCustomMessage is empty.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
            }
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
            }
            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                return super.getNotification(context, msg);
            }
        };

        mPushAgent.setMessageHandler(messageHandler);

        // Routes each click by a message field: url goes to openUrlFromPush, custom to
        // openBookFromPush and activity to openActivityFromPush, while launchApp keeps the default
        // behaviour.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
            @Override
            public void openUrl(Context context, UMessage msg) {
                // A null message or empty url does nothing instead of starting Splash.
                if(msg!=null && !TextUtils.isEmpty(msg.url)) PushHelper.openUrlFromPush(context,msg.url);

            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                if(msg!=null && msg.custom!=null) PushHelper.openBookFromPush(context,msg.custom);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                if(msg!=null && !TextUtils.isEmpty(msg.activity)) {
                    PushHelper.openActivityFromPush(context,msg.activity);
                }
            }
        };

        //使用自定义的通知点击处理
        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });


        // 小米通道 注册
        MiPushRegistar.register(context, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY");
        // 华为通道 注册
        HuaWeiRegister.register(context);
        // 魅族通道 注册
        MeizuRegister.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
    }
    /**
     * Forwards to the SDK's onAppStart for the given context.
     */
    public void onAppStart2(Context context){
        PushAgent.getInstance(context).onAppStart();
    }
}
