/*
 * Fills the shared tile list with five entries in a fixed order, each a title, icon, target screen
 * and extras bundle. createMenuList must run first, since fillMenuItems adds to the list without
 * creating it; calling fillMenuItems again appends the same tiles twice.
 */
package com.allmodulelib;

import android.os.Bundle;

import com.allmodulelib.beans.GridItem;
import com.solritra.nppmoneytransfer.NPPMTSend;
import com.telsaza.AEPSSettlement;
import com.telsaza.AEPSSettlementReport;
import com.telsaza.AepsReport;
import com.telsaza.R;
import com.telsaza.SelfBankMaster;

import java.util.ArrayList;

/** Builds the home screen tiles in Globals.menuItems. */
public class MenuHelper {

    public static void createMenuList() {
        Globals.menuItems = new ArrayList<>();
    }

    public static void fillMenuItems() {
        Globals.menuItems.add(new GridItem("AEPS Settlement", R.drawable.icon, AEPSSettlement.class, new Bundle()));

        Bundle report = new Bundle();
        // The report screen receives sertype "1" and its page title through these extras; Self
        // Bank below gets pagetype "home".
        report.putString("sertype", "1");
        report.putString("pagenm", "AEPS Report");
        Globals.menuItems.add(new GridItem("AEPS Report", R.drawable.icon, AepsReport.class, report));

        Globals.menuItems.add(new GridItem("Settlement Report", R.drawable.icon, AEPSSettlementReport.class, new Bundle()));

        Bundle selfBank = new Bundle();
        selfBank.putString("pagetype", "home");
        Globals.menuItems.add(new GridItem("Self Bank", R.drawable.icon, SelfBankMaster.class, selfBank));

        Globals.menuItems.add(new GridItem("Money Transfer", R.drawable.icon, NPPMTSend.class, new Bundle()));
    }
}
