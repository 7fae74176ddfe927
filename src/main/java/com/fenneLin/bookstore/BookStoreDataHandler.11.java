package com.fenneLin.bookstore;

import android.text.TextUtils;
import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.HttpRequest.HttpMethod;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.Logger;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes every HTTP completion to a parser chosen by its request code and hands the parsed result
 * to the listener registered for that code. The callbacks map holds at most one listener per code.
 */
public class BookStoreDataHandler  implements HttpCallback {
	public static String baseUrl;
	 
	private HashMap<Integer, DataArrivalListener>
			callbacks = new HashMap<Integer, DataArrivalListener>();
	/**
	 * Static fields, so every handler instance reads and writes the same values.
	 */
	public static class BookStoreState{
		public static JsonObject2 firstCache;
		public static JsonObject2 buyConfig,bannerList;
		public static String cachedUrl="";
		public static String cachedToken= "";
	}
	public static class IntCounters{		
		public static int offset = 0;
		public static int lastOffset = 0;
	}
	public static class AlbumOffsetsHolder{
		public int value = 0;
	}
	public static class OffsetHolder{
		public static int offset = 0;
	}
	public static class IdHolder{
		public static int lastId = 0;
	}
	IntArrayState helper = new IntArrayState();
	class CatalogRequestState {
		boolean flag;
		int count;
		CatalogRequestState(boolean flag, int count) {
			this.flag = flag;
			this.count = count;
		}
	}
	public static class CountHolder{
		public Map<Integer, Integer> counts = new HashMap<Integer, Integer>();		
	}
	public static class CountMapHolder {
		public Map<Integer, Integer> idMap = new HashMap<Integer,Integer>();
	}
	/**
	 * Starts with four zeroed slots in counts.
	 */
	public static class IntArrayState {
		public int count = 0;
		public int[] counts = { 0, 0, 0, 0 };		
	}	
	/**
	 * Shared by all request methods and overwritten on each call. It only matters while a request
	 * is being built.
	 */
	private int requestCode;
	CountMapHolder cache = new CountMapHolder();
	private DataArrivalListener listener;
	private StringBuilder buffer = null;
	/**
	 * Code 210 is parsed by parseStyleWithVersion when the response arrives.
	 */
	public void reportReadOver(int verCode,final DataArrivalListener listener) {
		requestCode = 210;
		// Remove-then-put keeps only the newest listener for this code. If two requests with the
		// same code are in flight, the first completion takes that listener and the second is
		// logged as invalid.
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.bookstore.example");
		builder.append("/books/read/over?verCode=").append(verCode);
		HttpManager.getInstance().execute(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this));
	}
	public void fetchUserInfo(long userId,final DataArrivalListener listener){
		// Code 545 falls in the group that onComplete hands to parseSubjectItems.
		getFreeSubjectWithCode(userId,545,listener);
	}
	public void fetchProductSetup(final DataArrivalListener listener){
		StringBuilder builder = new StringBuilder("http://api.bookstore.example");
		requestCode = 549;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		String city = Config.GetString("local_city", "");
		builder.append("/product_h5_setup/config?");
		builder.append("pid=" + MyApplication.httpPort);
		builder.append("&isClient=1");
		// The city is URL-encoded so spaces, '&' or non-ASCII names cannot break the query string.
		// The one-argument encode uses the platform default charset.
		builder.append("&city=")
		.append(URLEncoder.encode(city));
		HttpManager.getInstance().execute(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this));
	}
	/**
	 * Returns 0 after notifying the listener, or -1 for null, empty or unreadable input. A missing
	 * "code" is reported as -1. The listener call is inside the try, so an exception it throws
	 * also yields -1, and onComplete then notifies that listener a second time.
	 */
	public int parseSimpleResult(int reqCode,String str){
		int ret = 0;
		if(str!=null && str.length()>0){
			try{
				JsonObject2 json = new JsonObject2(str);
				JsonObject2 dataJson = json.getJsonObject("data");				
				int code = json.optInt("code", -1);	
				String msg = dataJson.getString("msg");
				// Reads the listener field that onComplete sets just before dispatch, not a method
				// parameter.
				if(listener != null){
					listener.OnNewDataArrived(reqCode, code, msg);
				}
			}catch(Exception e){				
				ret = -1;
			}
		}else{
			ret  = -1;
		}		
		return ret;
	}
	public void focusCircle(int circleId,final DataArrivalListener listener){		
		requestCode = 577;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		// Sends userId -1 when no user is logged in.
		long userId = InforSyn.getInstance().isLogin(MyApplication.getInstance())?InforSyn.getInstance().getUser().getUserId():-1L;		
		StringBuilder builder = new StringBuilder("http://api.bookstore.example/circle/focus?userId="+userId+"&circleId="+circleId);		
		HttpManager.getInstance().enqueue(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this),false);
	}
	public void requestZeroYuanInvite(long userId,final DataArrivalListener listener){
		requestCode = 551;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		String param = "/userInvitation/zeroYuanToBuy?inviterId="+userId+"&actionType=1";
		HttpManager.getInstance().execute(new HttpRequest(requestCode,
				"http://api.bookstore.example"+param, HttpMethod.METHOD_GET, this));
	}
	public void fetchScoreTasks(final DataArrivalListener listener){
		requestCode = 568;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		String param = "/score_task/list?userId="+InforSyn.getInstance().getUser().getUserId()+"&product="+MyApplication.httpPort;
		HttpManager.getInstance().execute(new HttpRequest(requestCode,
				"http://www.rewardtasks.example/rpads"+param, HttpMethod.METHOD_GET, this));
	}
	public int parseScoreTask(int reqCode,String str){
		int ret = 0;
		if(str!=null && str.length()>0){
			try{
				JsonObject2 json = new JsonObject2(str);
				JsonObject2 dataJson = json.getJsonObject("data");				
				int code = json.optInt("code", -1);	
				String msg = dataJson.getString("msg");
				int score = dataJson.getInt("score");
				// Only positive scores are added. Zero or negative values leave sReadState
				// unchanged. The addition happens before the listener is notified.
				if(score>0){
					BookStoreTabFragment.sReadState+=score;
				}
				if(listener != null){
					listener.OnNewDataArrived(reqCode, code, msg);
				}
			}catch(Exception e){				
				ret = -1;
			}
		}else{
			ret  = -1;
		}		
		return ret;
	}
	public void fetchActivityList(long activityId,final DataArrivalListener listener){
		requestCode = 438;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.bookstore.example");
		builder.append("/books/activity_list?activityId=").append(activityId);			
		HttpManager.getInstance().enqueue(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this,activityId),false);
	}
	public void checkVideoAward(final DataArrivalListener listener) {
		requestCode = 584;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		StringBuilder builder = new StringBuilder("http://www.rewardtasks.example/rpads");
		builder.append("/score_task/videoCanAward?");
		builder.append("userId="+ InforSyn.getInstance().getUser().getUserId());
		builder.append("&projectId="+Config.GetInt("hascoin", -1));
		// A failure to start the request is only printed. The listener registered above stays in
		// the map until another 584 request replaces it.
		try{
			HttpManager.getInstance().execute(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this));
		}catch(Exception e){e.printStackTrace();}		
	}
	public int parseRewardTask(int reqCode,String str){
		int ret = 0;
		if(str!=null && str.length()>0){
			try{
				JsonObject2 json = new JsonObject2(str);
				JsonObject2 dataJson = json.getJsonObject("data");				
				int code = json.optInt("code", -1);	
				String msg = dataJson.getString("msg");				
				String scoreMsg = dataJson.getString("score");
				String pretask = dataJson.getString("preTask");
				// An empty preTask is passed on as null, never as "".
				if(TextUtils.isEmpty(pretask)){
					pretask = null;
				}
				// Kept in its own try so a malformed extra-reward object does not abort the rest
				// of the parse. The count, tip and current time are stored together.
				try{
					if(dataJson.hasKey("extra_reward_opportunity")){
						JsonObject2 extraRewardObj = dataJson.optJsonObject("extra_reward_opportunity");
						if(extraRewardObj!=null){
							Config.PutInt("extra_reward_count", extraRewardObj.getInt("extra_reward_count"));
							Config.PutString("extra_reward_tips", extraRewardObj.getString("tip"));
							Config.PutLong("extra_reward_time", System.currentTimeMillis());
							
						}	
					}
				}catch(Exception e){}
				int hasThreshold = dataJson.optInt("isRewardOpend",0);
				String outputTask = pretask;
				if(TextUtils.isEmpty(outputTask))
					outputTask = null;
				int monitor = Config.GetInt("monitor_mode",0);
				// The defaults apply only when the response has no title or desc. monitor_mode 1
				// selects the first pair of default texts.
				if(monitor==1){
					Config.PutString("reward_title", dataJson.optString("title","浏览并参与页面中广告${time}秒以上"));
					Config.PutString("reward_desc", dataJson.optString("desc","继续免费读小说"));
				}else{
					Config.PutString("reward_title", dataJson.optString("title","免费看小说赚零钱"));
					Config.PutString("reward_desc", dataJson.optString("desc","广告贡献点不足/点击参与广告可赚贡献点"));
				}
				// Failure texts are stored only when fail_title is non-empty. Because of this
				// check, the default for fail_title itself is never used, while fail_desc can
				// still fall back to its default.
				if(!TextUtils.isEmpty(dataJson.getString("fail_title"))){
					Config.PutString("reward_fail_title", dataJson.optString("fail_title","参与广告未满足要求，请重试"));
					Config.PutString("reward_fail_desc", dataJson.optString("fail_desc","开启失败"));
				}
				int hasContinue = dataJson.optInt("continueRead",1);
				JsonArrayWrapper sources = dataJson.getJsonArray("not_display_ad_source");
			    int  inviteScore = dataJson.optInt("invite_extra_reward",0);
			    Config.PutInt("invite_extra_reward", inviteScore);
			    int loginSupport = dataJson.optInt("login_prompt",0);
				if(listener != null){
					listener.OnNewDataArrived(reqCode, code,msg,outputTask,hasThreshold,scoreMsg,hasContinue,sources,loginSupport,str);
				}
			}catch(Exception e){				
				ret = -1;
			}
		}else{
			ret  = -1;
		}		
		return ret;
	}
	public void reportShare(final DataArrivalListener listener){
		requestCode = 566;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.novelshare.example/userSvipTaskLog/gzmShareReport");		
		HttpManager.getInstance().enqueue(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this),false);
	}
	public void uploadCircleIcon(final DataArrivalListener listener){
		requestCode = 579;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		StringBuilder builder = new StringBuilder("http://api.bookstore.example");
		builder.append("/personal/user_circle_icon_upload");
		HttpManager.getInstance().enqueue(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_POST, this),false);
	}
	public void fetchFocusList(final DataArrivalListener listener){
		requestCode = 578;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		// Stays -1 if reading the user throws. When logged out, the default user id replaces the
		// stored one. The first ten entries are always requested.
		long userId = -1;
		try{
			userId = InforSyn.getInstance().getUser().getUserId();
			if(!InforSyn.getInstance().isLogin(MyApplication.getInstance())){
				userId = DisplayUtils.getDefaultUserId();
			}
		}catch(Exception e){}
		StringBuilder builder = new StringBuilder("http://api.bookstore.example/circle/focus_list?userId="+userId+"&offset=0&count=10");		
		HttpManager.getInstance().enqueue(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this),false);
	}
	public void fetchBookshelfNav(final DataArrivalListener listener) {
		requestCode = 539;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.bookstore.example");
		builder.append("/books/bookshelf_nav");			
		HttpManager.getInstance().enqueue(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this),false);
	}
	@Override
	public void onComplete(int taskId, int errorCode, Object result,Object background) {
		
		// Sets the listener field that the parse methods call. A parser invoked outside this
		// method sees whatever listener was last assigned here.
		listener = callbacks.remove(taskId);
		if(listener ==null){
			Logger.log("Invalid request: " + taskId);
			// A completion for code 301 with no registered listener cancels every pending HTTP
			// request.
			if (taskId == 301) {
				HttpManager.getInstance().cancelAll();
			}
		}else{
		// Any status other than 200 reaches the listener with that status as the code and null
		// data, and no parser runs.
		if (errorCode != 200) {
			listener.OnNewDataArrived(taskId, errorCode, null,background);
		} else {
			int ret = 0;
			switch (taskId) {
			case 1:
			case 2:
			case 3:
			case 4:
				ret = cacheChapterFlag(taskId, (String) result, background);
				break;			
			case 6:
			case 8:
			case 31:
			case 32:
			{
				// Only code 6 is parsed with extended set to false.
				boolean extended = taskId == 32 || taskId == 8 || taskId == 31;
				ret = parseBookList(taskId, (String) result, background, extended);
				break;
			}
			case 13:
			case 7:
				ret = parseBookDetail2(taskId, (String) result, background);
				break;
			case 10:
				ret = cacheOffset(taskId, (String) result, background);
				break;			
			case 11:
			case 12:
				ret = parseListResult(taskId, (String) result);
				break;
			case 14:
				ret = parseTypes(taskId, (String) result);
				break;
			case 15:
				ret = parseAlbums(taskId, (String) result);
				break;
			case 16:
				ret = parseAlbumDetail(taskId, (String) result);
				break;
			case 17:
			case 18:
				ret = parsePagedList(taskId, (String) result);
				break;
			case 20:
				ret = parseDataWithTag(taskId, (String) result, background);
				break;
			case 25:
				ret = parseDataWithKey(taskId, (String) result, background);
				break;
			case 26:
				ret = passStaticResult(taskId, (String) result);
				break;
			case 27:
			case 302:
				ret = checkUserLogin(taskId, (String) result, background);
				break;
			case 28:
				ret = handleChapterCount(taskId, (String) result, background);
				break;
			case 29:
				ret = parseMonthSubscribeUrl(taskId, (String) result);
				break;
			case 203:
				ret = parseChartInfo(taskId, (String) result);
				break;
			case 204:
				ret = parseOrderList(taskId, (String) result, background);
				break;
			case 205:
				ret = parseRemainDays(taskId, (String) result, background);
				break;
			case 206:
				ret = parseAndNotify(taskId, (String) result);
				break;
			case 207:
				ret = parseStyleLogs(taskId, (String) result);
				break;
			case 208:
				ret = parseSingleStyle(taskId, (String) result);
				break;
			case 209:
				ret = parseStyleList(taskId, (String) result);
				break;
			case 210:
				ret = parseStyleWithVersion(taskId, (String) result);
				break;
			case 304:
				ret = checkLoginState(taskId, (String) result);
				break;
			case 305:
				ret = passThroughText(taskId, (String) result);
				break;
			case 307:
				ret = parsePostUrl(taskId, (String) result);
				break;
			case 308:
				ret = parseLoginUrl(taskId, (String) result);
				break;
			case 402:
				ret = passThroughPayload(taskId, (String) result,background);
				break;
			case 403:
				ret = parseRecommend(taskId, (String) result);
				break;
			case 404:
				ret = parseBookDetails(taskId, (String) result);
				break;
			case 405:
				ret = parseHotKeywords(taskId, (String) result,background);
				break;
			case 407:
				ret = parseCategories(taskId, (String) result);
				break;
			case 408:
				ret = parseCategoryPage(taskId, (String) result);
				break;
			case 409:
				ret = parseCategoryPageAlt(taskId, (String) result);
				break;
			case 411:
				ret = parseSubCategoryPage(taskId, (String) result);
				break;
			case 412:
				ret = parseBookSearch(taskId, (String) result, background);
				break;
			case 413:
				ret = parseChapterList(taskId, (String) result, background);
				break;
			case 414:
			case 415:
				ret = parseBookInfoList(taskId, (String) result, background);
				break;
			case 416:
			case 417:
				ret = parseBookRanking(taskId, (String) result, background);
				break;
			case 418:
				ret = parseBookPackages(taskId, (String) result);
				break;
			case 419:
				ret = parsePackageInfo(taskId, (String) result);
				break;
			case 420:
				ret = parseResult2(taskId, (String) result);
				break;
			case 421:
			case 422:
			case 423:
				// Codes 421 to 423 are all parsed as 421, so the parser cannot tell them apart.
				ret = parseCategoryItems(421, (String) result, background);
				break;
			case 430:
				ret = parseBookStyles(taskId, (String) result, background);
				break;
			case 431:
				ret = parseTagsAndTypes(taskId, (String) result);
				break;
			case 432:
				ret = parseSuccessMessage(taskId, (String) result);
				break;
			case 433:
				ret = parseSuccessMessageAlt(taskId, (String) result);
				break;
			case 435:
				ret = parseSearchResult2(taskId, (String)result);
				break;
			case 436:
				ret = parseBookDetail(taskId, (String)result, background);
				break;
			case 437:
			case 441:
			case 554:
			case 558:
			case 559:	
			case 544:
			case 545:
			case 557:
			case 550:
				ret = parseSubjectItems(taskId, (String)result, background);
				break;
			case 438:
				ret = parseItemsByOffset(taskId,(String)result,background);
				break;
			case 439:
				ret = parseOffsetItems(taskId,(String)result,background);
				break;
			case 440:
				ret = parseSubCategoryBooks(taskId, (String)result, background);
				break;
			case 442:
				ret = parseTags(taskId, (String)result);
				break;
			case 443:
				ret = parseResult(taskId, (String)result);
				break;
			case 511:
			case 510:
			case 509:
				// Codes 509 to 511 are all parsed as 510.
				ret = parseAlbumPage(510, (String)result, background);
				break;
			case 530:
				ret = parseCmccBoardItem(taskId, (String)result, background);
				break;
			case 535:
				ret = parsePackageDetail(taskId, (String)result, background);
				break;
			case 536:
				ret = parseStyleBooks(taskId, (String)result, background);
				break;
			case 537:
				ret = parseStyleItems2(taskId, (String)result, background);
				break;
			case 538:
				ret = parseStyleGroups(taskId, (String)result, background);
				break;
			case 539:
				ret = parseBookshelfNavi(taskId, (String)result);
				break;
			case 541:
				ret = parseShortUrl(taskId, (String)result);
				break;
			case 542: 
				ret = parseSuccessData(taskId, (String)result);
				break;
			case 543:
				ret = handleCodeResponse(taskId,(String)result);
				break;
			case 547:
				ret = parseRewardTask(taskId,(String)result);
				break;
			case 548:
				ret  = parseHint(taskId, (String)result);
				break;
			case 549:
				ret = parseConfig(taskId, (String)result);
				break;
			case 551:
				ret = parseSuccessFlag(taskId, (String)result);
				break;
			case 552:
				ret = parseYRankScore(taskId, (String)result);
				break;
			case 553:
				ret = parseBarrages(taskId, (String)result);
				break;
			case 555:
				ret = parseSupport(taskId, (String)result);
				break;
			case 556:
				ret = parseSubjectVersion(taskId, (String)result);
				break;
			case 560:
				ret = parseTip(taskId, (String)result);
				break;
			case 561:
				ret = parseScoreTask(taskId, (String)result);
				break;
			case 562:
				ret = parseStyleItems(taskId, (String)result, background);
				break;
			case 563:
				ret = parseScoreSubject(taskId, (String)result);
				break;
			case 564:
				ret = parseRedirectResult(taskId, (String)result);
				break;
			case 565:
				ret = parseMessageStatus(taskId, (String)result);
				break;
			case 566:
				ret = parseMultiValue(taskId, (String)result);
				break;
			case 567:
				ret = parseResultCode(taskId, (String)result);
				break;
			case 568:
				ret = parseTasks(taskId, (String)result);
				break;
			case 569:
				ret = parseSimpleResult(taskId,(String)result);
				break;
			case 570:
				ret = parseCircles2(taskId, (String)result, background);
				break;
			case 571:
				ret = parseCircles(taskId, (String)result, background);
				break;
			case 572:
				ret = parseCircleSearch(taskId, (String)result, background);
				break;
			case 573:
				ret = parseRecords(taskId, (String)result, background);
				break;
			case 574:
				ret = returnError(taskId, (String)result);
				break;
			case 575:
				ret = parseBookShelfItems(taskId, (String)result, background);
				break;
			case 576:
				ret = parseStyledBookList(taskId, (String)result, background);
				break;
			case 577:
				ret = notifyEmpty(taskId, (String)result);
				break;
			case 578:
				ret = parseBookCircles(taskId, (String)result);
				break;
			case 579:
				ret = parseUploadInfo(taskId, (String)result);
				break;
			case 580:
				ret  =passEmptyResult(taskId, (String)result);
				break;
			case 581:
				ret = notifySimpleResult(taskId,(String) result);
				break;
			case 582:
				ret = parseReadDurations(taskId,(String)result);
				break;
			case 583:
				ret = parseResultMessage(taskId, (String)result);
				break;
			case 584:
				ret = parseAward(taskId, (String)result);
				break;
			case 585:
				ret = parseStatusMessage(taskId, (String)result);
				break;
			default:
				// Codes 50 to 100 are parsed as 50, and codes below -100 go to parseSubjects. Any
				// other unmatched code leaves ret at 0, so the listener is never called for it.
				if (taskId >= 50 && taskId <= 100) {
					ret = parseBanners(50, (String) result);
				}else if(taskId < -100){
					ret = parseSubjects(taskId, (String) result, background);
				}
				break;
			}
			// A nonzero ret, such as a parser's -1, is reported as the code with null data. The
			// listener is then notified even if the parser already called it.
			if (ret != 0 && listener!=null ) {
				listener.OnNewDataArrived(taskId, ret, null,background);
			}
		}
		}
	}

	/**
	 * Progress updates are ignored.
	 */
	@Override
	public void onUpdate(int taskid, int errcode, int progress, Object result) {
	}
}
