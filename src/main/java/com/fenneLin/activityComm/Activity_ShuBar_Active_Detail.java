package com.fenneLin.activityComm;

import android.content.Intent;

/**
 * A forum post with its comments, opened by the post's id: a long under default_intent_key, and
 * under default_intent_key2 the source the post was listed from, which a comment on it carries
 * along.
 */
public class Activity_ShuBar_Active_Detail extends BookBarDetailBaseActivity
{
	@Override
	protected boolean readIntent(Intent intent)
	{
		topicId = intent.getLongExtra("default_intent_key", 0);
		replyFromSrc = intent.getIntExtra("default_intent_key2", 0);
		return true;
	}
}
