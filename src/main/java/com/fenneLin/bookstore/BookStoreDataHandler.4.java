package com.fenneLin.bookstore;

import com.fenneLin.application.MyApplication;
import com.fenneLin.bookstore.BookMeta.MBookContent;
import com.fenneLin.bookstore.BookMeta.MBookSimpleInfo;
import com.fenneLin.bookstore.BookMeta.MBookStoreStyle;
import com.fenneLin.net.DataArrivalListener;
import com.fenneLin.config.Config;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.UrlCodec;
import com.fenneLin.json.JsonArrayWrapper;
import com.fenneLin.json.JsonObject2;
import common.app.core.content.markup.parser.TextExtractor;
import common.base.util.strings.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookStoreDataHandler implements HttpCallback
{
	public static String baseUrl;
	
	private DataArrivalListener listener;
	IntArrayState state = new IntArrayState();
	private StringBuilder buffer = null;
	public static class CountHolder
	{
		public Map<Integer,Integer> counts;
		/**
		 * counts starts empty and is never null after construction.
		 */
		public CountHolder()
		{
			counts = new HashMap<>();
		}
	}

	public static void parseStyles(JsonArrayWrapper dataIn, List<MBookStoreStyle> out, int style, long p_id, int p_type, int isOnline, int isStatic, Object... params)
	{
		try
		{
			if(dataIn != null && dataIn.length()>0)
			{
				// An optional first extra argument enables headers. When it is positive, every
				// item with non-empty recommendWords is preceded by a style 43 header entry. A
				// non-Integer argument throws and is caught below.
				int hasTop = params.length > 0?(Integer)params[0]:0;
				int size = out.size();
				MBookStoreStyle lastStyle = size>0?out.get(size-1):null;
				int realStyleSize = 0, tmpCount = 0;
				for(int i=0;i<dataIn.length();++i)
				{
					JsonObject2 tmp = dataIn.getJSONObject(i);
					int itemType = tmp.optInt("itemType");
					String image = tmp.optString("cover");
					String remark = tmp.optString("recommendWords");
					// The header is added before the item is examined, so it appears even when the
					// item's type is then ignored.
					if(hasTop > 0 && remark.length() > 0)
					{
						MBookStoreStyle topStyle = new MBookStoreStyle();
						topStyle.style = 43;
						topStyle.name = remark;
						topStyle.time = tmp.optLong("time");
						out.add(topStyle);
					}
					// Opening a new section resets the per-section index, so the first book after
					// it gets index 0.
					if(itemType == 31)
					{
						lastStyle = new MBookStoreStyle();
						lastStyle.style = 25;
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
						// Collapses each run of ASCII or full-width spaces, commas or semicolons
						// into one space. For example, "a，b; c" becomes "a b c".
						sub.keywords = sub.keywords.replaceAll("[ 　;,，；]+", " ");
						sub.mark = tmp.optString("mark");

						sub.itemType = itemType;
						sub.style = style;
						sub.parentId = p_id;
						sub.parentType = p_type;
						sub.isOnline = isOnline;
						sub.isStatic = isStatic;
						sub.standalone = true;
						sub.targetId = sub.bookId;
						// Books that directly follow a style 24 section get -1, and all others get
						// 0.
						if(lastStyle!=null && lastStyle.style == 24)
							sub.positionType = -1;
						else
							sub.positionType = 0;
						out.add(sub);
						realStyleSize ++;
						sub.index = tmpCount++;
					}
					else if(itemType == 3)
					{
						int subStyle = tmp.optInt("style");
						String subName = tmp.optString("name");
						long albumId = tmp.optLong("id",0L);
						JsonArrayWrapper subItems = tmp.optJSONArray("items");
						if(subItems != null)
						{
							int subSize = subItems.length();
							if(subSize > 0)
							{
								if(subStyle == 24)
								{
									// A nested style 24 closes the run of entries before it: one
									// entry gets positionType 2, several get 1 on the last.
									// Setting the count to -1 means the next entry added brings it
									// to 0 rather than 1.
									if(realStyleSize == 1)
										lastStyle.positionType = 2;
									else if(realStyleSize > 1)
										lastStyle.positionType = 1;
									realStyleSize = -1;
								}
								// Children are packed into grouped rows of at most this many.
								// Styles 2, 18, 26, 27 and 30 take 3, styles 3 and 28 take 4, and
								// style 54 takes 5. Styles 1, 4, 40, 41, 42 and 44 keep the limit
								// unbounded, so all their children go into one row that is added
								// after the loop. Any other style leaves superStyle null, and each
								// child becomes its own entry.
								int maxSubItemSize = Integer.MAX_VALUE;
								MBookStoreStyle superStyle = null;
								switch(subStyle)
								{
									case 2:
									case 18:
									case 26:
									case 27:
									case 30:
										superStyle = new MBookStoreStyle();
										superStyle.style = subStyle;
										superStyle.bigCoverUrl = image;
										maxSubItemSize = 3;
										break;
									case 3:
									case 28:
									case 54:
										superStyle = new MBookStoreStyle();
										superStyle.style = subStyle;
										superStyle.bigCoverUrl = image;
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
										superStyle.style = subStyle;
										superStyle.bigCoverUrl = image;
										// Style 4 is changed to 50 when the remark contains that
										// marker text. This applies only to the first row, since
										// rows created after a flush keep subStyle.
										if(subStyle == 4 && remark.contains("轮播"))
											superStyle.style = 50;
										break;
								}
								for(int j=0;j<subSize;++j)
								{
									JsonObject2 subItem = subItems.getJSONObject(j);
									int type = subItem.optInt("itemType");
									MBookStoreStyle substyle = new MBookStoreStyle();
									substyle.style = subStyle;
									substyle.remark = remark;
									substyle.itemType = type;
									substyle.parentId = p_id;
									substyle.parentType = p_type;
									substyle.isOnline = isOnline;
									substyle.isStatic = isStatic;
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
											substyle.introduction = subItem.optString("remarks");
											substyle.currentChapter = subItem.optInt("count");
											substyle.targetId = substyle.bookId;
											break;
										case 2:
											// Uses get* accessors for bid, name and banner_url. A
											// banner without them throws, which aborts the whole
											// parse in the outer catch, and entries added so far
											// stay in out.
											substyle.bookId = subItem.getLong("bid");
											substyle.targetId = subItem.optLong("bannerId",0L);
											substyle.categoryId = substyle.targetId;
											substyle.currentChapter = 2;
											substyle.name = subItem.getString("name");
											substyle.contentType = subItem.optInt("ad_type");
											substyle.bigCoverUrl = subItem.getString("banner_url");
											substyle.url = subItem.optString("ad_url");
											substyle.bookstore = subItem.optInt("bookstore", 1);
											substyle.score = (float) subItem.optDouble("scale",0.5);
											substyle.dynamicFieldType = subItem.optInt("indensity",320);
											substyle.replace = subItem.optInt("replace",0);
											substyle.description = subItem.optString("description");
											break;
										case 5:
											substyle.bookId = subItem.optLong("id");
											substyle.bookstore = subItem.optInt("bookstore", 1);
											substyle.name = subItem.optString("name");
											substyle.subTitle = substyle.name;
											substyle.url = subItem.optString("url");
											substyle.targetId = subItem.optLong("labelId");
											substyle.categoryId = substyle.targetId;
											substyle.currentChapter = 1;
											if(StringUtils.isNotEmpty(image))
												substyle.bigCoverUrl = image;
											else
												substyle.bigCoverUrl = subItem.optString("image");
											substyle.replace = subItem.optInt("replace", 0);
											substyle.albumName = subName;
											substyle.score = (float) subItem.optDouble("scale",0.0);
											substyle.albumId = albumId;
											break;
										case 11:
											substyle.bookId = subItem.optLong("id");
											substyle.bookstore = subItem.optInt("bookstore", 1);
											substyle.name = subItem.optString("name");
											substyle.id = subItem.optLong("nid");
											substyle.count = subItem.optInt("count");
											substyle.introduction = subItem.optString("description");
											// price is required here; a missing price ends the
											// parse the same way.
											substyle.score = (float) subItem.getDouble("price");
											substyle.category = subItem.optString("subscribeCount");
											substyle.categoryId = subItem.optInt("subscribed");
											substyle.currentChapter = (int) subItem.optDouble("originPrice",0.0);
											substyle.format = subItem.optString("channel");
											substyle.targetId = substyle.bookId;
											JsonArrayWrapper tmps = subItem.optJSONArray("thumbs");
											// Slot 0 holds the thumbs strings and slot 1 the
											// thumbBooks strings. A slot stays null when its array
											// is absent.
											Object[] thumbs = new Object[2];
											if(null != tmps) {
												String [] pstrs = new String[tmps.length()];
												for(int k=0;k<pstrs.length;++k)
												{
													pstrs[k] = tmps.getString(k);
												}
												thumbs[0] = pstrs;
											}
											tmps = subItem.optJSONArray("thumbBooks");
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
											substyle.introduction = subItem.optString("content");
											substyle.category = subItem.optString("typeName");
											substyle.categoryId = subItem.optInt("type");
											substyle.clickCount = subItem.optInt("upCount");
											substyle.currentChapter = subItem.optInt("replyCount");
											substyle.bigCoverUrl = image;
											substyle.targetId = substyle.bookId;
											break;
										default:
											fillSimpleInfo(subItem, substyle);
											substyle.longSubTitle = subItem.optString("long_sub_title");
											substyle.targetId = substyle.bookId;
											break;
									}
									if(superStyle != null)
									{
										if(superStyle.subStyles == null)
											superStyle.subStyles = new ArrayList<>();
										superStyle.subStyles.add(substyle);
										// When a row fills, it is emitted and a fresh row of the
										// same style takes its place. With 7 children of style 3,
										// this gives rows of 4 and 3; the remainder is added at
										// 333.
										if(superStyle.subStyles.size() >= maxSubItemSize)
										{
											if(lastStyle != null && lastStyle.style == 24)
												superStyle.positionType = -1;
											else
												superStyle.positionType = 0;
											if(superStyle.style == 2 ||
													superStyle.style == 3 ||
													superStyle.style == 54 ||
													superStyle.style == 4 ||
													superStyle.style == 27 ||
													superStyle.style == 28)
											{
												// For these styles, a full row closes the previous
												// entry with positionType 1, unless that entry is a
												// style 24 section.
												if(lastStyle != null && lastStyle.style != 24)
													lastStyle.positionType = 1;
											}
											out.add(superStyle);
											realStyleSize++;
											superStyle.remark = remark;
											lastStyle = superStyle;
											superStyle = new MBookStoreStyle();
											superStyle.style = subStyle;
											superStyle.bigCoverUrl = image;
										}
									}
									else
									{
										if(substyle.style == 24 || (lastStyle != null && lastStyle.style == 24))
											substyle.positionType = -1;
										else
											substyle.positionType = 0;
										if(substyle.style == 36 && lastStyle != null && lastStyle.style != 24)
											lastStyle.positionType = 1;
										// A style 9 entry whose name contains a "st" JSON key also
										// closes the previous non-24 entry.
										if(substyle.style == 9 && substyle.name.contains("\"st\":") && (lastStyle != null && lastStyle.style != 24))
											lastStyle.positionType = 1;
										out.add(substyle);
										realStyleSize++;
										lastStyle = substyle;
									}
								}
								
								// Emits the partly filled last row. The empty replacement created
								// after an exact fill is skipped, because its subStyles list is
								// still null.
								if(superStyle != null && superStyle.subStyles != null)
								{
									if(lastStyle != null && lastStyle.style == 24)
										superStyle.positionType = -1;
									else
										superStyle.positionType = 0;
									if(superStyle.style == 2 ||
											superStyle.style == 3 ||
											superStyle.style == 54 ||
											superStyle.style == 4 ||
											superStyle.style == 27 ||
											superStyle.style == 28)
									{
										if(lastStyle != null && lastStyle.style != 24)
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
				// After all items, the last entry closes the run: a single counted entry gets 2,
				// several get 1.
				if(realStyleSize == 1)
					lastStyle.positionType = 2;
				else if(realStyleSize>1)
					lastStyle.positionType = 1;
				// The first entry this call appended is moved from 0 to -1. Entries that were
				// already in out before the call are never touched here.
				if(out.size() > size && out.get(size).positionType==0)
					out.get(size).positionType=-1;
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	public static void fillSimpleInfo(JsonObject2 jobj, MBookSimpleInfo mBookSimpleInfo) throws Exception {
		mBookSimpleInfo.id = jobj.optLong("id");
		mBookSimpleInfo.bookId = jobj.optLong("bid");
		mBookSimpleInfo.name = jobj.optString("name");
		mBookSimpleInfo.author = jobj.optString("author");
		mBookSimpleInfo.coverUrl = UrlCodec.decode(jobj.optString("smallCoverLogo"), "UTF-8");
		mBookSimpleInfo.bigCoverUrl = UrlCodec.decode(jobj.optString("bigCoverLogo"), "UTF-8");
		mBookSimpleInfo.introduction = jobj.optString("introduction");
		mBookSimpleInfo.status = jobj.optString("status");
		mBookSimpleInfo.clickCount = jobj.optLong("click_count");
		mBookSimpleInfo.currentChapter = jobj.optInt("current_chapter");
		mBookSimpleInfo.category = jobj.optString("category");
		mBookSimpleInfo.categoryId = jobj.optLong("categoryId");
		mBookSimpleInfo.categorySubjectId = jobj.optLong("categorySubjectId");
		mBookSimpleInfo.wordCount = jobj.optString("word_count");
		mBookSimpleInfo.subTitle = jobj.optString("sub_title");
		mBookSimpleInfo.bookstore = jobj.optInt("bookstore", 1);
		// When score is absent, it defaults to 4.0.
		mBookSimpleInfo.score = (float) jobj.optDouble("score",4.0);
		mBookSimpleInfo.fileSize = jobj.optLong("fileSize");
		mBookSimpleInfo.floatTip = jobj.optString("float_tip");
		// format must be numeric, or NumberFormatException propagates to the caller. Values other
		// than 0, 1 and 2 leave the existing format unchanged.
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
	
	private void extractText(String html, String title) {
		// The buffer is reused across calls; its first capacity is the first html length. If
		// parsing fails or throws, only the title line remains.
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
	
	public static void loadBookshelfNav(List<MBookStoreStyle> nav)
	{
		try
		{
			// A cached nav file written by an older versionCode is deleted, so it is rebuilt from
			// fresh data. The current version is then recorded so the deletion happens once per
			// upgrade.
			if(Config.GetInt("syspref_bookshelf_navi_ver", 0) < MyApplication.versionCode)
			{
				Config.DeleteFile("bookshelfnavi.json");
				Config.PutInt("syspref_bookshelf_navi_ver", MyApplication.versionCode);
			}
			// nav is cleared first, so a missing or empty file leaves it empty. If an exception
			// occurs midway, the entries already added remain.
			nav.clear();
			String file = Config.ReadText(MyApplication.getInstance(), "bookshelfnavi.json");
			if(StringUtils.isNotEmpty(file))
			{
				JsonArrayWrapper jarr = new JsonArrayWrapper(file);
				if(jarr.length() > 0)
				{
					for(int i=0;i<jarr.length();++i)
					{
						MBookStoreStyle pageStyle = new MBookStoreStyle();
						JsonObject2 jobj = jarr.optJSONObject(i);
						pageStyle.name = jobj.optString("name", "");
						pageStyle.subTitle = pageStyle.name;
						pageStyle.targetId = jobj.optLong("labelId",0L);
						pageStyle.bigCoverUrl = jobj.optString("image");
						pageStyle.url = jobj.optString("url","");
						pageStyle.bookId = jobj.optLong("id");
						pageStyle.bookstore = jobj.optInt("bookstore",1);
						pageStyle.contentType = jobj.optInt("contentType", -1);
						pageStyle.dynamicFieldType = jobj.optInt("newsVersion");
						pageStyle.itemType = 5;
						pageStyle.categoryId = pageStyle.targetId;
						pageStyle.currentChapter = 1;
						pageStyle.parentId = 9223372036854775800L;
						pageStyle.parentType = 1;
						nav.add(pageStyle);
					}
				}
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	public static boolean parseChapterList(int mode,JsonObject2 jobj, List<MBookContent> chapterList)
	{
		boolean ret = false;
		try
		{
			JsonArrayWrapper chapters = jobj.getJSONArray("chapterList");
			int chapterSize = chapters.length();
			for(int i=0;i<chapterSize;++i)
			{
				JsonObject2 jchapter = chapters.getJSONObject(i);
				MBookContent chapter = new MBookContent();
				// mode is the index of the first chapter in this batch. With mode 100, the
				// chapters get indices 100, 101 and so on.
				chapter.index = mode + i;
				chapter.title = jchapter.getString("chapterName");
				chapter.chapterId = Integer.parseInt(jchapter.getString("cid"));
				int feeType = Integer.parseInt(jchapter.getString("feeType"));
				if(feeType == 0)
					chapter.feeLabel = "(免费)";
				else
					chapter.feeLabel = "";
				chapterList.add(chapter);
			}
			// Any missing field or non-numeric cid/feeType returns false. Chapters parsed before
			// the failure stay in chapterList.
			ret = true;
		}
		catch(Exception e){}
		return ret;
	}
	private Object[] parseBookPage(String json, String ...params)
	{
		// The optional params override the count, offset, list and second-list keys in that order.
		// An empty second key skips the second list.
		String keyCount = params.length > 0?params[0]:"count";
		String keyOffset = params.length > 1?params[1]:"offset";
		String keyList = params.length > 2?params[2]:"books";
		String keySecondList = params.length > 3?params[3]:"";
		// The result is {count, offset, books}. When count is 0 or less, offset and books stay
		// null. The method returns null on any parse failure.
		Object ret[] = new Object[3];
		try
		{
			JsonObject2 jobj = new JsonObject2(json);
			ret[0] = jobj.getInt(keyCount);
			if((Integer)ret[0] > 0)
			{
				ret[1] = jobj.getInt(keyOffset);
				JsonArrayWrapper jbooks = jobj.getJSONArray(keyList);
				List<MBookSimpleInfo> books = new ArrayList<MBookSimpleInfo>((Integer)ret[0]);
				// The recommend_infos list gets a non-clickable header row at item type 0 before
				// its books.
				if("recommend_infos".equals(keyList))
				{
					MBookSimpleInfo bookheader = new MBookSimpleInfo();
					bookheader.setItemType(0);
					bookheader.setClickable(false);
					bookheader.name = "同类书籍推荐";
					books.add(bookheader);
				}
				// The loop trusts count, not the array length. A count larger than the array
				// throws, and the method returns null.
				for(int i=0;i<(Integer)ret[0];++i)
				{	
					MBookSimpleInfo mbook = new MBookSimpleInfo();
					JsonObject2 item = jbooks.getJSONObject(i);
					mbook.bookId=item.getLong("bid");
					mbook.id=item.optLong("id",0L);
					mbook.name=item.getString("name");
					mbook.author=item.getString("author");
					mbook.coverUrl=UrlCodec.decode(item.getString("cover_url"), "UTF-8");
					mbook.bigCoverUrl=UrlCodec.decode(item.getString("big_cover_url"), "UTF-8");
					mbook.introduction=item.getString("introduction");
					mbook.status=item.getString("status");
					mbook.clickCount=item.getLong("click_count");
					mbook.currentChapter=item.getInt("current_chapter");
					mbook.category=item.optString("category");
					mbook.wordCount=item.optString("word_count");
					mbook.subTitle=item.optString("sub_title");
					mbook.longSubTitle=item.optString("long_sub_title");
					mbook.bookstore = item.optInt("bookstore", 1);
					mbook.setItemType(1);
					books.add(mbook);
				}
				if(!StringUtils.isEmpty(keySecondList))
				{
					MBookSimpleInfo bookheader = new MBookSimpleInfo();
					bookheader.setItemType(0);
					bookheader.setClickable(false);
					bookheader.name = "阅读过此书的读者还读过";
					books.add(bookheader);
					jbooks = jobj.getJSONArray(keySecondList);
					// The second list is sized by have_read_count and placed after its own header
					// row.
					int count = jobj.getInt("have_read_count");
					for(int i=0;i<count;++i)
					{
						MBookSimpleInfo mbook = new MBookSimpleInfo();
						JsonObject2 item = jbooks.getJSONObject(i);
						mbook.bookId=item.getInt("bid");
						mbook.id=item.optLong("id",0L);
						mbook.name=item.getString("name");
						mbook.author=item.getString("author");
						mbook.coverUrl=UrlCodec.decode(item.getString("cover_url"), "UTF-8");
						mbook.bigCoverUrl=UrlCodec.decode(item.getString("big_cover_url"), "UTF-8");
						mbook.introduction=item.getString("introduction");
						mbook.status=item.getString("status");
						mbook.clickCount=item.getLong("click_count");
						mbook.currentChapter=item.getInt("current_chapter");
						mbook.wordCount=item.optString("word_count");
						mbook.category=item.optString("category");
						mbook.subTitle=item.optString("sub_title");
						mbook.longSubTitle=item.optString("long_sub_title");
						mbook.bookstore = item.optInt("bookstore", 1);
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
				JsonArrayWrapper arr = top.optJSONArray("items");
				// The items are parsed as parentType 6, neither online nor static. Only the first
				// resulting entry is passed to the listener.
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
				// A parse failure or empty json reports status -1 with no data. The return value
				// is always 0.
				listener.OnNewDataArrived(type,-1,null);
			}
		}
		else
			listener.OnNewDataArrived(type,-1,null);
		return 0;
	}
}
