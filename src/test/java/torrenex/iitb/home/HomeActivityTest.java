/*
 * Checks HomeActivity's tabs, and that leaving a page frees its Volley threads. The first test
 * starts on upcoming events and clicks each tab, checking the page class and the title. The second
 * counts Volley's dispatcher threads before and after six page switches.
 */
package torrenex.iitb.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import org.junit.Test;
import torrenex.iitb.R;
import torrenex.iitb.testing.AppTest;

public class HomeActivityTest extends AppTest {

  @Test
  public void opensOnUpcomingEventsAndEachTabBringsItsPage() throws Exception {
    HomeActivity home = startHome();
    assertEquals(EventsFragment.class, page(home).getClass());
    assertEquals("Events", title(home));

    View root = home.getWindow().getDecorView();
    // Each row holds a tab, the expected page class and the expected title; events comes last to
    // check the return from another tab.
    Object[][] tabs = {
        {R.id.tab_rankings, RankingsFragment.class, "Rankings"},
        {R.id.tab_info, InfoFragment.class, "Info"},
        {R.id.tab_profile, ProfileFragment.class, "Profile"},
        {R.id.tab_events, EventsFragment.class, "Events"}};
    for (Object[] tab : tabs) {
      click(root, (Integer) tab[0]);
      assertEquals(tab[1], page(home).getClass());
      assertEquals(tab[2], title(home));
    }
  }

  /**
   * Counts every live Volley dispatcher thread in the process, hence the baseline taken before the
   * test starts.
   */
  static long requestThreads() {
    return Thread.getAllStackTraces().keySet().stream()
        .filter(thread -> thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher).count();
  }

  @Test
  public void pagesThatAreLeftStopTheirRequestThreads() throws Exception {
    long before = requestThreads();
    HomeActivity home = startHome();
    View root = home.getWindow().getDecorView();
    // Six switches create six pages in turn, and each page that is left is expected to stop its
    // queue.
    for (int button : new int[] {R.id.tab_rankings, R.id.tab_info, R.id.tab_events, R.id.events_fab_2, R.id.events_fab_2, R.id.tab_events}) {
      click(root, button);
    }
    // Only the open page's queue is left: one cache thread and four network threads.
    idleUntil("the threads of the pages left", () -> requestThreads() <= before + 5);
  }
}
