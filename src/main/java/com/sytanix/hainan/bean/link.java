/*
 * Holds one link entry's id, URL, icon, type and name, each behind a getter and setter that only
 * read or assign the field.
 */
package com.sytanix.hainan.bean;

public class link {
    //    "Url":"",
//            "Name":"",
//            "Type":"",
//            "Id":1,
//            "Icon":""
    private int Id;
    private String Url;
    private String Icon;
    private String Type;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Name is declared after its accessors; a Java field is visible throughout its class wherever
     * the declaration appears.
     */
    private String Name;
}
