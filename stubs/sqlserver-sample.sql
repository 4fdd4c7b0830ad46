-- A few rows for a try of the TdsPacSql and SALTDS examples (company JMT, company id 1).
insert into TdsCode values ('194C', '26Q'), ('194J', '26Q'), ('192', '24Q');
insert into DeducteeMaster values ('JMT', 'D001', 'RAVI KUMAR', 'ABCPK1234A', '194C', 'N'),
	('JMT', 'D002', 'SITA SHARMA', 'ABCPS2345B', '194J', 'N'), ('JMT', 'D003', 'MOHAN LAL', 'ABCPM3456C', '194C', 'N');
insert into Transactions values ('JMT', 'D001', '194C', 60000, '15-05-2021', 'A'), ('JMT', 'D002', '194J', 20000, '10-07-2021', 'A'),
	('JMT', 'D003', '194C', 15000, '20-06-2021', '');
insert into LowerRate (Cocd, DeducteeCode, TDSCode, FromDate, ToDate, TDS, FormNo, ReasonLN, AOCert, ThresholdLmt, Verified)
	values ('JMT', 'D001', '194C', '01-04-2021', '31-03-2022', 1.00, 'Form 15AA', 'A', 'AAATA1234BC0001', '500000', 'N'),
	('JMT', 'D002', '194J', '01-06-2021', '31-03-2022', 2.00, 'Form 15AA', 'A', '', '300000', 'N');
insert into MDM.EmployeeProfessionalDetail values (1, 'E001', 'RAVI', '', 'KUMAR', '1'), (2, 'E002', 'SITA', '', 'SHARMA', '1');
insert into FIN.EmployeeStatutoryDetail values (1, 'ABCPK1234A'), (2, 'ABCPS2345B');
