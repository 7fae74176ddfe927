package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

/**
 * Page 1 of the main screen: the book forum. It holds the forum's two pages as child fragments,
 * the forum's main page (BookShareTopicFragment) and the book circles (BookCircleFragment), and
 * switches between them with the tabs at its bottom. The host's keys, theme changes, results and
 * refreshes go on to the pages.
 */
public class BookBarFragment extends BaseFragment implements View.OnClickListener
{
	private static final String KTopicTag = "bookbar_topic";
	private static final String KCircleTag = "bookbar_circle";

	private BookShareTopicFragment topicFragment;
	private BookCircleFragment circleFragment;
	private View tabBar;
	private TextView forumTab;
	private TextView circleTab;
	/**
	 * 0: the forum's main page, 1: the book circles; -1 before the first page is shown.
	 */
	private int currentTab = -1;

	private BaseFragment getPage(int tab)
	{
		return tab == 0 ? topicFragment : tab == 1 ? circleFragment : null;
	}

	private BaseFragment currentPage()
	{
		return getPage(currentTab);
	}

	/**
	 * A page is added the first time it is selected, so the book circles load only when asked
	 * for. The page left is hidden, not removed, and keeps its list.
	 */
	private void selectTab(int tab)
	{
		if (tab == currentTab)
			return;
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		BaseFragment old = currentPage();
		if (old != null)
		{
			ft.hide(old);
			old.onHide();
		}
		else if (getPage(1 - tab).isAdded())
			ft.hide(getPage(1 - tab));
		BaseFragment page = getPage(tab);
		if (page.isAdded())
			ft.show(page);
		else
			ft.add(R.id.bookbar_content_fl, page, tab == 0 ? KTopicTag : KCircleTag);
		ft.commitAllowingStateLoss();
		currentTab = tab;
		updateTabs();
		if (page.isViewCreated())
			page.onShow();
	}

	private void updateTabs()
	{
		int on = ThemeManager.getInstance().ThemeColor[10].iValue;
		int off = ThemeManager.getInstance().ThemeColor[3].iValue;
		forumTab.setTextColor(currentTab == 0 ? on : off);
		circleTab.setTextColor(currentTab == 1 ? on : off);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is kept when the pager drops and recreates it; it only leaves its old parent.
		if (rootView != null)
		{
			if (rootView.getParent() != null)
				((ViewGroup) rootView.getParent()).removeView(rootView);
			return rootView;
		}
		rootView = inflater.inflate(R.layout.activity_bookbarfragment, null);
		tabBar = rootView.findViewById(R.id.bookbar_tabs_ll);
		forumTab = (TextView) rootView.findViewById(R.id.bookbar_forum_tv);
		circleTab = (TextView) rootView.findViewById(R.id.bookbar_circle_tv);
		forumTab.setOnClickListener(this);
		circleTab.setOnClickListener(this);

		// Pages restored by the fragment manager are taken back instead of added twice.
		FragmentManager fm = getChildFragmentManager();
		topicFragment = (BookShareTopicFragment) fm.findFragmentByTag(KTopicTag);
		if (topicFragment == null)
			topicFragment = new BookShareTopicFragment();
		circleFragment = (BookCircleFragment) fm.findFragmentByTag(KCircleTag);
		if (circleFragment == null)
			circleFragment = new BookCircleFragment();
		applyTheme(true);
		selectTab(0);
		return rootView;
	}

	@Override
	public void onClick(View v)
	{
		if (v == forumTab)
			selectTab(0);
		else if (v == circleTab)
			selectTab(1);
	}

	@Override
	public void applyTheme(boolean clean)
	{
		if (!isViewCreated())
			return;
		rootView.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		tabBar.setBackgroundColor(ThemeManager.getBackgroundColor());
		updateTabs();
		// Only pages whose views exist can be themed; a page added later themes itself.
		if (topicFragment != null && topicFragment.isViewCreated())
			topicFragment.applyTheme(clean);
		if (circleFragment != null && circleFragment.isViewCreated())
			circleFragment.applyTheme(clean);
		onThemeApplied();
	}

	/**
	 * Only the page shown gets the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		BaseFragment page = currentPage();
		if (page != null && page.isViewCreated())
			return page.onKeyDown(keyCode, event);
		return false;
	}

	@Override
	public void onShow()
	{
		BaseFragment page = currentPage();
		if (page != null && page.isViewCreated())
			page.onShow();
	}

	@Override
	public void onHide()
	{
		BaseFragment page = currentPage();
		if (page != null && page.isViewCreated())
			page.onHide();
	}

	@Override
	public void onRefresh()
	{
		BaseFragment page = currentPage();
		if (page != null && page.isViewCreated())
			page.onRefresh();
	}

	@Override
	public void onPageIndex(int index)
	{
		BaseFragment page = currentPage();
		if (page != null && page.isViewCreated())
			page.onPageIndex(index);
	}

	@Override
	public void onHostVisibilityChanged()
	{
		BaseFragment page = currentPage();
		if (page != null && page.isViewCreated())
			page.onHostVisibilityChanged();
	}

	@Override
	public void refreshAvatar()
	{
		BaseFragment page = currentPage();
		if (page != null && page.isViewCreated())
			page.refreshAvatar();
	}

	/**
	 * The main screen hands its results to this page; both pages get them, as each reloads on
	 * its own flags.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (topicFragment != null && topicFragment.isViewCreated())
			topicFragment.onActivityResult(requestCode, resultCode, data);
		if (circleFragment != null && circleFragment.isViewCreated())
			circleFragment.onActivityResult(requestCode, resultCode, data);
	}
}
