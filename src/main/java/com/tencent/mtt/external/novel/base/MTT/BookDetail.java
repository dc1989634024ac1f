/*
 * Protocol struct with a book's catalogue data: identity, author and category, poster and intro,
 * word and serial counts, the latest serial, prices, tags and update times, and the nested Cover,
 * FormatInfo, PayInfo and PriceInfo structs. String fields start empty; nested structs start null
 * until they are set.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class BookDetail extends JceStruct {
    public String bookId = "";
    public String bookName = "";
    public String author = "";
    public String category = "";
    public String posterUrl = "";
    public String intro = "";
    public int status;
    public int wordCount;
    public String latestSerialName = "";
    public int latestSerialId;
    public long updateTime;
    public String tags = "";
    public String keywords = "";
    public int originalPrice;
    public int price;
    public String bookUrl = "";
    public int serialCount;
    public int bookType;
    public long serverUpdateTime;
    public int promotionFlag;
    public int channelId;
    public String channelName = "";
    public Cover cover;
    public FormatInfo formatInfo;
    public PayInfo payInfo;
    public PriceInfo priceInfo;
}
