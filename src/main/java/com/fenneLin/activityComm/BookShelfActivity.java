/*
 * Hosts the bookshelf fragment in R.id.fragment_container and forwards key presses to it.
 */
package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.KeyEvent;

import com.fenneLin.activityManager.BaseActivity;
import com.person.reader.R;

/**
 * 书架
 */

public class BookShelfActivity extends BaseActivity {

    private BookShelfFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshelfactivity);
        fragment = (BookShelfFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // After recreation the fragment manager already holds the restored fragment, so a new one
        // is added only when none is found.
        if (fragment == null) {
            fragment = new BookShelfFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        fragment.onKeyDown(keyCode,event);
        return true;
    }
}
