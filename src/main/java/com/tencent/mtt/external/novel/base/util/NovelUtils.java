/*
 * Helpers for the novel reader: converting a server chapter response into a ChapterContentInfo,
 * mapping levels and pay codes to constants, and turning sets of numbers into compact range text
 * and back. ReaderCallbackAdapter is an empty implementation of the reader callback, so a subclass
 * overrides only the events it needs. For non-negative values, formatRanges and parseRanges undo
 * each other: "1-3,5" parses to 1, 2, 3, 5, which formats back to "1-3,5".
 */
package com.tencent.mtt.external.novel.base.util;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.external.novel.base.MTT.BookSerialContent;
import com.tencent.mtt.external.novel.base.model.ChapterContentInfo;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class NovelUtils
{

  /**
   * Every callback is a no-op; the reader is kept in a protected field for subclasses.
   */
  public static class ReaderCallbackAdapter
    implements IReaderCallbackListener
  {
    protected IReader reader;

    public ReaderCallbackAdapter(IReader paramIReader)
    {
      this.reader = paramIReader;
    }

    public void callbackAction(int paramInt, Object paramObject1, Object paramObject2)
    {
    }

    public void notifyScrollThumbRatio(float paramFloat)
    {
    }

    public void onScaleBegin(float paramFloat)
    {
    }

    public void onScaleEnd(float paramFloat)
    {
    }

    public void onScroll(float paramFloat)
    {
    }

    public void onScrollBegin(float paramFloat)
    {
    }

    public void onScrollEnd(float paramFloat)
    {
    }

    public void onSingleTap(int paramInt1, int paramInt2)
    {
    }

    public void openBookFailed()
    {
    }
  }

  public static ChapterContentInfo convertServerData(BookSerialContent paramBookSerialContent, String paramString, int paramInt)
  {
    if (paramBookSerialContent == null)
      return null;
    // The log line dereferences bookInfo, stAnchor and payResp, so they must all be non-null; only
    // a null response returns null.
    LogUtils.t("NovelUtils", "serverDataToContentInfo() bookId[" + paramString + "] online[" + paramInt + "] + bookInfo{" + "siteName[" + paramBookSerialContent.bookInfo.siteName + "]" + " stAnchor[" + "s_" + paramBookSerialContent.bookInfo.stAnchor.serialId + ", c_" + paramBookSerialContent.bookInfo.stAnchor.contentId + ", " + paramBookSerialContent.bookInfo.stAnchor.offset + "]" + " " + "PayResp{iRet[" + paramBookSerialContent.payResp.iRet + "]" + " sMsg[" + paramBookSerialContent.payResp.sMsg + "]" + " iRealprice[" + paramBookSerialContent.payResp.iRealprice + "]" + " iPrice[" + paramBookSerialContent.payResp.iPrice + "]" + " iBookPrice[" + paramBookSerialContent.payResp.iBookPrice + "]" + " iBalance[" + paramBookSerialContent.payResp.iBalance + "]" + " iBalance_free[" + paramBookSerialContent.payResp.iBalance_free + "]" + "}}");
    ChapterContentInfo localChapterContentInfo = new ChapterContentInfo();
    localChapterContentInfo.content = paramBookSerialContent.content;
    localChapterContentInfo.serialNum = paramBookSerialContent.bookInfo.serialNum;
    localChapterContentInfo.serialName = paramBookSerialContent.serialName;
    localChapterContentInfo.serialId = paramBookSerialContent.bookInfo.stAnchor.serialId;
    localChapterContentInfo.contentId = paramBookSerialContent.bookInfo.stAnchor.contentId;
    localChapterContentInfo.anchorOffset = paramBookSerialContent.bookInfo.stAnchor.offset;
    localChapterContentInfo.bookId = paramString;
    localChapterContentInfo.siteName = paramBookSerialContent.bookInfo.siteName;
    localChapterContentInfo.extraInfo = paramBookSerialContent.bookInfo.extraInfo;
    localChapterContentInfo.online = paramInt;
    localChapterContentInfo.payRet = paramBookSerialContent.payResp.iRet;
    localChapterContentInfo.payMsg = paramBookSerialContent.payResp.sMsg;
    localChapterContentInfo.realPrice = paramBookSerialContent.payResp.iRealprice;
    localChapterContentInfo.price = paramBookSerialContent.payResp.iPrice;
    localChapterContentInfo.bookPrice = paramBookSerialContent.payResp.iBookPrice;
    localChapterContentInfo.balance = paramBookSerialContent.payResp.iBalance;
    localChapterContentInfo.freeBalance = paramBookSerialContent.payResp.iBalance_free;
    // A retry pay code marks the chapter invalid; otherwise valid keeps whatever
    // ChapterContentInfo sets.
    if (isRetryErrorCode(localChapterContentInfo.payRet))
      localChapterContentInfo.valid = false;
    return localChapterContentInfo;
  }

  // Joins sorted numbers into a compact form such as "1-3,5".
  public static String formatRanges(Collection<Integer> paramCollection)
  {
    // i holds the last value seen and j the start of the current run; -1 in both means none yet,
    // so inputs are expected to be non-negative.
    int i = -1;
    ArrayList<Integer> sorted = new ArrayList<Integer>();
    sorted.addAll(paramCollection);
    Collections.sort(sorted);
    StringBuilder localStringBuilder = new StringBuilder();
    int j = -1;
    for (Integer localInteger : sorted)
    {
      int k = localInteger.intValue();
      if (j < 0)
      {
        j = k;
      }
      else if (j + 1 == k)
      {
        // Only the second value of a run matches j + 1, so "j-" is written once per run. For
        // [1,2,3,5]: 1 sets j, 2 appends "1-", 3 adds nothing, 5 appends "3," and restarts j, and
        // the end appends 5, giving "1-3,5".
        localStringBuilder.append(j).append("-");
      }
      else if (i + 1 != k)
      {
        // Closes the previous run or single value with its last number and a comma. A repeated
        // value also reaches here, so [1,1] gives "1,1".
        localStringBuilder.append(i).append(",");
        j = k;
      }
      i = k;
    }
    // An empty collection leaves i at -1 and returns ""; a null collection throws from addAll.
    if (i >= 0)
      localStringBuilder.append(i);
    return localStringBuilder.toString();
  }

  public static int getLevelLimit(int paramInt)
  {
    // Level 2 maps to 10, 3 to 20 and 4 to 50; any other level gives 0.
    int i = 0;
    switch (paramInt)
    {
    case 2:
      i = 10;
      break;
    case 3:
      i = 20;
      break;
    case 4:
      i = 50;
      break;
    default:
      break;
    }
    return i;
  }

  public static boolean isRetryErrorCode(int paramInt)
  {
    // Codes 1002 to 1005 and 1009 to 1013 count as retry codes; 1006 to 1008 do not.
    return (paramInt == 1005) || (paramInt == 1009) || (paramInt == 1002) || (paramInt == 1003) || (paramInt == 1004) || (paramInt == 1010) || (paramInt == 1011) || (paramInt == 1012) || (paramInt == 1013);
  }

  // Expands a string such as "1-3,5" into the list of numbers it names; malformed parts are skipped.
  public static ArrayList<Integer> parseRanges(String paramString)
  {
    ArrayList<Integer> numbers = new ArrayList<Integer>();
    String[] arrayOfString = paramString.split(",");
    int i = arrayOfString.length;
    for (int j = 0; j < i; j++)
    {
      String str = arrayOfString[j];
      try
      {
        if (!TextUtils.isEmpty(str))
        {
          // A part starting with "-", such as "-3", fails the inner test and is dropped, so
          // negative numbers are never produced.
          int k = str.indexOf('-');
          if ((k >= 0) && (k <= str.length()))
          {
            if ((k != 0) && (k != str.length()))
            {
              int first = Integer.parseInt(str.substring(0, k));
              // "3-" leaves an empty second half, so parseInt throws and the catch skips the part;
              // "5-3" adds nothing because the loop starts above its end.
              int last = Integer.parseInt(str.substring(k + 1));
              for (int value = first; value <= last; value++)
                numbers.add(Integer.valueOf(value));
            }
          }
          else
          {
            // Parts without "-" parse as one number, and spaces or text make them throw and be
            // skipped; a null input string throws from split.
            numbers.add(Integer.valueOf(Integer.parseInt(str)));
          }
        }
      }
      catch (NumberFormatException localNumberFormatException)
      {
      }
    }
    return numbers;
  }
}
