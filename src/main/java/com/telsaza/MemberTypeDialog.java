package com.telsaza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/** Lists the member types; the choice fills Enquiry's member type field and code. */
public class MemberTypeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] names = getResources().getStringArray(R.array.memberTypeOption);
        final String[] ids = getResources().getStringArray(R.array.memberTypeID);
        return new AlertDialog.Builder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Enquiry.mTypeView.setText(names[which]);
                        Enquiry.mTypeCode = ids[which];
                        dismiss();
                    }
                })
                .create();
    }
}
