-- Tables of the TdsPac SQLite database that the program reads, with a few rows for a try.
create table eTdsTotals (Quarter text, FormNo text, RRRNo text, RRRDate text);
create table challan (Challan text, period text, Quarter text, BSRCode text, chlndt text, amtpaid real);
create table tran (period text, tdscd text, glcd text, tdsamt real);
create table formverification (tdscode text, formno text);
create table payee (glcd text, pan1 text);
insert into eTdsTotals values ('Q1', '26Q', '123456789012345', '31-07-2021');
insert into challan values ('1', '2021-04', 'Q1', '0510308', '07-05-2021', 1200);
insert into tran values ('2021-04', '194C', 'G001', 700), ('2021-04', '194C', 'G002', 500);
insert into formverification values ('194C', '26Q');
insert into payee values ('G001', 'ABCPK1234A'), ('G002', 'ABCPS2345B');
