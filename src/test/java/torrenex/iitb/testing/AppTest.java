package torrenex.iitb.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import torrenex.iitb.LoginActivity;
import torrenex.iitb.R;
import torrenex.iitb.home.HomeActivity;

/** What the app's tests share: the backend stand-in, the paused main looper, the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  @BeforeClass
  public static void startBackend() throws Exception {
    StubServerProcess.ensureRunning();
  }

  /** Runs the paused main looper until the condition holds; Volley's threads do the I/O. */
  public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting: " + what, System.currentTimeMillis() < deadline);
      Thread.sleep(20);
      idle();
    }
    idle();
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
  }

  public static HomeActivity startHome() {
    ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
    idle();
    return controller.get();
  }

  /** Opens a tab and builds its page at once, before any answer from the server is delivered. */
  public static View openTab(HomeActivity home, int tab) {
    home.findViewById(tab).performClick();
    home.getSupportFragmentManager().executePendingTransactions();
    return home.getWindow().getDecorView();
  }

  public static Fragment page(HomeActivity home) {
    return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
  }

  public static String title(HomeActivity home) {
    return home.getSupportActionBar().getTitle().toString();
  }

  public static void click(View root, int id) {
    root.findViewById(id).performClick();
    idle();
  }

  public static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  public static String latestToast() {
    return ShadowToast.getTextOfLatestToast();
  }

  public static View latestDialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue("a dialog shows", dialog != null && dialog.isShowing());
    return dialog.getWindow().getDecorView();
  }

  /** The list's rows once it holds the given count and has laid them out. */
  public static RecyclerView listWith(View root, int id, int count) throws InterruptedException {
    RecyclerView list = root.findViewById(id);
    idleUntil(count + " rows", () -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
    return list;
  }

  /** A pull on the page's SwipeRefreshLayout, as the user's gesture ends: its listener runs. */
  public static void pullToRefresh(View root, int id) {
    try {
      Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
      listener.setAccessible(true);
      ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(id))).onRefresh();
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Hands a fragment's response handler an answer the stand-in never gives (an empty list). */
  public static void answer(Fragment fragment, String handler, Object response) throws Exception {
    Method method = fragment.getClass().getDeclaredMethod(handler, response.getClass());
    method.setAccessible(true);
    method.invoke(fragment, response);
    idle();
  }

  /** A scroll that comes to rest at the list's end (a card may be taller than the list). */
  public static void scrollToBottom(RecyclerView list) throws InterruptedException {
    list.smoothScrollBy(0, list.computeVerticalScrollRange());
    idleUntil("the list to stop", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
  }

  /** Signs in through LoginActivity, as a user does; it caches the profile and starts the home screen. */
  public static void logIn(String username, String password) throws InterruptedException {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    ((EditText) login.findViewById(R.id.login_username)).setText(username);
    ((EditText) login.findViewById(R.id.login_password)).setText(password);
    click(login.getWindow().getDecorView(), R.id.login_button);
    idleUntil("login", login::isFinishing);
    shadowOf(login).getNextStartedActivity();
  }
}
