/*
 * Mutable holder for the Model part of CloudPaymentsResp: a numeric transaction id plus three
 * strings. The constructor sets all four together and the setters replace them one at a time.
 */
package com.galnelin.download.aentity.sub;

public class ThreeDSModel {

    /**
     * A primitive long can never be null, so whatever the caller passes, 0 included, is stored as
     * the id.
     */
    private long TransactionId;
    private String PaReq;
    private String AcsUrl;
    private String CardHolderMessage;


    public ThreeDSModel(long TransactionId, String PaReq, String AcsUrl, String CardHolderMessage) {

        this.TransactionId = TransactionId;
        this.PaReq = PaReq;
        this.AcsUrl = AcsUrl;
        this.CardHolderMessage = CardHolderMessage;

    }

    public String getAcsUrl() {
        return AcsUrl;
    }

    public String getCardHolderMessage() {
        return CardHolderMessage;
    }

    public String getPaReq() {
        return PaReq;
    }

    public long getTransactionId() {
        return TransactionId;
    }

    public void setAcsUrl(String acsUrl) {
        AcsUrl = acsUrl;
    }

    public void setCardHolderMessage(String cardHolderMessage) {
        CardHolderMessage = cardHolderMessage;
    }

    public void setPaReq(String paReq) {
        PaReq = paReq;
    }

    public void setTransactionId(long transactionId) {
        TransactionId = transactionId;
    }
}
