/*
 * Holds the user's checkout choices and related amounts in one lazily created singleton. Values
 * are written through the setters and read by PaymentManager when it routes a payment and builds
 * each order request. The getters for credits, blings, totalPrice, walletBalance, cashback and
 * couponDiscount pass the stored value through roundDouble with 2, while getAmount returns amount
 * as set. No setter checks its input, so each getter returns whatever was stored last.
 */
package com.rentano.android.payment;

import com.rentano.android.utils.RentanoUtils;

import java.util.Observable;

import org.json.JSONObject;

public class CheckoutState extends Observable {
    double amount,credits=0 , blings = 0 , walletBalance;
    /**
     * useMWallet and useCredits are sent as ismWallet and isCredits in each order request.
     */
    boolean useMWallet = false, useCredits = false, freeTicketsOnly =  false;
    /**
     * couponCode is sent unchanged as couponCode in each order request from PaymentManager.
     */
    String couponCode = "";
    double couponDiscount = 0 , cashback = 0;
    JSONObject cartSummary, walletDetails, orderDetails;
    /**
     * Decides the route in startPayment: true posts a gateway order, and false allows only a
     * zero-total credits order. It is also sent as isPaymentMethod.
     */
    boolean paymentMethodEnabled = false;
    /**
     * Must equal razorpay or paytm_wallet exactly for startPayment to open a gateway; its initial
     * empty string matches neither.
     */
    String paymentMethod = "";
    boolean checkoutInProgress = false;
    /**
     * A boxed Double, unlike the other amounts; getTotalPrice rounds it on each read.
     */
    Double totalPrice = 0.0;
    public static CheckoutState instance = null;


    public static CheckoutState getInstance() {
        if(instance == null) {
            instance = new CheckoutState();
        }
        return instance;
    }

    public void setAmount(double a){
        amount =a;
    }

    public void setTotalPrice(Double p){
        totalPrice = p;
    }

    public void setCouponCode(String code){
        couponCode = code;
    }

    public void setCartSummary(JSONObject cartSum){
        cartSummary = cartSum;
    }

    public void setUseCredits(boolean useCred){
        useCredits = useCred;
    }

    public double getAmount(){
        return amount;
    }

    public void setCredits(double cred){
        credits = cred;
    }

    public void setPaymentMethod(String method){
        paymentMethod = method;
    }

    public void setOrderDetails(JSONObject orderDet){
        orderDetails = orderDet;
    }

    public void setUseMWallet(boolean out){
        useMWallet = out;
    }

    public JSONObject getCartSummary() {
        return cartSummary;
    }

    public  void setWalletBalance(double bal){
        walletBalance= bal;
    }

    public void setWalletDetails(JSONObject details){
        walletDetails = details;
    }

    public void setFreeTicketsOnly(boolean val){
        freeTicketsOnly = val;
    }

    public double getCredits() {
        return RentanoUtils.roundDouble(credits, 2);
    }

    public void setBlings(double val){
        blings =val;
    }

    public void setPaymentMethodEnabled(boolean val){
        paymentMethodEnabled =val;
    }

    public void setCheckoutStarted(boolean val){
        checkoutInProgress = val;
    }

    public double getBlings() {
        return RentanoUtils.roundDouble(blings , 2);
    }

    public void setCashback(double val){
        cashback = val;
    }

    public double getTotalPrice() {
        return RentanoUtils.roundDouble(totalPrice, 2);
    }

    public void setCouponDiscount(double val){
        couponDiscount = val;
    }

    public double getWalletBalance() {
        return RentanoUtils.roundDouble(walletBalance, 2);
    }

    public double getCashback() {
        return RentanoUtils.roundDouble(cashback, 2);
    }

    public JSONObject getOrderDetails() {
        return orderDetails;
    }

    public boolean getUseCredits() {
        return useCredits;
    }

    public JSONObject getWalletDetails() {
        return walletDetails;
    }

    public boolean getUseMWallet() {
        return useMWallet;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public boolean getFreeTicketsOnly() {
        return freeTicketsOnly;
    }

    public double getCouponDiscount() {
        return RentanoUtils.roundDouble(couponDiscount, 2);
    }

    public boolean getPaymentMethodEnabled() {
        return paymentMethodEnabled;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }
}
