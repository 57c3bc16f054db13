package com.renritec.cyber_mondayandroid.rest.parser;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.holders.Tag;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads "item" elements, each with "title" and "value" children, into Tag key/value pairs. Reading
 * stops at the closing "channel" tag.
 */
public final class AppConfigurationXmlParser {

    String channelTag = "channel";
    String itemTag = "item";
    String titleTag = "title";
    String valueTag = "value";


    /**
     * Returns the items in document order, or an empty list if there are none. Returns null if no
     * parser could be made or reading failed; the failure is logged.
     */
    public final ArrayList<Tag> parse(InputStream inputStream) {

        XmlPullParser xmlPullParser = createParser(inputStream);

        if (xmlPullParser != null) {
            try {
                ArrayList<Tag> itemList = null;
                Tag item = null;
                boolean done = false;
                int eventType = xmlPullParser.getEventType();
                String name;
                // The loop ends at the end of the document or at the closing "channel" tag, so
                // anything after that tag is never read.
                while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            // Create the itemList object that will hold the objects
                            itemList = new ArrayList<Tag>();
                            break;
                        case XmlPullParser.START_TAG:
                            // Retrieve tag name
                            name = xmlPullParser.getName();
                            // Check if tag name is 'item'
                            if (name.equalsIgnoreCase(itemTag)) {
                                // If so, create a new Tag object
                                item = new Tag();
                            }
                            // Otherwise check if tag is any of the item variables and set the item variable.
                            else if (item != null) {
                                // Tag names match case-insensitively. nextText() leaves the parser
                                // on the element's end tag, so the next() at the bottom of the
                                // loop moves past it.
                                if (name.equalsIgnoreCase(titleTag)) {
                                    item.key = xmlPullParser.nextText();
                                } else if (name.equalsIgnoreCase(valueTag)) {
                                    item.value = xmlPullParser.nextText();
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            name = xmlPullParser.getName();
                            // An item is only added when its closing tag is seen.
                            if (name.equalsIgnoreCase(itemTag) && item != null) {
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
                AppLog.logException("AppConfigurationXMLFactory", "Inside parserResult()", e);
            } catch (XmlPullParserException e) {
                AppLog.logException("AppConfigurationXMLFactory", "Inside parserResult()", e);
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
            AppLog.logException("AppConfigurationXMLFactory", "Inside getUriXmlPullParser()", e);
        }

        return parser;
    }

}
