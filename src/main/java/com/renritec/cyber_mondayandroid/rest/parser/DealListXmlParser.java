/*
 * Turns an XML deal feed read from a stream into a list of DealItem objects, each stamped with the
 * caller's source id. parseDeals stores the id in a field, builds a namespace-aware pull parser
 * through createParser and hands it to readDeals. readDeals walks the events once: an item start
 * tag opens a new DealItem, child start tags copy their text into its fields, and the item end tag
 * appends it to the list. Reading stops at the channel end tag or at the end of the document. A
 * parser failure is logged and makes the whole result null rather than a partial list.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.holders.DealItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each parseDeals call builds a fresh parser, but sourceId is instance state, so readDeals sees
 * the id from the latest parseDeals call on this instance.
 */
public final class DealListXmlParser {

    /**
     * Tag names are compared with equalsIgnoreCase, so "pubDate" also matches "PUBDATE". Because
     * the parser is namespace-aware, getName gives the local name, so a prefixed element such as
     * content:encoded still matches encodedTag.
     */
    private String channelTag = "channel";
    private String itemTag = "item";
    private String pubDateTag = "pubDate";
    private String encodedTag = "encoded";
    private String linkTag = "link";
    private String titleTag = "title";
    private String shortTitleTag = "shortTitle";
    private String pictureTag = "picture";
    private String shippingTag = "shipping";
    private String brandTag = "brand";
    private String categoryTag = "category";
    private String salePriceTag = "salePrice";
    private String vendorTag = "vendor";
    private String newsIdTag = "newsID";
    private String rebateAmountTag = "rebateAmount";
    private String rebateUrlTag = "rebateURL";
    private String rebateExpirationTag = "rebateExpiration";
    private String expirationDateTag = "expirationDate";
    private String manuPartNumberTag = "manuPartNumber";
    private String couponCodeTag = "couponCode";
    private String categoryIdTag = "categoryID";
    private String subCategoryIdTag = "subCategoryID";
    private String originalPriceTag = "originalPrice";
    private String vendorIdTag = "vendorID";
    private String guidTag = "guid";

    /**
     * Written at the start of each parseDeals call and read by readDeals, so it must be assigned
     * before readDeals runs.
     */
    private int sourceId;


    /**
     * Returns the parsed items, an empty list when the feed has no item elements, or null when the
     * parser cannot be built or reading fails with an I/O or XML error. The caller's stream is not
     * closed here.
     */
    public final ArrayList<DealItem> parseDeals(InputStream inputStream, int sourceId) {
        this.sourceId = sourceId;
        XmlPullParser xmlPullParser = createParser(inputStream);

        if (xmlPullParser != null) {
            try {
                return readDeals(xmlPullParser);
            } catch (IOException e) {
                AppLog.logException("DealListXMLFactory", "Inside parserResult()", e);
            } catch (XmlPullParserException e) {
                AppLog.logException("DealListXMLFactory", "Inside parserResult()", e);
            }
        }
        return null;
    }


    /**
     * Returns a new namespace-aware pull parser reading from the given stream,
     * or null if it cannot be created.
     */
    private static XmlPullParser createParser(InputStream inputStream) {
        // Stays null if the factory or setInput throws, which parseDeals treats as no result.
        XmlPullParser parser = null;
        try {
            // Get a new pull parser factory
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

            // tell factory that we want pull parser to come from namespace aware parsers
            parserFactory.setNamespaceAware(true);

            // create a pull parser from our parser factory
            parser = parserFactory.newPullParser();

            // use InputStream as pull parser input
            parser.setInput(inputStream, null);
        } catch (XmlPullParserException e) {
            AppLog.logException("DealListXMLFactory", "Inside getUriXmlPullParser()", e);
        }

        return parser;
    }

    /**
     * Consumes events from the parser's current position and expects it to still be at
     * START_DOCUMENT, since that event creates the list that the item end tags later add to.
     */
    private ArrayList<DealItem> readDeals(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        ArrayList<DealItem> itemList = null;
        DealItem item = null;
        boolean done = false;
        // only the first category of an item is taken
        boolean shortTitleFound = false;

        // getEventType reads the current event without advancing, so the START_DOCUMENT event left
        // by setInput is handled by the first loop pass.
        int eventType = xmlPullParser.getEventType();
        String name;
        // The done flag lets the loop leave at the channel end tag even when more content follows
        // in the stream.
        while (eventType != XmlPullParser.END_DOCUMENT && !done) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // Create the itemList object that will hold the objects
                    itemList = new ArrayList<DealItem>();
                    break;
                case XmlPullParser.START_TAG:
                    // Retrieve tag name
                    name = xmlPullParser.getName();
                    // Check if tag name is 'item'
                    if (name.equalsIgnoreCase(itemTag)) {
                        // If so, create a new DealItem object
                        item = new DealItem();
                        // Stamps every item with the source id as decimal text, for example 7
                        // becomes "7".
                        item.sourceId = sourceId + "";
                        // Resets the first-category flag for each item, so each item keeps its own
                        // first category. For example, category tags "TV" then "Audio" leave
                        // category as "TV".
                        shortTitleFound = false;
                    }
                    // Otherwise check if tag is any of the item variables and set the item variable.
                    else if (item != null) {
                        // nextText returns the element's text and leaves the parser on the
                        // matching end tag, so the next() at the end of the loop moves past that
                        // element. Tags with no matching branch are skipped, but their children
                        // are still visited.
                        if (name.equalsIgnoreCase(linkTag)) {
                            item.link = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(encodedTag)) {
                            item.encoded = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(titleTag)) {
                            item.title = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(shortTitleTag)) {
                            item.shortTitle = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(pictureTag)) {
                            item.picture = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(shippingTag)) {
                            item.shipping = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(pubDateTag)) {
                            item.pubDate = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(brandTag)) {
                            item.brand = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(categoryTag) && shortTitleFound == false) {
                            item.category = xmlPullParser.nextText();
                            shortTitleFound = true;
                        } else if (name.equalsIgnoreCase(salePriceTag)) {
                            item.salePrice = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(vendorTag)) {
                            item.vendor = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(newsIdTag)) {
                            item.newsId = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(rebateAmountTag)) {
                            item.rebateAmount = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(rebateUrlTag)) {
                            item.rebateUrl = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(rebateExpirationTag)) {
                            item.rebateExpiration = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(expirationDateTag)) {
                            item.expirationDate = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(manuPartNumberTag)) {
                            item.manuPartNumber = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(couponCodeTag)) {
                            item.couponCode = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(categoryIdTag)) {
                            item.categoryId = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(subCategoryIdTag)) {
                            try {
                                // nextText runs before parseInt, so the element's text is consumed
                                // even when parsing fails and the parser stays on the end tag. For
                                // example, "12" stores 12.
                                int subCateId = Integer.parseInt(xmlPullParser.nextText());
                                item.subCategoryId = subCateId;
                            } catch (Exception e) {
                                // a non-numeric id leaves the field unset
                            }

                        } else if (name.equalsIgnoreCase(originalPriceTag)) {
                            item.originalPrice = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(vendorIdTag)) {
                            item.vendorId = xmlPullParser.nextText();
                        } else if (name.equalsIgnoreCase(guidTag)) {
                            item.guid = xmlPullParser.nextText();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = xmlPullParser.getName();
                    // An item is added only on its own end tag, so an item cut off by the channel
                    // end or by the end of the document is dropped.
                    if (name.equalsIgnoreCase(itemTag) && item != null) {
                        itemList.add(item);
                    } else if (name.equalsIgnoreCase(channelTag)) {
                        // Ends the loop after this pass, so nothing after the channel is read.
                        done = true;
                    }
                    break;
            }
            // next() moves to the following event; text and other event types fall through the
            // switch untouched.
            eventType = xmlPullParser.next();
        }
        // This is null only if START_DOCUMENT was never seen in the loop; otherwise it is the list
        // in feed order.
        return itemList;
    }

}
