/*
 * Holds the logged-in user's profile, session token and delivery point as public fields. initData
 * overwrites them in one call, and registrati passes this object with a password to CityGram for
 * registration.
 */
package com.lanbevo.citypizza.CityPizza.Core;

import android.content.Context;

import com.lanbevo.citypizza.CityPizza.Model.PuntoConsegna;

public class User {
    public String id="";
    public String email="";
    public String nome="";
    public String cognome="";
    public String phone="";
    public String token="";
    public String role = "";
    public String address = "";//Indirizzo utente di appoggio.
    public PuntoConsegna puntoConsegna;
    public String idLocali ="";
    public int coins = 0;
    public double credito = 0;
    public String datanascita = "";
    public String codiceConvenzione = "";

    /**
     * Clears codiceConvenzione and always leaves puntoConsegna non-null, empty when
     * idPuntoConsegna is "". A null idPuntoConsegna throws NullPointerException at the equals
     * call. The remaining fields such as coins and credito keep their current values.
     */
    public void initData(String id, String nome, String email, String token, String role, String phone, String cognome, String address, String idPuntoConsegna, String nomePuntoConsegna){
        this.id = id;
        this.nome = nome;
        this.email = email;
        this.token = token;
        this.role = role;
        this.phone = phone;
        this.cognome = cognome;
        this.address = address;
        this.codiceConvenzione="";
        if(!idPuntoConsegna.equals("")){
            PuntoConsegna p = new PuntoConsegna();
            p.id = idPuntoConsegna;
            p.nome = nomePuntoConsegna;
            this.puntoConsegna=p;
        }else{
            this.puntoConsegna = new PuntoConsegna();
        }
    }
     /**
      * Hands off the whole object, so fields should be filled before this call.
      */
     public void registrati(String pass,Context context){
         CityGram cg = new CityGram();
         cg.registraUtente(this,pass,context);
     }
}
