/*
 * Holds one settlement report row as fourteen text fields with plain getters and setters; each
 * field starts at "", so a row that sets only some of them still returns "" for the rest.
 */
package com.allmodulelib.beans;

/** A row of the AEPS settlement report (ASRR). */
public class SettlementReportItem {

    private String transactionId = "";
    private String transactionDate = "";
    private String transactionType = "";
    private String bankName = "";
    private String accountNumber = "";
    private String remarks = "";
    /**
     * acd, acr, dper and drs are kept as text exactly as set; no conversion or check is made here.
     */
    private String acd = "";
    private String acr = "";
    private String dper = "";
    private String drs = "";
    /**
     * totalAmount is a String, so any sum or comparison must parse it first.
     */
    private String totalAmount = "";
    private String statusText = "";
    /**
     * statusCode is this row's own status, separate from SessionData's status of the whole reply.
     */
    private String statusCode = "";
    private String utr = "";

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Setters store their argument as given, null included, unlike SessionData's setters, so a
     * getter here can return null once a null has been set.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAcd() {
        return acd;
    }

    public void setAcd(String acd) {
        this.acd = acd;
    }

    public String getAcr() {
        return acr;
    }

    public void setAcr(String acr) {
        this.acr = acr;
    }

    public String getDper() {
        return dper;
    }

    public void setDper(String dper) {
        this.dper = dper;
    }

    public String getDrs() {
        return drs;
    }

    public void setDrs(String drs) {
        this.drs = drs;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getUtr() {
        return utr;
    }

    public void setUtr(String utr) {
        this.utr = utr;
    }
}
