package com.fenneLin.activityComm;

/**
 * All the comments of a reader, the page behind "更多" under a reader's comments; the same
 * arguments as PersonHomeMoreFragment.
 */
public class PersonHomeMoreTypeOneFragment extends PersonHomeMoreFragment
{
	@Override
	protected int listType()
	{
		return 1;
	}

	@Override
	protected String getTitle()
	{
		return (pronoun != null ? pronoun : "我") + "的评论";
	}
}
