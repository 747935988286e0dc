package torrenex.iitb.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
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
}
