package com.fenneLin.bookstore;
import com.fenneLin.bookstore.BookMeta.MBookAlbum;
import com.fenneLin.bookstore.BookMeta.MBookCategories;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.bookstore.BookMeta.MBookTypeInfo;
import com.fenneLin.bookstore.BookMeta.MCategoryFilter;
import com.fenneLin.bookstore.BookMeta.MCategoryFilterValue;
import com.fenneLin.bookstore.BookMeta.MCategoryInfo;
import com.fenneLin.bookstore.BookMeta.MCmccBookDetailInfo;
import com.fenneLin.bookstore.BookMeta.MHotCategory;
import com.fenneLin.bookstore.BookMeta.MStoreMoreInfo;
import com.fenneLin.bookstore.BookMeta.MStoreStandard;
import com.fenneLin.bookstore.BookMeta.MStoreType;
import com.fenneLin.config.Config;
import com.fenneLin.config.DataMeta;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.entity.BookCircleItem;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.http.UrlCodec;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonObject2;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.utils.Logger;
import common.base.util.strings.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * Parses bookstore JSON responses and hands them to the listener. Status 0 means data,
 * Integer.MIN_VALUE means an empty result, and a return of -1 means the response could not be
 * used.
 */
public class BookStoreDataHandler  implements HttpCallback {

	private DataArrivalListener listener;
	private int requestCode;
	private HashMap<Integer, DataArrivalListener> callbacks = new HashMap<Integer, DataArrivalListener>();

	public static String baseUrl;

	/**
	 * These fields are static, so every handler instance shares them.
	 */
	public static class BookStoreState {
		public static JsonObject2 bannerList = null;
		public static JsonObject2 firstCache = null;
		public static JsonObject2 buyConfig = null;
		public static String cachedUrl = "";
		public static String cachedToken = "";
	}

	public static class OffsetHolder {
		public static int offset = 0;
	}

	IntArrayState helper = new IntArrayState();



	AlbumOffsetsHolder albumOffset = new AlbumOffsetsHolder();



	public static class CountHolder {
		public Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
	}

	public static class CountMapHolder {
		public Map<Integer, Integer> idMap = new HashMap<Integer, Integer>();
	}

	/**
	 * flag is forwarded to the listener as the fetch flag, and count is the 1-based page number.
	 */
	class CatalogRequestState {
		boolean flag;
		int count;

		CatalogRequestState(boolean flag, int count) {
			this.flag = flag;
			this.count = count;
		}
	}

	private int parseCategories(int requestCode, String resp, Object extra) {
		int retCode = -1;
		// The loop body runs once. Each break is an early exit that keeps retCode at -1 unless it
		// was set first.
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

					// Hot categories and types are read only when categories exist. typeList is
					// passed even when empty.
					if (listener != null)
						listener.OnNewDataArrived(requestCode, 0, bookCategories, extra, typeList);

				} else {
					// A response without categories is reported as empty but still counts as
					// parsed (0).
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

	private int parseResult2(int requestCode, String resp) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;
			try {
				JsonObject2 json = new JsonObject2(resp);
				// Order is {success, msg, code}, with code defaulting to 0. The listener is not
				// null-checked, so a missing listener throws, and the swallowed exception leaves
				// -1.
				Object[] extra = new Object[]{json.optBoolean("success"),
						json.optString("msg"),
						json.optIntOr("code", 0)};
				listener.OnNewDataArrived(requestCode, 0, extra);
				retCode = 0;
			} catch (Exception e) {
			}
			break;
		} while (true);
		return retCode;
	}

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

				// extra is Object[]{id, bigStyle}. A "style" field in the response overrides
				// bigStyle.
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

				// With no albums, the listener is not called and albumOffset keeps its previous
				// value.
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
						album.remarks = jsonAlbum.optStringOr("remarks",
								"(无)");
						album.tags = jsonAlbum.optStringOr("tags", "");
						// Runs of spaces, ideographic spaces, ASCII or fullwidth commas and ASCII
						// or fullwidth semicolons collapse to one space, so "a, b；c" becomes "a b
						// c".
						album.tags = album.tags.replaceAll("[ \u3000;,\uff0c\uff1b]+", " ");
						album.count = jsonAlbum.getInt("count");
						album.visitCount = jsonAlbum.optInt("visit");
						album.type = jsonAlbum.optInt("type");
						album.collected = jsonAlbum.optInt("collected");
						album.coverUrl = UrlCodec.encode(jsonAlbum.getString("big_cover_url"), "UTF-8");
						albums.add(album);
					}
					// The offset is stored before the listener runs, and only after every album
					// parsed.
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

	private int parseBookDetail2(int requestCode, String resp, Object extra) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;
			try {
				CatalogRequestState state = (CatalogRequestState) extra;
				boolean fetch = state.flag;
				int count = state.count;
				// Chapters on page count start at this index, assuming count is 1-based. If the
				// page size were 20, count 3 gives (3 - 1) * 20 = 40, and count 1 gives 0.
				int articleIndex = (count - 1) * Config.BookSec.iBookConentPageSize;
				JsonObject2 json = new JsonObject2(resp);
				MCmccBookDetailInfo info = new MCmccBookDetailInfo();
				String totalSize = json.getString("totalSize");
				// The size may carry thousands separators, so they are stripped before parsing:
				// "1,234,567" becomes "1234567". A value above Integer.MAX_VALUE makes parseInt
				// throw, and the method returns -1.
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
				// An empty book list returns Integer.MIN_VALUE, and no album is delivered.
				if (jsonBooks.length() <= 0) {
					retCode = Integer.MIN_VALUE;
				} else {
					MBookAlbum album = new MBookAlbum();
					album.id = json.getInt("album_id");
					album.name = json.getString("name");
					album.count = json.getInt("count");
					album.collected = json.getInt("collections");
					album.remarks = json.optStringOr("description",
							null);
					album.books = parseSimpleInfos(jsonBooks);
					// OffsetHolder is static, so this offset is shared by every handler instance.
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
			// A login cookie is looked for first. When one is found, the HttpManager is told
			// before the page is inspected.
			List<Cookie> cookies = HttpManager.getInstance().getCookieStore().getCookies();
			boolean ok = false;
			for (Cookie cookie : cookies) {
				if (cookie.getDomain().equalsIgnoreCase(
						"wap.cmread.com")
						&& cookie.getName().equalsIgnoreCase("userPhoneToken")
						&& StringUtils.isNotEmpty(cookie.getValue())) {
					HttpManager.getInstance().onLoginCookieFound();
					ok = true;
					break;
				}
			}
			if (!ok) {
				// extra must be a Boolean, and it chooses which order key is searched for in the
				// page. A null resp throws here, and the method returns -1.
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
				int count = json.optIntOr("count", 0);
				// Breaking out of the do-while(false) skips the retCode assignment below, so the
				// result stays -1.
				if (count <= 0)
					break;
				JsonArrayWrapper jsonBanners = json.getArray("banners");
				List<DataMeta.MRecBanner> bookBanners = new ArrayList<DataMeta.MRecBanner>(count);

				// The loop runs to the response's count, not the array length. A shorter array
				// makes getObject throw partway through, and nothing is delivered.
				for (int i = 0; i < count; ++i) {
					DataMeta.MRecBanner banner = new DataMeta.MRecBanner();
					JsonObject2 jsonBanner = jsonBanners.getObject(i);
					banner.iId = jsonBanner.optLongOr("bid", 0L);
					banner.iOrgId = jsonBanner.optLongOr("id", 0L);
					banner.iName = jsonBanner.optString("name");
					banner.iAdUrl = jsonBanner.getString("ad_url");
					banner.iSubType = jsonBanner.optIntOr("subType", 0);

					banner.iAdType = jsonBanner.getInt("ad_type");
					banner.iBannerUrl = jsonBanner.getString("banner_url");
					banner.iBookCoverUrl = jsonBanner.getString("cover_url");
					banner.iRecDesc = jsonBanner.optString("description");
					banner.iRecWord = jsonBanner.optString("words");
					banner.iBookStore = jsonBanner.optIntOr("bookstore", 1);
					bookBanners.add(banner);
				}
				listener.OnNewDataArrived(requestCode, 0, bookBanners);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An exception inside the try still reaches this line, so a malformed banner returns 0
			// without notifying the listener. Only empty input or a count of zero or less returns
			// -1.
			retCode = 0;
		} while (false);
		return retCode;
	}

	private int parseStyleGroups(int requestCode, String resp, Object extra) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;

			Object[] extra1 = (Object[]) extra;
			int bigStyle = (Integer) extra1[1];
			// Style 1 responses hold nested groups and are parsed by parseStyleItems2 with the
			// same extra.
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
				// The status below follows the raw item count, not how many styles parseStyles
				// produced.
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


	private int parseStyleItems2(int requestCode, String resp, Object extra) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;

			try {
				JsonObject2 json = new JsonObject2(resp);
				String groupName = json.optString("name");
				JsonArrayWrapper items = json.optArray("items");
				// The group name and the item count are reported even when the list built below is
				// empty.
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

	public int parseCircles(int requestCode, String resp, Object extra) {
		int retCode = -1;
		do {
			if (resp == null || resp.length() <= 0)
				break;

			try {
				JsonObject2 json = new JsonObject2(resp);
				JsonArrayWrapper circles = json.getArray("circles");
				// With no circles, the result stays -1 and the listener is not called.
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
					item.iRank = circle.optStringOr("rank", "0");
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
	 * Parsed types are appended to the caller's list without clearing it. groupName, if given,
	 * receives the name in slot 0. Any exception returns null.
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
					if (type.standards.size() > 0) {
						moreInfo.standardId = type.standards.get(0).id;
					}

					ArrayList<MBookStoreStyle> styles = new ArrayList<MBookStoreStyle>();
					// The first type must have at least one standard. Otherwise get(0) throws, and
					// the method returns null instead of partial info.
					parseStyles(json.optArray("items"), styles,
							type.standards.get(0).style, type.standards.get(0).id, 1, 0, 0);


					moreInfo.styles = styles;
				}
			}
			// When extra is given it must be int[]{standardId, typeId, style}. It replaces the
			// standard id and styles picked from the first type above.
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

	public void loadChapterDetail(int bookId, int articleId, int proFlow, String articelUrl, boolean isReload, DataArrivalListener callback) {
		// requestCode is an instance field, so this call overwrites the value used by any other
		// request started on this handler.
		requestCode = 6;

		// Only one chapter request per code can be pending. A second call while one is registered
		// is dropped, and its callback is never invoked.
		if (callbacks.containsKey(requestCode)) {
			Logger.log("Json_GetCharpterDetail:后台同类任务还没有结束");
		} else {
			callbacks.remove(requestCode);
			callbacks.put(requestCode, callback);

			// cachedUrl keeps the caller's article URL, while cachedToken below keeps the URL
			// actually requested.
			BookStoreState.cachedUrl = articelUrl;

			StringBuilder urlBuilder = new StringBuilder();
			String channelId = OnlineParams.iCmccParams.iChannelId;

			urlBuilder.append("http://").append("wap.cmread.com").append("/r/").append(bookId).append("/").append(articleId)
					.append("/index.htm?at=").append("1")
					.append("&cm=").append(channelId);

			// The layout parameter is appended raw after '&', so it must already be a "key=value"
			// fragment.
			if(StringUtils.isNotEmpty(OnlineParams.iCmccParams.iPageLayout)) {
				urlBuilder.append('&').append(OnlineParams.iCmccParams.iPageLayout);
			}

			BookStoreState.cachedToken = urlBuilder.toString();
			// The response handler receives {isReload, channelId, bookId} in this order.
			HttpManager.getInstance().addRequest(new HttpRequest(requestCode, BookStoreState.cachedToken,
					HttpRequest.HttpMethod.METHOD_GET, this, new Object[]{isReload, channelId, bookId}), false);			
		}
	}
}
