/*
 * Shows reading statistics in three tabs: a category page with a pie chart of book categories, a
 * line chart of reading share per hour and summary figures, plus two record lists that load the
 * first time they are opened. onCreate loads locally stored experience data, builds the chart
 * renderers and datasets, and then builds the tab pages and the chart views that wrap those
 * datasets. Requests go through InforSynHelper with this activity as listener, and
 * onInforSynResponse routes each result by request id. A record result goes to the list at tab 1
 * or 2; a statistics result replaces bookExperience and refreshes the charts and summary. Datasets
 * are cleared and refilled in place, so chart views built once keep showing current data, and
 * currentTab, kept by the page listener, decides which list a load targets.
 */
package com.fenneLin.activityComm;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.adapter.ReadHistoryAdapter;
import com.fenneLin.adapter.ViewPagerAdapter;
import com.fenneLin.config.Config;
import com.fenneLin.entity.BookExperience;
import com.fenneLin.entity.BookReadedRecord;
import com.fenneLin.entity.InfoSynResponse;
import com.fenneLin.entity.InforSynError;
import com.fenneLin.syn.InforSyn;
import com.fenneLin.syn.InforSynHelper;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ScreenUtils;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AutoNightTextView;
import com.fenneLin.views.NetRequestEmptyView;
import com.fenneLin.views.OverScrollView;
import com.fenneLin.views.PullToRefreshListView;
import com.fenneLin.views.TextIndicator;
import com.fenneLin.views.IntereptableViewPage;
import com.person.reader.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the click, sync-result, over-scroll, pull-refresh and tab-selection listeners, so
 * every callback comes back to this activity.
 */
public class MyReadHistory extends BaseActivity 
							 implements View.OnClickListener, InforSynHelper.InforSynListener, OverScrollView.OverScrollListener, PullToRefreshListView.OnRefreshListener, TextIndicator.TextIndicatorListener
{	
	private AutoNightTextView titleView;   
	private ImageView backButton;	
	private ImageView rightButton;
	
	private TextIndicator indicator;
	private IntereptableViewPage viewPager;
	private NetRequestEmptyView emptyView;
	
	/**
	 * Index-aligned with tabIcons and tabPages: 0 is the category page, 1 and 2 are the record
	 * lists; loadHistory and onInforSynResponse rely on these positions.
	 */
	private String[] tabTitles = new String[]{"分类", "在读", "已读"};
	private int[] tabIcons = new int[]{R.drawable.yueli_type, R.drawable.yueli_reading, R.drawable.yueli_readed};
	private List<View> tabPages = new ArrayList<View>(3);
	
	/**
	 * Index of the shown page, set only in PageChangeListener.onPageSelected; it starts at 0, so
	 * loadHistory requests nothing until a list page is selected.
	 */
	private int currentTab;
	private CategorySeries categoryDataset;//饼状图数据对象    
	private DefaultRenderer categoryRenderer;  //饼状图渲染类  
	private GraphicalView categoryChartView;//饼状图视图对象  
	/**
	 * Category name mapped to its share of all counted books, rounded to two decimals; rebuilt by
	 * updateCategoryData and used there to sort slices.
	 */
	private Map<String, Double> categoryPercents;
	
	private XYMultipleSeriesRenderer timeRenderer;
	private XYMultipleSeriesDataset timeDataset;
	private GraphicalView timeChartView;
	
	/**
	 * Statistics currently displayed; null when nothing is stored locally and no statistics
	 * response has been accepted, which the readers below check.
	 */
	BookExperience bookExperience = null;
	
	/**
	 * Keeps currentTab and the indicator in step with the pager, and starts loading a record list
	 * the first time it is shown.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currentTab = arg0;                           
			indicator.setCurrentIndex(currentTab);
			if(currentTab > 0)
			{								
				PullToRefreshListView listview = (PullToRefreshListView)tabPages.get(currentTab);
				// A list with no adapter has had no records appended yet, so the shared empty view
				// is attached to it and a forced load starts; later visits only hide the empty
				// view.
				if(null == listview.getInnerAdapter())
				{
					emptyView.setLoadingState(1, new String[0]);
					listview.setEmptyView(emptyView);

					loadHistory(true);
				}
				else
				{
					emptyView.setVisibility(View.GONE);
				}
				// List pages get 8dp of vertical padding on the pager; the category page removes
				// it again.
				int baseMargin = DisplayUtils.dip2px(8);
				viewPager.setPadding(0, baseMargin, 0, baseMargin);
			}
			else
			{
				emptyView.setVisibility(View.GONE);
				viewPager.setPadding(0, 0, 0, 0);
			}
		}

	}
	
	/**
	 * Appends a page of records: an existing adapter gets the items added and is redrawn,
	 * otherwise the first page creates the adapter; callers pass only non-empty lists.
	 */
	private void appendRecords(PullToRefreshListView listview, List<BookReadedRecord> records)
	{
		ReadHistoryAdapter adapter = (ReadHistoryAdapter) listview.getInnerAdapter();
		if(null != adapter)
		{
			adapter.listData.items.addAll(records);			
			adapter.notifyDataSetChanged();
		}
		else
		{
			adapter = new ReadHistoryAdapter(this, records);
			listview.setAdapter(adapter);
		}
	}
	
	/**
	 * Requests records for the visible list tab only; tab 0 makes no request. forceRefresh is true
	 * for a first load and for retry, false for pull refresh, and is passed on unchanged.
	 */
	private void loadHistory(boolean forceRefresh)
	{
		if(1 == currentTab)
		{
			InforSynHelper.getInstance().getBookHaveRead(forceRefresh, MyReadHistory.this);
		}
		else if(2 == currentTab)
		{
			InforSynHelper.getInstance().getBookHaveReadComplete(forceRefresh, MyReadHistory.this);
		}
	}
	
	/**
	 * Needs indicator, viewPager, both renderers and both datasets set beforehand, because the
	 * chart views are built from those objects and keep using them.
	 */
	private void initCharts()
	{
		//tablayout		
		ColorDrawable color1 = new ColorDrawable(0x1F000000);
		ColorDrawable color2 = null;
		// The selected-tab background is lighter in night mode.
		if(Config.ReaderSec.iNightmode)
		{
			color2 = new ColorDrawable(0x3F7C7C7C);
		}
		else
		{
			color2 = new ColorDrawable(0x3F000000);
		}
			
		// The first drawable is given before the second, matching the night-mode choice made only
		// for color2.
		indicator.setIndicatorDrawables(color1, color2);
		indicator.setTextColors(ThemeManager.getInstance().ThemeColor[7].iValue, ThemeManager.getInstance().ThemeColor[8].iValue);
		indicator.setTabPadding(16);
		
		indicator.setIndicatorListener(this);//设置切换监听
		indicator.setTabs(tabTitles, tabIcons, 0);		
		
		// Tab 0 carries the number of categories in its title, or (-) when none are known.
		if(bookExperience != null && bookExperience.iBookCategory != null)
		{
			indicator.updateTab(0, tabTitles[0]+" ("+bookExperience.iBookCategory.length+")", 0);
		}
		else
		{
			indicator.updateTab(0, tabTitles[0]+" (-)", 0);
		}
					
		//分类
		final OverScrollView categoryView = (OverScrollView) getLayoutInflater().inflate(R.layout.myreadhistory_category, null);
		categoryView.setOverScrollListener(this);		
		// Pages are appended in tab order, so index 0 is the scroll view and 1 and 2 are lists;
		// tabPages only grows, so this method must run once.
		tabPages.add(categoryView);
		//在读、已读
		for(int i = 1; i < tabTitles.length; ++i)
		{
			PullToRefreshListView listview = new PullToRefreshListView(this);
			listview.setonRefreshListener(this);
			tabPages.add(listview);
		}
		
		//viewPager显示
		ViewPagerAdapter adapter = new ViewPagerAdapter(tabPages);
		viewPager.setAdapter(adapter);		
		viewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so showing the first page triggers no
		// onPageSelected and no load.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		//初始化饼状图
		LinearLayout layout = (LinearLayout)categoryView.findViewById(R.id.chart_ll);                
	    
        // The pie view is bound to categoryDataset and categoryRenderer; updateCategoryData
        // refills those objects in place and callers repaint this view.
        categoryChartView = ChartFactory.getPieChartView(MyReadHistory.this, categoryDataset, categoryRenderer);
        layout.addView(categoryChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
      //初始化阅读时间线性图
        layout = (LinearLayout)categoryView.findViewById(R.id.readtime_chart_ll);                
	    
        timeChartView = ChartFactory.getLineChartView(this, timeDataset, timeRenderer);
        layout.addView(timeChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Writes the average per day, total hours and total days. Example: 3 hours over 10 days gives
	 * 0.3, shown as 18分钟; 25 hours over 10 days gives 2.5小时. Zero days or no data gives 0分钟, and
	 * the totals then show a bare 0 without a unit.
	 */
	private void refreshSummary()
	{
		float aveDayHours = 0;
		if(bookExperience != null && bookExperience.iBookReadDays > 0)
		{
			aveDayHours = ((float)bookExperience.iBookReadHours)/bookExperience.iBookReadDays;
		}			
		//每天平均阅读小时,小于1小时则转换为分钟
		boolean isMin = false;
		if(aveDayHours < 1)
		{
			// Minutes are truncated to a whole number, while hours keep one decimal.
			aveDayHours*=60;
			isMin = true;
		}
		StringBuilder readhourPerday = new StringBuilder();
		if(isMin)
		{
			readhourPerday.append(String.valueOf((int)aveDayHours)).append("分钟");
		}
		else
		{
			readhourPerday.append(String.format("%.1f", aveDayHours)).append("小时");
		}
		((TextView)findViewById(R.id.perday_readhour_tv)).setText(readhourPerday);	
		//已阅读小时
		//阅读天
		((TextView)findViewById(R.id.readhour_tv)).setText((bookExperience==null)?"0":bookExperience.iBookReadHours+"小时");			
		((TextView)findViewById(R.id.readday_tv)).setText((bookExperience==null)?"0":bookExperience.iBookReadDays+"天");                 
		
	}
	
	/**
	 * Configures the pie renderer only once, then refills the data on every call;
	 * updateCategoryData needs the renderer to exist because it clears its series renderers.
	 */
	private void initCategoryRenderer()
	{		
		if(null == categoryRenderer)
		{
			categoryRenderer = new DefaultRenderer();
			categoryRenderer.setShowLegend(false);//设置是否显示图例类型  
			categoryRenderer.setShowText(true);//设置是否显示文本 
			categoryRenderer.setZoomEnabled(false);//设置是否缩放
			categoryRenderer.setApplyBackgroundColor(false);//设置是是否显示背景色 
			categoryRenderer.setStartAngle(180.0F);//设置开始绘制圆弧点 
			categoryRenderer.setShowLabels(true);//设置标签是否可见  
			categoryRenderer.setTextOutsideBounds(false);//设置是否允许显示文本超出边界  
			categoryRenderer.setDisplayValues(true);//设置饼状图是否显示文本  

			categoryRenderer.setChartTitle("书籍类型分布");  
			//设置总标题字体大小
			categoryRenderer.setChartTitleTextSize(DisplayUtils.spToPx(this, 18));
			categoryRenderer.setLabelsColor(ThemeManager.getInstance().ThemeColor[2].iValue);//设置总标题颜色 
			categoryRenderer.setLabelsTextSize(DisplayUtils.spToPx(this, 14));//设置饼状图文本字体大小
			categoryRenderer.setMargins(new int[]{30,0,0,0});//设置饼图四边间距
			categoryRenderer.setBackgroundColor(0);  
			categoryRenderer.setLabelGap(DisplayUtils.dip2px(this, 10));
		}
		
		updateCategoryData();
	}
	
	/**
	 * Six slice colours, matching the at most six slices updateCategoryData builds, so
	 * chartColors[i] stays in range.
	 */
	private int[] chartColors = {0xFFB6D7BC, 0xFF90D1C1, 0xFFEEDD8B, 
			   					 0xFFF2B342, 0xFFF4872E, 0xFFCA5C45};
	/**
	 * Rebuilds pie slices from iBookCategory. Each share is count over total, rounded half up to
	 * two decimals. With more than six categories only the first five in array order keep a slice
	 * and 其他 takes 1.0 minus their rounded sum. Example: counts 50, 30, 20 give 0.50, 0.30, 0.20;
	 * seven categories of 10 each give five slices of 0.14 and 其他 0.30. Slices are then sorted
	 * largest first.
	 */
	private void updateCategoryData()
	{
		if(null == categoryDataset)
		{
			categoryDataset = new CategorySeries("");//实例化饼状图数据对象 
			categoryPercents = new HashMap<String, Double>();
		}
		categoryPercents.clear();
		// Dataset, percentages and per-slice renderers are all cleared together so there is
		// exactly one renderer per slice after the refill.
		categoryDataset.clear(); //清除数据   
			
		categoryRenderer.removeAllRenderers(); //清除
		
		if(bookExperience != null && bookExperience.iBookCategory != null)
		{		
			double totalCount = 0;
			for(int j = 0; j < bookExperience.iBookCategory.length; ++j)
			{
				totalCount += bookExperience.iBookCategory[j].iCount;
			}
			int maxLen = 6;//包含其他
			int maxHaveLen = 0;
			if(bookExperience.iBookCategory.length > maxLen)
			{
				maxHaveLen = maxLen - 1;
			}
			else
			{
				maxHaveLen = bookExperience.iBookCategory.length;
			}
			double temp = 0;
			for(int k = 0; k < maxHaveLen; ++k)
			{
				BigDecimal bg = new BigDecimal(bookExperience.iBookCategory[k].iCount/totalCount);  
			    double p2 = bg.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			    temp += p2;
								
				// Names are map keys, so a repeated category name keeps only its last share and
				// yields a single slice.
				categoryPercents.put(bookExperience.iBookCategory[k].iCategory, p2);
			}
			if(bookExperience.iBookCategory.length > maxHaveLen)
			{
				categoryPercents.put("其他", 1.0-temp);
			}
			
			List<Map.Entry<String,Double>> infoIds = new ArrayList<Map.Entry<String,Double>>(categoryPercents.entrySet());
			//排序
			Collections.sort(infoIds, new Comparator<Map.Entry<String, Double>>() {  
			        public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2) {  
			            return o2.getValue().compareTo(o1.getValue());  
			        }  
			    });
			for(int j = 0; j < infoIds.size(); ++j)
			{
				categoryDataset.add(infoIds.get(j).getKey(), infoIds.get(j).getValue());
			}
			// Renderers are added in slice order, so the largest slice gets the first colour.
			int length = categoryDataset.getItemCount();  
	        for (int i = 0; i < length; i++) {  
	            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
	            //设置分块颜色 
	            seriesRenderer.setColor(chartColors[i]);
	            seriesRenderer.setChartValuesFormat(NumberFormat.getPercentInstance());//设置百分比显示  
	            categoryRenderer.addSeriesRenderer(seriesRenderer);  
	        }  
		}
		else
		{			
			// Without data one full slice 无数据 is drawn in the first colour.
			categoryDataset.add("无数据", 1.0);  
			
			int length = categoryDataset.getItemCount();  
	        for (int i = 0; i < length; i++) {  
	            SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();  
	            //设置分块颜色 
	            seriesRenderer.setColor(chartColors[i]);
	            seriesRenderer.setChartValuesFormat(NumberFormat.getPercentInstance());//设置百分比显示  
	            
	            categoryRenderer.addSeriesRenderer(seriesRenderer);  
	        }  
		}
		
	}
	
	/**
	 * Sets up the line chart and builds timeDataset with 25 points at hours 0 to 24, each the
	 * percentage of all reading time falling in that hour.
	 */
	private void initTimeChart()
	{
		//设置渲染器,并且加入单序列渲染
		if(null == timeRenderer)
		{
			timeRenderer = new XYMultipleSeriesRenderer();			
		}		
		
		// One series, so exactly one colour and one point style.
		int[] colors = new int[] { 0xFFF2B342};
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT};
		styleTimeRenderer(timeRenderer, colors,
				styles);
		setupTimeAxis(timeRenderer, "阅读时间分布", "小时", "%", 0, 24,
				0, 100, Color.RED, ThemeManager.getInstance().ThemeColor[2].iValue);
		timeRenderer.setYLabels(5);
		timeRenderer.setXLabels(12);
		timeRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		// This runs after setupTimeAxis, so this grey replaces the axes colour passed there.
		timeRenderer.setAxesColor(0xFFAEB2B3);
		
		//设置刻度和刻度标签颜色
		timeRenderer.setShowGrid(true);
		timeRenderer.setGridColor(0xFFAEB2B3);
		timeRenderer.setMarginsColor(Color.TRANSPARENT);
				
		if(bookExperience != null)
		{
			double readTotal = 0;
			//读取point,先转换为百分制
			for(int i = 0; i < bookExperience.iBookReadTime.length; ++i)
			{
				// The total is the sum over the whole array, while only the first 24 entries
				// become points.
				readTotal += bookExperience.iBookReadTime[i];
			}
			
			
			String[] titles = new String[] {"Crete" };
			List<double[]> x = new ArrayList<double[]>();
			for (int i = 0; i < titles.length; i++) {
				x.add(new double[] {0, 1, 2, 3, 4, 5, 6, 7, 
									8, 9, 10, 11, 12, 13, 14, 15, 
									16, 17, 18, 19, 20, 21, 22, 
									23, 24});
			}
			List<double[]> values = new ArrayList<double[]>();
			// Reads iBookReadTime[0..23], so the array must hold at least 24 values. Example: with
			// a total of 10 and 2 in hour 0, point 0 is 20%. A zero total leaves every point at 0.
			double[] tempValues = new double[25];
			for(int i = 0; i < 24; ++i)
			{
				tempValues[i] = readTotal > 0 ? bookExperience.iBookReadTime[i]/readTotal * 100.0 : 0;
			}
			// Point 24 repeats hour 0 so the curve closes across midnight at both chart edges.
			tempValues[24] = tempValues[0];
			values.add(tempValues);
					  
			timeDataset = buildTimeDataset(titles, x, values);
		}
		else
		{
			// Without data an all-zero series is still built, so timeChartView always gets a
			// non-null dataset in initCharts.
			String[] titles = new String[] {"Crete" };
			List<double[]> x = new ArrayList<double[]>();
			for (int i = 0; i < titles.length; i++) {
				x.add(new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 
						8, 9, 10, 11, 12, 13, 14, 15, 
						16, 17, 18, 19, 20, 21, 22, 
						23, 24});
			}
			List<double[]> values = new ArrayList<double[]>();
			double[] tempValues = new double[]{0, 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
			values.add(tempValues);
					  
			timeDataset = buildTimeDataset(titles, x, values);
		}
	}
	
	
	/**
	 * Sets titles, the axis ranges and label colours; the caller passes X 0 to 24 and Y 0 to 100
	 * to fit the hourly percentage points.
	 */
	private void setupTimeAxis(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
            double xMin, double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setXLabelsColor(labelsColor);
		renderer.setYLabelsColor(0, labelsColor);
		renderer.setXLabelsPadding(6f);
		renderer.setYLabelsPadding(10f);
  }

  /**
   * Applies text sizes, margins and point sizes, then adds one series renderer per colour; styles
   * must have at least as many entries as colors.
   */
  private void styleTimeRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
       PointStyle[] styles) {
    renderer.setShowText(true);
    renderer.setZoomEnabled(false);
    renderer.setApplyBackgroundColor(false);
    renderer.setShowLabels(true);
    renderer.setTextOutsideBounds(false);

    renderer.setBackgroundColor(0);
    
    //设置文本字体大小
    renderer.setAxisTitleTextSize(DisplayUtils.spToPx(this, 15));
    renderer.setChartTitleTextSize(DisplayUtils.spToPx(this, 18));
    renderer.setLabelsTextSize(DisplayUtils.spToPx(this, 10));
    renderer.setLegendTextSize(30f);
         
    //设置点大小
    renderer.setPointSize(5f);
    renderer.setMargins(new int[] {120, 60, 60, 15});
    
  //设置空心点的填充颜色
    int innerColor = Config.ReaderSec.iNightmode?Config.ReaderSec.iNightBgColor:Config.ReaderSec.iBgColor;
    Drawable bgDrawable = ThemeManager.getDrawable(R.drawable.clientbg);
    if(bgDrawable instanceof BitmapDrawable)
    {
    	Bitmap bitmap = ((BitmapDrawable)bgDrawable).getBitmap();
    	if(bitmap != null)
    	{
    		innerColor = bitmap.getPixel(bitmap.getWidth()/2, bitmap.getHeight()/2);
    	}
    }
    
    for (int i = 0; i < colors.length; i++) {
      XYSeriesRenderer r = new XYSeriesRenderer();
      
      r.setPointStrokeWidth(DisplayUtils.dip2px(3));     
      r.setPointFillColor(innerColor); 
      
      r.setColor(colors[i]);
      // The pixel sizes are added and halved as ints, so the result is a whole
      // pixel count. For example, at density 2 this is (4 + 2) / 2 = 3.
      r.setLineWidth((DisplayUtils.dip2px(2)+DisplayUtils.dip2px(1))/2);
      r.setPointStyle(styles[i]);
      r.setFillPoints(true);
      
      // Fills the area between the line and the chart bounds with a fixed colour.
      XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
      fill.setColor(0xE6F5C268);
      r.addFillOutsideLine(fill);
      
      renderer.addSeriesRenderer(r);
    }	
  }
	
	/** 完成阅历,分类; 其他刷新列表里的数据 */
	@Override
	public void onInforSynResponse(InfoSynResponse response)
	{
		// Results are routed by request id; the two record cases differ only in which list page
		// they update.
		switch(response.requestId)
		{
			case InforSyn.InforSyn_RequestId_BookHaveRead:
			{
				PullToRefreshListView listview = (PullToRefreshListView)tabPages.get(1);
				// Refresh ends before the outcome is checked, so the pull indicator stops on
				// success, empty result and failure alike.
				listview.finishRefresh();
				if(null == response.error && null != response.resObj)
				{
					List<BookReadedRecord> readrecords = (List<BookReadedRecord>)response.resObj;
					if(readrecords.size() > 0)
					{						
						appendRecords(listview, readrecords);
					}
					else
					{
						// emptyView is shared by both lists; while it is hidden an empty page only
						// toasts, otherwise the empty view is set to state 0.
						if(emptyView.getVisibility() != View.VISIBLE)
						{
							Toast.makeText(MyReadHistory.this, "~没有更多数据~", Toast.LENGTH_SHORT).show();	
						}
						else	
						{
							emptyView.setLoadingState(0, new String[0]);
						}
					}
				}
				else
				{
					// On failure the same split applies: a toast when the empty view is hidden,
					// state 2 on it otherwise.
					if(emptyView.getVisibility() != View.VISIBLE)
					{
						Toast.makeText(MyReadHistory.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();		
					}
					else	
					{
						emptyView.setLoadingState(2, new String[0]);
					}
				}
				break;
			}
			case InforSyn.InforSyn_RequestId_BookHaveReadComplete:
			{
				// Same handling as the previous case, for the list at tab 2.
				PullToRefreshListView listview = (PullToRefreshListView)tabPages.get(2);
				listview.finishRefresh();
				if(null == response.error && null != response.resObj)
				{
					List<BookReadedRecord> readrecords = (List<BookReadedRecord>)response.resObj;
					if(readrecords.size() > 0)
					{						
						appendRecords(listview, readrecords);
					}
					else
					{
						if(emptyView.getVisibility() != View.VISIBLE)
						{
							Toast.makeText(MyReadHistory.this, "~没有更多数据~", Toast.LENGTH_SHORT).show();	
						}
						else	
						{
							emptyView.setLoadingState(0, new String[0]);
						}
					}
				}
				else
				{
					if(emptyView.getVisibility() != View.VISIBLE)
					{
						Toast.makeText(MyReadHistory.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();		
					}
					else	
					{
						emptyView.setLoadingState(2, new String[0]);
					}
				}
				break;
			}
			case InforSyn.InforSyn_RequestId_BookReadStatistic:
			{
				OverScrollView scrollView = (OverScrollView)tabPages.get(0);
				scrollView.setRefreshStatus(OverScrollView.STATE_DONE);
				//更新
				BookExperience experience = (BookExperience)response.resObj;
				
				InforSynError error = response.error;
				// Data is accepted when present and the error is absent, NO_ERROR or code 14;
				// otherwise the shown statistics stay as they were and a toast reports failure.
				if(experience != null
		                && (error == null || error.getErrorCode() == InforSynError.NO_ERROR
		                || error.getErrorCode() == 14))
				{
					bookExperience = experience;
					// The tab 0 title changes only while it is selected; other selected tabs keep
					// their own counts.
					if(this.currentTab == 0)
					{
						if(bookExperience != null && bookExperience.iBookCategory != null)
						{
							indicator.updateTab(0, tabTitles[this.currentTab]+" ("+bookExperience.iBookCategory.length+")", this.currentTab);
						}
						else
						{
							indicator.updateTab(0, tabTitles[this.currentTab]+" (-)", this.currentTab);
						}
					}
					// Pie data is refilled and repainted first, then the summary, then the time
					// series.
					updateCategoryData();
					categoryChartView.repaint();    
					
					refreshSummary();
					
				  //读取point,先转换为百分制
					double readTotal = 0;
					// experience is non-null here per the check above; like initTimeChart, this
					// reads 24 hourly values and closes the curve with point 24.
					for(int i = 0; i < experience.iBookReadTime.length; ++i)
					{
						readTotal += experience.iBookReadTime[i];
					}
					String[] titles = new String[] {"Crete" };
					List<double[]> x = new ArrayList<double[]>();
					for (int i = 0; i < titles.length; i++) {
						x.add(new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 
								8, 9, 10, 11, 12, 13, 14, 15, 
								16, 17, 18, 19, 20, 21, 22, 
								23, 24});
					}
					List<double[]> values = new ArrayList<double[]>();
					double[] tempValues = new double[25];
					for(int i = 0; i < 24; ++i)
					{
						tempValues[i] = readTotal > 0 ? experience.iBookReadTime[i]/readTotal * 100.0 : 0;
					}
					tempValues[24] = tempValues[0];//首尾衔接
					values.add(tempValues);
							  
					// Refilling the existing dataset keeps timeChartView, built on this object in
					// initCharts, drawing the new series; removeSeries(0) drops the single old
					// series first.
					if(timeDataset != null)
					{
						//清空后重新填充
						timeDataset.removeSeries(0);
						fillTimeDataset(timeDataset, titles, x, values, 0);
					}
					else
					{
						timeDataset = buildTimeDataset(titles, x, values);
					}
					timeChartView.repaint();    
				}
				else
				{
					Toast.makeText(MyReadHistory.this, "同步阅历失败", Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			default:
				break;
		}
	}

	  /**
	   * Builds a XY multiple dataset using the provided values.
	   * 
	   * @param titles the series titles
	   * @param xValues the values for the X axis
	   * @param yValues the values for the Y axis
	   * @return the XY multiple dataset
	   */
	  protected XYMultipleSeriesDataset buildTimeDataset(String[] titles, List<double[]> xValues,
	      List<double[]> yValues) {
	    // Returns a fresh dataset holding one series per title on Y scale 0.
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	    fillTimeDataset(dataset, titles, xValues, yValues, 0);
	    return dataset;
	  }

	  /**
	   * Fills an XY multiple series dataset using the provided values.
	   * 
	   * @param dataset the XY multiple series dataset
	   * @param titles the series titles
	   * @param xValues the values for the X axis
	   * @param yValues the values for the Y axis
	   * @param scaleNumber the scale number of each series
	   */
	  public void fillTimeDataset(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,
	      List<double[]> yValues, int scaleNumber) {
	    // titles, xValues and yValues are matched by index; each series takes its length from its
	    // x array, so the y array needs at least as many values. scaleNumber selects the Y scale
	    // the series uses.
	    int length = titles.length;
	    for (int i = 0; i < length; i++) {
	      XYSeries series = new XYSeries(titles[i], scaleNumber);
	      double[] xV = xValues.get(i);
	      double[] yV = yValues.get(i);
	      int seriesLength = xV.length;
	      for (int k = 0; k < seriesLength; k++) {
	        series.add(xV[k], yV[k]);
	      }
	      dataset.addSeries(series);
	    }
	  }
	
	@Override
	public void onClick(View v) {
		// emptyView reaches here through setRetryListener, and a tap on it forces a reload of the
		// current list.
		if(v == this.backButton)
		{
			closePage();
		}
		else if(v == emptyView)
		{
			loadHistory(true);
		}
	}
	
	private void closePage()
	{
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		// Order matters: bookExperience must be loaded before the summary and charts read it, and
		// both datasets and renderers must exist before initCharts builds chart views from them.
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.myreadhistory);
		
		bookExperience = InforSynHelper.getInstance().getLocalBookExperience();		
		
		titleView = (AutoNightTextView)findViewById(R.id.title_tv);
		titleView.setText("我的阅历");
		
		backButton = (ImageView)findViewById(R.id.toolbar_left_btn);
		backButton.setOnClickListener(this);
		
		rightButton = (ImageView)findViewById(R.id.toolbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		
		indicator = (TextIndicator) findViewById(R.id.pageIndicator);  
		viewPager = (IntereptableViewPage) findViewById(R.id.vPager);  
		emptyView = (NetRequestEmptyView) findViewById(R.id.netrequest_emptyview);
		// Hidden until a record list is first opened.
		emptyView.setVisibility(View.GONE);
		emptyView.setRetryListener(this);//注册失败以后重新加载监听
		
		//初始化阅历
		refreshSummary();
		
		//初始化饼状图
		initCategoryRenderer();
		
		//初始化阅读时间分布 
		initTimeChart();
		
		//初始化标签页和图表
		initCharts();
		
	    applyTheme();	
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{		
		super.onPostCreate(savedInstanceState);
		// android 4.4以上沉浸式状态栏，标题栏下移状态栏的高度
		if (Build.VERSION.SDK_INT >= 19) {		
			RelativeLayout titleLayout = (RelativeLayout)((RelativeLayout)findViewById(R.id.toppanel_rl)).getChildAt(0);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
			params.topMargin = params.topMargin+ScreenUtils.statusBarHeight;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both charts are redrawn on each resume.
		if (this.categoryChartView != null) {
			this.categoryChartView.repaint();
		}
		if(this.timeChartView != null)
		{
			this.timeChartView.repaint();
		}
		
	}
	
	/**
	 * Applies the theme drawables and colours; value fields use theme colour index 7 and their
	 * captions index 8, the same indices initCharts gives the tab text.
	 */
	@Override
	public void applyTheme()
	{
		this.getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
		
		this.backButton.setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.group_img_circleselector, 0));
		this.backButton.setImageDrawable(ThemeManager.getDrawable(R.drawable.toolbar_back));		
		((RelativeLayout)findViewById(R.id.toppanel_rl)).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.bg_yunshuku_title, 0));
		this.titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
		
		((AutoNightTextView)findViewById(R.id.perday_readhour_tv)).setStyleColorEnable(false);
		((AutoNightTextView)findViewById(R.id.perday_readhour_tv)).setThemeColors(ThemeManager.getInstance().ThemeColor[7], ThemeManager.getInstance().ThemeTint[7]);		
		((AutoNightTextView)findViewById(R.id.perday_readhour_title_tv)).setThemeColors(ThemeManager.getInstance().ThemeColor[8], ThemeManager.getInstance().ThemeTint[8]);
		
		((AutoNightTextView)findViewById(R.id.readhour_tv)).setStyleColorEnable(false);
		((AutoNightTextView)findViewById(R.id.readhour_tv)).setThemeColors(ThemeManager.getInstance().ThemeColor[7], ThemeManager.getInstance().ThemeTint[7]);		
		((AutoNightTextView)findViewById(R.id.readhour_title_tv)).setThemeColors(ThemeManager.getInstance().ThemeColor[8], ThemeManager.getInstance().ThemeTint[8]);
		
		((AutoNightTextView)findViewById(R.id.readday_tv)).setStyleColorEnable(false);
		((AutoNightTextView)findViewById(R.id.readday_tv)).setThemeColors(ThemeManager.getInstance().ThemeColor[7], ThemeManager.getInstance().ThemeTint[7]);		
		((AutoNightTextView)findViewById(R.id.readday_title_tv)).setThemeColors(ThemeManager.getInstance().ThemeColor[8], ThemeManager.getInstance().ThemeTint[8]);
	}

	/** 在读/已读列表的刷新回调 */
	@Override
	public void onRefresh(int state) {
		// Pull refresh asks for the current list without forcing.
		loadHistory(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)//点"Back"关闭
	{
		boolean processed = false;
		// Only the first back event closes the page; repeats and other keys return false without
		// closing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closePage();
		    processed = true;
		}
		
	    return processed;
	}

	@Override
	public void onIndicatorSelected(int newIndex, int oldIndex) {
		// The tab being left shows its icon. The newly selected tab shows its title with its
		// count, but only when experience data exists.
		if(newIndex != oldIndex)
		{
			indicator.updateTab(tabIcons[oldIndex], tabTitles[oldIndex], oldIndex);
			// Without experience data the new tab's title is left unchanged.
			if(bookExperience != null)
			{
				if(newIndex == 1)
				{
					indicator.updateTab(0,tabTitles[newIndex]+" ("+bookExperience.iBookReadedCount +")", newIndex);
				}
				else if(newIndex == 2)
				{
					indicator.updateTab(0,tabTitles[newIndex]+" ("+bookExperience.iBookFinishCount +")", newIndex);
				}
				else if(newIndex == 0)
				{
					if(bookExperience.iBookCategory != null)
					{
						indicator.updateTab(0, tabTitles[newIndex]+" ("+bookExperience.iBookCategory.length+")", newIndex);
					}
					else
					{
						indicator.updateTab(0, tabTitles[newIndex]+" (-)", newIndex);
					}
				}
			}
			// Moving the pager fires PageChangeListener.onPageSelected, which sets currentTab and
			// loads a list on its first visit.
			viewPager.setCurrentItem(newIndex);
		}
	}

	/** 分类页刷新阅读统计 */
	@Override
	public void onLoadMore() {
		// Over-scroll reloads statistics only on the category page; the result is handled in the
		// BookReadStatistic case of onInforSynResponse.
		if(0 == currentTab)
		{
			InforSynHelper.getInstance().getBookReadStatistic(MyReadHistory.this, this);
		}
	}
}
