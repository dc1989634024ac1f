package com.tencent.mtt.external.novel.base.util;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DateTimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class NovelImportStat
{
  /**
   * A null value here cannot be stored in the records maps, because ConcurrentHashMap rejects null
   * values.
   */
  public static final String EMPTY_VALUE = null;
  /**
   * Open records keyed by buildKey; a record stays here from startRecord until finishRecord
   * removes and reports it.
   */
  static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> records = new ConcurrentHashMap();

  /**
   * Builds "route:book", or just the route when the book id is empty, so each route and book pair
   * tracks its own record.
   */
  private static String buildKey(String paramString1, String paramString2)
  {
    if (!TextUtils.isEmpty(paramString2))
      return paramString1 + ":" + paramString2;
    return paramString1;
  }

  /**
   * Stamps the end time, closes the steps trail, encodes the free-text fields and reports the
   * record once. Does nothing if the route is empty or no record is open. The result must be
   * non-null.
   */
  public static void finishRecord(String paramString1, String paramString2, String paramString3)
  {
    if (!TextUtils.isEmpty(paramString1))
    {
      String str1 = buildKey(paramString1, paramString2);
      ConcurrentHashMap localConcurrentHashMap = (ConcurrentHashMap)records.get(str1);
      if (localConcurrentHashMap != null)
      {
        localConcurrentHashMap.put("txt_result", paramString3);
        long l2 = System.currentTimeMillis();
        localConcurrentHashMap.put("txt_end_time", Long.toString(l2));
        localConcurrentHashMap.put("txt_end_time_fmt", formatTime(l2));
        localConcurrentHashMap.put("txt_end_time_hour", "" + new Date(l2).getHours());
        String str2 = (String)localConcurrentHashMap.get("txt_steps");
        // Step marks build up as "0", then "*value" from each appendField, then this final "*1",
        // for example "0*3*1".
        localConcurrentHashMap.put("txt_steps", str2 + "*1");
        // values that may contain arbitrary text are URL-encoded before reporting
        String[] arrayOfString = new String[4];
        arrayOfString[0] = "txt_file_name";
        arrayOfString[1] = "txt_file_dir";
        arrayOfString[2] = "txt_file_path";
        arrayOfString[3] = "txt_result";
        int i = arrayOfString.length;
        for (int j = 0; j < i; j++)
        {
          String str3 = arrayOfString[j];
          String str4 = (String)localConcurrentHashMap.get(str3);
          if (!TextUtils.isEmpty(str4))
          {
            try
            {
              // If encoding fails, the raw value is kept.
              localConcurrentHashMap.put(str3, URLEncoder.encode(str4, "UTF-8"));
            }
            catch (UnsupportedEncodingException localUnsupportedEncodingException)
            {
            }
          }
        }
        // The record is removed before reporting, so later updates for this key find nothing and
        // cannot change the map already handed to the stat event.
        records.remove(str1);
        StatManager.getInstance().statEvent("NovelTxt", localConcurrentHashMap);
        LogUtils.t("NovelImportFileStat", "TXT小说灯塔上报: " + localConcurrentHashMap);
      }
    }
  }

  /**
   * Formats a timestamp in the local time zone with the pattern yy-MM-dd_HH:mm:ss.
   */
  static String formatTime(long paramLong)
  {
    return DateTimeUtils.formatTime(paramLong, "yy-MM-dd_HH:mm:ss");
  }

  /**
   * Opens a fresh record for the route and book, filling every reported field with a default so
   * the report is complete even if the import stops early.
   */
  public static void startRecord(String paramString1, String paramString2)
  {
    if (!TextUtils.isEmpty(paramString1))
    {
      String str1 = buildKey(paramString1, paramString2);
      ConcurrentHashMap localConcurrentHashMap1 = (ConcurrentHashMap)records.get(str1);
      // an unfinished record for the same key is reported as interrupted
      if (localConcurrentHashMap1 != null)
        finishRecord(paramString1, paramString2, "interrupted");
      ConcurrentHashMap localConcurrentHashMap2 = new ConcurrentHashMap();
      // The new map is registered before it is filled, so updateField calls that arrive meanwhile
      // already find it.
      records.put(str1, localConcurrentHashMap2);
      long l2 = System.currentTimeMillis();
      String str2 = formatTime(l2);
      // Flat key/value pairs: even slots are field names and odd slots are their defaults. The
      // loop below relies on an even length.
      String[] arrayOfString = new String[42];
      arrayOfString[0] = "txt_version";
      arrayOfString[1] = "4";
      arrayOfString[2] = "txt_route_id";
      arrayOfString[3] = paramString1;
      arrayOfString[4] = "txt_book_id";
      // A null book id is stored as the text "null".
      arrayOfString[5] = ("" + paramString2);
      arrayOfString[6] = "txt_begin_time";
      arrayOfString[7] = ("" + l2);
      arrayOfString[8] = "txt_begin_time_fmt";
      arrayOfString[9] = str2;
      arrayOfString[10] = "txt_end_time";
      arrayOfString[11] = ("" + l2);
      arrayOfString[12] = "txt_end_time_fmt";
      arrayOfString[13] = str2;
      arrayOfString[14] = "txt_result";
      // The result stays "interrupted" until finishRecord replaces it.
      arrayOfString[15] = "interrupted";
      arrayOfString[16] = "txt_steps";
      arrayOfString[17] = "0";
      arrayOfString[18] = "txt_file_num";
      arrayOfString[19] = "1";
      arrayOfString[20] = "txt_file_name";
      arrayOfString[21] = "null";
      arrayOfString[22] = "txt_file_dir";
      arrayOfString[23] = "null";
      arrayOfString[24] = "txt_file_path";
      arrayOfString[25] = "null";
      arrayOfString[26] = "txt_file_size";
      arrayOfString[27] = "-1";
      arrayOfString[28] = "txt_serial_num";
      arrayOfString[29] = "-1";
      arrayOfString[30] = "txt_chpdiv_elapse";
      arrayOfString[31] = "-1";
      arrayOfString[32] = "txt_cache_elapse";
      arrayOfString[33] = "-1";
      arrayOfString[34] = "txt_scan_elapse";
      arrayOfString[35] = "-1";
      arrayOfString[36] = "txt_first_chp_elapse";
      arrayOfString[37] = "-1";
      arrayOfString[38] = "txt_first_word_elapse";
      arrayOfString[39] = "-1";
      arrayOfString[40] = "txt_reader_elapse";
      arrayOfString[41] = "-1";
      for (int i = 0; i < arrayOfString.length; i += 2)
        localConcurrentHashMap2.put(arrayOfString[i], arrayOfString[(i + 1)]);
      // getHours gives the local hour, 0 to 23.
      localConcurrentHashMap2.put("txt_end_time_hour", "" + new Date(l2).getHours());
      String str4 = AccountManager.getInstance().getAccountName();
      localConcurrentHashMap2.put("txt_account", str4);
      localConcurrentHashMap2.put("txt_free_space", "-1");
      localConcurrentHashMap2.put("txt_extract_code", "19831025");
      localConcurrentHashMap2.put("txt_file_cache_size", "-1");
    }
  }

  /**
   * Overwrites one field of an open record. It is ignored when the route is empty or no record is
   * open, and the value must be non-null.
   */
  public static void updateField(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    if (!TextUtils.isEmpty(paramString1))
    {
      ConcurrentHashMap localConcurrentHashMap = (ConcurrentHashMap)records.get(buildKey(paramString1, paramString2));
      if (localConcurrentHashMap != null)
        localConcurrentHashMap.put(paramString3, paramString4);
    }
  }

  /**
   * Adds "*value" to a field. A field that was never set becomes "null*value".
   */
  public static void appendField(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    if (!TextUtils.isEmpty(paramString1))
    {
      ConcurrentHashMap localConcurrentHashMap = (ConcurrentHashMap)records.get(buildKey(paramString1, paramString2));
      if (localConcurrentHashMap != null)
      {
        String str = (String)localConcurrentHashMap.get(paramString3);
        localConcurrentHashMap.put(paramString3, str + "*" + paramString4);
      }
    }
  }
}
