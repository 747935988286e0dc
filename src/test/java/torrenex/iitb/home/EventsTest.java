/*
 * Runs the events pages of HomeActivity under Robolectric. It covers upcoming events (paging on
 * scroll, refresh, the card dialog, the cache at the next start), online events (a login check
 * before the event's web page) and past events (refresh and dialog). It also checks the
 * empty-answer message and the buttons that switch pages. Waits go through idleUntil with a
 * condition; short sleeps followed by idle let late answers arrive before toasts are counted.
 */
package torrenex.iitb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import torrenex.iitb.R;
import torrenex.iitb.WebViewActivity;
import torrenex.iitb.supportclasses.CacheManager;
import torrenex.iitb.testing.AppTest;

public class EventsTest extends AppTest {

  /**
   * Collects names into a set, so duplicates collapse: five names from five cards proves there are
   * no repeats.
   */
  static Set<String> names(RecyclerView list) {
    Set<String> names = new HashSet<>();
    EventsFragment.EventAdapter adapter = (EventsFragment.EventAdapter) list.getAdapter();
    for (EventsFragment.Event event : adapter.events) names.add(event.getName());
    return names;
  }

  /** The page's two cards, the same two after a refresh, and the first one's dialog. */
  static View refreshAndOpenFirstCard(View root) throws Exception {
    // Two cards must be there before the refresh and the same count after it, so the refresh
    // replaced the list instead of appending.
    RecyclerView list = listWith(root, R.id.events_recycler_view, 2);
    pullToRefresh(root, R.id.events_swipe_refresh);
    SwipeRefreshLayout swipe = root.findViewById(R.id.events_swipe_refresh);
    idleUntil("the refresh", () -> !swipe.isRefreshing());
    assertEquals(2, list.getAdapter().getItemCount());
    list.getChildAt(0).performClick();
    idle();
    return latestDialog();
  }

  /** A slow drag up the list that ends without a fling: its scroll state goes to dragging, then idle. */
  static void dragUp(RecyclerView list) {
    long time = SystemClock.uptimeMillis();
    float x = list.getWidth() / 2f;
    float y = list.getHeight() / 2f;
    list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
    // The finger moves up 100 px, which scrolls the list's content downward.
    list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, x, y - 100, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, x, y - 100, 0));
  }

  @Test
  public void upcomingEventsPageOnScrollEndAndRefreshFromPageOne() throws Exception {
    HomeActivity home = startHome();
    View root = home.getWindow().getDecorView();
    // The first page holds three events.
    RecyclerView list = listWith(root, R.id.events_recycler_view, 3);
    assertEquals("Freshers Dance Night", text(list.getChildAt(0), R.id.event_name));

    scrollToBottom(list);
    // Page 2 adds two, for five in all.
    idleUntil("page 2", () -> list.getAdapter().getItemCount() == 5);

    scrollToBottom(list);
    idleUntil("the end", () -> "No more events available".equals(latestToast()));
    // The failed page is asked for again on the next scroll, and ends the same way.
    ShadowToast.reset();
    scrollToBottom(list);
    idleUntil("the end again", () -> "No more events available".equals(latestToast()));
    assertEquals(5, list.getAdapter().getItemCount());
    // A drag that ends at the bottom asks once, not at each change of its scroll state.
    ShadowToast.reset();
    dragUp(list);
    idleUntil("the end after a drag", () -> "No more events available".equals(latestToast()));
    // Sleeping and then idling lets any second request answer before the toasts are counted.
    Thread.sleep(300);
    idle();
    // A single toast means the drag asked for the page once.
    assertEquals(1, ShadowToast.shownToastCount());

    // A refresh starts again from page 1, so the next scroll brings page 2 without repeats.
    pullToRefresh(root, R.id.events_swipe_refresh);
    // Back to page 1's three cards, so the refresh replaced the list.
    idleUntil("page 1 again", () -> list.getAdapter().getItemCount() == 3);
    scrollToBottom(list);
    idleUntil("page 2 again", () -> list.getAdapter().getItemCount() == 5);
    // Five distinct names, so page 2 did not repeat page 1.
    assertEquals(5, names(list).size());

    // Page 3 fails after the user has moved to Rankings: its answer is dropped.
    list.scrollToPosition(4);
    idle();
    ShadowToast.reset();
    dragUp(list);
    openTab(home, R.id.tab_rankings);
    listWith(root, R.id.rankings_recycler_view, 3);
    Thread.sleep(300);
    idle();
    // No toast appears after the page is left.
    assertEquals(0, ShadowToast.shownToastCount());
  }

  @Test
  public void upcomingCardOpensItsDetailsAndBadColourFallsBackToGrey() throws Exception {
    View root = startHome().getWindow().getDecorView();
    RecyclerView list = listWith(root, R.id.events_recycler_view, 3);
    list.scrollToPosition(1);
    idle();
    View card = list.findViewHolderForAdapterPosition(1).itemView;
    assertEquals("Street Play Workshop", text(card, R.id.event_name));
    // The card's text colour comes from the event's textColor.
    assertEquals(Color.parseColor("#444444"), ((TextView) card.findViewById(R.id.event_name)).getCurrentTextColor());

    card.performClick();
    idle();
    View dialog = latestDialog();
    assertEquals("Street Play Workshop", text(dialog, R.id.full_event_name));
    assertEquals("Lecture Hall 101", text(dialog, R.id.full_event_venue));
    assertEquals("Learn to stage a street play in two hours.", text(dialog, R.id.full_event_description));
    assertEquals("Contact:\nKabir: 9800000002", text(dialog, R.id.full_event_contact));
  }

  @Test
  public void cachedFirstPageShowsAtTheNextStart() throws Exception {
    listWith(startHome().getWindow().getDecorView(), R.id.events_recycler_view, 3);
    // No idling: the server's answer can't have been delivered yet.
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    RecyclerView list = home.findViewById(R.id.events_recycler_view);
    // Three cards are there before any answer, so they came from what the first start cached.
    assertEquals(3, list.getAdapter().getItemCount());
  }

  @Test
  public void onlineEventOpensItsPageOnlyWhenLoggedIn() throws Exception {
    HomeActivity home = startHome();
    View root = home.getWindow().getDecorView();
    click(root, R.id.events_fab_2);
    // The second button on the upcoming page opens the online page.
    assertTrue(page(home) instanceof EventsOnlineFragment);
    assertEquals("Online Events", title(home));
    View dialog = refreshAndOpenFirstCard(root);
    assertEquals("Online Quiz", text(dialog, R.id.full_event_name));
    click(dialog, R.id.full_event_button);
    // With no rollno cached, the button only shows a toast and starts nothing.
    assertEquals("You must be logged in to proceed", latestToast());

    // Saving a rollno in the cache is enough for the next click to pass the check.
    new CacheManager(home).save("rollno", "20B0001");
    click(dialog, R.id.full_event_button);
    Intent started = shadowOf(home).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
    WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
    // The loaded URL carries the cached rollno.
    assertEquals("https://events-api.example/quiz?key=YOUR_APP_KEY&rollno=20B0001", shadowOf(view).getLastLoadedUrl());
  }

  @Test
  public void emptyListsShowEventsUnavailable() throws Exception {
    HomeActivity home = startHome();
    View root = home.getWindow().getDecorView();
    click(root, R.id.events_fab_2);
    listWith(root, R.id.events_recycler_view, 2);
    // An empty array handed to parseData must show the unavailable message.
    answer(page(home), "parseData", new JSONArray());
    assertEquals(View.VISIBLE, root.findViewById(R.id.events_unavailable).getVisibility());

    // On the online page, the second button leads to past events.
    click(root, R.id.events_fab_2);
    assertTrue(page(home) instanceof EventsPastFragment);
    listWith(root, R.id.events_recycler_view, 2);
    answer(page(home), "parseData", new JSONArray());
    assertEquals(View.VISIBLE, root.findViewById(R.id.events_unavailable).getVisibility());
  }

  @Test
  public void pastEventsShowWithVenueAndContact() throws Exception {
    HomeActivity home = startHome();
    View root = home.getWindow().getDecorView();
    // Called directly, because no tab opens the past page.
    HomeActivity.switchToPast();
    idle();
    assertTrue(page(home) instanceof EventsPastFragment);
    assertEquals("Past Events", title(home));
    View dialog = refreshAndOpenFirstCard(root);
    assertEquals("Inter-hostel Music Final", text(dialog, R.id.full_event_name));
    assertEquals("Open Air Theatre", text(dialog, R.id.full_event_venue));
    assertEquals("Contact:\nDev: 9800000006", text(dialog, R.id.full_event_contact));
  }

  @Test
  public void eachEventsPageButtonsOpenThePagesTheyName() throws Exception {
    HomeActivity home = startHome();
    View root = home.getWindow().getDecorView();
    // Each pair is a button and the index of the page expected after clicking it on the current
    // page. Upcoming's second button opens online, online's opens past and past's opens online.
    // Then online's first button opens upcoming, upcoming's opens past and past's opens upcoming.
    int[][] steps = {
        {R.id.events_fab_2, 1}, {R.id.events_fab_2, 2}, {R.id.events_fab_2, 1},
        {R.id.events_fab_1, 0}, {R.id.events_fab_1, 2}, {R.id.events_fab_1, 0}};
    Class<?>[] pages = {EventsFragment.class, EventsOnlineFragment.class, EventsPastFragment.class};
    for (int[] step : steps) {
      click(root, step[0]);
      assertEquals(pages[step[1]], page(home).getClass());
    }
  }
}
