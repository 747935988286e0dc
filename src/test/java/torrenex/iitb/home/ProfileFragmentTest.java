/*
 * Checks the profile tab. A guest is sent to login. A signed-in user's page is built from the
 * profile that LoginActivity cached. Editing is validated and saved, a picked photo is uploaded,
 * and logout clears the cached user. Each signed-in test first calls logIn, which leaves the
 * profile in the cache, and only then starts HomeActivity. Replies from the server arrive on
 * Volley's threads, so the tests wait with idleUntil rather than a fixed idle.
 */
package torrenex.iitb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.android.volley.RequestQueue;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import torrenex.iitb.LoginActivity;
import torrenex.iitb.R;
import torrenex.iitb.supportclasses.CacheManager;
import torrenex.iitb.testing.AppTest;

public class ProfileFragmentTest extends AppTest {

  /**
   * Reads the club names straight from the grid's adapter in order; the list is empty when the
   * adapter holds no items.
   */
  static List<Object> clubs(View root) {
    GridView grid = root.findViewById(R.id.profile_clubs_grid);
    List<Object> clubs = new ArrayList<>();
    for (int i = 0; i < grid.getAdapter().getCount(); i++) clubs.add(grid.getAdapter().getItem(i));
    return clubs;
  }

  /** Answers the latest yes/no question. */
  static void reply(int button) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    idle();
  }

  /**
   * Sends the form as a UTF-8 body; writing output makes HttpsURLConnection use POST. The whole
   * reply is returned as a string, and an error status throws from getInputStream.
   */
  static String post(String url, String form) throws IOException {
    HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
    connection.setDoOutput(true);
    connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
    return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  public void guestIsSentToLogin() throws Exception {
    // No logIn here, so the profile tab shows the guest view; its login button must start
    // LoginActivity and finish the home screen.
    HomeActivity home = startHome();
    click(openTab(home, R.id.tab_profile), R.id.guest_profile_login);
    assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    assertTrue(home.isFinishing());
  }

  @Test
  public void ownProfileRendersFromTheCachedProfile() throws Exception {
    logIn("alice", "alice123");
    HomeActivity home = startHome();
    View root = openTab(home, R.id.tab_profile);
    // The page sets the action bar title through its host screen.
    assertEquals("Profile", title(home));
    assertEquals("Alice Rao", text(root, R.id.profile_name));
    assertEquals("(Ace)", text(root, R.id.profile_nickname));
    assertEquals("20B0001", text(root, R.id.profile_rollno));
    assertEquals("I dance and take photos.", text(root, R.id.profile_intro));
    assertEquals("Hostel 3", text(root, R.id.profile_hostel));
    assertEquals("Third Year", text(root, R.id.profile_year));
    assertEquals("9812345670", text(root, R.id.profile_mobile));
    assertEquals("alice@example.com", text(root, R.id.profile_email));
    // The clubs appear in the order the cached profile lists them.
    assertEquals(List.of("Pixels", "Insync"), clubs(root));
    LinearLayout achievements = root.findViewById(R.id.profile_achievements);
    assertEquals(2, achievements.getChildCount());
    assertEquals("Dance battle winner", text(achievements.getChildAt(0), R.id.achievement_name));
    assertEquals("25", text(achievements.getChildAt(0), R.id.achievement_points));
    assertEquals("35", text(root, R.id.profile_xp));
    ImageView photo = root.findViewById(R.id.profile_photo);
    // The drawable must be of Picasso's own drawable class, so an earlier non-null drawable does
    // not end the wait.
    idleUntil("the photo from pic_url", () -> photo.getDrawable() != null
        && photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
  }

  @Test
  public void emptyIntroNicknameAndAchievementsShowTheirPlaceholders() throws Exception {
    logIn("carol", "carol123");
    View root = openTab(startHome(), R.id.tab_profile);
    // Each empty field is checked by its placeholder: the nickname view is hidden, the intro shows
    // a prompt, and the achievements list holds a single hint row.
    assertEquals(View.GONE, root.findViewById(R.id.profile_nickname).getVisibility());
    assertEquals("Add an intro to your profile", text(root, R.id.profile_intro));
    LinearLayout achievements = root.findViewById(R.id.profile_achievements);
    assertEquals(1, achievements.getChildCount());
    assertEquals("Participate and Achieve to get Cult XP!", text(achievements.getChildAt(0), R.id.achievement_name));
    assertEquals("0", text(root, R.id.profile_xp));
    assertTrue(clubs(root).isEmpty());
  }

  @Test
  public void editChecksTheFormAndShowsTheStoredProfile() throws Exception {
    logIn("bob", "bob123");
    HomeActivity home = startHome();
    click(openTab(home, R.id.tab_profile), R.id.profile_edit_button);
    // The edit form opens in a dialog filled from the stored profile, including the spinners and
    // the club check boxes.
    View form = latestDialog();
    assertEquals("Bob Mehta", text(form, R.id.create_profile_name));
    assertEquals("20B0002", text(form, R.id.create_profile_rollno));
    assertEquals("9812345671", text(form, R.id.create_profile_mobile));
    Spinner hostels = form.findViewById(R.id.create_profile_hostel);
    assertEquals("Hostel 5", hostels.getSelectedItem());
    assertEquals("Second Year", ((Spinner) form.findViewById(R.id.create_profile_year)).getSelectedItem());
    assertTrue(((CheckBox) form.findViewById(R.id.check_symphony)).isChecked());
    assertFalse(((CheckBox) form.findViewById(R.id.check_pixels)).isChecked());

    EditText mobile = form.findViewById(R.id.create_profile_mobile);
    EditText email = form.findViewById(R.id.create_profile_email);
    // The mobile number is checked before the email, so each empty field in turn produces its own
    // toast.
    mobile.setText("");
    click(form, R.id.create_profile_button);
    assertEquals("Please enter mobile number", latestToast());
    mobile.setText("9000000000");
    email.setText("");
    click(form, R.id.create_profile_button);
    assertEquals("Please enter email ID", latestToast());

    // Bob's nickname and clubs stay: the rankings tests read them.
    email.setText("bob.mehta@example.com");
    // Position 3 of the hostel spinner is "Hostel 4", which the updated page must show.
    hostels.setSelection(3);
    // Lets the spinner's selection be delivered before the form is sent.
    idle();
    click(form, R.id.create_profile_button);
    idleUntil("the updated page", () -> "Successfully updated".equals(latestToast()));
    // A successful update shows a fresh page fragment, so its view is read again instead of
    // reusing the old root.
    View page = page(home).getView();
    assertEquals("9000000000", text(page, R.id.profile_mobile));
    assertEquals("bob.mehta@example.com", text(page, R.id.profile_email));
    assertEquals("Hostel 4", text(page, R.id.profile_hostel));
    assertEquals(List.of("Symphony", "Fourthwall"), clubs(page));

    // An answer that comes after the user has left the page is still stored.
    click(page, R.id.profile_edit_button);
    form = latestDialog();
    ((EditText) form.findViewById(R.id.create_profile_intro)).setText("Plays the tabla.");
    // No idle after the click: the tab changes at once, so the page is gone before the server's
    // answer arrives.
    form.findViewById(R.id.create_profile_button).performClick();
    openTab(home, R.id.tab_info);
    CacheManager cache = new CacheManager(home);
    // The wait ends only when the answer that came after the page left has still been written to
    // the cache.
    idleUntil("the stored profile", () -> cache.get("profile").contains("Plays the tabla."));
  }

  @Test
  public void newPhotoIsUploadedAndTheProfileReloaded() throws Exception {
    logIn("bob", "bob123");
    HomeActivity home = startHome();
    click(openTab(home, R.id.tab_profile), R.id.profile_photo);
    // Tapping the photo first asks a question; only a yes opens the picker.
    reply(DialogInterface.BUTTON_POSITIVE);
    ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
    // A fragment's request code reaches the activity with the fragment's index in the upper 16
    // bits, so only the low 16 bits are compared with 999.
    assertEquals(999, pick.requestCode & 0xffff);
    // The started intent is a chooser; the GET_CONTENT request for images sits inside it as
    // EXTRA_INTENT.
    Intent getContent = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
    assertEquals("image/*", getContent.getType());

    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // An 8 by 8 PNG gives the picked content real image bytes to upload.
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    Uri picked = Uri.parse("content://media/external/images/media/1");
    // Registers the stream so the content resolver returns those bytes for the picked URI when the
    // page reads it.
    shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
    shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

    CacheManager cache = new CacheManager(home);
    // The upload is followed by a reload of the profile; the wait ends once the cached profile
    // contains "upload-".
    idleUntil("the reloaded profile", () -> cache.get("profile").contains("upload-"));
    String picUrl = new JSONObject(cache.get("profile")).getString("pic_url");
    // The new pic_url must serve a non-empty body, which shows the image was stored.
    assertTrue(new URL(picUrl).openStream().readAllBytes().length > 0);
  }

  @Test
  public void logoutAsksThenEndsTheSessionAndClearsTheUser() throws Exception {
    logIn("alice", "alice123");
    HomeActivity home = startHome();
    View root = openTab(home, R.id.tab_profile);
    CacheManager cache = new CacheManager(home);

    click(root, R.id.logout_button);
    // Answering no must leave the cached user in place and start nothing.
    reply(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("20B0001", cache.get("rollno"));
    assertNull(shadowOf(home).getNextStartedActivity());

    // Reaches into the page's private Volley queue so the test can learn when the logout request
    // has finished.
    Field queue = ProfileFragment.class.getDeclaredField("requestQueue");
    queue.setAccessible(true);
    AtomicBoolean sent = new AtomicBoolean();
    ((RequestQueue) queue.get(page(home))).addRequestFinishedListener(request -> sent.set(true));
    click(root, R.id.logout_button);
    reply(DialogInterface.BUTTON_POSITIVE);
    // A yes removes each of these cache keys, opens LoginActivity and finishes the home screen.
    for (String key : new String[] {"username", "rollno", "name", "profile"}) assertNull(key, cache.get(key));
    assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    assertTrue(home.isFinishing());
    // The app's logout.php request has ended that session: there is none left to end.
    idleUntil("the logout request", sent::get);
    // Posting the same roll number again must find no session, because the app's own request has
    // already ended it.
    assertEquals("not logged in", post("https://profile-api.example/api/logout.php", "rollno=20B0001"));
  }
}
