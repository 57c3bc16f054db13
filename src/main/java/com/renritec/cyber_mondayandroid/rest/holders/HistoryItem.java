/*
 * Carries one history row between its sources and the history table. One class serves every entry
 * kind, told apart by type. Every value is text, so the reader converts prices, counts and dates.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

/**
 * One history entry (news, product, QR code or wish) on its way from the parser or
 * HistoryHelper to HistoryTable; fields default to null.
 */
public final class HistoryItem
{
    public String type;
    public String historyId;
    public String itemId;
    public String creationDate;
    public String title;
    public String shortTitle;
    public String price;
    public String imageUrl;
    public String pubDate;
    public String expirationDate;
    public String shipping;
    public String content;
    public String link;
    public String brand;
    public String vendor;
    public String category;
    public String manuPartNumber;
    public String guid;
    public String numOfSellers;
    public String scanCode;
    public String wishType;
}
