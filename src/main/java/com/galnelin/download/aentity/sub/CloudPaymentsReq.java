/*
 * Mutable holder for the eight values of a card payment request, each kept as a String. The
 * constructor stores all eight exactly as given, nulls included, and each setter replaces one
 * value without any check. If the object is serialized with Gson's default settings, the
 * capitalised field names become the JSON keys unchanged.
 */
package com.galnelin.download.aentity.sub;

public class CloudPaymentsReq {

    /**
     * Amount is text rather than a number, so nothing here parses it or checks its range. A caller
     * must format it before construction.
     */
    private String Amount;
    private String Currency;
    private String IpAddress;
    private String Name;
    private String CardCryptogramPacket;
    private String InvoiceId;
    private String AccountId;
    private String JsonData;

    /**
     * All eight parameters are Strings and are stored in declaration order, so two swapped
     * arguments still compile and are stored as given.
     */
    public CloudPaymentsReq(String Amount, String Currency, String IpAddress, String Name, String CardCryptogramPacket, String InvoiceId, String AccountId, String JsonData) {
        this.Amount = Amount;
        this.Currency = Currency;
        this.IpAddress = IpAddress;
        this.Name = Name;
        this.CardCryptogramPacket = CardCryptogramPacket;
        this.InvoiceId = InvoiceId;
        this.AccountId = AccountId;
        this.JsonData = JsonData;
    }

    public String getAccountId() {
        return AccountId;
    }

    public String getAmount() {
        return Amount;
    }

    public String getCardCryptogramPacket() {
        return CardCryptogramPacket;
    }

    public String getCurrency() {
        return Currency;
    }

    public String getInvoiceId() {
        return InvoiceId;
    }

    public String getIpAddress() {
        return IpAddress;
    }

    public String getJsonData() {
        return JsonData;
    }

    public String getName() {
        return Name;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setCardCryptogramPacket(String cardCryptogramPacket) {
        CardCryptogramPacket = cardCryptogramPacket;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public void setInvoiceId(String invoiceId) {
        InvoiceId = invoiceId;
    }

    public void setIpAddress(String ipAddress) {
        IpAddress = ipAddress;
    }

    public void setJsonData(String jsonData) {
        JsonData = jsonData;
    }

    public void setName(String name) {
        Name = name;
    }
}
