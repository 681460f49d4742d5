/*
 * Holds the service base URL, the request codes that WebApiHelper switches on, and mutable static
 * location and device fields shared across the app.
 */
package com.bralerex.finder.map.locator.utils;

public class Constant {


    public static final String base_url="https://www.finder-service.example/webservice/pokemon_map/v1/api/";



    /**
     * The codes must stay distinct because they are case labels.
     */
    public static final int createpokmon = 101;
    public static final int get_Poky = 102;
    public static final int likeunlike = 103;
    public static final int myPoke = 104;

    public static final int deletepoke = 105;



    public static double lattitude=0.0;
    public static double longitude=0.0;

    public static String devicetoken="";
    public static String Android_id="";

}
