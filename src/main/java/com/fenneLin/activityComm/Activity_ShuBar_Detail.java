package com.fenneLin.activityComm;

import android.content.Intent;
import android.os.Bundle;

import com.fenneLin.activityManager.ActivityNavigator;

/**
 * A forum entry opened from the forum's main page by its string id. Type 4 is a post: its id
 * comes under topicId (or topic) and the post is shown with its comments. Type 2 is a forum: its
 * id comes under forumId (or topic), and the forum's own screen is opened in place of this one.
 */
public class Activity_ShuBar_Detail extends Activity_ShuBar_Active_Detail
{
	private static String idExtra(Intent intent, String key)
	{
		String id = intent.getStringExtra(key);
		return id != null ? id : intent.getStringExtra("topic");
	}

	/**
	 * An id that is not a number closes the screen.
	 */
	@Override
	protected boolean readIntent(Intent intent)
	{
		int type = intent.getIntExtra("type", 4);
		try
		{
			if (type == 2)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("default_intent_key", Integer.parseInt(idExtra(intent, "forumId").trim()));
				ActivityNavigator.getInstance().startActivity(Activity_StarShareTopic_SmallBar.class, bundle);
				return false;
			}
			topicId = Long.parseLong(idExtra(intent, "topicId").trim());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
