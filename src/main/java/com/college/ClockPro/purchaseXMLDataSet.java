/*
 * Holds one purchase entry, each field "" when its attribute is missing.
 */
package com.college.ClockPro;

/**
 * One recorded purchase from purchase.xml.
 */
public class purchaseXMLDataSet {
    public String type = "";
    public String expireDate = "";
    public String appInstanceId = "";
    public String time = "";
}
