package com.fenneLin.bookstore;

import common.base.util.strings.StringUtils;
import com.fenneLin.config.Config;
import com.fenneLin.config.DataMeta;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.DisplayUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parse methods return 0 when the data was handled and -1 for an empty or unparsable response.
 * Some return Integer.MIN_VALUE for an empty page.
 */
public class BookStoreDataHandler implements HttpCallback{
	public static class BookStoreState{
		public static JsonObject2 loginConfig;
		public static JsonObject2 bannerList;
		public static JsonObject2 buyConfig;
		public static String cachedUrl = "";
		public static String cachedToken = "";
	}
	public static class IntCounters{
		public static int offset = 0;
		public static int lastOffset = 0;
	}
	public static class IdHolder{
		public static int lastId = 0;
	}
	public static class CountMapHolder{
		public Map<Integer, Integer> idMap = new HashMap<Integer, Integer>();
	}
	public static class CountHolder{
		public Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
	}
	public static class IntArrayState{
		public int count = 0;
		public int[] counts = new int[]{0, 0, 0, 0};
	}
	public static class OffsetHolder{
		public static int offset = 0;
	}
	public static class AlbumOffsetsHolder{
		public int value = 0;
	}
	public static String baseUrl;
	private static BookStoreDataHandler instance = null;
	private DataArrivalListener listener;
	private int requestCode;
	private HashMap<Integer, DataArrivalListener> callbacks = new HashMap<Integer, DataArrivalListener>();
	IntArrayState helper = new IntArrayState();
	AlbumOffsetsHolder albumOffset = new AlbumOffsetsHolder();
	CountHolder pageMap = new CountHolder();
	CountMapHolder cache = new CountMapHolder();
	private StringBuilder buffer = null;
	private int pageSize;
	private int rowCount;
	/**
	 * For example, 160 dpi gives pageSize 15 and rowCount 10, while 320 dpi falls to the default
	 * of 20 and 15.
	 */
	public BookStoreDataHandler()
	{
		// page sizes depend on the screen density
		switch(DisplayUtils.getDensityDpi())
		{
		case 120:
			pageSize = 10;
			rowCount = 10;
			break;
		case 160:
			pageSize = 15;
			rowCount = 10;
			break;
		case 240:
			pageSize = 20;
			rowCount = 12;
			break;
		default:
			pageSize = 20;
			rowCount = 15;
			break;
		}
	}
	private int parseBookDetails(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		List<BookMeta.MOnlineBookDetailInfo> bookDetailList = parseDetailInfos(result);
		// An empty detail list returns -1 without notifying the listener.
		if(bookDetailList.size() > 0){
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, bookDetailList);
			return 0;
		}else{
			return -1;		
		}
	}
	private int parseStyleItems(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		int style_id = 0;
		try{
			// A null or non-numeric extra leaves style_id at 0.
			style_id = Integer.valueOf(extra.toString());
		}catch(Exception e){}
		try{
			List<BookMeta.MBookStoreStyle> storeStyle = new ArrayList<BookMeta.MBookStoreStyle>();
			JsonObject2 json = new JsonObject2(result);
			int style = json.optInt("style");
			long pid = json.optLong("id");
			json.optString("name");
			JsonArrayWrapper items = json.optJSONArray("items");
			parseStyles(items, storeStyle, style, pid, 1, 0, 0);
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, storeStyle, style_id);
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
	private int parseSubjectItems(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		int style_id = -1;
		try{
			// If extra does not parse as an integer, style_id stays -1 and no raw JSON is cached.
			style_id = Integer.valueOf(extra.toString());
			try{
				// Only ids 10, 11, 12, 13, 14 and 51 cache the raw response, under
				// "subjectid_<id>_json".
				if(style_id == 12)
					Config.PutString("subjectid_12_json", result);
				else if(style_id == 10)
					Config.PutString("subjectid_10_json", result);
				else if(style_id == 13)
					Config.PutString("subjectid_13_json", result);
				else if(style_id == 14)
					Config.PutString("subjectid_14_json", result);
				else if(style_id == 51)
					Config.PutString("subjectid_51_json", result);
				else if(style_id == 11)
					Config.PutString("subjectid_11_json", result);
			}catch(Exception e){
			}
		}catch(Exception e){}
		
		try{
			List<BookMeta.MBookStoreStyle> storeStyle = new ArrayList<BookMeta.MBookStoreStyle>();
			JsonObject2 json = new JsonObject2(result);
			int style = json.optInt("style");
			String name = json.optString("name");
			JsonArrayWrapper items = json.optJSONArray("items");
			// For id 14 the first item's name is saved as "read_h5_tips"; a missing item only
			// skips this step.
			if(style_id == 14 )
			{
				try{
					Config.PutString("read_h5_tips", items.getJSONObject(0).optString("name"));
				}catch(Exception e){}
			}
			// The cast requires extra to be a Long object; anything else throws, and the method
			// returns -1.
			parseStyles(items, storeStyle, style, (long)extra, 1, 0, 0);
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, storeStyle, name);
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
	private int parseSubjects(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			List<BookMeta.MBookStoreStyle> storeStyle = null;
			JsonObject2 json = new JsonObject2(result);
			int count = json.optInt("count");
			int offset = json.optInt("offset");
			JsonArrayWrapper subjects = json.optJSONArray("subjects");
			if(subjects != null && subjects.length() > 0){
				storeStyle = new ArrayList<BookMeta.MBookStoreStyle>();
				for(int i=0;i<subjects.length();++i){
					JsonObject2 item = subjects.getJSONObject(i);
					long id = item.optLong("id");
					int likeCount = item.optInt("likeCount");
					int dislikeCount = item.optInt("dislikeCount");
					int titleStyle = item.optInt("titleStyle");
					int style = item.optInt("style");
					BookMeta.MBookStoreStyle temp = new BookMeta.MBookStoreStyle();
					temp.subjectId = id;
					temp.sourceType = 2;
					temp.likeCount = likeCount;
					temp.dislikeCount = dislikeCount;
					temp.interest = item.optInt("interest");
					// titleStyle 3 adds a header entry with viewType 25, any other non-zero value
					// adds a titled header, and 0 adds none before the items.
					if(titleStyle == 3){
						temp.viewType = 25;
						temp.layoutStyle = 31;
						temp.dividerType = 2;
						storeStyle.add(temp);
					}else if(titleStyle != 0){
						temp.viewType = 24;
						temp.layoutStyle = 5;
						temp.dividerType = -1;
						temp.showTitle = true;
						temp.title = item.optString("name");
						storeStyle.add(temp);
					}
					parseStyles(item.optJSONArray("items"), storeStyle, style, id, 2, likeCount, dislikeCount);
					if(titleStyle == 2){
						// closing "see more" entry of the subject
						storeStyle.get(storeStyle.size()-1).dividerType = 1;
						temp = new BookMeta.MBookStoreStyle();
						temp.subjectId = id;
						temp.sourceType = 2;
						temp.targetId = id;
						temp.title = "查看更多";
						temp.subTitle = item.optString("name");
						temp.likeCount = likeCount;
						temp.dislikeCount = dislikeCount;
						temp.interest = item.optInt("interest");
						temp.viewType = 36;
						temp.actionType = 21;
						temp.layoutStyle = 5;
						temp.dividerType = 1;
						storeStyle.add(temp);
					}
				}
			}
			// The next page starts at the server offset minus the page count, e.g. offset 40 and
			// count 20 leave IntCounters.offset at 20.
			IntCounters.lastOffset = offset;
			IntCounters.offset = IntCounters.lastOffset-count;
			if(listener != null){
				int errcode = 0;
				if(storeStyle.size() <= 0)
					errcode = Integer.MIN_VALUE;
				listener.OnNewDataArrived(requestCode, errcode, storeStyle, extra);
			}
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	private int parseResultMessage(int requestCode, String result){
		int errcode = -1;
		int ret = 0;
		if(result != null && result.length() > 0){
			try{
				JsonObject2 json = new JsonObject2(result);
				// A missing "success" counts as failure and is reported with errcode -1.
				boolean success = json.optBoolean("success", false);
				String msg = json.optString("msg", "");
				if(listener != null)
					listener.OnNewDataArrived(requestCode, success ? 0 : errcode, msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			ret = -1;
		}
		// Only an empty response returns -1; unparsable JSON still returns 0.
		return ret;
	}

	private int parseMonthPackage(int requestCode, String result, Object extra){
		int ret;
		if(result != null && result.length() > 0){
			try{
				JsonObject2 json = new JsonObject2(result);
				JsonObject2 pkg = json.optJSONObject("package");
				DataMeta.MBookPackage_MonthDetail detail = new DataMeta.MBookPackage_MonthDetail();
				if(pkg != null){
					detail.iPkgId = pkg.optInt("id");
					detail.iPkgName = pkg.optString("name");
					detail.iCount = pkg.optInt("count");
					detail.iPrice = pkg.optInt("price");
					detail.iNid = pkg.optInt("nid");
					detail.iBookstore = pkg.optInt("bookstore");
					detail.iSubscribed = pkg.optInt("subscribed", 0);
					detail.iSubscribeCount = pkg.optString("subscribeCount");
					detail.iDesc = pkg.optString("description");
					detail.iChannelId = pkg.optString("channel");
					// A missing originPrice shows as 1000, and "%.0f" rounds, so 29.5 becomes
					// "价值30元".
					detail.iOriginPrice = String.format("价值%.0f元",
							Double.valueOf(pkg.optDouble("originPrice", 1000.0)));
					detail.iRemainDays = pkg.optInt("remainDay");
					// A remainDay of zero or below is shown as 30.
					if(detail.iRemainDays <= 0){
						detail.iRemainDays = 30;
					}
					// iOthers holds {thumb urls, thumb book names}
					JsonArrayWrapper thumbs = pkg.optJSONArray("thumbs");
					// A slot stays null when its array is absent from the package.
					Object[] others = new Object[2];
					if(thumbs != null){
						int count = thumbs.length();
						String[] values = new String[count];
						for(int i=0;i<count;++i){
							values[i] = thumbs.getString(i);
						}
						others[0] = values;
					}
					JsonArrayWrapper thumbBooks = pkg.optJSONArray("thumbBooks");
					if(thumbBooks != null){
						int count = thumbBooks.length();
						String[] values = new String[count];
						for(int i=0;i<count;++i){
							values[i] = thumbBooks.getString(i);
						}
						others[1] = values;
					}
					detail.iOthers = others;
				}
				int style = json.optInt("style");
				JsonArrayWrapper items = json.optJSONArray("items");
				int offset = json.optInt("offset");
				// An empty item list reports Integer.MIN_VALUE with no detail; the fourth argument
				// is 1 only when a package object arrived.
				if(listener != null && items.length() <= 0){
					listener.OnNewDataArrived(requestCode, Integer.MIN_VALUE, null, pkg == null ? 0 : 1, offset);
					ret = 0;
				}else{
					// Without a package object iPkgId is still 0, so the books are parsed with
					// parent id 0.
					detail.iBooks = new ArrayList<>();
					parseStyles(items, detail.iBooks, style, detail.iPkgId, 1, 0, 0);
					if(listener != null)
						listener.OnNewDataArrived(requestCode, 0, detail, pkg == null ? 0 : 1, offset);
					ret = 0;
				}
			}catch(Exception e){
				e.printStackTrace();
				ret = -1;
			}
		}else{
			ret = -1;
		}
		return ret;
	}

	private int parseItemsByOffset(int requestCode, String result, Object extra){
			if(result == null || result.length() <= 0)
				return -1;
			try{
				List<BookMeta.MBookStoreStyle> storeStyle = new ArrayList<BookMeta.MBookStoreStyle>();
				JsonObject2 json = new JsonObject2(result);
				int style = json.optInt("style");
				// extra must be a Long object for this cast.
				long long_extra = (long)extra;
				JsonArrayWrapper items = json.optJSONArray("items");
				parseStyles(items, storeStyle, style, long_extra, 1, 0, 0);
				if(listener != null)
					listener.OnNewDataArrived(requestCode, 0, storeStyle);
				return 0;
			}catch(Exception e){
				e.printStackTrace();
			}
			return -1;
	}
	
	private int parseOffsetItems(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			List<BookMeta.MBookStoreStyle> storeStyle = new ArrayList<BookMeta.MBookStoreStyle>();
			JsonObject2 json = new JsonObject2(result);
			int offset = json.optInt("offset");
			int style = json.optInt("style");
			// extra must be a Long object for this cast.
			long long_extra = (long)extra;
			JsonArrayWrapper items = json.optJSONArray("items");
			parseStyles(items, storeStyle, style, long_extra, 1, 0, 0);
			if(listener != null){
				int errcode = 0;
				// An empty page is still delivered, but flagged with Integer.MIN_VALUE.
				if(storeStyle.size() <= 0){
					errcode = Integer.MIN_VALUE;
				}
				listener.OnNewDataArrived(requestCode, errcode, storeStyle, offset);
				}
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
}
	private int parseCategories(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			JsonObject2 json = new JsonObject2(result);
			// getJSONArray and getInt throw on missing fields, so one malformed category skips the
			// listener for the whole list.
			JsonArrayWrapper categories = json.getJSONArray("categories");
			int count = categories.length();
			List<BookMeta.MCategoryInfo> tempList = new ArrayList<BookMeta.MCategoryInfo>(count);
			for(int i=0;i<count;++i){
				BookMeta.MCategoryInfo temp = new BookMeta.MCategoryInfo();
				JsonObject2 category = categories.getJSONObject(i);
				temp.id = category.getInt("id");
				temp.name = category.getString("name");
				temp.type = category.getInt("type");
				JsonArrayWrapper subArray = null;
				subArray = category.optJSONArray("sub_categories");
				if(subArray != null){
					int subCount = subArray.length();
					if(subCount > 0){
						temp.subCategories = new ArrayList<BookMeta.MCategoryInfo>(subCount);
						for(int j=0;j<subCount;j++)
						{
							BookMeta.MCategoryInfo tmp = new BookMeta.MCategoryInfo();
							JsonObject2 sub_category = subArray.getJSONObject(j);
							tmp.id = sub_category.getInt("id");
							tmp.name = sub_category.getString("name");
							tmp.type = sub_category.getInt("type");
							temp.subCategories.add(tmp);
						}
					}
				}
				tempList.add(temp);
			}
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, tempList);
		}catch(Exception e){
		}
		// Returns 0 whether or not parsing succeeded.
		return 0;
	}
	private int parseCategoryPage(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		Object[] objs = parseBookPage(result, new String[0]);
		if(objs != null){
			// A count of zero or below returns Integer.MIN_VALUE without notifying the listener.
			if((Integer)objs[0] <= 0)
				return Integer.MIN_VALUE;
			// The page offset becomes the next request's start.
			OffsetHolder.offset = (Integer)objs[1];
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, objs[2]);
			return 0;
		}
		return -1;
	}

	private int parseCategoryPageAlt(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		Object[] objs = parseBookPage(result, new String[0]);
		if(objs != null){
			if((Integer)objs[0] <= 0)
				return Integer.MIN_VALUE;
			// The page offset becomes the next request's start.
			OffsetHolder.offset = (Integer)objs[1];
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, objs[2]);
			return 0;
		}
		return -1;
	}
	private int parseSubCategoryPage(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		Object[] objs = parseBookPage(result, new String[0]);
		if(objs != null){
			if((Integer)objs[0] <= 0)
				return Integer.MIN_VALUE;
			// Unlike the category pages, the offset from this page is kept in IdHolder.lastId.
			IdHolder.lastId = (Integer)objs[1];
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, objs[2]);
			return 0;
		}
		return -1;
	}
	
	private int parseStyleBooks(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			JsonArrayWrapper datas = new JsonArrayWrapper(result);
			if(datas.length() <= 0)
				return Integer.MIN_VALUE;
			List<BookMeta.MBookStoreStyle> styles=new ArrayList<BookMeta.MBookStoreStyle>();
			parseStyles(datas, styles, 0, 9223372036854775803L, 1, 0, 0);
			listener.OnNewDataArrived(requestCode, 0, styles);
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
	private int parseRecommend(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		// The recommend keys are passed to parseBookPage in place of the default ones.
		Object[] objs = parseBookPage(result, "recommend_count", "recommend_offset", "recommend_infos", "haveread_infos");
		if(objs != null){
			if((Integer)objs[0] <= 0)
				return Integer.MIN_VALUE;
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, objs[2]);
			return 0;
		}
		return -1;
	}
	private int parseSubCategoryBooks(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			BookMeta.MCategoryInfo category = new BookMeta.MCategoryInfo();
			int style = 0;int id = 0;
			int select = 0;
			List<BookMeta.MBookStoreStyle> styles=new ArrayList<BookMeta.MBookStoreStyle>();
			JsonObject2 json = new JsonObject2(result);
			JsonArrayWrapper subArray = json.optJSONArray("sub_categories");
			if(subArray != null && subArray.length() > 0){
				category.subCategories = new ArrayList<BookMeta.MCategoryInfo>(subArray.length());
				for(int i=0;i<subArray.length();++i){
					BookMeta.MCategoryInfo tmp = new BookMeta.MCategoryInfo();
					JsonObject2 subJson = subArray.getJSONObject(i);
					tmp.id = subJson.getInt("id");
					tmp.name = subJson.getString("name");
					tmp.type = subJson.getInt("type");
					tmp.style = subJson.optInt("style");
					category.subCategories.add(tmp);
				}
			}
			// extra holds {category id, whether to select the sub category with that id}
			Object[] params = (Object[]) extra;
			id = (Integer)params[0];
			boolean selectById = (Boolean)params[1];
			// With selectById false, or when the id is not found, select stays 0 and the first sub
			// category is used.
			if(category.subCategories != null){
				if(selectById){
					for(int i=0;i<category.subCategories.size();++i){
						if(id == category.subCategories.get(i).id){
							select = i;
							break;
						}
					}
				}
				// The selected sub category's style and id replace the requested id for the books;
				// with no sub categories, style stays 0 and the id from extra is used.
				style = category.subCategories.get(select).style;
				id = category.subCategories.get(select).id;
			}
			int offset = json.optInt("offset");
			parseStyles(json.optJSONArray("books"), styles, style, id, 1, 0, 0);
			if(listener != null)
				listener.OnNewDataArrived(requestCode, (styles.size()<=0)?Integer.MIN_VALUE:0, category, styles, select, offset);
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
			return -1;
	}
	
	
	private int parseTags(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			JsonObject2 json = new JsonObject2(result);
			JsonArrayWrapper array = json.optJSONArray("tags");
			List<BookMeta.StoreTab> tabs = new ArrayList<BookMeta.StoreTab>();
			// A missing or empty "tags" array still delivers an empty list with code 0.
			if(array != null && array.length() > 0){
				for(int i=0;i<array.length();++i){
					JsonObject2 item = array.getJSONObject(i);
					BookMeta.StoreTab tab = new BookMeta.StoreTab();
					tab.name = item.optString("name");
					tab.id = item.optInt("id");
					tabs.add(tab);
				}
			}
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, tabs);
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	private int parseLoginConfig(int requestCode, String result){
		int ret = -1;
		if(!StringUtils.isEmpty(result)){
			try{
				JsonObject2 json = new JsonObject2(result);
				// The config is kept only when it carries "loginSubmitUrl"; otherwise the method
				// returns -1 and the listener is not called.
				if(json.has("loginSubmitUrl")){
					BookStoreState.loginConfig = json;
					if(listener != null)
						listener.OnNewDataArrived(requestCode, 0, null);
					ret = 0;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}
}
