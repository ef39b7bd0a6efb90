/*
 * Reads XML login and card responses with an XmlPullParser into LoginBody objects. parse builds
 * one LoginBody from a single response, copying the text of out, SessionId, Timeouts, CardStatus
 * and Status elements. parseList makes one LoginBody per CustomerInfo element, filling WalletFare,
 * WorkNo and CustomerCard, and adds it to the list when that element closes. Both print an
 * XmlPullParserException and return what was built so far; other exceptions propagate to the
 * caller.
 */
package com.daltaria.xiaoxin.service.newopenpay;

import android.util.Xml;

import com.daltaria.xiaoxin.model.LoginBody;

import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginBodyParse {

    /**
     * Each matching start tag's text is read with nextText, so a later element with the same name
     * overwrites an earlier value.
     */
    public static LoginBody parse(Reader is) throws Exception {
        LoginBody loginBody = null;
        XmlPullParser xpp = Xml.newPullParser();
        try {
            xpp.setInput(is);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Created on the START_DOCUMENT event, so the result is null only if the
                        // parser fails before that event is handled.
                        loginBody = new LoginBody();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("out".equals(xpp.getName())) {
                            loginBody.setInfo(xpp.nextText());
                        } else if ("SessionId".equals(xpp.getName())) {
                            loginBody.setSessionId(xpp.nextText());
                        } else if ("Timeouts".equals(xpp.getName())) {
                            loginBody.setTimeouts(xpp.nextText());
                        } else if ("CardStatus".equals(xpp.getName())) {
                            loginBody.setCardStatus(xpp.nextText());
                        } else if ("Status".equals(xpp.getName())) {
                            loginBody.setStatus(xpp.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("SessionId")) {

                        }

                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return loginBody;
    }

    /**
     * Returns the list of customers in document order; null if parsing fails before START_DOCUMENT
     * is handled.
     */
    public static ArrayList<LoginBody> parseList(Reader is) throws Exception {
        ArrayList<LoginBody> loginBodies = null;
        LoginBody loginBody = null;
        XmlPullParser xpp = Xml.newPullParser();
        try {
            xpp.setInput(is);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        loginBodies = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("out".equals(xpp.getName())) {

                        } else if ("SessionId".equals(xpp.getName())) {

                        } else if ("Timeouts".equals(xpp.getName())) {

                        } else if ("CardStatus".equals(xpp.getName())) {
                            loginBody.setCardStatus(xpp.nextText());
                        } else if ("CustomerList".equals(xpp.getName())) {

                        } else if ("CustomerInfo".equals(xpp.getName())) {
                            // Each CustomerInfo start begins a new object, and the fields read
                            // after it go into that object until its end tag.
                            loginBody = new LoginBody();
                        } else if ("WalletFare".equals(xpp.getName())) {
                            loginBody.setWalletFare(xpp.nextText());
                        } else if ("WorkNo".equals(xpp.getName())) {
                            loginBody.setWorkNo(xpp.nextText());
                        } else if ("CustomerCard".equals(xpp.getName())) {
                            loginBody.setCustomerCard(xpp.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("SessionId")) {

                        }
                        // The object is added only when its CustomerInfo element closes, so a
                        // truncated final entry is not added.
                        if("CustomerInfo".equals(xpp.getName())){
                            loginBodies.add(loginBody);
                        }

                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return loginBodies;
    }
}
