package com.fenneLin.bookstore;

import android.text.TextUtils;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.Logger;
import com.fenneLin.utils.StorageUtils;
import com.fenneLin.utils.UserUtils;
import com.fenneLin.effects.VipManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreDataHandler implements HttpCallback{
	
	/**
	 * One listener is kept per request code. Each request removes and replaces the entry, so a
	 * late reply for an earlier request with the same code reaches the newest listener.
	 */
	private HashMap<Integer,DataArrivalListener> callbacks = new HashMap<Integer, DataArrivalListener>();
	/**
	 * requestCode is shared by every request method and holds the code of the most recent call.
	 */
	int requestCode;
	
	RecommendOffsetHolder recommendOffset = new RecommendOffsetHolder();

    public static class IntMapHolder {
        public Map<Integer, Integer> map = new HashMap<>();
    }

    public static class IntMapCache {
        public Map<Integer, Integer> map = new HashMap<>();
    }
	
    public void requestCategories(int specialTag, int generalTag, DataArrivalListener callback){
        // Each generalTag gets its own code, 421 plus the tag, so categories for different tags
        // can load at once. The tag is also passed as the request extra.
        requestCode = 421 + generalTag;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
        StringBuilder strBuilder = new StringBuilder("http://api.bookstore.example");
        strBuilder.append("/books/categories");
        // The type filter is added only for a positive specialTag.
        if (specialTag > 0) {
            strBuilder.append("?type=").append(specialTag);
        }
        HttpRequest request = new HttpRequest(requestCode,strBuilder.toString(), HttpRequest.HttpMethod.METHOD_GET, this, generalTag);
        HttpManager.getInstance().addRequest(request, false);
    }

    public void requestMonthlyBooks(int feetype, int nid, String channel,DataArrivalListener callback){
        requestCode = 29;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
        StringBuilder sb = new StringBuilder("http://wap.cmread.com");
        sb.append("/r/p/MonthlyInterface.jsp?vt=9");
        sb.append("&ftl_type=").append(feetype);
        sb.append("&nid=").append(nid);
        // Paging is fixed at the first page of ten items.
        int pagesize = 10;
        int page = 1;
        sb.append("&pageSize=").append(pagesize);
        sb.append("&page=").append(page);
        sb.append("&cm=");
        // An empty or null channel falls back to the online-configured channel id.
        if (channel != null && channel.length() > 0) {
            sb.append(channel);
        }
        else {
            sb.append(OnlineParams.iCmccParams.iChannelId);
        }
        // The URL is stored in the static baseUrl, so it holds the last monthly request from any
        // instance.
        baseUrl = sb.toString();

        HttpRequest request = new HttpRequest(requestCode, baseUrl, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().addRequest(request, false);
    }

    public static String baseUrl;
    
	/**
	 * 发送书籍目录请求
	 */
	public void requestCatalog(int bookId, int index,boolean curid_flag, boolean isPositiveOrder, DataArrivalListener callback){
		requestCode = 7;
		// Only one catalog request may be outstanding. While a listener is still registered under
		// code 7, a new call is dropped and the old listener stays in place.
		if(callbacks.containsKey(requestCode)) {
			Logger.log("Json_GetCharpterList:后台同类任务还没有结束");
			return;
		}
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		StringBuilder strBuilder = new StringBuilder("http://wap.cmread.com");
		strBuilder.append("/r/p/catalogdata.jsp?vt=9");
		strBuilder.append("&bid=").append(bookId);
		// index counts from 0, so index 120 with a page size of 50 gives page 3. The same page
		// number travels with the request in CatalogRequestState.
		int pageNumber = index/Config.BookSec.iBookConentPageSize+1;
		strBuilder.append("&page=").append( pageNumber);
		if(isPositiveOrder) {
			strBuilder.append("&orderType=asc");
		}
		else {
			strBuilder.append("&orderType=desc");
		}
		strBuilder.append("&pageSize=").append(Config.BookSec.iBookConentPageSize);
		HttpRequest request = new HttpRequest(requestCode,strBuilder.toString(), HttpRequest.HttpMethod.METHOD_GET,this,new CatalogRequestState(curid_flag,pageNumber));
		HttpManager.getInstance().addRequest(request, false);
	}
	
	/**
	 * flag carries curid_flag and count carries the computed page number, not an item count.
	 */
	class CatalogRequestState{
		boolean flag;
		int count;
		CatalogRequestState(boolean flag,int count)
		{
			this.flag = flag;
			this.count = count;
		}
	}
	
    /**
     * These counters are static, so every instance and every store tab shares them. This method
     * resets them only on refresh; it never advances them.
     */
    public static class IntCounters {
        public static int offset = 0;
        public static int lastOffset = 0;
    }

	/**
	 * @param count 至多获取条数
	 * @param itemCount 可显示条数
	 * @param isReload 是否加载更多
	 * @param isRefresh 是否为刷新 下拉刷新
	 * @param type 对应于商店tab页面
	 * @param callback 回凋实现更新
	 */
    public void requestStoreItems(int count ,int itemCount,boolean isReload,boolean isRefresh,boolean isLastPage ,int type, DataArrivalListener callback){
        // The code is negative (type 2 gives -102), so each store tab gets its own callback slot
        // that can't clash with the positive codes used by the other requests.
        requestCode = - 100 - type;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
        StringBuilder sb = new StringBuilder("http://api.bookstore.example");
        sb.append("/books/store?");
        sb.append("itemCount="+itemCount);
        int offset = 0;
        // Refresh wins over isLastPage, which wins over isReload. For example, with
        // IntCounters.offset 30 and count 10, the default branch asks for offset 20. With offset 5
        // it clamps to 0.
        if (isRefresh) {
            IntCounters.offset = 0;
            IntCounters.lastOffset = 0;
        } else if (isLastPage) {
            int var = IntCounters.offset - 1;
            offset = var >= 0 ? var : 0;//至少是0
        }
        else if (isReload) {//加载更多
            offset = IntCounters.lastOffset;
        } else {
            int var = IntCounters.offset - count;
            offset = var >= 0 ? var : 0;
        }
        sb.append("&offset=").append(offset).append("&count=").append(count);
        HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this,type);
        HttpManager.getInstance().executeRequest(request);
    }

    /**
     *
     * @param offset 偏移量
     * @param masterId Ta的USERID或书架ID
     * @param callback
     */
    public void requestInviteeProgress(int offset, long masterId,DataArrivalListener callback){
        requestCode = 573;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
        // The page size is fixed at 20. The offset is also passed as the request extra.
        StringBuilder sb = new StringBuilder("http://api.bookstore.example/personal/html_read_progress_circle_invitee?offset=" + offset + "&count=20&masterId=" + masterId);
        HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this,offset);
        HttpManager.getInstance().executeRequest(request);
    }

    /**
     * A static offset shared by every instance. requestAlbumDetail resets it on isReset.
     */
    public static class OffsetHolder{
        public static int offset = 0;
    }

    public void requestHotKeywords(int offset, DataArrivalListener callback) {
        requestCode = 405;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
        // The page size is fixed at 20. The offset is returned to the handler as the request
        // extra.
        StringBuilder sb = new StringBuilder("http://api.bookstore.example/client_books/mix_hot_keyword?offset="+offset+"&"+"count=20");
        HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this,offset);
        HttpManager.getInstance().executeRequest(request);
    }

    private int pageSize;
    /**
     * 获取专辑接口列表
     */
    AlbumOffsetsHolder albumOffset = new AlbumOffsetsHolder();
    public void requestAlbumList(int order, String tag, int id, long bid, int bookstoreId, DataArrivalListener callback, boolean isReset) {
        // The code is id plus 510, so album lists with different ids keep separate listeners.
        requestCode = id + 510;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
        StringBuilder sb = new StringBuilder("http://api.bookstore.example");
        sb.append("/books/album/list?");
        sb.append("tag=").append(tag).append("&");
        sb.append("offset=");
        // A reset sets the shared album offset back to 0 before it is written into the URL.
        if(isReset){
            albumOffset.offset = 0;
        }
        sb.append(albumOffset.offset).append("&");
        sb.append("count=").append(pageSize);
        // A bid other than -1 selects the book-scoped query with bid and bookstore. Otherwise only
        // orderType is sent.
        if(bid != -1){
            sb.append("&bid=").append(bid).append("&");
            sb.append("bookstore=").append(bookstoreId);
        }else{
            sb.append("&orderType=").append(order);
        }
        // The reply handler receives isReset and id as a two-element array, in that order.
        Object[] arr = new Object[]{isReset,id};
        HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this,arr);
        HttpManager.getInstance().addRequest(request, false);
    }

    /**
     * 订阅
     */
    public void requestSubscribe(int pkg, String userId, DataArrivalListener callback) {
        requestCode = 420;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
        HttpRequest request = new HttpRequest(requestCode, "http://api.bookstore.example/books/mp/subscribe?pkg=" + pkg + "&userid=" + userId, HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().addRequest(request, false);
    }

    /**
     * 按分类及筛选条件获取书籍
     */
    public void requestCategoryBooks(int categoryId, List<BookMeta.MCategoryFilter> filters, int tag, int offset, DataArrivalListener callback) {
        requestCode = 430;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
        StringBuilder sb = new StringBuilder("http://api.bookstore.example");
        sb.append("/books/category_book?");
        sb.append("categoryId=").append(categoryId);
        if (filters != null) {
            for (int index = 0; index < filters.size(); index++) {
                BookMeta.MCategoryFilter filter = filters.get(index);
                // Filters with a negative selectedIndex are skipped. A non-negative index must lie
                // within the filter's options.
                if (filter.selectedIndex >= 0) {
                    sb.append("&" + filter.key + "=");
                    sb.append(filter.options.get(filter.selectedIndex).value);
                }
            }
        }
        sb.append("&offset=").append(offset).append("&count=").append(pageSize);
        // categoryId and tag go to the reply handler as a two-element array.
        HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this, new Object[]{categoryId, tag});
        HttpManager.getInstance().addRequest(request, false);
    }

	/**
	 *
	 * @param albumId 专辑id
	 * @param isReset 是否从头加载
	 * @param callback
	 */
	public void requestAlbumDetail(int albumId,boolean isReset, DataArrivalListener callback) {
        requestCode = 530;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
        StringBuilder sb = new StringBuilder("http://api.bookstore.example");
        sb.append("/books/album/detail?").append("id=").append(albumId).append("&");
        sb.append("offset=");
        // Resetting changes the static offset for every holder of OffsetHolder, not just this
        // request.
        if(isReset){
            OffsetHolder.offset = 0;
        }
        sb.append(OffsetHolder.offset).append("&");
        sb.append("count=").append(pageSize);
        HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this,isReset);
        HttpManager.getInstance().addRequest(request, false);
    }

	/**
	 *
	 * @param type
	 * @param isReset 是否从头加载
	 * @param count - 最多返回条数
	 * @param callback
	 */
	public void requestRecommendBooks(int type,boolean isReset,int count,DataArrivalListener callback) {
        requestCode = 28;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
		StringBuilder sb = new StringBuilder("http://api.bookstore.example");
        sb.append("/client_books/get_rec?");
        sb.append("title_type=1&");
        sb.append("type=").append(type).append("&");
        sb.append("version=1").append("&");
        sb.append("offset=");
        if(isReset){
            // A reset starts the recommendation list from offset 0. Otherwise the held offset is
            // reused.
            recommendOffset.offset = 0;
        }
        sb.append(recommendOffset.offset).append("&");
        sb.append("count=").append(count);
        // type and count go to the reply handler so it can tell which list and page size the reply
        // is for.
        HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this, new Object[]{type, count});
        HttpManager.getInstance().executeRequest(request);
	}

	/**
	 * 专题接口
	 * @param subjectId　专题id
	 * @param page  专题分页的offset（专题必须分页）
	 * @param count　专题数量
	 * @param callback
	 */
	public void requestFreeSubjects(long subjectId, int page, int count, DataArrivalListener callback){
	    requestCode = 562;
	    callbacks.remove(requestCode);
	    callbacks.put(requestCode, callback);
	    // page is sent as the offset parameter, and it is also passed as the request extra.
	    String url = "http://api.bookstore.example/books/free_subject_by_page?id=" + subjectId + "&offset=" + page + "&count=" + count;
	    HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this, page);
	    HttpManager.getInstance().executeRequest(request);
	}

	/**
	 * 点赞接口
	 * @param subjectId　专题id
	 * @param type       点赞或取消赞
	 * @param callback
	 */
	public void likeSubject(long subjectId, int type, DataArrivalListener callback){
	    requestCode = 433;
	    callbacks.remove(requestCode);
	    callbacks.put(requestCode, callback);
	    String url = "http://api.bookstore.example/user/like/subject?subjectId=" + subjectId + "&like=" + type;
	    HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this);
	    HttpManager.getInstance().addRequest(request, false);
	}

	public void requestChartByFilter(BookMeta.BookChartFilter filter, int filterPosition, DataArrivalListener callback, int... limit) {
	    requestCode = 436;
	    // A pending chart-filter request is cancelled before the new listener is registered, so
	    // only the latest filter choice gets a reply.
	    if (callbacks.containsKey(requestCode)) {
	        callbacks.remove(requestCode);
	        HttpManager.getInstance().cancelRequest(requestCode);
	    }
		
	    callbacks.put(requestCode, callback);
        StringBuilder sb = new StringBuilder("http://api.bookstore.example");
        sb.append("/books/chart?");
        // A zero standard or zero filterPosition is sent as an empty value rather than "0".
        sb.append("standard=").append(filter.standard == 0 ? "" : filter.standard);
        sb.append("&filter=").append(filterPosition == 0 ? "" : filterPosition);
        // Paging parameters are added only when exactly two limits are given, as offset and count.
        // Any other count of varargs sends no paging.
        if(limit.length == 2){
            sb.append("&offset=").append(limit[0]);
            sb.append("&count=").append(limit[1]);
        }
        // The reply handler gets standard, filterPosition and the filter's page together as the
        // request extra.
        int[] ints = new int[]{filter.standard,filterPosition,filter.page};
        HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this,ints);
        HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * 获取注册验证码图片
	 */
	public void requestRegisterVcode(DataArrivalListener callback) {
	    requestCode = 305;
	    callbacks.remove(requestCode);
	    callbacks.put(requestCode, callback);
	    HttpRequest request = new HttpRequest(requestCode, OnlineParams.KRegisterVcodeUrl, HttpRequest.HttpMethod.METHOD_GET, this);
	    // The captcha request carries a desktop browser User-Agent and a Referer. Its response is
	    // saved as an image file under the storage root.
	    request.addHeader("User-Agent",
	            "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
	    request.addHeader("Referer", "http://www.cmread.com/www/register");
	    request.setSavePath(StorageUtils.rootPath + "/.iBook_tmp123/rv.jpg");
	    HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * 上传阅读进度
	 */
	public void uploadReadProgress(DataArrivalListener callback, long bookId, int bookstore, int position, int chapterSize,
	        String chapterName, int chapterId, float percent) {
	    requestCode = 574;
	    callbacks.remove(requestCode);
	    callbacks.put(requestCode, callback);
	    StringBuilder buf = new StringBuilder("http://api.bookstore.example/personal/html_read_progress");
	    HttpRequest request = new HttpRequest(requestCode, buf.toString(), HttpRequest.HttpMethod.METHOD_POST, this);
	    Map<String, String> params = new HashMap<>();
	    params.put("bookId", "" + bookId);
	    // Any non-negative bookstore is sent as 3, and negative values pass through unchanged.
	    if (bookstore >= 0) {
	        bookstore = 3;
	    }
	    // localUserId is sent only for a user who is not logged in.
	    if (!InforSyn.getInstance().isLogin(MyApplication.getContext())) {
	        params.put("localUserId", "" + UserUtils.getLocalUserId());
	    }
	    params.put("bookstore", "" + bookstore);
	    // The server gets position shifted by one, so 0 is sent as "1".
	    params.put("position", "" + (position + 1));
	    params.put("chapterSize", "" + chapterSize);
	    params.put("chapterName", chapterName);
	    params.put("chapterId", "" + chapterId);
	    params.put("percent", "" + percent);
	    // If setParams throws, the stack trace is printed and the request is never queued. The
	    // listener stays registered.
	    try {
	        request.setParams(params);
	        HttpManager.getInstance().addRequest(request, false);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * 推送上报
	 */
	public void reportPush(DataArrivalListener callback, long subjectId, long itemId) {
	    requestCode = 560;
	    callbacks.remove(requestCode);
	    callbacks.put(requestCode, callback);
	    String path = "/books/report_push?subjectId=" + subjectId + "&itemId=" + itemId;
	    HttpRequest request = new HttpRequest(requestCode, "http://api.bookstore.example" + path, HttpRequest.HttpMethod.METHOD_GET, this);
	    HttpManager.getInstance().executeRequest(request);
	}

	public void requestChart(DataArrivalListener callback, long id, int... limit) {
	    requestCode = 435;
	    // As with the filtered chart, a pending request with the same code is cancelled so that
	    // only the newest reply is delivered.
	    if (callbacks.containsKey(requestCode)) {
	        callbacks.remove(requestCode);
	        HttpManager.getInstance().cancelRequest(requestCode);
	    }
	    callbacks.put(requestCode, callback);
	    StringBuilder sb = new StringBuilder("http://api.bookstore.example");
	    sb.append("/books/chart?");
	    if (id > 0) {
	        sb.append("id=").append(id);
	    }
	    if (limit.length == 2) {
	        // The "&" is written only when an id came before it, so the query never starts with
	        // "&". With no id and no limits, the URL ends in "?".
	        if (id > 0) {
	            sb.append("&");
	        }
	        sb.append("offset=").append(limit[0]);
	        sb.append("&count=").append(limit[1]);
	    }
	    HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
	    HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * 额外广告奖励
	 */
	public void requestExtraAdsAward(DataArrivalListener callback, String bookId, int chapterId, String cs, String st,
	        int projectId, String adClickCounts, String adDurations, String bookName, int bookType, int bookChannel,
	        String doTask) {
	    requestCode = 561;
	    callbacks.remove(requestCode);
	    callbacks.put(requestCode, callback);
	    StringBuilder buf = new StringBuilder("https://www.adreward.example/rpads/score/extraAdsAward");
	    HttpRequest request = new HttpRequest(requestCode, buf.toString(), HttpRequest.HttpMethod.METHOD_POST, this);
	    Map<String, String> params = new HashMap<>();
	    // userId always comes from the current user object, whether or not anyone is logged in.
	    params.put("userId", "" + InforSyn.getInstance().getUser().getUserId());
	    params.put("productId", "" + MyApplication.productId);
	    params.put("bookId", bookId);
	    params.put("chapterId", String.valueOf(chapterId));
	    params.put("cs", cs);
	    params.put("st", st);
	    params.put("imei", MyApplication.imei);
	    params.put("projectId", String.valueOf(projectId));
	    params.put("bookName", bookName);
	    params.put("bookType", String.valueOf(bookType));
	    params.put("bookChannel", String.valueOf(bookChannel));
	    if (!TextUtils.isEmpty(adClickCounts)) {
	        params.put("adClickCounts", adClickCounts);
	    }
	    if (!TextUtils.isEmpty(adDurations)) {
	        params.put("adDurations", adDurations);
	    }
	    if (!TextUtils.isEmpty(doTask)) {
	        params.put("doTask", doTask);
	    }
	    if (VipManager.getInstance().getVipLevel() == 12) {
	        params.put("isSvip", "1");
	    } else {
	        params.put("isSvip", "0");
	    }
	    try {
	        request.setParams(params);
	        HttpManager.getInstance().addRequest(request, false);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * 广告奖励
	 */
	public void requestAdsAward(DataArrivalListener callback, String bookId, int chapterId, String cs, String st,
	        int projectId, String adClickCounts, String adDurations, String bookName, int bookType, int bookChannel,
	        String doTask, String adSource) {
	    requestCode = 547;
	    callbacks.remove(requestCode);
	    callbacks.put(requestCode, callback);
	    StringBuilder buf = new StringBuilder("https://www.adreward.example/rpads/score/award");
	    HttpRequest request = new HttpRequest(requestCode, buf.toString(), HttpRequest.HttpMethod.METHOD_POST, this);
	    Map<String, String> params = new HashMap<>();
	    long userId = InforSyn.getInstance().getUser().getUserId();
	    // Unlike requestExtraAdsAward, a user who is not logged in is reported with the local user
	    // id.
	    params.put("userId", "" + (!InforSyn.getInstance().isLogin(MyApplication.getContext()) ? UserUtils.getLocalUserId() : userId));
	    params.put("productId", "" + MyApplication.productId);
	    params.put("bookId", bookId);
	    params.put("chapterId", String.valueOf(chapterId));
	    params.put("cs", cs);
	    params.put("st", st);
	    params.put("imei", MyApplication.imei);
	    params.put("projectId", String.valueOf(projectId));
	    params.put("bookName", bookName);
	    params.put("bookType", String.valueOf(bookType));
	    params.put("bookChannel", String.valueOf(bookChannel));
	    // Optional fields are left out when null or empty, because TextUtils.isEmpty is true for
	    // both.
	    if (!TextUtils.isEmpty(adClickCounts)) {
	        params.put("adClickCounts", adClickCounts);
	    }
	    if (!TextUtils.isEmpty(adDurations)) {
	        params.put("adDurations", adDurations);
	    }
	    if (!TextUtils.isEmpty(doTask)) {
	        params.put("doTask", doTask);
	    }
	    if (!TextUtils.isEmpty(adSource)) {
	        params.put("adSource", adSource);
	    }
	    // isSvip is "1" only for this exact VIP level; every other level sends "0".
	    if (VipManager.getInstance().getVipLevel() == 12) {
	        params.put("isSvip", "1");
	    } else {
	        params.put("isSvip", "0");
	    }
	    // readType is coin_mode plus one, so an unset coin_mode (default 0) is sent as "1".
	    params.put("readType", String.valueOf(Config.GetInt("coin_mode", 0) + 1));
	    try {
	        request.setParams(params);
	        HttpManager.getInstance().addRequest(request, false);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * 视频奖励
	 */
	public void requestVideoAward(DataArrivalListener callback, String cs, String st) {
	    requestCode = 585;
	    callbacks.remove(requestCode);
	    callbacks.put(requestCode, callback);
	    StringBuilder buf = new StringBuilder("https://www.adreward.example/rpads/score/videoAward?")
	            .append("userId=" + InforSyn.getInstance().getUser().getUserId()).append("&cs=" + cs).append("&st=" + st)
	            .append("&imei=" + MyApplication.imei).append("&productId=" + MyApplication.productId)
	            .append("&projectId=" + Config.GetInt("hascoin", -1));
	    try {
	        HttpRequest request = new HttpRequest(requestCode, buf.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
	        HttpManager.getInstance().executeRequest(request);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * 任务中心奖励
	 */
	public void requestTaskCenterAward(DataArrivalListener callback, String cs, String st, int taskId) {
	    requestCode = 569;
	    callbacks.remove(requestCode);
	    callbacks.put(requestCode, callback);
	    StringBuilder buf = new StringBuilder("https://www.adreward.example/rpads/score/taskCenterAward?")
	            .append("userId=" + InforSyn.getInstance().getUser().getUserId()).append("&taskId=" + taskId)
	            .append("&cs=" + cs).append("&st=" + st).append("&imei=" + MyApplication.imei)
	            .append("&productId=" + MyApplication.productId);
	    try {
	        HttpRequest request = new HttpRequest(requestCode, buf.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
	        HttpManager.getInstance().executeRequest(request);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
 
    public void requestNavbar(long id, DataArrivalListener callback) {
        requestCode = 537;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, callback);
        StringBuilder sb = new StringBuilder("http://api.bookstore.example");
        sb.append("/books/navbar?");
        sb.append("id=").append(id);
        HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().addRequest(request, false);
    }
 
    /**
     * 转移阅读进度
     */
    public void transferReadProgress(long masterId, long invitee, DataArrivalListener datacallback) {
        requestCode = 581;
        callbacks.remove(requestCode);
        callbacks.put(requestCode, datacallback);
        StringBuilder builder = new StringBuilder("http://api.bookstore.example/personal/transfer_read_progress?masterId=" + masterId + "&unLoginUserId=" + invitee);
        HttpRequest request = new HttpRequest(requestCode, builder.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().executeRequest(request);
    }
 
}
