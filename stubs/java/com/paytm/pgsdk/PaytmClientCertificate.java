// Stand-in for the Paytm PG SDK's PaytmClientCertificate (not served by any registry): a client certificate
// file and its password.
package com.paytm.pgsdk;

public class PaytmClientCertificate {

    private final String password;
    private final String fileName;

    public PaytmClientCertificate(String password, String fileName) {
        this.password = password;
        this.fileName = fileName;
    }
}
