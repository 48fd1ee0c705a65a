/*
 * Serializable record of one jewellery item's id, image URL and name, filled by the constructor
 * and read through getters or the public fields.
 */
package DormeVan;

import java.io.Serializable;

public class ClassJwelleryList implements Serializable {

    public  String jwlid, jwlimgurl, jwlname;

    public ClassJwelleryList(String jwlid, String jwlimgurl, String jwlname) {
        this.jwlid = jwlid;
        this.jwlimgurl = jwlimgurl;
        this.jwlname = jwlname;
    }

    public String getjwlid() { return jwlid; }

    public String getJwlimgurl() {
        return jwlimgurl;
    }

    public String getJwlname() { return jwlname; }

}
