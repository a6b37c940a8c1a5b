/*
 * Pairs an id with a name, both starting as empty strings.
 */
package com.lanbevo.citypizza.CityPizza.Model;

public class Location {
    public String id = "";
    public String name = "";
}
