/*
 * Receives MemberListTask's parsed rows, an empty list when the request failed.
 */
package com.allmodulelib.callbacks;

import com.allmodulelib.models.MemberItem;

import java.util.ArrayList;

public interface MemberListCallback {
    void onMemberList(ArrayList<MemberItem> members);
}
