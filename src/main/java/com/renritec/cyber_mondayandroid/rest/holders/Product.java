/*
 * Holds a product in two forms. The first group of fields is filled through the setters while a
 * search result is parsed. The second group has no setters and is assigned directly when a details
 * row is read back. Several setters write a field with a different name, so the setter body shows
 * which field a value lands in.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

/**
 * A product as ProductSearchParser reads it and ProductDetailsTable stores it; the second group
 * is what ProductDetailFragment reads back from that table. Fields default to null.
 */
public final class Product
{
    public String pictureUrl;
    public String enlargePictureUrl;
    public String title;
    public String manuPartNum;
    public String upc;
    public String description;
    public String latestOfferPrice;
    public String noOfSellers;
    public String latestOfferShipping;
    public String latestOfferTax;
    public String productId;
    /**
     * False when the parser never calls setHasLocalOffers.
     */
    public boolean hasLocalOffers;
    public String localOfferId;
    public String newsId;
    public String category;
    public String spec;
    public String link;
    public String guid;
    public String linkBackUrl;
    public String linkBackText;
    public String provider;
    public String shareLink;

    // filled by ProductDetailFragment from a TBL_PRODUCT_DETAILS row
    public String itemId;
    public String price;
    public String sellerCount;
    public String imageUrl;
    public String screenTitle;
    public String bottomBarText;
    public String bottomBarUrl;
    /**
     * A primitive boolean, false until assigned.
     */
    public boolean active;
    public String shareUrl;
    public String manufacturerPartNumber;
    public String providerName;

    public void setPictureUrl(String pictureUrl) { this.pictureUrl = pictureUrl; }
    public void setEnlargedPictureUrl(String enlargePictureUrl) { this.enlargePictureUrl = enlargePictureUrl; }
    public void setTitle(String title) { this.title = title; }
    /**
     * Writes manuPartNum; manufacturerPartNumber in the second group is a different field.
     */
    public void setManufacturer_part_num(String manuPartNum) { this.manuPartNum = manuPartNum; }
    public void setUpc(String upc) { this.upc = upc; }
    public void setDescription(String description) { this.description = description; }
    /**
     * Writes latestOfferPrice, not the price field of the second group.
     */
    public void setPrice(String latestOfferPrice) { this.latestOfferPrice = latestOfferPrice; }
    public void setNoOfSellers(String noOfSellers) { this.noOfSellers = noOfSellers; }
    public void setShipping_charge(String latestOfferShipping) { this.latestOfferShipping = latestOfferShipping; }
    public void setTax_price(String latestOfferTax) { this.latestOfferTax = latestOfferTax; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setHasLocalOffers(boolean hasLocalOffers) { this.hasLocalOffers = hasLocalOffers; }
    /**
     * Writes localOfferId, which is separate from productId and newsId.
     */
    public void setLocalofferId(String localOfferId) { this.localOfferId = localOfferId; }
    public void setNewsId(String newsId) { this.newsId = newsId; }
    public void setCategory(String category) { this.category = category; }
    /**
     * Writes spec.
     */
    public void setLast_detail(String spec) { this.spec = spec; }
    public void setLink(String link) { this.link = link; }
    /**
     * Writes guid.
     */
    public void setGuid_news(String guid) { this.guid = guid; }
    public void setShareLink(String shareLink) { this.shareLink = shareLink; }
    public void setProvider(String provider) { this.provider = provider; }
    /**
     * Writes linkBackUrl; setLbText writes linkBackText.
     */
    public void setLbUrl(String linkBackUrl) { this.linkBackUrl = linkBackUrl; }
    public void setLbText(String linkBackText) { this.linkBackText = linkBackText; }
}
