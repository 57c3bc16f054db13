/*
 * Holds one parsed deal of a category feed on its way from the XML parser to the deal table. Every
 * value is text except subCategoryId, an int, so whoever reads prices and dates converts them.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

/**
 * One deal of a category feed, filled by DealListXmlParser and stored by DealTable; sourceId
 * is the feed's category id. Fields default to null, subCategoryId to 0.
 */
public final class DealItem
{
    public String dealId;
    public String sourceId;
    public String link;
    public String encoded;
    public String title;
    public String shortTitle;
    public String picture;
    public String shipping;
    public String pubDate;
    public String brand;
    public String category;
    public String salePrice;
    public String vendor;
    public String newsId;
    public String rebateAmount;
    public String rebateUrl;
    public String rebateExpiration;
    public String expirationDate;
    public String manuPartNumber;
    public String couponCode;
    public String categoryId;
    /**
     * A primitive, so an unset value reads as 0 rather than null.
     */
    public int subCategoryId;
    public String originalPrice;
    public String vendorId;
    public String guid;
}
