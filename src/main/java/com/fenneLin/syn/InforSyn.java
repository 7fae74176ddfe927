/*
 * Wraps the reading-history server API behind one lazily created instance. Public methods build
 * query strings, fillRequest maps each request id to a URL, HTTP method and the shared imei/userid
 * prefix, and HttpManager queues the request with this object as its callback. onComplete receives
 * every reply, checks the HTTP status and the server error code, and decodes the body by request
 * id. It then updates shared state (the persisted user, the static paging offsets, the cached
 * statistics file) and hands an InfoSynResponse to the single registered delegate. Paged queries
 * depend on onComplete advancing their offsets before the next page is requested.
 */
package com.fenneLin.syn;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import common.base.util.strings.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.fenneLin.application.MyApplication;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.config.Config;
import com.fenneLin.config.Config_v2;
import com.fenneLin.entity.Book;
import com.fenneLin.entity.BookExperience;
import com.fenneLin.entity.BookReadedRecord;
import com.fenneLin.entity.InfoSynResponse;
import com.fenneLin.entity.InforSynError;
import com.fenneLin.entity.User;
import com.fenneLin.entity.UserManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.HttpRequest.HttpMethod;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.MultipartForm;
import com.fenneLin.http.HttpManager;
import com.fenneLin.utils.Logger;
import com.fenneLin.utils.DisplayUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each request id below is both the key fillRequest switches on to choose a URL and method and the
 * id HttpManager passes back to onComplete. A new endpoint therefore needs a constant, a
 * fillRequest case and, if its reply matters, an onComplete case.
 */
public class InforSyn implements HttpCallback {
	/** 登录 **/	
	public static final int InforSyn_RequestId_Login = 100;
	/** 上传 **/
	public static final int InforSyn_RequestId_Upload = 101;	
	/** 同步服务器阅读记录 **/
	public static final int InforSyn_RequestId_SynBookRead = 102;	
	/** 同步服务器所有阅读记录 **/
	public static final int InforSyn_RequestId_SynAllBookRead = 103;
	/** 同步用户信息 **/
	public static final int InforSyn_RequestId_SynExtUserInfo = 104;
	/** 用户信息设定 **/
	public static final int InforSyn_RequestId_UpdateReadHobby = 105;
	/** 上传阅读记录 **/
	public static final int InforSyn_RequestId_AddBookReadRecord = 106;
	/** 批量上传阅读记录 **/
	public static final int InforSyn_RequestId_BatchAddBookReadRecord = 107;
	/** 上传阅读时间 **/
	public static final int InforSyn_RequestId_AddBookReadTime = 108;
	/** 批量上传阅读时间 **/
	public static final int InforSyn_RequestId_BatchAddBookReadTime = 109;
	/** 阅读情况统计 **/
	public static final int InforSyn_RequestId_BookReadStatistic = 110;
	/** 分类阅读详细记录 **/
	public static final int InforSyn_RequestId_BookCategoryDetail = 111;
	/** 最近阅读记录 **/
	public static final int InforSyn_RequestId_BookHaveRead = 112;
	/** 所有阅读记录 **/
	public static final int InforSyn_RequestId_BookHaveReadComplete = 113;
	/** 上传头像到服务器 **/
	public static final int InforSyn_RequestId_UploadUserAvatar = 114;
	/** 取消上传头像到服务器 **/
	public static final int InforSyn_RequestId_UndoUploadUserAvatar = 115;
	/** 更新头像信息 **/
	public static final int InforSyn_RequestId_UpdateUserAvatar = 116;
	/** 上传头像到七牛 **/
	public static final int InforSyn_RequestId_UploadUserAvatarToQN = 117;
	
	/**
	 * The user shared by all requests. Its imei and userid are embedded in most query strings.
	 * Login, avatar and ext-info replies update this same object in place and persist it, so later
	 * requests see the change at once.
	 */
	private User mUser;
	
	private static final String BaseURL = "http://api.reader.example";
	private static final String LoginURL = BaseURL + "/personal/user_login";// post
	private static final String UploadURL = BaseURL + "/personal/add_read_history";
	private static final String SynBookReadURL = BaseURL + "/personal/get_single_history";
	private static final String SynAllBookReadURL = BaseURL + "/personal/get_all_history";
	private static final String SynExtUserInfo = BaseURL + "/personal/user_ext_info";
	private static final String UpdateReadHobby = BaseURL + "/personal/update_read_hobby";
	private static final String AddBookReadRecord = BaseURL + "/personal/add_book_read_record";
	private static final String BatchAddBookReadRecord = BaseURL + "/personal/batch_add_book_read_record";
	private static final String AddBookReadTime = BaseURL + "/personal/add_book_read_log";
	private static final String BatchAddBookReadTime = BaseURL + "/personal/batch_add_book_read_log";
	private static final String BookReadStatistic = BaseURL + "/personal/book_read_statistic";
	private static final String BookCategoryDetail = BaseURL + "/personal/book_category_detail";
	private static final String BookHaveRead = BaseURL + "/personal/book_have_read";
	private static final String UploadUserAvatar = BaseURL + "/personal/user_header_upload";
	private static final String UndoUploadUserAvatar = BaseURL + "/personal/user_header_upload_recover";
	private static final String UpdateUserAvatar = BaseURL + "/personal/info";
	private static final String UploadUserAvatarToQN = "http://upload.qiniu.com/";
	
	private Gson mGson;
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static InforSyn singleInstance;
	
	/**
	 * Sent as the count parameter by the paged queries; fixed once in the constructor from screen
	 * density.
	 */
	private int iPageSize;		
	
	/**
	 * Returns true only when the text is non-empty and parses to a JSON object. A JSON array, a
	 * primitive or a parse failure all give false, because the parse exception is swallowed.
	 */
	private static boolean isGoodJson(String json) {
		boolean ret = false;
	    if(!StringUtils.isEmpty(json)) {
	        try {
	            ret = new JsonParser().parse(json).isJsonObject();
	        } catch (JsonParseException e) {
	        }
	    }
	    return ret;
	}
	
	private static void initInforSyn() {
		singleInstance = new InforSyn();
	}
	
	/**
	 * Paging cursors kept per query kind as static fields. A reset call sets one to 0, onComplete
	 * overwrites it with the offset the server returns, and the next non-reset call then asks for
	 * the following page.
	 */
	private static final class MBookCategoryDetailParam {
		public static int iOffset = 0;
	}
	private static final class MBookHaveReadParam {
		public static int iOffset = 0;
	}
	private static final class MBookHaveReadCompleteParam {
		public static int iOffset = 0;
	}
	
	/**
	 * The first call builds the instance and loads the stored user; every later call returns that
	 * same object.
	 */
	public static InforSyn getInstance() {
		if (singleInstance == null) {
			initInforSyn();
		}
		return singleInstance;
	}
	
	private InforSyn(){
		mUser = UserManager.createUserFromLocal();
		// A stored user without a positive id counts as logged out, so the stored copy is wiped as
		// well, keeping isLogin and persisted state in agreement.
		if(mUser.getUserId() <= 0){
			mUser.reset();
			UserManager.clearUser();
		}
		// Only fields carrying the Gson Expose annotation are mapped, so a field added to User,
		// Book or the error type is ignored unless it is annotated.
		mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		
		// 按屏幕密度决定每页条数
		switch(DisplayUtils.getDensityDpi()){
		// Standard Android density buckets: 120 dpi gives 10 rows per page, 160 gives 15, and 240
		// or any other value gives 20.
		case 120:
			iPageSize = 10;
			break;
		case 160:
			iPageSize = 15;
			break;
		case 240:
			iPageSize = 20;
			break;
		default:
			iPageSize = 20;
			break;
		}
	}
	
	public User getUser() {
		return mUser;
	}
	
	/**
	 * Replaces the shared user and stores it, so the next request is built with the new imei and
	 * userid.
	 */
	public void setUser(User aUser) {
		mUser = aUser;
		UserManager.persist(aUser);
	}
	
	/**
	 * Resets the existing object rather than replacing it, so callers holding the result of
	 * getUser see the cleared state too.
	 */
	public void clearUser() {
		mUser.reset();
		UserManager.clearUser();
	}

	/**
	 * 通过baiduid和source进行登录。
	 * */
	public void login(long aBaiduuid, String aBaiduName, String aSource, String aOtherData) {
		// Values travel in the POST body. The uid block is skipped when the uid is -1 or the
		// source is null, and data is added on its own, so a call may send only data or an empty
		// body.
		Map<String, String> dataMap = new HashMap<String,String>();
		if(aBaiduuid != -1 && aSource != null){
			dataMap.put("uid", String.valueOf(aBaiduuid));
			dataMap.put("uname", aBaiduName);
			dataMap.put("source", aSource);
			// The tokens are read from FileSynHelper at call time, so they must already be set
			// before login is called.
			dataMap.put("refresh_token", FileSynHelper.getInstance().getBaiduRefreshToken());
			dataMap.put("access_token", FileSynHelper.getInstance().getBaiduAccessToken());
			dataMap.put("expires_in", String.valueOf(FileSynHelper.getInstance().getBaiduExpiresIn()));
		}
		if(aOtherData != null){
			dataMap.put("data", aOtherData);
		}
		try {
			// With an empty string fillRequest yields the bare login URL. setParams runs after it
			// because fillRequest sets the params to null for this id; reversing the order would
			// drop the body.
			HttpRequest httpRequest = fillRequest(InforSyn_RequestId_Login, "");
			if (httpRequest != null) {
				httpRequest.setParams(dataMap);
				// The reply is handled asynchronously by the login case of onComplete.
				HttpManager.getInstance().addRequest(httpRequest,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 同步登录，会阻塞当前线程，需要在子线程中调用。
	 * */
	public boolean syncLogin(long aBaiduuid, String aBaiduName, String aSource, String aOtherData){
		// Sends the same identity fields as login, but in the query string and without the token
		// fields. Each piece starts with '&', and fillRequest turns the first one into '?'.
		// Example: uid 42, name "a b", source "s" gives ?uid=42&uname=a%20b&source=s, because the
		// '+' produced by URLEncoder is rewritten to %20.
		String infoString = "";
		if(aBaiduuid != -1 && aSource != null){
			infoString = "&uid=" + aBaiduuid + "&uname=" + URLEncoder.encode(aBaiduName).replaceAll("\\+", "%20") + "&source=" + aSource;
		}		
		if(aOtherData != null){
			infoString += "&data=" + URLEncoder.encode(aOtherData).replaceAll("\\+", "%20");
		}
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_Login, infoString);
		if (httpRequest != null) {
			// Blocks until the reply arrives, which is why this method must not run on the main
			// thread.
			String resultJson = (String) HttpManager.getInstance().sendSync(httpRequest);
			if (resultJson != null) {
				InforSynError error =null;
				// A body that is not a JSON object becomes an error object with code -1000 instead
				// of being parsed.
				if(!isGoodJson(resultJson)){
					error = new InforSynError("http response not a valide json string", -1000);
				}else{
					error = mGson.fromJson(resultJson, InforSynError.class);
				}
				if(error == null || error.getErrorCode() == InforSynError.NO_ERROR){
					// Only four fields are copied into the shared user, so its imei and other
					// local fields survive the login.
					User user = mGson.fromJson(resultJson, User.class);
					mUser.setUserId(user.getUserId());
					mUser.setUserName(user.getUserName());
					mUser.setSessionKey(user.getSessionKey());
					mUser.setExtInfo(user.getExtInfo());
					UserManager.persist(mUser);
					return true;
				}
			}	
		}		
		// Reached on every failure path: no request, no reply, or a server error code. The stored
		// user is therefore cleared whenever a synchronous login fails.
		clearUser();
		return false;
	}
	
	public void logout(){
		clearUser();
	}
	
	/**
	 * The context is not used; a user counts as logged in only while its id is positive.
	 */
	public boolean isLogin(Context aContext){
		if(mUser.getUserId() > 0){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Builds the URL as the endpoint plus infoString and registers this object as the callback.
	 * Most GET ids use ?imei=..&userid=.. followed by aObject, which callers begin with '&'.
	 * SynExtUserInfo and UpdateReadHobby use aObject alone, so their callers begin it with '?'.
	 * aObject is only converted with toString in cases that use it, so the avatar ids accept null.
	 */
	private HttpRequest fillRequest(int aRequestId, Object aObject){
		String URL = "";
		String infoString = "";		
		HttpMethod rq = HttpMethod.METHOD_GET;
		Map<String, String> dataMap = null;
		switch (aRequestId) {
		case InforSyn_RequestId_Login:
		{
			rq = HttpMethod.METHOD_POST;
			URL = LoginURL;
			// For the empty string that login passes, this stays empty and leaves the bare login
			// URL.
			infoString = aObject.toString().replaceFirst("^&", "?");// syncLogin passes uid, uname and source
		}
			break;
		case InforSyn_RequestId_Upload:
		{
			rq = HttpMethod.METHOD_GET;
			URL = UploadURL;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId() + aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_SynBookRead:
		{
			rq = HttpMethod.METHOD_GET;
			URL = SynBookReadURL;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId() + aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_SynAllBookRead:
		{
			rq = HttpMethod.METHOD_GET;
			URL = SynAllBookReadURL;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId() + aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_SynExtUserInfo:
		{
			rq = HttpMethod.METHOD_GET;
			URL = SynExtUserInfo;
			infoString = aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_UpdateReadHobby:
		{
			rq = HttpMethod.METHOD_GET;
			URL = UpdateReadHobby;
			infoString = aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_AddBookReadRecord:
		{
			rq = HttpMethod.METHOD_GET;
			URL = AddBookReadRecord;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId() + aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_BatchAddBookReadRecord:
		{
			// The queued batch goes in a POST body field named data, while imei and userid stay in
			// the query string.
			rq = HttpMethod.METHOD_POST;
			URL = BatchAddBookReadRecord;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId();
			dataMap = new HashMap<String, String>();
			dataMap.put("data", aObject.toString());
		}
			break;
			
		case InforSyn_RequestId_AddBookReadTime:
		{
			rq = HttpMethod.METHOD_GET;
			URL = AddBookReadTime;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId() + aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_BatchAddBookReadTime:
		{
			rq = HttpMethod.METHOD_POST;
			URL = BatchAddBookReadTime;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId();
			dataMap = new HashMap<String, String>();
			dataMap.put("data", aObject.toString());
		}
			break;
			
		case InforSyn_RequestId_BookReadStatistic:
		{
			rq = HttpMethod.METHOD_GET;
			URL = BookReadStatistic;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId() + aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_BookCategoryDetail:
		{
			rq = HttpMethod.METHOD_GET;
			URL = BookCategoryDetail;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId() + aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_BookHaveRead:
		{
			rq = HttpMethod.METHOD_GET;
			URL = BookHaveRead;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId() + aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_BookHaveReadComplete:
		{
			rq = HttpMethod.METHOD_GET;
			// Shares the recently-read endpoint; the caller's type parameter (0 for recent, 2 for
			// complete) tells the server which list is wanted.
			URL = BookHaveRead;
			infoString = "?imei=" + (mUser.getImei()) + "&userid=" + mUser.getUserId() + aObject.toString();
		}
			break;
			
		case InforSyn_RequestId_UploadUserAvatar:
		{
			rq = HttpMethod.METHOD_GET;
			URL = UploadUserAvatar;
		}
			break;
			
		case InforSyn_RequestId_UndoUploadUserAvatar:
		{
			rq = HttpMethod.METHOD_GET;
			URL = UndoUploadUserAvatar;
		}
			break;
			
		case InforSyn_RequestId_UpdateUserAvatar:
		{
			rq = HttpMethod.METHOD_GET;
			URL = UpdateUserAvatar;
		}
			break;
			
		// An unknown id leaves the URL empty and the method GET.
		default:
			break;
		}
		StringBuilder sb = new StringBuilder(URL);			
		sb.append(infoString);		
		Logger.log(sb.toString());
		// The user-data argument is null here; callers that need data returned to onComplete set
		// userData on the result afterwards.
		HttpRequest httpRequest = new HttpRequest(aRequestId, sb.toString(), rq, this, null);
		try {
			httpRequest.setParams(dataMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpRequest;
	}
	
	/**
	 * uid and source are appended only for a positive uid. The category is URL-encoded but keeps
	 * '+' for spaces, unlike the name fields elsewhere. The offset comes from this query's static
	 * cursor, which onComplete advances.
	 */
	public void getBookCategoryDetail(String aCategory, boolean aReset,long aBaiduuid, String aSource){
		StringBuilder otherString = new StringBuilder();
		if(aBaiduuid > 0){
			otherString.append("&uid=").append(aBaiduuid);
			otherString.append("&source=").append(aSource);
		}
		otherString.append("&category=").append(URLEncoder.encode(aCategory));
		if(aReset){
			MBookCategoryDetailParam.iOffset = 0;
		}
		otherString.append("&offset=").append(MBookCategoryDetailParam.iOffset);
		otherString.append("&count=").append(iPageSize);
		
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_BookCategoryDetail, otherString.toString());
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest, false);
		}
	}
	
	/**
	 * Example with reset true, uid 123, source "x" and page size 15: the query becomes
	 * ?imei=..&userid=..&uid=123&source=x&offset=0&count=15&type=0.
	 */
	public void getBookHaveRead(boolean aReset, long aBaiduuid, String aSource){
		StringBuilder otherString = new StringBuilder();
		if(aBaiduuid > 0){
			otherString.append("&uid=").append(aBaiduuid);
			otherString.append("&source=").append(aSource);
		}
		if(aReset){
			MBookHaveReadParam.iOffset = 0;
		}
		otherString.append("&offset=").append(MBookHaveReadParam.iOffset);
		otherString.append("&count=").append(iPageSize);
		otherString.append("&type=0");
		
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_BookHaveRead, otherString.toString());
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest, false);
		}
	}
	
	/**
	 * Same as getBookHaveRead, but with type=2 and its own cursor, so the two lists page
	 * independently.
	 */
	public void getBookHaveReadComplete(boolean aReset, long aBaiduuid, String aSource){
		StringBuilder otherString = new StringBuilder();
		if(aBaiduuid > 0){
			otherString.append("&uid=").append(aBaiduuid);
			otherString.append("&source=").append(aSource);
		}
		if(aReset){
			MBookHaveReadCompleteParam.iOffset = 0;
		}
		otherString.append("&offset=").append(MBookHaveReadCompleteParam.iOffset);
		otherString.append("&count=").append(iPageSize);
		otherString.append("&type=2");
		
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_BookHaveReadComplete, otherString.toString());
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest, false);
		}
	}
	
	/**
	 * The reply is cached to a file in onComplete, and getLocalBookExperience reads that file back
	 * later.
	 */
	public void getBookReadStatistic(long aBaiduuid, String aSource){
		StringBuilder otherString = new StringBuilder();
		if(aBaiduuid > 0){
			otherString.append("&uid=").append(aBaiduuid);
			otherString.append("&source=").append(aSource);
		}
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_BookReadStatistic, otherString.toString());
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest, false);
		}
	}	
	
	/**
	 * The parameters are sent under other names: the author goes out as category, the book source
	 * as status and the chapter id as state. Only the book name has '+' rewritten to %20.
	 */
	public void addBookReadRecord(long aBaiduuid, String aSource, String aBookName, String aAuthor, String aBookSource, int aChapterbid){
		StringBuilder otherString = new StringBuilder();
		if(aBaiduuid > 0){
			otherString.append("&uid=").append(aBaiduuid);
			otherString.append("&source=").append(aSource);
		}
		otherString.append("&book_name=").append(URLEncoder.encode(aBookName).replaceAll("\\+", "%20"));
		otherString.append("&category=").append(URLEncoder.encode(aAuthor));
		otherString.append("&status=").append(URLEncoder.encode(aBookSource));
		otherString.append("&state=").append(aChapterbid);
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_AddBookReadRecord, otherString.toString());
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest, false);	
		}
		
	}
	
	/**
	 * The times are appended exactly as given, without encoding, so they must already be valid in
	 * a URL.
	 */
	public void addBookReadTime(long aBaiduuid, String aSource, String aBeginTime, String aEndTime){
		StringBuilder otherString = new StringBuilder();
		if(aBaiduuid > 0){
			otherString.append("&uid=").append(aBaiduuid);
			otherString.append("&source=").append(aSource);
		}
		otherString.append("&begin_time=").append(aBeginTime);
		otherString.append("&end_time=").append(aEndTime);
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_AddBookReadTime, otherString.toString());
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest, false);	
		}
	}

	/**
	 * The file sync id rides along as userData, and onComplete copies it into the returned Book as
	 * its request id so the caller can match the reply to the file.
	 */
	public void synReadRecord(String aBookName, long aFilesize, int aUpdateversion, String aBid, int aBookstore, int aFileSynId,long aBaiduuid, String aSource){
		StringBuilder otherString = new StringBuilder();
		if(aBaiduuid > 0){
			otherString.append("&uid=").append(aBaiduuid);
			otherString.append("&source=").append(aSource);
		}
		otherString.append("&name=").append(URLEncoder.encode(aBookName).replaceAll("\\+", "%20"));
		otherString.append("&filesize=").append(aFilesize);
		otherString.append("&updateversion=").append(aUpdateversion);
		otherString.append("&bid=").append(aBid);
		otherString.append("&bookstore=").append(aBookstore);
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_SynBookRead, otherString.toString());
		if(httpRequest != null){
			httpRequest.userData = Integer.valueOf(aFileSynId);
			HttpManager.getInstance().addRequest(httpRequest, true);
		}
	}
	
	/**
	 * The reply to this request has no case in onComplete, so the delegate receives a response
	 * whose resObj is null.
	 */
	public void synAllReadRecord(long aBaiduuid, String aSource){
		StringBuilder otherString = new StringBuilder();
		if(aBaiduuid > 0){
			otherString.append("&uid=").append(aBaiduuid);
			otherString.append("&source=").append(aSource);
		}
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_SynAllBookRead,otherString.toString());
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest,false);
		}
	}	
	
	/**
	 * Starts with '?' because fillRequest uses this string as the whole query for this id. A
	 * successful reply shows a short toast.
	 */
	public void uploadExtUserInfo(String aData, String aSource){
		StringBuilder otherString = new StringBuilder();
		otherString.append("?data=").append(URLEncoder.encode(aData).replaceAll("\\+", "%20"));
		otherString.append("&source=").append(aSource);		
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_SynExtUserInfo, otherString.toString());
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest, false);
		}
	}
	
	/**
	 * Unlike the other calls, uid and source are always sent, even when the uid is not positive.
	 * Hobbies are joined with commas, for example {3, 7, 12} becomes read_hobby=3,7,12; an empty
	 * array sends an empty value.
	 */
	public void updateReadHobby(int[] aHobby, long aBaiduuid, String aSource){
		StringBuilder otherString = new StringBuilder();
		otherString.append("?uid=").append(aBaiduuid);
		otherString.append("&source=").append(aSource);
		
		StringBuilder sb = new StringBuilder();
		for(int i=0 ;i<aHobby.length;i++){
			if(i!=0){
				sb.append(',');
			}
			sb.append(aHobby[i]);
		}
		otherString.append("&read_hobby=").append(sb.toString());
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_UpdateReadHobby, otherString.toString());
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest, false);
		}
	}
	
	
	/**
	 * Sends all locally queued read records in one POST. They are deleted by the matching
	 * onComplete case only after the server reports no error, so a failed upload leaves them
	 * queued for the next commit.
	 */
	public void commitBookReadRecord(){
		String readRecord = Config.GetReadRecord(-1);
		if(readRecord != null){
			HttpRequest httpRequest = fillRequest(InforSyn_RequestId_BatchAddBookReadRecord, readRecord);
			if(httpRequest != null){
				HttpManager.getInstance().addRequest(httpRequest, true);
			}
		}
	}
	
	/**
	 * Same pattern as commitBookReadRecord, applied to the queued reading-time entries.
	 */
	public void commitBookReadTime(){
		String readRecord = Config.GetReadTime(-1);
		if(readRecord != null){
			HttpRequest httpRequest = fillRequest(InforSyn_RequestId_BatchAddBookReadTime, readRecord);
			if(httpRequest != null){
				HttpManager.getInstance().addRequest(httpRequest, true);
			}
		}
	}
	
	/**
	 * The delegate receives one InfoSynResponse per completed request; its error field is null on
	 * success.
	 */
	public interface InforSynDelegate {
		void onInforSynResponseReceived(InfoSynResponse aResponse);
	}
	
	/**
	 * Only one delegate is held, and setting a new one replaces the old. When none is set,
	 * responses are dropped, but the side effects in onComplete (persisting the user, clearing
	 * queues, moving cursors) still happen.
	 */
	private InforSynDelegate mInfoSynDelegate;
	public void setmInfoSynDelegate(InforSynDelegate aInfoSynDelegate) {
		mInfoSynDelegate = aInfoSynDelegate;
	}

	/**
	 * Progress updates are ignored; only completion is reported.
	 */
	@Override
	public void onUpdate(int id, int count, int total, Object userdata) {
		
	}

	/**
	 * Every reply is routed here by request id. A 200 or 206 status is followed by a server error
	 * check; a matching error code leads to per-id decoding. Any other status becomes an error
	 * carrying that status code.
	 */
	@Override
	public void onComplete(int aRequestId, int aErrCode, Object aResult, Object aUserData) {
		InforSynError error = null;
		InfoSynResponse infoSynResponse = new InfoSynResponse();
		infoSynResponse.requestId = aRequestId;
		// 200 and 206 are the HTTP OK and Partial Content statuses.
		if(aErrCode == 200 || aErrCode == 206){
			if(!isGoodJson(aResult.toString())){
				error = new InforSynError("http response not a valide json string", -1000);
			}else{
				error = mGson.fromJson(aResult.toString(), InforSynError.class);
			}
			// error is non-null at this point on both branches above, so the call cannot see null.
			if (error.getErrorCode() == InforSynError.NO_ERROR) {
				// Cleared so that success cases that set no resObj still reach the delegate with a
				// null error.
				error = null;
				switch (aRequestId) {
				case InforSyn_RequestId_Login:
				{
					// Merged into the shared user exactly as in syncLogin, then returned to the
					// delegate.
					User user = mGson.fromJson(aResult.toString(), User.class);
					mUser.setUserId(user.getUserId());
					mUser.setUserName(user.getUserName());
					mUser.setSessionKey(user.getSessionKey());
					mUser.setExtInfo(user.getExtInfo());
					UserManager.persist(mUser);
					infoSynResponse.resObj = mUser;
				}
					break;
				case InforSyn_RequestId_Upload:
				{
					Book book = mGson.fromJson(aResult.toString(), Book.class);
					book.setRequestId((Integer)aUserData);
					infoSynResponse.resObj = book;
				}
					break;
				case InforSyn_RequestId_SynBookRead:
				{				
					JsonParser jp = new JsonParser();
					JsonObject jo = jp.parse(aResult.toString()).getAsJsonObject();
					JsonElement jsContent = jo.get("history");
					// A reply without a history element is reported as error 100, meaning there is
					// no backup on the server.
					if(jsContent != null){
						Book book = mGson.fromJson(jsContent, Book.class);
						book.setRequestId((Integer)aUserData);
						infoSynResponse.resObj = book;
					}else {
						error = new InforSynError("云端没有备份内容", 100);
					}
				}
					break;
				case InforSyn_RequestId_BookReadStatistic:
				{
					try {
						String tPath;
						// The cache file is named after the FileSynHelper uid when it is positive,
						// otherwise after the imei; getLocalBookExperience tries the names in the
						// same order.
						if(FileSynHelper.getInstance().getBaiduUid() > 0){
							tPath = FileSynHelper.getInstance().getBaiduUid() + "_baidu.json";
						}else {
							tPath = mUser.getImei() + ".json";
						}
						// The raw reply is written before parsing, so the cache holds the reply
						// even if the parsing below fails.
						Config_v2.WriteText(MyApplication.getInstance(), tPath, aResult.toString());
						BookExperience bookExperience = new BookExperience();						
						JsonParser tparser = new JsonParser();
						JsonObject tjobj = tparser.parse(aResult.toString()).getAsJsonObject();
						JsonElement tcur = null;
						// Each key read here must be present, even if only as a JSON null. A
						// missing key returns null, throws on isJsonNull, and is reported as parse
						// error 101.
						if(!(tcur = tjobj.get("score")).isJsonNull()){
							bookExperience.iReadScore = tcur.getAsInt();  
						} 
						if(!(tcur = tjobj.get("firstReadTime")).isJsonNull()){
							bookExperience.iFirstReadTime = tcur.getAsString();
						}
						if(!(tcur = tjobj.get("countBean")).isJsonNull()){
							JsonObject tcntBean = tcur.getAsJsonObject();
							bookExperience.iBookReadedCount = tcntBean.get("bookCount").getAsInt();
							bookExperience.iBookFinishCount = tcntBean.get("finishCount").getAsInt();
							if(!(tcur = tcntBean.get("categoryCountBeans")).isJsonNull()){
								JsonArray tcatArray = tcur.getAsJsonArray();
								if(tcatArray.size()>0){
									bookExperience.iBookCategory = new BookExperience.BookExpCategory[tcatArray.size()];
									for(int i = 0; i < tcatArray.size(); ++i){
										bookExperience.iBookCategory[i] = new BookExperience.BookExpCategory();
										JsonObject tcatBean = tcatArray.get(i).getAsJsonObject();
										tcur = tcatBean.get("category");
										// An empty category name is replaced with an
										// unknown-category label.
										bookExperience.iBookCategory[i].iCategory = TextUtils.isEmpty(tcur.getAsString())? "未知分类":tcur.getAsString();
										tcur = tcatBean.get("count");
										bookExperience.iBookCategory[i].iCount = tcur.getAsInt();
									}
								}
							}
						}
						if(!(tcur = tjobj.get("timeBean")).isJsonNull()){
							JsonObject tcntBean = tcur.getAsJsonObject();
							bookExperience.iBookReadHours = tcntBean.get("hours").getAsInt();
							bookExperience.iBookReadDays = tcntBean.get("days").getAsInt();
							if(!(tcur = tcntBean.get("hourCountBeans")).isJsonNull()){
								JsonArray tcatArray = tcur.getAsJsonArray();
								for(int i = 0; i < tcatArray.size(); ++i){
									JsonObject tcatBean = tcatArray.get(i).getAsJsonObject();
									int thour;
									// Only hours 0 to 23 are stored; an entry such as hour 21,
									// count 5 sets slot 21 to 5, and out-of-range hours are
									// skipped.
									if((thour = tcatBean.get("hour").getAsInt()) >=0 && thour <= 23){
										tcur = tcatBean.get("count");
										bookExperience.iBookReadTime[thour] = tcur.getAsInt();
									}									
								}
							}
						}
						infoSynResponse.resObj = bookExperience;	
					} catch (Exception e) {
						e.printStackTrace();
						error = new InforSynError("内容解析出错", 101);
					}	
				}
					break;
				case InforSyn_RequestId_SynExtUserInfo:
				{
					Toast.makeText(MyApplication.getInstance(), "用户信息更新成功", Toast.LENGTH_SHORT).show();
				}
					break;
				case InforSyn_RequestId_UpdateReadHobby:
				{
					
				}
					break;
				case InforSyn_RequestId_AddBookReadRecord:
				{
					try {
						JsonParser tparser = new JsonParser();
						JsonObject tjobj = tparser.parse(aResult.toString()).getAsJsonObject();
						// The result is the book name and category from the reply joined without a
						// separator. A parse failure is only logged, so resObj stays null with no
						// error.
						infoSynResponse.resObj = tjobj.get("book_name").getAsString()
						+ tjobj.get("category").getAsString();							
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
					break;
				case InforSyn_RequestId_AddBookReadTime:
				{					
					
				}
					break;
				case InforSyn_RequestId_BatchAddBookReadRecord:
				{
					// Runs only after the server accepted the batch, so queued records are never
					// dropped on a failed upload.
					Config.RemoveReadRecord(-1);
				}
					break;
				case InforSyn_RequestId_BatchAddBookReadTime:
				{
					Config.RemoveReadTime(-1);
				}
					break;
				// The three paging cases share this body. Inside each, only the branch matching
				// its own id takes effect, so each query advances only its own cursor.
				case InforSyn_RequestId_BookCategoryDetail:
				{
					try {
						final int tRequestId = aRequestId; 
						JsonParser tparser = new JsonParser();
						JsonObject tjobj = tparser.parse(aResult.toString()).getAsJsonObject();						
						// The server's offset becomes the cursor for the next non-reset call of
						// the same query.
						int offset = tjobj.get("offset").getAsInt();
						JsonArray historyArray = tjobj.getAsJsonArray("records");
						Type listType = new TypeToken<List<BookReadedRecord>>() {}.getType();
						List<BookReadedRecord> records = mGson.fromJson(historyArray, listType);
						infoSynResponse.resObj = records;
						if(tRequestId == InforSyn_RequestId_BookCategoryDetail){
							MBookCategoryDetailParam.iOffset = offset;	
						}else if(tRequestId == InforSyn_RequestId_BookHaveRead){
							MBookHaveReadParam.iOffset = offset;
						}else if(tRequestId == InforSyn_RequestId_BookHaveReadComplete){
							MBookHaveReadCompleteParam.iOffset = offset;
						}
					} catch (Exception e) {
						e.printStackTrace();
						error = new InforSynError("内容解析出错", 101);
					}	
				}
					break;
				case InforSyn_RequestId_BookHaveRead:
				{	
					try {
						final int tRequestId = aRequestId; 
						JsonParser tparser = new JsonParser();
						JsonObject tjobj = tparser.parse(aResult.toString()).getAsJsonObject();						
						int offset = tjobj.get("offset").getAsInt();
						JsonArray historyArray = tjobj.getAsJsonArray("records");
						Type listType = new TypeToken<List<BookReadedRecord>>() {}.getType();
						List<BookReadedRecord> records = mGson.fromJson(historyArray, listType);
						infoSynResponse.resObj = records;
						if(tRequestId == InforSyn_RequestId_BookCategoryDetail){
							MBookCategoryDetailParam.iOffset = offset;	
						}else if(tRequestId == InforSyn_RequestId_BookHaveRead){
							MBookHaveReadParam.iOffset = offset;
						}else if(tRequestId == InforSyn_RequestId_BookHaveReadComplete){
							MBookHaveReadCompleteParam.iOffset = offset;
						}
					} catch (Exception e) {
						e.printStackTrace();
						error = new InforSynError("内容解析出错", 101);
					}					
				}
					break;
				case InforSyn_RequestId_BookHaveReadComplete:
				{
					try {
						final int tRequestId = aRequestId; 
						JsonParser tparser = new JsonParser();
						JsonObject tjobj = tparser.parse(aResult.toString()).getAsJsonObject();						
						int offset = tjobj.get("offset").getAsInt();
						JsonArray historyArray = tjobj.getAsJsonArray("records");
						Type listType = new TypeToken<List<BookReadedRecord>>() {}.getType();
						List<BookReadedRecord> records = mGson.fromJson(historyArray, listType);
						infoSynResponse.resObj = records;
						if(tRequestId == InforSyn_RequestId_BookCategoryDetail){
							MBookCategoryDetailParam.iOffset = offset;	
						}else if(tRequestId == InforSyn_RequestId_BookHaveRead){
							MBookHaveReadParam.iOffset = offset;
						}else if(tRequestId == InforSyn_RequestId_BookHaveReadComplete){
							MBookHaveReadCompleteParam.iOffset = offset;
						}
					} catch (Exception e) {
						e.printStackTrace();
						error = new InforSynError("内容解析出错", 101);
					}				
				}
					break;
				case InforSyn_RequestId_UploadUserAvatar:
				{
					JsonObject jobj = new JsonParser().parse(aResult.toString()).getAsJsonObject();
					// When success is false, resObj stays null and no error is set. The map keys
					// match the parameters of uploadUserAvatarToQN.
					if(jobj.get("success").getAsBoolean()){
						HashMap<String, String> tRes = new HashMap<String, String>();
						JsonObject tdata = jobj.get("data").getAsJsonObject();
						tRes.put("up_key", tdata.get("up_key").getAsString());
						tRes.put("up_token", tdata.get("up_token").getAsString());
						tRes.put("header_url", tdata.get("header_url").getAsString());
						// The local path comes from the userData set by uploadUserAvatar.
						tRes.put("avatar_path", (String)aUserData);
						infoSynResponse.resObj = tRes;	
					}
				}
					break;
				case InforSyn_RequestId_UndoUploadUserAvatar:
				{
					
				}
					break;
				case InforSyn_RequestId_UpdateUserAvatar:
				{
					// The reply is stored only while a user is logged in; otherwise it is
					// discarded.
					if(mUser.getUserId()>0){
						User.UserExtInfo resExtInfo = mGson.fromJson(aResult.toString(), User.UserExtInfo.class);
						mUser.setExtInfo(resExtInfo);
						UserManager.persist(mUser);
					}
				}
					break;
				case InforSyn_RequestId_UploadUserAvatarToQN:
				{					
					JsonObject jobj = new JsonParser().parse(aResult.toString()).getAsJsonObject();
					// An error key in the upload reply becomes an error with code -1 carrying its
					// message.
					if(jobj.has("error")){
						JsonElement jserror = jobj.get("error");
						error = new InforSynError(jserror.getAsString(), -1);
					}else {
						// On success the portrait is set to the local avatar path carried as
						// userData, and then persisted.
						mUser.setPortrait((String)aUserData);
						UserManager.persist(mUser);	
					}
				}
					break;
				default:
					break;
				}
			}
		}else {
			// Covers network failures and the -1 passed by uploadUserAvatarToQN when it fails
			// locally.
			error = new InforSynError("http response error:" + aResult, aErrCode);
		}
		// 登录与头像上传的返回内容含有会话密钥或上传凭证，不写入日志
		Object tLogResult = (aRequestId == InforSyn_RequestId_Login || aRequestId == InforSyn_RequestId_UploadUserAvatar)
					? "***" : aResult;
		Logger.log("aRequestId=" + aRequestId + " aErrCode =" + aErrCode
					+ " aResult = " + tLogResult);		
		// The error is attached only here, so a null error means both the HTTP status and the
		// server code were accepted.
		if (mInfoSynDelegate != null) {
			infoSynResponse.error = error;
			mInfoSynDelegate.onInforSynResponseReceived(infoSynResponse);
		}
	}
	
	/**
	 * Reads the statistics cached by the BookReadStatistic reply and decodes them the same way
	 * that reply is decoded. Returns null when no file exists, the text is empty, or any parse
	 * step throws.
	 */
	public BookExperience getLocalBookExperience() {
		String tjson = null;
		if(FileSynHelper.getInstance().getBaiduUid() > 0){
			String tPath = FileSynHelper.getInstance().getBaiduUid() + "_baidu.json";
			tjson = Config_v2.ReadText(MyApplication.getInstance(), tPath);
		}
		// If the uid-named file is absent or empty, or the uid is not positive, the imei-named
		// file is tried instead.
		if(TextUtils.isEmpty(tjson)){
			String tPath = mUser.getImei() + ".json";
			tjson = Config_v2.ReadText(MyApplication.getInstance(), tPath);
		}
		BookExperience bookExperience = null;
		if(!TextUtils.isEmpty(tjson)){
			try {
				bookExperience = new BookExperience();						
				JsonParser tparser = new JsonParser();
				JsonObject tjobj = tparser.parse(tjson).getAsJsonObject();
				JsonElement tcur = null;
				if(!(tcur = tjobj.get("score")).isJsonNull()){
					bookExperience.iReadScore = tcur.getAsInt();  
				} 
				if(!(tcur = tjobj.get("firstReadTime")).isJsonNull()){
					bookExperience.iFirstReadTime = tcur.getAsString();
				}
				if(!(tcur = tjobj.get("countBean")).isJsonNull()){
					JsonObject tcntBean = tcur.getAsJsonObject();
					bookExperience.iBookReadedCount = tcntBean.get("bookCount").getAsInt();
					bookExperience.iBookFinishCount = tcntBean.get("finishCount").getAsInt();
					if(!(tcur = tcntBean.get("categoryCountBeans")).isJsonNull()){
						JsonArray tcatArray = tcur.getAsJsonArray();
						if(tcatArray.size()>0){
							bookExperience.iBookCategory = new BookExperience.BookExpCategory[tcatArray.size()];
							for(int i = 0; i < tcatArray.size(); ++i){
								bookExperience.iBookCategory[i] = new BookExperience.BookExpCategory();
								JsonObject tcatBean = tcatArray.get(i).getAsJsonObject();
								tcur = tcatBean.get("category");
								bookExperience.iBookCategory[i].iCategory = TextUtils.isEmpty(tcur.getAsString())? "未知分类":tcur.getAsString();
								tcur = tcatBean.get("count");
								bookExperience.iBookCategory[i].iCount = tcur.getAsInt();
							}
						}
					}
				}
				if(!(tcur = tjobj.get("timeBean")).isJsonNull()){
					JsonObject tcntBean = tcur.getAsJsonObject();
					bookExperience.iBookReadHours = tcntBean.get("hours").getAsInt();
					bookExperience.iBookReadDays = tcntBean.get("days").getAsInt();
					if(!(tcur = tcntBean.get("hourCountBeans")).isJsonNull()){
						JsonArray tcatArray = tcur.getAsJsonArray();
						for(int i = 0; i < tcatArray.size(); ++i){
							JsonObject tcatBean = tcatArray.get(i).getAsJsonObject();
							int thour;
							if((thour = tcatBean.get("hour").getAsInt()) >=0 && thour <= 23){
								tcur = tcatBean.get("count");
								bookExperience.iBookReadTime[thour] = tcur.getAsInt();
							}									
						}
					}
				}
				return bookExperience;
			} catch (Exception e) {
				e.printStackTrace();	
			}			
		}
		return null;
	}
	
	/**
	 * The local path is kept as userData so the reply map can carry it on to the external upload
	 * step.
	 */
	public void uploadUserAvatar(String aAvatarPath){
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_UploadUserAvatar, null);
		if(httpRequest != null){
			httpRequest.userData = aAvatarPath;
			HttpManager.getInstance().addRequest(httpRequest, true);
		}
	}
	
	/**
	 * No case in onComplete handles this reply beyond the generic error check.
	 */
	public void undoUploadUserAvatar(){
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_UndoUploadUserAvatar, null);
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest, false);
		}
	}
	
	/**
	 * The reply is parsed as the user's extended info and persisted, but only while a user is
	 * logged in.
	 */
	public void updateUserAvatar(){
		HttpRequest httpRequest = fillRequest(InforSyn_RequestId_UpdateUserAvatar, null);
		if(httpRequest != null){
			HttpManager.getInstance().addRequest(httpRequest, false);
		}
	}
	
	/**
	 * Sends the file as a multipart POST to the external upload host, using the key and token from
	 * the uploadUserAvatar reply. On success onComplete stores aAvatarPath as the user's portrait.
	 */
	public void uploadUserAvatarToQN(String aUpkey,String aUptoken,String aUploadData,String aAvatarPath){
		try {
			MultipartForm mf = new MultipartForm();
			mf.addField("key", aUpkey);
			mf.addField("token", aUptoken);
			// A missing file throws here, and the catch reports it through onComplete like a
			// failed request.
			InputStream is = new FileInputStream(aUploadData);
			mf.addFile("file", aUpkey, is, "application/octet-stream");
			// The last argument is the user data that onComplete receives back as aUserData.
			HttpRequest hr = new HttpRequest(InforSyn_RequestId_UploadUserAvatarToQN, UploadUserAvatarToQN, HttpMethod.METHOD_POST, this, aAvatarPath);
			hr.setMultipartForm(mf);
			HttpManager.getInstance().addRequest(hr, true);
		} catch (Exception e) {
			e.printStackTrace();
			// Status -1 is neither 200 nor 206, so the delegate gets an error carrying the
			// exception text and that code.
			onComplete(InforSyn_RequestId_UploadUserAvatarToQN, -1, e.toString(), aAvatarPath);
		}		
	}
}
