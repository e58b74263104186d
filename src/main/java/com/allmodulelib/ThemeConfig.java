package com.allmodulelib;

public class ThemeConfig {

    /** The theme name saved in the theme table, read at login. */
    public static String themeName = "";
}
