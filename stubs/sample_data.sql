-- Stand-in data: a few catalogue pieces for the start.
INSERT INTO tbl_jwl(jweid, name, jwe_img_url) VALUES (1, 'Gold Ring', 'img.example/ring.jpg');
INSERT INTO tbl_jwl(jweid, name, jwe_img_url) VALUES (2, 'Silver Necklace', 'img.example/necklace.jpg');
INSERT INTO tbl_jwl(jweid, name, jwe_img_url) VALUES (3, 'Pearl Earrings', 'img.example/earrings.jpg');
