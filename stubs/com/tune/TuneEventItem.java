/*
 * Stand-in for the Tune attribution SDK's event item (an ad service, not served by a registry
 * here).
 */
package com.tune;

public class TuneEventItem
{
    public String item;
    public int quantity;
    public double unitPrice;
    public double revenue;

    public TuneEventItem(String name)
    {
        item = name;
    }

    public TuneEventItem withQuantity(int quantity)
    {
        this.quantity = quantity;
        return this;
    }

    public TuneEventItem withUnitPrice(double unitPrice)
    {
        this.unitPrice = unitPrice;
        return this;
    }

    public TuneEventItem withRevenue(double revenue)
    {
        this.revenue = revenue;
        return this;
    }

    @Override
    public String toString()
    {
        return item + " x" + quantity + " at " + unitPrice + " revenue " + revenue;
    }
}
