/*
 * Login response holder whose constructor sets seven of its eight string fields to empty strings,
 * leaving info null until setInfo runs. Every field is public and also has a getter and setter, so
 * callers can reach the same value either way. The class is not Serializable.
 */
package com.daltaria.xiaoxin.model;

public class LoginBody {
    public LoginBody() {

        SessionId = "";
        Timeouts = "";
        cardStatus = "";
        WalletFare = "";
        WorkNo = "";
        CustomerCard = "";
        status = "";
    }

    public String SessionId;
    public String Timeouts;
    public String info;
    /**
     * 10002  没有绑定
     * 10001  临时卡
     * 10000  正式卡
     */
    public String cardStatus;
    public String WalletFare;
    public String WorkNo;
    public String CustomerCard;
    public String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustomerCard() {
        return CustomerCard;
    }

    /**
     * The field starts with a capital letter, so the setter can assign it without this. because
     * the parameter name differs in case.
     */
    public void setCustomerCard(String customerCard) {
        CustomerCard = customerCard;
    }

    public String getWorkNo() {
        return WorkNo;
    }

    public void setWorkNo(String workNo) {
        WorkNo = workNo;
    }

    public String getWalletFare() {
        return WalletFare;
    }

    public void setWalletFare(String walletFare) {
        WalletFare = walletFare;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * The final parameter only stops reassignment inside the setter; the stored value is the same
     * reference passed in.
     */
    public void setSessionId(final String sessionId) {
        SessionId = sessionId;
    }

    public void setTimeouts(final String timeouts) {
        Timeouts = timeouts;
    }

    public String getSessionId() {
        return SessionId;
    }

    public String getTimeouts() {
        return Timeouts;
    }
}
