/*
 * Builds HTTP requests for a book store back end and turns each JSON or HTML reply into typed
 * rows, lists and maps for the listener that asked for it. A request method writes a request code,
 * files the caller's listener under it in callbacks, and hands HttpManager an HttpRequest whose
 * callback is this object, often with a background value that onComplete later passes back to the
 * parser. Most list replies go through the static parseStyles, which flattens nested items into
 * MBookStoreStyle rows and sets each row's positionType. Paged requests and parsers share offset
 * state through holder fields: a parser stores the offset from a reply, and the next request of
 * the same kind reads it. Login and purchase flows share BookStoreState: replies that ask for a
 * login leave their JSON there for loginWithPassword, and dispatchResponse checks the chapter URL
 * kept there.
 */
package com.fenneLin.bookstore;

import android.text.TextUtils;
import android.text.format.Time;

import com.fenneLin.activityComm.BookStoreTabFragment;
import com.fenneLin.activityComm.ReadH5WebView;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.application.MyApplication;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.bookstore.BookMeta.MBookAlbum;
import com.fenneLin.bookstore.BookMeta.MBookCategories;
import com.fenneLin.bookstore.BookMeta.MBookContent;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookMeta.MBookTypeInfo;
import com.fenneLin.bookstore.BookMeta.MCategoryFilter;
import com.fenneLin.bookstore.BookMeta.MCategoryFilterValue;
import com.fenneLin.bookstore.BookMeta.MCategoryInfo;
import com.fenneLin.bookstore.BookMeta.MCmccBookDetailInfo;
import com.fenneLin.bookstore.BookMeta.MHotCategory;
import com.fenneLin.bookstore.BookMeta.MOnlineBookDetailInfo;
import com.fenneLin.bookstore.BookMeta.MStoreMoreInfo;
import com.fenneLin.bookstore.BookMeta.MStoreStandard;
import com.fenneLin.bookstore.BookMeta.MStoreType;
import com.fenneLin.config.Config;
import com.fenneLin.config.DataMeta;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.effects.VipManager;
import com.fenneLin.entity.Barrage;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.entity.BookShelfItem;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest.HttpMethod;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.UrlCodec;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonException;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.m.TaskItem;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.parse.html.HtmlContentParser;
import com.fenneLin.record.OrderRecord;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.ContentUtils;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.Logger;
import com.fenneLin.config.Config_v2;

import common.app.core.content.markup.parser.TextExtractor;
import common.base.util.strings.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * The parse methods return 0 when the data was handled and -1 for an empty or unparsable response.
 * Some return Integer.MIN_VALUE for an empty page.
 *
 * Each parser returns 0 on success and -1 on failure. Whether the listener is also told of a
 * failure differs from method to method.
 *
 * Parses book store server responses into typed results (book lists, search hits,
 * order info, barrages, score subjects, etc.).
 *
 * Routes every HTTP completion to a parser chosen by its request code and hands the parsed result
 * to the listener registered for that code. The callbacks map holds at most one listener per code.
 *
 * Each request method passes this object as the HttpCallback and files its listener under a fixed
 * request code. The parse methods deliver results to the listener field, not to the callbacks map.
 */
public class BookStoreDataHandler implements HttpCallback{
	/**
	 * Static values shared by every handler instance. loginConfig is filled by parseLoginConfig,
	 * parseMonthSubscribeUrl and dispatchResponse whenever a reply carries a loginSubmitUrl, and
	 * loginWithPassword reads its field names and submit URL. buyConfig must hold a buyTwentyUrl
	 * before requestBuyTwentyChapters runs, and bannerList, when set, supplies getShowName.
	 */
	public static class BookStoreState{
		public static JsonObject2 loginConfig;
		public static JsonObject2 bannerList;
		public static JsonObject2 buyConfig;
		/**
		 * Set by loadChapterDetail to the article URL its caller passed in.
		 */
		public static String cachedUrl = "";
		/**
		 * The full chapter URL built by loadChapterDetail. dispatchResponse tests it for "vt=9" to
		 * choose JSON or HTML handling, and hands it to the listener on login, order and sold-out
		 * outcomes.
		 */
		public static String cachedToken = "";
	}
	/**
	 * Paging state for the store tab lists. parseSubjects writes both values from each reply and
	 * requestStoreItems reads them to pick the next offset; a refresh resets both to 0.
	 */
	public static class IntCounters{
		public static int offset = 0;
		public static int lastOffset = 0;
	}
	/**
	 * Written by parseSubCategoryPage with the offset of the page it parsed.
	 */
	public static class IdHolder{
		public static int lastId = 0;
	}
	/**
	 * Maps the Integer background of a code 20 request to the offset its reply returned;
	 * cacheCategoryPrice fills it.
	 */
	public static class CountMapHolder{
		public Map<Integer, Integer> idMap = new HashMap<Integer, Integer>();
	}
	/**
	 * Maps the int background of a code 25 request to the offset its reply returned;
	 * cacheSubscribeState fills it.
	 */
	public static class CountHolder{
		public Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
	}
	/**
	 * count is the offset that requestRecommendBooks sends and handleChapterCount advances. counts
	 * has one slot for each of the task ids 1 to 4, which cacheChapterFlag indexes as taskId - 1,
	 * so a task id outside 1..4 would fall outside the array.
	 */
	public static class IntArrayState{
		public int count = 0;
		public int[] counts = new int[]{0, 0, 0, 0};
	}
	/**
	 * One static offset written by parseCategoryPage, parseCategoryPageAlt, cacheOffset,
	 * parseCmccBoardItem and parseAlbumDetail, and read by requestAlbumDetail, so these flows
	 * share a single value.
	 */
	public static class OffsetHolder{
		public static int offset = 0;
	}
	/**
	 * Offset for album list paging; requestAlbumList sends it (resetting it to 0 on isReset), and
	 * parseAlbumPage and parseAlbums store the reply's offset.
	 */
	public static class AlbumOffsetsHolder{
		public int value = 0;
	}
	public static class IntMapHolder{
		public Map<Integer, Integer> map = new HashMap<>();
	}
	public static class IntMapCache{
		public Map<Integer, Integer> map = new HashMap<>();
	}
	/**
	 * The last URL requestMonthlyBooks built.
	 */
	public static String baseUrl;
	/**
	 * Created on first getInstance call and cleared by release.
	 */
	private static BookStoreDataHandler instance = null;
	/**
	 * The listener of the completion being handled: onComplete sets it from callbacks before
	 * calling a parser, and it keeps that value until the next completion, so parse methods called
	 * outside onComplete report to the last listener.
	 */
	private DataArrivalListener listener;
	/**
	 * Written by each request method before it registers its listener. getFreeSubjectWithCode
	 * takes a parameter of the same name and copies it here.
	 */
	private int requestCode;
	/**
	 * One listener per request code. A new request of the same code replaces the earlier listener,
	 * and onComplete removes the entry, so each registration is answered at most once.
	 */
	private HashMap<Integer, DataArrivalListener> callbacks = new HashMap<Integer, DataArrivalListener>();
	IntArrayState helper = new IntArrayState();
	AlbumOffsetsHolder albumOffset = new AlbumOffsetsHolder();
	CountHolder pageMap = new CountHolder();
	CountMapHolder cache = new CountMapHolder();
	/**
	 * Reused text buffer for chapter content. The listener receives this same builder inside its
	 * list, so its text changes when the next chapter reply is parsed.
	 */
	private StringBuilder buffer = null;
	/**
	 * The count sent by most paged requests.
	 */
	private int pageSize;
	private int rowCount;
	/**
	 * Unlisted densities, such as 320 or 480 dpi, take the default branch: 20 items per page and
	 * 15 rows.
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
	/**
	 * Handles code 404. parseDetailInfos swallows its own errors and returns what it read before
	 * the failure, so both an empty contents array and a broken first item end here as -1, which
	 * onComplete reports to the listener.
	 */
	private int parseBookDetails(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		List<BookMeta.MOnlineBookDetailInfo> bookDetailList = parseDetailInfos(result);
		if(bookDetailList.size() > 0){
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, bookDetailList);
			return 0;
		}else{
			return -1;		
		}
	}
	/**
	 * Handles code 562 from requestFreeSubjects, whose background is the page offset. The style id
	 * falls back to 0 when the background is not a number, and it is passed to the listener as a
	 * fourth argument so the caller can tell pages apart.
	 */
	private int parseStyleItems(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		int style_id = 0;
		try{
			style_id = Integer.valueOf(extra.toString());
		}catch(Exception e){}
		try{
			List<BookMeta.MBookStoreStyle> storeStyle = new ArrayList<BookMeta.MBookStoreStyle>();
			JsonObject2 json = new JsonObject2(result);
			int style = json.optInt("style");
			long pid = json.optLong("id");
			json.optString("name");
			JsonArrayWrapper items = json.optArray("items");
			// The rows' parent id comes from the reply's own id field, not from the request.
			parseStyles(items, storeStyle, style, pid, 1, 0, 0);
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, storeStyle, style_id);
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Handles the subject codes (437, 441, 544, 545, 550, 554, 557, 558, 559). The background is
	 * the subject id that getSubject or getFreeSubjectWithCode boxed as a Long; the raw reply is
	 * cached in Config for six known ids.
	 */
	private int parseSubjectItems(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		int style_id = -1;
		try{
			// A background that is not a number leaves style_id at -1, so nothing is cached and
			// the read_h5_tips step below is skipped.
			style_id = Integer.valueOf(extra.toString());
			try{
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
			JsonArrayWrapper items = json.optArray("items");
			if(style_id == 14 )
			{
				try{
					// For subject 14 the first item's name is kept as a tip text. A missing or
					// empty items array is caught here and does not stop the parse.
					Config.PutString("read_h5_tips", items.getObject(0).optString("name"));
				}catch(Exception e){}
			}
			// The background must be a Long for this cast; any other type throws into the catch
			// below and the method returns -1.
			parseStyles(items, storeStyle, style, (long)extra, 1, 0, 0);
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, storeStyle, name);
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Handles store tab codes below -100 from requestStoreItems, with the tab type as background.
	 * Each subject becomes an optional header row, then its flattened items, then for titleStyle 2
	 * a closing row.
	 */
	private int parseSubjects(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			List<BookMeta.MBookStoreStyle> storeStyle = null;
			JsonObject2 json = new JsonObject2(result);
			int count = json.optInt("count");
			int offset = json.optInt("offset");
			JsonArrayWrapper subjects = json.optArray("subjects");
			if(subjects != null && subjects.length() > 0){
				storeStyle = new ArrayList<BookMeta.MBookStoreStyle>();
				// Every header and item row carries the subject id, source type 2 and the like
				// counts, so the rows of one subject can be grouped by subjectId.
				for(int i=0;i<subjects.length();++i){
					JsonObject2 item = subjects.getObject(i);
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
					temp.likeState = item.optInt("interest");
					// titleStyle 3 adds a header entry with styleType 25, any other non-zero value
					// adds a titled header, and 0 adds none before the items.
					if(titleStyle == 3){
						temp.styleType = 25;
						temp.layoutStyle = 31;
						temp.layoutFlag = 2;
						storeStyle.add(temp);
					}else if(titleStyle != 0){
						temp.styleType = 24;
						temp.layoutStyle = 5;
						temp.layoutFlag = -1;
						temp.likeEnabled = true;
						temp.title = item.optString("name");
						storeStyle.add(temp);
					}
					// sourceType 2 is passed as parseStyles' p_type and the like counts as
					// isOnline and isStatic, so the item rows keep them in those fields.
					parseStyles(item.optArray("items"), storeStyle, style, id, 2, likeCount, dislikeCount);
					if(titleStyle == 2){
						// closing "see more" entry of the subject
						storeStyle.get(storeStyle.size()-1).layoutFlag = 1;
						temp = new BookMeta.MBookStoreStyle();
						temp.subjectId = id;
						temp.sourceType = 2;
						temp.targetId = id;
						temp.title = "查看更多";
						temp.subTitle = item.optString("name");
						temp.likeCount = likeCount;
						temp.dislikeCount = dislikeCount;
						temp.likeState = item.optInt("interest");
						temp.styleType = 36;
						temp.actionType = 21;
						temp.loadMoreFlag = item.optInt("loadMoreFlag");
						temp.layoutStyle = 5;
						temp.layoutFlag = 1;
						storeStyle.add(temp);
					}
				}
			}
			// Example: a reply with offset 60 and count 20 leaves lastOffset 60 and offset 40,
			// which requestStoreItems uses for "load more" (60) and for the previous page (40 -
			// count).
			IntCounters.lastOffset = offset;
			IntCounters.offset = IntCounters.lastOffset-count;
			if(listener != null){
				int errcode = 0;
				// No subject rows, or a missing subjects array, is reported as Integer.MIN_VALUE
				// with a null list, and the method still returns 0 so onComplete adds no second
				// call.
				if(storeStyle == null || storeStyle.size() <= 0)
					errcode = Integer.MIN_VALUE;
				listener.OnNewDataArrived(requestCode, errcode, storeStyle, extra);
			}
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Handles code 583 from reportReadTime. The listener gets 0 when success is true and -1
	 * otherwise, with msg defaulting to an empty string. A malformed body is logged and still
	 * returns 0, so the listener hears nothing for it.
	 */
	private int parseResultMessage(int requestCode, String result){
		int errcode = -1;
		int ret = 0;
		if(result != null && result.length() > 0){
			try{
				JsonObject2 json = new JsonObject2(result);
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
		return ret;
	}

	/**
	 * Handles code 535 from requestMonthlyPackageDetail. The optional package object becomes a
	 * month detail, and the item rows are attached to it as iBooks. The listener gets the detail,
	 * a flag that is 1 when a package object was present, and the reply's offset.
	 */
	private int parseMonthPackage(int requestCode, String result, Object extra){
		int ret;
		if(result != null && result.length() > 0){
			try{
				JsonObject2 json = new JsonObject2(result);
				JsonObject2 pkg = json.optObject("package");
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
					// A missing originPrice falls back to 1000.0. %.0f rounds half up, so 12.5 is
					// shown as 13.
					detail.iOriginPrice = String.format("价值%.0f元",
							Double.valueOf(pkg.optDouble("originPrice", 1000.0)));
					detail.iRemainDays = pkg.optInt("remainDay");
					// A remainDay of 0 or less, or a missing one, is shown as 30 days.
					if(detail.iRemainDays <= 0){
						detail.iRemainDays = 30;
					}
					// iOthers holds {thumb urls, thumb book names}
					JsonArrayWrapper thumbs = pkg.optArray("thumbs");
					// Slot 0 holds the thumb URLs and slot 1 the thumb book names; a missing array
					// leaves its slot null.
					Object[] others = new Object[2];
					if(thumbs != null){
						int count = thumbs.length();
						String[] values = new String[count];
						for(int i=0;i<count;++i){
							values[i] = thumbs.getString(i);
						}
						others[0] = values;
					}
					JsonArrayWrapper thumbBooks = pkg.optArray("thumbBooks");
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
				JsonArrayWrapper items = json.optArray("items");
				int offset = json.optInt("offset");
				// An empty items page is reported as Integer.MIN_VALUE with a null detail, so the
				// caller still gets the package flag and offset. A missing items array throws on
				// length() and ends as -1.
				if(listener != null && items.length() <= 0){
					listener.OnNewDataArrived(requestCode, Integer.MIN_VALUE, null, pkg == null ? 0 : 1, offset);
					ret = 0;
				}else{
					detail.iBooks = new ArrayList<>();
					// Rows use the package id as parent id.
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

	/**
	 * Handles code 438 from fetchActivityList; the background is the activity id as a Long and
	 * becomes the rows' parent id. The listener gets only the row list.
	 */
	private int parseItemsByOffset(int requestCode, String result, Object extra){
			if(result == null || result.length() <= 0)
				return -1;
			try{
				List<BookMeta.MBookStoreStyle> storeStyle = new ArrayList<BookMeta.MBookStoreStyle>();
				JsonObject2 json = new JsonObject2(result);
				int style = json.optInt("style");
				long long_extra = (long)extra;
				JsonArrayWrapper items = json.optArray("items");
				parseStyles(items, storeStyle, style, long_extra, 1, 0, 0);
				if(listener != null)
					listener.OnNewDataArrived(requestCode, 0, storeStyle);
				return 0;
			}catch(Exception e){
				e.printStackTrace();
			}
			return -1;
	}
	
	/**
	 * Handles code 439 from getChart, whose background is the standard id as a Long. The reply's
	 * offset is passed on so the caller can ask for the next page, and an empty page is reported
	 * as Integer.MIN_VALUE with the empty list.
	 */
	private int parseOffsetItems(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			List<BookMeta.MBookStoreStyle> storeStyle = new ArrayList<BookMeta.MBookStoreStyle>();
			JsonObject2 json = new JsonObject2(result);
			int offset = json.optInt("offset");
			int style = json.optInt("style");
			long long_extra = (long)extra;
			JsonArrayWrapper items = json.optArray("items");
			parseStyles(items, storeStyle, style, long_extra, 1, 0, 0);
			if(listener != null){
				int errcode = 0;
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
	/**
	 * Handles code 407. Each category and each sub category needs id, name and type; a missing
	 * sub_categories array leaves subCategories null.
	 */
	private int parseCategories(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			JsonObject2 json = new JsonObject2(result);
			// getArray and getInt throw on missing fields, so one malformed category skips the
			// listener for the whole list.
			JsonArrayWrapper categories = json.getArray("categories");
			int count = categories.length();
			List<BookMeta.MCategoryInfo> tempList = new ArrayList<BookMeta.MCategoryInfo>(count);
			for(int i=0;i<count;++i){
				BookMeta.MCategoryInfo temp = new BookMeta.MCategoryInfo();
				JsonObject2 category = categories.getObject(i);
				temp.id = category.getInt("id");
				temp.name = category.getString("name");
				temp.type = category.getInt("type");
				JsonArrayWrapper subArray = null;
				subArray = category.optArray("sub_categories");
				if(subArray != null){
					int subCount = subArray.length();
					if(subCount > 0){
						temp.subCategories = new ArrayList<BookMeta.MCategoryInfo>(subCount);
						for(int j=0;j<subCount;j++)
						{
							BookMeta.MCategoryInfo tmp = new BookMeta.MCategoryInfo();
							JsonObject2 sub_category = subArray.getObject(j);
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
			return -1;
		}
		// Returns 0 after a successful parse.
		return 0;
	}
	/**
	 * Handles code 408. parseBookPage returns {count, offset, books}; a count of 0 or less returns
	 * Integer.MIN_VALUE, which onComplete reports to the listener with null data.
	 */
	private int parseCategoryPage(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		Object[] objs = parseBookPage(result, new String[0]);
		if(objs != null){
			if((Integer)objs[0] <= 0)
				return Integer.MIN_VALUE;
			// The offset lands in the shared OffsetHolder, which requestAlbumDetail later reads as
			// well.
			OffsetHolder.offset = (Integer)objs[1];
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, objs[2]);
			return 0;
		}
		return -1;
	}

	/**
	 * Handles code 409 the same way as parseCategoryPage, including the write to OffsetHolder.
	 */
	private int parseCategoryPageAlt(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		Object[] objs = parseBookPage(result, new String[0]);
		if(objs != null){
			if((Integer)objs[0] <= 0)
				return Integer.MIN_VALUE;
			OffsetHolder.offset = (Integer)objs[1];
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, objs[2]);
			return 0;
		}
		return -1;
	}
	/**
	 * Handles code 411; like parseCategoryPage, but the reply's offset is kept in IdHolder.lastId.
	 */
	private int parseSubCategoryPage(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		Object[] objs = parseBookPage(result, new String[0]);
		if(objs != null){
			if((Integer)objs[0] <= 0)
				return Integer.MIN_VALUE;
			IdHolder.lastId = (Integer)objs[1];
			if(listener != null)
				listener.OnNewDataArrived(requestCode, 0, objs[2]);
			return 0;
		}
		return -1;
	}
	
	/**
	 * Handles code 536. The body must be a top-level JSON array of items; an empty array returns
	 * Integer.MIN_VALUE, which onComplete forwards to the listener.
	 */
	private int parseStyleBooks(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			JsonArrayWrapper datas = new JsonArrayWrapper(result);
			if(datas.length() <= 0)
				return Integer.MIN_VALUE;
			List<BookMeta.MBookStoreStyle> styles=new ArrayList<BookMeta.MBookStoreStyle>();
			// The items are given a fixed parent id and style 0, so each item's own style comes
			// only from nested groups.
			parseStyles(datas, styles, 0, 9223372036854775803L, 1, 0, 0);
			listener.OnNewDataArrived(requestCode, 0, styles);
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Handles code 403. The recommend keys make parseBookPage add a header row before the
	 * recommended books and a second header plus the have-read list after them.
	 */
	private int parseRecommend(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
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
	/**
	 * Handles code 440 from requestSubCategories, whose background is {id, isSub}. The chosen sub
	 * category supplies the style and the parent id of the book rows.
	 */
	private int parseSubCategoryBooks(int requestCode, String result, Object extra){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			BookMeta.MCategoryInfo category = new BookMeta.MCategoryInfo();
			int style = 0;int id = 0;
			int select = 0;
			List<BookMeta.MBookStoreStyle> styles=new ArrayList<BookMeta.MBookStoreStyle>();
			JsonObject2 json = new JsonObject2(result);
			JsonArrayWrapper subArray = json.optArray("sub_categories");
			if(subArray != null && subArray.length() > 0){
				category.subCategories = new ArrayList<BookMeta.MCategoryInfo>(subArray.length());
				for(int i=0;i<subArray.length();++i){
					BookMeta.MCategoryInfo tmp = new BookMeta.MCategoryInfo();
					JsonObject2 subJson = subArray.getObject(i);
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
			if(category.subCategories != null){
				if(selectById){
					for(int i=0;i<category.subCategories.size();++i){
						if(id == category.subCategories.get(i).id){
							select = i;
							break;
						}
					}
				}
				// With no sub categories, style stays 0 and id stays the requested id.
				style = category.subCategories.get(select).style;
				id = category.subCategories.get(select).id;
			}
			int offset = json.optInt("offset");
			parseStyles(json.optArray("books"), styles, style, id, 1, 0, 0);
			if(listener != null)
				listener.OnNewDataArrived(requestCode, (styles.size()<=0)?Integer.MIN_VALUE:0, category, styles, select, offset);
			return 0;
		}catch(Exception e){
			e.printStackTrace();
		}
			return -1;
	}
	
	
	/**
	 * Handles code 442 from requestTags. A missing or empty tags array still reports status 0 with
	 * an empty list.
	 */
	private int parseTags(int requestCode, String result){
		if(result == null || result.length() <= 0)
			return -1;
		try{
			JsonObject2 json = new JsonObject2(result);
			JsonArrayWrapper array = json.optArray("tags");
			List<BookMeta.StoreTab> tabs = new ArrayList<BookMeta.StoreTab>();
			if(array != null && array.length() > 0){
				for(int i=0;i<array.length();++i){
					JsonObject2 item = array.getObject(i);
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

	/**
	 * Handles code 308 from getLoginData. The whole reply is stored as BookStoreState.loginConfig
	 * only when it has loginSubmitUrl; otherwise -1 is returned and onComplete reports it.
	 */
	private int parseLoginConfig(int requestCode, String result){
		int ret = -1;
		if(!StringUtils.isEmpty(result)){
			try{
				JsonObject2 json = new JsonObject2(result);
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

	/**
	 * Parses the order list (books and packages) with its totals.
	 */
	private int parseOrderList(int reqId, String aData, Object param) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				int tabkokTotal = object.has("total")?object.getInt("total"):0;
				int pkgTotal = object.has("pkgtotal")?object.getInt("pkgtotal"):0;
				JsonArrayWrapper jArrays = object.optArray("list");
				if (null != jArrays && jArrays.length()>0) {
					int itemCount = jArrays.length();
					List<BookMeta.MBookSimpleInfo> bookList = new ArrayList<BookMeta.MBookSimpleInfo>(itemCount);
					for (int i=0;i<itemCount;i++) {
						BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
						JsonObject2 jobject = jArrays.getObject(i);
						// The reply's key is spelled "oderType" and defaults to 1. Type 1 is a
						// book and type 2 a package; any other type is skipped without counting
						// toward the list.
						int itemType = jobject.optInt("oderType",1);
						info.type = itemType;
						if (itemType == 1) {
							info.bookId = jobject.optLong("bid");
							info.bookStore = jobject.optInt("bookstore",1);
							info.name = info.bookName = jobject.getString("name");
							info.author = jobject.getString("author");
							info.category = jobject.optString("category");
							info.orderDate = jobject.optLong("orderDate");
							bookList.add(info);
						} else if (itemType == 2) {
							info.bookId = jobject.getLong("id");
							info.name = info.bookName = jobject.getString("name");
							info.orderDate = jobject.optLong("orderDate");
							// For packages the remaining days fill both count and remainingDays.
							info.count = info.remainingDays = jobject.optInt("remainDay");
							bookList.add(info);
						}
					}
					if (null != listener) {
						listener.OnNewDataArrived(reqId, 0, bookList,param, tabkokTotal, pkgTotal);
					}
					nErrorCode = 0;
				} else {
					// An empty or missing list is reported as Integer.MIN_VALUE and still counts
					// as handled, so onComplete does not add a -1 call.
					if (null != listener)
						listener.OnNewDataArrived(reqId, Integer.MIN_VALUE, null,param);
					nErrorCode = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return nErrorCode;
	}

	/**
	 * Parses book store search results.
	 */
	private int parseSearchResult(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				int totalSize = Integer.parseInt(object.getString("SearchResultTotalSize"));
				ArrayList<BookMeta.MBookStoreStyle> bookList = null;
				if (totalSize > 0) {
					JsonArrayWrapper jArrays = object.getArray("SearchResultList");
					int size = jArrays.length();
					if (size > 0) {
						bookList = new ArrayList<BookMeta.MBookStoreStyle>(size);
						for (int i = 0; i < size; i++) {
							JsonObject2 jobject = jArrays.getObject(i);
							BookMeta.MBookStoreStyle bookStoreStyle = new BookMeta.MBookStoreStyle();
							bookStoreStyle.bookId = Integer.parseInt(jobject.getString("BookId"));
							bookStoreStyle.name = jobject.getString("BookName");
							bookStoreStyle.category = jobject.getString("BookCategory");
							bookStoreStyle.author = jobject.getString("BookAuthor");
							bookStoreStyle.brief = jobject.getString("BookBrief");
							// Thousands separators are removed first, so "1,234" chapters becomes
							// 1234.
							bookStoreStyle.count = Integer.parseInt(jobject.getString("BookChapterTotalSize").replaceAll(",", ""));
							// The cover path is made absolute by prefixing the fixed host.
							bookStoreStyle.coverUrl = "http://wap.cmread.com"+jobject.getString("BookCoverLogo");
							bookStoreStyle.status = jobject.getString("BookStatus");
							bookStoreStyle.bookStore = 1;
							bookStoreStyle.styleType = 34;
							bookList.add(bookStoreStyle);
						}
					}
				}
				if (null != listener)
					listener.OnNewDataArrived(reqId, null!=bookList?0:Integer.MIN_VALUE, bookList,totalSize);
				nErrorCode = 0;
			} catch (Exception e) {
			}

		}
		return nErrorCode;
	}

	/**
	 * Parses names and remaining days for the requested ids.
	 */
	private int parseRemainDays(int reqId, String aData, Object param) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				long[] arr = (long[]) param;
				Map<Long, Object[]> db = new HashMap<Long, Object[]>();
				for (int i = 0; i < arr.length; i++) {
					// Every requested id starts as {null, Integer.MIN_VALUE}, so ids the reply
					// leaves out stay marked. Example: ids [5, 8] and a reply listing only 5 with
					// remainDay 12 give {5: [name, 12], 8: [null, MIN_VALUE]}. Ids the reply adds
					// are put in as well.
					db.put(arr[i], new Object[]{null,Integer.MIN_VALUE});
				}
				JsonArrayWrapper jArrays = new JsonArrayWrapper(aData);
				if (jArrays.length() > 0) {
					for (int i = 0; i < jArrays.length(); i++) {
						JsonObject2 jobject = jArrays.getObject(i);
						Object[] remainInfo = new Object[]{jobject.optString("name",null),jobject.optInt("remainDay")};
						db.put(jobject.optLong("id"),remainInfo);
					}
				}
				if (null != listener)
					listener.OnNewDataArrived(reqId, 0,db);
				nErrorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return nErrorCode;
	}
/******************************************JSON解析******************************************/

	private int parsePostUrl(int reqId, String aData) {
		int nErrorCode = 0;
		if (null != aData && aData.length() > 0) {
			Logger.log("aData = "+aData);
			try {
				JsonObject2 object = new JsonObject2(aData);
				String postUrl = object.getString("postUrl");
				listener.OnNewDataArrived(reqId, 0, "http://wap.cmread.com"+postUrl);
			} catch (Exception e) {
				nErrorCode = -1;
			}
		} else
			nErrorCode = -1;
		return nErrorCode;
	}

	/**
	 * Parses the monthly-subscribe confirm / cancel URL.
	 */
	private int parseMonthSubscribeUrl(int reqId, String data) {
		try {
			String url = null;
			JsonObject2 json = new JsonObject2(data);
			int err = 0;
			// Status codes: -1 when a login is needed (the whole response is kept in loginConfig
			// and the URL stays null), 0 for a confirm URL, 1 for a cancel URL, -2 when neither is
			// present.
			if (json.optString("loginSubmitUrl").length()>0) {
				err = -1;
				BookStoreState.loginConfig = json;
			} else {
				url = json.optString("NodeMonthConfirmUrl");
				if (url.length()<=0) {
					url = json.optString("NodeMonthCancelUrl");
					if (url.length()<=0) {
						err = -2;
					} else
						err = 1;
				} else
					err = 0;
				// A relative URL gets the fixed host prefix, and "&amp;" entities are unescaped in
				// both branches. For example, "/a?x=1&amp;y=2" becomes the prefix plus
				// "/a?x=1&y=2". When err is -2 the URL is empty, so only the prefix is passed on.
				if (!url.startsWith("http://")&&!url.startsWith("https://"))
					url = "http://wap.cmread.com"+url.replaceAll("&amp;", "&");
				else
					url = url.replaceAll("&amp;", "&");
			}
			listener.OnNewDataArrived(reqId, err, url);
		} catch (Exception e) {
			return -1;
		}

		// Returns 0 after the listener was called; a parse error returns -1.
		return 0;
	}

	/**
	 * Parses chart info: tags, category, author and album counts and the chart id.
	 */
	private int parseChartInfo(int reqId, String aData) {
		int nErrorCode = 0;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				JsonObject2 data = object.getObject("data");
				String tags = data.getString("tags");
				String category = data.getString("category");
				int authorCount = data.getInt("authorCount");
				int albumCount = data.getInt("albumCount");
				long chartId = data.optLong("chartId");
				Object[] arr = new Object[]{authorCount, albumCount, category, tags, chartId};
				listener.OnNewDataArrived(reqId, 0, arr);
			} catch (Exception e) {
				listener.OnNewDataArrived(reqId, -1, null);
			}
		} else {
			nErrorCode = -1;
		}
		return nErrorCode;
	}

	/**
	 * Parses section / user tag list.
	 */
	private int parseTagsAndTypes(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				List<BookMeta.Section> tags = new ArrayList<BookMeta.Section>();
				JsonObject2 object = new JsonObject2(aData);
				JsonArrayWrapper types = object.optArray("types");
				if (null != types) {
					for (int i = 0; i < types.length(); i++) {
						JsonObject2 jobject = types.getObject(i);
						BookMeta.Section section = new BookMeta.Section();
						section.id = jobject.optInt("id");
						section.name = jobject.optString("name");
						section.tags = new ArrayList<BookMeta.Tag>();
						JsonArrayWrapper vTags = jobject.optArray("tags");
						if (null != vTags) {
							for (int j = 0; j < vTags.length(); j++) {
								JsonObject2 jsonVtags = vTags.getObject(j);
								BookMeta.Tag tag = new BookMeta.Tag();
								tag.id = jsonVtags.optInt("id");
								tag.name = jsonVtags.optString("name");
								tag.weight = jsonVtags.optInt("weight");
								tag.channel = section.id;
								tag.highlight = jsonVtags.optInt("highlight");
								tag.subjectCount = jsonVtags.optInt("subjectCount");
								section.tags.add(tag);
							}
						}
						tags.add(section);
					}
				}

				//用户标签
				List<BookMeta.Tag> userTags = new ArrayList<BookMeta.Tag>();
				JsonArrayWrapper user = object.optArray("userTags");
				if (null != user) {
					for (int i = 0; i < user.length(); i++) {
						JsonObject2 jobject = user.getObject(i);
						BookMeta.Tag tag = new BookMeta.Tag();
						tag.id = jobject.optInt("id");
						tag.name = jobject.optString("name");
						tag.weight = jobject.optInt("weight");
						tag.channel = jobject.optInt("channel");
						tag.highlight = jobject.optInt("highlight");
						tag.subjectCount = jobject.optInt("subjectCount");
						userTags.add(tag);
					}
				}

				if (null != listener)
					listener.OnNewDataArrived(reqId, 0, tags, userTags);
				nErrorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return nErrorCode;
	}

	/**
	 * Handles code 432 from likeTags. Status 0 means success with a null message; status 1 carries
	 * the server's msg.
	 */
	private int parseSuccessMessage(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				boolean success = object.optBoolean("success",false);
				String msg = null;
				if (!success) {
					msg = object.optString("msg");
				}
				if (null != listener)
					listener.OnNewDataArrived(reqId, success?0:1, msg);
				nErrorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return nErrorCode;
	}

	/**
	 * Handles code 433 from likeSubject with the same mapping as parseSuccessMessage.
	 */
	private int parseSuccessMessageAlt(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				boolean success = object.optBoolean("success",false);
				String msg = null;
				if (!success) {
					msg = object.optString("msg");
				}
				if (null != listener)
					listener.OnNewDataArrived(reqId, success?0:1, msg);
				nErrorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return nErrorCode;
	}

	/**
	 * Parses the tip text of the data object.
	 */
	private int parseTip(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				List<ArrayList<BookMeta.MBookStoreStyle>> subjects = new ArrayList<ArrayList<BookMeta.MBookStoreStyle>>();
				String msgTip = null;
				JsonObject2 object = new JsonObject2(aData);
				if (object != null) {
					JsonObject2 data = object.optObject("data");
					if(data != null){
						msgTip = data.optString("tip",null);
					}
				}
				if (null != listener)
					listener.OnNewDataArrived(reqId, 0, msgTip);
				nErrorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return nErrorCode;
	}

	/**
	 * Handles code 564 from getBookStorePush. Book fields are copied into ReadH5WebView's static
	 * caches before the subject is checked, so a reply without a subject still updates them but
	 * returns -1.
	 */
	private int parseSubjectAndBook(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				ArrayList<BookMeta.MBookStoreStyle> bookFromshelf = new ArrayList<BookMeta.MBookStoreStyle>();
				JsonObject2 object = new JsonObject2(aData);
				JsonObject2 subject = object.optObject("subject");
				int share = object.optInt("share",0);
				JsonObject2 book = object.optObject("book");
				if (null!=book) {
					ReadH5WebView.bookNameCache=book.optString("name");
					ReadH5WebView.coverPathCache=book.optString("bigThumb");
					ReadH5WebView.lastTaskId = book.optLong("bookId");
					ReadH5WebView.lastSignedTaskId = book.optLong("localBookId");
					ReadH5WebView.bookStoreCache = 3;
				}
				if (null != subject) {
					long id = subject.optLong("id");
					int style = subject.optInt("style");
					// The name is read from the top level of the reply, not from the subject
					// object.
					String name = object.optString("name");
					parseStyles(subject.optArray("items"),bookFromshelf,style,id,1,0,0);
					if (null != listener)
						listener.OnNewDataArrived(reqId, 0, bookFromshelf, name, share);
					nErrorCode = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return nErrorCode;
	}

	/**
	 * Handles code 553. data must be an array; each entry's missing fields take the optX defaults.
	 */
	private int parseBarrages(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				JsonArrayWrapper array = object.getArray("data");
				List<Barrage> list = new ArrayList<Barrage>();
				for (int i = 0; i < array.length(); i++) {
					JsonObject2 jobject = array.getObject(i);
					Barrage barrage = new Barrage();
					barrage.amount = jobject.optInt("amount");
					barrage.headimg = jobject.optString("headimg");
					barrage.phone = jobject.optString("phone");
					barrage.timeDesc = jobject.optString("timeDesc");
					list.add(barrage);
				}
				if (null != listener)
					listener.OnNewDataArrived(reqId, 0, list);
				nErrorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return nErrorCode;
	}

	/**
	 * Handles code 563 from getLaunchPush. The map's isShowScore is 1 when either yesterday field
	 * is present, with both values included (0 when only the other one came).
	 */
	private int parseScoreSubject(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				ArrayList<BookMeta.MBookStoreStyle> subject = new ArrayList<BookMeta.MBookStoreStyle>();
				JsonObject2 object = new JsonObject2(aData);
				Map<String, Object> map = new HashMap<String, Object>();
				if(object.has("yesterd_score") || object.has("yesterd_degree")) {
					map.put("isShowScore", 1);
					int yesterd_degree = object.optInt("yesterd_degree");
					map.put("yesterd_degree", yesterd_degree);
					int yesterd_score = object.optInt("yesterd_score");
					map.put("yesterd_score", yesterd_score);
				}else{
					map.put("isShowScore", 0);
				}
				JsonObject2 items = object.optObject("subject");
				if (null != items) {
					// The time of the last reply that carried a subject is recorded; a reply
					// without a subject returns -1 and leaves it alone.
					Config.PutLong("reward_url_time", System.currentTimeMillis());
					long id = items.optLong("id");
					int style = items.optInt("style");
					parseStyles(items.optArray("items"),subject,style,id,1,0,0);
					if (null != listener)
						listener.OnNewDataArrived(reqId, 0, subject, map);
					nErrorCode = 0;
				}
			} catch (Exception e) {
			}

		}
		return nErrorCode;
	}

	/**
	 * Handles code 556 from checkOperationInfo. getObject on "data" and on "subject" makes either
	 * one missing an error that is swallowed, leaving -1.
	 */
	private int parseSubjectVersion(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 jSubject = new JsonObject2(aData);
				JsonObject2 data = jSubject.getObject("data");
				if (data != null) {
					int version = data.optInt("version");
					JsonObject2 items = data.getObject("subject");
					if (null != items) {
						ArrayList<BookMeta.MBookStoreStyle> subject = new ArrayList<BookMeta.MBookStoreStyle>();
						// The parent id comes from data.id while the style comes from the subject
						// object.
						int id = data.optInt("id");
						int style = items.optInt("style");
						parseStyles(items.optArray("items"),subject,style,id,1,0,0);
						if (null != listener)
							listener.OnNewDataArrived(reqId, 0, subject, version);
						nErrorCode = 0;
					}
				}
			} catch (Exception e) {
			}

		}
		return nErrorCode;
	}

	/**
	 * Handles code 555 from getH5InClient. An unsupported result is reported with status 1 and a
	 * supported one with 0, with the flag as payload either way.
	 */
	private int parseSupport(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				boolean isSupport = false;
				JsonObject2 data = object.getObject("data");
				isSupport = data.getBoolean("support");
				if (null != listener) {
					if (!isSupport)
						listener.OnNewDataArrived(reqId, 1, isSupport);
					else
						listener.OnNewDataArrived(reqId, 0, isSupport);
				}
				nErrorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nErrorCode;
	}

	/**
	 * Handles code 552. The score is an int turned into a string, so a missing value arrives as
	 * "0".
	 */
	private int parseYRankScore(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				JsonObject2 data = object.getObject("data");
				String yRankScore = String.valueOf(data.optInt("yRankScore"));
				if (null != listener) {
					listener.OnNewDataArrived(reqId, 0, yRankScore);
				}
				nErrorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nErrorCode;
	}

	/**
	 * Handles code 551 from requestZeroYuanInvite. A false or missing success flag returns -1,
	 * which onComplete reports to the listener.
	 */
	private int parseSuccessFlag(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				boolean onlineParams = object.getBoolean("success");
				if(onlineParams){
					listener.OnNewDataArrived(reqId, 0, null);
					nErrorCode = 0;
				}
			} catch (Exception e) {
			}
		}
		return nErrorCode;
	}

	/**
	 * Handles code 582 from getReadDurationRange. The list in VipManager is replaced by the
	 * reply's values in ascending order; example [30, 10, 20] becomes [10, 20, 30].
	 */
	private int parseReadDurations(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				JsonObject2 data = object.getObject("data");
				JsonArrayWrapper array = data.getArray("readDuration");
				// getArray above throws first when readDuration is missing, so the old list is
				// kept in that case.
				VipManager.pendingIds.clear();
				if(array != null) {
					int size = array.length();
					for (int i = 0; i < size; i++) {
						VipManager.pendingIds.add(array.getInt(i));
					}
				}
				Collections.sort(VipManager.pendingIds);
				if (null != listener)
					listener.OnNewDataArrived(reqId, 0, null);
				nErrorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nErrorCode;
	}

	/**
	 * Handles code 549 from fetchProductSetup. Several flags go to Config and OnlineParams before
	 * the listener gets hascoin, the H5 domain, the online params string, coinMode and
	 * monitorMode.
	 */
	private int parseConfig(int reqId, String aData) {
		int nErrorCode = -1;
		if (null != aData && aData.length() > 0) {
			try {
				JsonObject2 object = new JsonObject2(aData);
				int hasCoin = object.optInt("hascoin",-1);
				int realPay = object.optInt("realPay",1);
				// project_valid is true only when hascoin is positive and realPay is exactly 1;
				// example hascoin 3 with realPay 0 stores false, and a missing hascoin (-1) also
				// stores false.
				if(hasCoin>0)
					Config.PutBoolean("project_valid",realPay!=1?false:true);
				else
					Config.PutBoolean("project_valid",false);
				int head_style = object.optInt("headStyle",0);
				Config.PutInt("head_style",head_style);
				String clientH5Domian = object.optString("clientH5Domian");
				String onlineParams = object.optString("onlineparam");
				int coinMode = object.optInt("coinMode",0);
				int monitorMode = object.optInt("monitorMode",0);
				OnlineParams.iFeeType = object.optInt("feeType",-1);
				if(null != listener)
					listener.OnNewDataArrived(reqId, 0, hasCoin,clientH5Domian,onlineParams,coinMode,monitorMode);
				nErrorCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nErrorCode;
	}

	/**
	 * Handles codes 6, 8, 31 and 32. The background is an Object[] whose slot 0 is passed back to
	 * the listener, slot 1 is the channel id given to OrderRecord, and slot 2 is the book id used
	 * when a book is sold out. Every listener call for chapter content uses code 6, whatever the
	 * request code.
	 */
	private int dispatchResponse(int what, String str, Object obj, boolean checkStyle) {
		int result = 0;
		if (what == 32) {
			int flags = Integer.MAX_VALUE;
			// A reply that contains the fixed text marker turns the status to Integer.MIN_VALUE.
			// Code 32 always calls the listener and returns 0.
			if (str != null && str.indexOf("余额不足") != -1) {
				flags = Integer.MIN_VALUE;
			}
			this.listener.OnNewDataArrived(what, flags, null);
		} else if (str != null && str.length() > 0) {
			Object[] objectArray = (Object[]) obj;
			try {
				// The format is chosen from the last URL loadChapterDetail built, not from the
				// reply: a vt=9 request is read as JSON, anything else as HTML matched against
				// marker keys from OnlineParams.
				if (BookStoreState.cachedToken.indexOf("vt=9") != -1) {
					try {
						JsonObject2 responseJson = new JsonObject2(str);
						String content = responseJson.optString("content");
						if (content.length() > 0) {
							// extractText fills buffer with the chapter name, a newline and the
							// text of the HTML content.
							extractText(content, responseJson.getString("name"));
							List textList = new ArrayList(1);
							textList.add(this.buffer);
							if (checkStyle) {
								OrderRecord.markWithFlag((String) objectArray[1]);
							} else {
								OrderRecord.markWithoutFlag((String) objectArray[1]);
							}
							if (this.listener != null) {
								this.listener.OnNewDataArrived(6, 0, textList, objectArray[0], checkStyle, 0);
							}
							return result;
						} else if (responseJson.optString("loginSubmitUrl").length() > 0) {
							BookStoreState.loginConfig = responseJson;
							if (this.listener != null) {
								this.listener.OnNewDataArrived(6, Integer.MIN_VALUE, null, objectArray[0], BookStoreState.cachedToken);
							}
							return result;
						}
					} catch (Exception e) {
						// A reply that is not JSON is checked for the order marker (status
						// Integer.MAX_VALUE) and the sold-out marker. A JSON reply with neither
						// content nor loginSubmitUrl also falls through to the code 31 check
						// below.
						e.printStackTrace();
						if (str.contains(OnlineParams.iCmccParams.iVt9OrderKey)) {
							if (this.listener != null) {
								this.listener.OnNewDataArrived(6, Integer.MAX_VALUE, Integer.valueOf(0), objectArray[0], BookStoreState.cachedToken);
							}
							return result;
						} else if (str.contains(OnlineParams.iCmccParams.iVt9SoldOutKey)) {
							// The book is marked sold out through BookStatusManager before the
							// listener hears of it.
							BookStatusManager.getInstance().updateBookState(((Integer) objectArray[2]).intValue(), 1, null);
							if (this.listener != null) {
								// One above Integer.MIN_VALUE, so the listener can tell the
								// sold-out outcome from the login outcome.
								this.listener.OnNewDataArrived(6, -2147483647, Integer.valueOf(0), objectArray[0], BookStoreState.cachedToken);
							}
							return result;
						}
					}
				} else if (str.contains(OnlineParams.iCmccParams.iNoVt9OrderKey)) {
					if (this.listener != null) {
						this.listener.OnNewDataArrived(6, Integer.MAX_VALUE, Integer.valueOf(0), objectArray[0], BookStoreState.cachedToken);
					}
					return result;
				} else if (str.contains(OnlineParams.iCmccParams.iNoVt9SuccessKey)) {
					HtmlContentParser parser = new HtmlContentParser();
					// The HTML is parsed with the charset and content path from OnlineParams and
					// reduced to plain text in the reused buffer; an empty result falls through to
					// the code 31 check.
					if (parser.parse(str, OnlineParams.iCmccParams.iNoVt9Charset, OnlineParams.iCmccParams.iNoVt9ContentPath)) {
						if (this.buffer == null) {
							this.buffer = new StringBuilder();
						}
						this.buffer.setLength(0);
						this.buffer.append(ContentUtils.toPlainText(parser.getResult().toString()));
						if (this.buffer.length() > 0) {
							List textList = new ArrayList(1);
							textList.add(this.buffer);
							if (checkStyle) {
								OrderRecord.markWithFlag((String) objectArray[1]);
							} else {
								OrderRecord.markWithoutFlag((String) objectArray[1]);
							}
							if (this.listener != null) {
								this.listener.OnNewDataArrived(6, 0, textList, objectArray[0], checkStyle, 0);
							}
							return result;
						}
					}
				} else if (str.contains(OnlineParams.iCmccParams.iNoVt9LoginKey)) {
					// In the HTML flow a login page clears the stored login config instead of
					// filling it.
					BookStoreState.loginConfig = null;
					if (this.listener != null) {
						this.listener.OnNewDataArrived(6, Integer.MIN_VALUE, null, objectArray[0], BookStoreState.cachedToken);
					}
					return result;
				} else if (str.contains(OnlineParams.iCmccParams.iNoVt9SoldOutKey)) {
					BookStatusManager.getInstance().updateBookState(((Integer) objectArray[2]).intValue(), 1, null);
					if (this.listener != null) {
						this.listener.OnNewDataArrived(6, -2147483647, Integer.valueOf(0), objectArray[0], BookStoreState.cachedToken);
					}
					return result;
				}
			} catch (Exception e2) {
			}
			// Code 31 replies that match none of the markers still reach the listener, with
			// Integer.MAX_VALUE; other codes return -1, which onComplete reports.
			if (what == 31) {
				if (this.listener != null) {
					this.listener.OnNewDataArrived(31, Integer.MAX_VALUE, null);
				}
				return result;
			}
			return -1;
		} else {
			return -1;
		}
		return result;
	}

	/**
	 * Lazily creates the shared handler. After release() the next call builds a fresh one with an
	 * empty callbacks map and zeroed per-instance offsets; static holders keep their values.
	 */
	public static BookStoreDataHandler getInstance() {
		if (instance == null) {
			instance = new BookStoreDataHandler();
		}
		return instance;
	}

	/**
	 * Turns a cover path into an encoded URL. Example: ".../cover_file/a/b75100.jpg" takes the
	 * part from "/cover_file" up to the last "75100.jpg", gets "180240.jpg" appended, and is
	 * URL-encoded behind the fixed host. A path missing either marker is only URL-encoded as a
	 * whole, and null or empty gives "".
	 */
	public static String encodeCoverUrl(String cover) {
		String coverUrl = null;
		if (cover == null || cover.length() <= 0) {
			coverUrl = "";
		} else {
			int index = cover.indexOf("/cover_file");
			if (index != -1) {
				int endIndex = cover.lastIndexOf("75100.jpg");
				if (endIndex != -1) {
					coverUrl = "http://read.10086.cn" + UrlCodec.encode(cover.substring(index, endIndex) + "180240.jpg", "UTF-8");
				}
			}
			if (coverUrl == null) {
				coverUrl = UrlCodec.encode(cover, "UTF-8");
			}
		}
		return coverUrl;
	}

	/**
	 * With style 0 the body is an array of groups, each with a books array; any other style means
	 * one object whose books form a single group, named by its optional activity. Returns null on
	 * a parse error, and for a non-zero style also when books is missing.
	 */
	public static List<BookMeta.MBookGroup> parseBookList(int style, String res) {
		List<BookMeta.MBookGroup> books = null;
		try {
			List<BookMeta.MBookGroup> bookList = new ArrayList<>();
			int size;
			int i;
			BookMeta.MBookGroup group;
			BookMeta.MBookSimpleInfo mBookSimpleInfo;
			int j;
			JsonObject2 jsonObject;
			if (style == 0) {
				JsonArrayWrapper jsonArrayWrapper = new JsonArrayWrapper(res);
				i = 0;
				while (i < jsonArrayWrapper.length()) {
					JsonObject2 item = jsonArrayWrapper.getObject(i);
					JsonArrayWrapper items = item.optArray("books");
					if (items == null) {
						// Reading stops at the first group without a books array, so later groups
						// are dropped.
						break;
					}
					group = new BookMeta.MBookGroup();
					group.name = item.optString("name", "");
					group.id = item.optInt("id", 0);
					group.style = item.optInt("style", 0);
					group.description = item.optString("description", null);
					// A group without description uses recommendWords, or "" when that is missing
					// too.
					if (group.description == null) {
						group.description = item.optString("recommendWords", "");
					}
					size = items.length();
					// A group with an empty books array keeps books as null.
					if (size > 0) {
						group.books = new ArrayList<>();
						for (j = 0; j < size; j++) {
							jsonObject = items.getObject(j);
							mBookSimpleInfo = new BookMeta.MBookSimpleInfo();
							fillSimpleInfo(jsonObject, mBookSimpleInfo);
							group.books.add(mBookSimpleInfo);
						}
					}
					bookList.add(group);
					i++;
				}
				books = bookList;
			} else {
				JsonObject2 root = new JsonObject2(res);
				JsonArrayWrapper items = root.optArray("books");
				if (items == null) {
					return books;
				}
				group = new BookMeta.MBookGroup();
				group.books = new ArrayList<>();
				for (i = 0; i < items.length(); i++) {
					jsonObject = items.getObject(i);
					mBookSimpleInfo = new BookMeta.MBookSimpleInfo();
					fillSimpleInfo(jsonObject, mBookSimpleInfo);
					group.books.add(mBookSimpleInfo);
				}
				JsonObject2 activity = root.optObject("activity");
				if (activity != null) {
					group.name = activity.optString("name", null);
					group.description = activity.optString("description", null);
				}
				bookList.add(group);
				return bookList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return books;
	}

	/**
	 * Builds book groups from a recommend reply and, when previousQuery is given, returns the
	 * category list and the catalog in its slots 0 and 1. Book type 0 is a book, 1 a package-like
	 * entry and 2 a banner, the last two marked by fixed flag values. Any parse error returns
	 * null.
	 */
	public static List<BookMeta.MBookGroup> parseRecommendList(int styleType, boolean isMore, String res, Object[] previousQuery) {
		List<BookMeta.MBookGroup> arrayList;
		try {
			arrayList = new ArrayList<>();
			List categories;
			JsonArrayWrapper recommends;
			ArrayList catalog;
			if (styleType == 0) {
				JsonArrayWrapper jsonArrayWrapper = new JsonArrayWrapper(res);
				categories = null;
				catalog = null;
				JsonArrayWrapper firstRecommends = null;
				for (int i = 0; i < jsonArrayWrapper.length(); i++) {
					JsonObject2 item = jsonArrayWrapper.getObject(i);
					if (item.optArray("recommends") == null) {
						// Scanning stops at the first item without recommends, so only items
						// before it add categories.
						break;
					}
					String name = item.optString("name", "");
					int id = item.optInt("id", 0);
					String description = item.optString("description", "");
					Map hashMap = new HashMap();
					hashMap.put("name", name);
					hashMap.put("id", Integer.valueOf(id));
					hashMap.put("desc", description);
					if (categories == null) {
						categories = new ArrayList();
					}
					categories.add(hashMap);
					// Only the first item's recommends are turned into groups; the other items
					// contribute just their category entries.
					if (firstRecommends == null) {
						firstRecommends = item.optArray("recommends");
					}
					JsonArrayWrapper catalogArray = item.optArray("catalog");
					// Each item that has a catalog replaces the list built from the previous one,
					// so the last catalog wins. Its first entry is a header map holding
					// catalogName.
					if (catalogArray != null) {
						catalog = new ArrayList();
						Map catalogHeader = new HashMap();
						catalogHeader.put("name", item.optString("catalogName"));
						catalog.add(catalogHeader);
						int size = catalogArray.length();
						for (int j = 0; j < size; j++) {
							JsonObject2 entry = catalogArray.getObject(j);
							Map catalogEntry = new HashMap();
							catalogEntry.put("id", entry.optInt("id"));
							catalogEntry.put("name", entry.optString("name"));
							catalog.add(catalogEntry);
						}
					}
				}
				// When no item carried recommends, the top-level array itself is read as the list
				// of groups.
				recommends = firstRecommends != null ? firstRecommends : jsonArrayWrapper;
			} else {
				// A non-zero styleType reads the body as one recommend object, wrapped as a
				// one-element array so the loop below handles it the same way.
				JsonArrayWrapper wrappedRecommend = new JsonArrayWrapper();
				wrappedRecommend.put(0, new JsonObject2(res));
				recommends = wrappedRecommend;
				categories = null;
				catalog = null;
			}
			if (recommends != null) {
				for (int i = 0; i < recommends.length(); i++) {
					JsonObject2 recommend = recommends.getObject(i);
					BookMeta.MBookGroup group = new BookMeta.MBookGroup();
					group.name = recommend.optString("name", "");
					// Every recommend group needs an integer id; a missing one throws and the
					// whole result becomes null.
					group.id = recommend.getInt("id");
					group.style = recommend.optInt("style", 0);
					group.description = recommend.optString("recommendWords");
					JsonArrayWrapper bookArray = recommend.optArray("books");
					if (bookArray != null) {
						group.books = new ArrayList<>();
						for (int j = 0; j < bookArray.length(); j++) {
							JsonObject2 book = bookArray.getObject(j);
							BookMeta.MBookSimpleInfo mBookSimpleInfo = new BookMeta.MBookSimpleInfo();
							int type = book.optInt("type", 0);
							if (type == 0) {
								fillSimpleInfo(book, mBookSimpleInfo);
								// long_sub_title replaces the intro only when isMore is false.
								if (!isMore) {
									mBookSimpleInfo.intro = book.optString("long_sub_title");
								}
							} else if (type == 1) {
								mBookSimpleInfo.id = book.getInt("id");
								mBookSimpleInfo.name = book.getString("name");
								mBookSimpleInfo.intro = book.optString("remarks");
								mBookSimpleInfo.count = book.getInt("count");
								mBookSimpleInfo.flag = 2147483647L;
							} else if (type == 2) {
								mBookSimpleInfo.id = book.getLong("bid");
								mBookSimpleInfo.bannerId = book.optLong("bannerId", 0L);
								mBookSimpleInfo.name = book.getString("name");
								mBookSimpleInfo.flag = 2147483646L;
								mBookSimpleInfo.adType = book.getInt("ad_type");
								mBookSimpleInfo.bannerUrl = book.getString("banner_url");
								mBookSimpleInfo.adUrl = book.optString("ad_url");
								mBookSimpleInfo.bookStore = book.optInt("bookstore", 1);
								mBookSimpleInfo.scale = (float) book.optDouble("scale", 0.5d);
							}
							group.books.add(mBookSimpleInfo);
						}
					}
					arrayList.add(group);
				}
			}
			if (previousQuery != null) {
				previousQuery[0] = categories;
				previousQuery[1] = catalog;
			}
		} catch (Exception e) {
			e.printStackTrace();
			arrayList = null;
		}
		return arrayList;
	}

	/**
	 * Returns null for a missing or empty array. A failing item stops the loop and returns the
	 * rows built so far.
	 */
	private List<BookMeta.MBookStoreStyle> parseStoreStyles(JsonArrayWrapper jsonArrayWrapper) {
		if (jsonArrayWrapper != null) {
			int size = jsonArrayWrapper.length();
			if (size > 0) {
				List<BookMeta.MBookStoreStyle> arrayList = new ArrayList<>(size);
				int i = 0;
				while (i < size) {
					try {
						JsonObject2 item = jsonArrayWrapper.getObject(i);
						BookMeta.MBookStoreStyle mBookStoreStyle = new BookMeta.MBookStoreStyle();
						fillSimpleInfo(item, mBookStoreStyle);
						// each book a style 12 row
						mBookStoreStyle.styleType = 12;
						mBookStoreStyle.subType = 0;
						mBookStoreStyle.enabled = true;
						arrayList.add(mBookStoreStyle);
						i++;
					} catch (Exception e) {
						return arrayList;
					}
				}
				return arrayList;
			}
		}
		return null;
	}

	/**
	 * size must not exceed the array length, and every entry must be an object, since
	 * optObject's result is used without a check.
	 */
	private List<BookMeta.MCmccBoardItemInfo> parseBoardItems(JsonArrayWrapper jsonArray, int size) {
		List<BookMeta.MCmccBoardItemInfo> list = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			BookMeta.MCmccBoardItemInfo mCmccBoardItemInfo = new BookMeta.MCmccBoardItemInfo();
			JsonObject2 item = jsonArray.optObject(i);
			mCmccBoardItemInfo.id = item.optInt("id");
			mCmccBoardItemInfo.title = item.optString("name", "");
			mCmccBoardItemInfo.count = item.optInt("count");
			mCmccBoardItemInfo.tags = item.optString("tags", "");
			// Runs of spaces, full-width spaces, commas and semicolons (ASCII and full-width)
			// become one space; example "sci-fi, adventure;drama" becomes "sci-fi adventure
			// drama".
			mCmccBoardItemInfo.tags = mCmccBoardItemInfo.tags.replaceAll("[ 　;,，；]+", " ");
			mCmccBoardItemInfo.remarks = item.optString("remarks", "");
			// Cover and portrait URLs are URL-encoded here, while parseCmccBoardItem decodes the
			// same fields.
			mCmccBoardItemInfo.coverUrl = UrlCodec.encode(item.optString("cover"), "UTF-8");
			mCmccBoardItemInfo.commentCount = item.optInt("commentCount");
			mCmccBoardItemInfo.collectCount = item.optInt("collectCount");
			mCmccBoardItemInfo.upVoteCount = item.optInt("upVoteCount");
			mCmccBoardItemInfo.voteStatus = item.optInt("voteStatus");
			mCmccBoardItemInfo.collectStatus = item.optInt("collectStatus");
			mCmccBoardItemInfo.userId = item.optInt("userId");
			mCmccBoardItemInfo.username = item.optString("username", "");
			mCmccBoardItemInfo.portrait = UrlCodec.encode(item.optString("portrait"), "UTF-8");
			mCmccBoardItemInfo.customPortrait = UrlCodec.encode(item.optString("customPortrait"), "UTF-8");
			list.add(mCmccBoardItemInfo);
		}
		return list;
	}

	// Each rule is either a key name, an empty separator that stores the current match,
	// or "flags:marker[<or>]marker". Flags: 'l' searches backwards, 'e' sets the end,
	// 'r' keeps the marker in the value, 'f' stops when missing, 'o' makes it optional,
	// "(n)" limits the search distance.
	public static Map<String, String> extractFields(int from, String content, String[] strArr) {
		Map<String, String> map = null;
		if (content != null && content.length() > 0) {
			map = new HashMap<>();
			if (strArr != null) {
				int start = 0;
				int end = 0;
				String key = "";
				boolean skipping = false;
				int count = strArr.length;
				String rest = content;
				for (int i = 0; i < count; i++) {
					// The rule splits at its first colon only, so markers may contain more colons.
					String[] parts = splitKeyValue(strArr[i]);
					if (parts.length == 1) {
						if (parts[0].length() > 0) {
							key = parts[0];
						} else if (skipping) {
							end = 0;
							skipping = false;
							start = 0;
						} else if (start != 0 || end != 0) {
							// When start is past end, as when no end marker was set, the value
							// runs to the end of the text.
							map.put(key, start > end ? rest.substring(start) : rest.substring(start, end + 1));
							end++;
							// The text is cut just after end, so later rules search only what
							// follows the stored value; start and end go back to 0.
							rest = rest.substring(end);
							end = 0;
							start = 0;
						}
					} else if (parts.length > 1) {
						int matchLength = 0;
						// Char codes stand for the flags: 108 is 'l', 40 and 41 the parentheses
						// around the distance limit.
						boolean forward = parts[0].indexOf(108) == -1;
						int found = parts[0].indexOf(40);
						int limit;
						if (found != -1) {
							// Example: flags "f(30)" give a limit of 30.
							limit = Integer.parseInt(parts[0].substring(found + 1, parts[0].indexOf(41)));
						} else {
							limit = 0;
						}
						if (forward) {
							String[] alternatives = parts[1].split("\\[<or>\\]");
							int j = 0;
							while (true) {
								if (j >= alternatives.length) {
									matchLength = 0;
									break;
								}
								String alternative = alternatives[j];
								if (limit > 0) {
									// The window runs from start to start plus limit, clipped to
									// the text length; example start 10, limit 20 and a
									// 25-character text search from 10 to 25.
									int bound = limit + start;
									limit = rest.length();
									if (bound <= limit) {
										limit = bound;
									}
									found = rest.substring(0, limit).indexOf(alternative, start);
								} else if (end > 0) {
									// Once an end is set, forward searches stay before it.
									found = rest.substring(0, end).indexOf(alternative, start);
								} else {
									found = rest.indexOf(alternative, start);
								}
								if (found == -1) {
									j++;
									continue;
								}
								matchLength = alternative.length();
								// A match that begins after a set end counts as not found.
								if (end != 0 && found > end) {
									found = -1;
								}
								break;
							}
						} else {
							// Backward search ('l') looks for the last match at or before end, or
							// within limit characters before end, and turns a window index back
							// into a full-text index.
							for (String alternative : parts[1].split("\\[<or>\\]")) {
								if (limit > 0) {
									limit = end - limit;
									if (limit < 0) {
										limit = 0;
									}
									found = rest.substring(limit, end + 1).lastIndexOf(alternative);
									if (found != -1) {
										matchLength = alternative.length();
										found += limit;
										break;
									}
								} else {
									found = rest.lastIndexOf(alternative, end);
									if (found != -1) {
										matchLength = alternative.length();
										break;
									}
								}
							}
						}
						if (found == -1) {
							// 102 is 'f': a missing required marker ends the whole extraction,
							// returning what was stored so far.
							if (parts[0].indexOf(102) != -1) {
								return map;
							}
							// 111 is 'o': an optional marker that is missing leaves start and end
							// as they were and goes on.
							if (parts[0].indexOf(111) == -1) {
								// skip the remaining rules of this field up to the next separator
								while (i < count - 1 && strArr[i].length() > 0) {
									i++;
								}
								// i points at the separator here, and the loop's own increment
								// needs it one short; the skipping flag then makes that separator
								// reset start and end without storing a value.
								i--;
								skipping = true;
							}
						} else if (parts[0].charAt(0) == 'e') {
							end = found - 1;
							if (parts[0].indexOf(114) != -1) {
								end += matchLength;
							}
						} else if (parts[0].indexOf(114) == -1) {
							start = found + matchLength;
						} else {
							start = found;
						}
					}
				}
				return map;
			}
			map = null;
		}
		return map;
	}

	/**
	 * Writes push items to a file under the storage root only when isSystemVer is set or newCode
	 * is above the stored pushmsg_vercode. The stored version is only read here, and all errors
	 * are swallowed.
	 */
	public static void savePushMessage(JsonArrayWrapper doneArray, int newCode, boolean isSystemVer) {
		boolean appending;
		int oldCode = Config.GetInt("pushmsg_vercode", 0);
		if (isSystemVer || newCode > oldCode) {
			try {
				File file = new File(ScreenUtils.storageRoot + "/.iBook_tmp123/pushmsg.txt");
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				// A system write or an empty file starts the file over; otherwise the new text is
				// appended.
				if (isSystemVer || file.length() <= 0) {
					appending = false;
				} else {
					appending = true;
				}
				String tmp = doneArray.toString();
				StringBuilder stringBuilder;
				if (!isSystemVer) {
					// The outer "[" and the final "}]" are cut off so a time field can be added to
					// the last object; example [{"a":1}] becomes {"a":1,"time":<millis>}, with a
					// trailing comma for the next append.
					stringBuilder = new StringBuilder(tmp.substring(1, tmp.length() - 2));
					stringBuilder.append(',');
					stringBuilder.append("\"time\":");
					Time time = new Time();
					time.setToNow();
					stringBuilder.append(time.toMillis(true));
					stringBuilder.append("},");
				} else {
					// System writes drop only the brackets and end with a comma.
					stringBuilder = new StringBuilder(tmp.substring(1, tmp.length() - 1));
					stringBuilder.append(",");
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file, appending);
				fileOutputStream.write(stringBuilder.toString().getBytes());
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Flattens a JSON item array into rows appended to out, giving each row the parent id, parent
	 * type and the isOnline and isStatic values. Books become single rows, nested groups (itemType
	 * 3) are split into rows by their style, and positionType marks where each row sits in its
	 * run. An exception ends the call with the rows added so far left in out.
	 */
	public static void parseStyles(JsonArrayWrapper dataIn, List<MBookStoreStyle> out, int style, long p_id, int p_type, int isOnline, int isStatic, Object... params)
	{
		try
		{
			if(dataIn != null && dataIn.length()>0)
			{
				// params[0] above 0 adds a style 43 header row before every item that has
				// recommendWords.
				int hasTop = params.length > 0?(Integer)params[0]:0;
				int size = out.size();
				// The last row already in out takes part in the position rules, so rows added in
				// this call continue its run.
				MBookStoreStyle lastStyle = size>0?out.get(size-1):null;
				// realStyleSize counts rows in the current run and is -1 right after a style 24
				// group; tmpCount is the index given to consecutive book rows.
				int realStyleSize = 0, tmpCount = 0;
				for(int i=0;i<dataIn.length();++i)
				{
					JsonObject2 tmp = dataIn.getObject(i);
					int itemType = tmp.optInt("itemType");
					String image = tmp.optString("cover");
					String remark = tmp.optString("recommendWords");
					if(hasTop > 0 && remark.length() > 0)
					{
						MBookStoreStyle topStyle = new MBookStoreStyle();
						topStyle.styleType = 43;
						topStyle.title = remark;
						topStyle.lastUpdate = tmp.optLong("time");
						out.add(topStyle);
					}
					// A separator row: styleType 25, positionType 2, and tmpCount restarts.
					if(itemType == 31)
					{
						lastStyle = new MBookStoreStyle();
						lastStyle.styleType = 25;
						lastStyle.itemType = itemType;
						lastStyle.parentId = p_id;
						lastStyle.parentType = p_type;
						lastStyle.isOnline = isOnline;
						lastStyle.isStatic = isStatic;
						lastStyle.positionType = 2;
						out.add(lastStyle);
						tmpCount = 0;
					}
					else if(itemType == 0 || itemType == 16)
					{
						MBookStoreStyle sub = new MBookStoreStyle();
						fillSimpleInfo(tmp, sub);
						sub.remark = remark;
						sub.longSubTitle = tmp.optString("long_sub_title");

						sub.dynamicField = tmp.optString("dynamicField");
						sub.dynamicFieldType = tmp.optInt("dynamicFieldType");
						sub.keywords = tmp.optString("keywords");
						sub.keywords = sub.keywords.replaceAll("[ 　;,，；]+", " ");
						sub.mark = tmp.optString("mark");
						fillStyleExtras(tmp, sub);

						sub.itemType = itemType;
						sub.styleType = style;
						sub.parentId = p_id;
						sub.parentType = p_type;
						sub.isOnline = isOnline;
						sub.isStatic = isStatic;
						sub.standalone = true;
						sub.targetId = sub.bookId;
						// A book right after a style 24 row gets positionType -1, otherwise 0.
						if(lastStyle!=null && lastStyle.styleType == 24)
							sub.positionType = -1;
						else
							sub.positionType = 0;
						out.add(sub);
						realStyleSize ++;
						lastStyle = sub;
						sub.index = tmpCount++;
					}
					else if(itemType == 3)
					{
						int subStyle = tmp.optInt("style");
						String subName = tmp.optString("name");
						long albumId = tmp.optLong("id",0L);
						JsonArrayWrapper subItems = tmp.optArray("items");
						if(subItems != null)
						{
							int subSize = subItems.length();
							if(subSize > 0)
							{
								// A style 24 group closes the run before it: its last row becomes
								// 2 when it was the only row and 1 when there were more.
								if(subStyle == 24)
								{
									if(realStyleSize == 1)
										lastStyle.positionType = 2;
									else if(realStyleSize > 1)
										lastStyle.positionType = 1;
									realStyleSize = -1;
								}
								int maxSubItemSize = Integer.MAX_VALUE;
								MBookStoreStyle superStyle = null;
								// Styles 2, 18, 26, 27 and 30 hold 3 items per row, 3 and 28 hold
								// 4, 54 holds 5, and styles 1, 4, 40, 41, 42 and 44 gather every
								// item into one row. Other styles make one row per sub item.
								// Example: style 2 with 7 items gives rows of 3, 3 and 1.
								switch(subStyle)
								{
									case 2:
									case 18:
									case 26:
									case 27:
									case 30:
										superStyle = new MBookStoreStyle();
										superStyle.styleType = subStyle;
										superStyle.imageUrl = image;
										maxSubItemSize = 3;
										break;
									case 3:
									case 28:
									case 54:
										superStyle = new MBookStoreStyle();
										superStyle.styleType = subStyle;
										superStyle.imageUrl = image;
										maxSubItemSize = 4;
										if(subStyle == 54)
											maxSubItemSize = 5;
										break;
									case 1:
									case 4:
									case 40:
									case 41:
									case 42:
									case 44:
										superStyle = new MBookStoreStyle();
										superStyle.styleType = subStyle;
										superStyle.imageUrl = image;
										// A style 4 group whose recommendWords contain the fixed
										// text becomes a style 50 row.
										if(subStyle == 4 && remark.contains("轮播"))
											superStyle.styleType = 50;
										break;
								}
								for(int j=0;j<subSize;++j)
								{
									JsonObject2 subItem = subItems.getObject(j);
									int type = subItem.optInt("itemType");
									MBookStoreStyle substyle = new MBookStoreStyle();
									substyle.styleType = subStyle;
									substyle.remark = remark;
									substyle.itemType = type;
									substyle.parentId = p_id;
									substyle.parentType = p_type;
									substyle.isOnline = isOnline;
									substyle.isStatic = isStatic;
									// contentType defaults to -1 so type 2 items, which overwrite
									// it with ad_type, can be told apart.
									substyle.contentType = subItem.optInt("contentType", -1);
									substyle.mark = subItem.optString("mark");
									substyle.dynamicField = subItem.optString("dynamicField");
									substyle.dynamicFieldType = subItem.optInt("dynamicFieldType");
									substyle.keywords = subItem.optString("keywords");
									substyle.keywords = substyle.keywords.replaceAll("[ 　;,，；]+", " ");
									substyle.index = j;
									switch(type)
									{
										case 0:
										case 16:
											fillSimpleInfo(subItem, substyle);
											substyle.longSubTitle = subItem.optString("long_sub_title");
											substyle.targetId = substyle.bookId;
											break;
										case 1:
											substyle.bookId = subItem.optLong("id");
											substyle.name = subItem.optString("name");
											substyle.intro = subItem.optString("remarks");
											substyle.currentChapter = subItem.optInt("count");
											substyle.targetId = substyle.bookId;
											break;
										case 2:
											// Banner items need bid, name and banner_url; a
											// missing one throws and ends the whole call.
											substyle.bookId = subItem.getLong("bid");
											substyle.targetId = subItem.optLong("bannerId",0L);
											substyle.categoryId = substyle.targetId;
											substyle.currentChapter = 2;
											substyle.name = subItem.getString("name");
											substyle.contentType = subItem.optInt("ad_type");
											substyle.imageUrl = subItem.getString("banner_url");
											substyle.url = subItem.optString("ad_url");
											substyle.bookStore = subItem.optInt("bookstore", 1);
											// Banner aspect ratio defaults to 0.5 and the image
											// type to 320.
											substyle.aspectRatio = (float) subItem.optDouble("scale",0.5);
											substyle.imageType = subItem.optInt("indensity",320);
											substyle.replace = subItem.optInt("replace",0);
											substyle.description = subItem.optString("description");
											break;
										case 5:
											substyle.bookId = subItem.optLong("id");
											substyle.bookStore = subItem.optInt("bookstore", 1);
											substyle.name = subItem.optString("name");
											substyle.subTitle = substyle.name;
											substyle.url = subItem.optString("url");
											substyle.targetId = subItem.optLong("labelId");
											substyle.categoryId = substyle.targetId;
											substyle.currentChapter = 1;
											// a package link's: the packages holding its book
											substyle.count = subItem.optInt("count");
											// A group-level cover overrides each link item's own
											// image.
											if(StringUtils.isNotEmpty(image))
												substyle.imageUrl = image;
											else
												substyle.imageUrl = subItem.optString("image");
											substyle.replace = subItem.optInt("replace", 0);
											substyle.albumName = subName;
											substyle.aspectRatio = (float) subItem.optDouble("scale",0.0);
											substyle.albumId = albumId;
											break;
										case 11:
											substyle.bookId = subItem.optLong("id");
											substyle.bookStore = subItem.optInt("bookstore", 1);
											substyle.name = subItem.optString("name");
											substyle.id = subItem.optLong("nid");
											substyle.count = subItem.optInt("count");
											substyle.intro = subItem.optString("description");
											// Package items need a numeric price; a missing price
											// throws and ends the call.
											substyle.price = (float) subItem.getDouble("price");
											substyle.subscribeCount = subItem.optString("subscribeCount");
											substyle.subscribed = subItem.optInt("subscribed");
											substyle.originPrice = (int) subItem.optDouble("originPrice",0.0);
											substyle.channel = subItem.optString("channel");
											substyle.targetId = substyle.bookId;
											JsonArrayWrapper tmps = subItem.optArray("thumbs");
											Object[] thumbs = new Object[2];
											if(null != tmps) {
												String [] pstrs = new String[tmps.length()];
												for(int k=0;k<pstrs.length;++k)
												{
													pstrs[k] = tmps.getString(k);
												}
												thumbs[0] = pstrs;
											}
											tmps = subItem.optArray("thumbBooks");
											if(null != tmps) {
												String [] pstrs = new String[tmps.length()];
												for(int k=0;k<pstrs.length;++k)
												{
													pstrs[k] = tmps.getString(k);
												}
												thumbs[1] = pstrs;
											}
											substyle.thumbs = thumbs;
											break;
										case 10:
											fillSimpleInfo(subItem, substyle);
											substyle.longSubTitle = subItem.optString("long_sub_title");
											// Activity values are stored in fields that otherwise
											// hold category, word count, format, category id and
											// URL.
											substyle.category = subItem.optString("activityLabel");
											substyle.wordCount = subItem.optString("activityValue");
											substyle.format = subItem.optString("activityState");
											substyle.categoryId = subItem.optLong("activityId");
											substyle.url = subItem.optString("activityName");
											substyle.targetId = substyle.bookId;
											break;
										case 42:
											substyle.bookId = subItem.optLong("id");
											substyle.name = subItem.optString("title");
											substyle.intro = subItem.optString("content");
											substyle.typeName = subItem.optString("typeName");
											substyle.typeId = subItem.optInt("type");
											substyle.voteCount = subItem.optInt("upCount");
											substyle.commentCount = subItem.optInt("replyCount");
											substyle.imageUrl = image;
											substyle.targetId = substyle.bookId;
											break;
										default:
											fillSimpleInfo(subItem, substyle);
											substyle.longSubTitle = subItem.optString("long_sub_title");
											substyle.targetId = substyle.bookId;
											break;
									}
									substyle.title = substyle.name;
									fillStyleExtras(subItem, substyle);
									if(superStyle != null)
									{
										if(superStyle.subStyles == null)
											superStyle.subStyles = new ArrayList<>();
										superStyle.subStyles.add(substyle);
										// A full chunk row is added and a new empty one is
										// started, so the next sub items fill a fresh row.
										if(superStyle.subStyles.size() >= maxSubItemSize)
										{
											if(lastStyle != null && lastStyle.styleType == 24)
												superStyle.positionType = -1;
											else
												superStyle.positionType = 0;
											// For these chunk styles the previous row is marked 1
											// unless it is a style 24 row.
											if(superStyle.styleType == 2 ||
													superStyle.styleType == 3 ||
													superStyle.styleType == 54 ||
													superStyle.styleType == 4 ||
													superStyle.styleType == 27 ||
													superStyle.styleType == 28)
											{
												if(lastStyle != null && lastStyle.styleType != 24)
													lastStyle.positionType = 1;
											}
											out.add(superStyle);
											realStyleSize++;
											superStyle.remark = remark;
											lastStyle = superStyle;
											superStyle = new MBookStoreStyle();
											superStyle.styleType = subStyle;
											superStyle.imageUrl = image;
										}
									}
									else
									{
										// A style 36 row, or a style 9 row whose name contains
										// "\"st\":", marks the previous row as the end of its run
										// with 1.
										if(substyle.styleType == 24 || (lastStyle != null && lastStyle.styleType == 24))
											substyle.positionType = -1;
										else
											substyle.positionType = 0;
										if(substyle.styleType == 36 && lastStyle != null && lastStyle.styleType != 24)
											lastStyle.positionType = 1;
										if(substyle.styleType == 9 && substyle.name.contains("\"st\":") && (lastStyle != null && lastStyle.styleType != 24))
											lastStyle.positionType = 1;
										out.add(substyle);
										realStyleSize++;
										lastStyle = substyle;
									}
								}

								// A partly filled last chunk, or the single row of a gather-all
								// style, is added after the sub items.
								if(superStyle != null && superStyle.subStyles != null)
								{
									if(lastStyle != null && lastStyle.styleType == 24)
										superStyle.positionType = -1;
									else
										superStyle.positionType = 0;
									if(superStyle.styleType == 2 ||
											superStyle.styleType == 3 ||
											superStyle.styleType == 54 ||
											superStyle.styleType == 4 ||
											superStyle.styleType == 27 ||
											superStyle.styleType == 28)
									{
										if(lastStyle != null && lastStyle.styleType != 24)
											lastStyle.positionType = 1;
									}
									out.add(superStyle);
									realStyleSize++;
									superStyle.remark = remark;
									lastStyle = superStyle;
								}
								tmpCount = 0;
							}
						}
					}
				}
				// Closes the final run: a single row becomes 2 and the last of several becomes 1.
				if(realStyleSize == 1)
					lastStyle.positionType = 2;
				else if(realStyleSize>1)
					lastStyle.positionType = 1;
				// The first row added in this call changes from 0 to -1.
				if(out.size() > size && out.get(size).positionType==0)
					out.get(size).positionType=-1;
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Copies the common book fields; cover URLs are URL-decoded and title mirrors name. A format
	 * of "0", "1" or "2" maps to txt, epub or umd, other numbers leave format unchanged, and a
	 * non-numeric format throws to the caller.
	 */
	public static void fillSimpleInfo(JsonObject2 jobj, MBookSimpleInfo mBookSimpleInfo) throws Exception {
		mBookSimpleInfo.id = jobj.optLong("id");
		mBookSimpleInfo.bookId = jobj.optLong("bid");
		mBookSimpleInfo.name = jobj.optString("name");
		mBookSimpleInfo.title = mBookSimpleInfo.name;
		mBookSimpleInfo.author = jobj.optString("author");
		mBookSimpleInfo.coverUrl = UrlCodec.decode(jobj.optString("smallCoverLogo"), "UTF-8");
		mBookSimpleInfo.bigCoverUrl = UrlCodec.decode(jobj.optString("bigCoverLogo"), "UTF-8");
		mBookSimpleInfo.intro = jobj.optString("introduction");
		mBookSimpleInfo.status = jobj.optString("status");
		mBookSimpleInfo.clickCount = jobj.optLong("click_count");
		mBookSimpleInfo.currentChapter = jobj.optInt("current_chapter");
		mBookSimpleInfo.category = jobj.optString("category");
		mBookSimpleInfo.categoryId = jobj.optLong("categoryId");
		mBookSimpleInfo.categorySubjectId = jobj.optLong("categorySubjectId");
		mBookSimpleInfo.wordCount = jobj.optString("word_count");
		mBookSimpleInfo.subTitle = jobj.optString("sub_title");
		mBookSimpleInfo.bookStore = jobj.optInt("bookstore", 1);
		// A missing score shows as 4.0.
		mBookSimpleInfo.score = (float) jobj.optDouble("score",4.0);
		mBookSimpleInfo.fileSize = jobj.optLong("fileSize");
		mBookSimpleInfo.floatTip = jobj.optString("float_tip");
		int format = Integer.parseInt(jobj.optString("format","0"));
		if(format == 0)
			mBookSimpleInfo.format = "txt";
		else if(format == 1)
			mBookSimpleInfo.format = "epub";
		else if(format == 2)
			mBookSimpleInfo.format = "umd";
		mBookSimpleInfo.hasRedPacket = jobj.optBoolean("hasRedPacket",false)?1:0;
		mBookSimpleInfo.setItemType(1);
	}

	/**
	 * Texts and switches that only some rows show; each JSON key is named after its field.
	 */
	public static void fillStyleExtras(JsonObject2 jobj, MBookStoreStyle style) {
		style.altTitle = jobj.optString("altTitle");
		style.extraText = jobj.optString("extraText");
		style.moreText = jobj.optString("moreText");
		style.moreParam = jobj.optString("moreParam");
		style.textFormat = jobj.optInt("textFormat");
		style.textOption = jobj.optInt("textOption");
		style.rankText = jobj.optString("rankText");
		style.linkUrl = jobj.optString("linkUrl");
		style.linkType = jobj.optInt("linkType");
		style.shareCode = jobj.optString("shareCode");
		style.source = jobj.optString("source");
		style.buyerCount = jobj.optInt("buyerCount");
		style.discount = jobj.optString("discount");
		style.rewardCount = jobj.optInt("rewardCount");
		style.code = jobj.optString("code");
		style.link = jobj.optString("link");
		style.targetUrl = jobj.optString("targetUrl");
		style.summary = jobj.optString("summary");
	}

	/**
	 * Fills buffer with the title and a newline, then the extracted text; a failed parse leaves
	 * only the title. The buffer is created on first use, sized to the HTML length.
	 */
	private void extractText(String html, String title) {
		if(buffer == null)
			buffer = new StringBuilder(html.length());
		buffer.setLength(0);
		if(title != null) {
			buffer.append(title);
			buffer.append('\n');
		}
		try { TextExtractor extractor = new TextExtractor();
			if(extractor.parse(html, false))
				buffer.append(extractor.getText());
		} catch (Exception e) {}
	}

	/**
	 * Rebuilds the bookshelf navigation rows from the file that parseBookshelfNavi wrote. After an
	 * app upgrade the old file is deleted once and the new version recorded, so the list stays
	 * empty until a new reply is saved.
	 */
	public static void loadBookshelfNav(List<MBookStoreStyle> nav)
	{
		try
		{
			if(Config.GetInt("syspref_bookshelf_navi_ver", 0) < MyApplication.versionCode)
			{
				Config.DeleteFile("bookshelfnavi.json");
				Config.PutInt("syspref_bookshelf_navi_ver", MyApplication.versionCode);
			}
			nav.clear();
			String file = Config_v2.ReadText(MyApplication.getInstance(), "bookshelfnavi.json");
			if(StringUtils.isNotEmpty(file))
			{
				JsonArrayWrapper jarr = new JsonArrayWrapper(file);
				if(jarr.length() > 0)
				{
					for(int i=0;i<jarr.length();++i)
					{
						MBookStoreStyle pageStyle = new MBookStoreStyle();
						JsonObject2 jobj = jarr.optObject(i);
						pageStyle.name = jobj.optString("name", "");
						pageStyle.subTitle = pageStyle.name;
						pageStyle.targetId = jobj.optLong("labelId",0L);
						pageStyle.bigCoverUrl = jobj.optString("image");
						pageStyle.url = jobj.optString("url","");
						pageStyle.bookId = jobj.optLong("id");
						pageStyle.bookStore = jobj.optInt("bookstore",1);
						pageStyle.contentType = jobj.optInt("contentType", -1);
						pageStyle.dynamicFieldType = jobj.optInt("newsVersion");
						pageStyle.itemType = 5;
						pageStyle.categoryId = pageStyle.targetId;
						pageStyle.currentChapter = 1;
						// Same value that parseBookshelfNavi puts in groupId, so rows from either
						// source share a parent id.
						pageStyle.parentId = 9223372036854775800L;
						pageStyle.parentType = 1;
						nav.add(pageStyle);
					}
				}
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Appends one chapter per entry, indexed from mode; example mode 40 with three entries gives
	 * 40, 41 and 42. cid and feeType arrive as strings and are parsed as ints. Returns false on
	 * any error, with earlier chapters left in the list.
	 */
	public static boolean parseChapterList(int mode,JsonObject2 jobj, List<MBookContent> chapterList)
	{
		boolean ret = false;
		try
		{
			JsonArrayWrapper chapters = jobj.getArray("chapterList");
			int chapterSize = chapters.length();
			for(int i=0;i<chapterSize;++i)
			{
				JsonObject2 jchapter = chapters.getObject(i);
				MBookContent chapter = new MBookContent();
				chapter.index = mode + i;
				chapter.name = jchapter.getString("chapterName");
				chapter.chapterId = Integer.parseInt(jchapter.getString("cid"));
				int feeType = Integer.parseInt(jchapter.getString("feeType"));
				if(feeType == 0)
					chapter.feeLabel = "(免费)";
				else
					chapter.feeLabel = "";
				chapterList.add(chapter);
			}
			ret = true;
		}
		catch(Exception e){}
		return ret;
	}
	/**
	 * Returns {count, offset, books}, or only {count} when count is 0 or less, or null on a parse
	 * error. The count drives the loop, so it must not exceed the array length, or getObject
	 * throws and null is returned. With no extra arguments the keys are count, offset and books.
	 */
	private Object[] parseBookPage(String json, String ...params)
	{
		String keyCount = params.length > 0?params[0]:"count";
		String keyOffset = params.length > 1?params[1]:"offset";
		String keyList = params.length > 2?params[2]:"books";
		String keySecondList = params.length > 3?params[3]:"";
		Object ret[] = new Object[3];
		try
		{
			JsonObject2 jobj = new JsonObject2(json);
			ret[0] = jobj.getInt(keyCount);
			if((Integer)ret[0] > 0)
			{
				ret[1] = jobj.getInt(keyOffset);
				JsonArrayWrapper jbooks = jobj.getArray(keyList);
				List<MBookSimpleInfo> books = new ArrayList<MBookSimpleInfo>((Integer)ret[0]);
				// A recommend list gets a non-clickable header row first.
				if("recommend_infos".equals(keyList))
				{
					MBookSimpleInfo bookheader = new MBookSimpleInfo();
					bookheader.setItemType(0);
					bookheader.setClickable(false);
					bookheader.name = "同类书籍推荐";
					books.add(bookheader);
				}
				for(int i=0;i<(Integer)ret[0];++i)
				{	
					MBookSimpleInfo mbook = new MBookSimpleInfo();
					JsonObject2 item = jbooks.getObject(i);
					mbook.bookId=item.getLong("bid");
					mbook.id=item.optLong("id",0L);
					mbook.name=item.getString("name");
					mbook.author=item.getString("author");
					mbook.coverUrl=UrlCodec.decode(item.getString("cover_url"), "UTF-8");
					mbook.bigCoverUrl=UrlCodec.decode(item.getString("big_cover_url"), "UTF-8");
					mbook.intro=item.getString("introduction");
					mbook.status=item.getString("status");
					mbook.clickCount=item.getLong("click_count");
					mbook.currentChapter=item.getInt("current_chapter");
					mbook.category=item.optString("category");
					mbook.wordCount=item.optString("word_count");
					mbook.subTitle=item.optString("sub_title");
					mbook.longSubTitle=item.optString("long_sub_title");
					mbook.recommendComment=item.optString("recommend_comment");
					mbook.comment=item.optString("comment");
					mbook.bookStore = item.optInt("bookstore", 1);
					mbook.setItemType(1);
					books.add(mbook);
				}
				// A second list key adds another header and have_read_count books from that array.
				if(!StringUtils.isEmpty(keySecondList))
				{
					MBookSimpleInfo bookheader = new MBookSimpleInfo();
					bookheader.setItemType(0);
					bookheader.setClickable(false);
					bookheader.name = "阅读过此书的读者还读过";
					books.add(bookheader);
					jbooks = jobj.getArray(keySecondList);
					int count = jobj.getInt("have_read_count");
					for(int i=0;i<count;++i)
					{
						MBookSimpleInfo mbook = new MBookSimpleInfo();
						JsonObject2 item = jbooks.getObject(i);
						mbook.bookId=item.getInt("bid");
						mbook.id=item.optLong("id",0L);
						mbook.name=item.getString("name");
						mbook.author=item.getString("author");
						mbook.coverUrl=UrlCodec.decode(item.getString("cover_url"), "UTF-8");
						mbook.bigCoverUrl=UrlCodec.decode(item.getString("big_cover_url"), "UTF-8");
						mbook.intro=item.getString("introduction");
						mbook.status=item.getString("status");
						mbook.clickCount=item.getLong("click_count");
						mbook.currentChapter=item.getInt("current_chapter");
						mbook.wordCount=item.optString("word_count");
						mbook.category=item.optString("category");
						mbook.subTitle=item.optString("sub_title");
						mbook.longSubTitle=item.optString("long_sub_title");
						mbook.recommendComment=item.optString("recommend_comment");
						mbook.comment=item.optString("comment");
						mbook.bookStore = item.optInt("bookstore", 1);
						mbook.setItemType(1);
						books.add(mbook);
					}
				}
				ret[2] = books;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * Handles code 206 from checkStoreVersion. Only the first row is delivered, with the reply's
	 * order, which also serves as the push file's version. It always returns 0, so failures are
	 * reported here and not again by onComplete, and a reply without rows gets no call at all.
	 */
	private int parseAndNotify(int type,String json)
	{
		if(json != null && json.length() > 0)
		{
			try
			{
				List<MBookStoreStyle> ret = new ArrayList<MBookStoreStyle>();
				JsonObject2 top = new JsonObject2(json);
				int order = top.optInt("order");
				long id = top.optLong("id");
				int style = top.optInt("style");
				JsonArrayWrapper arr = top.optArray("items");
				parseStyles(arr, ret, style, id, 6, 0, 0);
				if(ret.size()>0)
				{
					savePushMessage(arr, order, false);
					listener.OnNewDataArrived(type,0,ret.get(0),order);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				listener.OnNewDataArrived(type,-1,null);
			}
		}
		else
			listener.OnNewDataArrived(type,-1,null);
		return 0;
	}

	/**
	 * Handles code 208 from getPushExit, delivering only the first row. It always returns 0; an
	 * empty body or a parse error is reported here as -1.
	 */
	private int parseSingleStyle(int requestType, String content)
	{
		if (content != null && content.length() > 0) {
			try {
				List<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
				JsonObject2 json = new JsonObject2(content);
				long nidId = json.optLong("id");
				int style = json.optInt("style");
				parseStyles(json.optArray("items"), styles, style, nidId, 9, 0, 0);
				if (styles.size() > 0) {
					this.listener.OnNewDataArrived(requestType, 0, styles.get(0));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				this.listener.OnNewDataArrived(requestType, -1, null);
			}
		}
		else {
			this.listener.OnNewDataArrived(requestType, -1, null);
		}
		return 0;
	}

	/**
	 * Handles code 210 from reportReadOver. The first row is delivered with the reply's version
	 * (-1 when missing). Errors return -1 for onComplete to report, and a reply without rows gets
	 * no call.
	 */
	private int parseStyleWithVersion(int requestType, String content)
	{
		int r = 0;
		try {
			if (content != null && content.length() > 0) {
				List<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
				JsonObject2 json = new JsonObject2(content);
				long nidId = json.optLong("id");
				int version = json.optInt("version", -1);
				int style = json.optInt("style");
				parseStyles(json.optArray("items"), styles, style, nidId, 14, 0, 0);
				if (styles.size() > 0) {
					this.listener.OnNewDataArrived(requestType, 0, styles.get(0), version);
				}
			}
			else {
				r = -1;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			r = -1;
		}
		return r;
	}

	/**
	 * Handles code 541 from getShortUrl; the URL is read from a key spelled "shoruUrl". A false
	 * success or a missing data object returns -1, which onComplete reports.
	 */
	private int parseShortUrl(int requestType, String content)
	{
		int r = -1;
		try {
			if (content != null && content.length() > 0) {
				JsonObject2 json = new JsonObject2(content);
				boolean success = json.getBoolean("success");
				if (success) {
					JsonObject2 o = json.optObject("data");
					if (o != null) {
						String url = o.optString("shoruUrl");
						this.listener.OnNewDataArrived(requestType, 0, url);
						r = 0;
					}
					else {
						r = -1;
					}
				}
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			r = -1;
		}
		return r;
	}

	/**
	 * Handles code 574 from uploadReadProgress. It returns -1 for every reply, so onComplete
	 * always calls the listener with -1 and null.
	 */
	private int returnError(int requestType, String content) {
		int r = -1;
		if (content != null && content.length() <= 0) {
			r = -1;
		}
		return r;
	}

	/**
	 * Handles code 566 from reportShare(listener). The multi value and the time it arrived are
	 * kept in Config; without a data object "0" is delivered and nothing is stored.
	 */
	private int parseMultiValue(int requestType, String content)
	{
		int r = 0;
		try {
			if (content != null && content.length() > 0) {
				JsonObject2 json = new JsonObject2(content);
				JsonObject2 data = json.optObject("data");
				String multiValue = "0";
				if (data != null) {
					multiValue = data.optString("multiValue", "0");
					Config.PutString("multi_value", multiValue);
					Config.PutLong("multi_value_time", System.currentTimeMillis());
				}
				this.listener.OnNewDataArrived(requestType, 0, multiValue);
			} else {
				r = -1;
			}
		} catch (Exception e) {
			r = -1;
		}
		return r;
	}

	/**
	 * Handles code 548. hint is null when data is missing and "" when only hint is missing.
	 */
	private int parseHint(int requestType, String content)
	{
		int r = 0;
		try {
			if (content != null && content.length() > 0) {
				JsonObject2 json = new JsonObject2(content);
				JsonObject2 data = json.optObject("data");
				String hint = null;
				if (data != null) {
					hint = data.optString("hint", "");
				}
				this.listener.OnNewDataArrived(requestType, 0, hint);
			}
			else {
				r = -1;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			r = -1;
		}
		return r;
	}

	/**
	 * Handles code 207 from getUserBookPackage. Each log becomes a package row with styleType 11
	 * and displayType 35. An empty list is reported as Integer.MIN_VALUE, and a missing logs array
	 * throws and returns -1.
	 */
	private int parseStyleLogs(int requestType, String content)
	{
		int r = 0;
		try {
			if (content != null && content.length() > 0) {
				List<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
				JsonObject2 json = new JsonObject2(content);
				JsonArrayWrapper array = json.optArray("logs");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						MBookStoreStyle style = new MBookStoreStyle();
						JsonObject2 innerJson = array.getObject(i);
						style.id = innerJson.optLong("id");
						style.bookStore = innerJson.optInt("bookstore", 1);
						style.name = innerJson.optString("name");
						style.nid = innerJson.optLong("nid");
						style.count = innerJson.optInt("count");
						style.intro = innerJson.optString("description");
						// Each log needs a numeric price; a missing one fails the whole reply.
						style.price = (float)innerJson.getDouble("price");
						style.subscribeCount = innerJson.optString("subscribeCount");
						style.subscribed = innerJson.optInt("subscribed");
						style.originPrice = (int)innerJson.optDouble("originPrice", 0.0D);
						style.channel = innerJson.optString("channel");

						JsonArrayWrapper thumbs = innerJson.optArray("thumbs");
						Object[] aa = new Object[2];
						if (thumbs != null) {
							int count = thumbs.length();
							String[] thumbss = new String[count];
							for (int j = 0; j < count; j++) {
								thumbss[j] = thumbs.getString(j);
							}
							aa[0] = thumbss;
						}

						JsonArrayWrapper thumbBooks = innerJson.optArray("thumbBooks");
						if (thumbBooks != null) {
							int count = thumbBooks.length();
							String[] thumbsBooks = new String[count];
							for (int j = 0; j < count; j++) {
								thumbsBooks[j] = thumbBooks.getString(j);
							}
							aa[1] = thumbsBooks;
						}

						style.thumbs = aa;
						style.styleType = 11;
						style.itemType = 11; // a package, as the store's items name one
						style.displayType = 35;
						styles.add(style);
					}
				}

				if (this.listener != null) {
					this.listener.OnNewDataArrived(requestType, styles.size() > 0 ? 0 : -2147483648, styles);
				}
			}
			else {
				r = -1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			r = -1;
		}
		return r;
	}

	/**
	 * Handles code 579 from uploadCircleIcon, delivering the upload URL, key and token. A missing
	 * data object returns -1.
	 */
	private int parseUploadInfo(int requestType, String content)
	{
		int r = 0;
		try {
			if (content != null && content.length() > 0) {
				JsonObject2 json = new JsonObject2(content);
				JsonObject2 data = json.optObject("data");
				if (data != null) {
					String hU = data.optString("header_url");
					String hK = data.optString("up_key");
					String hT = data.optString("up_token");
					BookShareMeta.PicUploadInfo info = new BookShareMeta.PicUploadInfo();
					info.iUrl = hU;
					info.iKey = hK;
					info.iToken = hT;
					if (this.listener != null) {
						this.listener.OnNewDataArrived(requestType, 0, info);
					}
					return r;
				}
				else {
					r = -1;
				}
			}
			else {
				r = -1;
			}
		}
		catch (Exception e)
		{
			r = -1;
		}
		return r;
	}

	/**
	 * Handles code 578 from fetchFocusList. Each circle is given iStyle 1 and its isRecommend
	 * flag.
	 */
	private int parseBookCircles(int requestType, String content)
	{
		int r = 0;
		try {
			if (content != null && content.length() > 0) {
				JsonObject2 json = new JsonObject2(content);
				// getArray makes a missing circles key an error. An empty array also returns
				// -1 without a callback.
				JsonArrayWrapper circles = json.getArray("circles");
				if (circles != null && circles.length() > 0) {
					List<BookCircleItem> items = new ArrayList<BookCircleItem>();
					for (int i = 0; i < circles.length(); i++) {
						JsonObject2 o = circles.getObject(i);
						BookCircleItem item = new BookCircleItem();
						item.iId = o.optInt("id");
						item.iUserId = o.optLong("userId");
						item.iProductId = o.optInt("productId");
						item.iTitle = o.optString("title");
						item.iDescription = o.optString("description");
						item.iImage = o.optString("image");
						item.iBookFriendsCount = o.optInt("bookFriendsCount");
						item.iCreateTime = o.optLong("createTime");
						item.iRemark = o.optString("remark");
						item.iRank = o.optString("rank", "0");
						item.iStyle = 1;
						item.isRecommend = o.optInt("isRecommend", 0);
						items.add(item);
					}
					if (this.listener != null) {
						this.listener.OnNewDataArrived(requestType, 0, items);
					}
					return r;
				}
				else {
					r = -1;
				}
			}
			else {
				r = -1;
			}
		}
		catch (Exception e)
		{
			r = -1;
		}
		return r;
	}

	/**
	 * Handles code 577 from focusCircle: any non-empty body counts as success with null data.
	 */
	private int notifyEmpty(int requestType, String content)
	{
		int r = 0;
		try {
			if (content != null && content.length() > 0) {
				if (this.listener != null) {
					this.listener.OnNewDataArrived(requestType, 0, null);
				}
			} else {
				r = -1;
			}
		} catch (Exception e) {
			r = -1;
		}
		return r;
	}

	/**
	 * Handles code 209. Items get a fixed parent id and style 0.
	 */
	private int parseStyleList(int requestType, String content)
	{
		int r = 0;
		try {
			if (content != null && content.length() > 0) {
				JsonObject2 json = new JsonObject2(content);
				JsonArrayWrapper array = json.optArray("items");
				ArrayList<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
				parseStyles(array, styles, 0, 9223372036854775806L, 1, 0, 0);
				if (this.listener != null) {
					this.listener.OnNewDataArrived(requestType, 0, styles);
				}
			} else {
				r = -1;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			r = -1;
		}
		return r;
	}

	/**
	 * Handles code 539 from fetchBookshelfNav. The body must be a JSON array. A non-empty one is
	 * also written to bookshelfnavi.json for loadBookshelfNav to read later.
	 */
	private int parseBookshelfNavi(int requestType, String content)
	{
		int r = 0;
		try {
			if (content != null && content.length() > 0) {
				List<MBookStoreStyle> navis = new ArrayList<MBookStoreStyle>();
				JsonArrayWrapper array = new JsonArrayWrapper(content);
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						MBookStoreStyle navi = new MBookStoreStyle();
						JsonObject2 json = array.optObject(i);
						navi.name = json.optString("name", "");
						navi.title = navi.name;
						navi.labelId = json.optLong("labelId", 0L);
						navi.image = json.optString("image");
						navi.url = json.optString("url", "");
						navi.id = json.optLong("id");
						navi.bookStore = json.optInt("bookstore", 1);
						navi.contentType = json.optInt("contentType", -1);
						navi.newsVersion = json.optInt("newsVersion");
						navi.styleType = 5;
						// The label id is kept in subscribed and originPrice is set to 1; these
						// fields carry navigation data here.
						navi.subscribed = navi.labelId;
						navi.originPrice = 1;
						navi.groupId = 9223372036854775800L;
						navi.groupStyle = 1;
						navis.add(navi);
					}
					Config_v2.WriteText(MyApplication.getInstance(), "bookshelfnavi.json", content);
				}
				if (this.listener != null) {
					this.listener.OnNewDataArrived(requestType, 0, navis);
				}
			} else {
				r = -1;
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			r = -1;
		}
		return r;
	}

	/**
	 * Returns the first row of a subject reply parsed with parent type 15, or null. Only
	 * JsonException is caught, so other exceptions reach the caller.
	 */
	public static MBookStoreStyle parseFirstStyle(String content)
	{
		MBookStoreStyle r = null;
		List<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
		try {
			JsonObject2 json = new JsonObject2(content);
			long nidId = json.optLong("id");
			int style = json.optInt("style");
			parseStyles(json.optArray("items"), styles, style, nidId, 15, 0, 0);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		if (styles.size() > 0) {
			return styles.get(0);
		} else {
			return r;
		}
	}

	/**
	 * Returns null for a missing or empty array or when any item lacks a required field. Cover
	 * URLs are URL-encoded here, while fillSimpleInfo decodes them.
	 */
	private List<MBookSimpleInfo> parseSimpleInfos(JsonArrayWrapper array)
	{
		List<MBookSimpleInfo> r = null;
		if (array != null) {
			int count = array.length();
			if (count > 0) {
				try {
					List<MBookSimpleInfo> infos = new ArrayList<MBookSimpleInfo>(count);
					for (int index = 0; index < count; index++) {
						MBookSimpleInfo info = new MBookSimpleInfo();
						JsonObject2 json = array.getObject(index);
						info.id = json.optLong("id");
						info.bookId = json.getLong("bid");
						info.name = json.getString("name");
						info.author = json.getString("author");
						info.coverUrl = UrlCodec.encode(json.getString("smallCoverLogo"), "UTF-8");
						info.bigCoverUrl = UrlCodec.encode(json.getString("bigCoverLogo"), "UTF-8");
						info.intro = json.getString("introduction");
						info.status = json.getString("status");
						info.clickCount = json.getLong("click_count");
						info.currentChapter = json.getInt("current_chapter");
						info.category = json.optString("category");
						info.wordCount = json.optString("word_count");
						info.subTitle = json.optString("sub_title");
						info.bookStore = json.optInt("bookstore", 1);
						info.score = (float)json.optDouble("score", 4.0D);
						info.fileSize = json.optLong("fileSize");
						info.setItemType(1);
						infos.add(info);
					}
					r = infos;
				} catch (Exception e) {
					r = null;
				}
			}
		}
		return r;
	}

	/**
	 * Drops the shared instance and its registrations; completions still pending then find no
	 * listener in the new instance.
	 */
	public static void release()
	{
		if (instance != null) {
			instance.callbacks.clear();
			instance = null;
		}
	}

	public static String getShowName() {
		if (BookStoreState.bannerList != null)
			return BookStoreState.bannerList.optString("showName");
		return HttpManager.getInstance().getDefaultShowName();
	}

	/**
	 * Standard Base64 over the low eight bits of each character; example "Man" gives "TWFu" and
	 * "Ma" gives "TWE=". Text outside Latin-1 is not encoded as its UTF-8 bytes.
	 */
	private String encodeBase64(String s)
	{
		StringBuilder r = new StringBuilder();
		int i = 0;
		int len = s.length();
		String base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		while (i < len) {
			int c1 = s.codePointAt(i++) & 0xFF;
			if (i == len) {
				r.append(base64Alphabet.charAt(c1 >> 2));
				r.append(base64Alphabet.charAt((c1 & 0x3) << 4));
				r.append("==");
				break;
			}
			int c2 = s.codePointAt(i++);
			if (i == len) {
				r.append(base64Alphabet.charAt(c1 >> 2));
				r.append(base64Alphabet.charAt((c1 & 0x3) << 4 | (c2 & 0xF0) >> 4));
				r.append(base64Alphabet.charAt((c2 & 0xF) << 2));
				r.append("=");
				break;
			}
			int c3 = s.codePointAt(i++);
			r.append(base64Alphabet.charAt(c1 >> 2));
			r.append(base64Alphabet.charAt((c1 & 0x3) << 4 | (c2 & 0xF0) >> 4));
			r.append(base64Alphabet.charAt((c2 & 0xF) << 2 | (c3 & 0xC0) >> 6));
			r.append(base64Alphabet.charAt(c3 & 0x3F));
		}

		return r.toString();
	}

	/**
	 * 58 is ':'. Example "fr(30):<a>" splits into "fr(30)" and "<a>"; text without a colon comes
	 * back as one element.
	 */
	private static String[] splitKeyValue(String source)
	{
		String[] r = null;

		int eqlIndex = source.indexOf(58);
		if (eqlIndex != -1) {
			r = new String[2];
			r[0] = source.substring(0, eqlIndex);
			r[1] = source.substring(eqlIndex + 1);
		} else {
			r = new String[] { source };
		}

		return r;
	}

	/**
	 * Reads the contents array into detail infos. An error stops the loop and returns the items
	 * read so far, so an empty list can mean an empty reply or a broken first item.
	 */
	private List<MOnlineBookDetailInfo> parseDetailInfos(String content)
	{
		List<MOnlineBookDetailInfo> infoList = new ArrayList<MOnlineBookDetailInfo>();
		try {
			JsonObject2 json = new JsonObject2(content);
			JsonArrayWrapper contents = json.getArray("contents");
			int count = contents.length();
			for (int i = 0; i < count; i++) {
				MOnlineBookDetailInfo info = new MOnlineBookDetailInfo();
				JsonObject2 o = contents.getObject(i);
				info.bookId = o.getLong("bid");
				info.id = o.optLong("id", 0L);
				info.bookStore = o.optInt("bookstore", 1);
				info.name = o.getString("name");
				info.author = o.getString("author");
				// The cover path is reshaped and encoded by encodeCoverUrl.
				info.coverUrl = encodeCoverUrl(o.optString("cover_url"));
				info.intro = o.getString("introduction");
				info.status = o.getString("status");
				info.clickCount = o.getLong("click_count");
				info.currentChapter = o.getInt("current_chapter");
				info.category = o.optString("category");
				info.subTitle = o.optString("sub_title");
				info.wordCount = o.optString("word_count");
				info.encryptKey = o.optString("encryptKey");
				info.cp = o.optString("cp");
				info.fileSize = o.optLong("fileSize");
				int format = Integer.parseInt(o.getString("format"));
				if (format == 0)
					info.format = "txt";
				else if (format == 1)
					info.format = "epub";
				else if (format == 2) {
					info.format = "umd";
				}
				info.validValue = o.optString("valid_value");
				// Books from store 3 in epub format (format 1) are left out.
				if ((info.bookStore != 3) || (format != 1))
					infoList.add(info);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return infoList;
	}

	/**
	 * Handles code 436 from requestChartByFilter, whose int[] background feeds parseStoreTypes'
	 * extra branch. A reply without styles returns -1.
	 */
	private int parseBookDetail(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			BookMeta.MStoreMoreInfo bookDetail = parseStoreTypes(content, null, null, cookie);
			if (bookDetail == null || bookDetail.styles == null) {
				return -1;
			}
			if (listener != null) {
				listener.OnNewDataArrived(requestCode, 0, bookDetail);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 413. The optional background {Boolean, Integer offset} supplies the isMore flag
	 * and the offset passed back. The body is read as one recommend object, and only its first
	 * group's books are delivered.
	 */
	private int parseChapterList(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			boolean directFulfill = false;
			int offset = 0;
			if (cookie != null) {
				Object[] cookies = (Object[]) cookie;
				directFulfill = (boolean) cookies[0];
				offset = (int) cookies[1];
			}
			DataArrivalListener targetListener;
			List<BookMeta.MBookGroup> chapterPages = parseRecommendList(2, directFulfill, content, null);
			if (chapterPages == null || chapterPages.size() <= 0) {
				return -1;
			}
			BookMeta.MBookGroup firstPage = chapterPages.get(0);
			if (firstPage.books != null && firstPage.books.size() > 0) {
				targetListener = listener;
				targetListener.OnNewDataArrived(requestCode, 0, firstPage.books, offset);
			} else {
				targetListener = listener;
				targetListener.OnNewDataArrived(requestCode, Integer.MIN_VALUE, null, offset);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 412. The recommend reply is read as an array, and the category and catalog
	 * lists it fills travel to the listener with the groups.
	 */
	private int parseBookSearch(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			boolean directFulfill = false;
			if (cookie != null) {
				directFulfill = (boolean) cookie;
			}
			Object[] extras = new Object[2];
			List<BookMeta.MBookGroup> searchResults = parseRecommendList(0, directFulfill, content, extras);
			if (searchResults == null) {
				return -1;
			}
			if (listener != null) {
				// The extras array is filled by parseRecommendList and passed through. An empty
				// result list counts as handled, with status Integer.MIN_VALUE.
				listener.OnNewDataArrived(requestCode, searchResults.size() > 0 ? 0 : Integer.MIN_VALUE, searchResults, extras[0], extras[1]);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles codes 414 and 415. The Integer background chooses parseBookList's style: 0 delivers
	 * every group, other values deliver the first group's books with its extra.
	 */
	private int parseBookInfoList(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			int category = 0;
			if (cookie != null) {
				category = (int) cookie;
			}
			List<BookMeta.MBookGroup> bookInfos = parseBookList(category, content);
			if (bookInfos != null && bookInfos.size() > 0) {
				if (category == 0) {
					listener.OnNewDataArrived(requestCode, 0, bookInfos);
				} else {
					BookMeta.MBookGroup catalog = bookInfos.get(0);
					if (catalog.books != null && catalog.books.size() > 0) {
						listener.OnNewDataArrived(requestCode, 0, catalog.books, catalog.extra);
					} else {
						listener.OnNewDataArrived(requestCode, Integer.MIN_VALUE, null);
					}
				}
				return 0;
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Handles codes 416 and 417 like parseBookInfoList, but the single-group case delivers only
	 * the books.
	 */
	private int parseBookRanking(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			int type = 0;
			if (cookie != null) {
				type = (int) cookie;
			}
			List<BookMeta.MBookGroup> rankings = parseBookList(type, content);
			if (rankings != null && rankings.size() > 0) {
				if (type == 0) {
					listener.OnNewDataArrived(requestCode, 0, rankings);
				} else {
					BookMeta.MBookGroup rankingData = rankings.get(0);
					if (rankingData.books != null && rankingData.books.size() > 0) {
						listener.OnNewDataArrived(requestCode, 0, rankingData.books);
					} else {
						listener.OnNewDataArrived(requestCode, Integer.MIN_VALUE, null);
					}
				}
				return 0;
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 305 from requestRegisterVcode, whose image is saved to a file by the request.
	 * Whatever result arrives, even null, is passed on with status 0.
	 */
	private int passThroughText(int requestCode, String content) {
		if (listener != null) {
			listener.OnNewDataArrived(requestCode, 0, content);
		}
		return 0;
	}

	/**
	 * Handles code 20. The page offset is stored in cache.idMap under the Integer background, and
	 * the background goes to the listener.
	 */
	private int cacheCategoryPrice(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			Object[] parsed = parseBookPage(content, new String[0]);
			if (parsed == null) {
				return -1;
			}
			if ((int) parsed[0] <= 0) {
				return Integer.MIN_VALUE;
			}
			cache.idMap.put((Integer) cookie, (Integer) parsed[1]);
			if (listener != null) {
				listener.OnNewDataArrived(requestCode, 0, parsed[2], cookie);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 304 from registerAccount. The status is 0 when HttpManager reports a login and
	 * 1 otherwise, with the reply body as payload.
	 */
	private int checkLoginState(int requestCode, String content) {
		if (content != null && content.length() > 0) {
			try {
				boolean isLoggedIn = false;
				isLoggedIn = HttpManager.getInstance().isLoggedIn();
				if (listener != null) {
					listener.OnNewDataArrived(requestCode, isLoggedIn ? 0 : 1, content);
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 25; like cacheCategoryPrice but storing into pageMap.counts.
	 */
	private int cacheSubscribeState(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			Object[] parsed = parseBookPage(content, new String[0]);
			if (parsed == null) {
				return -1;
			}
			if ((int) parsed[0] <= 0) {
				return Integer.MIN_VALUE;
			}
			pageMap.counts.put((int) cookie, (int) parsed[1]);
			if (listener != null) {
				listener.OnNewDataArrived(requestCode, 0, parsed[2], cookie);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles codes 17 and 18 (requestChapterCount). The body must be a JSON array; each entry
	 * needs numeric id and bid.
	 */
	private int parseBookSimpleList(int requestCode, String content) {
		if (content != null && content.length() > 0) {
			try {
				ArrayList<BookMeta.MBookSimpleInfo> books = new ArrayList<>();
				JsonArrayWrapper bookArray = new JsonArrayWrapper(content);
				if (bookArray.length() > 0) {
					for (int i = 0; i < bookArray.length(); ++i) {
						JsonObject2 bookObj = bookArray.getObject(i);
						BookMeta.MBookSimpleInfo book = new BookMeta.MBookSimpleInfo();
						book.id = bookObj.getLong("id");
						book.bookId = bookObj.getLong("bid");
						book.bookStore = bookObj.optInt("bookstore", 1);
						book.chapterCount = bookObj.optInt("chapterCount");
						// Status 1 maps to one fixed status text and anything else to the other.
						if (bookObj.optInt("status") == 1) {
							book.status = "\u5b8c\u7ed3";
						} else {
							book.status = "\u8fde\u8f7d";
						}
						// A missing updateTime becomes one day before now, in milliseconds.
						book.updateTime = bookObj.optLong("updateTime", System.currentTimeMillis() - 86400000L) + "";
						books.add(book);
					}
				}
				DataArrivalListener listenerRef8 = listener;
				if (listenerRef8 != null) {
					int books1 = 0;
					listenerRef8.OnNewDataArrived(requestCode, books1, books);
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 28 from requestRecommendBooks, whose background is {type, count}. A non-empty
	 * page stores its offset in helper.count, so the next request without a reset asks from there;
	 * example offset 40 makes the next request send offset=40.
	 */
	private int handleChapterCount(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			Object[] chapterInfo = parseBookPage(content, new String[0]);
			if (chapterInfo == null) {
				return -1;
			}
			if ((int) chapterInfo[0] <= 0) {
				Object[] pairs = (Object[]) cookie;
				int type = (int) pairs[0];
				// If the page comes back empty, type 17 with a positive stored count asks for the
				// page again through requestRecommendBooks and reports success without calling the listener.
				// On this path the cookie must be an Object[] holding an Integer type and an
				// Integer page argument.
				if (type == 17 && helper.count > 0) {
					requestRecommendBooks(type, true, (int) pairs[1], listener);
					return 0;
				}
				return Integer.MIN_VALUE;
			}
			helper.count = (int) chapterInfo[1];
			if (listener != null) {
				listener.OnNewDataArrived(requestCode, 0, chapterInfo[2]);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 567. The reply's code is the status (1 when missing), with null data.
	 */
	private int parseResultCode(int requestCode, String content) {
		if (content != null && content.length() > 0) {
			try {
				int resultCode = new JsonObject2(content).optInt("code", 1);
				if (listener != null) {
					listener.OnNewDataArrived(requestCode, resultCode, null);
				}
				return 0;
			} catch (Exception e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Handles task ids 1 to 4, which share helper.counts by position; example task 3 stores its
	 * offset in counts[2].
	 */
	private int cacheChapterFlag(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			Object[] parsed = parseBookPage(content, new String[0]);
			if (parsed == null) {
				return -1;
			}
			if ((int) parsed[0] <= 0) {
				return Integer.MIN_VALUE;
			}
			helper.counts[requestCode - 1] = (int) parsed[1];
			if (listener != null) {
				listener.OnNewDataArrived(requestCode, 0, parsed[2], cookie);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 565. The listener gets isFinish, msg, and two extra texts that stay "0" unless
	 * both svip keys are present.
	 */
	private int parseMessageStatus(int requestCode, String content) {
		String hint = "0";
		String btnText = "0";
		if (content != null && content.length() > 0) {
			boolean status = false;
			try {
				JsonObject2 obj = new JsonObject2(content).optObject("data");
				status = obj.optBoolean("isFinish", false);
				String message = obj.optString("msg", "");
				if (obj.has("svip_desc") && obj.has("svip_btn")) {
					hint = obj.optString("svip_desc", "0");
					btnText = obj.optString("svip_btn", "0");
				}
				if (listener != null) {
					listener.OnNewDataArrived(requestCode, 0, status, message, hint, btnText);
				}
				return 0;
			} catch (Exception e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Handles codes 509 to 511 (requestAlbumList with id -1, 0 or 1), always reported as 510.
	 * Albums come from parseBoardItems, tags are joined with spaces and normalized, and the
	 * reply's offset becomes the next album offset.
	 */
	private int parseAlbumPage(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			try {
				JsonObject2 obj = new JsonObject2(content);
				int offset = obj.optInt("offset");
				int totalCount = obj.optInt("totalCount");
				JsonArrayWrapper albumArray = obj.optArray("albums");
				int albumCount = albumArray.length();
				// A missing albums array throws and returns -1; an empty one returns
				// Integer.MIN_VALUE.
				if (albumCount <= 0) {
					return Integer.MIN_VALUE;
				}
				BookMeta.AlbumPage albumPage = new BookMeta.AlbumPage();
				albumPage.albums = parseBoardItems(albumArray, albumCount);
				albumPage.tags = "";
				JsonArrayWrapper tagArray = obj.optArray("tags");
				if (tagArray != null) {
					int tagCount = tagArray.length();
					for (int i = 0; i < tagCount; i++) {
						String tag = tagArray.getString(i);
						if (i == 0) {
							// Example: tags ["a", "b;c"] become "a b;c" and then "a b c".
							albumPage.tags += (tag);
						} else {
							albumPage.tags = albumPage.tags + " " + tag;
						}
					}
				}
				if (albumPage.tags != null && albumPage.tags.length() > 0) {
					albumPage.tags = albumPage.tags.replaceAll("[ 　;,，；]+", " ");
				}
				if (albumOffset.value == 0) {

				}
				albumOffset.value = offset;
				DataArrivalListener dataListener = listener;
				if (dataListener != null) {
					dataListener.OnNewDataArrived(requestCode, 0, albumPage, cookie, totalCount);
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 405 from requestHotKeywords. When a page past the start comes back empty, the
	 * list is asked for again from offset 0 with the same listener, which therefore gets no call
	 * for this reply.
	 */
	private int parseHotKeywords(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			try {
				JsonObject2 obj = new JsonObject2(content);
				int offset = obj.optInt("offset");
				int keywordTotal = obj.optInt("count");
				if (offset > 0 && keywordTotal <= 0) {
					requestHotKeywords(0, listener);
				} else {
					BookMeta.Keyword bestKeyword;
					JsonObject2 bestObj = obj.optObject("hottest");
					// The hottest keyword is optional, but each entry in keywords must have a
					// keyword field.
					if (bestObj == null) {
						bestKeyword = null;
					} else {
						bestKeyword = new BookMeta.Keyword();
						bestKeyword.keyword = bestObj.getString("keyword");
					}
					JsonArrayWrapper keywordArray = obj.optArray("keywords");
					int count = keywordArray.length();
					List keywords = new ArrayList<BookMeta.Keyword>(count);
					for (int i = 0; i < count; i++) {
						BookMeta.Keyword keyword = new BookMeta.Keyword();
						keyword.keyword = keywordArray.getObject(i).getString("keyword");
						keywords.add(keyword);
					}
					DataArrivalListener finalListener = listener;
					if (finalListener != null) {
						finalListener.OnNewDataArrived(requestCode, 0, keywords, cookie, bestKeyword);
					}
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 530 from requestAlbumDetail, whose background is the isReset flag. The album
	 * header is optional, and the listener learns from the last argument whether it was present.
	 */
	private int parseCmccBoardItem(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			try {
				JsonObject2 obj = new JsonObject2(content);
				JsonArrayWrapper itemArray = obj.optArray("items");
				if (itemArray.length() <= 0) {
					return Integer.MIN_VALUE;
				}
				BookMeta.MCmccBoardItemInfo item = new BookMeta.MCmccBoardItemInfo();
				item.offset = obj.optInt("offset");
				JsonObject2 album = obj.optObject("album");
				boolean hasAlbum = true;
				if (album != null && album.length() > 0) {
					item.id = album.optInt("id");
					item.title = album.optString("name");
					item.count = album.optInt("count");
					item.tags = album.optString("tags", "");
					item.tags = item.tags.replaceAll("[ 　;,，；]+", " ");
					item.remarks = album.optString("remarks");
					// Album URLs are URL-decoded here, unlike parseBoardItems.
					item.coverUrl = UrlCodec.decode(album.optString("cover"), "UTF-8");
					item.commentCount = album.optInt("commentCount");
					item.collectCount = album.optInt("collectCount");
					item.upVoteCount = album.optInt("upVoteCount");
					item.voteStatus = album.optInt("voteStatus");
					item.collectStatus = album.optInt("collectStatus");
					item.userId = album.optInt("userId");
					item.username = album.optString("username");
					item.portrait = UrlCodec.decode(album.optString("portrait"), "UTF-8");
					item.customPortrait = UrlCodec.decode(album.optString("customPortrait"), "UTF-8");
				} else {
					hasAlbum = false;
				}
				item.styles = parseStoreStyles(itemArray);
				// The offset for the next requestAlbumDetail call is kept in the shared
				// OffsetHolder.
				OffsetHolder.offset = obj.optInt("offset");
				listener.OnNewDataArrived(requestCode, 0, item, cookie, hasAlbum);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 580 from deleteReadProgress: any non-empty body is success with null data.
	 */
	private int passEmptyResult(int requestCode, String content) {
		if (content != null && content.length() > 0) {
			DataArrivalListener dataListener = listener;
			if (dataListener != null) {
				dataListener.OnNewDataArrived(requestCode, 0, null);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 418. Packages of all categories are flattened into one list, and only the first
	 * package of each category carries iCategoryName. A category without a packages array throws
	 * and returns -1.
	 */
	private int parseBookPackages(int requestCode, String content) {
		if (content != null && content.length() > 0) {
			try {
				JsonArrayWrapper categoryArray = new JsonArrayWrapper(content);
				int size = categoryArray.length();
				if (size <= 0) {
					return Integer.MIN_VALUE;
				}
				List dataList = new ArrayList<>();
				for (int i = 0; i < size; i++) {
					JsonObject2 catObj = categoryArray.getObject(i);
					String categoryName = catObj.getString("name");
					JsonArrayWrapper pkgArray = catObj.optArray("packages");
					for (int j = 0; j < pkgArray.length(); j++) {
						DataMeta.MBookPackage_MonthDetail pkgItem = new DataMeta.MBookPackage_MonthDetail();
						JsonObject2 pkgObj = pkgArray.getObject(j);
						pkgItem.iPkgId = pkgObj.getInt("id");
						pkgItem.iPkgName = pkgObj.getString("name");
						pkgItem.iCount = pkgObj.getInt("count");
						pkgItem.iPrice = pkgObj.getInt("price");
						pkgItem.iNid = pkgObj.optInt("nid");
						pkgItem.iBookstore = pkgObj.getInt("bookstore");
						pkgItem.iSubscribed = pkgObj.optInt("subscribed", 0);
						pkgItem.iDesc = pkgObj.getString("description");
						pkgItem.iChannelId = pkgObj.optString("channel");
						if (j == 0) {
							pkgItem.iCategoryName = categoryName;
						}
						dataList.add(pkgItem);
					}
				}
				listener.OnNewDataArrived(requestCode, 0, dataList);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 26 from searchBookByName through parseBookPage, delivering the books.
	 */
	private int passStaticResult(int requestCode, String content) {
		if (content != null && content.length() > 0) {
			Object[] parsed = parseBookPage(content, new String[0]);
			if (parsed == null) {
				return -1;
			}
			if ((int) parsed[0] <= 0) {
				return Integer.MIN_VALUE;
			}
			DataArrivalListener dataListener = listener;
			if (dataListener != null) {
				dataListener.OnNewDataArrived(requestCode, 0, parsed[2]);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 10; the page offset goes to the shared OffsetHolder and the background to the
	 * listener.
	 */
	private int cacheOffset(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			Object[] parsed = parseBookPage(content, new String[0]);
			if (parsed == null) {
				return -1;
			}
			if ((int) parsed[0] <= 0) {
				return Integer.MIN_VALUE;
			}
			OffsetHolder.offset = (int) parsed[1];
			if (listener != null) {
				listener.OnNewDataArrived(requestCode, 0, parsed[2], cookie);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 435 from requestChart, which has no background, so parseStoreTypes takes the
	 * types branch and the first type's first standard chooses the rows.
	 */
	private int parseSearchResult2(int requestCode, String content) {
		if (content != null && content.length() > 0) {
			ArrayList<BookMeta.MStoreType> holder = new ArrayList<>();
			String[] searchName = new String[1];
			// holder and searchName are output parameters that parseStoreTypes fills;
			// searchName[0] may stay null.
			BookMeta.MStoreMoreInfo result = parseStoreTypes(content, holder, searchName, null);
			if (result == null || result.styles == null) {
				return -1;
			}
			if (listener != null) {
				listener.OnNewDataArrived(requestCode, 0, result, holder, searchName[0]);
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 402; the page is delivered with the background and nothing is cached.
	 */
	private int passThroughPayload(int requestCode, String content, Object cookie) {
		if (content != null && content.length() > 0) {
			Object[] parsed = parseBookPage(content, new String[0]);
			if (parsed == null) {
				return -1;
			}
			if ((int) parsed[0] <= 0) {
				return Integer.MIN_VALUE;
			}
			listener.OnNewDataArrived(requestCode, 0, parsed[2], cookie);
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Handles code 419. The package header is optional; the books array is required. An empty book
	 * list is reported as Integer.MIN_VALUE together with the package.
	 */
	private int parsePackageInfo(int requestCode, String content) {
		if (content != null && content.length() > 0) {
			try {
				DataMeta.MBookPackage_MonthDetail pkgItem = null;
				JsonObject2 obj = new JsonObject2(content);
				JsonObject2 pkgObj = obj.optObject("package");
				if (pkgObj != null) {
					pkgItem = new DataMeta.MBookPackage_MonthDetail();
					pkgItem.iPkgId = pkgObj.getInt("id");
					pkgItem.iPkgName = pkgObj.getString("name");
					pkgItem.iCount = pkgObj.getInt("count");
					pkgItem.iPrice = pkgObj.getInt("price");
					pkgItem.iNid = pkgObj.optInt("nid");
					pkgItem.iBookstore = pkgObj.getInt("bookstore");
					pkgItem.iSubscribed = pkgObj.optInt("subscribed", 0);
					pkgItem.iDesc = pkgObj.getString("description");
					pkgItem.iChannelId = pkgObj.optString("channel");
					// Math.round rounds half up, so an originPrice of 12.5 shows as 13; a missing
					// one shows 1000.
					pkgItem.iOriginPrice = String.format("书包价值%d", Math.round(pkgObj.optDouble("originPrice", 1000.0)));
				}
				JsonArrayWrapper bookArray = obj.getArray("books");
				if (bookArray.length() <= 0) {
					listener.OnNewDataArrived(requestCode, Integer.MIN_VALUE, null, pkgItem);
				} else {
					int subscribed = obj.optInt("subscribed", 0);
					List books = parseSimpleInfos(bookArray);
					listener.OnNewDataArrived(requestCode, 0, books, subscribed, pkgItem);
				}
				return 0;
			} catch (Exception e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Handles codes 421 to 423 from requestCategories, all reported as 421, with the general tag
	 * as background. The loop runs once and break only leaves it early. An empty categories array
	 * is reported as Integer.MIN_VALUE with the background and still returns 0.
	 */
	private int parseCategories(int requestCode, String resp, Object extra) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;
			try {
				MBookCategories bookCategories = new MBookCategories();

				JsonObject2 json = new JsonObject2(resp);
				JsonArrayWrapper jsonCategories = json.optArray("categories");
				if (jsonCategories != null && jsonCategories.length() > 0) {
					int n = jsonCategories.length();
					bookCategories.categories = new ArrayList<MCategoryInfo>(n);
					for (int i = 0; i < n; ++i) {
						MCategoryInfo category = new MCategoryInfo();

						JsonObject2 jsonCategory = jsonCategories.getObject(i);
						category.id = jsonCategory.getInt("id");
						category.name = jsonCategory.getString("name");
						category.type = jsonCategory.getInt("type");
						category.count = jsonCategory.getInt("count");
						category.description = jsonCategory.optString("description");
						category.thumb = jsonCategory
								.optString("thumb");
						JsonArrayWrapper categories = jsonCategory
								.optArray("sub_categories");
						if (categories != null) {
							int m = categories.length();
							if (m > 0) {
								category.subCategories = new ArrayList<MCategoryInfo>(m);
								for (int j = 0; j < m; ++j) {
									MCategoryInfo info = new MCategoryInfo();
									JsonObject2 jsonInfo = categories.getObject(j);
									info.id = jsonInfo
											.getInt("id");
									info.name = jsonInfo
											.getString("name");
									info.type = jsonInfo
											.getInt("type");
									info.style = jsonInfo
											.optInt("style");
									category.subCategories.add(info);
								}
							}

						}

						JsonArrayWrapper jsonFilters = jsonCategory
								.optArray("filters");
						if (jsonFilters != null && jsonFilters.length() > 0) {
							category.filters = new ArrayList<MCategoryFilter>();
							for (int j = 0; j < jsonFilters.length(); ++j) {
								MCategoryFilter filter = new MCategoryFilter();
								JsonObject2 jsonFilter = jsonFilters.getObject(j);

								filter.name = jsonFilter
										.optString("name");
								filter.value = jsonFilter
										.optString("value");
								filter.values = new ArrayList<MCategoryFilterValue>();

								// Each filter must have an items array; a missing one throws and
								// the reply ends as -1.
								JsonArrayWrapper jsonVals = jsonFilter
										.optArray("items");
								for (int k = 0; k < jsonVals.length(); ++k) {
									JsonObject2 jsonVal = jsonVals
											.getObject(k);
									MCategoryFilterValue val = new MCategoryFilterValue();
									val.name = jsonVal
											.optString("name");
									val.value = jsonVal
											.optString("value");
									filter.values.add(val);
								}
								category.filters.add(filter);
							}
						}
						bookCategories.categories.add(category);
					}

					JsonArrayWrapper jsonHotCategories = json
							.optArray("hotCategories");
					// Hot categories need id and parentId; the name is optional.
					if (jsonHotCategories != null
							&& jsonHotCategories.length() > 0) {
						n = jsonHotCategories.length();
						bookCategories.hotCategories = new ArrayList<MHotCategory>(n);
						for (int i = 0; i < n; ++i) {
							MHotCategory hc = new MHotCategory();
							JsonObject2 jsonHotCategory = jsonHotCategories.getObject(i);
							hc.id = jsonHotCategory
									.getInt("id");
							hc.name = jsonHotCategory
									.optString("name");
							hc.parentId = jsonHotCategory
									.getInt("parentId");
							bookCategories.hotCategories.add(hc);
						}
					}

					List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
					JsonArrayWrapper jsonTypes = json.optArray("types");
					if(jsonTypes != null && jsonTypes.length()>0) {
						n = jsonTypes.length();
						for (int i = 0; i < n; i ++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JsonObject2 jsonType = jsonTypes.getObject(i);
							int id = jsonType.optInt("id");
							String name = jsonType.optString("name");
							map.put("id", id);
							map.put("name", name);
							typeList.add(map);
						}
					}

					if (listener != null)
						listener.OnNewDataArrived(requestCode, 0, bookCategories, extra, typeList);

				} else {
					if (listener != null)
						listener.OnNewDataArrived(requestCode,
								Integer.MIN_VALUE, null, extra);
				}

				retCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		} while (true);
		return retCode;
	}

	/**
	 * Handles code 420 from requestSubscribe. The listener always gets status 0 with {success,
	 * msg, code}, code defaulting to 0, so it must read the array to learn the outcome.
	 */
	private int parseResult2(int requestCode, String resp) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;
			try {
				JsonObject2 json = new JsonObject2(resp);
				Object[] extra = new Object[]{json.optBoolean("success"),
						json.optString("msg"),
						json.optInt("code", 0)};
				listener.OnNewDataArrived(requestCode, 0, extra);
				retCode = 0;
			} catch (Exception e) {
			}
			break;
		} while (true);
		return retCode;
	}

	/**
	 * Handles code 430 from requestCategoryBooks, whose background is {categoryId, tag}. The
	 * category id becomes the parent id, and the tag is the row style when the reply has none;
	 * example a reply without style and tag 5 uses style 5.
	 */
	private int parseBookStyles(int requestCode, String resp, Object extra) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;
			try {
				List<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
				JsonObject2 json = new JsonObject2(resp);
				int offset = json.optInt("offset");
				JsonArrayWrapper books = json.optArray("books");
				Object[] extra1 = (Object[]) extra;
				int bigStyle = (Integer) extra1[1];
				int style = 0;
				if (json.has("style")) {
					style = json.getInt("style");
				} else {
					style = bigStyle;
				}

				parseStyles(books, styles, style, (Integer) extra1[0], 1, 0, 0);

				if (listener != null)
					listener.OnNewDataArrived(requestCode, styles.size() <= 0 ?
							Integer.MIN_VALUE : 0, styles, offset);
				retCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		} while (true);
		return retCode;
	}

	// 专辑列表
	private int parseAlbums(int requestCode, String resp) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;
			try {
				JsonObject2 json = new JsonObject2(resp);
				int offset = json.getInt("offset");
				JsonArrayWrapper jsonAlbums = json.getArray("albums");
				int albumCount = jsonAlbums.length();

				if (albumCount <= 0) {
					retCode = Integer.MIN_VALUE;
				} else {
					List<MBookAlbum> albums = new ArrayList<MBookAlbum>(
							albumCount);

					for (int i = 0; i < albumCount; ++i) {
						MBookAlbum album = new MBookAlbum();
						JsonObject2 jsonAlbum = jsonAlbums.getObject(i);

						album.id = jsonAlbum.getInt("id");
						album.name = jsonAlbum.getString("name");
						album.remarks = jsonAlbum.optString("remarks",
								"(无)");
						album.tags = jsonAlbum.optString("tags", "");
						album.tags = album.tags.replaceAll("[ \u3000;,\uff0c\uff1b]+", " ");
						album.count = jsonAlbum.getInt("count");
						album.visitCount = jsonAlbum.optInt("visit");
						album.type = jsonAlbum.optInt("type");
						album.collected = jsonAlbum.optInt("collected");
						// The cover URL is encoded, not decoded.
						album.coverUrl = UrlCodec.encode(jsonAlbum.getString("big_cover_url"), "UTF-8");
						albums.add(album);
					}
					albumOffset.value = offset;
					if (listener != null)
						listener.OnNewDataArrived(requestCode, 0, albums);
					retCode = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		} while (true);
		return retCode;
	}

	/**
	 * Handles codes 7 and 13; the background is the CatalogRequestState that requestCatalog made.
	 * Chapters are numbered from (page - 1) * page size; example page 3 with a page size of 20
	 * starts at 40.
	 */
	private int parseBookDetail2(int requestCode, String resp, Object extra) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;
			try {
				CatalogRequestState state = (CatalogRequestState) extra;
				boolean fetch = state.flag;
				int count = state.count;
				int articleIndex = (count - 1) * Config.BookSec.iBookConentPageSize;
				JsonObject2 json = new JsonObject2(resp);
				MCmccBookDetailInfo info = new MCmccBookDetailInfo();
				String totalSize = json.getString("totalSize");
				// Separators are removed before parsing, so "1,234" becomes 1234.
				info.totalSizeStr = totalSize.replaceAll(",", "");
				info.totalSize = Integer.parseInt(info.totalSizeStr);
				info.chapters = new ArrayList<>();
				retCode = parseChapterList(articleIndex, json, info.chapters) ? 0 : -1;
				if (retCode == 0)
					listener.OnNewDataArrived(requestCode, 0,
							info, fetch, articleIndex);
			} catch (Exception e) {
				retCode = -1;
			}
			break;
		} while (true);
		return retCode;
	}

	private int parseAlbumDetail(int requestCode, String resp) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;
			try {
				JsonObject2 json = new JsonObject2(resp);
				JsonArrayWrapper jsonBooks = json.getArray("books");
				if (jsonBooks.length() <= 0) {
					retCode = Integer.MIN_VALUE;
				} else {
					MBookAlbum album = new MBookAlbum();
					album.id = json.getInt("album_id");
					album.name = json.getString("name");
					album.count = json.getInt("count");
					album.collected = json.getInt("collections");
					album.remarks = json.optString("description",
							null);
					album.books = parseSimpleInfos(jsonBooks);
					OffsetHolder.offset = json.getInt("offset");
					listener.OnNewDataArrived(requestCode, 0, album);
					retCode = 0;
				}
			} catch (Exception e) {
			}
			break;
		} while (true);
		return retCode;
	}

	// Logged in when a non-empty phone token cookie exists or the page holds the order key
	private int checkUserLogin(int requestCode, String resp, Object extra) {
		int retCode = -1;
		try {
			List<Cookie> cookies = HttpManager.getInstance().getCookieStore().getCookies();
			boolean ok = false;
			for (Cookie cookie : cookies) {
				if (cookie.getDomain().equalsIgnoreCase(
						"wap.cmread.com")
						&& cookie.getName().equalsIgnoreCase("userPhoneToken")
						&& StringUtils.isNotEmpty(cookie.getValue())) {
					// HttpManager is told once, on the first matching cookie.
					HttpManager.getInstance().onLoginCookieFound();
					ok = true;
					break;
				}
			}
			if (!ok) {
				if ((Boolean) extra) {
					if (resp.contains(OnlineParams.iCmccParams.iVt9OrderKey))
						ok = true;
				} else {
					if (resp.contains(OnlineParams.iCmccParams.iNoVt9OrderKey))
						ok = true;
				}
			}
			if (listener != null)
				listener.OnNewDataArrived(requestCode, 0, ok);
			retCode = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retCode;
	}

	// 书城焦点图
	private int parseBanners(int requestCode, String resp) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;

			try {
				JsonObject2 json = new JsonObject2(resp);
				int count = json.optInt("count", 0);
				if (count <= 0)
					break;
				JsonArrayWrapper jsonBanners = json.getArray("banners");
				List<DataMeta.MRecBanner> bookBanners = new ArrayList<DataMeta.MRecBanner>(count);

				for (int i = 0; i < count; ++i) {
					DataMeta.MRecBanner banner = new DataMeta.MRecBanner();
					JsonObject2 jsonBanner = jsonBanners.getObject(i);
					banner.iId = jsonBanner.optLong("bid", 0L);
					banner.iOrgId = jsonBanner.optLong("id", 0L);
					banner.iName = jsonBanner.optString("name");
					banner.iAdUrl = jsonBanner.getString("ad_url");
					banner.iSubType = jsonBanner.optInt("subType", 0);

					banner.iAdType = jsonBanner.getInt("ad_type");
					banner.iBannerUrl = jsonBanner.getString("banner_url");
					banner.iBookCoverUrl = jsonBanner.getString("cover_url");
					banner.iRecDesc = jsonBanner.optString("description");
					banner.iRecWord = jsonBanner.optString("words");
					banner.iBookStore = jsonBanner.optInt("bookstore", 1);
					bookBanners.add(banner);
				}
				listener.OnNewDataArrived(requestCode, 0, bookBanners);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			// A malformed banner, empty input or a count of zero or less leaves the result at -1.
			retCode = 0;
		} while (false);
		return retCode;
	}

	/**
	 * Handles code 538 from requestNavbarItem, whose background is {navbar id, category id}. A
	 * category id of 1 hands the reply to parseStyleItems2, which returns a list of groups; any
	 * other value gives one group map with id, style, name and rows.
	 */
	private int parseStyleGroups(int requestCode, String resp, Object extra) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;

			Object[] extra1 = (Object[]) extra;
			int bigStyle = (Integer) extra1[1];
			if (bigStyle == 1) {
				retCode = parseStyleItems2(requestCode, resp, extra);
				break;
			}

			try {
				Map<String, Object> map = new HashMap<String, Object>();
				JsonObject2 json = new JsonObject2(resp);
				ArrayList<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();

				long id = json.optLong("id");
				int style = json.optInt("style");
				String name = json.optString("name");
				JsonArrayWrapper items = json.optArray("items");
				int size = items.length();
				parseStyles(items, styles, style, id, 1, 0, 0);

				map.put("id", id);
				map.put("style", style);
				map.put("name", name);
				map.put("list", styles);

				if (listener != null)
					listener.OnNewDataArrived(requestCode, size > 0 ? 0 : Integer.MIN_VALUE, map, extra);
				retCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		} while (true);
		return retCode;
	}

	/**
	 * Handles code 14. Every type needs id, name and type; typeName is optional.
	 */
	private int parseTypes(int requestCode, String resp) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;

			try {
				JsonObject2 json = new JsonObject2(resp);
				JsonArrayWrapper jarray = json.getArray("types");
				int size = jarray.length();
				List<MBookTypeInfo> typeList = new ArrayList<MBookTypeInfo>(size);
				for (int i = 0; i < size; i++) {
					MBookTypeInfo type = new MBookTypeInfo();
					JsonObject2 obj = jarray.getObject(i);
					type.id = obj.getInt("id");
					type.name = obj.getString("name");
					type.type = obj.getInt("type");
					type.typeName = obj.optString("typeName");
					typeList.add(type);
				}
				if (listener != null)
					listener.OnNewDataArrived(requestCode, 0, typeList);
				retCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		} while (true);
		return retCode;
	}

	/**
	 * Handles code 537 from requestNavbar, and code 538 when its category id is 1. Each item
	 * becomes a map holding its own id, style, name and flattened rows, and the group name travels
	 * with the list.
	 */
	private int parseStyleItems2(int requestCode, String resp, Object extra) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;

			try {
				JsonObject2 json = new JsonObject2(resp);
				String groupName = json.optString("name");
				JsonArrayWrapper items = json.optArray("items");
				int size = items.length();

				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				if (items != null && items.length() > 0) {
					for (int i = 0; i < items.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						ArrayList<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();

						JsonObject2 json2 = items.getObject(i);
						long id = json2.optLong("id");
						int style = json2.optInt("style");
						String name = json2.optString("name");
						JsonArrayWrapper items2 = json2.optArray("items");

						parseStyles(items2, styles, style, id, 1, 0, 0);

						map.put("id", id);
						map.put("style", style);
						map.put("name", name);
						map.put("list", styles);
						list.add(map);
					}
				}

				if (listener != null)
					listener.OnNewDataArrived(requestCode, size > 0 ? 0 : Integer.MIN_VALUE, list, extra, groupName);
				retCode = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		} while (true);
		return retCode;
	}

	/**
	 * Handles code 571 from requestExpertCircle. An empty circles array returns -1, which
	 * onComplete reports.
	 */
	public int parseCircles(int requestCode, String resp, Object extra) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;

			try {
				JsonObject2 json = new JsonObject2(resp);
				JsonArrayWrapper circles = json.getArray("circles");
				if (circles == null || circles.length() <= 0) 
					break;
				List<BookCircleItem> mList = new ArrayList<BookCircleItem>();
				for (int i = 0; i < circles.length(); i++) {
					JsonObject2 circle = circles.getObject(i);
					BookCircleItem item = new BookCircleItem();
					item.iId = circle.optInt("id");
					item.iUserId = circle.optLong("userId");
					item.iProductId = circle.optInt("productId");
					item.iTitle = circle.optString("title");
					item.iDescription = circle.optString("description");
					item.iImage = circle.optString("image");
					item.iBookFriendsCount = circle.optInt("bookFriendsCount");
					item.iCreateTime = circle.optLong("createTime");
					item.iRemark = circle.optString("remark");
					item.iRank = circle.optString("rank", "0");
					item.iStyle = 1;
					mList.add(item);
				}
				if (listener != null)
					listener.OnNewDataArrived(requestCode, 0, mList);
				retCode = 0;
			} catch (Exception e) {
			}

			break;
		} while (true);
		return retCode;
	}

	/**
	 * Reads paging values and an optional group name, then builds rows in one or both ways. With a
	 * storeTypes list, every type and its standards are collected, and the first type's first
	 * standard supplies the style and parent id. With an int[] extra {standardId, typeId, style},
	 * those values are set and the rows are built again from them. Any error returns null.
	 */
	public MStoreMoreInfo parseStoreTypes(String resp,
			List<MStoreType> storeTypes, String[] groupName, Object extra) {
		MStoreMoreInfo moreInfo = new MStoreMoreInfo();
		try {
			JsonObject2 json = new JsonObject2(resp);
			moreInfo.totalCount = json.optInt("totalCount");
			moreInfo.offset = json.optInt("offset");
			if (groupName != null)
				groupName[0] = json.optString("name");
			JsonArrayWrapper typeArray = json.optArray("types");
			if (typeArray != null && storeTypes != null) {
				for (int i = 0; i < typeArray.length(); i++) {
					JsonObject2 jType = typeArray.getObject(i);
					MStoreType storeType = new MStoreType();
					storeType.id = jType.optInt("id");
					storeType.name = jType.optString("name");
					storeType.thumb = jType.optString("thumb");
					JsonArrayWrapper jStyles = jType.optArray("standards");
					storeType.standards = new ArrayList<MStoreStandard>();
					for (int j = 0; j < jStyles.length(); j++) {
						JsonObject2 jStyle = jStyles.getObject(j);
						MStoreStandard style = new MStoreStandard();
						style.id = jStyle.optInt("id");
						style.name = jStyle.optString("name");
						style.style = jStyle.optInt("style");
						storeType.standards.add(style);
					}
					if (storeType.standards.size() > 0)
						storeType.selectedStandard = storeType.standards.get(0);
					storeTypes.add(storeType);
				}
				if (storeTypes.size() > 0) {
					MStoreType type = storeTypes.get(0);
					// When the first type has no standards, standardId stays unset and the get(0)
					// below throws, which makes the result null.
					if (type.standards.size() > 0) {
						moreInfo.standardId = type.standards.get(0).id;
					}

					ArrayList<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
					parseStyles(json.optArray("items"), styles,
							type.standards.get(0).style, type.standards.get(0).id, 1, 0, 0);

					moreInfo.styles = styles;
				}
			}
			if (extra != null) {
				int[] vals = (int[]) extra;
				moreInfo.standardId = vals[0];
				moreInfo.typeId = vals[1];
				ArrayList<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
				parseStyles(json.optArray("items"), styles, vals[2], moreInfo.standardId, 1, 0, 0);
				moreInfo.styles = styles;
			}
		} catch (Exception e) {
			e.printStackTrace();
			moreInfo = null;
		}
		return moreInfo;
	}

	/**
	 * Sends code 6 and refuses while an earlier code 6 request is still pending. The URL it builds
	 * is kept in cachedToken, which dispatchResponse reads to choose how to parse the reply.
	 */
	public void loadChapterDetail(int bookId, int articleId, int proFlow, String articelUrl, boolean isReload, DataArrivalListener callback) {
		requestCode = 6;

		if (callbacks.containsKey(requestCode)) {
			Logger.log("Json_GetCharpterDetail:后台同类任务还没有结束");
		} else {
			callbacks.remove(requestCode);
			callbacks.put(requestCode, callback);

			BookStoreState.cachedUrl = articelUrl;

			StringBuilder urlBuilder = new StringBuilder();
			String channelId = OnlineParams.iCmccParams.iChannelId;

			urlBuilder.append("http://").append("wap.cmread.com").append("/r/").append(bookId).append("/").append(articleId)
					.append("/index.htm?at=").append("1")
					.append("&cm=").append(channelId);

			// An optional layout parameter from OnlineParams is appended.
			if(StringUtils.isNotEmpty(OnlineParams.iCmccParams.iPageLayout)) {
				urlBuilder.append('&').append(OnlineParams.iCmccParams.iPageLayout);
			}

			BookStoreState.cachedToken = urlBuilder.toString();
			// The background {isReload, channelId, bookId} gives dispatchResponse the listener
			// argument, the OrderRecord key and the book to mark sold out.
			HttpManager.getInstance().addRequest(new HttpRequest(requestCode, BookStoreState.cachedToken,
					HttpRequest.HttpMethod.METHOD_GET, this, new Object[]{isReload, channelId, bookId}), false);			
		}
	}

	/**
	 * Uses code 421 plus generalTag; onComplete routes only 421, 422 and 423 to parseCategories,
	 * so generalTag must lie in 0..2. The tag is also the background passed to the listener.
	 */
	public void requestCategories(int specialTag, int generalTag, DataArrivalListener callback){
		requestCode = 421 + generalTag;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		StringBuilder strBuilder = new StringBuilder("http://api.bookstore.example");
		strBuilder.append("/books/categories");
		if (specialTag > 0) {
			strBuilder.append("?type=").append(specialTag);
		}
		HttpRequest request = new HttpRequest(requestCode,strBuilder.toString(), HttpRequest.HttpMethod.METHOD_GET, this, generalTag);
		HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * Sends code 29 for page 1 with ten items. The channel parameter falls back to the channel id
	 * in OnlineParams.
	 */
	public void requestMonthlyBooks(int feetype, int nid, String channel,DataArrivalListener callback){
		requestCode = 29;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		StringBuilder sb = new StringBuilder("http://wap.cmread.com");
		sb.append("/r/p/MonthlyInterface.jsp?vt=9");
		sb.append("&ftl_type=").append(feetype);
		sb.append("&nid=").append(nid);
		int pagesize = 10;
		int page = 1;
		sb.append("&pageSize=").append(pagesize);
		sb.append("&page=").append(page);
		sb.append("&cm=");
		if (channel != null && channel.length() > 0) {
			sb.append(channel);
		}
		else {
			sb.append(OnlineParams.iCmccParams.iChannelId);
		}
		baseUrl = sb.toString();

		HttpRequest request = new HttpRequest(requestCode, baseUrl, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * 发送书籍目录请求
	 */
	public void requestCatalog(int bookId, int index,boolean curid_flag, boolean isPositiveOrder, DataArrivalListener callback){
		requestCode = 7;
		if(callbacks.containsKey(requestCode)) {
			Logger.log("Json_GetCharpterList:后台同类任务还没有结束");
			return;
		}
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		StringBuilder strBuilder = new StringBuilder("http://wap.cmread.com");
		strBuilder.append("/r/p/catalogdata.jsp?vt=9");
		strBuilder.append("&bid=").append(bookId);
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
	 * Background of a catalog request: flag is passed through to the listener, and count is the
	 * page number used to number the chapters.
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
	 * @param count 至多获取条数
	 * @param itemCount 可显示条数
	 * @param isReload 是否加载更多
	 * @param isRefresh 是否为刷新 下拉刷新
	 * @param type 对应于商店tab页面
	 * @param callback 回凋实现更新
	 */
	public void requestStoreItems(int count ,int itemCount,boolean isReload,boolean isRefresh,boolean isLastPage ,int type, DataArrivalListener callback){
		requestCode = - 100 - type;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		StringBuilder sb = new StringBuilder("http://api.bookstore.example");
		sb.append("/books/store?");
		sb.append("itemCount="+itemCount);
		int offset = 0;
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
		HttpManager.getInstance().addRequest(request);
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
		StringBuilder sb = new StringBuilder("http://api.bookstore.example/personal/html_read_progress_circle_invitee?offset=" + offset + "&count=20&masterId=" + masterId);
		HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this,offset);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 405; parseHotKeywords may call this again with offset 0.
	 */
	public void requestHotKeywords(int offset, DataArrivalListener callback) {
		requestCode = 405;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		StringBuilder sb = new StringBuilder("http://api.bookstore.example/client_books/mix_hot_keyword?offset="+offset+"&"+"count=20");
		HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this,offset);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * 获取专辑接口列表
	 */
	public void requestAlbumList(int order, String tag, int id, long bid, int bookstoreId, DataArrivalListener callback, boolean isReset) {
		requestCode = id + 510;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		StringBuilder sb = new StringBuilder("http://api.bookstore.example");
		sb.append("/books/album/list?");
		sb.append("tag=").append(tag).append("&");
		sb.append("offset=");
		if(isReset){
			albumOffset.value = 0;
		}
		sb.append(albumOffset.value).append("&");
		sb.append("count=").append(pageSize);
		if(bid != -1){
			sb.append("&bid=").append(bid).append("&");
			sb.append("bookstore=").append(bookstoreId);
		}else{
			sb.append("&orderType=").append(order);
		}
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
				// within the filter's values.
				if (filter.selectedIndex >= 0) {
					sb.append("&" + filter.value + "=");
					sb.append(filter.values.get(filter.selectedIndex).value);
				}
			}
		}
		sb.append("&offset=").append(offset).append("&count=").append(pageSize);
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
			helper.count = 0;
		}
		sb.append(helper.count).append("&");
		sb.append("count=").append(count);
		HttpRequest request = new HttpRequest(requestCode, sb.toString(), HttpRequest.HttpMethod.METHOD_GET, this, new Object[]{type, count});
		HttpManager.getInstance().addRequest(request);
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
		String url = "http://api.bookstore.example/books/free_subject_by_page?id=" + subjectId + "&offset=" + page + "&count=" + count;
		HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this, page);
		HttpManager.getInstance().addRequest(request);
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

	/**
	 * Sends code 436 and cancels any pending 436 first, so only the newest filter's reply is
	 * delivered. A zero standard or filter position sends an empty value, and offset and count are
	 * sent only when exactly two limits are given.
	 */
	public void requestChartByFilter(BookMeta.BookChartFilter filter, int filterPosition, DataArrivalListener callback, int... limit) {
		requestCode = 436;
		if (callbacks.containsKey(requestCode)) {
			callbacks.remove(requestCode);
			HttpManager.getInstance().cancelRequest(requestCode);
		}

		callbacks.put(requestCode, callback);
		StringBuilder sb = new StringBuilder("http://api.bookstore.example");
		sb.append("/books/chart?");
		sb.append("standard=").append(filter.standard == 0 ? "" : filter.standard);
		sb.append("&filter=").append(filterPosition == 0 ? "" : filterPosition);
		if(limit.length == 2){
			sb.append("&offset=").append(limit[0]);
			sb.append("&count=").append(limit[1]);
		}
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
		request.addHeader("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
		request.addHeader("Referer", "http://www.cmread.com/www/register");
		request.setSavePath(ScreenUtils.storageRoot + "/.iBook_tmp123/rv.jpg");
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
		if (bookstore >= 0) {
			bookstore = 3;
		}
		if (!InforSyn.getInstance().isLogin(MyApplication.getInstance())) {
			params.put("localUserId", "" + DisplayUtils.getLocalUserId());
		}
		params.put("bookstore", "" + bookstore);
		params.put("position", "" + (position + 1));
		params.put("chapterSize", "" + chapterSize);
		params.put("chapterName", chapterName);
		params.put("chapterId", "" + chapterId);
		params.put("percent", "" + percent);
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
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 435, cancelling a pending one. The "&" between id and offset is added only when
	 * an id was written.
	 */
	public void requestChart(DataArrivalListener callback, long id, int... limit) {
		requestCode = 435;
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
		params.put("userId", "" + InforSyn.getInstance().getUser().getUserId());
		params.put("productId", "" + MyApplication.httpPort);
		params.put("bookId", bookId);
		params.put("chapterId", String.valueOf(chapterId));
		params.put("cs", cs);
		params.put("st", st);
		params.put("imei", MyApplication.deviceId);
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
		if (VipManager.getInstance().resolveUserLevel() == 12) {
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
		params.put("userId", "" + (!InforSyn.getInstance().isLogin(MyApplication.getInstance()) ? DisplayUtils.getLocalUserId() : userId));
		params.put("productId", "" + MyApplication.httpPort);
		params.put("bookId", bookId);
		params.put("chapterId", String.valueOf(chapterId));
		params.put("cs", cs);
		params.put("st", st);
		params.put("imei", MyApplication.deviceId);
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
		if (!TextUtils.isEmpty(adSource)) {
			params.put("adSource", adSource);
		}
		if (VipManager.getInstance().resolveUserLevel() == 12) {
			params.put("isSvip", "1");
		} else {
			params.put("isSvip", "0");
		}
		// readType is the stored coin mode plus one; example coin mode 0 sends "1".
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
				.append("&imei=" + MyApplication.deviceId).append("&productId=" + MyApplication.httpPort)
				.append("&projectId=" + Config.GetInt("hascoin", -1));
		try {
			HttpRequest request = new HttpRequest(requestCode, buf.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
			HttpManager.getInstance().addRequest(request);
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
				.append("&cs=" + cs).append("&st=" + st).append("&imei=" + MyApplication.deviceId)
				.append("&productId=" + MyApplication.httpPort);
		try {
			HttpRequest request = new HttpRequest(requestCode, buf.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
			HttpManager.getInstance().addRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends code 537; the reply is read as a list of groups by parseStyleItems2.
	 */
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
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 583; the reply goes to parseResultMessage. Errors while building the request are
	 * swallowed.
	 */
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
			HttpManager.getInstance().addRequest(request);
		}catch (Exception e){
		}
	}
	/**
	 * Uses code 546 without registering a listener, so onComplete finds none and only logs the
	 * reply.
	 */
	public void requestBeginRead(String bookId,int position){
		final StringBuilder stringBuilder = new StringBuilder("https://rewards.example/rpads/score/beginRead");
		final HttpRequest postRequest = new HttpRequest(546, stringBuilder
				.toString(), HttpRequest.HttpMethod.METHOD_POST, this);
		Map<String, String> map = new HashMap<String, String>();
		long userId = InforSyn.getInstance().getUser().getUserId();
		// guests are reported with a locally generated id
		map.put("userId", ""+(InforSyn.getInstance().isLogin(MyApplication.getInstance())?userId:DisplayUtils.getLocalUserId()));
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
	/**
	 * Sends code 580; any non-empty reply is success.
	 */
	public void deleteReadProgress(String bookId,int bookStore,DataArrivalListener listener){
		requestCode = 580;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder stringBuilder = new StringBuilder("http://progress.example/user/html_progress_delete?bookId="+bookId+"&bookStore="+bookStore);
		HttpRequest request = new HttpRequest(requestCode, stringBuilder.toString(),
				HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}
	/**
	 * Sends code 26. URLEncoder turns spaces into "+", which are changed to %20; example "a b"
	 * becomes "a%20b".
	 */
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

	/**
	 * Sends code 27. Whether the redirect URL holds vt=9 travels as background, and checkUserLogin
	 * uses it to choose which marker to look for.
	 */
	public void smsAutoLogin(String phone,String url,DataArrivalListener listener) {
		requestCode = 27;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		boolean vt9Format = false;
		if(url.indexOf("vt=9")!=-1)
			vt9Format = true;
		url = String.format("http://wap.cmread.com/sso/smsautoLogin?rm=%s&redirect_uri=%s", phone,
				URLEncoder.encode(url));
		HttpRequest request = new HttpRequest(requestCode, url,
				HttpRequest.HttpMethod.METHOD_GET, this,vt9Format);
		HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * Sends code 302 as a POST and needs BookStoreState.loginConfig, which parseLoginConfig and
	 * the login-page branches fill, for the form field names and the submit URL. If the config is
	 * missing, the exception is caught, nothing is sent, and the listener stays registered without
	 * a reply.
	 */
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
			boolean vt9Format = true;
			if(StringUtils.isNotEmpty(url)){
				// With a redirect, the vt9 flag follows that URL; without one it stays true.
				postUrl += ("&redirect_uri=" + URLEncoder.encode(url));
				vt9Format = false;
				if(url.indexOf("vt=9")!=-1)
					vt9Format = true;
			}
			HttpRequest request = new HttpRequest(requestCode, postUrl,
					HttpRequest.HttpMethod.METHOD_POST, this,vt9Format);
			request.setParams(map);
			HttpManager.getInstance().addRequest(request, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends code 304 as a POST. The field names come from OnlineParams, which must hold at least
	 * six; the last one carries the password through encodeBase64.
	 */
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

	/**
	 * Sends code 18 as a POST with the caller's map; the reply is read as a JSON array by
	 * parseBookSimpleList.
	 */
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
			HttpManager.getInstance().addRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends code 32 using the buyTwentyUrl in BookStoreState.buyConfig, which must be set before
	 * the call; errors are swallowed. Example: "...&cm=C1&p=2" gives the channel "C1", and a URL
	 * without &cm= first gets the default channel added.
	 */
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

	/**
	 * Sends code 432. Example: tags [3, 5, 8] send "tags=3,5,8"; null or empty send "tags=".
	 */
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

	/**
	 * Sends code 205 with the ids joined by commas; the same array is the background
	 * parseRemainDays fills in. Null or empty ids send nothing and register no listener.
	 */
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
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Handles code 581: a non-empty body is success with null data; an empty one returns -1.
	 */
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

	/**
	 * Handles code 576. Each record becomes a styleType 57 row whose book is stored in both
	 * bookItem and shelfItem. A missing data object or empty records return -1, which onComplete
	 * reports.
	 */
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
				// Positions below 1 are raised to 1 and used both as the position and the current
				// chapter.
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
				// the rows read the book as shelfItem
				mBookStoreStyle.shelfItem = item;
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

	/**
	 * Sends code 204; the source is the background passed back with the order list.
	 */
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

	/**
	 * Sends code 307; the reply's post URL is made absolute by parsePostUrl.
	 */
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

	/**
	 * Sends code 440. isSub chooses which id the server reads, and the background {id, isSub} lets
	 * parseSubCategoryBooks select that sub category.
	 */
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

	/**
	 * Sends code 538. The category id is also the fetchNavbar value, and a value of 1 makes
	 * parseStyleGroups read the reply as a list of groups.
	 */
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

	/**
	 * Sends code 576 for the first 20 entries of a circle.
	 */
	public void requestReadProgressCircle(long circleId,DataArrivalListener listener)
	{
		requestCode = 576;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example/personal/html_read_progress_circle?offset=0&count=20&masterId=");
		builder.append(circleId);			
		HttpRequest request = new HttpRequest(requestCode, builder.toString(),HttpRequest.HttpMethod.METHOD_GET, this);
		 HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 536; the reply is read by parseStyleBooks.
	 */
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

	/**
	 * Sends code 572. The background map holds the offset and the keyword under the keys "Offset"
	 * and "KeyWorld", which parseCircleSearch reads back.
	 */
	public void searchCircle(String key,int index,DataArrivalListener listener)
	{
		requestCode = 572;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example/circle/query?title="+ URLEncoder.encode(key) +"&offset="+index+"&count=20");
		Map<String,String> map = new HashMap<String,String>();
		map.put("Offset", index+"");
		map.put("KeyWorld", key);
		HttpRequest request = new HttpRequest(requestCode, builder.toString(),HttpRequest.HttpMethod.METHOD_GET, this,map);
		HttpManager.getInstance().addRequest(request);
	}

	/** The tags to pick from (reply 442), e.g. in the first-run wizard. */
	public void requestTags(DataArrivalListener listener)
	{
		requestCode = 442;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		HttpRequest request = new HttpRequest(requestCode, "http://api.bookstore.example/books/tags", HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * Sends code 431; the reply holds section tags and user tags.
	 */
	public void requestStoreTags(boolean  printTag,DataArrivalListener listener)
	{
		requestCode = 431;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example");
		builder.append("/books/store/tags?");
		builder.append("fetchTags="+(printTag?1:0));
		HttpRequest request = new HttpRequest(requestCode, builder.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 571 for six circles; the index is the background.
	 */
	public void requestExpertCircle(int index,DataArrivalListener listener)
	{
		requestCode = 571;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder("http://catalog.example/circle/expert?offset="+index+"&count="+6);
		 HttpRequest request = new HttpRequest(requestCode, builder.toString(),HttpRequest.HttpMethod.METHOD_GET, this,index);
		 HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 31 with {false, channel} as background and returns false only when building the
	 * request throws.
	 */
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

	/**
	 * Sends code 535 for a page of a package's items.
	 */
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

	/**
	 * Handles code 575 from getReadProgressCircle. Online entries point to the online cache path,
	 * and local entries whose file would fall outside the download folder are skipped.
	 */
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
				// The server's position is one-based; example 5 becomes 4, and values below 1
				// become 0.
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
					item.iId = DisplayUtils.getLocalBookId(info.optString("bookId"));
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

	/**
	 * Builds the path of a local text book and returns null when its canonical form leaves the
	 * download folder; example "../x" resolves outside and gives null. The returned path is the
	 * joined one, not the canonical one.
	 */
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

	/**
	 * Handles code 543 from reportShareStat. Only code 0 delivers the message; any other code
	 * returns -1, which onComplete reports.
	 */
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

	public void cancelAllRequests(){
		HttpManager.getInstance().cancelAll();
	}

	/**
	 * Sends code 563; the reply is read by parseScoreSubject.
	 */
	public void getLaunchPush(DataArrivalListener callback) {
		String url = "http://api.bookstore.example" + "/books/launch_push";
		this.requestCode = 563;
		this.callbacks.remove(this.requestCode);
		this.callbacks.put(this.requestCode, callback);
		HttpRequest request = new HttpRequest(this.requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 564 with the current read state and the last task id from ReadH5WebView.
	 */
	public void getBookStorePush(DataArrivalListener callback) {
		String url = "/books/book_store_push?coin=" + BookStoreTabFragment.sReadState + "&bookId=" + ReadH5WebView.lastTaskId;
		url = "http://api.bookstore.example" + url;
		this.requestCode = 564;
		this.callbacks.remove(this.requestCode);
		this.callbacks.put(this.requestCode, callback);
		HttpRequest request = new HttpRequest(this.requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * This call does not touch requestCode or register a listener. It uses the fixed id 10002 and
	 * send(request, false) instead of enqueue.
	 */
	public void reportShare(String shareUrl) {
		String url = "userId=" + InforSyn.getInstance().getUser().getUserId();
		url = url + "&productId=" + MyApplication.httpPort;
		url = url + "&shareUrl=" + URLEncoder.encode(shareUrl);
		url = "https://statistic.readerstats.example/shareStat/report?" + url + "&source=0";
		HttpRequest request = new HttpRequest(10002, url, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * Sends code 543; the share URL is URL-encoded into the query.
	 */
	public void reportShareStat(String shareUrl, DataArrivalListener callback) {
		String url = "userId=" + InforSyn.getInstance().getUser().getUserId();
		url = url + "&productId=" + MyApplication.httpPort;
		url = url + "&shareUrl=" + URLEncoder.encode(shareUrl);
		url = "https://statistic.readerstats.example/shareStat/report?" + url + "&source=0";
		this.requestCode = 543;
		this.callbacks.remove(this.requestCode);
		this.callbacks.put(this.requestCode, callback);
		HttpRequest request = new HttpRequest(this.requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 541; the reply's short URL is read by parseShortUrl.
	 */
	public void getShortUrl(String originUrl, DataArrivalListener callback) {
		String url = "/resource/shorturl?originUrl=" + originUrl;
		url = "http://api.bookstore.example" + url;
		this.requestCode = 541;
		this.callbacks.remove(this.requestCode);
		this.callbacks.put(this.requestCode, callback);
		HttpRequest request = new HttpRequest(this.requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * Sends code 555; the reply tells whether the book can be read in the client.
	 */
	public void getH5InClient(String bookId, DataArrivalListener callback) {
		requestCode = 555;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		String query = "&bookId=" + bookId;
		HttpRequest request = new HttpRequest(requestCode, "http://api.bookstore.example/book/h5_in_client?localBook=0" + query,
				HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 308; a reply with loginSubmitUrl becomes the stored login config.
	 */
	public void getLoginData(DataArrivalListener callback) {
		String url = "http://wap.cmread.com/sso/p/logindata.jsp?layout=9";
		requestCode = 308;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 207 for a page of the packages holding a book.
	 */
	public void getUserBookPackage(long id, int index, DataArrivalListener callback) {
		String url = "http://api.bookstore.example" + "/user/book/package?bookId=" + id + "&offset=" + index + "&count=" + pageSize;
		requestCode = 207;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * Sends code 570; the offset is the background that parseCircleList passes back.
	 */
	public void getCircleList(int offset, DataArrivalListener callback) {
		String url = "http://api.bookstore.example";
		url = url + "/circle/list?offset=" + offset + "&count=20";
		this.requestCode = 570;
		this.callbacks.remove(this.requestCode);
		this.callbacks.put(this.requestCode, callback);
		HttpRequest request = new HttpRequest(this.requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this, offset);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * An id of -1 asks for the monthly package index under code 441; other ids use code 437 with
	 * the path chosen by index. The id is boxed as a Long background, which parseSubjectItems
	 * needs.
	 */
	public void getSubject(long id, int index, DataArrivalListener callback) {
		StringBuilder url = new StringBuilder();
		url.append("http://api.bookstore.example");
		if (id == -1L) {
			requestCode = 441;
			callbacks.remove(requestCode);
			callbacks.put(requestCode, callback);
			url.append("/books/monthly_package/index");
		} else {
			requestCode = 437;
			callbacks.remove(requestCode);
			callbacks.put(requestCode, callback);
			if (index == 1) {
				url.append("/books/store/detail?");
			} else if (index == 2) {
				url.append("/books/squirrel_welfare?");
			} else if (index == 3) {
				url.append("/books/discover_guide?");
			} else {
				url.append("/books/free_subject?");
			}
			url.append("id=");
			url.append(id);
		}

		HttpRequest request = new HttpRequest(this.requestCode, url.toString(), HttpRequest.HttpMethod.METHOD_GET, this, id);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Uses code 558 through getFreeSubjectWithCode.
	 */
	public void getBookSubject(long id, DataArrivalListener callback) {
		this.getFreeSubjectWithCode(id, 558, callback);
	}

	/**
	 * Uses code 559 through getFreeSubjectWithCode.
	 */
	public void getSubjectPackage(long id, DataArrivalListener callback) {
		getFreeSubjectWithCode(id, 559, callback);
	}

	/** The side menu's configuration (subject id): its rows, answered as 559. */
	public void requestConfig(long id, DataArrivalListener callback) {
		getFreeSubjectWithCode(id, 559, callback);
	}

	/**
	 * Sends code 439; the standard is the Long background that becomes the rows' parent id.
	 */
	public void getChart(long standard, int index, DataArrivalListener callback) {
		String url = "http://api.bookstore.example" + "/books/chart?standard=" + standard + "&offset=" + index + "&count=" + pageSize;
		requestCode = 439;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this, standard);
		HttpManager.getInstance().addRequest(request, false);
	}

	/**
	 * Uses code 554 through getFreeSubjectWithCode.
	 */
	public void getChartDefault(long id, DataArrivalListener callback) {
		getFreeSubjectWithCode(id, 554, callback);
	}

	/**
	 * Sends code 582; the reply replaces VipManager's duration list.
	 */
	public void getReadDurationRange(int projectId, DataArrivalListener callback) {
		StringBuilder url = new StringBuilder();
		url.append("http://www.readerstats.example/rpads/score/getReadDurationRange?projectId=" + projectId);
		requestCode = 582;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		HttpRequest request = new HttpRequest(requestCode, url.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 575 for the first six entries.
	 */
	public void getReadProgressCircle(DataArrivalListener callback) {
		StringBuilder url = new StringBuilder();
		url.append("http://api.bookstore.example/personal/html_read_progress_circle?offset=0&count=" + 6);
		requestCode = 575;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		HttpRequest request = new HttpRequest(requestCode, url.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 437 with the id as a Long background.
	 */
	public void getFreeSubject(long id, DataArrivalListener callback) {
		String url = "http://api.bookstore.example" + "/books/free_subject?id=" + id;
		requestCode = 437;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this, id);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Writes the code to the field and registers the listener under it; the reply goes to
	 * parseSubjectItems for every code that shares this path.
	 */
	public void getFreeSubjectWithCode(long id, int requestCode, DataArrivalListener callback) {
		String url = "http://api.bookstore.example" + "/books/free_subject?id=" + id;
		this.requestCode = requestCode;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this, id);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Uses code 544 through getFreeSubjectWithCode.
	 */
	public void getPackageDefault(long id, DataArrivalListener callback) {
		getFreeSubjectWithCode(id, 544, callback);
	}

	/**
	 * Sends code 208; only the reply's first row is delivered.
	 */
	public void getPushExit(int index, DataArrivalListener callback) {
		String url = "http://api.bookstore.example" + "/books/push/exit?index=" + index;
		requestCode = 208;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 206; the reply's order is the push file version in parseAndNotify.
	 */
	public void checkStoreVersion(int verCode, DataArrivalListener callback) {
		String url = "http://api.bookstore.example/books/store/check?verCode=" + verCode;
		requestCode = 206;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		HttpRequest request = new HttpRequest(requestCode, url, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Sends code 556 with the stored version, or with 0 on the first call of a day.
	 */
	public void checkOperationInfo(DataArrivalListener callback) {
		StringBuilder url = new StringBuilder();
		url.append("http://api.bookstore.example");

		int ver = 0;
		requestCode = 556;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, callback);
		// The stored version is reset once a day
		if (!DisplayUtils.isToday(Config.GetLong("issameday_info_business", 0L))) {
			Config.PutInt("info_business_version", 0);
			Config.PutLong("issameday_info_business", System.currentTimeMillis());
		} else {
			ver = Config.GetInt("info_business_version", 0);
		}
		url.append("/books/yunying/check?verCode=" + ver);
		HttpRequest request = new HttpRequest(requestCode, url.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	/**
	 * Handles code 568 from fetchScoreTasks. A missing data object returns -1; an empty or missing
	 * tasks array also ends in -1.
	 */
	public int parseTaskList(int msgId, String data) {
		if (data != null && data.length() > 0) {
			try {
				JsonObject2 json = new JsonObject2(data).optObject("data");
				if (json == null) {
					return -1;
				}
				JsonArrayWrapper taskJson = json.optArray("tasks");
				if (taskJson != null && taskJson.length() > 0) {
					List result = new ArrayList();
					for (int i = 0; i < taskJson.length(); i++) {
						TaskItem item = new TaskItem();
						// Every field but actionType is read with a strict getter. One missing or mistyped field
						// in any task throws, the catch swallows it, and nothing is delivered.
						item.adClickDeep = taskJson.getObject(i).getInt("adClickDeep");
						item.adDuration = taskJson.getObject(i).getInt("adDuration");
						item.clickCount = taskJson.getObject(i).getInt("clickCount");
						item.coinRewardCount = taskJson.getObject(i).getInt("coinRewardCount");
						item.complete = taskJson.getObject(i).getBoolean("complete");
						item.createTime = taskJson.getObject(i).getString("createTime");
						item.description = taskJson.getObject(i).getString("description");
						item.coinRewardCount = taskJson.getObject(i).getInt("coinRewardCount");
						item.frequency = taskJson.getObject(i).getInt("frequency");
						item.id = taskJson.getObject(i).getInt("id");
						item.isDelete = taskJson.getObject(i).getBoolean("isDelete");
						item.linkUrl = taskJson.getObject(i).getString("linkUrl");
						item.name = taskJson.getObject(i).getString("name");
						item.originPId = taskJson.getObject(i).getInt("originPId");
						item.priority = taskJson.getObject(i).getInt("priority");
						item.remark = taskJson.getObject(i).getString("remark");
						item.svipRewardCount = taskJson.getObject(i).getInt("svipRewardCount");
						item.taskBannerUrl = taskJson.getObject(i).getString("taskBannerUrl");
						item.taskCount = taskJson.getObject(i).getInt("taskCount");
						item.taskId = taskJson.getObject(i).getInt("taskId");
						item.skipType = taskJson.getObject(i).getInt("skipType");
						item.channelCode = taskJson.getObject(i).getString("channelCode");
						item.actionType = taskJson.getObject(i).optInt("actionType");
						result.add(item);
					}
					if (this.listener != null) {
						this.listener.OnNewDataArrived(msgId, 0, result);
					}
					return 0;
				}
			} catch (Exception e) {
			}
		}

		return -1;
	}

	/**
	 * Handles code 573 from requestInviteeProgress. Each record becomes a styleType 56 row with a
	 * shelf item; positions below 1 are raised to 1, and the background goes to the listener.
	 */
	public int parseReadRecords(int msgId, String data, Object obj) {
		if (data != null && data.length() > 0) {
			try {
				// getObject is used, so a missing "data" takes the exception path and returns
				// -1.
				JsonObject2 json = new JsonObject2(data).getObject("data");
				if (json == null) {
					return -1;
				}
				JsonArrayWrapper recordsJson = json.getArray("records");
				if (recordsJson != null && recordsJson.length() > 0) {
					List records = new ArrayList();
					for (int i = 0; i < recordsJson.length(); ++i) {
						JsonObject2 recordJson = recordsJson.getObject(i);
						BookMeta.MBookStoreStyle bookStoreStyle = new BookMeta.MBookStoreStyle();
						bookStoreStyle.styleType = 56;
						BookShelfItem bookItem = new BookShelfItem();
						bookItem.iCharpterCount = recordJson.getInt("chapterCount");
						bookItem.iLastUpdateTime = recordJson.getString("updateTime");
						bookItem.intro = recordJson.getString("description");
						bookItem.iUserId = recordJson.getLong("userId");
						try {
							bookItem.iReadPercentRaw = recordJson.getDouble("percent");
						} catch (Exception e) {
						}
						bookItem.iName = recordJson.getString("bookName");
						bookItem.iBookId = recordJson.getString("bookId");
						bookItem.iCoverPath = recordJson.getString("cover");
						int position = recordJson.getInt("position");
						if (position < 1) {
							position = 1;
						}
						bookItem.iPosition = position;
						bookItem.iFileTypeRaw = 4;
						bookItem.iOnlineType = recordJson.optInt("bookStore", 3);
						bookItem.iCurrentCharpter = position;
						bookItem.iCharpterId = recordJson.getInt("chapterId");
						bookItem.iCharpterName = recordJson.getString("bookName");
						bookItem.iStatus = "\u8fde\u8f7d";
						bookItem.iReadCount = recordJson.getInt("readCount");
						bookItem.iAuthor = recordJson.getString("name");
						bookItem.iPortrait = recordJson.getString("portrait");
						bookItem.iFileFullName = Ydx_BsBookDetail_v2.buildOnlineCachePath(
								recordJson.getLong("bookId"),
								recordJson.getInt("bookStore"),
								position,
								recordJson.getString("bookName")
						);
						bookStoreStyle.shelfItem = bookItem;
						records.add(bookStoreStyle);
					}
					if (this.listener != null) {
						this.listener.OnNewDataArrived(msgId, 0, records, obj);
					}
					return 0;
				}
			} catch (Exception e) {
			}
		}

		return -1;
	}

	/**
	 * Handles code 542. A true success delivers data as a string; anything else returns -1.
	 */
	public int parseSuccessData(int msgId, String data) {
		int result = -1;
		if (data != null && data.length() > 0) {
			try {
				JsonObject2 json = new JsonObject2(data);
				if (json.optBoolean("success")) {
					if (this.listener != null) {
						this.listener.OnNewDataArrived(msgId, 0, json.getString("data"));
					}
					result = 0;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Handles code 572 from searchCircle. For a keyword, the match position in title and
	 * description is stored case-insensitively; example title "Sci Fan Club" and keyword "fan"
	 * give start 4 and end 7. When there is no match, start is 0 and end is left as it was.
	 */
	public int parseCircleSearch(int msgId, String data, Object obj) {
		if (data != null && data.length() > 0) {
			try {
				JsonObject2 json = new JsonObject2(data);
				JsonArrayWrapper circlesJson = json.getArray("circles");
				HashMap<String, Object> params = (HashMap<String, Object>) obj;
				String offset = (String) params.get("Offset");
				String keyword = (String) params.get("KeyWorld");
				if (circlesJson != null && circlesJson.length() > 0) {
					ArrayList<BookCircleItem> circles = new ArrayList<>();
					for (int i = 0; i < circlesJson.length(); ++i) {
						JsonObject2 circleJson = circlesJson.getObject(i);
						BookCircleItem circleItem = new BookCircleItem();
						circleItem.iId = circleJson.getInt("id");
						circleItem.iUserId = circleJson.getLong("userId");
						circleItem.iProductId = circleJson.getInt("productId");
						circleItem.iTitle = circleJson.getString("title");
						if (StringUtils.isEmpty(keyword)) {
							circleItem.iSearchMode = false;
						} else {
							circleItem.iSearchMode = true;
							circleItem.iStartIndex = circleItem.iTitle.toLowerCase().indexOf(keyword.toLowerCase());
							if (circleItem.iStartIndex < 0) {
								circleItem.iStartIndex = 0;
							} else {
								circleItem.iEndIndex = circleItem.iStartIndex + keyword.length();
							}
						}
						circleItem.iDescription = circleJson.getString("description");
						if (StringUtils.isEmpty(keyword)) {
							circleItem.iSearchModeDes = false;
						} else {
							circleItem.iSearchModeDes = true;
							circleItem.iStartIndexDes = circleItem.iDescription.toLowerCase().indexOf(keyword.toLowerCase());
							if (circleItem.iStartIndexDes < 0) {
								circleItem.iStartIndexDes = 0;
							} else {
								circleItem.iEndIndexDes = circleItem.iStartIndexDes + keyword.length();
							}
						}
						circleItem.iImage = circleJson.getString("image");
						circleItem.iBookFriendsCount = circleJson.getInt("bookFriendsCount");
						circleItem.iCreateTime = circleJson.getLong("createTime");
						circleItem.iRemark = circleJson.getString("remark");
						circleItem.iRank = circleJson.optString("rank", "0");
						circleItem.iStyle = 0;
						circles.add(circleItem);
					}
					if (this.listener != null) {
						// The offset passed on is the string the request stored under "Offset".
						this.listener.OnNewDataArrived(msgId, 0, circles, offset);
					}
					return 0;
				}
			} catch (Exception e) {
			}
		}

		return -1;
	}

	/**
	 * Handles code 570 from getCircleList; the offset background is passed back with the circles.
	 */
	public int parseCircleList(int msgId, String data, Object obj) {
		if (data != null && data.length() > 0) {
			try {
				JsonObject2 json = new JsonObject2(data);
				JsonArrayWrapper circlesJson = json.getArray("circles");
				if (circlesJson != null && circlesJson.length() > 0) {
					List result = new ArrayList();
					for (int i = 0; i < circlesJson.length(); ++i) {
						JsonObject2 circleJson = circlesJson.getObject(i);
						BookCircleItem circleItem = new BookCircleItem();
						circleItem.iId = circleJson.getInt("id");
						circleItem.iUserId = circleJson.getLong("userId");
						circleItem.iProductId = circleJson.getInt("productId");
						circleItem.iTitle = circleJson.getString("title");
						circleItem.iDescription = circleJson.getString("description");
						circleItem.iImage = circleJson.getString("image");
						circleItem.iBookFriendsCount = circleJson.getInt("bookFriendsCount");
						circleItem.iCreateTime = circleJson.getLong("createTime");
						circleItem.iRemark = circleJson.getString("remark");
						circleItem.iRank = circleJson.optString("rank", "0");
						circleItem.iStyle = 0;
						result.add(circleItem);
					}
					if (this.listener != null) {
						this.listener.OnNewDataArrived(msgId, 0, result, obj);
					}
					return 0;
				}
			} catch (Exception e) {
			}
		}

		return -1;
	}

	/**
	 * Handles code 585 from requestVideoAward. The status is the reply's code, -1 when missing,
	 * and data.msg is required.
	 */
	public int parseMessageResult(int msgId, String data) {
		if (data == null || data.length() == 0) {
			return -1;
		}
		int result;
		try {
			JsonObject2 json = new JsonObject2(data);
			JsonObject2 dataJson = json.getObject("data");
			int status = json.optInt("code", -1);
			String msg = dataJson.getString("msg");
			if (this.listener != null) {
				this.listener.OnNewDataArrived(msgId, status, msg);
			}
			result = 0;
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}

	/**
	 * Handles code 584 from checkVideoAward. Title, description and award_count are read only when
	 * canAward is true; otherwise they stay null, null and 0.
	 */
	public int parseAwardInfo(int msgId, String data) {
		if (data == null || data.length() == 0) {
			return -1;
		}
		int result;
		try {
			JsonObject2 json = new JsonObject2(data);
			JsonObject2 signObj = json.getObject("data");
			int status = json.optInt("code", -1);
			boolean canAward = signObj.optBoolean("canAward", false);
			String title = null;
			String des = null;
			int value = 0;
			if (canAward) {
				title = signObj.optString("title", "");
				des = signObj.optString("desc", "");
				value = signObj.getInt("award_count");
			}
			if (this.listener != null) {
				this.listener.OnNewDataArrived(msgId, status, canAward, title, des, value);
			}
			result = 0;
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}

	/**
	 * Handles code 443 like parseMessageResult.
	 */
	public int parseCheckResult(int msgId, String data) {
		if (data == null || data.length() == 0) {
			return -1;
		}
		int result;
		try {
			JsonObject2 json = new JsonObject2(data);
			JsonObject2 dataJson = json.getObject("data");
			int status = json.optInt("code", -1);
			String msg = dataJson.getString("msg");
			if (this.listener != null) {
				this.listener.OnNewDataArrived(msgId, status, msg);
			}
			result = 0;
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}

	/**
	 * Sends code 210; the reply's first row and version are delivered.
	 */
	public void reportReadOver(int verCode,final DataArrivalListener listener) {
		requestCode = 210;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.bookstore.example");
		builder.append("/books/read/over?verCode=").append(verCode);
		HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this));
	}
	/**
	 * Uses code 545 through getFreeSubjectWithCode.
	 */
	public void fetchUserInfo(long userId,final DataArrivalListener listener){
		getFreeSubjectWithCode(userId,545,listener);
	}
	/**
	 * Sends code 549 with the product id and the stored city, URL-encoded.
	 */
	public void fetchProductSetup(final DataArrivalListener listener){
		StringBuilder builder = new StringBuilder("http://api.bookstore.example");
		requestCode = 549;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		String city = Config.GetString("local_city", "");
		builder.append("/product_h5_setup/config?");
		builder.append("pid=" + MyApplication.httpPort);
		builder.append("&isClient=1");
		builder.append("&city=")
		.append(URLEncoder.encode(city));
		HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this));
	}
	/**
	 * Handles code 569 from requestTaskCenterAward. The status is the reply's code, -1 when
	 * missing, and data.msg is required.
	 */
	public int parseSimpleResult(int reqCode,String str){
		int ret = 0;
		if(str!=null && str.length()>0){
			try{
				JsonObject2 json = new JsonObject2(str);
				JsonObject2 dataJson = json.getObject("data");				
				int code = json.optInt("code", -1);	
				String msg = dataJson.getString("msg");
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
	/**
	 * Sends code 577; a guest is sent with user id -1.
	 */
	public void focusCircle(int circleId,final DataArrivalListener listener){		
		requestCode = 577;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		long userId = InforSyn.getInstance().isLogin(MyApplication.getInstance())?InforSyn.getInstance().getUser().getUserId():-1L;		
		StringBuilder builder = new StringBuilder("http://api.bookstore.example/circle/focus?userId="+userId+"&circleId="+circleId);		
		HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this),false);
	}
	/**
	 * Sends code 551; only a true success reaches the listener.
	 */
	public void requestZeroYuanInvite(long userId,final DataArrivalListener listener){
		requestCode = 551;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		String param = "/userInvitation/zeroYuanToBuy?inviterId="+userId+"&actionType=1";
		HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				"http://api.bookstore.example"+param, HttpMethod.METHOD_GET, this));
	}
	/**
	 * Sends code 568; the task list is parsed by parseTaskList.
	 */
	public void fetchScoreTasks(final DataArrivalListener listener){
		requestCode = 568;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		String param = "/score_task/list?userId="+InforSyn.getInstance().getUser().getUserId()+"&product="+MyApplication.httpPort;
		HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				"http://www.rewardtasks.example/rpads"+param, HttpMethod.METHOD_GET, this));
	}
	/**
	 * Handles code 561 from requestExtraAdsAward. A positive score is added to
	 * BookStoreTabFragment.sReadState, so 10 plus a score of 5 gives 15; the listener gets the
	 * code and msg.
	 */
	public int parseScoreTask(int reqCode,String str){
		int ret = 0;
		if(str!=null && str.length()>0){
			try{
				JsonObject2 json = new JsonObject2(str);
				JsonObject2 dataJson = json.getObject("data");				
				int code = json.optInt("code", -1);	
				String msg = dataJson.getString("msg");
				int score = dataJson.getInt("score");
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
	/**
	 * Sends code 438; the activity id is the Long background used as parent id.
	 */
	public void fetchActivityList(long activityId,final DataArrivalListener listener){
		requestCode = 438;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.bookstore.example");
		builder.append("/books/activity_list?activityId=").append(activityId);			
		HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this,activityId),false);
	}
	/**
	 * Sends code 584; the reply is parsed by parseAwardInfo.
	 */
	public void checkVideoAward(final DataArrivalListener listener) {
		requestCode = 584;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		StringBuilder builder = new StringBuilder("http://www.rewardtasks.example/rpads");
		builder.append("/score_task/videoCanAward?");
		builder.append("userId="+ InforSyn.getInstance().getUser().getUserId());
		builder.append("&projectId="+Config.GetInt("hascoin", -1));
		try{
			HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this));
		}catch(Exception e){e.printStackTrace();}		
	}
	/**
	 * Handles code 547 from requestAdsAward. data must hold msg, score, preTask and
	 * not_display_ad_source; missing optional values fall back to defaults. The listener gets ten
	 * values, the raw reply last.
	 */
	public int parseRewardTask(int reqCode,String str){
		int ret = 0;
		if(str!=null && str.length()>0){
			try{
				JsonObject2 json = new JsonObject2(str);
				JsonObject2 dataJson = json.getObject("data");				
				int code = json.optInt("code", -1);	
				String msg = dataJson.getString("msg");				
				String scoreMsg = dataJson.getString("score");
				String pretask = dataJson.getString("preTask");
				// An empty preTask is passed on as null.
				if(TextUtils.isEmpty(pretask)){
					pretask = null;
				}
				try{
					// Extra reward values are stored only when that object is present, and their
					// errors do not stop the parse.
					if(dataJson.has("extra_reward_opportunity")){
						JsonObject2 extraRewardObj = dataJson.optObject("extra_reward_opportunity");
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
				// The default reward title and description depend on the stored monitor mode;
				// server values override them.
				int monitor = Config.GetInt("monitor_mode",0);
				if(monitor==1){
					Config.PutString("reward_title", dataJson.optString("title","浏览并参与页面中广告${time}秒以上"));
					Config.PutString("reward_desc", dataJson.optString("desc","继续免费读小说"));
				}else{
					Config.PutString("reward_title", dataJson.optString("title","免费看小说赚零钱"));
					Config.PutString("reward_desc", dataJson.optString("desc","广告贡献点不足/点击参与广告可赚贡献点"));
				}
				// Failure texts are stored only when the reply has a non-empty fail_title.
				if(!TextUtils.isEmpty(dataJson.optString("fail_title"))){
					Config.PutString("reward_fail_title", dataJson.optString("fail_title","参与广告未满足要求，请重试"));
					Config.PutString("reward_fail_desc", dataJson.optString("fail_desc","开启失败"));
				}
				int hasContinue = dataJson.optInt("continueRead",1);
				JsonArrayWrapper sources = dataJson.getArray("not_display_ad_source");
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
	/**
	 * Sends code 566; the reply is parsed by parseMultiValue.
	 */
	public void reportShare(final DataArrivalListener listener){
		requestCode = 566;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.novelshare.example/userSvipTaskLog/gzmShareReport");		
		HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this),false);
	}
	/**
	 * Sends code 579 as a POST; the upload URL, key and token come back.
	 */
	public void uploadCircleIcon(final DataArrivalListener listener){
		requestCode = 579;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);		
		StringBuilder builder = new StringBuilder("http://api.bookstore.example");
		builder.append("/personal/user_circle_icon_upload");
		HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_POST, this),false);
	}
	/**
	 * Sends code 578; guests, or any failure to read the user, use the local user id or -1.
	 */
	public void fetchFocusList(final DataArrivalListener listener){
		requestCode = 578;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		long userId = -1;
		try{
			userId = InforSyn.getInstance().getUser().getUserId();
			if(!InforSyn.getInstance().isLogin(MyApplication.getInstance())){
				userId = DisplayUtils.getLocalUserId();
			}
		}catch(Exception e){}
		StringBuilder builder = new StringBuilder("http://api.bookstore.example/circle/focus_list?userId="+userId+"&offset=0&count=10");		
		HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this),false);
	}
	/**
	 * Sends code 539; the reply is also cached to a file for loadBookshelfNav.
	 */
	public void fetchBookshelfNav(final DataArrivalListener listener) {
		requestCode = 539;
		callbacks.remove(requestCode);
		callbacks.put(requestCode, listener);
		StringBuilder builder = new StringBuilder();
		builder.append("http://api.bookstore.example");
		builder.append("/books/bookshelf_nav");			
		HttpManager.getInstance().addRequest(new HttpRequest(requestCode,
				builder.toString(), HttpMethod.METHOD_GET, this),false);
	}
	/**
	 * Takes the listener for this task out of callbacks, so a second completion with the same id
	 * finds none. A non-200 status goes to the listener with the background and no parsing; a 200
	 * goes to the parser chosen by task id.
	 */
	@Override
	public void onComplete(int taskId, int errorCode, Object result,Object background) {

		listener = callbacks.remove(taskId);
		if(listener ==null){
			Logger.log("Invalid request: " + taskId);
			// A reply for code 301 without a listener cancels every pending request.
			if (taskId == 301) {
				HttpManager.getInstance().cancelAll();
			}
		}else{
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
				boolean extended = taskId == 32 || taskId == 8 || taskId == 31;
				ret = dispatchResponse(taskId, (String) result, background, extended);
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
				ret = parseSearchResult(taskId, (String) result);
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
				ret = parseBookSimpleList(taskId, (String) result);
				break;
			case 20:
				ret = cacheCategoryPrice(taskId, (String) result, background);
				break;
			case 25:
				ret = cacheSubscribeState(taskId, (String) result, background);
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
				ret = parseLoginConfig(taskId, (String) result);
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
				// Codes 422 and 423 are reported as 421.
				ret = parseCategories(421, (String) result, background);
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
				ret = parseCheckResult(taskId, (String)result);
				break;
			case 511:
			case 510:
			case 509:
				// Codes 509 and 511 are reported as 510.
				ret = parseAlbumPage(510, (String)result, background);
				break;
			case 530:
				ret = parseCmccBoardItem(taskId, (String)result, background);
				break;
			case 535:
				ret = parseMonthPackage(taskId, (String)result, background);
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
				ret = parseSubjectAndBook(taskId, (String)result);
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
				ret = parseTaskList(taskId, (String)result);
				break;
			case 569:
				ret = parseSimpleResult(taskId,(String)result);
				break;
			case 570:
				ret = parseCircleList(taskId, (String)result, background);
				break;
			case 571:
				ret = parseCircles(taskId, (String)result, background);
				break;
			case 572:
				ret = parseCircleSearch(taskId, (String)result, background);
				break;
			case 573:
				ret = parseReadRecords(taskId, (String)result, background);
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
				ret = parseAwardInfo(taskId, (String)result);
				break;
			case 585:
				ret = parseMessageResult(taskId, (String)result);
				break;
			default:
				// Codes 50 to 100 are banners reported as 50; codes below -100 are store tab
				// pages. Any other unlisted code leaves ret at 0 and the listener gets no call.
				if (taskId >= 50 && taskId <= 100) {
					ret = parseBanners(50, (String) result);
				}else if(taskId < -100){
					ret = parseSubjects(taskId, (String) result, background);
				}
				break;
			}
			// A non-zero result, such as -1 or Integer.MIN_VALUE, is sent as the status with null
			// data and the background, so parsers that return Integer.MIN_VALUE rely on this call
			// to report an empty page.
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
