/*
 * Holds a delivery point's id and name, both empty by default.
 */
package com.lanbevo.citypizza.CityPizza.Model;

public class PuntoConsegna {
    public String id = "";
    public String nome = "";
}
