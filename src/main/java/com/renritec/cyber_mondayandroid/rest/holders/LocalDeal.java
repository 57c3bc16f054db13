/*
 * Holds one parsed local coupon or store until it is written to the table. Most setters have names
 * that differ from the field they write, so match a parser's calls against the setter bodies.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

/**
 * One local coupon or store as StoreDealParser reads it and LocalDealsCategoryTable stores it;
 * fields default to null.
 */
public final class LocalDeal
{
    public String categoryId;
    public String storeName;
    public String title;
    public String description;
    public String expiryDate;
    public String dealsId;
    public String url;
    public String picture;
    public String count;
    public String index;
    public String logo;
    public String link;
    public String key;
    public String saveText;
    public String couponCode;

    /**
     * Writes categoryId.
     */
    public void setCategory(String categoryId) { this.categoryId = categoryId; }
    public void setStoreName(String storeName) { this.storeName = storeName; }
    /**
     * Writes title; setDealDesc writes description.
     */
    public void setDealName(String title) { this.title = title; }
    public void setDealDesc(String description) { this.description = description; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public void setDealId(String dealsId) { this.dealsId = dealsId; }
    public void setDealUrl(String url) { this.url = url; }
    /**
     * Writes picture, the deal image; setStoreLogo writes the separate logo field.
     */
    public void setDealImgUrl(String picture) { this.picture = picture; }
    /**
     * Writes count as text, so a non-numeric value is stored without any check here.
     */
    public void setDealCount(String count) { this.count = count; }
    /** The first letter of the store name ("#" for others), used as the list index. */
    public void setAlphaName(String index) { this.index = index; }
    public void setStoreLogo(String logo) { this.logo = logo; }
    public void setStoreLink(String link) { this.link = link; }
    public void setStoreKey(String key) { this.key = key; }
    public void setSaveTxt(String saveText) { this.saveText = saveText; }
    public void setCouponCode(String couponCode) { this.couponCode = couponCode; }
}
