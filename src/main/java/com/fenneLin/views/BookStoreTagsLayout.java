/*
 * Shows a one-row strip of the user's store tags and sends the user to the tag editing screen.
 * onFinishInflate wires the views and fills tagList with a single placeholder entry of id -1.
 * setTags replaces the contents of tagList and refreshes the gallery's adapter, which holds that
 * same list object. A tap on the layout, or an item tap on the placeholder, starts
 * Activity_UserTags for a result with request code 30101, so the context must be an Activity.
 */
package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.fenneLin.activityComm.Activity_UserTags;
import com.fenneLin.activityManager.ActivityNavigator;
import com.fenneLin.bookstore.BookMeta;
import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;
import com.person.reader.R;

import java.util.ArrayList;
import java.util.List;

public class BookStoreTagsLayout extends RelativeLayout implements View.OnClickListener,
	MyAdapterView.OnItemClickListener {

	/**
	 * Keeps the list last passed to setTags; tagList holds the copy that the adapter shows.
	 */
	private List<BookMeta.Tag> tags ;
	public BookStoreTagsLayout(Context context) {
		super(context);
	}

	public BookStoreTagsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreTagsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private AutoNightImageView addTagsIv;
	private MyGallery tagsGallery;

	/**
	 * Shared with TagsAdapter by reference, so it must be changed in place and never reassigned.
	 */
	private List<BookMeta.Tag> tagList = new ArrayList<>();

	@Override
	public void onItemClick(MyAdapterView<?> parent, View view, int position, long id){
		// Only the placeholder entry of id -1 reacts; taps on real tags do nothing here.
		if (tagList.get(position).id == -1){
			ActivityNavigator.getInstance().
				startActivityForResult((Activity) getContext(), Activity_UserTags.class, 30101,null);
		}
	}

	@Override
	public void onClick(View v) {
		ActivityNavigator.getInstance().
			startActivityForResult((Activity) getContext(), Activity_UserTags.class, 30101, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		setOnClickListener(this);

		addTagsIv = (AutoNightImageView) findViewById(R.id.add_tags_iv);
        addTagsIv.setAutoNightEnabled(false);
		tagsGallery = (MyGallery) findViewById(R.id.tags_gy);
        tagsGallery.setClickable(false);
        // The gallery is set non-clickable with no item listener, so item taps are not handled
        // through the gallery.
        tagsGallery.setOnItemClickListener(null);

		tagList.clear();
		BookMeta.Tag tag = new BookMeta.Tag();
		tag.id = -1;
		tag.name = "添加个性标签，定制专属书城";
		tagList.add(tag);
		TagsAdapter adapter = new TagsAdapter(getContext(),tagList);
		tagsGallery.setAdapter(adapter);
	}

	/**
	 * Must be called after onFinishInflate, since it reads the adapter from tagsGallery. A null or
	 * empty list brings back the placeholder. Otherwise the entries are copied, so later changes
	 * to the caller's list stay hidden until setTags runs again.
	 */
	public void setTags(List<BookMeta.Tag> list){
		tags = list;
		TagsAdapter adapter = (TagsAdapter) tagsGallery.getAdapter();

		if (tags != null && tags.size() > 0) {
			tagList.clear();
			tagList.addAll(tags);
		} else {
			tagList.clear();
			BookMeta.Tag tag = new BookMeta.Tag();
			tag.id = -1;
			tag.name = "添加个性标签，定制专属书城";
			tagList.add(tag);
		}

		adapter.notifyDataSetChanged();
		tagsGallery.setLayoutTag(true);
	}

	class TagsAdapter extends BaseAdapter{

		private Context context;

		private List<?> items;

		public TagsAdapter(Context context, List<?> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount(){
			return items.size();
		}

		@Override
		public Object getItem(int position){
			return items.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		/**
		 * convertView is reused when given and must be an AutoNightTextView. New views get 16sp
		 * single-line text with 12dp right padding as the gap to the next tag. Theme colours are
		 * set on every call so that a reused view follows the current theme.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent){

			AutoNightTextView childView = (AutoNightTextView) convertView;
			if (childView == null) {
				childView = new AutoNightTextView(context);
				childView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0F);
				childView.setIncludeFontPadding(false);
				childView.setSingleLine();
				childView.setGravity(Gravity.CENTER_VERTICAL);
				childView.setPadding(0, 0, DisplayUtils.dip2px(12), 0);
			}
			childView.setThemeColors(ThemeManager.getInstance().ThemeColor[10]
				, ThemeManager.getInstance().ThemeTint[10]);
			childView.setText(((BookMeta.Tag)getItem(position)).name);
			return childView;
		}

	}
}
