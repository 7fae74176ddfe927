/*
 * Hosts one of two "more" fragments for a book-bar personal home page, chosen by the type extra in
 * the launching intent. The intent's user id and title are passed to the fragment as arguments. An
 * unknown type or a missing intent closes the screen.
 */
package com.fenneLin.activityComm;

import android.graphics.Color;
import android.os.Bundle;

import com.fenneLin.activityManager.BaseFragment;
import com.fenneLin.activityManager.BaseFragmentActivity;
import com.fenneLin.utils.Logger;
import com.fenneLin.utils.ThemeManager;
import com.fenneLin.views.AlignedTextView;
import com.person.reader.R;

/**
 * 书吧个人主页的更多页面
 */
public class Activity_Shubar_PersonHome_More extends BaseFragmentActivity {

    private BaseFragment contentFragment;

    private AlignedTextView titleView;


    @Override
    public void applyTheme() {
        getWindow().getDecorView().setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.clientbg));
        findViewById(R.id.title_text_container).setBackgroundDrawable(ThemeManager.getDrawable(R.drawable.titlebg, Color.TRANSPARENT));
        titleView.setThemeColors(ThemeManager.getInstance().ThemeColor[0], ThemeManager.getInstance().ThemeTint[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shubar_personhome_more);

        titleView = (AlignedTextView) findViewById(R.id.title_tv);
        titleView.setStyleColorEnable(false);
        titleView.setTextAlign(2);

        if (getIntent() != null) {

            // Defaults are type 0, which opens the general fragment, and user id -1.
            int type = getIntent().getIntExtra("default_intent_key", 0);
            long userId = getIntent().getLongExtra("default_intent_key2", -1);
            String title = getIntent().getStringExtra("default_intent_key3");

            switch (type) {
                // Types 0 and 2 share the general fragment, while type 1 uses its own. The
                // fragment reads the type argument to tell 0 and 2 apart.
                case 0:
                case 2:
                    contentFragment = new PersonHomeMoreFragment();
                    break;
                case 1:
                    contentFragment = new PersonHomeMoreTypeOneFragment();
                    break;
                default: {
                    Logger.log("参数错误");
                    finish();
                    return;
                }
            }

            // The bundle keys are a different mapping from the intent's: the user id goes under
            // default_intent_key, the title under key2 and the type under key3.
            Bundle bundle = new Bundle();
            bundle.putLong("default_intent_key", userId);
            bundle.putString("default_intent_key2", title);
            bundle.putInt("default_intent_key3", type);

            contentFragment.setArguments(bundle);
            // The fragment is added only when the container is empty. When the activity is
            // re-created, the fragment already in place stays and the new one is not added.
            if (getSupportFragmentManager().findFragmentById(R.id.content_fl) == null)
                getSupportFragmentManager().beginTransaction().add(R.id.content_fl, contentFragment).commitAllowingStateLoss();

            // Runs after titleView is assigned, since applyTheme colors it.
            applyTheme();

        } else {
            Logger.log("参数错误");
            finish();
        }
    }

}
