package com.allmodulelib;

import com.allmodulelib.beans.GridItem;

import java.util.ArrayList;

public class Globals {

    /** The member's level and the retailer level from the login reply; at or above the retailer level is a retailer. */
    public static int memberLevel = 0;
    public static int retailerLevel = 0;
    /** The home tiles, built once by MenuHelper. */
    public static ArrayList<GridItem> menuItems;
}
