/*
 * Drives LoginActivity under Robolectric through three clicks of the login button: with the
 * username only, with a wrong password and with the right one. The first must be refused by the
 * local toast. The second must show the server's error text and leave the screen open. The third
 * must finish the screen, fill the four cache keys and start HomeActivity.
 */
package torrenex.iitb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import torrenex.iitb.home.HomeActivity;
import torrenex.iitb.supportclasses.CacheManager;
import torrenex.iitb.testing.AppTest;

public class LoginActivityTest extends AppTest {

  @Test
  public void refusesEmptyFieldsAndWrongPasswordsAndCachesTheUser() throws Exception {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    View root = login.getWindow().getDecorView();
    ((EditText) login.findViewById(R.id.login_username)).setText("alice");
    click(root, R.id.login_button);
    // The click shows this toast at once, so no idling is needed.
    assertEquals("Please enter username and password", latestToast());

    ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
    click(root, R.id.login_button);
    idleUntil("the refusal", () -> "Wrong username or password".equals(latestToast()));
    // The error branch only shows a toast, so the screen is still open.
    assertFalse(login.isFinishing());

    ((EditText) login.findViewById(R.id.login_password)).setText("alice123");
    click(root, R.id.login_button);
    // isFinishing turns true only on the success branch, after the cache writes.
    idleUntil("the login", login::isFinishing);
    CacheManager cache = new CacheManager(login);
    assertEquals("alice", cache.get("username"));
    assertEquals("20B0001", cache.get("rollno"));
    assertEquals("Alice Rao", cache.get("name"));
    // The whole body was stored, so it parses back and holds the same rollno.
    assertEquals("20B0001", new JSONObject(cache.get("profile")).getString("rollno"));
    assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
  }
}
