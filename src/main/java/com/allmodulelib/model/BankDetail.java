/*
 * Carries one bank record as plain fields with getters and setters; the String fields start at ""
 * and bankId at 0, and setters store their argument without any check.
 */
package com.allmodulelib.model;

/** A bank: a row of the all-banks list (id and name) or a saved self bank (the account fields). */
public class BankDetail {

    private long bankId;
    private String bankName = "";
    private String branchName = "";
    private String accountNo = "";
    private String accountName = "";
    private String ifscCode = "";
    private String accountType = "";

    /**
     * Returns the primitive field boxed, so the Long is never null and reads 0 until setBankId is
     * called; compare it with equals or longValue, not ==, since boxed values above 127 may be
     * distinct objects.
     */
    public Long getBankId() {
        return bankId;
    }

    public void setBankId(long bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
