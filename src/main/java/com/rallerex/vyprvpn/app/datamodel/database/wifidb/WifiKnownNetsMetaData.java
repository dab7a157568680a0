/*
 * Constants shared with the Wi-Fi network content provider: its authority, the table and column
 * names, the two URI match codes, the table creation statement, the content URI and the MIME types
 * that getType returns.
 */
package com.rallerex.vyprvpn.app.datamodel.database.wifidb;

import android.net.Uri;

public class WifiKnownNetsMetaData {

  public static final String AUTHORITY = "com.rallerex.vyprvpn.app.providers.wifinetworks";

  // Wifi trusted networks table
  public static final String WIFI_TABLE = "wifinetworks";
  // ID of a wifi network (primary key)
  public static final String WIFI_TABLE_ID = "_id";
  // name of trusted network
  public static final String WIFI_TABLE_NAME = "ssid";

  // Provider's URI match codes
  public static final int URI_WIFI = 1;
  /**
   * Code 1 matches the bare path and code 2 matches the path followed by a numeric row id.
   */
  public static final int URI_WIFI_ID = 2;

  public static final String WIFINET_PATH = "wifitrusted";
  /**
   * The unique constraint on ssid makes inserting an already stored network fail instead of adding
   * a duplicate row.
   */
  public static final String WIFI_TABLE_CREATE = "create table " + WIFI_TABLE + "( "
      + WIFI_TABLE_ID + " integer primary key autoincrement, "
      + WIFI_TABLE_NAME + " text not null unique );";
  public final static Uri WIFINET_URI = Uri.parse("content://" + AUTHORITY + "/" + WIFINET_PATH);
  public static final String WIFINET_CONTENT_TYPE =
      "vnd.android.cursor.dir/vnd.com.rallerex.vyprvpn.app.providers.wifinetworks" + "."
          + WIFINET_PATH;
  public static final String WIFINET_CONTENT_ITEM_TYPE =
      "vnd.android.cursor.item/vnd.com.rallerex.vyprvpn.app.providers.wifinetworks" + "."
          + WIFINET_PATH;
}
