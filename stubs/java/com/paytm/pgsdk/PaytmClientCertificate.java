// Stand-in for the Paytm PG SDK's PaytmClientCertificate (not served by any registry): the callers pass none.
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
