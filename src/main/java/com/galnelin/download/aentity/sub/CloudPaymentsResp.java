/*
 * Mutable result of a payment call: a success flag, a message and a ThreeDSModel. The constructor
 * sets all three and each setter replaces one without checks, so Message and Model may be null.
 */
package com.galnelin.download.aentity.sub;

public class CloudPaymentsResp {

    private boolean Success;
    private String Message;
    private ThreeDSModel Model;


    public CloudPaymentsResp(boolean Success, String Message, ThreeDSModel Model) {

        this.Success = Success;
        this.Message = Message;
        this.Model = Model;

    }

    public String getMessage() {
        return Message;
    }

    public ThreeDSModel getModel() {
        return Model;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public void setModel(ThreeDSModel Model) {
        this.Model = Model;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }
}
