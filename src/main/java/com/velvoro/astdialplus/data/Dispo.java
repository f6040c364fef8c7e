/*
 * Holds one disposition entry with its code, display name, parent code and callback value. It can
 * also carry a list of child entries, so entries form a tree that grows by appending children to a
 * parent node.
 */
package com.velvoro.astdialplus.data;

import java.util.ArrayList;

public class Dispo {

    private int dispocode;
    private String disponame;
    private int dispocallback;
    private int dispoParent;
    /**
     * Starts empty and grows only through insertSubDispo; nothing here removes or reorders
     * children.
     */
    private ArrayList<Dispo> subdispo = new ArrayList<Dispo>();

    public Dispo(int dispocode, String disponame, int dispoParent, int dispocallback) {
        this.dispocode = dispocode;
        this.disponame = disponame;
        this.dispoParent = dispoParent;
        this.dispocallback = dispocallback;
    }

    public int getDispocode() {
        return dispocode;
    }

    public void setDispocode(int dispocode) {
        this.dispocode = dispocode;
    }

    public String getDisponame() {
        return disponame;
    }

    public void setDisponame(String disponame) {
        this.disponame = disponame;
    }

    public int getDispocallback() {
        return dispocallback;
    }

    public void setDispocallback(int dispocallback) {
        this.dispocallback = dispocallback;
    }

    public int getDispoParent() {
        return dispoParent;
    }

    public void setDispoParent(int dispoParent) {
        this.dispoParent = dispoParent;
    }

    /**
     * Returns the internal list itself rather than a copy, so a caller that adds to it or clears
     * it changes this node's children.
     */
    public ArrayList<Dispo> getSubDispo() {
        return (subdispo);
    }

    public void insertSubDispo(Dispo dispoentry) {
        subdispo.add(dispoentry);
    }


}
