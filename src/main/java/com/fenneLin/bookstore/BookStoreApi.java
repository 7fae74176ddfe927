/*
 * Bookstore network client that turns server responses into bookstore data for the screens that
 * asked for it. Each request method registers its DataArrivalListener in pendingListeners under a
 * fixed request id, builds a URL and queues an HttpRequest with this object as the callback. When
 * HttpManager calls onComplete, the listener is taken out of the map and kept in the listener
 * field, and a switch on the id picks the parser for the body. Each parser builds BookMeta or
 * DataMeta objects, reports them through OnNewDataArrived with code 0, or returns a nonzero code
 * that onComplete forwards. Paging offsets live in static holder classes and two offset maps, and
 * payment prompts live in the static RechargeInfo fields, which a request fills before sending and
 * its response fills on parsing.
 */
package com.fenneLin.bookstore;

import android.text.TextUtils;
import android.util.Xml;

import com.fenneLin.application.MyApplication;
import com.fenneLin.config.Config;
import com.fenneLin.config.DataMeta;
import com.fenneLin.effects.VipManager;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.UrlCodec;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.utils.CryptoUtils;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.Logger;
import com.fenneLin.views.BannerAddView;
import common.app.core.content.markup.parser.TextExtractor;
import common.base.util.strings.StringUtils;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Serves as the HttpCallback for every request it issues. The listener field and textBuffer belong
 * to the instance, but RechargeInfo and the offset holder classes are static, so their values
 * outlive releaseInstance and a new instance.
 */
public class BookStoreApi implements HttpCallback
{
	/**
	 * Created on the first getInstance call and set back to null by releaseInstance.
	 */
	private static BookStoreApi instance = null;
	/**
	 * Holds one listener per request id. Re-registering an id replaces the earlier listener, so
	 * only the newest caller of that kind is answered. onComplete removes the entry before
	 * parsing, so a second completion for the same id finds nothing and is only logged.
	 */
	private HashMap<Integer, DataArrivalListener> pendingListeners = new HashMap<Integer, DataArrivalListener>();
	/**
	 * Last offset returned by parseCategoryBookList, keyed by the Integer that request carried as
	 * userData.
	 */
	KeyedOffsetCache categoryOffsets = new KeyedOffsetCache();
	/**
	 * Last offset returned by parseTypedBookList, keyed by the Integer that request carried as
	 * userData.
	 */
	OffsetCache typeOffsets = new OffsetCache();

	/**
	 * Wraps a map from an integer key to the offset the server reported in its last page.
	 */
	public static class OffsetCache
	{
		public Map<Integer, Integer> offsets;
		
		public OffsetCache()
		{
			offsets = new HashMap<Integer, Integer>();
		}
	}
	
	/**
	 * Has the same shape as OffsetCache and is used for the category offsets.
	 */
	public static class KeyedOffsetCache
	{
		public Map<Integer, Integer> offsets;
		
		public KeyedOffsetCache()
		{
			offsets = new HashMap<Integer, Integer>();
		}
	}
	
	/**
	 * Shared payment-prompt state. requestChapterContent and requestCategoryByPath write into it
	 * before sending. parseChapterOrRecharge and parseUrlOrRecharge overwrite the prompt fields
	 * when the server refuses content, and the UI reads them after receiving an Integer.MAX_VALUE
	 * or Integer.MAX_VALUE - 1 code. A field that a response does not set keeps the value from an
	 * earlier response.
	 */
	public static class RechargeInfo
	{
		/**
		 * Read by requestBanner as the path of its next request, so a prompt that set it must come
		 * first.
		 */
		public static String orderUrl = "";
		public static String rechargeUrl = "";
		public static String button1Text = "";
		public static String button2Text = "";
		public static String message = "";
		public static String rechargeTip = "";
		public static double price = 0;
		public static double balance = 0;
		public static String priceText = "";
		public static String balanceText = "";
		public static String batchOrderUrl = "";
		/**
		 * Set by requestChapterContent together with bookId and chapterName so a later prompt can
		 * refer to the chapter that was refused.
		 */
		public static int chapterId = 0;
		public static long bookId = 0;
		public static BookMeta.AdBannerInfo banner = null;//广告配置
		/**
		 * Set to 1, 2 or 3 to match the refusal code branch taken in parseChapterOrRecharge.
		 */
		public static int resultType = 0;
		public static String chapterName = "";
	}

	/**
	 * Paging offset for category book lists. The three category parsers write it from the
	 * response, and requestCategoryBooks reads it or resets it to zero when refreshing.
	 */
	public static class CategoryBooksOffset
	{
		public static int offset = 0;
		public static void reset()
		{
			offset = 0;
		}
	}

	/**
	 * Written by parseBookListWithOffset from the response's offset field.
	 */
	public static class BookListOffset
	{
		public static int offset = 0;
	}
	
	/**
	 * Offset for search paging. requestMixQuery reads it or zeroes it, and parseSearchResults
	 * stores the server's value.
	 */
	public static class MixQueryOffset
	{
		public static int offset = 0;
	}
	
	/**
	 * Offset for author queries. requestBooksByAuthor reads it or zeroes it, and
	 * parseOffsetSimpleBooks stores the server's value.
	 */
	public static class AuthorQueryOffset
	{
		public static int offset = 0;
	}
	
	/**
	 * Written by parseAlbums with the offset of the last album page.
	 */
	public static class AlbumOffset
	{
		public static int offset = 0;
	}
	
	/**
	 * Sent as userData with a chapter list request so that parseBookDetailWithChapters knows which
	 * page it received. page is 1-based, and flag carries the reverse argument back to the
	 * listener.
	 */
	class PageParams
	{
		int page;
		boolean flag; 
		
		PageParams(boolean flag, int page)
		{
			this.flag = flag;
			this.page = page;
		}
	}

	/**
	 * Built by parseBatchOrderPlans. plans stays null when the server sends no plans or an empty
	 * array.
	 */
	public static class BatchOrderSummary
	{
		public double balance;
		public String balanceText;
		public List<BatchOrderPlan> plans;
	}
	
	/**
	 * One purchasable bundle. priceTextTitle falls back to a fixed label when the server leaves it
	 * out.
	 */
	public static class BatchOrderPlan
	{
		public String url;
		public double price;
		public String priceText;
		public String discountText;
		public String priceTextTitle;
		public String planText;
		public String description;
	}

	/**
	 * Overwritten by each request method before it registers its listener, so it holds the id of
	 * the most recent request.
	 */
	private int requestId;
	/**
	 * Set by onComplete from pendingListeners before any parser runs. Every parser reports through
	 * this field rather than through a parameter.
	 */
	private DataArrivalListener listener = null;
	private int pageSize;
	private int defaultCount;
	/**
	 * Reused for each chapter text by parseChapterOrRecharge and parseChapterXml. The same
	 * StringBuilder is handed to the listener, so the next chapter parse clears and refills text a
	 * listener may still hold.
	 */
	private StringBuilder textBuffer = null;

	/**
	 * Chooses paging sizes from screen density. 120 dpi gives 10/10, 160 gives 15/10, 240 gives
	 * 20/12, and any other density gives 20/15. pageSize sets the count for author and category
	 * pages, and defaultCount is used by requestMixQuery when it is asked for zero or fewer
	 * results.
	 */
	public BookStoreApi()
	{
		switch(DisplayUtils.getDensityDpi())
		{
		case 120:
			pageSize = 10;
			defaultCount = 10;
			break;
		case 160:
			pageSize = 15;
			defaultCount = 10;
			break;
		case 240:
			pageSize = 20;
			defaultCount = 12;
			break;
		default:
			pageSize = 20;
			defaultCount = 15;
			break;
		}
	}

	/**
	 * Creates the shared instance on first use.
	 */
	public static BookStoreApi getInstance()
	{
		if (instance == null)
		{
			instance = new BookStoreApi();
		}
		return instance;
	}
	
	/**
	 * Clearing the map makes completions still in flight for the old instance find no listener, so
	 * they are logged and dropped instead of reaching screens.
	 */
	public static void releaseInstance()
	{
		if(instance != null)
		{
			instance.pendingListeners.clear();
			instance  = null;
		}
	}
	
	/**
	 * Progress updates are ignored; only completion matters here.
	 */
	@Override
	public void onUpdate(int taskId, int uid, int updated, Object userData)
	{

	}

	/**
	 * Entry point for every finished request. It pairs the response with its listener by task id,
	 * hands HTTP failures straight through, routes successful bodies to a parser, and reports any
	 * nonzero parser result once at the end.
	 */
	@Override
	public void onComplete(int taskId, int errCode, Object bodyStr, Object userData)
	{
		// Removing first means the id is free for a new request even if parsing then fails. It
		// also means requestChapterList and requestChapterContent accept a new call only after
		// this point.
		this.listener = pendingListeners.remove(taskId);
		if(listener == null)
		{
			Logger.log("Invalid request: " + taskId);
			return;
		}
		// A non-200 status is passed on as the result code with null data, and no parser runs.
		if (errCode != 200)
		{
			listener.OnNewDataArrived(taskId, errCode, null, userData);
			return;
		}
		// A parser returns 0 after it has already reported. A nonzero value is passed to the
		// listener once below; for example, Integer.MIN_VALUE from an empty page arrives as that
		// code with null data.
		int ret = 0;
		boolean flag;
		switch (taskId)
		{
		case 100001:
			ret = parseBookDetail(taskId, (String) bodyStr);
			break;
		case 100002://获取某一页的章节内容
			ret = parseBookDetailWithChapters(taskId, (String) bodyStr,userData);
			break;
		case 100003://下载阅读某一章
		case 100013://下载阅读某一章
		case 100112:
			// The flag is true for 100013 and 100112, and false for 100003. All three are reported
			// under id 100003 by the parser.
			flag = taskId == 100013 || taskId == 100112;
			ret = parseChapterOrRecharge(taskId, (String)bodyStr, userData, flag);
			break;
		case 100004:
			ret = parseCategoryBookList(taskId, (String)bodyStr, userData);
			break;
		case 100005:
			ret = parseBookListPage(taskId, (String)bodyStr);
			break;
		case 100006:
			ret = parseBookListWithOffset(taskId, (String)bodyStr, userData);
			break;
		case 100007:
			ret = parseCategoryTree(taskId, (String)bodyStr);
			break;
		case 100008:
			ret = parseTypedBookList(taskId, (String)bodyStr, userData);
			break;
		case 100009:
			ret = parseCategoryBooks(taskId, (String)bodyStr);
			break;
		case 100010:
			ret = parseCategoryBooksNoExtra(taskId, (String)bodyStr);
			break;
		case 100011:
			ret = parseTypes(taskId, (String)bodyStr);
			break;
		case 100012:
			ret = parseCategoryBooksPage(taskId, (String)bodyStr, userData);
			break;
		case 100014:
			ret = parseUrlOrRecharge(taskId, (String)bodyStr);
			break;
		case 100016:
			ret = parseBalanceValue(taskId, (String)bodyStr);
		    break;
		case 100017:
			ret = parseCompressedText(taskId, (String)bodyStr, userData);
			break;
		case 100018:
			ret = parseTitleInfo(taskId, (String)bodyStr);
			break;
		case 100020://充值
			// The cast unboxes userData into the int payment type that parseTradeNo switches on.
			ret = parseTradeNo(taskId, (String)bodyStr, (Integer)userData);
			break;
		case 100021:
			// Here userData is unboxed into the type value that is echoed back to the listener.
			ret = parseBalanceRecommend(taskId, (String)bodyStr, (Integer)userData);
			break;
		case 100101:
			ret = parseSectionsWithExtra(taskId, (String)bodyStr, userData);
			break;
		case 100102:
			ret = parseRecommendBookIds(taskId, (String)bodyStr, userData);
			break;
		case 100103:
			ret = parseAuthorBooks(taskId, (String)bodyStr);
			break;
		case 100104:
			ret = parseOffsetSimpleBooks(taskId, (String)bodyStr);
			break;
		case 100107:
			ret = parseAlbums(taskId, (String)bodyStr);
			break;
		case 100108:
			ret = parseSearchResults(taskId, (String)bodyStr, userData);
			break;
		case 100109:
			ret = parseChapterXml(taskId, (String)bodyStr, userData);
			break;
		case 100110:
			ret = parseStringField(taskId, (String)bodyStr);
			break;
		case 100111:
			ret = parseBatchOrderPlans(taskId, (String)bodyStr);
			break;
		case 100113:
			ret = parseBookStoreStyles(taskId, (String)bodyStr);
			break;
		case 100114:
			ret = parseStoreStyles(taskId, (String)bodyStr);
			break;
		case 100115:
			ret = parseStrengthMap(taskId, (String)bodyStr);
			break;
		case 100116:
			ret = parseUserBalance(taskId, (String)bodyStr);
			break;
		case 100117:
			ret = parseSimpleResult(taskId, (String)bodyStr, userData);
			break;
		case 100118:
			ret = parseEntryMap(taskId, (String)bodyStr);
			break;
		case 100119:
			ret = parseDownloadFlag(taskId, (String)bodyStr);
			break;
		case 100121:
			ret = parseRedPacketList(taskId, (String)bodyStr, userData);
			break;
		case 100122:
			ret = parseRewardInfo(taskId, (String)bodyStr, userData);
			break;
		case 100123:
			ret = parseAds(taskId, (String)bodyStr);
			break;
		case 100124:
			ret = parseSuccessString(taskId, (String)bodyStr);
			break;
		case 100125:
			ret = parseBalanceCode(taskId, (String)bodyStr);
			break;
		case 100126:
			ret = checkResponseText(taskId, (String)bodyStr);
			break;
		// Ids without a case and outside the banner range, such as 100120 from requestNotOpenBook,
		// leave ret at 0. The listener is then removed without being called.
		default:
			// every id in this range is a banner list and is reported as 100050
			if (taskId >= 100050 && taskId <= 100100)
			{
				ret = parseBannerList(100050, (String)bodyStr);
				taskId = 100050;
			}
			break;
		}
		// Only failure codes are reported here, because parsers that succeeded have already called
		// the listener themselves.
		if (ret != 0 && listener != null)
			listener.OnNewDataArrived(taskId, ret, null, userData);
	}

	/**
	 * Builds a full book detail. Any missing required field (showName, author, desc, wordSize,
	 * clickValue, chapterSize, bigCoverLogo or status) throws, which is caught and turned into -1,
	 * as is a body carrying an "error" key.
	 */
	private int parseBookDetail(int msg, String bodyStr)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if (json.has("error"))
			{
				return -1;
			}			
			BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
			info.bookStore = json.optInt("bookstore", 1);
			info.bookId = json.optLong("bid", 0L);
			// When the server leaves out "id", it falls back to the bid.
			info.id = json.optLong("id", info.bookId);
			info.name = info.bookName = json.getString("showName");
			info.category = json.optString("category");
			info.categoryId = json.optLong("categoryId");
			info.categorySubjectId = json.optLong("categorySubjectId");
			info.author = json.getString("author");
			info.intro = json.getString("desc");
			info.wordCount = json.getString("wordSize");
			// The click count arrives as a string, and a non-numeric value makes the whole detail
			// fail.
			info.clickCount = Long.parseLong(json.getString("clickValue"));
			info.chapterCount = json.getInt("chapterSize");
			// The big cover URL is used for both the small and the normal cover.
			info.smallCoverUrl = info.coverUrl = json.getString("bigCoverLogo");
			info.encryptKey = json.optString("encryptKey");
			info.keywords = json.optString("kw");
			// Collapses each run of ASCII or full-width spaces, semicolons and commas into one
			// space, so "a，b; c" becomes "a b c".
			info.keywords = info.keywords.replaceAll("[ 　;,，；]+", " ");
			info.lastChapterUpdateTime = info.lastUpdateTime = json.optString("lastChapterUpdateTime");
			info.chartId = json.optLong("chartId");
			info.chartName = json.optString("chartName");
			info.fileSize = json.optLong("fileSize");
			info.contentProvider = info.cp = json.optString("cp");
			info.shareInfoAmount = json.optInt("shareInfoAmount");

			info.redPacketAmount = json.optInt("redPacketAmount");
			// The score defaults to 4.0, and any value at or below 0.1 (for example 0.0) is
			// replaced by 4.0.
			info.score = (float) json.optDouble("score", 4.0);
			if (info.score <= 0.1f)
			{
				info.score = 4.0f;
			}
			// Format codes 0 to 4 select a file extension. Any other code, including the -1
			// default, leaves format as the object had it.
			int style = json.optInt("format", -1);
			if(style == 0)
			{
				info.format = "txt";
			}
			else if(style == 1)
			{
				info.format = "epub";
			}
			else if (style == 2)
			{
				info.format = "umd";
			}
			else if (style == 3)
			{
				info.format = "mobi";
			}
			else if (style == 4)
			{
				info.format = "azw";
			}
			// A status of 1 selects one fixed status label, and every other value selects the
			// other.
			int st = json.getInt("status");
			if (st == 1)
			{
				info.status = "完结";
			} 
			else
			{
				info.status = "连载";
			}
			info.price = json.optString("price", "");
			info.orderUrl = json.optString("toOrderUrl", "");
			
			info.bookUrl = json.optString("bookUrl", "");
		
			JsonObject2 syntheticObj = json.optObject("syntheticData");
			if (syntheticObj != null)
			{
				info.syntheticData.sameReaderCount = syntheticObj.optInt("sameReader");
				info.syntheticData.authorCount = syntheticObj.optInt("authorCount");
				info.syntheticData.albumCount = syntheticObj.optInt("albumCount");
				info.syntheticData.commentCount = syntheticObj.optInt("comments");
				info.syntheticData.packageCount = syntheticObj.optInt("packageCount");
				String dids = syntheticObj.optString("packageIds");
				if (StringUtils.isNotEmpty(dids))
				{
					// The package ids arrive comma-separated; the field stays unset when the
					// string is empty.
					info.syntheticData.packageIds = dids.split(",");
				}
				// When "top" is absent it defaults to Integer.MAX_VALUE.
				info.syntheticData.top = syntheticObj.optInt("top", Integer.MAX_VALUE);
			}
			JsonObject2 shareJsonObj = json.optObject("shareInfo");
			if(shareJsonObj != null)
			{
				info.shareInfo.shareContent = shareJsonObj.optString("shareContent");
				info.shareInfo.shareSubtitle = shareJsonObj.optString("shareSubtitle");
				info.shareInfo.shareTitle = shareJsonObj.optString("shareTitle");
				info.shareInfo.rewardName = shareJsonObj.optString("rewardName");
				info.shareInfo.rewardType = shareJsonObj.optInt("rewardType");
			}
			{
				// recommendStyles is always a fresh list, possibly empty. Each element of "list"
				// adds the styles of its "items" array, so an element without "items" throws and
				// fails the whole detail.
				info.recommendStyles = new ArrayList<>();
				JsonArrayWrapper listArray = json.optArray("list");
				if (listArray != null)
				{
					for (int i = 0, len = listArray.length(); i < len; i++)
					{
						JsonObject2 obj = listArray.getObject(i);
						BookStoreDataHandler.parseStyles(obj.getArray("items"), info.recommendStyles, 49, 0L, 11, 0, 0);
					}
					// mark the first and the last style
					if(info.recommendStyles.size() > 1) 
					{
						info.recommendStyles.get(0).edgeFlag = 1;
						info.recommendStyles.get(info.recommendStyles.size() -1).edgeFlag = 1;
					}
				}
			}
			{
				// bookCircles is assigned only when the array exists. Each circle gets style 1,
				// and its rank defaults to the string "0".
				JsonArrayWrapper circleArray = json.optArray("bookFriendsCircles");
				if(circleArray != null)
				{
					List<BookCircleItem> circles = new ArrayList<BookCircleItem>();
					for (int i = 0, len = circleArray.length(); i < len; i++)
					{
						JsonObject2 co = circleArray.getObject(i);
						BookCircleItem item = new BookCircleItem();
						item.iId = co.optInt("id");
						item.iUserId = co.optLong("userId");
						item.iProductId = co.optInt("productId");
						item.iTitle = co.optString("title");
						item.iDescription = co.optString("description");
						item.iImage = co.optString("image");
						item.iBookFriendsCount = co.optInt("bookFriendsCount");
						item.iCreateTime = co.optLong("createTime");
						item.iRemark = co.optString("remark");
						item.iRank = co.optString("rank", "0");
						item.iStyle = 1;
						circles.add(item);
					}	
					info.bookCircles = circles;
				}
			}
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, info);
			return 0;
		} catch (Exception e)
		{
		}
		return -1;
	}

	/**
	 * Parses one page of books for a category. A count of zero or less returns Integer.MIN_VALUE
	 * to mark the end of the list, and a missing or empty books array returns -1.
	 */
	private int parseCategoryBookList(int msg, String bodyStr,
			Object userData)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int count = json.getInt("count");
			if (count <= 0)
			{
				return Integer.MIN_VALUE;
			}
			int offset = json.getInt("offset");
			JsonArrayWrapper bookArray = json.optArray("books");
			if (bookArray == null || bookArray.length() <= 0)
			{
				return -1;
			}
			// count only sizes the list; the loop follows the actual array length.
			List<BookMeta.MYdxBookDetailInfo> books = new ArrayList<BookMeta.MYdxBookDetailInfo>(
					count);
			for (int i = 0, len = bookArray.length(); i < len; i++)
			{
				BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
				JsonObject2 bookObj = bookArray.getObject(i);
				info.bookId = bookObj.getLong("bid");
				info.id = bookObj.optLong("id", info.bookId);
				info.name = bookObj.getString("name");
				info.author = bookObj.getString("author");
				info.smallCoverUrl = bookObj.optString("smallCoverLogo");
				info.bigCoverUrl = bookObj.optString("bigCoverLogo");
				info.intro = bookObj.getString("introduction");
				info.status = bookObj.getString("status");
				info.clickCount = bookObj.getLong("click_count");
				info.chapterCount = bookObj.getInt("current_chapter");
				info.category = bookObj.optString("category");
				info.wordCount = bookObj.optString("word_count");
				info.subTitle = bookObj.optString("sub_title");
				info.bookStore = bookObj.optInt("bookstore", 3);
				books.add(info);
			}
			// userData must be the Integer category key. The offset is stored before reporting, so
			// the listener can already read it.
			categoryOffsets.offsets.put((Integer)userData, offset);
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, books, userData);
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Delegates to the static navigation parser and reports its list with no extra data.
	 */
	private int parseBookListPage(int msg, String bodyStr)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		List<BookMeta.NavigationItem> navs = parseChoiceNavigation(bodyStr, false);
		if (navs == null)
		{
			return -1;
		}
		if (listener != null)
			listener.OnNewDataArrived(msg, 0, navs);
		return 0;
	}

	/**
	 * Static, so other classes can parse a choice-navigation body. It returns null on any parse
	 * error. Each entry needs id, name, count and promotion_words, and its books list stays unset
	 * when bookJsons is missing or empty.
	 */
	public static List<BookMeta.NavigationItem> parseChoiceNavigation(String bodyStr,
			boolean flag)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return null;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			JsonArrayWrapper navigArray = json.getArray("choiceNavigation");
			int size = navigArray.length();
			List<BookMeta.NavigationItem> items = new ArrayList<BookMeta.NavigationItem>(
					size);
			for (int i = 0; i < size; i++)
			{
				BookMeta.NavigationItem item = new BookMeta.NavigationItem();
				JsonObject2 navigObj = navigArray.getObject(i);
				item.id = navigObj.getInt("id");
				item.name = navigObj.getString("name");
				item.count = navigObj.getInt("count");
				item.promotionWords = navigObj.getString("promotion_words");
				item.originPublisher = navigObj.optString("ori_pub");

				JsonArrayWrapper bookArray = navigObj.optArray("bookJsons");
				if (bookArray != null)
				{
					int bookSize = bookArray.length();
					if (bookSize > 0)
					{
						item.books = new ArrayList<>(bookSize);
						for (int j = 0; j < bookSize; j++)
						{
							BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
							JsonObject2 bookObj = bookArray.getObject(j);
							info.bookId = bookObj.getLong("bid");
							info.id = bookObj.optLong("id", info.bookId);
							info.name = bookObj.getString("name");
							info.author = bookObj.getString("author");
							info.smallCoverUrl = bookObj.optString("smallCoverLogo");
							info.bigCoverUrl = bookObj.optString("bigCoverLogo");
							info.intro = bookObj.getString("introduction");
							info.status = bookObj.getString("status");
							info.clickCount = bookObj.getLong("click_count");
							info.chapterCount = bookObj.getInt("current_chapter");
							info.category = bookObj.optString("category");
							info.subTitle = bookObj.optString("sub_title");
							info.bookStore = bookObj.optInt("bookstore", 3);
							item.books.add(info);
						}
					}
				}
				items.add(item);
			}
			return items;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same page format as the category list, but the offset goes to the shared BookListOffset and
	 * userData is only echoed back.
	 */
	private int parseBookListWithOffset(int msg, String bodyStr,
			Object userData)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int count = json.getInt("count");
			if (count <= 0)
			{
				return Integer.MIN_VALUE;
			}
			int offset = json.getInt("offset");
			JsonArrayWrapper bookArray = json.optArray("books");

			if (bookArray == null || bookArray.length() <= 0)
			{
				return -1;
			}
			List<BookMeta.MYdxBookDetailInfo> books = new ArrayList<BookMeta.MYdxBookDetailInfo>(
					count);
			for (int i = 0, len = bookArray.length(); i < len; i++)
			{
				BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
				JsonObject2 bookObj = bookArray.getObject(i);
				info.bookId = bookObj.getLong("bid");
				info.id = bookObj.optLong("id", info.bookId);
				info.name = bookObj.getString("name");
				info.author = bookObj.getString("author");
				info.smallCoverUrl = bookObj.optString("smallCoverLogo");
				info.bigCoverUrl = bookObj.optString("bigCoverLogo");
				info.intro = bookObj.getString("introduction");
				info.status = bookObj.getString("status");
				info.clickCount = bookObj.getLong("click_count");
				info.chapterCount = bookObj.getInt("current_chapter");
				info.category = bookObj.optString("category");
				info.wordCount = bookObj.optString("word_count");
				info.subTitle = bookObj.optString("sub_title");
				info.bookStore = bookObj.optInt("bookstore", 3);
				books.add(info);
			}
			BookListOffset.offset = offset;
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, books, userData);
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Reads a two-level category tree. subCategories stays unset for a category with no
	 * sub_categories or an empty one, and deeper levels are not read. Errors return -1 without
	 * logging.
	 */
	private int parseCategoryTree(int msg, String bodyStr)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			JsonArrayWrapper categoryArray = json.getArray("categories");
			int size = categoryArray.length();
			List<BookMeta.MCategoryInfo> items = new ArrayList<BookMeta.MCategoryInfo>(size);
			for (int i = 0; i < size; i++)
			{
				BookMeta.MCategoryInfo item = new BookMeta.MCategoryInfo();
				JsonObject2 categoryItem = categoryArray.getObject(i);
				item.id = categoryItem.getInt("id");
				item.name = categoryItem.getString("name");
				item.type = categoryItem.getInt("type");

				JsonArrayWrapper subCategoryArray = categoryItem.optArray("sub_categories");
				if (subCategoryArray != null)
				{
					int subSize = subCategoryArray.length();
					if (subSize > 0)
					{
						item.subCategories = new ArrayList<>(subSize);
						for (int j = 0; j < subSize; j++)
						{
							BookMeta.MCategoryInfo subItem = new BookMeta.MCategoryInfo();
							JsonObject2 subObj = subCategoryArray.getObject(j);
							subItem.id = subObj.getInt("id");
							subItem.name = subObj.getString("name");
							subItem.type = subObj.getInt("type");
							item.subCategories.add(subItem);
						}
					}
				}
				items.add(item);
			}
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, items);
			return 0;
		} catch (Exception e)
		{
		}
		return -1;
	}
	
	/**
	 * Same page format again. The offset is stored in typeOffsets under the Integer key given as
	 * userData.
	 */
	private int parseTypedBookList(int msg, String bodyStr,Object userData)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int count = json.getInt("count");
			if (count <= 0)
			{
				return Integer.MIN_VALUE;
			}
			int offset = json.getInt("offset");
			JsonArrayWrapper bookArray = json.optArray("books");
			if (bookArray == null || bookArray.length() <= 0)
			{
				return -1;
			}
			List<BookMeta.MYdxBookDetailInfo> books = new ArrayList<BookMeta.MYdxBookDetailInfo>(
					count);
			for (int i = 0, len = bookArray.length(); i < len; i++)
			{
				BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
				JsonObject2 bookObj = bookArray.getObject(i);
				info.bookId = bookObj.getLong("bid");
				info.id = bookObj.optLong("id", info.bookId);
				info.name = bookObj.getString("name");
				info.author = bookObj.getString("author");
				info.smallCoverUrl = bookObj.optString("smallCoverLogo");
				info.bigCoverUrl = bookObj.optString("bigCoverLogo");
				info.intro = bookObj.getString("introduction");
				info.status = bookObj.getString("status");
				info.clickCount = bookObj.getLong("click_count");
				info.chapterCount = bookObj.getInt("current_chapter");
				info.category = bookObj.optString("category");
				info.wordCount = bookObj.optString("word_count");
				info.subTitle = bookObj.optString("sub_title");
				info.bookStore = bookObj.optInt("bookstore", 3);
				books.add(info);
			}
			typeOffsets.offsets.put((Integer)userData, offset);
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, books, userData);
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	
	/**
	 * Answers requestCategoryBooks. It writes CategoryBooksOffset, which that method sends back as
	 * the next offset, and reports without userData.
	 */
	private int parseCategoryBooks(int msg, String bodyStr)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int count = json.getInt("count");
			if (count <= 0)
			{
				return Integer.MIN_VALUE;
			}
			int offset = json.getInt("offset");
			JsonArrayWrapper bookArray = json.optArray("books");
			if(bookArray == null || bookArray.length() <= 0)
			{
				return -1;
			}
			List<BookMeta.MYdxBookDetailInfo> books = new ArrayList<BookMeta.MYdxBookDetailInfo>(count);
			for(int i = 0, len=bookArray.length(); i < len; i++)
			{
				BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
				JsonObject2 bookObj = bookArray.getObject(i);
				info.bookId = bookObj.getLong("bid");
				info.id = bookObj.optLong("id", info.bookId);
				info.name = bookObj.getString("name");
				info.author = bookObj.getString("author");
				info.smallCoverUrl = bookObj.optString("smallCoverLogo");
				info.bigCoverUrl = bookObj.optString("bigCoverLogo");
				info.intro = bookObj.getString("introduction");
				info.status = bookObj.getString("status");
				info.clickCount = bookObj.getLong("click_count");
				info.chapterCount = bookObj.getInt("current_chapter");
				info.category = bookObj.optString("category");
				info.wordCount = bookObj.optString("word_count");
				info.subTitle = bookObj.optString("sub_title");
				info.bookStore = bookObj.optInt("bookstore", 3);
				books.add(info);
			}
			CategoryBooksOffset.offset = offset;
			if(listener != null)
			listener.OnNewDataArrived(msg, 0, books);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Parses and stores exactly as parseCategoryBooks does, for id 100010.
	 */
	private int parseCategoryBooksNoExtra(int msg, String bodyStr)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int count = json.getInt("count");
			if (count <= 0)
			{
				return Integer.MIN_VALUE;
			}
			int offset = json.getInt("offset");
			JsonArrayWrapper bookArray = json.optArray("books");
			if(bookArray == null || bookArray.length() <= 0)
			{
				return -1;
			}
			List<BookMeta.MYdxBookDetailInfo> books = new ArrayList<BookMeta.MYdxBookDetailInfo>(count);
			for(int i = 0, len=bookArray.length(); i < len; i++)
			{
				BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
				JsonObject2 bookObj = bookArray.getObject(i);
				info.bookId = bookObj.getLong("bid");
				info.id = bookObj.optLong("id", info.bookId);
				info.name = bookObj.getString("name");
				info.author = bookObj.getString("author");
				info.smallCoverUrl = bookObj.optString("smallCoverLogo");
				info.bigCoverUrl = bookObj.optString("bigCoverLogo");
				info.intro = bookObj.getString("introduction");
				info.status = bookObj.getString("status");
				info.clickCount = bookObj.getLong("click_count");
				info.chapterCount = bookObj.getInt("current_chapter");
				info.category = bookObj.optString("category");
				info.wordCount = bookObj.optString("word_count");
				info.subTitle = bookObj.optString("sub_title");
				info.bookStore = bookObj.optInt("bookstore", 3);
				books.add(info);
			}
			CategoryBooksOffset.offset = offset;
			if(listener != null)
			listener.OnNewDataArrived(msg, 0, books);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Parses search results for the keyword that requestMixQuery passed as userData. When count is
	 * absent or zero it returns Integer.MIN_VALUE, but a count with no books array still reports
	 * an empty list. The server's total is passed as the extra argument.
	 */
	private int parseSearchResults(int msg, String bodyStr, Object userData)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int totalCount = json.optInt("total", 0);
			int offset = json.optInt("offset", 0);	
			int count = json.optInt("count", 0);
			if(count <= 0)
			{
				return Integer.MIN_VALUE;
			}
			// The keyword is compared case-insensitively below, so it must not be null.
			String keyword = (String)userData;
			List<BookMeta.MBookSearchItem> books = new ArrayList<BookMeta.MBookSearchItem>();
			JsonArrayWrapper bookArray = json.optArray("books");
			if(bookArray != null && bookArray.length() > 0)
			{
				for(int i = 0, len = bookArray.length(); i < len; i++)
				{
					JsonObject2 bookObj = bookArray.getObject(i);
					BookMeta.MBookSearchItem item = new BookMeta.MBookSearchItem();
					item.bookId = bookObj.getLong("bid");
					item.id = bookObj.optLong("id", item.bookId);
					item.name = bookObj.optString("name","");
					item.subTitle = bookObj.optString("sub_title","");
					item.author = bookObj.optString("author","");
					item.smallCoverUrl = bookObj.optString("smallCoverLogo");
					item.bigCoverUrl = bookObj.optString("bigCoverLogo");
					item.intro = bookObj.getString("introduction");
					item.status = bookObj.getString("status");
					item.bookStore = bookObj.optInt("bookstore", 3);
					JsonArrayWrapper matchTypesArray = bookObj.optArray("match_types");
					item.keywords = bookObj.optString("keywords");
					item.keywords = item.keywords.replaceAll("[ 　;,，；]+", " ");
					item.category = bookObj.optString("category");
					item.categoryId = bookObj.optLong("categoryId");
					item.categorySubjectId = bookObj.optLong("categorySubjectId");
					item.longSubTitle = bookObj.optString("long_sub_title");
					item.itemType = 26;
					// spans for the name, the author and the keywords
					item.matchSpans = new BookMeta.TextSpanInfo[3];
					if(matchTypesArray != null)
					{
						// Each match type fills its own slot: 1 the name, 2 the author, 3 the
						// keywords. Slots with no match type stay null.
						for(int k=0; k<matchTypesArray.length(); k++)
						{
							BookMeta.TextSpanInfo span = new BookMeta.TextSpanInfo();
							span.matchType = matchTypesArray.getInt(k);			
							if(span.matchType == 1)
							{
								// A case-insensitive search for keyword "hob" in name "The Hobbit"
								// gives start 4 and end 7. When the keyword is not found, start
								// becomes 0 and end keeps its default.
								span.start = item.name.toLowerCase().indexOf(keyword.toLowerCase());
								if(span.start <0) span.start = 0;
								else span.end = span.start+keyword.length();
								item.matchSpans[0] = span;
							}
							else if(span.matchType == 2)
							{
								span.start = item.author.toLowerCase().indexOf(keyword.toLowerCase());
								if(span.start <0) span.start = 0;
								else span.end = span.start+keyword.length();
								item.matchSpans[1] = span;
							}
							else if(span.matchType == 3)
							{
								// Matches whole keyword tokens. With keywords "fantasy magic
								// dragon" and keyword "Magic", keywordIndex becomes 1; with no
								// equal token it keeps its default.
								String[] splits = item.keywords.split("\\s+");
								for(int l=0; l<splits.length; l++)
								{
									if(splits[l].toLowerCase().equalsIgnoreCase(keyword.toLowerCase()))
									{
										span.keywordIndex = l; 
										break;
									}
								}
								item.matchSpans[2] = span;
							}
						  }
						}
					books.add(item);
				}
			}
			// The offset is stored even when the page held no books.
			MixQueryOffset.offset = offset;
			if(listener!= null)
			listener.OnNewDataArrived(msg, 0, books, totalCount);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * The body is a bare JSON array of styles that parseStyles expands with fixed arguments. The
	 * listener receives an empty string as the extra argument.
	 */
	private int parseBookStoreStyles(int msg, String bodyStr)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			List<BookMeta.MBookStoreStyle> styles = new ArrayList<BookMeta.MBookStoreStyle>();
			JsonArrayWrapper styleArray = new JsonArrayWrapper(bodyStr);
			if (styleArray != null)
			{
				BookStoreDataHandler.parseStyles(styleArray, styles, 49, 0L, 11, 0, 0);
				// Edge flags are set only with two or more styles, so a single style stays
				// unmarked.
				if(styles.size() > 1) 
				{
					styles.get(0).edgeFlag = 1;
					styles.get(styles.size() -1).edgeFlag = 1;
				}
			}
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, styles, "");
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Same page format as parseCategoryBooks and the same shared offset, but userData is passed
	 * through to the listener.
	 */
	private int parseCategoryBooksPage(int msg, String bodyStr, Object userData)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int count = json.getInt("count");
			if(count <= 0)
			{
				return Integer.MIN_VALUE;
			}
			int offset = json.getInt("offset");
			JsonArrayWrapper bookArray = json.optArray("books");
			if(bookArray == null || bookArray.length() <= 0)
			{
				return -1;
			}
			List<BookMeta.MYdxBookDetailInfo> books = new ArrayList<BookMeta.MYdxBookDetailInfo>(count);
			for(int i = 0, len=bookArray.length(); i < len; i++)
			{
				BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
				JsonObject2 bookObj = bookArray.getObject(i);
				info.bookId = bookObj.getLong("bid");
				info.id = bookObj.optLong("id", info.bookId);
				info.name = bookObj.getString("name");
				info.author = bookObj.getString("author");
				info.smallCoverUrl = bookObj.optString("smallCoverLogo");
				info.bigCoverUrl = bookObj.optString("bigCoverLogo");
				info.intro = bookObj.getString("introduction");
				info.status = bookObj.getString("status");
				info.clickCount = bookObj.getLong("click_count");
				info.chapterCount = bookObj.getInt("current_chapter");
				info.category = bookObj.optString("category");
				info.wordCount = bookObj.optString("word_count");
				info.subTitle = bookObj.optString("sub_title");
				info.bookStore = bookObj.optInt("bookstore", 3);
				books.add(info);
			}
			CategoryBooksOffset.offset = offset;
			if(listener != null)
				listener.OnNewDataArrived(msg, 0, books, userData);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Builds a flat list of id, name and type; any missing field fails the whole list.
	 */
	private int parseTypes(int msg, String bodyStr)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			JsonArrayWrapper typeArray = json.getArray("types");
			int size = typeArray.length();
			List<BookMeta.MBookTypeInfo> items = new ArrayList<BookMeta.MBookTypeInfo>(size);
			for (int i = 0; i < size; i++)
			{
				BookMeta.MBookTypeInfo item = new BookMeta.MBookTypeInfo();
				JsonObject2 typeItem = typeArray.getObject(i);
				item.id = typeItem.getInt("id");
				item.name = typeItem.getString("name");
				item.type = typeItem.getInt("type");
				items.add(item);
			}
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, items);
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Answers requestChapterList. The page number in PageParams is turned into the index of the
	 * first chapter on the page, the chapter entries are parsed, and the listener receives the
	 * reverse flag and that offset.
	 */
	private int parseBookDetailWithChapters(int msg, String bodyStr, Object userData)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if(!json.getBoolean("success"))
			{
				return -1;
			}
			json = json.getObject("data");
			PageParams prm = (PageParams)userData;
			int page = prm.page;
			// Converts the 1-based page number to a chapter index. If the page size were 50, page
			// 3 would give offset 100, and the first entry would get index 100.
			int offset = (page - 1) * Config.BookSec.iBookConentPageSize;
			BookMeta.MYdxBookDetailInfo info = new BookMeta.MYdxBookDetailInfo();
			// Only chapterCount and contents are filled; the other detail fields keep their
			// defaults.
			info.chapterCount = json.getInt("totalCount");
			info.contents = new ArrayList<>();
			if(parseBookContents(offset, json, info.contents)) 
			{
				if (listener != null)
					listener.OnNewDataArrived(msg, 0, info, prm.flag, offset);
				return 0;
			}		
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Appends chapter entries to the caller's list, numbering them from offset. A missing or empty
	 * content array returns true with nothing added. A malformed entry returns false, but entries
	 * added before it stay in the list.
	 */
	public static boolean parseBookContents(int offset, JsonObject2 json, List<BookMeta.MBookContent> content)
	{
		try
		{
			JsonArrayWrapper conArray = json.optArray("content");
			if (conArray != null && conArray.length() > 0)
			{
				for (int i = 0; i < conArray.length(); i++)
				{
					JsonObject2 cObj = conArray.getObject(i);
					BookMeta.MBookContent con = new BookMeta.MBookContent();
					con.index = offset + i;
					con.name = cObj.getString("name");
					con.chapterId = cObj.getInt("id");
					con.url = cObj.optString("url", "");
					// A chapter with fee false gets a fixed free label, and a paid chapter gets an
					// empty label.
					if (!cObj.getBoolean("fee"))
					{
						con.feeLabel = "(免费)";
					} 
					else
					{
						con.feeLabel = "";
					}
					content.add(con);
				}
			}
		} catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Handles chapter downloads (ids 100003, 100013, 100112) and always reports under 100003. On
	 * success it sends the chapter text. On failure, code 1 or 3 fills RechargeInfo and signals a
	 * payment prompt, and code 2 signals Integer.MIN_VALUE. A missing data object returns -2, and
	 * any other code returns -1.
	 */
	private int parseChapterOrRecharge(int msg, String bodyStr,
			Object userData, boolean flag)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int code;
			if (json.getBoolean("success"))
			{
				JsonObject2 objData = json.optObject("data");
				if(objData == null)
				{
					return -2;
				}
				if (textBuffer == null)
				{
					textBuffer = new StringBuilder();
				}
				// Clears the reused buffer so the previous chapter's text does not stay in front.
				textBuffer.setLength(0);
				List<StringBuilder> contents = new ArrayList<StringBuilder>(1);
				String orgContent;
				String returnContent = "";
				// 0: encrypted content, 1: plain content
				int contentType = objData.optInt("contentType", 0);
				orgContent = objData.optString("content", "");
                // With type 0, the chapter name goes on its own line and the content is decrypted
                // with the per-chapter key. Type 1 is used as sent, with no name line. Any other
                // type leaves only the empty string.
                if(contentType == 0)
                {
                    String lName = objData.optString("name", "");
                    if (lName.length() > 0)
                    {
                        textBuffer.append(lName);
                        textBuffer.append('\n');
                    }
                    String lKey = objData.optString("encryptKey");
                    // ISO-8859-1 turns each character into exactly one byte, so the string gives
                    // back the raw bytes to decrypt. The result is decoded with the platform's
                    // default charset.
                    byte[] lContent = CryptoUtils.decrypt(orgContent.getBytes("ISO-8859-1"), CryptoUtils.toKeyBytes(lKey));
					returnContent = new String(lContent);
				}
                else if(contentType == 1)
				{
					returnContent = orgContent;
				}
				textBuffer.append(returnContent);
				contents.add(textBuffer);
				if (listener != null)
					listener.OnNewDataArrived(100003, 0, contents, userData,flag, contentType);
				return 0;
			} else
			{
				code = json.getInt("code");
				if (code == 1)
				{
					json = json.optObject("data");
					// Type 1 or 3 keeps an order URL and reports Integer.MAX_VALUE. Any other type
					// keeps a recharge URL and reports Integer.MAX_VALUE - 1.
					int type = json.getInt("type");
					
					JsonObject2 ad = json.optObject("banner");
                    // The banner is replaced only when the response includes one, so otherwise the
                    // previous banner stays in RechargeInfo.
                    if(ad != null) {
                        BookMeta.AdBannerInfo ai = new BookMeta.AdBannerInfo();
                        JsonArrayWrapper showUrlArray;
                        JsonArrayWrapper clickUrlArray;
                        clickUrlArray = ad.optArray("clickUrl");
                        if (clickUrlArray != null && clickUrlArray.length() > 0) {
                            ai.clickUrls = new String[clickUrlArray.length()];
                            for(int i = 0; i < clickUrlArray.length(); i++)
                            {
                                ai.clickUrls[i] = clickUrlArray.getString(i);
                            }
                        }
                        ai.adPic = ad.optString("adPic");
                        showUrlArray = ad.optArray("showUrl");
                        if(showUrlArray != null && showUrlArray.length() > 0)
                        {
                            ai.showUrls = new String[showUrlArray.length()];
                            for (int i = 0; i < showUrlArray.length(); i++)
                            {
                                ai.showUrls[i] = showUrlArray.getString(i);
                            }
                        }
                        ai.hotActionType = ad.optString("adHotActionType");
                        ai.hotActionParam = ad.optString("adHotActionParam");
                        ai.desc = ad.optString("desc");
                        RechargeInfo.banner = ai;
                    }

					RechargeInfo.button1Text = json.getString("btn1");
					RechargeInfo.button2Text = json.getString("btn2");
					RechargeInfo.message = json.getString("msg");
					RechargeInfo.rechargeTip = json.optString("rechargeTip","");
					RechargeInfo.price = json.optDouble("price",0.0);
					RechargeInfo.priceText = json.optString("priceText", "");
					RechargeInfo.balance = json.optDouble("balance", 0.0);
					RechargeInfo.balanceText = json.optString("balanceText", "");
					RechargeInfo.batchOrderUrl = json.optString("batchOrderUrl", "");
					RechargeInfo.resultType = 1;
					if (type == 1 || type == 3)
					{
						RechargeInfo.orderUrl = json.getString("orderUrl");
						if (listener != null)
							listener.OnNewDataArrived(100003, Integer.MAX_VALUE, null, userData);
					} else
					{
						RechargeInfo.rechargeUrl = json.getString("rechargeUrl");
						if (listener != null)
							listener.OnNewDataArrived(100003, Integer.MAX_VALUE - 1, null, userData);
					}
					return 0;
				} else if (code == 2)
				{
					// Code 2 reads nothing from the body, and only resultType changes.
					RechargeInfo.resultType = 2;
					if (listener != null)
						listener.OnNewDataArrived(100003, Integer.MIN_VALUE, null, userData);
					return 0;
				}
				else if(code == 3)
				{
					// Code 3 fills the same prompt fields as code 1 but always uses the order URL,
					// never touches the banner, and reports Integer.MAX_VALUE.
					json = json.optObject("data");
					RechargeInfo.button1Text = json.getString("btn1");
					RechargeInfo.button2Text = json.getString("btn2");
					RechargeInfo.message = json.getString("msg");
					RechargeInfo.rechargeTip = json.optString("rechargeTip","");
					RechargeInfo.price = json.optDouble("price",0.0);
					RechargeInfo.priceText = json.optString("priceText", "");
					RechargeInfo.balance = json.optDouble("balance", 0.0);
					RechargeInfo.balanceText = json.optString("balanceText", "");
					RechargeInfo.batchOrderUrl = json.optString("batchOrderUrl", "");
					RechargeInfo.orderUrl = json.getString("orderUrl");
					RechargeInfo.resultType = 3;
					if(listener != null)
					listener.OnNewDataArrived(100003, Integer.MAX_VALUE, null, userData);
					return 0;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Reports whether payment is needed, the type given as userData, the balance (0.0 when absent)
	 * and, when a "recommend" object exists, its styles. Without that object the styles argument
	 * is null.
	 */
	private int parseBalanceRecommend(int msg, String bodyStr, int type)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if (!json.getBoolean("success"))
				return -1;
			json = json.getObject("data");
			boolean needPay = json.getBoolean("result");
			double val = json.optDouble("balance", 0.0);
			ArrayList<BookMeta.MBookStoreStyle> styles = null;
			json = json.optObject("recommend");
			if(json != null)
			{
				JsonArrayWrapper arrayItems = null;
				styles = new ArrayList<BookMeta.MBookStoreStyle>();
				int style = json.optInt("style");
				arrayItems = json.optArray("items");
				BookStoreDataHandler.parseStyles(arrayItems, styles, style, 0L, 10, 0, 0);
			}
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, needPay, type, val, styles);
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;

	}
	
	/**
	 * Runs the body's bytes through TextExtractor. If extraction fails, the text stays empty but
	 * the result is still reported as success. The listener gets flag false and content type 0,
	 * the same shape as chapter results.
	 */
	private int parseCompressedText(int msg, String bodyStr, Object userData)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			StringBuilder text = new StringBuilder();
			ByteArrayInputStream is = new ByteArrayInputStream(bodyStr.getBytes());
			TextExtractor te = new TextExtractor();
			if (te.parse(is, true))
			{
				text.append(te.getText());
			}
			is.close();
			List<StringBuilder> contents = new ArrayList<StringBuilder>(1);
			contents.add(text);
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, contents, userData, false, 0);
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reads the chapter from response.chapter_info and reports it under the fixed id 100109. If
	 * the content holds a <contents> element, that element's text replaces the raw content before
	 * markup is stripped. An empty content returns -1 and nothing is reported.
	 */
	private int parseChapterXml(int msg, String bodyStr, Object userData)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr).getObject("response").getObject("chapter_info");
			if (textBuffer == null)
			{
				textBuffer = new StringBuilder();
			}
			// Shares the reused buffer with parseChapterOrRecharge, so it must be cleared here as
			// well.
			textBuffer.setLength(0);
			List<StringBuilder> contents = new ArrayList<StringBuilder>(1);
			String chapterName = json.optString("chapter_name", "");
			if (chapterName.length() > 0)
			{
				textBuffer.append(chapterName);
				textBuffer.append('\n');
			}
			String content = json.optString("content");
			ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			String xmlContents = "";
			// use the text of the first <contents> element when there is one
			for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
			{
				if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("contents"))
				{
					xmlContents = parser.nextText();
					break;
				}
			}
			is.close();
			// When no <contents> element was found, the raw content string goes to the text
			// extractor instead.
			if (!StringUtils.isEmpty(xmlContents))
			{
				content = xmlContents;
			}
			if (StringUtils.isNotEmpty(content))
			{
				ByteArrayInputStream textIs = new ByteArrayInputStream(content.getBytes());
				TextExtractor te = new TextExtractor();
				if (te.parse(textIs, true))
				{
					textBuffer.append(te.getText());
				}
				textIs.close();
				contents.add(textBuffer);
				if (listener != null)
					listener.OnNewDataArrived(100109, 0, contents, userData);
				return 0;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Reads the trade number. Payment type 0 adds params as a string, type 4 adds them as an
	 * object, and other types send null as the extra.
	 */
	private int parseTradeNo(int msg, String bodyStr, int type)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if (!json.getBoolean("success"))
				return -1;
			json = json.getObject("data");
			String tradeNo = json.getString("tradeNo");
			
			Object extra = null;
			// A type of 0 or 4 requires "params", and its absence fails the whole response.
			switch (type)
			{
			case 0:
				extra = json.getString("params");
				break;
			case 4:
				extra = json.getObject("params");
				break;
			}
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, tradeNo, type, extra);
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Parses a banner list for any id from 100050 to 100100, always reported as 100050. It reads
	 * at most count entries and no more than the array holds: count 5 with 3 banners gives 3
	 * items. A count of zero or less returns -1.
	 */
	private int parseBannerList(int msg, String bodyStr)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int cnt = json.optInt("count", 0);
			if (cnt <= 0)
			{
				return -1;
			}
			JsonArrayWrapper array = json.getArray("banners");
			List<DataMeta.MRecBanner> items = new ArrayList<DataMeta.MRecBanner>(cnt);
			for (int i = 0; i < cnt && i < array.length(); i++)
			{
				DataMeta.MRecBanner item = new DataMeta.MRecBanner();
				JsonObject2 bObj = array.getObject(i);
				item.iId = bObj.optLong("bid", 0L);
				item.iOrgId = bObj.optLong("id", 0L);
				item.iBannerId = bObj.optLong("bannerId", 0L);
				item.iName = bObj.optString("name");
				// ad_url, ad_type, banner_url and cover_url are required, and one banner without
				// them fails the whole list.
				item.iAdUrl = bObj.getString("ad_url");
				item.iAdType = bObj.getInt("ad_type");
				item.iSubType = bObj.optInt("subType", 0);
				item.iBannerUrl = bObj.getString("banner_url");
				item.iBookCoverUrl = bObj.getString("cover_url");
                                item.iRecDesc = bObj.optString("description");
				item.iRecWord = bObj.optString("words");
				item.iBookStore = bObj.optInt("bookstore", 3);
				items.add(item);
			}
			listener.OnNewDataArrived(msg, 0, items);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Reports an author's books together with the bid, bookstore and author name from the top
	 * level. books is null when the array is missing or empty, and missing numeric fields default
	 * to -1.
	 */
	private int parseAuthorBooks(int msg, String bodyStr)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			long bid = json.optLong("bid",-1l);
			int id = json.optInt("bookstore",0);
			String name = json.optString("author","");
			JsonArrayWrapper array = json.optArray("books");
			ArrayList<BookMeta.MBookSimpleInfo> books = null;
			if(array != null && array.length() > 0)
			{
				books = new ArrayList<BookMeta.MBookSimpleInfo>();
				for(int i = 0, len = array.length(); i < len; i++)
				{
					JsonObject2 bObj = array.getObject(i);
					BookMeta.MBookSimpleInfo info  = new BookMeta.MBookSimpleInfo();
					info.id = bObj.optLong("id", -1l);
					info.bookId = bObj.optLong("bid",-1l);
					info.bookStore = bObj.optInt("bookstore",1);
					info.name = bObj.optString("name","");
					info.author = bObj.optString("author","");
					info.bigCoverUrl = bObj.optString("bigCoverLogo","");
					info.smallCoverUrl = bObj.optString("smallCoverLogo","");
					info.intro = bObj.optString("introduction","");
					info.status = bObj.optString("status","");
					info.clickCount = bObj.optLong("click_count",0l);
					info.category = bObj.optString("category","未知分类");
					books.add(info);
				}
			}
			if(listener != null)
					listener.OnNewDataArrived(msg, 0, books, bid, id, name);
			return 0;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Answers requestBooksByAuthor. A count of zero or less returns Integer.MIN_VALUE. Otherwise
	 * it stores the offset in AuthorQueryOffset, which the next author request sends, and reports
	 * the books, which may be null for an empty array.
	 */
	private int parseOffsetSimpleBooks(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int cnt = json.getInt("count");
			if (cnt <= 0)
			{
				return Integer.MIN_VALUE;
			}
			int offset = json.getInt("offset");
			JsonArrayWrapper array = json.optArray("books");
			List<BookMeta.MBookSimpleInfo> items = null;
			if(array != null && array.length() > 0)
			{
				items = new ArrayList<BookMeta.MBookSimpleInfo>();
				for(int i = 0, len = array.length(); i < len; i++)
				{
					JsonObject2 bObj = array.getObject(i);
					BookMeta.MBookSimpleInfo item = new BookMeta.MBookSimpleInfo();
					item.id = bObj.optLong("id", -1l);
					item.bookId = bObj.optLong("bid", -1l);
					item.bookStore = bObj.optInt("bookstore", 1);
					item.name = bObj.optString("name", "");
					item.author = bObj.optString("author", "");
					item.bigCoverUrl = bObj.optString("bigCoverLogo","");
					item.smallCoverUrl = bObj.optString("smallCoverLogo", "");
					item.intro = bObj.optString("introduction", "");
					item.status = bObj.optString("status", "");
					item.clickCount = bObj.optLong("click_count", 0l);
					item.category = bObj.optString("category","未知分类");
					item.wordCount = bObj.optString("word_count");
					item.subTitle = bObj.optString("sub_title");
					// current_chapter is the one required book field here; without it the page
					// fails.
					item.chapterCount = bObj.getInt("current_chapter");
					items.add(item);
				}
			}
			AuthorQueryOffset.offset = offset;
			if(listener != null)
				listener.OnNewDataArrived(msg, 0, items);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Turns a bare JSON array into tab styles with fixed tab, style and item types. labelId is
	 * reused as targetId, and contentType defaults to -1.
	 */
	private int parseStoreStyles(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			List<BookMeta.MBookStoreStyle> styles = new ArrayList<BookMeta.MBookStoreStyle>();
			JsonArrayWrapper styleArray = new JsonArrayWrapper(bodyStr);
			if(styleArray .length() > 0)
			{
				for(int i = 0, len = styleArray.length(); i < len; i++)
				{
					JsonObject2 json = styleArray.getObject(i);
					BookMeta.MBookStoreStyle style = new BookMeta.MBookStoreStyle();
					style.id = json.optLong("id");
					style.bookStore = json.optInt("bookstore", 1);
					style.name = json.optString("name");
					style.title = style.name;
					style.url = json.optString("url");
					style.labelId = json.optLong("labelId");
					style.contentType = json.optInt("contentType", -1);
					style.tabType = 5;
					style.styleType = 12;
					style.targetId = style.labelId;
					style.itemType = 1;
					styles.add(style);
				}
			}
			if(listener != null)
				listener.OnNewDataArrived(msg, 0, styles);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Reads balance, points and scales, then writes profile flags into Config and VipManager
	 * before reporting. masterUserId is reset to 0 on an empty body, success false, missing data
	 * or missing profile. An exception after parsing starts leaves it unchanged.
	 */
	public int parseUserBalance(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			Config.PutLong("masterUserId", 0L);
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if(!json.getBoolean("success"))
			{
				Config.PutLong("masterUserId", 0L);
				return -1;
			}
			json = json.getObject("data");
			DataMeta.UserBalance userBalance = null;
			JsonObject2 userProfile = null;
			if(json != null)
			{
				userBalance = new DataMeta.UserBalance();
				userBalance.iBalance = json.getDouble("balance");
				userBalance.iPoint = json.getInt("points");
				userBalance.iCodeScale = json.getInt("codeScale");
				userBalance.iGrantScale = json.getInt("grantsScale");
				userProfile = json.optObject("profile");
				if(userProfile != null)
				{
					userBalance.iUserId = userProfile.optString("userId");
					userBalance.iNewScore = userProfile.optInt("newScore");
					Config.PutInt("isCircleMaster", userProfile.optInt("isCircleMaster", 0));
					Config.PutLong("masterUserId", userProfile.optLong("masterUserId", 0L));
					// restDayCount defaults to 0 when the profile leaves it out.
					VipManager.pendingCount = userProfile.optInt("restDayCount", 0);
				}	
				else
				{
					Config.PutLong("masterUserId", 0L);
				}
				// Stored even when it is empty, which replaces any earlier end time.
				Config.PutString("new_user_endtime", json.optString("newUserEndTime"));
			}
			else 
			{
				Config.PutLong("masterUserId", 0L);
			}
			if(listener != null)
				listener.OnNewDataArrived(msg, 0, userBalance);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	
	/**
	 * Accepts only a response code of 0 or 1 and passes it on as the callback code, with a map of
	 * strength, total and amount (each 0 when absent). Any other code, or no code, returns -1.
	 */
	private int parseStrengthMap(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 objJson = new JsonObject2(bodyStr);
			if(objJson.has("code"))
			{
				int code = objJson.getInt("code");
				if(code ==1 || code ==0)
				{
					if(listener != null)
					{
						JsonObject2 json = objJson.getObject("data");
						Map<String,Integer> result = new HashMap<String, Integer>();
						result.put("strength", json.optInt("strength"));
						result.put("total", json.optInt("total"));
						result.put("amount", json.optInt("amount"));
						listener.OnNewDataArrived(msg, code, result);
					}
					return 0;
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Reports only the first entry's name, image and id, and the id falls back to a fixed number
	 * when absent. A missing or empty entries array returns -1.
	 */
	private int parseEntryMap(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
			return -1;
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if(json.has("entries"))
			{
				JsonArrayWrapper array  = json.getArray("entries");
				if(array != null && array.length() > 0 && listener != null)
				{
					json = array.getObject(0);
					Map<String,Object> result = new HashMap<String, Object>();
					result.put("name", json.optString("name"));
					result.put("image", json.optString("image"));
					result.put("id", json.optLong("id", 2104L));
					listener.OnNewDataArrived(msg, 0, result);
					return 0;
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * isDownload defaults to true when the data object leaves it out.
	 */
	private int parseDownloadFlag(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if(!json.getBoolean("success"))
			{
					return -1;
			}
			json = json.getObject("data");
			boolean isDwld = json.optBoolean("isDownload", true);
			if(listener != null)
				listener.OnNewDataArrived(msg, 0,isDwld);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	
	/**
	 * Reports the balance as a double; a missing balance field fails with -1.
	 */
	private int parseBalanceValue(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if(!json.getBoolean("success"))
			{
					return -1;
			}
			json = json.getObject("data");
			double balance = json.getDouble("balance");
			if(listener != null)
				listener.OnNewDataArrived(msg, 0, balance);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	
	/**
	 * Reports the title, subtitle and description, each an empty string when absent.
	 */
	private int parseTitleInfo(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
			return -1;
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if(!json.getBoolean("success"))
				return -1;

			json = json.getObject("data");
			String mainTitle    = json.optString("title","");
			String subTitle     = json.optString("subTitle","");
			String content      = json.optString("description","");

			if(listener != null)
				listener.OnNewDataArrived(msg,0,mainTitle,subTitle,content);

			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return -1;
	}
	
	/**
	 * Parses one album page. An empty albums array returns Integer.MIN_VALUE. Tags are read and
	 * normalized only on the first page (offset 0), and the offset is stored in AlbumOffset.
	 */
	private int parseAlbums(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
			return -1;
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int offset = json.getInt("offset");
			JsonArrayWrapper array = json.getArray("albums");
			int size = array.length();
			if(size <= 0)
				return Integer.MIN_VALUE;
			BookMeta.AlbumPage bookList = new BookMeta.AlbumPage();
			bookList.albums = parseAlbumItems(array, size);
			if(offset == 0)
			{
				String tags = json.optString("tags");
				tags = tags.replaceAll("[ 　;,，；]+", " ");
				bookList.tags = tags;
			}
			AlbumOffset.offset = offset;
			if(listener != null)
				listener.OnNewDataArrived(msg, 0, bookList);
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * Builds album items for the first size entries and URL-decodes the cover and portrait fields
	 * as UTF-8. Tags get the same separator collapsing as book keywords.
	 */
	private List<BookMeta.MCmccBoardItemInfo> parseAlbumItems(JsonArrayWrapper array, int size)
	{
		List<BookMeta.MCmccBoardItemInfo> albums = new ArrayList<BookMeta.MCmccBoardItemInfo>(size);
		for(int i = 0; i < size; i++)
		{
			BookMeta.MCmccBoardItemInfo album = new BookMeta.MCmccBoardItemInfo();
			JsonObject2 obj = array.optObject(i);
			album.id = obj.optInt("id");
			album.title = obj.optString("name");
			album.count = obj.optInt("count");
			album.tags = obj.optString("tags", "");
			album.tags = album.tags.replaceAll("[ 　;,，；]+", " ");
			album.remarks = obj.optString("remarks");
			album.coverUrl = UrlCodec.decode(obj.optString("cover"), "UTF-8");
			album.commentCount = obj.optInt("commentCount");
			album.collectCount = obj.optInt("collectCount");
			album.upVoteCount = obj.optInt("upVoteCount");
			album.voteStatus = obj.optInt("voteStatus");
			album.collectStatus = obj.optInt("collectStatus");
			album.userId = obj.optInt("userId");
			album.username = obj.optString("username");
			album.portrait = UrlCodec.decode(obj.optString("portrait"), "UTF-8");
			album.customPortrait = UrlCodec.decode(obj.optString("customPortrait"), "UTF-8");
			albums.add(album);
		}
		return albums;
	}

	
	/**
	 * Uses optBoolean, so a missing success flag counts as false and returns -1.
	 */
	private int parseStringField(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if(json.optBoolean("success"))
			{
				String result = json.optString("data");
				if(listener != null)
					listener.OnNewDataArrived(msg, 0, result);
				return 0;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Answers requestSynthesizeRecommend. Boolean userData true selects version 2, where the intro
	 * comes from "introduction"; otherwise version 1 uses "long_sub_title". Only the first
	 * section's books are reported, and they may be null when the section has no books array.
	 */
	private int parseRecommendBookIds(int msg, String bodyStr,
			Object userData)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		boolean newVersion = false;
		if(userData != null)
			newVersion = ((Boolean)userData).booleanValue();
		List<BookMeta.NavigationItem> navis = parseRecommendSections(newVersion ? 2 : 1, bodyStr, null);
		if(navis == null || navis.size() <= 0)
		{
			return -1;
		}
		if(listener != null)
			listener.OnNewDataArrived(msg, 0, navis.get(0).books);
		return 0;
	}
	
	/**
	 * Reads the balance and the batch plans. A missing data object throws, which is caught and
	 * returns -1.
	 */
	private int parseBatchOrderPlans(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if(!json.optBoolean("success", false))
				return -1;
			json = json.optObject("data");
			BatchOrderSummary data = new BatchOrderSummary();
			data.balance = json.optDouble("balance", 0.0);
			data.balanceText = json.optString("balanceText", "");

			JsonArrayWrapper array = json.optArray("batchOrderPlans");
			if(array != null && array.length() > 0)
			{
				data.plans = new ArrayList<BatchOrderPlan>();
				for(int i = 0, len = array.length(); i < len; i++)
				{
					json = array.getObject(i);
					BatchOrderPlan packInfo = new BatchOrderPlan();
					packInfo.price = json.optDouble("price", 0.0);
					packInfo.priceText = json.optString("priceText", "");
					packInfo.priceTextTitle = json.optString("priceTextTitle", "打包购买价格");
					packInfo.url = json.optString("url", "");
					packInfo.planText = json.optString("planText","");
					packInfo.discountText = json.optString("discountText","");
					packInfo.description = json.optString("description","");
					data.plans.add(packInfo);
				}
			}
			
			if(listener != null)
				listener.OnNewDataArrived(msg, 0, data);
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Static parser for recommendation sections. Version 0 expects an array of types; versions 1
	 * and 2 expect one object treated as a single section. Returns null on any error, and
	 * otherwise puts the collected type list into subItems[0] when an array is given.
	 */
	public static List<BookMeta.NavigationItem> parseRecommendSections(int version, String bodyStr, Object[] subItems)
	{
		List<BookMeta.NavigationItem> items = null;
		try
		{
			items = new ArrayList<BookMeta.NavigationItem>();
			JsonArrayWrapper typeArray = null;
			JsonArrayWrapper extended = null;
			List<Map<String,Object>> subTypes = null;
			// For [{name:A,id:1,recommends:[S1,S2]},{name:B,id:2,recommends:[S3]}], subTypes
			// becomes [{A,1},{B,2}] and only S1 and S2 become sections. Collection stops at the
			// first type without "recommends".
			if(version == 0)
			{
				typeArray = new JsonArrayWrapper(bodyStr);
				for(int i = 0; i < typeArray.length(); i++)
				{
					JsonObject2 obj = typeArray.getObject(i);
					JsonArrayWrapper recFlag = obj.optArray("recommends");
					if(recFlag == null){
						break;
					}
					String name = obj.optString("name", "");
					int id = obj.optInt("id", 0);
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("name", name);
					map.put("id", id);
					if(subTypes == null)
						subTypes = new ArrayList<Map<String,Object>>();
					subTypes.add(map);
					if(extended == null)
					extended = obj.optArray("recommends");
				}
				// When the first type has no "recommends", extended stays null and the outer array
				// is used as the sections.
				if(extended!= null)
				typeArray = extended;
			}
			else 
			{
				JsonObject2 json = new JsonObject2(bodyStr);
				typeArray = new JsonArrayWrapper();
				typeArray.put(0, json);
			}
			if(typeArray != null)
			{
			for (int i = 0; i < typeArray.length(); i++)
			{
				JsonObject2 objType = typeArray.getObject(i);
				BookMeta.NavigationItem item = new BookMeta.NavigationItem();
				item.name = objType.optString("name","");
				item.id = objType.getInt("id");
				item.style = objType.optInt("style", 0);
				item.promotionWords = objType.optString("recommendWords");
				JsonArrayWrapper bookArray = objType.optArray("books");
				if (bookArray != null)
				{
					{
						item.books = new ArrayList<>();
						for (int j = 0; j < bookArray.length(); j++)
						{
							JsonObject2 obj = bookArray.getObject(j);
							BookMeta.MBookSimpleInfo info = new BookMeta.MBookSimpleInfo();
							// Type 0 entries are books with required bid, name, author, status,
							// click_count and current_chapter. Type 1 entries use id, name,
							// remarks and count, and get categoryId Integer.MAX_VALUE to tell them
							// apart. Other types are added with default fields.
							int type = obj.optInt("type", 0);
							if(type == 0)
							{
								info.bookId = obj.getLong("bid");
								info.id = obj.optLong("id", info.bookId);
								info.name = obj.getString("name");
								info.author = obj.getString("author");
								info.smallCoverUrl = obj.optString("smallCoverLogo");
								info.bigCoverUrl = obj.optString("bigCoverLogo");
								info.status = obj.getString("status");
								info.category = obj.optString("category");
								info.clickCount = obj.getLong("click_count");
								info.chapterCount = obj.getInt("current_chapter");
								info.subTitle = obj.optString("sub_title");
								if(version == 2)
									info.intro = obj.optString("introduction");
								else 
									info.intro = obj.optString("long_sub_title");
								info.bookStore = obj.optInt("bookstore", 3);
							}
							else if(type == 1)
							{
								info.bookId = obj.getInt("id");
								info.name = obj.getString("name");
								info.intro = obj.optString("remarks");
								info.chapterCount = obj.getInt("count");
								info.categoryId = Integer.MAX_VALUE;
							}
							item.books.add(info);
						}
					}
				}
				items.add(item);
			}
			}
			if(subItems != null)
				subItems[0] = subTypes;
		} catch (Exception e)
		{
			e.printStackTrace();
			items = null;
		}
		return items;
	}

	/**
	 * A success flag of false is still handled: it reports Integer.MAX_VALUE with the server's
	 * message and returns 0. On success the listener receives userData, such as the new name from
	 * updateNickname. Both msg and success are required.
	 */
	public int parseSimpleResult(int msg, String bodyStr,Object userData)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 jobj = new JsonObject2(bodyStr);
			String msgStr = jobj.getString("msg");
			boolean success = jobj.getBoolean("success");
			if (!success)
			{
				if (listener != null)
					listener.OnNewDataArrived(msg, Integer.MAX_VALUE, msgStr);
				return 0;
			}
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, userData);
			return 0;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Parses version-0 sections and reports them with the collected type list from subTypes[0],
	 * which is null when no type had recommendations.
	 */
	private int parseSectionsWithExtra(int msg, String bodyStr,Object userData)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		int section = 0;
		if (userData != null)
		{
			section = ((Integer)userData).intValue();
		}
		Object[] subTypes = new Object[1];
		List<BookMeta.NavigationItem> items = parseRecommendSections(0, bodyStr, subTypes);
		if(items != null)
		{
			if(listener != null)
				listener.OnNewDataArrived(msg, 0, items, subTypes[0]);
			return 0;
		}
		else 
			return -1;
	}
	
	/**
	 * Answers requestCategoryByPath under id 100014. On success it reports the data URL, which is
	 * empty when absent. Refusal code 1 fills fewer RechargeInfo fields than the chapter parser
	 * and leaves resultType alone. Code 2 reports Integer.MIN_VALUE. Other codes return -1.
	 */
	private int parseUrlOrRecharge(int msg, String bodyStr)
	{
		if(bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if(json.getBoolean("success"))
			{
				json = json.optObject("data");
				if(json == null)
					return -1;
				String url = json.optString("url", "");
				if(listener != null)
					listener.OnNewDataArrived(100014, 0, url);
				return 0;
			}
			else 
			{
				int code = json.getInt("code");
				if(code == 1)
				{
					json = json.optObject("data");
					int type = json.getInt("type");
					RechargeInfo.button1Text = json.getString("btn1");
					RechargeInfo.button2Text = json.getString("btn2");
					RechargeInfo.message = json.getString("msg");
					RechargeInfo.rechargeTip = json.optString("rechargeTip","");
					RechargeInfo.price = json.optDouble("price",0.0);
					if (type == 1 || type == 3)
					{
						RechargeInfo.orderUrl = json.getString("orderUrl");
						if (listener != null)
							listener.OnNewDataArrived(100014, Integer.MAX_VALUE, null);
					} else
					{
						RechargeInfo.rechargeUrl = json.getString("rechargeUrl");
						if (listener != null)
							listener.OnNewDataArrived(100014, Integer.MAX_VALUE - 1, null);
					}
					return 0;
				} else if(code == 2)
				{
					if(listener != null)
					listener.OnNewDataArrived(100014, Integer.MIN_VALUE, null);
					return 0;
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Reports the data string when success is true. Parse errors are dropped silently and return
	 * -1.
	 */
	public int parseSuccessString(int msg,String bodyStr){
		if (bodyStr == null || bodyStr.length() <= 0) {
			return -1;
		}
		try {
			JsonObject2 json = new JsonObject2(bodyStr);
			if (json.getBoolean("success")) {
				if(listener != null) {
					listener.OnNewDataArrived(msg, 0, json.optString("data"));
				}
				return 0;
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Checks only that a body arrived. Success returns 0 without calling the listener, so the
	 * caller hears back only on an empty body or an HTTP error.
	 */
	public int checkResponseText(int msg, String bodyStr)
	{
		return bodyStr != null && bodyStr.length() > 0 ? 0 : -1;
	}

	/**
	 * Passes the server's code, 0 when absent, as the callback code with the amount. amount is 0
	 * when data is null, and a data object without "amount" throws and returns -1.
	 */
	public int parseBalanceCode(int msg, String bodyStr)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			int code = json.optInt("code");
			JsonObject2 data = json.getObject("data");
			int amount = data != null ? data.getInt("amount") : 0;
			if (listener != null)
				listener.OnNewDataArrived(msg, code, amount);
			return 0;
		} catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * With an "rps" array it reports the packets. Without one it reports Integer.MAX_VALUE and
	 * null; both cases return 0.
	 */
	public int parseRedPacketList(int msg, String bodyStr, Object userData)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			if (json.has("rps"))
			{
				ArrayList<BookMeta.RedPacketItem> packets = new ArrayList<BookMeta.RedPacketItem>();
				JsonArrayWrapper array = json.getArray("rps");
				int size = array.length();
				for (int i = 0; i < size; i++)
				{
					BookMeta.RedPacketItem packet = new BookMeta.RedPacketItem();
					JsonObject2 obj = array.getObject(i);
					packet.redId = obj.optInt("red_id");
					packet.bookPosition = obj.optDouble("bookposition");
					packet.posType = obj.optInt("posType");
					packets.add(packet);
				}
				if (listener != null)
					listener.OnNewDataArrived(msg, 0, packets);
			}
			else if (listener != null)
			{
				listener.OnNewDataArrived(msg, Integer.MAX_VALUE, null);
			}
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Collects the code, the amount, the number and amount arrays, and the list of users into one
	 * summary object. Missing numbers in a user entry default to 0.
	 */
	public int parseRewardInfo(int msg, String bodyStr, Object userData)
	{
		if (bodyStr == null || bodyStr.length() <= 0)
		{
			return -1;
		}
		try
		{
			JsonObject2 json = new JsonObject2(bodyStr);
			BookMeta.RedPacketSummary summary = new BookMeta.RedPacketSummary();
			summary.code = json.optString("code");
			summary.amount = json.optInt("amount");
			JsonArrayWrapper numberArray = json.getArray("numbers");
			if (numberArray != null && numberArray.length() > 0)
			{
				for (int i = 0; i < numberArray.length(); i++)
				{
					summary.numbers.add(Integer.valueOf(numberArray.getInt(i)));
				}
			}
			JsonArrayWrapper amountArray = json.getArray("amounts");
			if (amountArray != null && amountArray.length() > 0)
			{
				for (int i = 0; i < amountArray.length(); i++)
				{
					summary.amounts.add(Integer.valueOf(amountArray.getInt(i)));
				}
			}
			JsonArrayWrapper userArray = json.getArray("list");
			int size = userArray.length();
			if (userArray != null && size > 0)
			{
				for (int i = 0; i < size; i++)
				{
					BookMeta.RedPacketUser user = new BookMeta.RedPacketUser();
					JsonObject2 obj = userArray.getObject(i);
					user.amount = obj.optInt("amount");
					user.best = obj.optBoolean("best");
					user.bookId = obj.optLong("bookId");
					user.headImg = obj.optString("headimg");
					user.nickname = obj.optString("nickname");
					user.readingRedPacketId = obj.optInt("readingRedPacketId");
					user.updateTime = obj.optLong("updateTime");
					user.updateTimeText = obj.optString("updateTimeStr");
					user.userId = obj.optLong("userId");
					summary.users.add(user);
				}
			}
			if (listener != null)
				listener.OnNewDataArrived(msg, 0, summary);
			return 0;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Builds banner ads from the "ads" array. An empty body, a missing array or an empty array
	 * returns -1.
	 */
	private int parseAds(int msg, String bodyStr)
	{
		if (StringUtils.isEmpty(bodyStr))
		{
			return -1;
		}
		try
		{
			JsonArrayWrapper adArray = new JsonObject2(bodyStr).optArray("ads");
			if (adArray != null && adArray.length() > 0)
			{
				ArrayList<BannerAddView.BannerAdInfo> ads = new ArrayList<BannerAddView.BannerAdInfo>();
				for (int i = 0; i < adArray.length(); i++)
				{
					JsonObject2 obj = adArray.getObject(i);
					BannerAddView.BannerAdInfo ad = new BannerAddView.BannerAdInfo();
					ad.adType = obj.optInt("bannerType");
					ad.description = obj.optString("content");
					ad.title = obj.optString("text_title");
					ad.adId = obj.optLong("ad_id");
					ad.clickUrl = obj.optString("ad-hot-action-param");
					ad.clickType = obj.optString("ad-hot-action-type");
					ad.imageUrl = obj.optString("ad_pic");
					ad.iconType = obj.optString("adIcon");
					JsonArrayWrapper picArray = obj.optArray("ad_pics");
					if (picArray != null && picArray.length() > 0)
					{
						String[] pics = new String[picArray.length()];
						for (int j = 0; j < picArray.length(); j++)
						{
							pics[j] = picArray.getString(j);
						}
						ad.imageUrls = pics;
					}
					JsonArrayWrapper showArray = obj.optArray("showurl");
					if (showArray != null && showArray.length() > 0)
					{
						String[] urls = new String[showArray.length()];
						for (int j = 0; j < showArray.length(); j++)
						{
							urls[j] = showArray.getString(j);
						}
						ad.setShowUrls(urls);
					}
					JsonArrayWrapper clickArray = obj.optArray("clickurl");
					if (clickArray != null && clickArray.length() > 0)
					{
						String[] urls = new String[clickArray.length()];
						for (int j = 0; j < clickArray.length(); j++)
						{
							urls[j] = clickArray.getString(j);
						}
						ad.setClickUrls(urls);
					}
					ad.setAdRate(obj.optDouble("ad_rate", 0.0));
					// default interval is a random value between 3 and 8 seconds
					ad.setClickInterval(obj.optLong("c_interval", (long) ((3.0 + Math.random() * 5.0) * 1000.0)));
					// Only isMacro equal to 1 turns the flag on; any other value or its absence
					// leaves it off.
					ad.setMacro(obj.optInt("isMacro") == 1);
					ads.add(ad);
				}
				listener.OnNewDataArrived(msg, 0, ads);
				return 0;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
    /**
     * Cancels every request in HttpManager, not only this class's, and leaves pendingListeners
     * untouched.
     */
    public void cancelRequests() {
        HttpManager.getInstance().cancelAll();
    }

	/**
	 * Id 100112 is parsed as a chapter response with the flag set, and Boolean false goes along as
	 * userData.
	 */
	public void requestApiPathFlagged(String path, DataArrivalListener listener){
		requestId = 100112;
		// put alone would replace the entry as well; either way, any earlier listener for this id
		// is dropped.
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		HttpRequest msgReset = new HttpRequest(requestId, "http://api.novelstore.example" + path,
				HttpRequest.HttpMethod.METHOD_GET, this, Boolean.valueOf(false));
		HttpManager.getInstance().addRequest(msgReset, false);
	}

	/**
	 * Id 100111 is answered by parseBatchOrderPlans, with the path appended to the store API host.
	 */
	public void requestApiPath(String path, DataArrivalListener listener)
	{
		requestId = 100111;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		HttpRequest msgReset = new HttpRequest(requestId, "http://api.novelstore.example" + path,
				HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(msgReset, false);
	}

	/**
	 * Answered by parseBookDetail, which reports the detail without userData.
	 */
	public void requestBookDetail(long bookId, int bookStore, DataArrivalListener listener)
	{
		requestId = 100001;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		HttpRequest request = new HttpRequest(requestId, 
													"http://api.novelstore.example/book/detail_info?bid=" + bookId + "&bookstore=" + bookStore, 
											HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}
	
	/**
	 * Refuses to start while an earlier chapter list request is still registered. The page is
	 * chapterIndex / page size + 1: with size 50, indexes 0 to 49 give page 1 and index 120 gives
	 * page 3. newOrder selects order 0, and otherwise order 1 is sent.
	 */
	public void requestChapterList(long bookId, int chapterIndex, boolean reverse, boolean newOrder, DataArrivalListener listener)
	{
		requestId = 100002;
		if(pendingListeners.containsKey(requestId))
		{
			Logger.log("GetChapterList:后台同类任务还没有结束");
			return;
		}
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder urlStr = new StringBuilder("http://api.novelstore.example");
		urlStr.append("/book/chapters?bid=");
		urlStr.append(bookId);
		urlStr.append("&page.page=");
		int page = chapterIndex / Config.BookSec.iBookConentPageSize + 1;
		urlStr.append(page);
		if(newOrder)
		{
			urlStr.append("&order=0");
		}
		else
		{
			urlStr.append("&order=1");
		}
		urlStr.append("&page.size=");
		urlStr.append(Config.BookSec.iBookConentPageSize);
		HttpRequest msgReset = new HttpRequest(requestId, urlStr.toString(), 
										  	   HttpRequest.HttpMethod.METHOD_GET, this, new PageParams(reverse, page));
		HttpManager.getInstance().addRequest(msgReset, false);
	}
	
	/**
	 * Refuses while an earlier chapter request is registered. It records the chapter in
	 * RechargeInfo before sending, so a payment prompt answer can refer to it. premium goes along
	 * as userData.
	 */
	public void requestChapterContent(long bookId, int chapterId, String chapterName, boolean premium, DataArrivalListener listener)
	{
		requestId = 100003;
		if(pendingListeners.containsKey(requestId))
		{
			Logger.log("GetChapterDetail:后台同类任务还没有结束");
			return;
		}
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		RechargeInfo.chapterName = chapterName;
		RechargeInfo.bookId = bookId;
		RechargeInfo.chapterId = chapterId;
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, 
														"http://api.novelstore.example/book/chapter?bid=" + bookId + "&cid=" + chapterId + "&fetchad=0", 
													   HttpRequest.HttpMethod.METHOD_GET, 
													   this, Boolean.valueOf(premium)), false);
	}
	
	/**
	 * Id 100113 is answered by parseBookStoreStyles. A typeId of -100 leaves out the category
	 * parameter, and the book name is URL-encoded.
	 */
	public void requestCategoryRecommendsById(int typeId, long bookId, int subject, String bookName, long localBid, DataArrivalListener listener)
	{
		requestId = 100113;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example");
		requestUrl.append("/books/category_recommends?bid=");
		requestUrl.append(bookId);
		requestUrl.append("&bookstore=");
		requestUrl.append(subject);
		requestUrl.append("&name="); 
		requestUrl.append(URLEncoder.encode(bookName));
		requestUrl.append("&forumid=").append(localBid);
		if(typeId != -100)
		{
			requestUrl.append("&categoryid=").append(typeId);
		}
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this));
	}
	
	public void requestCategoryRecommendsDefault(long bookId, int subject, String bookName, long localBid, DataArrivalListener listener)
	{
		// Passes -100 so that no category parameter is sent.
		requestCategoryRecommendsById(-100, bookId, subject, bookName, localBid, listener);
	}
	
	public void requestShareDefault(long bookId, int subject, int order, String bookName, DataArrivalListener listener)
	{
		// Goes to the share request with localBid 0, which is not below -1, so no local book id is
		// added.
		requestCategoryRecommends(bookId, subject, order, bookName, 0L, listener);
	}

	/**
	 * Id 100110 is answered by parseStringField. The ref parameter stays empty for an empty name,
	 * and localBookId is added only below -1: -5 is sent, while -1 and 0 are not.
	 */
	public void requestCategoryRecommends(long bookId, int subject, int order, String bookName, long localBid, DataArrivalListener listener)
	{
		requestId = 100110;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example");
		requestUrl.append("/social/share?id=");
		requestUrl.append(bookId);
		requestUrl.append("&bookstore=");
		requestUrl.append(subject);
		requestUrl.append("&type=");
		requestUrl.append(order);
		requestUrl.append("&ref=");
		if(!TextUtils.isEmpty(bookName))
			requestUrl.append(URLEncoder.encode(bookName));
		if (localBid < -1)
        {
            requestUrl.append("&localBookId=");
            requestUrl.append(localBid);
        }
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this), false);
	}
	
	public void requestBookRecommendTags(long bookId, int subject, String bookName, DataArrivalListener listener)
	{
		// Id 100114 is answered by parseStoreStyles.
		requestId = 100114;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example");
		requestUrl.append("/book/recommend_tags?bid=");
		requestUrl.append(bookId);
		requestUrl.append("&bookstore=");
		requestUrl.append(subject);
		requestUrl.append("&name=");
		if(!TextUtils.isEmpty(bookName))
			requestUrl.append(URLEncoder.encode(bookName));
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this));
	}

	public void requestRedPacketPopping(long bookId, int taskId, String bookName, String bookAuthor, DataArrivalListener listener)
	{
		// Id 100122 is answered by parseRewardInfo. The author is added only when it is not empty.
		requestId = 100122;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append("https://m.readerhub.example/iearn/reading_red_packet/popping");
		requestUrl.append("?redPacketId=").append(taskId);
		requestUrl.append("&bookId=").append(bookId);
		requestUrl.append("&book_name=").append(URLEncoder.encode(bookName));
		if(StringUtils.isNotEmpty(bookAuthor))
		{
			requestUrl.append("&book_author=");
			requestUrl.append(URLEncoder.encode(bookAuthor));
		}
		HttpRequest request = new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}

	public void requestNotOpenBook(long bid, int bookstore,
			DataArrivalListener listener) {
		// Id 100120 has no case in onComplete, so its listener is removed on completion without a
		// callback.
		requestId = 100120;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example");
		requestUrl.append("/books/not_open_book?bid=");
		requestUrl.append(bid);
		requestUrl.append("&bookstore=").append(bookstore);
		HttpRequest request = new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(request);
	}
	public void requestDailySignin(DataArrivalListener listener)
	{
		// Id 100115 is answered by parseStrengthMap.
		requestId = 100115;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://m.readerhub.example:10010/signinInfo/daily");
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this));
	}
	

	
	public void requestCategoryByPath(String path, DataArrivalListener listener)
	{
		// Stores the path as the order URL before sending. parseUrlOrRecharge may overwrite it
		// again when a prompt of type 1 or 3 comes back.
		requestId = 100014;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		RechargeInfo.orderUrl = path;
		HttpRequest msgReset = new HttpRequest(requestId, "http://api.novelstore.example" + path, HttpRequest.HttpMethod.METHOD_GET, this);
		HttpManager.getInstance().addRequest(msgReset, false);
	}

	public void requestAdUrl(String path, DataArrivalListener listener)
	{
		// Id 100123 is answered by parseAds, and the path is appended to the configured ad base
		// URL.
		requestId = 100123;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder result = new StringBuilder(Config.getAdBaseUrl());
        result.append(path);
        HttpRequest msgReset = new HttpRequest(requestId, result.toString(), HttpRequest.HttpMethod.METHOD_GET, this);
        HttpManager.getInstance().addRequest(msgReset);
	}

	public void requestTransferUserCoin(DataArrivalListener listener)
	{
		// Id 100126 is answered by checkResponseText, which calls the listener only on an empty
		// body.
		requestId = 100126;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		String path = "/score/transfer_user_coin?fromUserId=" + DisplayUtils.getLocalUserId() + "&toUserId="
				+ InforSyn.getInstance().getUser().getUserId();
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, "https://www.readerhub.example/rpads" + path,
				HttpRequest.HttpMethod.METHOD_GET, this));
	}

	public void requestBookCoin(DataArrivalListener listener)
	{
		// Id 100125 is answered by parseBalanceCode.
		requestId = 100125;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("https://www.readerhub.example/rpads");
		long userId = InforSyn.getInstance().getUser().getUserId();
		// guests are identified by the device user id
		requestUrl.append("/book_coin/view?userId="
				+ (!InforSyn.getInstance().isLogin(MyApplication.getInstance()) ? DisplayUtils.getLocalUserId() : userId));
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this));
	}
	
	public void requestBooksByAuthor(String author, boolean refresh, DataArrivalListener listener)
	{
		// refresh zeroes the offset before it is appended. The offset moves on only when
		// parseOffsetSimpleBooks stores the server's value, so two calls before a response ask for
		// the same page.
		requestId = 100104;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example")
		.append("/books/query_by_author?author=")
		.append(URLEncoder.encode(author)).append("&offset=");
		if(refresh)
			AuthorQueryOffset.offset = 0;
		requestUrl.append(AuthorQueryOffset.offset);
		requestUrl.append("&count=").append(pageSize);
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this), false);
	}

	public void requestMixQuery(String keyword, int type, boolean refresh, int count, DataArrivalListener listener)
	{
		// The keyword goes along as userData because parseSearchResults needs it for match spans.
		// refresh restarts at offset 0, and a count of zero or less uses defaultCount.
		requestId = 100108;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example")
		.append("/publish_books/mix_query?key=")
		.append(URLEncoder.encode(keyword)).append("&offset=");
		if(refresh)
			MixQueryOffset.offset = 0;
		requestUrl.append(MixQueryOffset.offset);
		if(count <= 0)
			count = defaultCount;
		requestUrl.append("&count=").append(count);
		requestUrl.append("&type=").append(type);
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this, keyword));
	}

	public void requestBanner(boolean fromOutChain,DataArrivalListener listener)
	{
		// The path comes from RechargeInfo.orderUrl, so it must follow a response or request that
		// set it. The answer goes through parseChapterOrRecharge with the flag set, carrying
		// fromOutChain as userData.
		requestId = 100013;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		String orderUrl = RechargeInfo.orderUrl;
		HttpRequest msgReset = new HttpRequest(requestId, "http://api.novelstore.example" + orderUrl, HttpRequest.HttpMethod.METHOD_GET, 
											   this, Boolean.valueOf(fromOutChain));
		HttpManager.getInstance().addRequest(msgReset, false);
	}
	
	public void requestCategoryBooks(int id, boolean refresh, DataArrivalListener listener)
	{
		// Id 100009 is answered by parseCategoryBooks, which stores the offset read on the next
		// call. refresh restarts at 0.
		requestId = 100009;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example")
		.append("/publish_books/get_custom_category_book?")
		.append("category_id=")
		.append(id);
				
		if(refresh)
			CategoryBooksOffset.offset = 0;
		
		requestUrl.append("&offset=").append(CategoryBooksOffset.offset);
		requestUrl.append("&count=").append(pageSize);
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this), false);

	}
	
	public void requestSynthesizeRecommend(int bookId, boolean contentInclude, DataArrivalListener listener)
	{
		// Always asks for the first 30 entries. contentInclude goes along as userData, so
		// parseRecommendBookIds picks the version that reads full introductions.
		requestId = 100102;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example")
		.append("/publish_books/synthesize_recommend?fetchType=1&recommendId=").append(bookId)
		.append("&offset=0&count=30")
		.append("&fetchIntro=").append(contentInclude ? 1 : 0);
		HttpManager.getInstance().addRequest(
				new HttpRequest(requestId, requestUrl.toString(),
						HttpRequest.HttpMethod.METHOD_GET, this,
						Boolean.valueOf(contentInclude)), false);
	}

	public void updateNickname(DataArrivalListener listener,String newName){
		// Sent as a POST. The unencoded new name goes along as userData, and parseSimpleResult
		// hands it back on success.
		requestId = 100117;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		String nickName = URLEncoder.encode(newName);
		HttpManager.getInstance().addRequest(new HttpRequest(requestId,
				"http://sso.novelstore.example/user/up_nick?nickname=" + nickName,
				HttpRequest.HttpMethod.METHOD_POST, this, newName));
	}
	
	/** The side menu's rows (the store's subject 52), answered as 559. */
	public void requestMenuStyles(DataArrivalListener listener){
		// Hands the listener straight to BookStoreDataHandler and does not touch requestId or
		// pendingListeners.
		BookStoreDataHandler.getInstance().getSubjectPackage(52L, listener);
	}

	public void requestUserInfo(DataArrivalListener listener){
		// Id 100116 is answered by parseUserBalance, which also updates Config.
		requestId = 100116;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example").append("/user/info");
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(),
				HttpRequest.HttpMethod.METHOD_GET, this));
	}

	public void requestUrlCached(String url,boolean fromOutChain,DataArrivalListener listener)
	{
		// Takes a full URL. Id 100017 is answered by parseCompressedText with fromOutChain as
		// userData.
		requestId = 100017;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		HttpRequest msgReset = new HttpRequest(requestId, url, HttpRequest.HttpMethod.METHOD_GET, this, Boolean.valueOf(fromOutChain));
		HttpManager.getInstance().addRequest(msgReset, false);
	}
	
	public void requestUrl(String url,boolean fromOutChain,DataArrivalListener listener)
	{
		// Takes a full URL. Id 100109 is answered by parseChapterXml, which echoes fromOutChain as
		// userData.
		requestId = 100109;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		HttpRequest msgReset = new HttpRequest(requestId, url, HttpRequest.HttpMethod.METHOD_GET, this, Boolean.valueOf(fromOutChain));
		HttpManager.getInstance().addRequest(msgReset, false);
	}
	
	public void requestCoupon(DataArrivalListener listener)
	{
		// Id 100018 is answered by parseTitleInfo.
		requestId = 100018;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example")
		.append("/trade/coupon");

		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this), false);

	}
	public void requestBatchDownloadCheck(long bookId, int bookstore, DataArrivalListener listener)
	{
		// Id 100119 is answered by parseDownloadFlag, which treats a missing flag as allowed.
		requestId = 100119;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example")
		.append("/book/isBatchDownload?");
		
		requestUrl.append("bid=").append(bookId);
		requestUrl.append("&bookstore=").append(bookstore);
		HttpManager.getInstance().addRequest( 
				new HttpRequest(requestId, requestUrl.toString(),
						HttpRequest.HttpMethod.METHOD_GET, this));
	}
	public void requestSignEntry(DataArrivalListener listener)
	{
		// Id 100118 is answered by parseEntryMap, which reports only the first entry.
		requestId = 100118;
		pendingListeners.remove(requestId);
		pendingListeners.put(requestId, listener);
		StringBuilder requestUrl = new StringBuilder("http://api.novelstore.example");
		requestUrl.append("/bookshelf/sign_entry");
		HttpManager.getInstance().addRequest(new HttpRequest(requestId, requestUrl.toString(), HttpRequest.HttpMethod.METHOD_GET, this));
	}
}
