/*
 * A price type code with the current and the original price.
 */
package com.tencent.mtt.external.novel.base.MTT;

public class PriceInfo extends JceStruct {
    public int priceType;
    public int price;
    public int originalPrice;
}
