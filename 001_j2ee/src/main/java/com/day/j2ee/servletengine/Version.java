package com.day.j2ee.servletengine;

/**
 * The <code>Version</code> interface gives the product and vendor
 * information the servlet engine presents, for example in the
 * <code>Server</code> response header.
 */
public interface Version {

    /**
     * Returns the short product name.
     */
    String getShortProductName();

    /**
     * Returns the full product name.
     */
    String getFullProductName();

    /**
     * Returns the short version.
     */
    String getShortVersion();

    /**
     * Returns the full version.
     */
    String getFullVersion();

    /**
     * Returns the complete value of the <code>Server</code> response header.
     */
    String getServerHeader();

    /**
     * Returns the vendor name.
     */
    String getVendorName();

    /**
     * Returns the vendor claim.
     */
    String getVendorClaim();

    /**
     * Returns the vendor web address.
     */
    String getVendorWeb();

    /**
     * Returns the vendor e-mail address.
     */
    String getVendorEmail();
}
