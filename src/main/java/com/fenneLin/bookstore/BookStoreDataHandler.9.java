package com.fenneLin.bookstore;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.DisplayUtils;
import common.base.util.strings.StringUtils;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreDataHandler implements HttpCallback{
	
	public static String baseUrl;
	private DataArrivalListener listener;
	private int requestCode;
	
	public static class BookStoreState
	{
		public static JsonObject2 loginConfig;
        public static String cachedUrl = "";
        public static String cachedToken = "";
		public static JsonObject2 buyConfig;
		public static JsonObject2 bannerList;
	}
	private HashMap<Integer, DataArrivalListener> callbacks = new HashMap<Integer, DataArrivalListener>();

	IntArrayState helper = new IntArrayState();
	CountMapHolder cache = new CountMapHolder();

	private int pageSize;

	public static class CountMapHolder {
		public Map<Integer, Integer> idMap = new HashMap<Integer, Integer>();
	}
	public static class CountHolder {
		public Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
	}
	
	public void reportReadTime(DataArrivalListener listener,String currentChapterId,String params,int readTimes,long userId){
		requestCode = 583;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://rewards.example/rpads/score/readTimeAward?");
		builder.append("userId="+userId);
		builder.append("&timeDuration="+readTimes);
		builder.append("&projectId="+Config.GetInt("hascoin", -1));
		builder.append("&cs="+currentChapterId);
		builder.append("&st="+params);
		builder.append("&imei="+MyApplication.deviceId);
		builder.append("&productId="+MyApplication.httpPort);
		try{
			HttpRequest request = new HttpRequest(requestCode,
				builder.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
			HttpManager.getInstance().executeRequest(request);
		}catch (Exception e){
        }
	}
	public void requestBeginRead(String bookId,int position){
		final StringBuilder stringBuilder = new StringBuilder("https://rewards.example/rpads/score/beginRead");
		final HttpRequest postRequest = new HttpRequest(546, stringBuilder
				.toString(), HttpRequest.HttpMethod.METHOD_POST, this);
		Map<String, String> map = new HashMap<String, String>();
		long userId = InforSyn.getInstance().getUser().getUserId();
		// guests are reported with a locally generated id
		map.put("userId", ""+(InforSyn.getInstance().isLogin(MyApplication.getInstance())?userId:DisplayUtils.getGuestUserId()));
		map.put("productId", ""+MyApplication.httpPort);
		map.put("bookId", bookId);
		map.put("chapterId", ""+position);
		try {
			postRequest.setParams(map);
			HttpManager.getInstance().addRequest(postRequest, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void deleteReadProgress(String bookId,int bookStore,DataArrivalListener listener){
		requestCode = 580;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder stringBuilder = new StringBuilder("http://progress.example/user/html_progress_delete?bookId="+bookId+"&bookStore="+bookStore);
		HttpRequest request = new HttpRequest(requestCode, stringBuilder.toString(),
				HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}
	public void searchBookByName(final String name,DataArrivalListener listener) {
		requestCode = 26;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		String url = URLEncoder.encode(name);
		url = url.replaceAll("\\+", "%20");
		StringBuilder stringBuilder = new StringBuilder("http://catalog.example/book/query_by_bookName?book_name=" + url);
		HttpRequest request = new HttpRequest(requestCode, stringBuilder.toString(),
				HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}

	public void smsAutoLogin(String phone,String url,DataArrivalListener listener) {
		requestCode = 27;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		boolean vt9 = false;
		if(url.indexOf("vt=9")!=-1)
			vt9 = true;
		url = String.format("http://wap.cmread.com/sso/smsautoLogin?rm=%s&redirect_uri=%s", phone,
				URLEncoder.encode(url));
		HttpRequest request = new HttpRequest(requestCode, url,
				HttpRequest.HttpMethod.METHOD_GET, this,vt9);
		HttpManager.getInstance().addRequest(request, false);
	}

	public void loginWithPassword(String username, String password,String url,DataArrivalListener listener) {
		requestCode = 302;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		try {
			final Map<String, String> map = new HashMap<String, String>();
			JsonObject2 jsonObject = BookStoreState.loginConfig;
			String fieldUsername = jsonObject.getString("usernameField");
			String fieldPasswd = jsonObject.getString("passwordField");
			String fieldRemember = jsonObject.getString("rememberField");
			map.put(fieldUsername, username);
			map.put(fieldPasswd, password);
			map.put(fieldRemember, "on");
			jsonObject = BookStoreState.loginConfig;
			String postUrl = jsonObject.getString("loginSubmitUrl");
			postUrl = postUrl.replaceAll("&amp;", "&");
			boolean vt9 = true;
			if(StringUtils.isNotEmpty(url)){
				postUrl += ("&redirect_uri=" + URLEncoder.encode(url));
				vt9 = false;
				if(url.indexOf("vt=9")!=-1)
					vt9 = true;
			}
			HttpRequest request = new HttpRequest(requestCode, postUrl,
					HttpRequest.HttpMethod.METHOD_POST, this,vt9);
			request.setParams(map);
			HttpManager.getInstance().addRequest(request, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerAccount(String url, String username, String password,String email,DataArrivalListener listener) {
		requestCode = 304;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		Map<String, String> map = new HashMap<String, String>();
		map.put(OnlineParams.KRegisterPostItems[0], "");
		map.put(OnlineParams.KRegisterPostItems[1], username);
		map.put(OnlineParams.KRegisterPostItems[2], password);
		map.put(OnlineParams.KRegisterPostItems[3], email);
		map.put(OnlineParams.KRegisterPostItems[4], "checkbox");
		map.put(OnlineParams.KRegisterPostItems[5], encodeBase64(password));
		HttpRequest request;
		try {
			request = new HttpRequest(requestCode, url,
					HttpRequest.HttpMethod.METHOD_POST, this);
			request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
			request.addHeader("Referer", "http://www.cmread.com/www/register");
			request.setParams(map);
			HttpManager.getInstance().addRequest(request, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestChapterCount(HashMap<String, String> map,DataArrivalListener listener) {
		requestCode = 18;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		try {
			StringBuilder stringBuilder = new StringBuilder("http://catalog.example");
			stringBuilder.append("/book/chapterCount");
			HttpRequest request = new HttpRequest(requestCode, stringBuilder.toString(),
					HttpRequest.HttpMethod.METHOD_POST, this);
			request.setParams(map);
			HttpManager.getInstance().executeRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestBuyTwentyChapters(boolean useMcard,DataArrivalListener listener){
		try {
			requestCode = 32;
			callbacks.remove(requestCode);
			callbacks.put(requestCode, listener);
			StringBuilder builder = new StringBuilder("http://wap.cmread.com");
			builder.append(BookStoreState.buyConfig.getString("buyTwentyUrl"));
			if(builder.indexOf("&cm=")==-1)
				builder.append("&cm=" + OnlineParams.iCmccParams.iChannelId);
			// the channel id is the value of the cm parameter
			String key = "&cm=";
			int iPos = builder.indexOf(key) + key.length();
			int iTemp = builder.indexOf("&", iPos);
			String cm;
			if (iTemp == -1) {
				cm = builder.substring(iPos);
			} else {
				cm = builder.substring(iPos, iTemp);
			}
			HttpRequest request = new HttpRequest(requestCode, builder.toString(), HttpRequest.HttpMethod.METHOD_GET, this,new Object[]{useMcard,cm});
			HttpManager.getInstance().addRequest(request, false);
		} catch (Exception e) {
		}
	}


	public void likeTags(int[] tags,DataArrivalListener listener)
	{
		requestCode = 432;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example");
		builder.append("/user/like/tag?");
		builder.append("tags=");
		if(tags!=null && tags.length>0)
		{
			StringBuilder b = new StringBuilder();
			for(int i=0;i<tags.length;i++)
			{
				b.append(tags[i]);
				b.append(",");
			}
			b.deleteCharAt(b.length()-1);
			builder.append(b);
		}
		HttpRequest request = new HttpRequest(requestCode, builder.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}
	
	
	
	public void queryMonthlyStatus(long[] ids,DataArrivalListener listener)
	{
		if(ids == null || ids.length <= 0)
			return;
		requestCode = 205;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example");
		builder.append("/user/monthly/query?pkids=");
		for(int i=0;i<ids.length;i++) {
			builder.append(ids[i]);
			builder.append(',');
		}
		builder.deleteCharAt(builder.length()-1);
		HttpRequest request = new HttpRequest(requestCode, builder.toString(), HttpRequest.HttpMethod.METHOD_GET, this,ids);
        HttpManager.getInstance().executeRequest(request);
	}
	
	
	public int notifySimpleResult(int message, String result) {
		try {
			if (result == null || result.length() <= 0)
				return -1;
			if (listener != null) {
				listener.OnNewDataArrived(message, 0, null);
			}
			return 0;
		} catch (Exception e) {
		}
		return -1;
	}
	
	public int parseStyledBookList(int message, String result,Object object) {
		if (result == null || result.length() <= 0)
			return -1;
		try {
			JsonObject2 json = new JsonObject2(result);
			json = json.optObject("data");
			if(json==null)
				return -1;
			JsonArrayWrapper arrayList = json.optArray("records");
			if (arrayList == null || arrayList.length() <= 0)
				return -1;
			List<BookMeta.MBookStoreStyle> bookLists = new ArrayList<BookMeta.MBookStoreStyle>();
			for (int i = 0; i<arrayList.length(); ++i)
			{
				JsonObject2 info = arrayList.getObject(i);
				BookMeta.MBookStoreStyle mBookStoreStyle = new BookMeta.MBookStoreStyle();
				mBookStoreStyle.styleType = 57;
				BookShelfItem item = new BookShelfItem();
                item.iCharpterCount = info.optInt("chapterCount");
                item.iLastUpdateTime = info.optString("updateTime");
                item.intro = info.optString("recommendWords");
                item.iUserId = info.optLong("userId");
                try{
                	item.iReadPercentRaw = info.getDouble("percent");
                }catch(Exception e){
                }
				item.iName = info.optString("bookName");
                item.iBookId = info.optString("bookId");
                item.iCoverPath = info.optString("cover");
                int iPos = info.optInt("position")<1?1:info.optInt("position");
                item.iPosition=iPos;
                int iFileTypeRaw = 4;
                item.iFileTypeRaw=iFileTypeRaw;
                item.iOnlineType = info.optInt("bookStore", 3);
                item.iCurrentCharpter = iPos;
                item.iCharpterId = info.optInt("chapterId");
                item.iCharpterName = info.optString("bookName");
                item.iStatus="连载";
                item.iReadCount = info.optInt("readCount", 0);
                item.iFileFullName = Ydx_BsBookDetail_v2.buildOnlineCachePath(info.optLong("bookId"), info.optInt("bookStore"), iPos, info.optString("bookName"));
                mBookStoreStyle.bookItem = item;
                bookLists.add(mBookStoreStyle);
			}
				
			if (listener != null) {
				listener.OnNewDataArrived(message, 0, bookLists,object);
			}
			return 0;
		} catch (Exception e) {
		}
		return -1;
	}
	
	
	public void requestMixHistory(int query_source,int index,DataArrivalListener listener)
	{
		requestCode = 204;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		
		StringBuilder builder = new StringBuilder("http://catalog.example");
		builder.append("/user/order/mix_history");
		builder.append("?source="+query_source);
		builder.append("&offset="+index);
		int count = pageSize;
		builder.append("&count="+count);
		
		HttpRequest request = new HttpRequest(requestCode, builder.toString(),HttpRequest.HttpMethod.METHOD_GET, this,query_source);
		HttpManager.getInstance().addRequest(request, false);
	}
	
	
	public void requestBuyTicket(int month,DataArrivalListener listener) {
		requestCode = 307;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder(
				"http://wap.cmread.com/r/p/BuyTicketInterface.jsp?vt=9&bt=");
		builder.append(month);
		HttpRequest request = new HttpRequest(requestCode, builder.toString(),
				HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}

	public void requestSubCategories(int id,boolean isSub,DataArrivalListener listener) {
		requestCode = 440;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example");
		builder.append("/books/sub_categories?");
		if(isSub)
			builder.append("subId=");
		else
			builder.append("categoryId=");
		builder.append(id);
		HttpRequest request = new HttpRequest(requestCode, builder.toString(),
				HttpRequest.HttpMethod.METHOD_GET, this,new Object[]{id,isSub});
		HttpManager.getInstance().addRequest(request, false);
	}
	
	public void requestNavbarItem(long navbarId,int categoryId,DataArrivalListener listener)
	{
		requestCode = 538;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example");
		builder.append("/books/navbar/item");
		builder.append(String.format("?id=%s&fetchNavbar=%s", navbarId,categoryId));
		HttpRequest request = new HttpRequest(requestCode, builder.toString(),
				HttpRequest.HttpMethod.METHOD_GET, this,new Object[]{navbarId,categoryId});
		HttpManager.getInstance().addRequest(request, false);
	}
	
	
	public void requestReadProgressCircle(long circleId,DataArrivalListener listener)
	{
		requestCode = 576;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example/personal/html_read_progress_circle?offset=0&count=20&masterId=");
		builder.append(circleId);			
		HttpRequest request = new HttpRequest(requestCode, builder.toString(),HttpRequest.HttpMethod.METHOD_GET, this);
		 HttpManager.getInstance().executeRequest(request);
	}
	
	public void parseSimpleInfos(DataArrivalListener listener)
	{
		requestCode = 536;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example");
		builder.append("/books/monthly_package");
		HttpRequest request = new HttpRequest(requestCode, builder.toString(),HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}
	
	
	public void searchCircle(String key,int index,DataArrivalListener listener)
	{
		requestCode = 572;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example/circle/query?title="+ key +"&offset="+index+"&count=20");
		Map<String,String> map = new HashMap<String,String>();
		map.put("Offset", index+"");
		map.put("KeyWorld", key);
		HttpRequest request = new HttpRequest(requestCode, builder.toString(),HttpRequest.HttpMethod.METHOD_GET, this,map);
		HttpManager.getInstance().executeRequest(request);
	}
	
	
	public void requestStoreTags(boolean  printTag,DataArrivalListener listener)
	{
		requestCode = 431;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example");
		builder.append("/books/store/tags?");
		builder.append("fetchTags="+(printTag?1:0));
		HttpRequest request = new HttpRequest(requestCode, builder.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().executeRequest(request);
	}
	
	
	public void requestExpertCircle(int index,DataArrivalListener listener)
	{
		requestCode = 571;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example/circle/expert?offset="+index+"&count="+6);
		 HttpRequest request = new HttpRequest(requestCode, builder.toString(),HttpRequest.HttpMethod.METHOD_GET, this,index);
		 HttpManager.getInstance().executeRequest(request);
	}

	public boolean requestBuyWithCmParam(String str,DataArrivalListener listener) {
		 try {
				StringBuilder builder = new StringBuilder(str);
				 requestCode = 31;
				 callbacks.remove(requestCode);
				 callbacks.put(requestCode, listener);
				 // the channel id is the value of the cm parameter
				 String key = "&cm=";
					int iPos = builder.indexOf(key) + key.length();
					int iTemp = builder.indexOf("&", iPos);
					String cm;
					if (iTemp == -1) {
						cm = builder.substring(iPos);
					} else {
						cm = builder.substring(iPos, iTemp);
					}
				HttpRequest request = new HttpRequest(requestCode, builder.toString(), HttpRequest.HttpMethod.METHOD_GET, this,new Object[]{false,cm});
				HttpManager.getInstance().addRequest(request, false);
			 } catch (Exception e) {
				 e.printStackTrace();
			     return false;
			 }
			 return true;
	}
	
	public void requestMonthlyPackageDetail(long id,int index,DataArrivalListener listener)
	{
		requestCode = 535;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder url = new StringBuilder("http://catalog.example");
		url.append("/books/monthly_package/detail?");
		url.append("packageId="+id);
		url.append("&offset="+index);
		url.append("&count="+pageSize);
		HttpRequest request = new HttpRequest(requestCode, url.toString(),HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}
	

	public int parseBookShelfItems(int message, String result,Object object) {
		if (result == null || result.length() <= 0)
			return -1;
		try {
			JsonObject2 json = new JsonObject2(result);
			json = json.optObject("data");
			if(json==null)
				return -1;
			JsonArrayWrapper arrayList = json.optArray("records");
			if (arrayList == null || arrayList.length() <= 0)
				return -1;
			List<BookShelfItem> bookLists = new ArrayList<BookShelfItem>();
			for (int i = 0; i<arrayList.length(); ++i)
			{
				JsonObject2 info = arrayList.getObject(i);
				BookShelfItem item = new BookShelfItem();
                item.iCharpterCount = info.optInt("chapterCount");
                item.iLastUpdateTime = info.optString("updateTime");
                item.intro = info.optString("recommendWords");
                item.iUserId = info.optLong("userId");
                try{
                	item.iReadPercentRaw = info.getDouble("percent");
                }catch(Exception e){
                }
				item.iName = info.optString("bookName");
	            item.iBookId = info.optString("bookId");
	            item.iCoverPath = info.optString("cover");
	            int iPos = info.optInt("position")-1;
	            if(iPos<0)
	            	iPos=0;
	            item.iPosition=iPos;
	            // any positive store is treated as online store 3, otherwise a local file
	            int bookStore = info.optInt("bookStore", 3) > 0 ? 3 : 0;
	            int iFileTypeRaw = bookStore>0?4:2;
	            item.iFileTypeRaw=iFileTypeRaw;
	            item.iOnlineType = bookStore;
	            item.iCurrentCharpter = iPos;
	            item.iCharpterId = info.optInt("chapterId");
	            item.iCharpterName = info.optString("bookName");
	            if(bookStore>0){
		            item.iStatus="连载";
		            item.iFileFullName = Ydx_BsBookDetail_v2.buildOnlineCachePath(info.optLong("bookId"), info.optInt("bookStore"), iPos, info.optString("bookName"));
	            }else{
	            	String localPath = localBookPath(info.optString("bookName"));
	            	if(localPath == null)
	            		continue;
	            	item.iStatus = "完本";
	            	item.iFileFullName = localPath;
	            	item.iId = DisplayUtils.parseId(info.optString("bookId"));
	            }
	            item.iSource = info.optInt("source", 0);
	            bookLists.add(item);	
			}	
			if (listener != null) {
				listener.OnNewDataArrived(message, 0, bookLists,object);
			}
			return 0;
		} catch (Exception e) {
		}
		return -1;
	}
	
	
	private static String localBookPath(String bookName) {
		String baseDir = "/storage/emulated/0/iBook/downbooks/";
		try {
			File base = new File(baseDir);
			File file = new File(base, bookName + ".txt");
			String basePath = base.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath))
				return null;
		} catch (IOException e) {
			return null;
		}
		return baseDir + bookName + ".txt";
	}

	public int handleCodeResponse(int message, String result) {
		try {
			if (result == null || result.length() <= 0)
				return -1;
			JsonObject2 json = new JsonObject2(result);
			int music_code = json.optInt("code");
			if (music_code == 0) {
				String msg = json.optString("message");
				if (listener != null) {
					listener.OnNewDataArrived(message, 0, msg);
				}
				return 0;
			}
		} catch (Exception e) {

		}
		return -1;
	}

	class CatalogRequestState
	{
		boolean flag;
		int count;
		CatalogRequestState(boolean iInDownload,int iCount)
		{
			flag = iInDownload;
			count = iCount;
		}
	}
	public void cancelAllRequests(){
		HttpManager.getInstance().cancelAll();
	}

}
