/*
 * Keeps the app's state as one shared instance, read from the default SharedPreferences by the
 * constructor and written back by save(), and runs the sync with the server API. loadStatus
 * creates or reuses the instance. checkInfo and checkShop send the stored lastmodified timestamps
 * to the server and serialize the replies into files under data_path. The map that checkShop
 * returns is what download consumes to fetch shop groups and images, and download then calls
 * updateFlags to rebuild groups "19" and "20". Preferences, the files in data_path and FileCache
 * are shared state, so each rewrite of those files is followed by FileCache.clearCache(). allReset
 * deletes files and preferences and drops the instance, so the next loadStatus rebuilds it from
 * scratch.
 */
package com.rallalia.saipan55;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the unchecked warnings raised by the raw casts of Gson-parsed maps and lists and of
 * deserialized objects throughout the class.
 */
@SuppressWarnings(value = {"unchecked"})
public class AppStatus {
	/* 動作環境情報　（ここを編集） */
	private static String API_URL = System.getProperty("api.url", "http://api.example/saipan55/api");
    /* シングトン用の共有インスタンス */
    private static AppStatus instance = null;

    /* 共有インスタンスを返すメソッド */
    public static AppStatus lastStatus() {
        // Returns null until loadStatus has run, and again after deleteInstance or allReset, so
        // callers must check for null.
        return instance;
    }
    /* 共有インスタンスを解除するメソッド */
    public static void deleteInstance() {
        // After this the next loadStatus call reads every field from preferences again.
        instance = null;
    }
    /* 保存された状態から読み込むメソッド */
    public static AppStatus loadStatus(Context ctx) {
    	// Only the first call reads preferences; later calls keep the in-memory field values and
    	// just replace the context that save, networkStatus and allReset use.
    	if (instance == null) {
    		instance = new AppStatus(ctx);
    	} else {
    		instance.ctx = ctx;
    	}
    	return instance;
    }
    /* コンストラクタ */
    private AppStatus(Context pm_ctx) {
        // アプリ側の状態をプリファレンスから読み込み
        ctx = pm_ctx;
        // The same default preferences store that save() writes and allReset clears.
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // 状態情報読み込み
        rec_id = sprefs.getString("rec_id","");
        user_key = sprefs.getString("user_key", "");
        // Being ready means a non-empty user key is stored; checkInfo uses it to decide whether to
        // discard the info file, and download uses it to decide whether existing images are
        // fetched again.
        isReady = (user_key.length() > 0);
        // This default applies only while the key is absent; checkInfo and checkShop replace a
        // timestamp with "" when their data file is missing, so the server returns everything.
        shop_lastmodified = sprefs.getString("shop_lastmodified", "2000-01-01 00:00:00");
        image_lastmodified = sprefs.getString("image_lastmodified", "2000-01-01 00:00:00");
        info_lastmodified = sprefs.getString("info_lastmodified", "2000-01-01 00:00:00");
        info_update = sprefs.getInt("info_update", 0);
        // 設定情報読み込み
        debug_flag = sprefs.getBoolean("debug_flag", false);
        agreement_gps = sprefs.getBoolean("agreement_gps", false);
        agreement_update = sprefs.getBoolean("agreement_update", false);
        use_gps = sprefs.getBoolean("use_gps", false);
        use_net = sprefs.getBoolean("use_net", false);
        use_update = sprefs.getBoolean("use_update", false);
        use_illustmap = sprefs.getBoolean("use_illustmap", false);
        // Default map centre and zoom, used until a value has been saved.
        last_latitude = sprefs.getFloat("last_latitude", 15.212064F);
        last_longitude = sprefs.getFloat("last_longitude", 145.72026F);
        last_zoom = sprefs.getFloat("last_zoom", 12.0F);
        // 作業状態読み込み
        my_latitude = sprefs.getFloat("my_latitude", 0);
        my_longitude = sprefs.getFloat("my_longitude", 0);
        String str_hide_groups = sprefs.getString("hide_groups", "");
        // Splits on the same separator that save() joins with; an empty stored string yields a
        // list holding one empty element, not an empty list.
        hide_groups = new ArrayList<String>(Arrays.asList(str_hide_groups.split("\u00a5t")));
        oldversion = sprefs.getBoolean("oldversion", false);
        // データ保存ディレクトリの設定
        data_path = Environment.getExternalStorageDirectory().toString()+"/PocketSaipan";
        File chk = new File(data_path);
        if (!chk.exists()) {
        	// When the directory neither exists nor can be created, data_path is left null.
        	if (!chk.mkdirs()) {
        		data_path = null;
        	}
        }
        // 現在のバージョン取得
        version_code = Tools.getVersionCode(ctx);
    }
    /* プリファレンスに保存されない状態 */
    private Context ctx;                    // コンテキスト（内部参照用）
    public boolean isReady;                 // ユーザキーを取得済みである状態
    public boolean oldversion;              // 旧バージョンが存在していた
    public String data_path;                // ダウンロードしたデータの保存ディレクトリ
    public int version_code;                // 現在のバージョン
    /* プリファレンスに保存される状態（読み込みはコンストラクタ、保存はsave()で行う） */
    public String rec_id;                   // DB上のデバイスレコードID
    public String user_key;                 // DB上のデバイスレコードユニークキー
    public boolean agreement_gps;	        // (ユーザ入力)GPS利用に同意
    public boolean agreement_update;        // (ユーザ入力)データダウンロードに同意
    public boolean use_gps;                 // (ユーザ入力)位置検索機能GPS利用
    public boolean use_net;                 // (ユーザ入力)データ更新をネット回線経由
    public boolean use_update;              // (ユーザ入力)自動更新
    public boolean use_illustmap;           // (ユーザ入力)イラストマップ
    public int info_update;                 // お知らせカウント
    public String shop_lastmodified;        // サーバ側のショップ更新最終日時
    public String image_lastmodified;		// サーバ側の画像マスタ最終更新日時
    public String info_lastmodified;        // サーバ側のお知らせマスタ最終更新日時
    public ArrayList<String> hide_groups;   // (ユーザ入力)表示しないグループ
    public boolean debug_flag;              // (ユーザ入力)デバッグ モード
    public float last_latitude;             // 前回の地図表示場所
    public float last_longitude;            // 前回の地図表示場所
    public float last_zoom;                 // 前回の地図表示ズームレベル
    public float my_latitude;               // GPSで取得した現在位置
    public float my_longitude;              // GPSで取得した現在位置
    
    /*
     * 現在の状態を、すべてのプリファレンスに保存する。
     */
    public void save() {
        // All persisted fields go through one editor, and commit() writes synchronously, so the
        // values are stored when save() returns.
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sprefs.edit();
        ed.putString("rec_id", rec_id);
        ed.putString("user_key", user_key);
        ed.putString("shop_lastmodified",shop_lastmodified);
        ed.putString("image_lastmodified", image_lastmodified);
        ed.putString("info_lastmodified", info_lastmodified);
        ed.putInt("info_update", info_update);
        ed.putBoolean("debug_flag", debug_flag);
        ed.putBoolean("agreement_gps", agreement_gps);
        ed.putBoolean("agreement_update", agreement_update);
        ed.putBoolean("use_gps", use_gps);
        ed.putBoolean("use_net", use_net);
        ed.putBoolean("use_update", use_update);
        ed.putBoolean("use_illustmap", use_illustmap);
        ed.putFloat("last_latitude", last_latitude);
        ed.putFloat("last_longitude", last_longitude);
        ed.putFloat("last_zoom", last_zoom);
        ed.putFloat("my_latitude", my_latitude);
        ed.putFloat("my_longitude", my_longitude);
        // Joined with the separator the constructor splits on; a group name that contains this
        // separator would come back as two entries after reload.
        ed.putString("hide_groups", Tools.join("\u00a5t", hide_groups));
        ed.putBoolean("oldversion", oldversion);
        ed.commit();
    }
    
    /* インターネット接続チェック */
    public boolean networkStatus() {
       // 接続なし
       boolean connect_flg = false;
       // ConnectivityManagerの取得
       ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
       // データ通信の接続状況を取得
       NetworkInfo ni = cm.getActiveNetworkInfo();
       // Three checks in turn: no active network, network unavailable, then not connected or
       // connecting; only the last branch sets the result to true and logs the network type name.
       if (ni == null){
         Log.v("#####", "connection disactive.");
       }  else {
         if (!ni.isAvailable()) {
           Log.v("#####", "connection not available.");
         }  else {
           if(!ni.isConnectedOrConnecting()) {
             Log.v("#####", "not connect.");
           }  else {
             String typename = ni.getTypeName();
             Log.v("#####", "now connecting or already connected." + "("+typename+")");
             // 接続あり
             connect_flg=true;
           }
         }
       }
       return connect_flg;
    }

    /**
    * アプリ付属ファイルをすべてクリアする
    */
    public void clearAll()
    {
        // 保存ディレクトリ内のファイルを片っ端から消す
        File dir = new File(data_path);
        String[] files = dir.list();
        for (int i=0;i<files.length;i++) {
            // ファイルを削除する
            File df = new File(data_path+"/"+files[i]);
            // File.delete does not recurse, so a subdirectory is removed only if it is empty;
            // afterwards FileCache drops its in-memory copies.
            df.delete();
        }
        // データキャッシュクリア
        FileCache.clearCache();
    }    
   /**
    * SERVER LOGIC (API CALLS)
    * サーバAPIへのコール系関数群ここから(checkBoot,checkInfo,checkShop,updateFlags,download,allReset)
    */
    
    /*
     *  初回起動時接続テスト兼ユーザ登録
     */
    public String checkBoot(String user_key) {
    	// URL生成
 	    String str_url_boot =  API_URL+"/appuser/boot/"+user_key+"/android"+Build.VERSION.SDK_INT+"/"+version_code;
 	    // ユーザ登録実行
        String ret_txt = Tools.callApi(str_url_boot);
        // Returns the raw response text from Tools.callApi unparsed; the URL carries the user key,
        // the Android SDK level and the app's version code.
        return ret_txt;
    }
    
    /*
     * お知らせを取得する
     * 同ディレクトリにある「info」ファイルを整理し、最大50件分のお知らせが蓄積される。
     *  新着件数を返す（エラー時は-2）
     *  新着があれば、保存情報のlastmodifiedを更新。新着なければ更新されない。
     */
    public int checkInfo() {
    	// Any exception inside, including a reply without "list", ends in the -2 return below.
    	try {
            String path_info = data_path + "/info";
            // 保存ファイルチェック
            if (!Tools.fileExists(path_info)) {
                // 保存ファイルがなければ全件取得する
           	 info_lastmodified = "";
            } else if (!isReady) {
                // Ready未完で消し、全件取得する
                File file_info = new File(path_info);
                // With no user key stored yet, an existing info file is deleted and the timestamp
                // cleared, so the full list is fetched and the file is rebuilt.
                file_info.delete();
                info_lastmodified = "";
            }
            // サーバからデータ取得
            String url = API_URL+"/update/info/"+URLEncoder.encode(info_lastmodified)+"/"+(debug_flag?1:0);
            // The single-argument URLEncoder.encode uses the platform default charset; the debug
            // flag is sent as 1 or 0.
            String json = Tools.callApi(url);
        	JsonReader jsr = new JsonReader(new StringReader(json));
        	Gson gson = new Gson();
        	// The reply is parsed into a LinkedTreeMap that must hold "list" and, when the list
        	// has entries, "lastmodified".
        	LinkedTreeMap tbl = gson.fromJson(jsr, new LinkedTreeMap().getClass());
            // データがあるなら件数を取得
            ArrayList infos_new = (ArrayList)tbl.get("list");
            // The return value counts every record the server sent, including any that are dropped
            // below as duplicates.
            int status = infos_new.size();
       		// データがあるなら保存する
            ArrayList infos = new ArrayList();
            ArrayList chkid = new ArrayList();
       		// With zero new records nothing is written, and info_lastmodified and the file stay as
       		// they were.
       		if(status > 0) {
	            if (Tools.fileExists(path_info)) {
	            	// If reading the stored list fails, the error is swallowed and infos stays
	            	// empty, so the file is rewritten from the new records only.
	            	try (FileInputStream fis = new FileInputStream(path_info)) {
	                    ObjectInputStream ois = new ObjectInputStream(fis);
	                    ArrayList tmp = (ArrayList)ois.readObject();
	                    ois.close();
	                    // 同じrec_idは処理済みとして除外する
	                    for (int i = 0; i < tmp.size(); i++) {
	                    		Map rec_old = (Map)tmp.get(i);
	                    		Object id = rec_old.get("rec_id");
	                    		// Keeps the first record for each rec_id; because stored records
	                    		// are added before new ones, a record the server sends again keeps
	                    		// its stored copy.
	                    		if (!chkid.contains(id)) {
	                    			chkid.add(id);
	                    			infos.add(rec_old);
	                    		}
	                    }
	            	} catch (Exception e) {	             		     
	            	}
	            }
	            // 新しいものを追加
	            for (int i = 0; i < infos_new.size(); i++) {
                    Map rec_new = (Map)infos_new.get(i);
                    // 同じrec_idをチェック
                    Object id = rec_new.get("rec_id");
                    // New records are appended after the stored ones, so the list runs from oldest
                    // to newest.
                    if (!chkid.contains(id)) {
                    	chkid.add(id);
                   	 	infos.add(rec_new);
                    }
                }
                // 50件にあわせる
                while(infos.size() > 50) {
                	// Trims from the front, dropping the oldest; for example 45 stored plus 10 new
                	// distinct records gives 55, so 5 are removed and the last 50 are kept.
                	infos.remove(0);
                }
	            // 保存しておく
	            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path_info));
                // Writes the whole ArrayList of record maps with Java serialization, replacing the
                // previous file.
                oos.writeObject(infos);
                oos.close();
	            // Lastmodified更新
                info_lastmodified = (String)tbl.get("lastmodified");
	            save();
	            // 付属データキャッシュクリア
	            FileCache.clearCache();
           	}
            return status;
    	} catch (Exception e) {
             Log.e("#####", "##### API ERROR", e);
         	 return -2;
    	}
    }    
    
    /*
     * ショップと画像の更新情報同期を行う
     * 
     * 同ディレクトリに2つのファイル「shopcount」、「image」を持つ。
     * 
     * 1.「shopcount」
     *   サーバから更新のあったグループ一覧「counts」とグループ別の表示順「display_order」を取得する。
     *   更新があれば、保存済みの表示順と比較し、表示順が変わったグループも「counts」に加える。
     *   「display_order」を「shopcount」としてファイル保存し、FileCacheをクリアする。
     * 2.「image」
     *   サーバから画像メタ情報を取得し、「image」として常に上書き保存する。
     *
     * 戻り値は「scount」「image」をキーとするマップ（downloadメソッドで利用する）
     */
    public Map checkShop() {
    	// On an exception the map is returned partly filled: "scount" is put before the image
    	// request runs, so a failure in the image part leaves only that key.
    	Map result = new HashMap();    	
    	try {
    	
	        // *<shop> タグ相当の更新チェック処理ここから***
			//----------------------------
	        // 保存ファイルチェック（メタデータが無ければ全てダウンロードしなおし）
            String path_count = data_path + "/shopcount";
            // With no shopcount file, an empty timestamp makes the server report counts for all
            // groups.
            if (!Tools.fileExists(path_count)) {
           	 shop_lastmodified = "";
            } 
	        String url_shop = API_URL+"/update/shopcount/"+URLEncoder.encode(shop_lastmodified);
	        String json_shop = Tools.callApi(url_shop);
	        
	    	JsonReader jsr_shop = new JsonReader(new StringReader(json_shop));
	    	Gson gson_shop = new Gson();
	    	// The reply is expected to hold "counts", "display_order" and "lastmodified"; the
	    	// whole map is later passed on to download.
	    	LinkedTreeMap tbl_shop = gson_shop.fromJson(jsr_shop, new LinkedTreeMap().getClass());
	    	//--- 結果返却用配列をサーバ返却のデータから作成する。
	    	// 1.カウント
		    ArrayList counts = (ArrayList)tbl_shop.get("counts");

		    // 2.更新チェック
	        if (counts.size() > 0) {
	        	// 更新あり、また、ファイルがあるなら。保存チェックを行う
		    	// サーバ側の表示順
		    	Map dic_new = (Map)tbl_shop.get("display_order");
		    	// The comparison with the saved display order runs only when both a server update
		    	// and a saved file exist.
		    	if (Tools.fileExists(path_count)) {
	                Map dic_old = new HashMap();
	                try (FileInputStream fis = new FileInputStream(path_count)) {
	                	ObjectInputStream ois = new ObjectInputStream(fis);
		                // If reading the saved order fails, dic_old stays empty and every group
		                // missing from counts is treated as updated.
		                dic_old = (HashMap)ois.readObject();
		                ois.close();
	                } catch (Exception e) {}
	                
	                // カウント配列にないグループで、かつローカルとサーバーの値が異なる場合、カウント更新とみなす
	            	Iterator it = dic_new.keySet().iterator();
	            	while(it.hasNext()) {
		            	String group_rec_id = (String)it.next();
	            		// Adds a group to counts when it is new locally or its order list changed;
	            		// for example, a saved order [a,b] and a server order [b,a] for the same
	            		// group adds that group.
	            		if (!counts.contains(group_rec_id)) {
	            			// カウントアップに入ってないグループ
	            			if (dic_old.containsKey(group_rec_id)) {
	            				ArrayList lst_old = (ArrayList)dic_old.get(group_rec_id);
	            				ArrayList lst_new = (ArrayList)dic_new.get(group_rec_id);
	            				// ローカルとサーバーの値が異なる場合、更新とみなす
	            				if (!lst_old.equals(lst_new)) {
	            					counts.add(group_rec_id);	            				
	            				}
	                		} else {
			            		// 結果に追加
			            		counts.add(group_rec_id);
	            			}
	            		}
	            	}
	            }
		        	
	        	// 保存ファイルの中身を入れ替える
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path_count));
                // The server display_order replaces the saved file only when counts was non-empty;
                // otherwise the file is left unchanged.
                oos.writeObject(dic_new);
                oos.close();
                // 付属データキャッシュクリア
                FileCache.clearCache();
            }
			// 最終的なレコードを作り返す
	        Map tbl_shop2 = new HashMap(tbl_shop);
	        // 最新のカウント（更新を加えた）
	        tbl_shop2.put("counts", counts);
	        // A copy of the server map whose "counts" holds the extended list; download reads
	        // "counts" and "lastmodified" from it.
	        result.put("scount", tbl_shop2);           

            // *<shop> タグ相当の更新チェック処理ここまで***
        
	        // *<image> タグ相当の更新チェック処理ここから***
			//----------------------------
	        // 保存ファイルチェック（メタデータが無ければ全てダウンロードしなおし）
            String path_image = data_path + "/image";
            // With no image file, the timestamp is cleared so the server returns the full image
            // list.
            if (!Tools.fileExists(path_image)) {
           	 	image_lastmodified = "";
            }
	        String url_image = API_URL+"/update/image/"+URLEncoder.encode(image_lastmodified);
	        String json_image = Tools.callApi(url_image);
	        
	    	JsonReader jsr_image = new JsonReader(new StringReader(json_image));
	    	Gson gson_image = new Gson();	    	
	    	LinkedTreeMap tbl_image = gson_image.fromJson(jsr_image, new LinkedTreeMap().getClass());		    	

	    	// 常に最新で上書きする
		 	ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path_image));
		 	// Overwritten on every call whatever the reply contains, unlike shopcount.
		 	oos.writeObject(tbl_image);
		 	oos.close();
		 	
			// 最終的なレコードを作り返す
	    	result.put("image", tbl_image);
            // *<image> タグ相当の更新チェック処理ここまで***

    	} catch (Exception e) {             		     
	    	Log.e("#####", "API ERROR", e);          		
    	}
	    return result;
    }    
    
    /*
     * FLAGのファイル抽出を行う
     * 
     * 1.FLAGがphotoのものは、shop19として保管
     * 2.FLAGがtoiletのものは、shop20として保管
     * 3.それぞれの表示順をshopcountに加える
     */
    public void updateFlags() {

    	// Both order lists follow the iteration order of the map that FileCache.shopTables
    	// returns.
    	ArrayList<String> lst_toilet_order = new ArrayList<String>();        
        ArrayList<String> lst_photo_order = new ArrayList<String>();
    	HashMap<String, Map<String, ?>> dic_toilet = new HashMap<String, Map<String, ?>>();           // トイレ抽出結果
        HashMap<String, Map<String, ?>> dic_photo = new HashMap<String, Map<String, ?>>();           // フォト抽出結果
        Map<String, Map<String, ?>> shops;
        shops = FileCache.shopTables();
        Iterator<String> it = shops.keySet().iterator();
        while(it.hasNext()) {
        	String shop_rec_id = it.next();
            Map<String, ?> rec = shops.get(shop_rec_id);
    		if (rec.containsKey("flags")) {
    			// フラグが含まれている
    			String flags = (String)rec.get("flags");
    			// Matches "photo" and "toilet" as substrings anywhere in the flags string, so one
    			// shop can land in both groups.
    			if (flags != null && flags.length() > 0) {
    				// フラグを含んでいる。どのフラグかを調べる。
    				if (flags.indexOf("photo") >= 0) {
        				// フォトフラグ対象                		
        				lst_photo_order.add(shop_rec_id);
        				dic_photo.put(shop_rec_id, rec);
    				}
    				if (flags.indexOf("toilet") >= 0) {
        				// トイレフラグ対象                		
        				lst_toilet_order.add(shop_rec_id);
        				dic_toilet.put(shop_rec_id, rec);
    				}
    			}	
    		}        	
        }

    	// photoフラグは常時代入
        String path_photo = data_path + "/shop19";        
        try {
		    // Written on every call even when empty; write errors are ignored.
		    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path_photo));
		    oos.writeObject(dic_photo);
		    oos.close();
        } catch (Exception e) {}
		
    	// toiletフラグも同じく常時代入
    	String path_toilet = data_path + "/shop20";        
        try {
		    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path_toilet));
		    oos.writeObject(dic_toilet);
		    oos.close();
        } catch (Exception e) {}
    	// グループ別の表示順を更新
    	HashMap<String, List<String>> old = new HashMap<String, List<String>>(FileCache.allGroupShopOrder());
		old.put("19", lst_photo_order);
		old.put("20", lst_toilet_order);
		// 保存ファイルの中身を入れ替える
        String path_shopcount = data_path + "/shopcount";
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path_shopcount));
            oos.writeObject(old);
            oos.close();
        } catch (Exception e) {}
        // 付属データキャッシュクリア
        FileCache.clearCache();
    }
    /*
     * checkShopメソッド結果を利用し、ダウンロードの処理を行う
     * 
     * 1.更新のあったグループごとにショップデータを取得し、「shop」+グループIDのファイルに上書き保存する
     * 2.lastmodifiedを保存し、FLAGファイル抽出を行う
     * 3.有効な画像はダウンロードし、無効な画像は削除する
     * 4.画像のlastmodifiedを保存する
     */        
    public boolean download(Map downloadInfo, ProgressBar progress) {
    	try {
    		 // Expects the map built by checkShop; a missing key raises an exception that is
    		 // caught below and returns false.
    		 Map dic_scount = (Map)downloadInfo.get("scount");
    		 List counts = (List)dic_scount.get("counts");
    	    // **** *ここから店舗グループの処理****
    		// グループ単位でロードを行う。
            if (counts.size() > 0) {
                // Groups are fetched one after another; the bar moves by one per group and one per
                // image, so its maximum should equal the two list sizes combined.
                for(int i = 0; i < counts.size(); i++) {
	            	String group_rec_id = (String)counts.get(i);
	    	        String url_shop = API_URL+"/update/shop/"+group_rec_id;
	    	        String json_shop = Tools.callApi(url_shop);
	    	    	JsonReader jsr_shop = new JsonReader(new StringReader(json_shop));
	    	    	Gson gson_shop = new Gson();
	    	    	LinkedTreeMap dic_shop = gson_shop.fromJson(jsr_shop, new LinkedTreeMap().getClass());

	                // shopグループ
        		    Map dic_shop_new = (Map)dic_shop.get("table");

    		    	// 保存ファイルの中身を入れ替える
    		    	String path_shop = dataFilePath("shop"+group_rec_id);
    			    // dataFilePath rejects group ids that would point outside the data directory,
    			    // and that counts as a failed download.
    			    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path_shop));
                    oos.writeObject(dic_shop_new);
                    oos.close();
    	            // 進捗が進んでいるのを反映
		            if(progress != null) {
	                    progress.setProgress(progress.getProgress()+1);
                    }
	            }
                // 保存したので、lastmodifiedも更新。
                String lastmd_shop = (String)dic_scount.get("lastmodified");
                // The timestamp is saved only after every group succeeds; an exception in the loop
                // leaves shop_lastmodified unchanged.
                shop_lastmodified = lastmd_shop;
    	        save();
            	// FLAG抽出
    	        updateFlags();
            }
            
    	    // **** *ここから 画像関連処理****
    		Map dic_image = (Map)downloadInfo.get("image");
     	    List images_new = (List)dic_image.get("list");
    		// 画像の更新があるなら処理を行う
            if (images_new.size() > 0) {
                for(int i = 0; i < images_new.size(); i++) {
	            	Map dic = (Map)images_new.get(i);
	            	// rec_id and validation arrive as strings and are parsed to int; a non-numeric
	            	// value throws and fails the whole download.
	            	int rec_id = Integer.parseInt((String)dic.get("rec_id"));
	            	int validation = Integer.parseInt((String)dic.get("validation"));
	            	String filename = (String)dic.get("filename"); 
	                String path_bin = dataFilePath(filename);
        			if (validation == 1) {
        	    	    // バイナリデータをダウンロード（Ready未完で既にファイルがあればスキップ）
                		if (isReady || !Tools.fileExists(path_bin)) {
    	    	            String url_bin = API_URL+"/update/imagedata/"+rec_id;
	                		// A failed image download aborts the rest of the loop and leaves
	                		// image_lastmodified unchanged.
	                		if(!Tools.callSaveApi(url_bin, path_bin)) {
	                			throw new Exception("ERROR DOWNLOAD "+url_bin);
	                		}
                		}
        			} else {
        				// Images whose validation is anything other than 1 are deleted locally.
        				Tools.fileDelete(path_bin);
        			}
	                // 進捗が進んでいるのを反映
		            if(progress != null) {
	                    progress.setProgress(progress.getProgress()+1);
                    }
	            }
			    // 保存したので、lastmodifiedも更新
                String lastmd_image = (String)dic_image.get("lastmodified");
                // Saved only after every image entry has been handled without error.
                image_lastmodified = lastmd_image;
    	        save();
            }
            // ここまで来たら終了
            return true;
    	} catch (Exception e) {             		     
             Log.e("#####", "API ERROR", e);
             return false;
     	}
    }    
    /*
     * 保存ディレクトリ内のファイルパスを返す（ディレクトリ外を指す名前は例外）
     */
    private String dataFilePath(String name) throws IOException {
        // Builds the path that is returned; the canonical forms below are used only for the check.
        String path = data_path + "/" + name;
        File base = new File(data_path).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        // Requires the target to sit strictly inside the directory; for example "../x" resolves
        // outside it, and an empty name resolves to the directory itself, so both throw.
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return path;
    }
	/*
     * 全部最初から やり直す
	 */
    public void allReset() {
        // 1.ファイル削除 (ファイルがあれば)
        File dir = new File(data_path);
        try {
            String[] list = dir.list();
            for (int i = 0; i < list.length; i++) {
                // Only names longer than two characters are deleted; for example "shop19" goes,
                // while a two-character name is kept; if the listing is null, the exception is
                // caught and no files are deleted.
                if (list[i].length() > 2) {
                    // ファイル削除
                    File del = new File(data_path+ "/"+ list[i]);
                    del.delete();
                }
            }
        } catch (Exception e) {}

        // 2.プリファレンスクリア
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sprefs.edit();
        // Clears every key in the default preferences, not only the ones this class writes.
        ed.clear();
        ed.commit();
        // AppStatusを破棄
        AppStatus.deleteInstance();
	}
    /*
	 * その他 汎用ライブラリ
	 */
    public boolean inSaipan() {
		// A strict bounding box around the island; the default position of 0,0 is outside it, so
		// this returns false until a GPS position has been stored.
		return (my_latitude > 15.07F && my_latitude < 15.32F && my_longitude > 145.65F && my_longitude < 145.85F);
	}
}
