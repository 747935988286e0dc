package torrenex.iitb.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Starts the backend stand-in stubs/server/StubServer.java as a child process on 127.0.0.1:443,
 * unless something already listens there (e.g. a CI script started it before mvn, or another
 * Robolectric sandbox - each sandbox class loader has its own copy of this class). The child is
 * left running for the whole test JVM and killed by a shutdown hook (no @AfterClass stop: a
 * stop racing with the next class's start check gave "Connection refused").
 * Paths come from system properties set in the pom (surefire argLine / exec run-app).
 */
public final class StubServerProcess {
  private static Process process;

  private StubServerProcess() {}

  public static synchronized void ensureRunning() throws Exception {
    if (isListening()) return;
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    File source = new File(System.getProperty("stub.server.source", "stubs/server/StubServer.java"));
    ProcessBuilder pb = new ProcessBuilder(java, source.getPath(),
        System.getProperty("stub.keystore", "target/stub/server.p12"),
        System.getProperty("stub.password", "changeit"),
        source.getAbsoluteFile().getParent());
    pb.redirectErrorStream(true);
    process = pb.start();
    Thread pump = new Thread(() -> {
      try (BufferedReader r = new BufferedReader(
          new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        for (String line; (line = r.readLine()) != null; ) System.out.println("[stub] " + line);
      } catch (IOException ignored) {
      }
    }, "stub-server-output");
    pump.setDaemon(true);
    pump.start();
    Runtime.getRuntime().addShutdownHook(new Thread(StubServerProcess::stop));
    long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
    while (!isListening()) {
      if (!process.isAlive()) {
        throw new IllegalStateException("stub server exited with " + process.exitValue());
      }
      if (System.nanoTime() > deadline) throw new IllegalStateException("stub server did not start");
      Thread.sleep(100);
    }
  }

  public static synchronized void stop() {
    if (process != null) {
      process.destroy();
      process = null;
    }
  }

  private static boolean isListening() {
    try (Socket s = new Socket()) {
      s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
