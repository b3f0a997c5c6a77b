/*
 * Holds the shared price figures for the current booking as plain doubles in a lazily created
 * singleton. PaymentManager reads getTotal to choose between a credits order and a paid checkout,
 * and to compute the amount sent to each gateway. getTotal and getTax return the stored value
 * passed through roundDouble with 2, while the setters store values unchanged.
 */
package com.rentano.android.booknow;

import com.rentano.android.utils.RentanoUtils;

public class PriceSummary {
    double basePrice=0 ;
    double quantity=0 ;
    double total=0 ;
    double tax=0 ;
    public static PriceSummary instance = null;


    public static PriceSummary getInstance() {
        if(instance == null) {
            instance = new PriceSummary();
        }
        return instance;
    }

    public void setBasePrice(double price){
        basePrice = price;
    }
    public void setQuantity(double quant){
        quantity = quant;
    }
    public double getQuantity(){
        return quantity ;
    }
    public void setTotal(double tot){
        total = tot;
    }
    public double getTotal() {
        return RentanoUtils.roundDouble(total, 2);
    }
    public void setTax(double t){
        tax = t;
    }
    public double getTax() {
        return RentanoUtils.roundDouble(tax, 2);
    }
}
