/*
 * Launches the app the way the launcher would and dumps what its home screen shows. The test asks
 * the package manager which activity answers MAIN/LAUNCHER for this package and builds that
 * activity with Robolectric. Only after TestSupport.drain does it read the user texts and the
 * three adapters behind the category grid and the two galleries. A platform server is started
 * first and stopped in finally, so the home screen's requests have something to answer them.
 */
package cn.tellanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.tellanor.client.adapters.GameTypeAdapter;
import cn.tellanor.client.adapters.HotGameAdapter;
import cn.tellanor.client.adapters.PlayedAdapter;
import cn.tellanor.client.entity.CategoryEntity;
import cn.tellanor.client.entity.PlayedEntity;
import cn.tellanor.client.entity.RecommendEntity;
import cn.tellanor.client.view.TellanorGallery1;
import stubs.platform.PlatformServer;

/**
 * The start command: starts the platform stand-in, launches the app through its MAIN/LAUNCHER intent and prints
 * the home screen. Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PlatformServer server = TestSupport.startServer(context);
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
			// Exactly one launcher activity must be declared; none or several fail the test here.
			assertEquals(1, found.size());
			String name = found.get(0).activityInfo.name;
			// Setting the resolved class on the intent makes the built activity receive an
			// explicit intent with the same action and category.
			launcher.setClassName(context, name);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(name);
			Activity home = Robolectric.buildActivity(launcherClass, launcher).setup().get();
			// Drains queued work before reading the views, so the checks below see the screen
			// after its pending work has run.
			TestSupport.drain();

			String user = text(home, R.id.user_name_tv) + " " + text(home, R.id.user_id_tv);
			String money = "游戏币 " + text(home, R.id.user_coin_tv) + " 金币 " + text(home, R.id.user_gcoin_tv);
			List<String> categories = new ArrayList<String>();
			for (CategoryEntity c : ((GameTypeAdapter) ((GridView) home.findViewById(R.id.game_type_gridview)).getAdapter()).getmData()) {
				categories.add(c.getCat_name());
			}
			List<String> recommends = new ArrayList<String>();
			for (RecommendEntity r : ((HotGameAdapter) ((TellanorGallery1) home.findViewById(R.id.recommandgallery)).getAdapter()).getmData()) {
				recommends.add(r.getTitle());
			}
			PlayedAdapter played = (PlayedAdapter) ((TellanorGallery1) home.findViewById(R.id.historygallery)).getAdapter();
			List<String> playedGames = new ArrayList<String>();
			// The played gallery is read at exactly nine positions. Any entry whose game id is -1
			// is printed as "-" instead of a name.
			for (int i = 0; i < 9; i++) {
				PlayedEntity p = played.getItem(i);
				playedGames.add(p.getGame_id() == -1 ? "-" : p.getGame_name());
			}
			System.out.println("启动页面: " + name);
			System.out.println("用户: " + user);
			System.out.println(money);
			System.out.println("游戏分类: " + categories);
			System.out.println("推荐游戏: " + recommends);
			System.out.println("最近玩过: " + playedGames);

			assertFalse(text(home, R.id.user_name_tv).isEmpty());
			// The coin texts are trimmed by text() and must be made of digits only, so an empty or
			// signed value fails.
			assertTrue(text(home, R.id.user_coin_tv).matches("\\d+"));
			assertTrue(text(home, R.id.user_gcoin_tv).matches("\\d+"));
			assertFalse(categories.isEmpty());
			assertFalse(recommends.isEmpty());
			assertEquals(9, playedGames.size());
		} finally {
			// Stopping the server in finally frees it even when an assertion above throws.
			server.stop();
		}
	}

	private static String text(Activity activity, int id) {
		// Assumes the id belongs to a TextView; surrounding whitespace is trimmed before
		// comparing.
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}
}
