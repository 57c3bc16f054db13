/*
 * Holds one offer row in a single flat class whose three field groups serve the three offer kinds.
 * A row is told apart by offersPriority, and only its own group is meant to be set. Setter names
 * often differ from the field they write, so when changing a parser or the table mapping, go by
 * the setter's body, not its name.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

/**
 * One row of a product's offers as ProductOffersTable stores it: a retailer offer ("b"), a news
 * deal ("a") or a local store offer ("z"), told apart by offersPriority. Fields default to null.
 */
public final class Deal
{
    // retailer offer
    public String retailerName;
    public String retailerLogo;
    public String price;
    public String baselinePrice;
    public String tax;
    public String shipping;
    public String numOfReviews;
    public String ratingImageUrl;
    public String rating;
    public String quality;
    public String url;
    public String currencySymbol;

    // news deal
    public String newsId;
    public String title;
    public String shortTitle;
    public String manuPartNum;
    public String upc;
    public String link;
    public String picture;
    public String newsShipping;
    public String brand;
    public String expirationDate;
    public String pubDate;
    public String category;
    public String vendor;
    public String salePrice;
    public String content;
    public String guid;

    // local store offer
    public String storeId;
    public String storeLogoUrl;
    public String storeName;
    public String offersPriority;
    public String storeCount;
    public String offerPrice;

    public void setRetailerName(String retailerName) { this.retailerName = retailerName; }
    public void setRetailerLogo(String retailerLogo) { this.retailerLogo = retailerLogo; }
    /**
     * Writes the retailer group's price; setPrice further down writes offerPrice instead.
     */
    public void setDealPrice(String price) { this.price = price; }
    public void setBaselinePrice(String baselinePrice) { this.baselinePrice = baselinePrice; }
    public void setTaxPrice(String tax) { this.tax = tax; }
    /**
     * Writes shipping, the retailer cost; setShipprice writes the separate newsShipping field.
     */
    public void setShipPrice(String shipping) { this.shipping = shipping; }
    /**
     * Writes numOfReviews, kept as text like every other field here.
     */
    public void setNum_of_rev(String numOfReviews) { this.numOfReviews = numOfReviews; }
    public void setRatingUrl(String ratingImageUrl) { this.ratingImageUrl = ratingImageUrl; }
    public void setRating(String rating) { this.rating = rating; }
    /** The section name the offers list groups and sorts by. */
    public void setCatName(String quality) { this.quality = quality; }
    public void setDealUrl(String url) { this.url = url; }
    public void setCurrency_sym(String currencySymbol) { this.currencySymbol = currencySymbol; }

    public void setNewsId(String newsId) { this.newsId = newsId; }
    public void setField_title(String title) { this.title = title; }
    public void setShort_title(String shortTitle) { this.shortTitle = shortTitle; }
    public void setManufact_part_num(String manuPartNum) { this.manuPartNum = manuPartNum; }
    public void setUpcNum(String upc) { this.upc = upc; }
    public void setLink(String link) { this.link = link; }
    public void setPicture_url(String picture) { this.picture = picture; }
    /**
     * Note the lowercase p: this one writes newsShipping, not shipping.
     */
    public void setShipprice(String newsShipping) { this.newsShipping = newsShipping; }
    public void setDealBrand(String brand) { this.brand = brand; }
    public void setExpire_date(String expirationDate) { this.expirationDate = expirationDate; }
    public void setPub_date(String pubDate) { this.pubDate = pubDate; }
    /**
     * Writes category, the news deal's category name, which is separate from quality, the field
     * setCatName writes.
     */
    public void setDealcatName(String category) { this.category = category; }
    public void setVendor(String vendor) { this.vendor = vendor; }
    public void setSalePrice(String salePrice) { this.salePrice = salePrice; }
    public void setContent(String content) { this.content = content; }
    public void setGuid(String guid) { this.guid = guid; }

    /**
     * Returns storeId, the local store offer's id, not newsId.
     */
    public String getId() { return storeId; }
    public void setId(String storeId) { this.storeId = storeId; }
    /**
     * Writes storeLogoUrl; LocalDeal has a method with the same name that writes its logo field.
     */
    public void setStoreLogo(String storeLogoUrl) { this.storeLogoUrl = storeLogoUrl; }
    public void setStoreName(String storeName) { this.storeName = storeName; }
    /** "a" news, "b" retailer, "z" local store; the offers list is sorted by it. */
    public void setField(String offersPriority) { this.offersPriority = offersPriority; }
    public void setCount(String storeCount) { this.storeCount = storeCount; }
    public String getPrice() { return offerPrice; }
    /**
     * Writes offerPrice, which getPrice reads back; the retailer price field is set only through
     * setDealPrice.
     */
    public void setPrice(String offerPrice) { this.offerPrice = offerPrice; }
}
