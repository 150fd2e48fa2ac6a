package com.rallalia.saipan55;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import apiserver.ApiServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device with Play services and a network, and the stand-in API server on a copy of its data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  protected Application app;
  protected File data;
  protected ApiServer server;

  @Before
  public void setUpDevice() throws Exception {
    app = RuntimeEnvironment.getApplication();
    AppStatus.deleteInstance();
    FileCache.clearCache();
    PackageInfo gms = new PackageInfo();
    gms.packageName = "com.google.android.gms";
    shadowOf(app.getPackageManager()).installPackage(gms);
    data = tmp.newFolder("api");
    Path from = Paths.get("stubs/api-server/data");
    try (Stream<Path> files = Files.walk(from)) {
      for (Path p : (Iterable<Path>) files::iterator) {
        Path to = data.toPath().resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(to);
        else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    server = new ApiServer(URI.create(System.getProperty("api.url")).getPort(), data);
    server.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Both consent questions answered, as after a first launch's screens. */
  protected AppStatus agreed() {
    AppStatus status = AppStatus.loadStatus(app);
    status.agreement_gps = true;
    status.agreement_update = true;
    status.save();
    return status;
  }

  /** Downloads the server's data as a first launch does, and registers the device. */
  protected AppStatus downloaded() {
    AppStatus status = agreed();
    status.checkInfo();
    assertTrue(status.download(status.checkShop(), null));
    status.user_key = status.checkBoot("").substring(4);
    status.isReady = true;
    status.save();
    return status;
  }

  /** Opens the main tabs on one tab and waits until that tab shows the given view. */
  protected static ActivityMain openTab(String tag, int viewId) {
    ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
    waitFor(() -> main.findViewById(viewId) != null);
    return main;
  }

  /** Replaces the first occurrence of a text in one of the server's data files. */
  protected void edit(String file, String from, String to) throws IOException {
    Path p = data.toPath().resolve(file);
    String text = Files.readString(p);
    int at = text.indexOf(from);
    assertTrue(from, at >= 0);
    Files.writeString(p, text.substring(0, at) + to + text.substring(at + from.length()));
  }

  /** Runs the main looper until the condition holds, while background tasks go on. */
  protected static void waitFor(BooleanSupplier condition) {
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) return;
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    fail("timed out");
  }
}
