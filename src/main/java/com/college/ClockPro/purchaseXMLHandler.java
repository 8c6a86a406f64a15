/*
 * SAX handler for purchase.xml: the caller runs the parse with it, then takes the list from
 * getParsedApplicatonData. Every purchase element, at any depth, adds one entry in file order.
 * Other elements are ignored, and missing attributes become "".
 */
package com.college.ClockPro;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads purchase.xml: each &lt;purchase type="" expireDate="yyyy-MM-dd" appInstanceId="" time=""/&gt;
 * becomes a purchaseXMLDataSet.
 */
public class purchaseXMLHandler extends DefaultHandler {
    private ArrayList<purchaseXMLDataSet> mPurchases = new ArrayList<purchaseXMLDataSet>();

    public ArrayList<purchaseXMLDataSet> getParsedApplicatonData() {
        return mPurchases;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // qName is used when the parser fills it and localName otherwise, so the handler works
        // with or without namespace processing.
        String name = qName.length() > 0 ? qName : localName;
        if (name.equals("purchase")) {
            purchaseXMLDataSet purchase = new purchaseXMLDataSet();
            purchase.type = value(atts, "type");
            purchase.expireDate = value(atts, "expireDate");
            purchase.appInstanceId = value(atts, "appInstanceId");
            purchase.time = value(atts, "time");
            mPurchases.add(purchase);
        }
    }

    /**
     * Maps a missing attribute's null to "", so callers can compare fields without null checks.
     */
    private static String value(Attributes atts, String name) {
        String value = atts.getValue(name);
        return value == null ? "" : value;
    }
}
