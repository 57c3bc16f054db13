/*
 * Parses product search and product detail replies into a list of Product objects and a list of
 * Deal objects, returned together in one map. parseSearch reads the JSON member named by section.
 * "searchResults" reads paging values and an array of products, while "productDetails" accepts one
 * product or an array and then adds news items. addProduct and addNewsDetails are called only from
 * parseSearch and append to two static lists that parseSearch replaces at the start of each call;
 * the synchronized method keeps concurrent calls from mixing entries. Offers nested in products
 * are flattened into the same Deal list as news items, and a field tag tells them apart.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import com.renritec.cyber_mondayandroid.rest.holders.Deal;
import com.renritec.cyber_mondayandroid.rest.holders.Product;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ProductSearchParser
{

    /**
     * These lists are filled by addProduct and addNewsDetails for the duration of one parseSearch
     * call and are null until the first call.
     */
    private static ArrayList<Product> searchList = null;
    private static ArrayList<Deal> offerList = null;

    /**
     * section names both the JSON member to parse and the mode. A value other than "searchResults"
     * or "productDetails" (compared ignoring case) on status "200" yields a Success map with only
     * "provider" and two empty lists.
     */
    public static synchronized HashMap<String, Object> parseSearch(
            final String response, String section) throws JSONException
    {
        // New lists are created on every call; lists handed out by earlier calls stay with their
        // maps and are not cleared.
        searchList = new ArrayList<Product>();
        offerList = new ArrayList<Deal>();
        HashMap<String, Object> searchResults = new HashMap<String, Object>();
        JSONTokener jTokener = new JSONTokener(response);
        JSONObject jObj = new JSONObject(jTokener);
        String searchStatus = jObj.getString("status");
        if(searchStatus.equals("200"))
        {
            // Failure is reported here only when the section member is absent and "error" is
            // present; the lists are not put in the map on this early return.
            if(!jObj.has(section) && jObj.has("error"))
            {
                searchResults.put("response_status", "Failure");
                JSONObject jErr = jObj.getJSONObject("error");
                if (jErr.has("code"))
                {
                    searchResults.put("error_code", jErr.getString("code"));
                }
                if (jErr.has("message"))
                {
                    searchResults.put("error_msg", jErr.getString("message"));
                }
                else
                {
                    if (jErr.has("msg"))
                        searchResults.put("error_msg", jErr.getString("msg"));
                }

                return searchResults;
            }
            searchResults.put("response_status", "Success");
            // "provider" is required on every success path, so a reply without it throws
            // JSONException.
            searchResults.put("provider",jObj.getString("provider"));
            if (section.equalsIgnoreCase("searchResults"))
            {
                // All of these paging members must exist or getString throws; the value of
                // "nextPage" is stored under the key "page".
                searchResults.put("end",jObj.getString("end"));
                searchResults.put("extResults",jObj.getString("extResults"));
                searchResults.put("newsResults",jObj.getString("newsResults"));
                searchResults.put("numResults",jObj.getString("numResults"));
                searchResults.put("offset",jObj.getString("offset"));
                searchResults.put("page",jObj.getString("nextPage"));
                searchResults.put("start",jObj.getString("start"));
                final JSONTokener jToken = new JSONTokener(jObj.getString(section));
                final JSONArray jArr = new JSONArray(jToken);
                final int size = jArr.length();
                for (int i = 0; i < size; i++)
                {
                    final JSONObject jO = jArr.getJSONObject(i);
                    // The whole reply object is passed along so that each product can also pick up
                    // the top-level "lbUrl", "lbText" and "provider".
                    addProduct(jObj, jO);

                }
            } else if (section.equalsIgnoreCase("productDetails"))
            {
                // In this mode both members are required, unlike in addProduct, where they are
                // read only when present.
                searchResults.put("lbText", jObj.getString("lbText"));
                searchResults.put("lbUrl", jObj.getString("lbUrl"));
                final JSONTokener jTok = new JSONTokener(jObj.getString(section));
                // details may come as a single object or as an array of objects
                Object json = jTok.nextValue();
                JSONObject jO;
                JSONArray jArr;
                // nextValue has already consumed jTok, so each branch parses the same text again
                // with a new tokener. A value that is neither an object nor an array, such as a
                // string, adds no products, though news details are still read.
                if (json instanceof JSONObject)
                {
                    jO = new JSONObject(new JSONTokener(jObj.getString(section)));
                    addProduct(jObj, jO);
                }
                else if (json instanceof JSONArray)
                {
                    jArr = new JSONArray(new JSONTokener(jObj.getString(section)));
                    final int size = jArr.length();
                    for (int i = 0; i < size; i++)
                    {
                        jO = jArr.getJSONObject(i);
                        addProduct(jObj, jO);
                    }
                }
                // News items are appended after all product offers, so in offer_list they follow
                // the entries tagged "b".
                addNewsDetails(jObj);
            }
        }
        else if(searchStatus.equals("500"))
        {
            // Status "500" needs an "error" object; any other status skips both branches and
            // returns only the two empty lists.
            searchResults.put("response_status", "Failure");
            JSONObject error = jObj.getJSONObject("error");
            if(error.has("code"))
            {
                searchResults.put("error_code", error.getString("code"));
            }
            if(error.has("message"))
            {
                searchResults.put("error_msg", error.getString("message"));
            }
            else
            {
                if(error.has("msg"))
                    searchResults.put("error_msg", error.getString("msg"));
            }
        }

        // Both lists are added on every path except the early error return and are empty when
        // nothing was parsed.
        searchResults.put("search_list", searchList);
        searchResults.put("offer_list", offerList);
        return searchResults;
    }

    /**
     * Builds one Product from the item object jO, appends it to searchList, then appends one Deal
     * per entry of the item's "offers" array to offerList. Item fields are copied only when
     * present; fields from the top-level jObj are applied after them.
     */
    private static void addProduct(JSONObject jObj, JSONObject jO) throws JSONException
    {
        Product product = new Product();
        String catName=null,  enlargedPictureUrl=null, pictureUrl=null, desc=null, link=null,numOfSellers=null, manuPartNum=null, offID=null, price=null, productID=null, shipping=null, spec=null, tax=null, title=null, upc=null, guid=null, shareLink=null, lbUrl=null, lbText=null, provider=null;
        boolean hasLocalOffers;
        if(jO.has("pictureUrl"))
        {
            pictureUrl = jO.getString("pictureUrl");
            product.setPictureUrl(pictureUrl);
        }
        if(jO.has("enlargedPictureUrl"))
        {
            enlargedPictureUrl = jO.getString("enlargedPictureUrl");
            product.setEnlargedPictureUrl(enlargedPictureUrl);
        }
        if(jO.has("title"))
        {
            title = jO.getString("title");
            product.setTitle(title);
        }
        if(jO.has("manupartnum"))
        {
            manuPartNum = jO.getString("manupartnum");
            product.setManufacturer_part_num(manuPartNum);
        }
        if(jO.has("upc"))
        {
            upc = jO.getString("upc");
            product.setUpc(upc);
        }
        if(jO.has("description"))
        {
            desc = jO.getString("description");
            product.setDescription(desc);
        }
        if(jO.has("price"))
        {
            price = jO.getString("price");
            product.setPrice(price);
        }
        if (jO.has("noOfSellers"))
        {
            numOfSellers = jO.getString("noOfSellers");
            product.setNoOfSellers(numOfSellers);
        }
        if(jO.has("shipping"))
        {
            shipping = jO.getString("shipping");
            product.setShipping_charge(shipping);
        }
        if(jO.has("tax"))
        {
            tax = jO.getString("tax");
            product.setTax_price(tax);
        }
        if(jO.has("productId"))
        {
            productID = jO.getString("productId");
            product.setProductId(productID);
        }
        // This member is read with getBoolean rather than getString, so a value that cannot be
        // read as a boolean throws JSONException.
        if(jO.has("hasLocalOffers"))
        {
            hasLocalOffers = jO.getBoolean("hasLocalOffers");
            product.setHasLocalOffers(hasLocalOffers);
        }
        if(jO.has("localofferId"))
        {
            offID = jO.getString("localofferId");
            product.setLocalofferId(offID);
        }
        if(jO.has("newsId"))
        {
            String newsID = jO.getString("newsId");
            product.setNewsId(newsID);
        }
        if(jO.has("category"))
        {
            catName = jO.getString("category");
            product.setCategory(catName);
        }
        if(jO.has("spec"))
        {
            spec = jO.getString("spec");
            product.setLast_detail(spec);
        }
        if(jO.has("link"))
        {
            link = jO.getString("link");
            product.setLink(link);
        }
        if(jO.has("guid"))
        {
            guid = jO.getString("guid");
            product.setGuid_news(guid);
        }
        if(jO.has("shareLink"))
        {
            shareLink = jO.getString("shareLink");
            product.setShareLink(shareLink);
        }
        // The item's own provider is overwritten below when the reply has a top-level "provider",
        // which parseSearch requires before calling here, so the top-level value is the one kept.
        if(jO.has("provider"))
        {
            provider = jO.getString("provider");
            product.setProvider(provider);
        }

        if (jObj.has("lbUrl"))
        {
            lbUrl = jObj.getString("lbUrl");
            product.setLbUrl(lbUrl);
        }
        if (jObj.has("lbText"))
        {
            lbText = jObj.getString("lbText");
            product.setLbText(lbText);
        }
        if (jObj.has("provider"))
        {
            provider = jObj.getString("provider");
            product.setProvider(provider);
        }
        // Offers hold no reference to their product; they are only appended to the shared
        // offerList in reading order.
        searchList.add(product);
        // isNull also skips a JSON null value, which would otherwise reach the array parser as
        // text and fail.
        if (jO.has("offers") && !jO.isNull("offers")) {
            final JSONTokener PDToken = new JSONTokener(jO.getString("offers"));
            final JSONArray PDArr = new JSONArray(PDToken);
            int locationSize = PDArr.length();
            for (int l = 0; l < locationSize; l++) {
                JSONObject sObj = PDArr.getJSONObject(l);
                Deal deal = new Deal();
                String baselinePrice = null;
                String currencySymbol = null;
                String numOfReviews = null;
                String priceList = null;
                String quality = null;
                String rating = null;
                String ratingImageUrl = null;
                String retailerLogo = null;
                String retailerName = null;
                String shipping_pr = null;
                String tax_pr = null;
                String product_link = null;


                if (sObj.has("baselinePrice"))
                {
                    baselinePrice = sObj.getString("baselinePrice");
                    deal.setBaselinePrice(baselinePrice);
                }
                if (sObj.has("currencySymbol"))
                {
                    currencySymbol = sObj.getString("currencySymbol");
                    deal.setCurrency_sym(currencySymbol);
                }
                if (sObj.has("numOfReviews"))
                {
                    numOfReviews = sObj.getString("numOfReviews");
                    deal.setNum_of_rev(numOfReviews);
                }
                if (sObj.has("price"))
                {
                    priceList = sObj.getString("price");
                    deal.setDealPrice(priceList);
                }
                if (sObj.has("quality"))
                {
                    quality = sObj.getString("quality");
                    // An offer's category name comes from its "quality" member, unlike news items,
                    // whose label is fixed.
                    deal.setCatName(quality);
                }
                if (sObj.has("rating"))
                {
                    rating = sObj.getString("rating");
                    deal.setRating(rating);
                }
                if (sObj.has("ratingImageUrl"))
                {
                    ratingImageUrl = sObj.getString("ratingImageUrl");
                    deal.setRatingUrl(ratingImageUrl);
                }
                if (sObj.has("retailerLogo"))
                {
                    retailerLogo = sObj.getString("retailerLogo");
                    deal.setRetailerLogo(retailerLogo);
                }
                if (sObj.has("retailerName"))
                {
                    retailerName = sObj.getString("retailerName");
                    deal.setRetailerName(retailerName);
                }
                if (sObj.has("shipping"))
                {
                    shipping_pr = sObj.getString("shipping");
                    deal.setShipPrice(shipping_pr);
                }
                if (sObj.has("tax"))
                {
                    tax_pr = sObj.getString("tax");
                    deal.setTaxPrice(tax_pr);
                }
                if (sObj.has("url"))
                {
                    product_link = sObj.getString("url");
                    deal.setDealUrl(product_link);
                }
                // The tag "b" marks product offers in offerList and separates them from news items
                // tagged "a".
                deal.setField("b");
                offerList.add(deal);
            }
        }
    }

    /**
     * Appends one Deal per entry of the reply's "newsDetails" array to offerList, each labelled
     * "Latest Deals" and tagged "a"; without that member nothing is added. The key is lower-case
     * "newsDetails", unlike the "NewsDetails" member read by NewsDetailParser.
     */
    private static void addNewsDetails(JSONObject jObj) throws JSONException {
        if(jObj.has("newsDetails"))
        {
            // The value is read as text and parsed as an array, so a single object here throws
            // JSONException instead of being accepted the way productDetails accepts one.
            JSONTokener jToken2 = new JSONTokener(jObj.getString("newsDetails"));
            JSONArray newsIdArr = new JSONArray(jToken2);
            int newids = newsIdArr.length();
            for(int j=0; j<newids;j++){
                JSONObject newsIdObj = newsIdArr.getJSONObject(j);
                String brand = null, category=null, content=null, expire_date=null, guid=null, link=null, manufact_part_num=null, news_id=null, pict=null, pub_date=null, price=null, ship=null, short_title=null, title=null, upc=null, vendor=null;
                Deal dealNews = new Deal();
                if(newsIdObj.has("newsId"))
                {
                    news_id = newsIdObj.getString("newsId");
                    dealNews.setNewsId(news_id);
                }
                if(newsIdObj.has("title"))
                {
                    title = newsIdObj.getString("title");
                    dealNews.setField_title(title);
                }
                if(newsIdObj.has("shortTitle"))
                {
                    short_title = newsIdObj.getString("shortTitle");
                    dealNews.setShort_title(short_title);
                }
                if(newsIdObj.has("manuPartNumber"))
                {
                    manufact_part_num = newsIdObj.getString("manuPartNumber");
                    dealNews.setManufact_part_num(manufact_part_num);
                }
                if(newsIdObj.has("upc"))
                {
                    upc = newsIdObj.getString("upc");
                    dealNews.setUpcNum(upc);
                }
                if(newsIdObj.has("link"))
                {
                    link = newsIdObj.getString("link");
                    dealNews.setLink(link);
                }
                if(newsIdObj.has("picture"))
                {
                    pict = newsIdObj.getString("picture");
                    dealNews.setPicture_url(pict);
                }
                if(newsIdObj.has("shipping"))
                {
                    ship = newsIdObj.getString("shipping");
                    dealNews.setShipprice(ship);
                }
                if(newsIdObj.has("brand"))
                {
                    brand = newsIdObj.getString("brand");
                    dealNews.setDealBrand(brand);
                }
                if(newsIdObj.has("pubDate"))
                {
                    pub_date = newsIdObj.getString("pubDate");
                    dealNews.setPub_date(pub_date);
                }
                if(newsIdObj.has("expirationDate"))
                {
                    expire_date = newsIdObj.getString("expirationDate");
                    dealNews.setExpire_date(expire_date);
                }
                if(newsIdObj.has("category"))
                {
                    category = newsIdObj.getString("category");
                    // The JSON "category" goes to setDealcatName, which leaves setCatName for the
                    // fixed label set below.
                    dealNews.setDealcatName(category);
                }

                if(newsIdObj.has("vendor"))
                {
                    vendor = newsIdObj.getString("vendor");
                    dealNews.setVendor(vendor);
                }
                if(newsIdObj.has("salePrice"))
                {
                    price = newsIdObj.getString("salePrice");
                    dealNews.setSalePrice(price);
                }

                if(newsIdObj.has("content"))
                {
                    content = newsIdObj.getString("content");
                    dealNews.setContent(content);
                }
                if(newsIdObj.has("guid"))
                {
                    guid = newsIdObj.getString("guid");
                    dealNews.setGuid(guid);
                }
                dealNews.setCatName("Latest Deals");
                dealNews.setField("a");
                offerList.add(dealNews);
            }
        }
    }

}
