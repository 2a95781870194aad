/*
 * Stand-in for the Tune attribution SDK's event (an ad service, not served by a registry here).
 */
package com.tune;

import java.util.List;

public class TuneEvent
{
    private final String name;
    private List<TuneEventItem> items;
    private double revenue;
    private String currencyCode;
    private String advertiserRefId;

    public TuneEvent(String name)
    {
        this.name = name;
    }

    public TuneEvent withEventItems(List<TuneEventItem> items)
    {
        this.items = items;
        return this;
    }

    public TuneEvent withRevenue(double revenue)
    {
        this.revenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withAdvertiserRefId(String advertiserRefId)
    {
        this.advertiserRefId = advertiserRefId;
        return this;
    }

    @Override
    public String toString()
    {
        return "event=" + name + " revenue=" + revenue + " currency=" + currencyCode + " ref=" + advertiserRefId + " items=" + items;
    }
}
