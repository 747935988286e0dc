/*
 * Checks the rankings tab. The list comes sorted by xp with ranks counted from 1, and it is cached
 * for the next start. An empty reply shows the unavailable view. Tapping a row opens that member's
 * public profile in a dialog. A stored xp that differs from the sum of the member's achievement
 * points is corrected on a later refresh. The list is read through the adapter's profiles field,
 * and refreshes are started with pullToRefresh.
 */
package torrenex.iitb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import torrenex.iitb.R;
import torrenex.iitb.testing.AppTest;

public class RankingsFragmentTest extends AppTest {

  /**
   * Reads the adapter's own list, so the checks see the data in display order and not only the
   * laid-out rows.
   */
  static List<RankingsFragment.Profile> profiles(RecyclerView list) {
    return ((RankingsFragment.ProfileAdapter) list.getAdapter()).profiles;
  }

  /**
   * Returns the first profile whose name matches; a missing name fails the test instead of
   * returning null.
   */
  static RankingsFragment.Profile member(RecyclerView list, String name) {
    for (RankingsFragment.Profile profile : profiles(list)) {
      if (profile.getName().equals(name)) return profile;
    }
    throw new AssertionError(name + " is not ranked");
  }

  @Test
  public void rankedByXpWithoutRepeatsAndCachedForTheNextStart() throws Exception {
    HomeActivity home = startHome();
    View root = openTab(home, R.id.tab_rankings);
    assertEquals("Rankings", title(home));
    // Waits for the three rows first, then refreshes, so the checks below run on the refreshed
    // data.
    RecyclerView list = listWith(root, R.id.rankings_recycler_view, 3);
    pullToRefresh(root, R.id.rankings_swipe_refresh);
    SwipeRefreshLayout swipe = root.findViewById(R.id.rankings_swipe_refresh);
    idleUntil("the refresh", () -> !swipe.isRefreshing());
    assertEquals(3, list.getAdapter().getItemCount());
    // Row i must carry rank i + 1 as text ("1", "2", "3") and no more xp than the row above it.
    for (int i = 0; i < 3; i++) {
      RankingsFragment.Profile profile = profiles(list).get(i);
      assertEquals(String.valueOf(i + 1), profile.getRank());
      if (i > 0) assertTrue(Integer.parseInt(profiles(list).get(i - 1).getXp()) >= Integer.parseInt(profile.getXp()));
    }
    assertEquals("1", text(list.getChildAt(0), R.id.ranking_rank));

    // A new screen is read straight after openTab, before any answer, so its three rows can only
    // come from the cache.
    RecyclerView cached = openTab(startHome(), R.id.tab_rankings).findViewById(R.id.rankings_recycler_view);
    assertEquals(3, cached.getAdapter().getItemCount());
  }

  @Test
  public void emptyAnswerShowsRankingsUnavailable() throws Exception {
    HomeActivity home = startHome();
    View root = openTab(home, R.id.tab_rankings);
    listWith(root, R.id.rankings_recycler_view, 3);
    // Calls the private parseData with an empty JSONArray, a reply the server never gives, to
    // reach the unavailable case.
    answer(page(home), "parseData", new JSONArray());
    assertEquals(View.VISIBLE, root.findViewById(R.id.rankings_unavailable).getVisibility());
  }

  @Test
  public void rowOpensTheMemberAndAWrongTotalIsRecalculated() throws Exception {
    View root = openTab(startHome(), R.id.tab_rankings);
    RecyclerView list = listWith(root, R.id.rankings_recycler_view, 3);
    // Bob's xp (40) is not yet the sum of his achievements' points (15).
    assertEquals("40", member(list, "Bob Mehta").getXp());
    // The row is scrolled into view first, since findViewHolderForAdapterPosition returns null for
    // a row that is not laid out.
    int position = profiles(list).indexOf(member(list, "Bob Mehta"));
    list.scrollToPosition(position);
    idle();
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    idle();

    View dialog = latestDialog();
    // Another member's profile shows in a dialog with a title, while the contact card, logout and
    // edit buttons are hidden.
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.profile_title).getVisibility());
    assertEquals("Bob Mehta", text(dialog, R.id.profile_name));
    assertEquals(View.GONE, dialog.findViewById(R.id.profile_nickname).getVisibility());
    assertEquals(View.GONE, dialog.findViewById(R.id.profile_contact_card).getVisibility());
    assertEquals(View.GONE, dialog.findViewById(R.id.logout_button).getVisibility());
    assertEquals(View.GONE, dialog.findViewById(R.id.profile_edit_button).getVisibility());
    GridView clubs = dialog.findViewById(R.id.profile_clubs_grid);
    assertEquals(2, clubs.getAdapter().getCount());
    assertEquals("Symphony", clubs.getAdapter().getItem(0));
    assertEquals("Fourthwall", clubs.getAdapter().getItem(1));
    LinearLayout achievements = dialog.findViewById(R.id.profile_achievements);
    assertEquals(1, achievements.getChildCount());
    assertEquals("Street play lead", text(achievements.getChildAt(0), R.id.achievement_name));
    // The dialog shows 15, the sum of the achievement points, even though the list still holds 40.
    assertEquals("15", text(dialog, R.id.profile_xp));

    SwipeRefreshLayout swipe = root.findViewById(R.id.rankings_swipe_refresh);
    // The corrected total reaches the list only through a later refresh, so each finished refresh
    // that still shows 40 starts another, until the 20 second deadline.
    idleUntil("the recalculated xp", () -> {
      if (swipe.isRefreshing()) return false;
      if (member(list, "Bob Mehta").getXp().equals("15")) return true;
      pullToRefresh(root, R.id.rankings_swipe_refresh);
      return false;
    });
  }
}
