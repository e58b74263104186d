package com.solritra.nppmoneytransfer.listener;

import com.solritra.nppmoneytransfer.model.Recipient;

import java.util.ArrayList;

public interface BeneficiaryListener {

    void onBeneficiaryDelete(String requestId, int otpMode, String dbOTP, ArrayList<Recipient> recipientList);

    void onBeneficiaryAdded(ArrayList<Recipient> recipientList);

    void onRecipientSelected(int index);
}
