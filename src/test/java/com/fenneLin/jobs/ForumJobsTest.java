/*
 * Robolectric tests of the book forum's screens: the main screen's forum page, single forums,
 * topic pages, posting, notifications, book circles and shared books, run against the BackendRule
 * back-end. Its data() fixture holds the topics, replies, uploads and cloud files, and records
 * follows and counters that the tests read back. Screens are reached as the app reaches them:
 * through the forum page, through a push intent, or through an intent carrying an id under
 * "default_intent_key". next(cls) then builds the activity from the intent the app last started.
 * All asynchronous results are polled with waitFor, which runs the main looper for up to 6 s. Each
 * test starts signed out with no kept draft and ends with every screen finished.
 */
package com.fenneLin.jobs;

import static com.fenneLin.testutil.UiSteps.first;
import static com.fenneLin.testutil.UiSteps.idle;
import static com.fenneLin.testutil.UiSteps.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenneLin.activityComm.Activity_ShuBar_Active_Detail;
import com.fenneLin.activityComm.Activity_ShuBar_Detail;
import com.fenneLin.activityComm.Activity_StarShareBarWu;
import com.fenneLin.activityComm.Activity_StarShareLocalBookDetail;
import com.fenneLin.activityComm.Activity_Shubar_PersonHome_More;
import com.fenneLin.activityComm.Activity_StarShareTopicChat;
import com.fenneLin.activityComm.Activity_StarShareTopicDiscovery;
import com.fenneLin.activityComm.Activity_StarShareTopicMore;
import com.fenneLin.activityComm.Activity_StarShareTopicPersonal;
import com.fenneLin.activityComm.Activity_StarShareTopicPersonalNotifies;
import com.fenneLin.activityComm.Activity_StarShareTopic_SmallBar;
import com.fenneLin.activityComm.Activity_StarShare_SelectBar;
import com.fenneLin.activityComm.BookBarBookSharePublish;
import com.fenneLin.activityComm.BookBarFragment;
import com.fenneLin.activityComm.MainSlidingActivity;
import com.fenneLin.activityComm.OthersBookCircleActivity;
import com.fenneLin.activityComm.SearchBookCircleActivity;
import com.fenneLin.activityComm.Ydx_BsBookDetail_v2;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.baidupcs.FileSynHelper;
import com.fenneLin.bookshare.BookShareMeta;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.views.BookBarAttachBook;
import com.fenneLin.views.BookBarDetailBaseView;
import com.fenneLin.views.BookCoverEditor;
import com.fenneLin.testutil.BackendRule;
import com.fenneLin.testutil.ShelfHelper;
import com.fenneLin.testutil.UiSteps;
import com.fenneLin.views.BookStoreStyle_53_Fragment;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The book forum's jobs, from the forum page of the main screen, against the back-end replacement. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
	/**
	 * Each test may change data() before opening screens; the seeded fixture has three topics and
	 * two replies, as the size checks below rely on.
	 */
	@Rule
	public BackendRule backend = new BackendRule();

	/** Each test starts signed out and without a draft post kept from another test (the screen keeps it static). */
	@Before
	public void signOut() {
		// Signs out through the same helper the app's cloud sign-in uses.
		FileSynHelper.getInstance().logout(true, false);
		BookBarBookSharePublish.publishState = null;
	}

	/** The screens of a test are closed, so that the next test starts its screens from its own. */
	@After
	public void closeScreens() {
		ActivityNavigator.getInstance().finishAll(null);
		// Runs the finishes that finishAll queued on the main looper before the next test starts.
		idle();
	}

	@Test
	public void forumPageListsForumsAndTopics() throws Exception {
		// forumPage returns only once the main page list has rows.
		View host = forumPage().getView();
		String screen = texts(host);
		// The assert message is the whole screen text, so a failure shows what was there instead.
		assertTrue(screen, screen.contains("读书闲谈") && screen.contains("求书互助"));
		AdapterView<?> list = (AdapterView<?>) host.findViewById(R.id.listView);
		assertTrue(rows(list).contains("《青石镇的灯》第三章的结尾"));
		// a reader's row opens the reader's page
		clickRow(list, "晚风");
		final Activity space = next(Activity_StarShareTopicPersonal.class);
		// The reader's page gets the user id, 52011, under default_intent_key.
		assertEquals(52011, space.getIntent().getLongExtra("default_intent_key", 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows((AdapterView<?>) space.findViewById(R.id.listView)).contains("《青石镇的灯》第三章的结尾");
			}
		});
	}

	@Test
	public void discoveryFromAPushFollowsAForumAndShowsAllForums() throws Exception {
		// A bare FragmentActivity serves only as the context that sign-in starts from.
		signIn(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		Activity discovery = pushed(Activity_StarShareTopicDiscovery.class.getName());
		final AdapterView<?> list = (AdapterView<?>) discovery.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("读书闲谈");
			}
		});
		// btn_tv is the follow button inside the forum's row; "读书闲谈" is forum 401 in the fixture.
		rowView(list, "读书闲谈").findViewById(R.id.btn_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the back-end recorded the follow of 401, and the row's button
				// now reads "取消关注".
				return backend.data().marked("focus", 401) && rows(list).contains("取消关注");
			}
		});
		// The "发现更多" row opens the full forum list.
		rowView(list, "发现更多").performClick();
		final Activity more = next(Activity_StarShareTopicMore.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows((AdapterView<?>) more.findViewById(R.id.listView)).contains("求书互助");
			}
		});
	}

	@Test
	public void chatFromAPushListsTheChatForumsTopics() throws Exception {
		// A type 3 "闲聊" topic in forum 1, which is what the chat screen lists.
		backend.data().iTopics.add(new JSONObject().put("id", 6101).put("forumId", 1).put("userId", 52012)
				.put("title", "今天读到哪儿了").put("content", "我读到守塔人那一章。").put("time", 1704326400000L).put("type", 3).put("typeStr", "闲聊"));
		Activity chat = pushed(Activity_StarShareTopicChat.class.getName());
		final AdapterView<?> list = (AdapterView<?>) chat.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("今天读到哪儿了");
			}
		});
		// the 闲聊 label in the day theme's colour
		TextView label = (TextView) rowView(list, "今天读到哪儿了").findViewById(R.id.type_altv);
		// The label colour must equal entry 10 of the current theme's colours.
		assertEquals(ThemeManager.getInstance().ThemeColor[10].iValue, label.getCurrentTextColor());
	}

	@Test
	public void openForumListsTopicsFollowAndSignIn() throws Exception {
		View host = forumPage().getView();
		signIn((Activity) host.getContext());
		// The first GridView on the page lists the forums; item 0 is forum 401.
		AdapterView<?> grid = first(host, GridView.class);
		grid.performItemClick(null, 0, 0);
		Activity detail = next(Activity_ShuBar_Detail.class);
		// The forum tap starts Activity_ShuBar_Detail, which starts the forum page and finishes
		// itself; both are taken in that order.
		final Activity_StarShareTopic_SmallBar bar = (Activity_StarShareTopic_SmallBar) next(Activity_StarShareTopic_SmallBar.class);
		assertTrue(detail.isFinishing());
		final AdapterView<?> topics = (AdapterView<?>) bar.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(topics).contains("最近在读什么");
			}
		});
		assertTrue(rows(topics).contains("《青石镇的灯》第三章的结尾"));
		// A topic of the other forum must not be listed here.
		assertTrue(!rows(topics).contains("求一本写灯塔的书"));

		bar.findViewById(R.id.attention_atntv).performClick();
		final TextView followers = (TextView) bar.findViewById(R.id.collect_count_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After the follow, the count text reads "总关注: 1".
				return followers.getText().toString().equals("总关注: 1");
			}
		});
		assertTrue(backend.data().marked("focus", 401));
		bar.findViewById(R.id.signed_day_ll).performClick();
		final TextView signed = (TextView) bar.findViewById(R.id.signed_day_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return signed.getText().toString().contains("已签到 1天");
			}
		});
		// The check-in adds 5 to the back-end counter "exp:401".
		assertEquals(5, backend.data().count("exp:401"));
	}

	/** The forum page handed another forum (a new intent) shows that forum. */
	@Test
	public void forumPageGivenAnotherForumShowsIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_StarShareTopic_SmallBar.class).putExtra("default_intent_key", 401);
		ActivityController<Activity_StarShareTopic_SmallBar> bar = Robolectric.buildActivity(Activity_StarShareTopic_SmallBar.class, intent).setup();
		// The page built for 401 receives 402 in a new intent; its title must turn to forum 402's
		// name.
		bar.newIntent(new Intent(intent).putExtra("default_intent_key", 402));
		final Activity_StarShareTopic_SmallBar page = bar.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UiSteps.textOf(page, R.id.title_tv).equals("求书互助");
			}
		});
	}

	/** In a forum where the reader has role 2 (no personal header), following it from the post button's dialog opens the panel. */
	@Test
	public void roleTwoForumIsFollowedFromThePostDialog() throws Exception {
		// Sets role 2 on the catalog's second forum, the one with id 402.
		backend.data().iCatalog.getJSONArray("forums").getJSONObject(1).put("role", 2);
		Activity_StarShareTopic_SmallBar bar = forum(402);
		signIn(bar);
		// Signed in but not following, the post button opens a dialog whose "马上关注" button follows
		// the forum.
		bar.findViewById(R.id.btn_show_atnimv).performClick();
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				v -> v instanceof TextView && "马上关注".equals(((TextView) v).getText().toString())).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.data().marked("focus", 402);
			}
		});
		idle();
		// Following from the dialog must leave the forum page open.
		assertTrue(!bar.isFinishing());
	}

	@Test
	public void forumTeamShowsThatForumsModerator() throws Exception {
		Activity_StarShareTopic_SmallBar bar = forum(402);
		bar.findViewById(R.id.toolbar_right_btn).performClick();
		// btn_two in the dialog of the toolbar's right button opens the forum team.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
		final Activity team = next(Activity_StarShareBarWu.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// "行舟" is forum 402's moderator in the fixture.
				return UiSteps.textOf(team, R.id.name_atntv).equals("行舟");
			}
		});
	}

	@Test
	public void topicDetailShowsPostAndReplies() throws Exception {
		backend.data().iReplies.get(0).put("opinion", 1); // the replier took the first side
		View host = forumPage().getView();
		clickRow((AdapterView<?>) host.findViewById(R.id.listView), "《青石镇的灯》第三章的结尾");
		Activity detail = next(Activity_ShuBar_Detail.class);
		final AdapterView<?> list = (AdapterView<?>) detail.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("同感，读到这里我也回头看了一眼。");
			}
		});
		assertTrue(rows(list).contains("镇口的灯还亮着，这一句让我想了很久。"));
		// The comment header counts the single seeded reply.
		assertTrue(rows(list).contains("全部评论(1)"));
		TextView reply = (TextView) rowView(list, "同感，读到这里我也回头看了一眼。").findViewById(R.id.content_alntv);
		// The reply text uses entry 25 of the theme colours.
		assertEquals(ThemeManager.getInstance().ThemeColor[25].iValue, reply.getCurrentTextColor());
	}

	@Test
	public void replyToTopicAndLikeIt() throws Exception {
		Activity detail = topicDetail(5002, "我在读《星港来信》");
		signIn(detail);
		((View) detail.findViewById(R.id.commit_btn).getParent()).performClick();
		// The reply is opened by tapping the parent of commit_btn, which starts the post screen.
		Activity publish = next(BookBarBookSharePublish.class);
		((EditText) publish.findViewById(R.id.content_et)).setText("我也在读这本，通勤正好");
		publish.findViewById(R.id.toolbar_right_btn).performClick();
		// The post screen closes as soon as it is sent; the reply reaches the list later, hence
		// the wait.
		assertTrue(publish.isFinishing());
		final AdapterView<?> list = (AdapterView<?>) detail.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("我也在读这本，通勤正好");
			}
		});
		// The newest reply is the last one in the back-end's list.
		JSONObject reply = backend.data().iReplies.get(backend.data().iReplies.size() - 1);
		assertEquals(5002, reply.getLong("topicId"));
		assertEquals("我也在读这本，通勤正好", reply.getString("content"));

		View row = rowView(list, "我也在读这本，通勤正好");
		row.findViewById(R.id.collect_count_altntv).performClick();
		// Likes are counted under "reply_like:" plus the reply's id; one tap must count exactly
		// once.
		final String likes = "reply_like:" + reply.getLong("id");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.data().count(likes) == 1;
			}
		});
	}

	@Test
	public void publishPostAppearsInForum() throws Exception {
		Activity_StarShareTopic_SmallBar bar = forum(401);
		signIn(bar);
		// The test follows the forum and waits for the count to show before it posts.
		bar.findViewById(R.id.attention_atntv).performClick();
		final TextView followers = (TextView) bar.findViewById(R.id.collect_count_tv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return followers.getText().toString().equals("总关注: 1");
			}
		});
		bar.findViewById(R.id.btn_show_atnimv).performClick();
		// The post button opens a panel whose btn1_panel entry starts the post screen.
		bar.findViewById(R.id.btn1_panel).performClick();
		Activity publish = next(BookBarBookSharePublish.class);
		addPhoto(publish);
		((EditText) publish.findViewById(R.id.title_et)).setText("第一次来书吧");
		((EditText) publish.findViewById(R.id.content_et)).setText("大家好，我最近在读《星港来信》。");
		publish.findViewById(R.id.toolbar_right_btn).performClick();
		assertTrue(publish.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three seeded topics plus this one make 4, so the new topic sits at index 3.
				return backend.data().iTopics.size() == 4;
			}
		});
		JSONObject topic = backend.data().iTopics.get(3);
		assertEquals(401, topic.getLong("forumId"));
		String pic = topic.getString("pics");
		// The picture URL minus the upload host prefix is the key in iUploads, and the uploaded
		// bytes must not be empty.
		assertTrue(pic, backend.data().iUploads.get(pic.substring("http://upload.qiniu.com/".length())).length > 0);
		assertEquals("大家好，我最近在读《星港来信》。", topic.getString("content"));
		// onRefresh(0) reloads the topic list so the new post shows.
		bar.onRefresh(0);
		final AdapterView<?> topics = (AdapterView<?>) bar.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(topics).contains("第一次来书吧");
			}
		});
	}

	@Test
	public void notificationsListRepliesToMyTopicsAndMyPageListsMyTopics() throws Exception {
		// A topic by user 52001 in forum 402, and a reply to it by 52011; after sign-in the
		// personal pages list 52001's topics, so this reply counts as a notification.
		backend.data().iTopics.add(new JSONObject().put("id", 6001).put("forumId", 402).put("userId", 52001)
				.put("title", "有人读过《雾海灯塔》吗").put("content", "想找人聊聊结尾。").put("time", 1704326400000L).put("typeStr", "话题"));
		backend.data().iReplies.add(new JSONObject().put("id", 7101).put("topicId", 6001).put("userId", 52011)
				.put("content", "读过，结尾的雾散了。").put("time", 1704330000000L));
		Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		signIn(host);

		Activity notifies = Robolectric.buildActivity(Activity_StarShareTopicPersonalNotifies.class).setup().get();
		final AdapterView<?> list = (AdapterView<?>) notifies.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("读过，结尾的雾散了。");
			}
		});
		assertTrue(rows(list).contains("晚风"));
		// A reply to another user's topic is not a notification.
		assertTrue(!rows(list).contains("同感，读到这里我也回头看了一眼。"));

		Activity mine = Robolectric.buildActivity(Activity_StarShareTopicPersonal.class).setup().get();
		final AdapterView<?> topics = (AdapterView<?>) mine.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(topics).contains("有人读过《雾海灯塔》吗");
			}
		});
		// The section header "我的发布 (1)" counts one topic; its more_tv opens the full list.
		rowView(topics, "我的发布 (1)").findViewById(R.id.more_tv).performClick();
		Activity more = next(Activity_Shubar_PersonHome_More.class);
		final AdapterView<?> all = (AdapterView<?>) more.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(all).contains("有人读过《雾海灯塔》吗");
			}
		});
		// The full list holds only the user's own topics.
		assertTrue(!rows(all).contains("最近在读什么"));
	}

	@Test
	public void searchFindsForumsAndTopics() throws Exception {
		View host = forumPage().getView();
		// The first tap opens the search field and the second, after typing, runs the search.
		host.findViewById(R.id.toolbar_right_rl).performClick();
		((EditText) host.findViewById(R.id.search_et)).setText("书");
		host.findViewById(R.id.toolbar_right_rl).performClick();
		final AdapterView<?> results = (AdapterView<?>) host.findViewById(R.id.listview_search_result);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The topic results header is waited for, and the forum results above it are then
				// checked in the same text.
				return rows(results).contains("帖子搜索结果");
			}
		});
		String found = rows(results);
		assertTrue(found, found.contains("小吧搜索结果") && found.contains("求书互助") && found.contains("读书闲谈"));
		// "书" matches "求一本写灯塔的书" but not "最近在读什么".
		assertTrue(found, found.contains("求一本写灯塔的书") && !found.contains("最近在读什么"));
		clickRow(results, "求书互助");
		next(Activity_ShuBar_Detail.class);
		// As with the forum grid, the detail screen hands over to the forum page.
		next(Activity_StarShareTopic_SmallBar.class);
	}

	@Test
	public void bookCirclesListAndSearch() throws Exception {
		View host = forumPage().getView();
		// Switches to the circles child fragment, tagged "bookbar_circle"; the idle lets the
		// fragment transaction run.
		host.findViewById(R.id.bookbar_circle_tv).performClick();
		idle();
		final View page = forumFragment((FragmentActivity) host.getContext()).getChildFragmentManager()
				.findFragmentByTag("bookbar_circle").getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows((AdapterView<?>) page.findViewById(R.id.listView)).contains("星港科幻圈");
			}
		});
		assertTrue(rows((AdapterView<?>) page.findViewById(R.id.listView)).contains("通勤短篇圈"));

		EditText input = (EditText) page.findViewById(R.id.cutomer_go_search_et);
		input.setText("灯塔");
		// Sends the keyboard's search action, as pressing search on the keyboard does.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Activity search = next(SearchBookCircleActivity.class);
		final AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(found).contains("雾与灯塔共读圈");
			}
		});
		assertTrue(!rows(found).contains("通勤短篇圈"));
	}

	@Test
	public void circlePageShowsOwnersAndFollowersReadingAndFollowsThroughABook() throws Exception {
		View host = forumPage().getView();
		signIn((Activity) host.getContext());
		host.findViewById(R.id.bookbar_circle_tv).performClick();
		idle();
		final AdapterView<?> circles = (AdapterView<?>) forumFragment((FragmentActivity) host.getContext()).getChildFragmentManager()
				.findFragmentByTag("bookbar_circle").getView().findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(circles).contains("雾与灯塔共读圈");
			}
		});
		rowView(circles, "雾与灯塔共读圈").performClick();
		Activity circle = next(OthersBookCircleActivity.class);
		final AdapterView<?> list = (AdapterView<?>) circle.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// (?s) lets "." match line ends, so the pattern checks that the three books appear
				// in this order.
				return rows(list).matches("(?s).*雾海灯塔.*星港来信.*长街旧事.*");
			}
		});
		assertTrue(!rows(list).contains("写字楼第十九层"));
		// The owner's head row is found by its view type, not by any text.
		assertNotNull(first(list, v -> v instanceof BookStoreStyle_53_Fragment)); // the owner's head row
		rowView(list, "雾海灯塔").performClick();
		final Activity detail = next(Ydx_BsBookDetail_v2.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The book's chapter count shows "2" once its detail has loaded.
				return UiSteps.textOf(detail, R.id.chapter_tv).equals("2");
			}
		});
		((View) detail.findViewById(R.id.addtobookshelf_btn).getParent()).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The back-end records this follow under the key "focus:52001" with the value 801.
				return backend.data().marked("focus:52001", 801);
			}
		});
	}

	@Test
	public void sharedBookGoesToTheCloudToTheShelfAndToWeChat() throws Exception {
		// The shared book's file is put into the uploads before the topic refers to it: one line
		// repeated 10000 times.
		backend.data().iUploads.put("book/wuhai.txt", "守塔人每天擦三遍灯罩。\n".repeat(10000).getBytes("UTF-8"));
		backend.data().iTopics.add(new JSONObject().put("id", 5101).put("forumId", 401).put("userId", 52011).put("title", "分享《雾海灯塔》")
				.put("content", "整本书").put("time", 1704300000000L).put("bookName", "雾海灯塔").put("sharedBook", "http://upload.qiniu.com/book/wuhai.txt"));
		signIn(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		// as a shared book's row opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_StarShareLocalBookDetail.class)
				.putExtra("bookId", "5101").putExtra("bookName", "雾海灯塔");
		final Activity detail = Robolectric.buildActivity(Activity_StarShareLocalBookDetail.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The detail sets a tag on xz_tv once it has loaded; the buttons are used only
				// after that.
				return detail.findViewById(R.id.xz_tv).getTag() != null;
			}
		});
		detail.findViewById(R.id.zc_ll).performClick();
		// Saving to the cloud asks for confirmation first; the file then lands in the cloud under
		// the given path.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.data().iCloud.containsKey("/apps/ibook/books/书吧转存/雾海灯塔.txt");
			}
		});
		// xz_ll downloads the book; the success toast names it.
		detail.findViewById(R.id.xz_ll).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "《雾海灯塔》下载成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// shared to WeChat with its link and the default cover
		UiSteps.installShareApp("com.tencent.mm");
		detail.findViewById(R.id.fx_ll).performClick();
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent sent = shadowOf(detail).getNextStartedActivity();
				// The shared text must carry the share link ending in topic id 5101.
				return sent != null && sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.reader.example/share/5101");
			}
		});
	}

	@Test
	public void shelfBookIsSharedFromTheCoverMenuToAChosenForum() throws Exception {
		shareShelfBookToForum402();
		Activity publish = next(BookBarBookSharePublish.class);
		((EditText) publish.findViewById(R.id.content_et)).setText("一本写灯的小书");
		publish.findViewById(R.id.toolbar_right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return backend.data().iTopics.size() == 4;
			}
		});
		// The shared book's post is the fourth topic, in forum 402.
		JSONObject topic = backend.data().iTopics.get(3);
		assertEquals(402, topic.getLong("forumId"));
		String book = topic.getString("sharedBook").substring("http://upload.qiniu.com/".length());
		// The uploaded book bytes decode to exactly the text written to the shelf book.
		assertEquals("守塔人每天擦三遍灯罩。", new String(backend.data().iUploads.get(book), "UTF-8"));
	}

	/** The shelf's cover menu shares a book to forum 402, which starts the post screen. */
	private void shareShelfBookToForum402() throws Exception {
		signIn(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		// The book file is written as UTF-8 and added to the shelf before the shelf screen is
		// opened.
		ShelfHelper.addToShelf(ShelfHelper.writeBook("灯下.txt", "守塔人每天擦三遍灯罩。", "UTF-8"));
		new BookCoverEditor(ShelfHelper.openShelf()).showCoverMenu(ShelfHelper.books().get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.share_atntv).performClick();
		Activity select = next(Activity_StarShare_SelectBar.class);
		final GridView forums = first(select.getWindow().getDecorView(), GridView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The forum picker is used only once all 3 forums are in its grid.
				return forums.getAdapter().getCount() == 3;
			}
		});
		// Grid position 1 is forum 402.
		forums.performItemClick(null, 1, 1);
	}

	// ---- rules and error paths

	/** The header of a book list post and of a book request, bound again as a reload does, keeps one card of the attached book. */
	@Test
	public void postHeaderBoundAgainKeepsOneCardOfItsBook() throws Exception {
		Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BookShareMeta.MbookSmallBarTopicDetail detail = new BookShareMeta.MbookSmallBarTopicDetail();
		detail.iTitle = "灯塔书单";
		detail.iTypeName = "求书";
		detail.iForumName = "找书";
		detail.iBookListInfo = new BookShareMeta.MBookListInfo();
		detail.iBookInfo = new BookShareMeta.MBookBarShareItem();
		detail.iBookInfo.iBookName = "雾海灯塔";
		detail.iBookInfo.iFormat = "txt";
		// The same detail is bound twice into each of the two header layouts.
		for (int layout : new int[]{R.layout.bookbar_booklistdetail_header, R.layout.bookbar_askbookdetail_header}) {
			BookBarDetailBaseView header = (BookBarDetailBaseView) LayoutInflater.from(host).inflate(layout, null);
			header.bindData(detail, 0);
			header.bindData(detail, 0);
			int cards = 0;
			for (int i = 0; i < header.getChildCount(); i++)
				cards += header.getChildAt(i) instanceof BookBarAttachBook ? 1 : 0;
			// Each header must hold exactly one BookBarAttachBook among its direct children; the
			// class name in the message tells the failing layout.
			assertEquals(header.getClass().getSimpleName(), 1, cards);
		}
	}

	/** A book share (isfrombookshare) shows its loading while the book goes up and takes it away once shared. */
	@Test
	public void bookShareTakesItsLoadingAwayWhenDone() throws Exception {
		shareShelfBookToForum402();
		// The post screen started by the share is rebuilt from the same intent with
		// isfrombookshare set.
		Intent intent = nextIntent(null, BookBarBookSharePublish.class).putExtra("isfrombookshare", true);
		final Activity publish = Robolectric.buildActivity(BookBarBookSharePublish.class, intent).setup().get();
		((EditText) publish.findViewById(R.id.content_et)).setText("一本写灯塔和守塔人的小书");
		publish.findViewById(R.id.toolbar_right_btn).performClick();
		// Right after the tap the latest dialog is the loading one, and it must already be
		// showing.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return publish.isFinishing();
			}
		});
		// The screen finishes once the share is done, and by then the loading dialog is gone.
		assertFalse(loading.isShowing());
	}

	/**
	 * The screenshot topic's hint flow adds the screenshot taken meanwhile, and a second flow without
	 * one adds nothing; leaving the post lets go of the picture store.
	 */
	@Test
	public void screenshotTopicAddsEachScreenshotOnceAndLetsGoOfThePictureStore() throws Exception {
		// The provider serves this temp file's path as the newest picture; path is set before the
		// provider is registered.
		Screenshots.path = File.createTempFile("screenshot", ".png").getPath();
		// Registered under the MediaStore authority, so the post screen's picture queries reach
		// Screenshots.
		Robolectric.setupContentProvider(Screenshots.class, MediaStore.AUTHORITY);
		BookShareMeta.MBookBarPublishArgs args = publishArgs(null);
		args.iFromSrc = 1;
		args.iTopicId = BookBarBookSharePublish.SCREENSHOT_TOPIC_ID;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookBarBookSharePublish.class).putExtra("default_intent_key", args);
		ActivityController<BookBarBookSharePublish> publish = Robolectric.buildActivity(BookBarBookSharePublish.class, intent).setup();
		ShadowActivity.IntentForResult store = screenshotHint(publish.get());
		// Announces a change to the external images, as a new screenshot would; the screen reacts
		// by querying the store.
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		assertTrue(UiSteps.waitFor(3000, () -> Screenshots.queries > 0));
		Thread.sleep(100);
		// Cancelling the screenshot screen returns to the post, which then adds the picture it
		// found.
		shadowOf(publish.get()).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		idle();
		// The picture list holds exactly the one screenshot path.
		assertEquals("[" + Screenshots.path + "]", BookBarBookSharePublish.publishState.picPaths.toString());

		publish.get().findViewById(R.id.btn_add_pic_ll).performClick();
		// Lets the add-picture step run before the next hint countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		store = screenshotHint(publish.get());
		shadowOf(publish.get()).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// No change was announced this time, so the second flow adds nothing and the count stays
		// 1.
		assertEquals(1, BookBarBookSharePublish.publishState.picPaths.size());

		publish.get().findViewById(R.id.toolbar_left_btn).performClick();
		publish.pause().stop().destroy();
		// After leaving and destroying the screen, no content observer remains on the images URI.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
	}

	/** The hint's countdown runs out and the post starts the screen to take a screenshot in; that start. */
	private static ShadowActivity.IntentForResult screenshotHint(Activity publish) {
		// 4300 ms covers the hint's countdown before the screen to take the screenshot is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4300));
		ShadowActivity.IntentForResult next;
		// Starts with a negative request code are skipped; the first remaining one is the
		// screenshot start.
		while ((next = shadowOf(publish).getNextStartedActivityForResult()) != null && next.requestCode < 0)
			;
		assertNotNull(next);
		return next;
	}

	/** The picture store as a phone's has it: its newest picture is at path; counts its queries. */
	public static class Screenshots extends ContentProvider {
		/**
		 * Static, because the test sets it while the content resolver creates the provider
		 * instance.
		 */
		static String path;
		/**
		 * Volatile, because the test thread polls it while queries may run on another thread.
		 */
		static volatile int queries;

		@Override
		public boolean onCreate() {
			// Each registration starts the count again at 0.
			queries = 0;
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its selection or order, counts once and returns one row whose
			// "_data" column is path.
			queries++;
			MatrixCursor c = new MatrixCursor(new String[]{"_data"});
			c.addRow(new Object[]{path});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not served: insert returns null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void postingSignedOutStartsSignIn() throws Exception {
		Activity_StarShareTopic_SmallBar bar = forum(402);
		// Signed out, the post button starts the sign-in path, which against the back-end
		// completes by itself.
		bar.findViewById(R.id.btn_show_atnimv).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return InforSyn.getInstance().isLogin(null);
			}
		});
		// Sign-in must not start any activity through the application context.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Activity detail = topicDetail(5003, "记得主角是守塔人，雾很大。");
		// Signed out again, so the reply button must start sign-in too.
		FileSynHelper.getInstance().logout(true, false);
		((View) detail.findViewById(R.id.commit_btn).getParent()).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return InforSyn.getInstance().isLogin(null);
			}
		});
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void emptyPostIsRefused() throws Exception {
		Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		signIn(host);
		Intent intent = new Intent(host, BookBarBookSharePublish.class).putExtra("default_intent_key", publishArgs(null));
		Activity publish = Robolectric.buildActivity(BookBarBookSharePublish.class, intent).setup().get();
		publish.findViewById(R.id.toolbar_right_btn).performClick();
		// With no title the post is refused with "请输入标题"; with a title but no content, "请输入内容".
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.title_et)).setText("只有标题");
		publish.findViewById(R.id.toolbar_right_btn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		idle();
		assertTrue(!publish.isFinishing());
		// No refused post reaches the back-end: the topic count stays at the seeded 3.
		assertEquals(3, backend.data().iTopics.size());
	}

	/** A post handed a book in a new intent shows the book and keeps the picture it has. */
	@Test
	public void postGivenABookInANewIntentShowsItAndKeepsItsPicture() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookBarBookSharePublish.class).putExtra("default_intent_key", publishArgs(null));
		ActivityController<BookBarBookSharePublish> publish = Robolectric.buildActivity(BookBarBookSharePublish.class, intent).setup();
		addPhoto(publish.get());
		// The same post screen gets a book name in a new intent after a picture was added.
		publish.newIntent(new Intent(intent).putExtra("default_intent_key", publishArgs("雾海灯塔")));
		idle();
		// The first picture's delete button is still visible, so the picture was kept.
		assertEquals(View.VISIBLE, publish.get().findViewById(R.id.pic1_delete_imv).getVisibility());
		assertTrue(texts(publish.get().getWindow().getDecorView()).contains("雾海灯塔"));
	}

	/** A topic post's arguments for forum 401, with a book when aBookName is set. */
	private static BookShareMeta.MBookBarPublishArgs publishArgs(String aBookName) {
		BookShareMeta.MBookBarPublishArgs args = new BookShareMeta.MBookBarPublishArgs();
		args.iForumId = 401;
		args.iTypeStr = "话题";
		// Type 3 with the type name "话题"; iOrginalType is 1.
		args.iType = 3;
		args.iOrginalType = 1;
		args.iBookName = aBookName;
		return args;
	}

	@Test
	public void serverRefusalShows() throws Exception {
		Activity detail = topicDetail(5002, "我在读《星港来信》");
		signIn(detail);
		// Removes the seeded topic at index 1, so the reply to 5002 is refused by the server.
		backend.data().iTopics.remove(1);
		((View) detail.findViewById(R.id.commit_btn).getParent()).performClick();
		Activity publish = next(BookBarBookSharePublish.class);
		((EditText) publish.findViewById(R.id.content_et)).setText("这帖子还在吗");
		publish.findViewById(R.id.toolbar_right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发布失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The failed reply adds nothing: the replies stay at the seeded 2.
		assertEquals(2, backend.data().iReplies.size());

		Intent intent = new Intent(detail, Activity_ShuBar_Active_Detail.class).putExtra("default_intent_key", 5002L);
		Activity gone = Robolectric.buildActivity(Activity_ShuBar_Active_Detail.class, intent).setup().get();
		final View empty = gone.findViewById(R.id.netrequest_emptyview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page of the removed topic shows the empty view with its reload text.
				return texts(empty).contains("点击屏幕  重新加载");
			}
		});
	}

	// ---- helpers

	/** Adds a picture to a post the user's way: the picture button, "take a photo", the camera's answer. */
	private static void addPhoto(Activity publish) throws Exception {
		publish.findViewById(R.id.btn_left_ll).performClick();
		// Lets the picture dialog appear before its "take a photo" entry is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ShadowDialog.getLatestDialog().findViewById(R.id.pers_take_pic_tv).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra("output");
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// Writes a real 64x48 JPEG at the path the camera intent asked for, so the post finds an
		// image there.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
	}

	/** The screen a push naming it opens (its entry, as the README says), created and shown. */
	private static Activity pushed(String aActivity) throws Exception {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainSlidingActivity.class)
				.putExtra("pushNotification", true).putExtra("push_activity", aActivity);
		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class, push).setup().get();
		// Lets the main screen handle the push before its started intent is read.
		UiSteps.settle(200);
		Intent intent = nextIntent(main);
		assertEquals(aActivity, intent.getComponent().getClassName());
		// The named screen is built from the exact intent the main screen started.
		Activity a = Robolectric.buildActivity(Class.forName(aActivity).asSubclass(Activity.class), intent).setup().get();
		idle();
		return a;
	}

	/** A forum's page, opened as its callers open it (forum id under default_intent_key). */
	private Activity_StarShareTopic_SmallBar forum(int id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_StarShareTopic_SmallBar.class);
		intent.putExtra("default_intent_key", id);
		Activity_StarShareTopic_SmallBar bar = Robolectric.buildActivity(Activity_StarShareTopic_SmallBar.class, intent).setup().get();
		final AdapterView<?> topics = (AdapterView<?>) bar.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The forum counts as loaded once its list has more than 2 rows.
				return topics.getAdapter() != null && topics.getAdapter().getCount() > 2;
			}
		});
		return bar;
	}

	/** A topic's page, opened as the topic rows open it (topic id under default_intent_key). */
	private Activity topicDetail(long id, final String content) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_ShuBar_Active_Detail.class);
		intent.putExtra("default_intent_key", id);
		Activity detail = Robolectric.buildActivity(Activity_ShuBar_Active_Detail.class, intent).setup().get();
		final AdapterView<?> list = (AdapterView<?>) detail.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains(content);
			}
		});
		return detail;
	}

	private static View rowView(AdapterView<?> list, String text) {
		// Binds each row fresh and matches by substring of its joined visible texts; fails if no
		// row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = ((ListAdapter) list.getAdapter()).getView(i, null, (ViewGroup) list);
			if (texts(row).contains(text))
				return row;
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the list row that shows the text, as the list delivers a tap. */
	private static void clickRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = ((ListAdapter) list.getAdapter()).getView(i, null, (ViewGroup) list);
			if (texts(row).contains(text)) {
				// The position is passed as the row id as well.
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The main screen turned to its forum page (BookBarFragment), with the server's main page shown. */
	private BookBarFragment forumPage() throws Exception {
		MainSlidingActivity host = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		idle();
		// Page 1 of the main screen is the forum page.
		host.selectPage(1);
		idle();
		BookBarFragment page = forumFragment(host);
		final AdapterView<?> list = (AdapterView<?>) page.getView().findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page counts as shown once its list has any visible text.
				return list.getAdapter() != null && rows(list).length() > 0;
			}
		});
		return page;
	}

	/** The forum page (BookBarFragment) of the main screen. */
	static BookBarFragment forumFragment(FragmentActivity host) {
		// Takes the first BookBarFragment among the host's support fragments.
		for (Fragment f : host.getSupportFragmentManager().getFragments())
			if (f instanceof BookBarFragment)
				return (BookBarFragment) f;
		throw new AssertionError("no forum page");
	}

	/** Signs in through the app's own path (the cloud sign-in, then the account). */
	private void signIn(Activity from) throws Exception {
		// Returns only after InforSyn reports the user signed in.
		FileSynHelper.getInstance().login(from, "all", -1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return InforSyn.getInstance().isLogin(null);
			}
		});
	}

	/** The activity the app started last, which must be of the given class, created and shown. */
	private static Activity next(Class<? extends Activity> cls) {
		// nextIntent(null, cls) gives the last started intent, which must target cls; the activity
		// is built from it and the looper run.
		Activity a = Robolectric.buildActivity(cls, nextIntent(null, cls)).setup().get();
		idle();
		return a;
	}

	/** Runs what is due on the main looper until done holds; fails after 6 s. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		assertTrue("timed out", UiSteps.waitFor(6000, done));
	}

	/** The text of every row of a list's adapter, bound into its views. */
	private static String rows(AdapterView<?> list) {
		// Joins the texts of every row; a list with no adapter yet gives an empty string.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			sb.append(texts(adapter.getView(i, null, (ViewGroup) list)));
		return sb.toString();
	}

	/**
	 * Walks the view tree depth first and appends the text of each visible TextView followed by
	 * "|"; for example, a row showing "晚风" and a title yields "晚风|" plus the title and "|".
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
