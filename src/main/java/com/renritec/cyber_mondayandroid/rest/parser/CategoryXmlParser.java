/*
 * Turns an XML category feed into one flat list of Label entries, each category followed by its
 * subcategories. createParser builds a namespace-aware pull parser over the stream, and
 * parseCategories walks its events: start tags create a category or subcategory and fill its key
 * and value from child text, end tags add finished entries to the list, and the closing rss tag
 * stops the walk. Any parser setup or read error is logged and the result is null.
 */
package com.renritec.cyber_mondayandroid.rest.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.renritec.cyber_mondayandroid.rest.core.AppLog;
import com.renritec.cyber_mondayandroid.rest.holders.Label;

public final class CategoryXmlParser {

    /**
     * Tag names are compared ignoring case against the parser's local names, since the factory is
     * namespace aware.
     */
    private String rssTag = "rss";
    private String categoryTag = "category";
    private String categoryNameTag = "categoryName";
    private String categoryIdTag = "categoryID";
    private String itemTag = "item";
    private String subCategoryIdTag = "subCategoryID";
    private String subCategoryNameTag = "subCategoryName";

    public final ArrayList<Label> parseCategories(final InputStream inputStream) {
        final XmlPullParser parser = createParser(inputStream);
        if (parser == null) {
            return null;
        }
        try {
            Label category = null;
            Label subCategory = null;
            ArrayList<Label> categoryList = null;
            // A fresh parser reports START_DOCUMENT first, which is where the list is created, so
            // the list is non-null whenever later events add to it.
            int eventType = parser.getEventType();
            boolean complete = false;
            // isAdded records whether the current category is already in the list, so its first
            // item adds it once ahead of the subcategories and its closing tag does not add it
            // again.
            boolean isAdded = false;
            while (eventType != XmlPullParser.END_DOCUMENT && complete == false) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        categoryList = new ArrayList<Label>();
                        break;
                    case XmlPullParser.END_TAG:
                        final String name = parser.getName();
                        // Example: a category with two items yields category, sub1, sub2 in that
                        // order; a category with no items is added only at its own end tag.
                        if (name.equalsIgnoreCase(this.itemTag) && subCategory != null) {
                            if (category != null && isAdded == false) {
                                categoryList.add(category);
                                isAdded = true;
                            }
                            categoryList.add(subCategory);
                        } else if (name.equalsIgnoreCase(this.categoryTag) && isAdded == false) {
                            categoryList.add(category);
                        } else if (name.equalsIgnoreCase(this.rssTag)) {
                            complete = true;
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        final String newName = parser.getName();
                        if (newName.equalsIgnoreCase(this.categoryTag)) {
                            category = new Label();
                            isAdded = false;
                        } else if (category != null) {
                            if (newName.equalsIgnoreCase(categoryNameTag)) {
                                // nextText leaves the parser on this element's end tag, and the
                                // next call to next() moves past it. The replace undoes double
                                // escaping, e.g. "A &amp;amp; B" parses to "A &amp; B" and becomes
                                // "A & B".
                                category.key = parser.nextText().replaceAll("&amp;", "&");
                            } else if (newName.equalsIgnoreCase(categoryIdTag)) {
                                category.value = parser.nextText();
                            } else if (newName.equalsIgnoreCase(itemTag)) {
                                subCategory = new Label();
                            } else if (subCategory != null) {
                                if (newName.equalsIgnoreCase(subCategoryIdTag)) {
                                    subCategory.value = parser.nextText();
                                } else if (newName.equalsIgnoreCase(subCategoryNameTag)) {
                                    // The five leading spaces indent subcategory names under their
                                    // category in the flat list.
                                    subCategory.key = "     " + parser.nextText().replaceAll("&amp;", "&");
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            // If the document ends without a closing rss tag, the loop stops at END_DOCUMENT and
            // the entries found so far are returned.
            return categoryList;
        } catch (IOException e) {
            // Error occurred
            AppLog.logException("ShoppingAlertCategoryXMLFactory",
                    "Inside parseWith()", e);
        } catch (XmlPullParserException e) {
            // Error occurred
            AppLog.logException("ShoppingAlertCategoryXMLFactory",
                    "Inside parseWith()", e);
        }
        return null;
    }

    private static XmlPullParser createParser(final InputStream inputStream) {
        XmlPullParser parser;
        try {
            final XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();

            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(inputStream, null);

            return parser;

        } catch (XmlPullParserException e) {
            AppLog.logException("ShoppingAlertCategoryXMLFactory",
                    "Inside getUriXmlPullParser()", e);
        }
        return null;
    }
}
