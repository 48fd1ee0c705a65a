/*
 * Serializable record of a notification's name, image, id and date strings; the constructor takes
 * name before img, unlike the field declaration order.
 */
package DormeVan;

import java.io.Serializable;

public class ClassNotificationList  implements Serializable {

    public String img, name, id, date;

    public ClassNotificationList(String name, String img, String id, String date) {
        this.name = name;
        this.img = img;
        this.id = id;
        this.date = date;
    }

    public String getImg() { return img; }
    public String getName() {
        return name;
    }
    public String getid() { return id; }
    public String getDate() {
        return date;
    }

}
