/*
 * Holds two fixed URL strings, a game page address and an update-file base.
 */
package com.renvador.mubao;

public class Define {
    public static final String gameUrl = "http://mud/com/hero/index.html";

    public  static  final  String zipUrl  = "https://update-server.example/hotupdate/files/";
}
