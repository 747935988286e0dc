package torrenex.iitb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import torrenex.iitb.R;
import torrenex.iitb.testing.AppTest;

public class HomeActivityTest extends AppTest {

  @Test
  public void opensOnUpcomingEventsAndEachTabBringsItsPage() throws Exception {
    HomeActivity home = startHome();
    assertTrue(page(home) instanceof EventsFragment);
    assertEquals("Events", title(home));

    click(home.getWindow().getDecorView(), R.id.tab_rankings);
    assertTrue(page(home) instanceof RankingsFragment);
    assertEquals("Rankings", title(home));

    click(home.getWindow().getDecorView(), R.id.tab_info);
    assertTrue(page(home) instanceof InfoFragment);
    assertEquals("Info", title(home));

    click(home.getWindow().getDecorView(), R.id.tab_profile);
    assertTrue(page(home) instanceof ProfileFragment);
    assertEquals("Profile", title(home));

    click(home.getWindow().getDecorView(), R.id.tab_events);
    assertTrue(page(home) instanceof EventsFragment);
    assertEquals("Events", title(home));
  }
}
