package com.fenneLin.adMgr;

public class MTaskItem {
}
