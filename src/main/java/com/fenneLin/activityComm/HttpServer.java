/*
 * Runs a Wi‑Fi upload page. onCreate unpacks a bundled web archive into a folder under the storage
 * root, starts an UploadServer on port 7748 that serves that folder, and binds the shared static
 * handler so the server's transfer messages reach this activity. A receiver registered between
 * onResume and onPause redraws the Wi‑Fi status, address and tip views when Wi‑Fi or connectivity
 * changes. Each transfer message adds, updates or removes one row of the transfer list, keyed by
 * file path, and onDestroy stops the server.
 */
package com.fenneLin.activityComm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.application.MyApplication;
import com.fenneLin.filetype.FileUtils;
import com.fenneLin.http.WebServer;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.Logger;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.utils.ZipUtil;
import com.fenneLin.views.AlignedTextView;
import com.fenneLin.views.AutoNightImageView;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.RoundRectLayout;
import com.person.reader.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class HttpServer extends BaseActivity implements View.OnClickListener {
     /**
      * Passes every constructor argument straight to WebServer and adds a static helper that
      * deletes the upload folder inside the app cache directory.
      */
     public static class UploadServer extends WebServer {
        public static void clearUploadCache() {
            FileUtils.deleteDirectory(MyApplication.getInstance().getCacheDir().getAbsolutePath()+"/upload/");
        }

        public UploadServer(int wwwport, File wwwroot, Handler mhandler, int defaultValue) throws IOException {
            super(wwwport, wwwroot, mhandler, defaultValue);
        }
    }

    /**
     * The handler is static so it holds no implicit reference to the activity. It reaches the
     * activity only through a weak reference, so a destroyed activity can be collected while the
     * long-lived handler keeps receiving server messages.
     */
    private static class ServerHandler extends Handler {
        WeakReference<HttpServer> serverRef;

        /**
         * Replaces any previously bound activity, so only the most recently bound instance gets
         * updates. Passing null detaches it, and later messages are then dropped.
         */
        public void bindServer(HttpServer stateActivity) {
            if (stateActivity == null) {
                serverRef = null;
            } else {
                serverRef = new WeakReference<HttpServer>(stateActivity);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // A what value of 1 also asks the application to refresh its foreground activity. The
            // payload is then handled like any other message.
            if(msg.what == 1){
                MyApplication.getInstance().refreshForegroundActivity();
            }
            WebServer.TransferInfo info = (WebServer.TransferInfo) msg.obj;
            if (serverRef != null) {
                HttpServer hs = serverRef.get();
                if (hs != null && !hs.isFinishing()) {
                    hs.updateTransferItem(info);
                }
            }
        }
    };
    /**
     * One handler is shared by every instance. It is tied to the looper of the thread that
     * initializes this class.
     */
    private static ServerHandler uiHandler = new ServerHandler();

    private AutoNightTextView addressText;
    private AutoNightTextView wifiNameText;
    private AutoNightImageView stateImage;
    private AutoNightTextView tipText;
    private AlignedTextView transferTipText;
    private LinearLayout transferList;
    /**
     * Keyed by transfer path, so repeated progress messages for one file update a single row
     * instead of adding new ones.
     */
    private HashMap<String,View> transferViews = new HashMap<String, View>();
	private ImageView backButton;
    private UploadServer uploadServer;
    /**
     * Read from the launching intent in onCreate, or Integer.MAX_VALUE when the extra is absent.
     * It is handed unchanged to the UploadServer constructor.
     */
    private int defaultValue;

    /**
     * Returns true only when the Wi‑Fi radio is enabled and the Wi‑Fi network reports connected.
     * An enabled radio with no association yields false.
     */
    public static boolean isWifiConnected() {
        if (((WifiManager)MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }
        return false;
    }

    /**
     * Copies the wifiupload.zip asset into the web root and unzips it there, creating the upload
     * subfolder first. Any failure is printed and swallowed, so the server may still start with an
     * incomplete web root.
     */
    private void extractAssets() {
        InputStream is = null;
        try {
            String wwwRoot = ScreenUtils.storageRoot+"/.iBook_tmp123/wifi";
            String destFolder = wwwRoot + "/upload";
            new File(destFolder).mkdirs();

            //extract the assets to the www folder.
            is = getAssets().open("wifiupload.zip");
            FileUtils.copyToFile(is, wwwRoot + "/wifiupload.zip");
            is.close();
            ZipUtil.unzip(wwwRoot+"/wifiupload.zip", wwwRoot);

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch(Exception e) {
                }
            }
        }

    }

    /**
     * The web root must match the one extractAssets fills, and port 7748 must match the address
     * text in refreshWifiState. If construction throws, uploadServer stays null and the address
     * view later shows the start-failure text.
     */
    private void startServer() {
        try {
            String wwwRoot = ScreenUtils.storageRoot+"/.iBook_tmp123/wifi";
            uploadServer = new UploadServer(7748, new File(wwwRoot), uiHandler, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopServer() {
        if(uploadServer != null) {
            uploadServer.stop();
        }
    }

    /**
     * Switches the screen between two states. When connected, it shows the SSID, the browser
     * address and the transfer header. When disconnected, it hides the tip and transfer header,
     * shows a prompt, and tints the icon with a faded theme colour.
     */
    private void refreshWifiState() {
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();

        String ssid = null;
        if (info != null) {
            ssid = info.getSSID();
        }

        boolean connected = isWifiConnected();
        // The disconnected label carries literal quote marks so it looks like the quoted SSID that
        // WifiInfo.getSSID usually returns.
        wifiNameText.setText(connected ? ssid : "\"未连接\"");

        Drawable drawable = null;
        if (connected) {
            drawable = com.fenneLin.utils.ThemeManager.getTintedDrawable(R.drawable.wifi_state, ThemeManager.getInstance().ThemeColor[4].iValue);
        } else {
            int newColor = com.fenneLin.utils.DisplayUtils.withAlpha(ThemeManager.getInstance().ThemeColor[3].iValue, 50);
            drawable = com.fenneLin.utils.ThemeManager.getTintedDrawable(R.drawable.wifi_state, newColor);
        }
        stateImage.setImageDrawable(drawable);

        if (connected) {
            wifiNameText.setThemeColors(ThemeManager.getInstance().ThemeColor[4], com.fenneLin.utils.ThemeManager.getInstance().ThemeTint[4]);
            tipText.setText("确保电脑和手机连接的是同一WIFI");
            tipText.setVisibility(View.VISIBLE);

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            int ipAddress = wm.getConnectionInfo().getIpAddress();

            // the address is stored with its lowest byte first
            String ip = String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));

            // A null uploadServer means startServer failed, so the failure text replaces the
            // address.
            addressText.setText(uploadServer != null ? "浏览器打开  http://" + ip + ":7748" : "传书服务启动失败");
            addressText.setThemeColors(0xffffffff, 0xa0ffffff);
            ((RoundRectLayout)addressText.getParent()).setColors(ThemeManager.getInstance().ThemeColor[4].iValue, ThemeManager.getInstance().ThemeTint[4].iValue);

            transferTipText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
            transferTipText.setEmphasisTextColor(ThemeManager.getInstance().ThemeColor[4].iValue);

            transferTipText.setText("传输列表(传输过程中请勿离开本页面)");
            // Highlights the range 0 to 4 at the start of the tip in the emphasis colour set just
            // above.
            transferTipText.setEmphasisRange(0, 4);
            ((View)transferTipText.getParent()).setVisibility(View.VISIBLE);
        } else {
            wifiNameText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
            tipText.setVisibility(View.GONE);
            addressText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
            addressText.setText("请确认您的设备的连接状态");
            ((RoundRectLayout)addressText.getParent()).setColors(ThemeManager.getBackgroundColor(),ThemeManager.getBackgroundColor());
            
            ((View)transferTipText.getParent()).setVisibility(View.GONE);
        }
    }

    private void exit() {
        finish();
    }

    /**
     * Recolours the title bar, window background, tip text and transfer header from the current
     * theme. It reads tipText and transferTipText, so onCreate must look up those views before
     * calling it.
     */
    @Override
    public void applyTheme() {
    	View titleLayout = (View) findViewById(R.id.title_text_container);
   	  	Drawable bg = com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.titlebg, new int[]{0});
   	  	titleLayout.setBackgroundDrawable(bg);
   	  	AlignedTextView mTitleText = (AlignedTextView)titleLayout.findViewById(R.id.title_tv);
        mTitleText.setTextColor(ThemeManager.getInstance().ThemeColor[0].iValue);
        getWindow().getDecorView().setBackgroundDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.clientbg, new int[]{}));
        tipText.setThemeColors(ThemeManager.getInstance().ThemeColor[3], ThemeManager.getInstance().ThemeTint[3]);
        ((View)transferTipText.getParent()).setBackgroundColor(ThemeManager.getBackgroundColor());
    }

    /**
     * Runs on the handler's thread for each server message. A finished transfer removes its row
     * and map entry. Otherwise the row for info.path is created on first sight or reused, and its
     * name and percentage are rewritten.
     */
    protected void updateTransferItem(WebServer.TransferInfo info) {
        String fileName = info.path;

        View container = transferViews.get(fileName);

        if (info.finished) {
            transferViews.remove(fileName);
            if (container != null) {
                transferList.removeView(container);
            }
        } else {
            AutoNightTextView fileNameTV = null, progressTV = null;
            // New rows get two children in a fixed order: name, then progress. The else branch
            // reads them back by index 0 and 1, so that order must be kept.
            if (container == null) {
                container = new LinearLayout(this);
                ((LinearLayout)container).setGravity(Gravity.CENTER_VERTICAL);
                fileNameTV = new AutoNightTextView(this);
                fileNameTV.setThemeColors(ThemeManager.getInstance().ThemeColor[2], ThemeManager.getInstance().ThemeTint[2]);
                fileNameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                fileNameTV.setSingleLine();
                fileNameTV.setEllipsize(TextUtils.TruncateAt.END);
                ((LinearLayout)container).addView(fileNameTV, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

                progressTV = new AutoNightTextView(this);
                progressTV.setThemeColors(ThemeManager.getInstance().ThemeColor[4], ThemeManager.getInstance().ThemeTint[4]);
                progressTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                progressTV.setGravity(Gravity.RIGHT);
                ((LinearLayout)container).addView(progressTV, new LinearLayout.LayoutParams(DisplayUtils.dip2px(60), LinearLayout.LayoutParams.WRAP_CONTENT));

                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp1.topMargin = DisplayUtils.dip2px(10);
                transferList.addView(container, lp1);
                transferViews.put(fileName, container);
            } else {
                fileNameTV = (AutoNightTextView)((ViewGroup)container).getChildAt(0);
                progressTV = (AutoNightTextView)((ViewGroup)container).getChildAt(1);
            }
            fileNameTV.setText(info.name);
            // Multiplying by 100L forces long arithmetic, so large byte counts do not overflow.
            // For example, 1536 of 2048 bytes gives 153600 / 2048 = 75, shown as 75%.
            progressTV.setText(String.format("%d%%", (int)(info.transferred * 100L / info.total)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
     }
    
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            exit();
        }
    }

    /**
     * Order matters. Views are looked up before applyTheme uses them, and assets are extracted
     * before the server serves them. The handler is bound only after the server starts, so
     * messages sent earlier never reach this instance.
     */
    @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.httpserver);

        defaultValue = getIntent().getIntExtra("default_intent_key", Integer.MAX_VALUE);

        AlignedTextView mTitleText = (AlignedTextView)findViewById(R.id.title_tv);
        mTitleText.setStyleColorEnable(false);
        mTitleText.setTextAlign(2);
        mTitleText.setText("WIFI传书");

        addressText = (AutoNightTextView)findViewById(R.id.httpaddr_tv);
        wifiNameText = (AutoNightTextView)findViewById(R.id.wifiname_tv);
        stateImage = (AutoNightImageView)findViewById(R.id.wifistate_iv);
        tipText = (AutoNightTextView)findViewById(R.id.http_tip_tv);
        transferTipText = (AlignedTextView)findViewById(R.id.transfer_tip_tv);
        transferList = (LinearLayout) findViewById(R.id.transfer_ll);
        
        backButton = (ImageView) findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		backButton.setBackgroundDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.group_img_circleselector, new int[]{0}));
		backButton.setImageDrawable(com.fenneLin.utils.ThemeManager.getDrawable(R.drawable.toolbar_back, new int[0]));
		findViewById(R.id.toolbar_right_btn).setVisibility(View.INVISIBLE);

        applyTheme();

        extractAssets();

        startServer();
        uiHandler.bindServer(this);
    }

    /**
     * Stops the server but leaves the handler bound. The weak reference and the isFinishing check
     * keep late messages away from this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopServer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            handled = true;
        }

        return handled;
    }

    /**
     * Pairs with the registration in onResume, so Wi‑Fi changes are ignored while the screen is
     * paused.
     */
    @Override
   protected void onPause() {
       super.onPause();
       Logger.log("Unregistering the HttpServer actions");
       unregisterReceiver(wifiReceiver);
   }

   /**
    * Both filtered actions are sticky broadcasts, so registering delivers the current state at
    * once and triggers the first refreshWifiState. onCreate never calls it directly.
    */
   @Override
   protected void onResume() {
       super.onResume();
       Logger.log("Registered for wifi updates");
       IntentFilter filter = new IntentFilter();
       filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
       filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
       registerReceiver(wifiReceiver, filter);
   }

    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

       @Override
       public void onReceive(Context context, Intent intent) {
           refreshWifiState();
       }
   };

}
