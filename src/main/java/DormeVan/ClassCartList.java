/*
 * Holds one cart entry as four strings (item id, name, quantity and image URL), set once by the
 * constructor and read through getters or the public fields.
 */
package DormeVan;

public class ClassCartList {
    public String jwlid, jwlname, qty, jwlimgurl;

    public ClassCartList(String jwlid, String jwlname, String qty, String jwlimgurl) {
        this.jwlid = jwlid;
        this.jwlname = jwlname;
        this.qty = qty;
        this.jwlimgurl = jwlimgurl;
    }

    public String getjwlid() {
        return jwlid;
    }

    public String getJwlname() {
        return jwlname;
    }

    public String getQty() {
        return qty;
    }

    public String getJwlimgurl() {
        return jwlimgurl;
    }
}
