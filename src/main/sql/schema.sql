-- The shop database (SQL Server, T-SQL).
CREATE TABLE tbl_users (
    uid INT IDENTITY(1,1) PRIMARY KEY,
    uname NVARCHAR(100),
    email NVARCHAR(100),
    mob NVARCHAR(15),
    address NVARCHAR(255),
    pass NVARCHAR(50),
    otp NVARCHAR(10),
    verified CHAR(1) DEFAULT '0'
);

CREATE TABLE tbl_jwl (
    jweid INT PRIMARY KEY,
    name NVARCHAR(100),
    jwe_img_url NVARCHAR(255)
);

CREATE TABLE tbl_order (
    Oid INT PRIMARY KEY,
    uid INT,
    Odate DATETIMEOFFSET DEFAULT SYSDATETIMEOFFSET(),
    uaddress NVARCHAR(255),
    Ostatus CHAR(1)
);

CREATE TABLE tbl_order_details (
    Oid INT,
    jwelid INT,
    jwelqty INT
);

CREATE TABLE tbl_chat (
    chatid INT IDENTITY(1,1) PRIMARY KEY,
    uid INT,
    umsg NVARCHAR(500),
    umsgdate DATETIMEOFFSET DEFAULT SYSDATETIMEOFFSET(),
    amsg NVARCHAR(500),
    amsgdate DATETIMEOFFSET
);
