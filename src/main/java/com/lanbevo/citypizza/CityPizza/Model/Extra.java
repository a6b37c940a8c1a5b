/*
 * Declares an empty model type with no fields or behavior.
 */
package com.lanbevo.citypizza.CityPizza.Model;

public class Extra {
}
