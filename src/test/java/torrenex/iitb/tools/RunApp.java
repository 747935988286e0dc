package torrenex.iitb.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Runs the app under Robolectric outside of mvn test: mvn -q test-compile exec:exec@run-app */
public final class RunApp {
  public static void main(String[] args) {
    Result result = new JUnitCore().run(AppSession.class);
    for (Failure f : result.getFailures()) {
      System.err.println(f.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
