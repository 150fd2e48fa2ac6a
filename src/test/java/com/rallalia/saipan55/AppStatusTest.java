/*
 * Calls AppStatus's server checks and download directly, with the served JSON rewritten per test,
 * and reads the stored results back through FileCache. serveNews writes info.json as numbered
 * items whose modified times rise by one minute, so their age order is known.
 */
package com.rallalia.saipan55;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class AppStatusTest extends AppTest {
  /**
   * One news record as the server sends it; info_date repeats the modified time.
   */
  private static String news(int id, String modified, String title) {
    return "{\"rec_id\": \"" + id + "\", \"modified\": \"" + modified + "\", \"debug\": \"0\", \"info_from\": \"0\", "
        + "\"info_from_name\": \"a\", \"info_title\": \"" + title + "\", \"info_date\": \"" + modified + "\", \"info_body\": \"b\"}";
  }

  private void serveNews(int count, String extra) throws Exception {
    StringBuilder json = new StringBuilder("[");
    for (int i = 1; i <= count; i++) {
      // %02d keeps minutes two digits wide: i = 5 gives 2013-01-01 00:05:00.
      json.append(news(i, String.format("2013-01-01 00:%02d:00", i), "t" + i)).append(",");
    }
    Files.writeString(data.toPath().resolve("info.json"), json + extra + "]");
  }

  @Test
  public void checkInfoKeepsTheNewestFiftyAndDropsRepeatedRecIds() throws Exception {
    AppStatus status = AppStatus.loadStatus(app);
    status.isReady = true;
    // 55 items plus a repeat of rec_id 55. checkInfo returns 56, the number received, but only the
    // newest 50 are kept, so ids 6 to 55 remain with 6 first.
    serveNews(55, news(55, "2013-01-01 00:55:00", "t55"));
    assertEquals(56, status.checkInfo());
    List<Map<String, String>> infos = FileCache.infoList();
    assertEquals(50, infos.size());
    assertEquals("6", infos.get(0).get("rec_id"));

    // Serves 54 old items, item 55 with a later time and a new title, and a new item 56. Two count
    // as new, the oldest (6) drops so 50 remain, 55 keeps its earlier title t55, and 56 comes
    // last.
    serveNews(54, news(55, "2014-01-01 00:00:00", "changed") + "," + news(56, "2014-01-01 00:00:00", "t56"));
    assertEquals(2, status.checkInfo());
    infos = FileCache.infoList();
    assertEquals(50, infos.size());
    assertEquals("7", infos.get(0).get("rec_id"));
    assertEquals("t55", infos.get(48).get("info_title"));
    assertEquals("56", infos.get(49).get("rec_id"));
  }

  @SuppressWarnings("unchecked")
  @Test
  public void checkShopAddsGroupsWhoseDisplayOrderChanged() throws Exception {
    downloaded();
    edit("shops.json", "\"modified\": \"2013-06-01 11:00:00\"", "\"modified\": \"2014-03-01 00:00:00\"");
    edit("shops.json", "\"group_rec_id\": \"17\"", "\"group_rec_id\": \"18\"");
    // After one shop's modified time moves forward and one group_rec_id moves from 17 to 18,
    // checkShop lists groups 2, 17 and 18 under scount counts.
    Map<String, ?> scount = (Map<String, ?>) AppStatus.lastStatus().checkShop().get("scount");
    assertEquals(Set.of("2", "17", "18"), new HashSet<>((List<String>) scount.get("counts")));
  }

  @Test
  public void downloadSplitsFlaggedShopsIntoGroups19And20AndDeletesInvalidImages() throws Exception {
    // An empty file named like a shop image exists before the download. The download deletes it,
    // while real images such as shop_103_1.png have content.
    File invalid = new File(AppStatus.loadStatus(app).data_path, "shop_104_1.png");
    assertTrue(invalid.createNewFile());
    downloaded();
    assertFalse(invalid.exists());
    assertTrue(new File(invalid.getParent(), "shop_103_1.png").length() > 0);

    // Flagged shops appear in groups 19 and 20 as well as in their own group. Shop 103 is listed
    // in both, and its table shows group 8 in BrowseTest.
    assertEquals(Set.of("103", "105", "108"), new HashSet<>(FileCache.shopOrder("19")));
    assertEquals(Set.of("102", "103", "106"), new HashSet<>(FileCache.shopOrder("20")));
    assertEquals(Set.of("102", "103", "106"), FileCache.shopTablesByGroup("20").keySet());
    assertEquals(List.of("101", "108"), FileCache.shopOrder("1"));
  }
}
