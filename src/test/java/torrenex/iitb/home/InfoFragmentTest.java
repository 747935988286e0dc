/*
 * Checks the info tab of the home screen under Robolectric, with the backend that AppTest starts
 * running. It covers three things: the intro text moving from the bundled copy to the server's
 * copy, which is then cached; the dialog each genre button opens with its clubs; and the council
 * list, which asks before dialling. Each test makes a fresh HomeActivity with startHome and opens
 * the tab with openTab, so the page is built before any server answer is delivered.
 */
package torrenex.iitb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import torrenex.iitb.R;
import torrenex.iitb.testing.AppTest;

public class InfoFragmentTest extends AppTest {
  /**
   * The intro the page shows before the server answers; SERVED must differ from it, or the wait
   * below would end at once.
   */
  static final String BUNDLED = "The cultural council runs fourteen clubs across eleven genres.";
  static final String SERVED = BUNDLED + " This copy comes from the server.";

  @Test
  public void introFromTheBundledCopyThenTheServerWhichIsCachedForTheNextStart() throws Exception {
    // openTab runs no looper time, so the server's answer cannot have arrived yet and the bundled
    // copy must be on screen.
    View root = openTab(startHome(), R.id.tab_info);
    assertEquals(BUNDLED, text(root, R.id.info_intro));
    idleUntil("the server's intro", () -> SERVED.equals(text(root, R.id.info_intro)));

    // A second HomeActivity is read right after openTab, before any answer can arrive, so the
    // served text can only come from the cache filled by the first run.
    assertEquals(SERVED, text(openTab(startHome(), R.id.tab_info), R.id.info_intro));
  }

  @Test
  public void eachGenreOpensItsClubs() throws Exception {
    View root = openTab(startHome(), R.id.tab_info);
    // Each row holds the button id, the dialog title, then a name and logo pair per club: 4
    // entries for a one-club genre, 6 for a two-club genre.
    Object[][] genres = {
        {R.id.info_dance, "Dance", "InSync", R.drawable.logo_insync},
        {R.id.info_dram, "Dramatics", "FourthWall", R.drawable.logo_fourthwall},
        {R.id.info_fnm, "Film and Media", "SilverScreen", R.drawable.logo_silverscreen, "IIT BBC", R.drawable.logo_iitbbc},
        {R.id.info_lit, "Literary Arts", "Literati", R.drawable.logo_literati},
        {R.id.info_music, "Music", "Symphony", R.drawable.logo_symphony},
        {R.id.info_pfa, "Photography and Fine Arts", "Pixels", R.drawable.logo_pixels, "Rang", R.drawable.logo_rang},
        {R.id.info_sa, "Speaking Arts", "We Speak", R.drawable.logo_wespeak, "Comedy Cons", R.drawable.logo_comedycons},
        {R.id.info_cfa, "Classical and Folk Arts", "Roots", R.drawable.logo_roots},
        {R.id.info_il, "Indian Languages", "Vaani", R.drawable.logo_vaani},
        {R.id.info_lifestyle, "Lifestyle", "Lifestyle Club", R.drawable.logo_lifestyle},
        {R.id.info_design, "Design", "Design Club", R.drawable.logo_design}};
    for (Object[] genre : genres) {
      click(root, (Integer) genre[0]);
      View dialog = latestDialog();
      boolean single = genre.length == 4;
      // Per club, the ids of its name, text and logo views; the single and double layouts use
      // different ids.
      int[][] ids = single
          ? new int[][] {{R.id.genre_single_name, R.id.genre_single_text, R.id.genre_single_image}}
          : new int[][] {{R.id.genre_double_name_1, R.id.genre_double_text_1, R.id.genre_double_image_1},
              {R.id.genre_double_name_2, R.id.genre_double_text_2, R.id.genre_double_image_2}};
      assertEquals(genre[1], text(dialog, single ? R.id.genre_single_title : R.id.genre_double_title));
      for (int club = 0; club < ids.length; club++) {
        // The club's name sits at 2 + 2 * club and its logo at 3 + 2 * club, so club 0 reads
        // entries 2 and 3 and club 1 reads 4 and 5.
        String name = (String) genre[2 + 2 * club];
        assertEquals(name, text(dialog, ids[club][0]));
        // Each club's text (from info.json) names that club.
        assertTrue(name, text(dialog, ids[club][1]).contains(name));
        ImageView logo = dialog.findViewById(ids[club][2]);
        // Compares the resource the logo's drawable was built from, since two drawables cannot be
        // compared directly.
        assertEquals(genre[3 + 2 * club], shadowOf(logo.getDrawable()).getCreatedFromResId());
      }
      // Closes the dialog before the next genre, because latestDialog also asserts that the dialog
      // is still showing.
      ShadowDialog.getLatestDialog().dismiss();
    }
  }

  @Test
  public void councilMemberIsDialledOnlyAfterYes() throws Exception {
    HomeActivity home = startHome();
    click(openTab(home, R.id.tab_info), R.id.info_council_button);
    ListView list = latestDialog().findViewById(R.id.info_council_list);
    assertEquals(2, list.getAdapter().getCount());
    assertEquals("Rahul Iyer", text(list.getAdapter().getView(1, null, list), R.id.council_member_name));

    // Taps the row at position 1, the same row whose name was just read.
    list.performItemClick(null, 1, 1);
    idle();
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Call Rahul Iyer?", text(ask.getWindow().getDecorView(), android.R.id.message));
    // Answering no must start no activity; getNextStartedActivity also consumes what it returns,
    // so this check does not disturb the one below.
    ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertNull(shadowOf(home).getNextStartedActivity());

    list.performItemClick(null, 1, 1);
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    Intent dial = shadowOf(home).getNextStartedActivity();
    // A yes opens the dialler with the member's number as a tel: URI; it is not a direct call.
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:9820000002", dial.getDataString());
  }
}
