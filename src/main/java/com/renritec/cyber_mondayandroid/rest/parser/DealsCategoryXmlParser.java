package com.renritec.cyber_mondayandroid.rest.parser;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.holders.Link;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads category links as Link objects, with title as key and link as value. "item", "local" and
 * "stores" each produce one entry, in document order.
 */
public final class DealsCategoryXmlParser {

    String channelTag = "channel";
    String itemTag = "item";
    String localTag = "local";
    String storesTag = "stores";
    String linkTag = "link";
    String titleTag = "title";


    /**
     * Returns null if no parser could be made or reading failed; the failure is logged. Reading
     * stops at the closing "channel" tag.
     */
    public final ArrayList<Link> parseCategories(InputStream inputStream) {

        XmlPullParser xmlPullParser = createParser(inputStream);

        if (xmlPullParser != null) {
            try {
                ArrayList<Link> itemList = null;
                Link item = null;
                boolean done = false;
                int eventType = xmlPullParser.getEventType();
                String name;
                while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // Create the itemList object that will hold the objects
                            itemList = new ArrayList<Link>();
                            break;
                        case XmlPullParser.START_TAG:
                            // Retrieve tag name
                            name = xmlPullParser.getName();
                            // Check if tag name is 'item'
                            if (name.equalsIgnoreCase(itemTag)) {
                                // If so, create a new Link object
                                item = new Link();
                            } else if (name.equalsIgnoreCase(localTag)) {
                                // "local" and "stores" start with a fixed key and an empty value.
                                // A "title" or "link" child inside them replaces these.
                                item = new Link();
                                item.value = "";
                                item.key = "Local";
                            } else if (name.equalsIgnoreCase(storesTag)) {
                                item = new Link();
                                item.value = "";
                                item.key = "Stores";
                            }
                            // Otherwise check if tag is any of the item variables and set the item variable.
                            else if (item != null) {
                                if (name.equalsIgnoreCase(linkTag)) {
                                    // Tag names match case-insensitively, and nextText() leaves
                                    // the parser on the end tag.
                                    item.value = xmlPullParser.nextText();
                                } else if (name.equalsIgnoreCase(titleTag)) {
                                    item.key = xmlPullParser.nextText();
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            name = xmlPullParser.getName();
                            // Each of the three container tags adds its current Link when it
                            // closes.
                            if (name.equalsIgnoreCase(itemTag) && item != null) {
                                itemList.add(item);
                            } else if (name.equalsIgnoreCase(localTag) && item != null) {
                                itemList.add(item);
                            } else if (name.equalsIgnoreCase(storesTag) && item != null) {
                                itemList.add(item);
                            } else if (name.equalsIgnoreCase(channelTag)) {
                                done = true;
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
                return itemList;
            } catch (IOException e) {
                AppLog.logException("DealsCategoryXMLFactory", "Inside parserResult()", e);
            } catch (XmlPullParserException e) {
                AppLog.logException("DealsCategoryXMLFactory", "Inside parserResult()", e);
            }
        }
        return null;
    }

    /**
     * Returns a new namespace-aware pull parser reading from the given stream,
     * or null if it cannot be created.
     */
    private static XmlPullParser createParser(InputStream inputStream) {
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
            AppLog.logException("DealsCategoryXMLFactory", "Inside getUriXmlPullParser()", e);
        }

        return parser;
    }

}
