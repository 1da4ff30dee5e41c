/*
 * Holds three fields filled from the keys "country", "refreshInterval" and "countryDomainMapping",
 * as named in their b_2 annotations.
 */
package com.oplus.account.netrequest.bean;

import androidx.annotation.Keep;

import java.util.Map;

import s4.b_2;

@Keep
public class AcGetInitHostResponse {
    @b_2("country")
    public String region;
    @b_2("refreshInterval")
    public long refreshInterval;
    @b_2("countryDomainMapping")
    public Map<String, String> hostUrlMap;
}
