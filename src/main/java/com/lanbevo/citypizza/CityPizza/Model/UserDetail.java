/*
 * Plain holder of display strings and an int icon, with no behavior.
 */
package com.lanbevo.citypizza.CityPizza.Model;

public class UserDetail {
    public String type = "";
    public String value = "";
    public String color = "";
    public String extraData = "";
    public String nome = "";
    public int icon;
}
