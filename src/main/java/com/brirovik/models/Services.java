/*
 * Gson model grouping catalogue service lists by category under the "hair_style", "make_up", "wax"
 * and "pamper" keys.
 */
package com.brirovik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Services {

    /**
     * Every list starts empty, so an absent key leaves an empty list rather than null when Gson
     * uses the no-argument constructor.
     */
    @Expose
    @SerializedName("hair_style")
    private List<HairStyle> hairStyle = new ArrayList<HairStyle>();
    @Expose
    @SerializedName("make_up")
    private List<MakeUp> makeUp = new ArrayList<MakeUp>();

    /**
     * The "wax" and "pamper" keys both decode into Waxing items, so items in both categories are
     * read with that class's field mapping.
     */
    @Expose
    @SerializedName("wax")
    private List<Waxing> waxing = new ArrayList<Waxing>();

    @Expose
    @SerializedName("pamper")
    private List<Waxing> pampers = new ArrayList<Waxing>();


    /**
     * @return The hairStyle
     */
    public List<HairStyle> getHairStyle() {
        return hairStyle;
    }
    /**
     * @return The waxing
     */
    public List<Waxing> getWaxing() {
        return waxing;
    }

    /**
     * Setters store the list they are given, so passing null makes the matching getter return
     * null.
     */
    public void setWaxing(List<Waxing> waxing) {
        this.waxing = waxing;
    }

    /**
     * @return The pampers
     */
    public List<Waxing> getPampers() {
        return pampers;
    }

    public void setPampers(List<Waxing> pampers) {
        this.pampers = pampers;
    }

    /**
     * @param hairStyle The hair_style
     */
    public void setHairStyle(List<HairStyle> hairStyle) {
        this.hairStyle = hairStyle;
    }

    /**
     * @return The makeUp
     */
    public List<MakeUp> getMakeUp() {
        return makeUp;
    }

    /**
     * @param makeUp The make_up
     */
    public void setMakeUp(List<MakeUp> makeUp) {
        this.makeUp = makeUp;
    }

}
