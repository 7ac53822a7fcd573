/*
 * Holds the server base URL and the relative endpoint paths. baseUrl ends with a slash and no path
 * starts with one, so plain concatenation forms a full URL.
 */
package com.syderex.animal.plant.entity;

public class ApiConfig {
    public final static String baseUrl = "https://203.0.113.10/m/";

    public final static String register = "api/doRegister";

    public final static String login = "api/dologin";

    public final static String delAccount = "api/delAccount";

    public final static String modifyPw = "api/updatePsw";

    public final static String modifyVip = "api/updateVip";

    public final static String queryConfigByKey = "api/queryConfigByKey";


    public final static String queryVipPriceByKey = "api/queryVipPriceByKey";
}
