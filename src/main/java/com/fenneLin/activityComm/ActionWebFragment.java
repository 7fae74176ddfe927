package com.fenneLin.activityComm;

/**
 * A web page tab of Activity_ActionCenter (its "url" argument): the app's web page fragment, with
 * its links, page bridge and back key.
 */
public class ActionWebFragment extends AdRewardWebFragment {
}
