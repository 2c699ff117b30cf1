/*
 * Supplies fixed product and vendor strings that the servlet engine reads through the Version
 * interface; nothing is computed or configurable.
 */
package com.day.j2ee.servletengine;

/**
 * The <code>DefaultVersion</code> class contains the default versioning
 * information used by the servlet engine.
 */
class DefaultVersion implements Version {

    /**
     * Every getter returns a literal, so changing any name, version or vendor detail means editing
     * the string in that method.
     */
    public String getShortProductName() {
        return "Example Servlet Engine";
    }


    public String getFullProductName() {
        return "Example Servlet Engine 4.x";
    }


    public String getShortVersion() {
        return "4.x";
    }


    public String getFullVersion() {
        return "4.x";
    }


    public String getServerHeader() {
        return "Example Servlet Engine/4.x";
    }


    public String getVendorName() {
        return "Example Vendor";
    }


    public String getVendorClaim() {
        return "Enterprise Content Management";
    }


    public String getVendorWeb() {
        return "www.vendor.example";
    }


    public String getVendorEmail() {
        return "info@vendor.example";
    }
}
