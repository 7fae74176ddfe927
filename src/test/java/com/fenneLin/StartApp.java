package com.fenneLin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenneLin.activityComm.MainSlidingActivity;
import com.fenneLin.activityComm.Splash;
import com.fenneLin.activityComm.WizardLocal;
import com.fenneLin.testutil.BackendRule;
import com.person.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README: mvn test -Dtest=StartApp): the back-end replacement, then Splash from the
 * launcher intent as Android starts it, following each screen the app starts until the main screen
 * (on the first start's wizard it picks three tags).
 * A PNG of each screen goes to target/screens/. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendRule backend = new BackendRule();
		backend.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			Intent launcher = new Intent(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			launcher.setClassName(app, Splash.class.getName());
			Activity current = Robolectric.buildActivity(Splash.class, launcher).setup().get();
			System.out.println("started: " + current.getClass().getName());
			int shot = 0;
			for (int step = 0; step < 600 && !(current instanceof MainSlidingActivity); step++) {
				settle(100);
				if (current instanceof WizardLocal && step % 20 == 19)
					pickTags(current);
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next == null)
					next = shadowOf(current).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					save(current, shot++);
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					current = Robolectric.buildActivity(cls, next).setup().get();
					System.out.println("started: " + cls.getName());
				}
			}
			settle(3000);
			save(current, shot);
		} finally {
			backend.stop();
		}
	}

	/** The first start's wizard: its tags page, three tags, then its button, as a new user would. */
	private static void pickTags(Activity wizard) {
		((ViewPager) wizard.findViewById(R.id.vPager)).setCurrentItem(1);
		ViewGroup tags = (ViewGroup) wizard.findViewById(R.id.keywords_kf);
		for (int i = 0; i < 3 && i < tags.getChildCount(); i++)
			tags.getChildAt(i).performClick();
		wizard.findViewById(R.id.enter_tv).performClick();
	}

	/** Runs the main looper and the app's timers for the given time, letting background work land. */
	private static void settle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static void save(Activity activity, int index) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = 1080, h = 1920;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
