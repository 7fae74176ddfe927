package com.fenneLin.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenneLin.application.MyApplication;
import com.fenneLin.filetype.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parameters the server can change. Each starts with its default; ParseParamsDelay takes the
 * "onlineparam" object of the product setup answer (kept in Config under "onlineparam", so the
 * last values hold after a restart) and overrides the keys it has.
 */
public class OnlineParams {

	private static final String KEY_CACHE = "onlineparam";

	/** The message shown once on the first shelf. */
	public static class PrimeMsg {
		public String iMsg = "";
		public long iId = 0;
	}

	/** Markers and values for the operator's book store pages. */
	public static class CmccParams {
		public String iChannelId = "";
		public String iPageLayout = "";
		/** Text of an order page in the vt=9 layout. */
		public String iVt9OrderKey = "订购";
		public String iVt9SoldOutKey = "已下架";
		public String iNoVt9OrderKey = "确认订购";
		/** Text of a page that carries chapter content. */
		public String iNoVt9SuccessKey = "content";
		public String iNoVt9Charset = "UTF-8";
		/** Where the chapter text sits in such a page. */
		public String iNoVt9ContentPath = "div.content";
		public String iNoVt9LoginKey = "登录";
		public String iNoVt9SoldOutKey = "已下架";
	}

	public static String KChannelKey = "";
	public static String KChannelKeyPrefix = "";
	/** The channel of the first installation. */
	public static String KOldChannelKey = "";
	public static String KSNSSDKAPPID = "";
	public static int KMaxUpdateCountPDay = 3;
	public static PrimeMsg KPrimeMsg = new PrimeMsg();
	/** Form field names of the operator's registration. */
	public static String[] KRegisterPostItems = {"token", "msisdn", "password", "verifyCode", "agreement", "passwordEncode"};
	public static String KRegisterPostUrl = "http://www.cmread.com/www/register/submit";
	public static String KRegisterVcodeUrl = "http://www.cmread.com/www/register/vcode";

	/** Free tries of the app reader a day. */
	public static int iAppReadTimes = 3;
	public static String iChannelOfNewUser = "";
	public static CmccParams iCmccParams = new CmccParams();
	public static String iCmccRechargeUrl = "http://wap.cmread.com/r/p/recharge.jsp";
	public static int iFeeType = -1;
	public static String iQaqq = "123456789";
	public static int iQuanziSubjectNum = 10;
	/** Appended to the web reader's address. */
	public static String iQueryParameters = "";
	public static List<Integer> iRechargeValues = new ArrayList<Integer>(Arrays.asList(10, 20, 30, 50, 100, 200));
	/** Minutes the screen stays on while reading. */
	public static int iScreenKeepTime = 5;
	public static int iShowAdPromptCount = 3;
	/** Minutes in the background after which the splash ad shows again. */
	public static int iSplashShow = 3;
	/** A code that opens the lock; none unless the server gives one. */
	public static String iSuperPinCode = null;
	public static boolean iUmengErrReport = true;
	public static String iWebShareJs = "";
	public static String iWxShareMsg = "";

	/**
	 * Applies the kept parameters at once, then after aDelay ms asks the server for new ones,
	 * applies and keeps them.
	 */
	public static void ParseParamsDelay(Context ctx, int aDelay) {
		parse(Config.GetString(KEY_CACHE, null));
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String params = fetch();
						if (params == null)
							return;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (parse(params))
									Config.PutString(KEY_CACHE, params);
							}
						});
					}
				}).start();
			}
		}, aDelay);
	}

	/** After aDelay ms sets the operator store values from the kept parameters. */
	public static void PrepareCmccParams(Context ctx, int aDelay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					String text = Config.GetString(KEY_CACHE, null);
					if (text != null)
						parseCmcc(new JSONObject(text).optJSONObject("cmccParams"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, aDelay);
	}

	/** The "onlineparam" string of the product setup answer, null when it cannot be had. */
	private static String fetch() {
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://api.bookstore.example/product_h5_setup/config?pid=" + MyApplication.httpPort + "&isClient=1");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			String params = new JSONObject(new String(FileUtils.readAll(conn.getInputStream()), "UTF-8")).optString("onlineparam");
			return params.length() > 0 ? params : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Overrides the parameters found in the JSON text; false when it is not a JSON object. */
	private static boolean parse(String aText) {
		if (aText == null || aText.length() == 0)
			return false;
		try {
			JSONObject o = new JSONObject(aText);
			iShowAdPromptCount = o.optInt("showAdPromptCount", iShowAdPromptCount);
			iQueryParameters = o.optString("QueryParameters", iQueryParameters);
			iChannelOfNewUser = o.optString("ChannelOfNewUser", iChannelOfNewUser);
			iAppReadTimes = o.optInt("appReadTimes", iAppReadTimes);
			iQaqq = o.optString("qaqq", iQaqq);
			iSuperPinCode = o.has("superPinCode") ? o.optString("superPinCode") : iSuperPinCode;
			iSplashShow = o.optInt("splashShow", iSplashShow);
			iScreenKeepTime = o.optInt("screenKeepTime", iScreenKeepTime);
			iUmengErrReport = o.optBoolean("umengErrReport", iUmengErrReport);
			iWxShareMsg = o.optString("wxShareMsg", iWxShareMsg);
			iWebShareJs = o.optString("webShareJs", iWebShareJs);
			iQuanziSubjectNum = o.optInt("quanziSubjectNum", iQuanziSubjectNum);
			iCmccRechargeUrl = o.optString("cmccRechargeUrl", iCmccRechargeUrl);
			KMaxUpdateCountPDay = o.optInt("maxUpdateCountPDay", KMaxUpdateCountPDay);
			JSONArray values = o.optJSONArray("rechargeValues");
			if (values != null) {
				List<Integer> list = new ArrayList<Integer>();
				for (int i = 0; i < values.length(); i++)
					list.add(values.getInt(i));
				iRechargeValues = list;
			}
			JSONObject msg = o.optJSONObject("primeMsg");
			if (msg != null) {
				PrimeMsg m = new PrimeMsg();
				m.iMsg = msg.optString("msg", "");
				m.iId = msg.optLong("id", 0);
				KPrimeMsg = m;
			}
			parseCmcc(o.optJSONObject("cmccParams"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void parseCmcc(JSONObject o) {
		if (o == null)
			return;
		CmccParams p = iCmccParams;
		p.iChannelId = o.optString("channelId", p.iChannelId);
		p.iPageLayout = o.optString("pageLayout", p.iPageLayout);
		p.iVt9OrderKey = o.optString("vt9OrderKey", p.iVt9OrderKey);
		p.iVt9SoldOutKey = o.optString("vt9SoldOutKey", p.iVt9SoldOutKey);
		p.iNoVt9OrderKey = o.optString("noVt9OrderKey", p.iNoVt9OrderKey);
		p.iNoVt9SuccessKey = o.optString("noVt9SuccessKey", p.iNoVt9SuccessKey);
		p.iNoVt9Charset = o.optString("noVt9Charset", p.iNoVt9Charset);
		p.iNoVt9ContentPath = o.optString("noVt9ContentPath", p.iNoVt9ContentPath);
		p.iNoVt9LoginKey = o.optString("noVt9LoginKey", p.iNoVt9LoginKey);
		p.iNoVt9SoldOutKey = o.optString("noVt9SoldOutKey", p.iNoVt9SoldOutKey);
	}
}
