/*
 * Holds one order's id, date, address and status as strings; getId returns the orderid field, and
 * nothing validates or converts the values.
 */
package DormeVan;

public class ClassOrderList {

    public String orderid, date, address, status;

    public ClassOrderList(String orderid, String date, String address, String status) {
        this.orderid = orderid;
        this.date = date;
        this.address = address;
        this.status = status;
    }

    public String getId() {
        return orderid;
    }

    public String getDate() {
        return date;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }
}
