package com.fenneLin.adapter;

import android.content.Context;
import android.view.View;

import com.fenneLin.views.AutoSkinButton;
import com.person.reader.R;

import java.util.List;
import java.util.Map;

public class FuncButtonAdapter extends BaseItemAdapter {
	private AutoSkinButton button;

	public FuncButtonAdapter() {
		super(null, null);
	}

	public FuncButtonAdapter(Context context, List<?> groups) {
		super(context, groups);
	}

	@Override
	public BaseItemAdapter createHolder(View v, int position) {
		// Each row view gets its own adapter instance acting as holder; only that instance has
		// button set, so bindData and onItemClick2 must be called on the returned holder.
		FuncButtonAdapter ret = new FuncButtonAdapter();
		ret.button = (AutoSkinButton) v.findViewById(R.id.func_btn);
		return ret;
	}

	@Override
	public void bindData(int position,Object obj) {
		Map<String, Object> map=(Map<String, Object>)obj;

		// Only a Boolean true under "disable" disables the button; a missing or null value leaves
		// it enabled.
		Boolean enableObj = (Boolean) map.get("disable");
		if (enableObj != null && enableObj)
			button.setEnabled(false);
		else
			button.setEnabled(true);

		button.setText((CharSequence) map.get("text"));
	}

	@Override
	public void onItemClick2(View view, int groupPosition) {
		button.handleClick();
	}

}
