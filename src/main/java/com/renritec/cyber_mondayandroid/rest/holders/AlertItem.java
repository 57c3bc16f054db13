/*
 * Carries one shopping alert between parsing and storage. Every value is kept as text, including
 * price, date and the on/off statuses, so the code that reads them does any converting.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

/**
 * One shopping alert as ShoppingAlertJsonParser reads it and ShoppingAlertListTable stores it;
 * fields default to null.
 */
public final class AlertItem
{
    public String id;
    public String keyword;
    public String category;
    public String price;
    public String emailOnStatus;
    public String pushOnStatus;
    public String alertType;
    public String createdDate;
    public String imgUrl;
    public String localDealsOnStatus;
    public String upc;
    public String mpn;
}
