/*
 * Holds one store's address, phone and availability as text while an offer's locations go from the
 * parser to the table. setDealId fills id, which ties the location to its offer's store.
 */
package com.renritec.cyber_mondayandroid.rest.holders;

/**
 * One store location of a local offer as OfferParser reads it and StoreLocationTable stores it;
 * id is the offer's store id. Fields default to null.
 */
public final class StoreLocation
{
    public String address;
    public String city;
    public String state;
    public String phone;
    public String zipcode;
    public String available;
    public String id;

    public void setAddress(String address) { this.address = address; }
    public void setCity(String city) { this.city = city; }
    public void setState(String state) { this.state = state; }
    public void setPhone(String phone) { this.phone = phone; }
    /**
     * Writes zipcode.
     */
    public void setZipCode(String zipcode) { this.zipcode = zipcode; }
    /**
     * Writes available as given; this class checks no value.
     */
    public void setAvailable(String available) { this.available = available; }
    public void setDealId(String id) { this.id = id; }
}
