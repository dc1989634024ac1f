/*
 * Collects one analytics record per TXT import in a shared static map, keyed by route id plus an
 * optional book id. startRecord fills the record with defaults, updateField and appendField change
 * single entries while the import runs, and finishRecord stamps the end time, URL-encodes the
 * free-text fields, removes the record and reports it to StatManager as a "NovelTxt" event. Calls
 * with an empty route id, or for a key with no open record, do nothing, so startRecord must come
 * first.
 */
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
  public static final String EMPTY_VALUE = null;
  /**
   * The outer map is keyed by buildKey; each inner map holds one record's field names and string
   * values. Both are concurrent maps, so the static methods can be called from several threads.
   */
  static ConcurrentHashMap<String, ConcurrentHashMap<String, String>> records = new ConcurrentHashMap();

  /**
   * Route "r" with book "b" gives "r:b"; a null or empty book id gives just "r".
   */
  private static String buildKey(String paramString1, String paramString2)
  {
    if (!TextUtils.isEmpty(paramString2))
      return paramString1 + ":" + paramString2;
    return paramString1;
  }

  public static void finishRecord(String paramString1, String paramString2, String paramString3)
  {
    if (!TextUtils.isEmpty(paramString1))
    {
      String key = buildKey(paramString1, paramString2);
      ConcurrentHashMap localConcurrentHashMap = (ConcurrentHashMap)records.get(key);
      if (localConcurrentHashMap != null)
      {
        localConcurrentHashMap.put("txt_result", paramString3);
        // Replaces the placeholder end time that startRecord copied from the begin time.
        long endTime = System.currentTimeMillis();
        localConcurrentHashMap.put("txt_end_time", Long.toString(endTime));
        localConcurrentHashMap.put("txt_end_time_fmt", formatTime(endTime));
        localConcurrentHashMap.put("txt_end_time_hour", "" + new Date(endTime).getHours());
        String steps = (String)localConcurrentHashMap.get("txt_steps");
        // Steps build up as a "*"-joined string: "0" from startRecord, "0*2" after appendField
        // with "2", then "0*2*1" after this line.
        localConcurrentHashMap.put("txt_steps", steps + "*1");
        // values that may contain arbitrary text are URL-encoded before reporting
        String[] encodedFields = new String[4];
        encodedFields[0] = "txt_file_name";
        encodedFields[1] = "txt_file_dir";
        encodedFields[2] = "txt_file_path";
        encodedFields[3] = "txt_result";
        int i = encodedFields.length;
        for (int j = 0; j < i; j++)
        {
          String field = encodedFields[j];
          String value = (String)localConcurrentHashMap.get(field);
          if (!TextUtils.isEmpty(value))
          {
            try
            {
              // If encoding fails, the raw value stays in place.
              localConcurrentHashMap.put(field, URLEncoder.encode(value, "UTF-8"));
            }
            catch (UnsupportedEncodingException localUnsupportedEncodingException)
            {
            }
          }
        }
        // Removing before reporting lets a later startRecord for the same key begin a fresh
        // record.
        records.remove(key);
        StatManager.getInstance().statEvent("NovelTxt", localConcurrentHashMap);
        LogUtils.t("NovelImportFileStat", "TXT小说灯塔上报: " + localConcurrentHashMap);
      }
    }
  }

  static String formatTime(long paramLong)
  {
    return DateTimeUtils.formatTime(paramLong, "yy-MM-dd_HH:mm:ss");
  }

  public static void startRecord(String paramString1, String paramString2)
  {
    if (!TextUtils.isEmpty(paramString1))
    {
      String key = buildKey(paramString1, paramString2);
      ConcurrentHashMap existing = (ConcurrentHashMap)records.get(key);
      // an unfinished record for the same key is reported as interrupted
      if (existing != null)
        finishRecord(paramString1, paramString2, "interrupted");
      // finishRecord has already removed any old record, so the put below never drops an
      // unreported one.
      ConcurrentHashMap record = new ConcurrentHashMap();
      records.put(key, record);
      long beginTime = System.currentTimeMillis();
      String beginTimeText = formatTime(beginTime);
      // Field names sit at even indexes and their defaults at the following odd index; the loop
      // below copies these 21 pairs.
      String[] arrayOfString = new String[42];
      arrayOfString[0] = "txt_version";
      arrayOfString[1] = "4";
      arrayOfString[2] = "txt_route_id";
      arrayOfString[3] = paramString1;
      arrayOfString[4] = "txt_book_id";
      // The string concatenation turns a null book id into the text "null".
      arrayOfString[5] = ("" + paramString2);
      arrayOfString[6] = "txt_begin_time";
      arrayOfString[7] = ("" + beginTime);
      arrayOfString[8] = "txt_begin_time_fmt";
      arrayOfString[9] = beginTimeText;
      arrayOfString[10] = "txt_end_time";
      arrayOfString[11] = ("" + beginTime);
      arrayOfString[12] = "txt_end_time_fmt";
      arrayOfString[13] = beginTimeText;
      arrayOfString[14] = "txt_result";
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
        record.put(arrayOfString[i], arrayOfString[(i + 1)]);
      // Hour of day from 0 to 23, taken from the begin time until finishRecord replaces it.
      record.put("txt_end_time_hour", "" + new Date(beginTime).getHours());
      String accountName = AccountManager.getInstance().getAccountName();
      record.put("txt_account", accountName);
      record.put("txt_free_space", "-1");
      record.put("txt_extract_code", "19831025");
      record.put("txt_file_cache_size", "-1");
    }
  }

  public static void updateField(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    if (!TextUtils.isEmpty(paramString1))
    {
      // Sets or replaces a single field in the open record.
      ConcurrentHashMap localConcurrentHashMap = (ConcurrentHashMap)records.get(buildKey(paramString1, paramString2));
      if (localConcurrentHashMap != null)
        localConcurrentHashMap.put(paramString3, paramString4);
    }
  }

  public static void appendField(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    if (!TextUtils.isEmpty(paramString1))
    {
      ConcurrentHashMap localConcurrentHashMap = (ConcurrentHashMap)records.get(buildKey(paramString1, paramString2));
      if (localConcurrentHashMap != null)
      {
        String str = (String)localConcurrentHashMap.get(paramString3);
        // Joins the new value to the old one with "*", so repeated calls build a step trail.
        localConcurrentHashMap.put(paramString3, str + "*" + paramString4);
      }
    }
  }
}
