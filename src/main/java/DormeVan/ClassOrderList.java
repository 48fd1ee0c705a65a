package DormeVan;

public class ClassOrderList {

    public String Orderid, date, address, status;

    public ClassOrderList(String orderid, String date, String address, String status) {
        Orderid = orderid;
        this.date = date;
        this.address = address;
        this.status = status;
    }

    public String getId() {
        return Orderid;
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
