/*
 * Launches the app under Robolectric outside the test run. It makes sure the backend is up, opens
 * the home screen, waits until the events list holds three laid-out rows, then prints the screen's
 * name, the action bar title and every visible non-empty text.
 */
package torrenex.iitb.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import torrenex.iitb.R;
import torrenex.iitb.home.HomeActivity;
import torrenex.iitb.testing.AppTest;
import torrenex.iitb.testing.StubServerProcess;

/** Not a test (its name matches no surefire pattern): RunApp launches the app through it. */
@RunWith(RobolectricTestRunner.class)
public class AppSession {
  @Test
  public void run() throws Exception {
    StubServerProcess.ensureRunning();
    HomeActivity home = AppTest.startHome();
    AppTest.listWith(home.getWindow().getDecorView(), R.id.events_recycler_view, 3);
    System.out.println("=== " + home.getClass().getSimpleName() + " | action bar: " + AppTest.title(home));
    dump(home.getWindow().getDecorView(), 0);
  }

  static void dump(View v, int depth) {
    // An invisible or gone view is skipped together with all its children.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      // Each printed line is indented by two spaces per level of depth below the window's root
      // view.
      System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
    }
  }
}
