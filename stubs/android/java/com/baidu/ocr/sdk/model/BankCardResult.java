// Stand-in for Baidu OCR's BankCardResult: a recognised bank card (the stand-in recognises none).
package com.baidu.ocr.sdk.model;

public class BankCardResult {
    public enum BankCardType {
        Unknown, Debit, Credit
    }

    private String bankCardNumber;
    private String bankName;
    private BankCardType bankCardType = BankCardType.Unknown;

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public BankCardType getBankCardType() {
        return bankCardType;
    }
}
