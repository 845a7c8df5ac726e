/*
 * Holds the email, phone and fio of a bank card balance recovery request. Only the three-argument
 * constructor sets fio; the two-argument one leaves it null.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.restore;

public class BankCardBalanceRecoveryRequest {
    private String email;
    private String phone;

    private String fio;

    public BankCardBalanceRecoveryRequest(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }

    public BankCardBalanceRecoveryRequest(String email, String phone, String fio) {
        this.email = email;
        this.phone = phone;
        this.fio = fio;
    }

    public String getEmail() {
        // Lowercased on every read, while a null email stays null.
        return email == null ? null : email.toLowerCase();
    }

    public String getFio() {
        return fio;
    }

    public String getPhone() {
        return phone;
    }


}
