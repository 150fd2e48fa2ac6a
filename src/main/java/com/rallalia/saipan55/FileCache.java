/*
 * Loads the app's cached data files from the data folder in AppStatus and keeps the fixed list of
 * shop groups. The group tables are fixed arrays, and the static block joins them into one list of
 * all groups. Shop order and the merged shop table are kept in static fields after the first read,
 * and clearCache() drops them so the next call reads the files again. The info list is read again
 * on every call. Each reader returns null or an empty result when its file is missing or cannot be
 * read.
 */
package com.rallalia.saipan55;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileCache {

	/**
	 * Shop order per group ID, loaded by allGroupShopOrder(); null means not loaded yet, or the
	 * last read failed.
	 */
	private static Map<String, List<String>> dic_group_order;
	/**
	 * Every shop record keyed by shop ID, built by shopTables() from all group files.
	 */
	private static Map<String, Map<String, ?>> dic_shoptable_all;

	/**
	 * Each row is {group ID, display name}; the IDs are strings and skip "3", so the row index is
	 * not the ID.
	 */
	private static String[][] lst_group_type1 = {
		{ "1", "レストラン＞日本食・居酒屋" },
		{ "2", "レストラン＞洋食アラカルト" },
		{ "4", "レストラン＞中華料理" },
		{ "5", "レストラン＞焼肉・韓国料理" },
		{ "6", "レストラン＞エスニック・その他" },
		{ "7", "バー"},
		{ "8", "ショッピング" },
		{ "9", "マッサージ・エステ"},
		{ "10", "レンタカー" },
		{ "11", "アクティビティ" },
		{ "12", "ダイビングショップ" },
		{ "13", "ホテル"}
	};
	private static String[][] lst_group_type2 = {
		{ "14", "名所・旧跡"},
		{ "15", "ビーチ"},
		{ "16", "ダイビングポイント"},
		{ "17", "ATM/ガソリンスタンド"},
		{ "18", "公共施設" },
		{ "19", "フォトスポット"},
		{ "20", "トイレ"}
	};
	/**
	 * Holds the 12 type1 rows followed by the 7 type2 rows (19 in all), in that order.
	 */
	private static String[][] lst_group_all = null;

	// type1とtype2を連結した全グループ
	static {
		if (lst_group_all == null) {
			ArrayList<String[]> tmp = new ArrayList<String[]>();
			tmp.addAll(Arrays.asList(lst_group_type1));
			tmp.addAll(Arrays.asList(lst_group_type2));
			lst_group_all = tmp.toArray(new String[tmp.size()][2]);
		}
	}

	/**
	 * Nulls both caches so the next allGroupShopOrder() or shopTables() call reads from disk
	 * again; the fixed group tables are not touched.
	 */
	public static void clearCache() {
		if (dic_shoptable_all != null) {
			dic_shoptable_all.clear();
			dic_shoptable_all = null;
		}
		if (dic_group_order != null) {
			dic_group_order.clear();
			dic_group_order = null;
		}
	}

	// list: shopgroup
	public static String group_rec_idByType1Index(int index) {
		return lst_group_type1[index][0];
	}
	public static String group_nameByType1Index(int index) {
		return lst_group_type1[index][1];
	}
	public static String group_rec_idByType2Index(int index) {
		return lst_group_type2[index][0];
	}
	public static String group_nameByType2Index(int index) {
		return lst_group_type2[index][1];
	}
	/**
	 * These return the internal arrays themselves, so a caller that writes to them changes the
	 * tables for every later lookup.
	 */
	public static String[][] groupOrderType1() {
		return lst_group_type1;
	}
	public static String[][] groupOrderType2() {
		return lst_group_type2;
	}
	public static String[][] groupOrderAll() {
		return lst_group_all;
	}
	/**
	 * Scans all groups in order and returns the name of the first matching ID; an unknown ID such
	 * as "3" is returned unchanged instead of a name.
	 */
	public static String groupNameByGroupRecID(String group_rec_id) {
		for (int i=0; i<lst_group_all.length; i++) {
			if (lst_group_all[i][0].equals(group_rec_id)) {
				group_rec_id = lst_group_all[i][1];
				break;
			}
		}
		return group_rec_id;
	}

	// shop_order
	public static Map<String, List<String>> allGroupShopOrder() {
		// A failed read leaves the field null, so the next call tries the file again, while a
		// missing file caches an empty map.
		if (dic_group_order != null) return dic_group_order;
		AppStatus status = AppStatus.lastStatus();
		String path_shopcount = status.data_path + "/" + "shopcount";
		if (Tools.fileExists(path_shopcount)) {
			// shopcountファイルを読み込む
			ObjectInputStream ois;
			try (FileInputStream fis = new FileInputStream(path_shopcount)) {
				ois = new ObjectInputStream(fis);
				dic_group_order = (Map<String, List<String>>)ois.readObject();
				ois.close();
			} catch (Exception e) {
				// ERROR
			}
		}
		else {
			dic_group_order = new HashMap<String, List<String>>();
		}
		return dic_group_order;
	}
	/**
	 * A group with no entry in a loaded map gives null from the map lookup, not an empty list.
	 */
	public static List<String> shopOrder(String group_rec_id) {
		// ショップ順のrecidリストを返す（読めなければ空のリスト）
		if (dic_group_order == null && allGroupShopOrder() == null) return new ArrayList<String>();
		return dic_group_order.get(group_rec_id);
	}

	// shoptable
	public static Map<String, Map<String, ?>> shopTablesByGroup(String group_rec_id) {
		// ショップ配列を返す
		AppStatus status = AppStatus.lastStatus();
		// Group "4" reads the file data_path/shop4; the result is null when that file is missing
		// or cannot be read.
		String file_shop = "shop" + group_rec_id;
		Map<String, Map<String, ?>> dic_gshops = null;
		String path_shop = status.data_path + "/" + file_shop;

		if (Tools.fileExists(path_shop)) {
			ObjectInputStream ois;
			try (FileInputStream fis = new FileInputStream(path_shop)) {
				ois = new ObjectInputStream(fis);
				dic_gshops = (Map<String, Map<String, ?>>)ois.readObject();
				ois.close();
			} catch (Exception e) {
				// ERROR
			}
		}
		return dic_gshops;
	}
	public static Map<String, Map<String, ?>> shopTables() {
		if (dic_shoptable_all == null) {
			Map<String, Map<String, ?>> dic_shops =
					new HashMap<String, Map<String, ?>>();
			for (int i=0; i<lst_group_all.length; i++) {
				String group_rec_id = lst_group_all[i][0];
				// Groups "19" and "20" are never read here, so their shops never reach the merged
				// table.
				if (group_rec_id.equals("19") || group_rec_id.equals("20"))
					continue;
				Map<String, Map<String, ?>> dic_gshops =
						shopTablesByGroup(group_rec_id);
				// リストに加える
				if (dic_gshops != null && dic_gshops.size() > 0) {
					Iterator<String> it = dic_gshops.keySet().iterator();
					while (it.hasNext()) {
						String shop_rec_id = it.next();
						Map<String, ?> rec = dic_gshops.get(shop_rec_id);
						// Groups are merged in the order of the all-groups list, so if a shop ID
						// appears in two groups, the later group's record wins.
						dic_shops.put(shop_rec_id, rec);
					}
				}
			}
			dic_shoptable_all = dic_shops;
		}
		return dic_shoptable_all;
	}
	/**
	 * The first call reads every group file, and later calls use the cached merged map.
	 */
	public static Map<String, ?> shopTable(String shop_rec_id) {
		Map<String, Map<String, ?>> dic = shopTables();
		return dic.get(shop_rec_id);
	}

	// info
	public static List<Map<String, String>> infoList() {
		// infoリスト
		AppStatus status = AppStatus.lastStatus();
		String path_info = status.data_path + "/" + "info";
		List<Map<String, String>> infos;
		// Reads the file on every call and returns a new list, so callers may reverse it in place.
		// The list is empty when the file is missing or cannot be read.
		if (! Tools.fileExists(path_info)) {
			infos = new ArrayList<Map<String, String>>();
		}
		else {
			infos = new ArrayList<Map<String, String>>();
			try (FileInputStream fis = new FileInputStream(path_info)) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				infos = (List<Map<String, String>>)ois.readObject();
				ois.close();
			} catch (Exception e) {
				// ERROR
			}
		}
		return infos;
	}

}
