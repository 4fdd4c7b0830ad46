-- Tables of the host's SQL Server database that the program reads, for the SQL Server stand-in
-- (stubs/java/stubs/SqlServerStubDriver.java). PANVerificationDetail is created by the program.
create schema if not exists MDM;
create schema if not exists FIN;
create table DeducteeMaster (Cocd varchar(10), DeducteeCode varchar(20), DeducteeName varchar(100), PAN varchar(10),
	TDSCode varchar(10), Verified char(1));
create table TdsCode (TDSCODE varchar(10), eFormNo varchar(10));
create table Transactions (Cocd varchar(10), DeducteeCode varchar(20), TDSCode varchar(10), PaymentAmt decimal(15, 2),
	DateDeducted varchar(10), ReasonLN char(1));
create table LowerRate (Cocd varchar(10), DeducteeCode varchar(20), TDSCode varchar(100), FromDate varchar(10),
	ToDate varchar(10), TDS decimal(7, 2), Surcharge decimal(7, 2), EduCess decimal(7, 2), NetRate decimal(7, 2),
	RoundOff decimal(7, 2), FormNo varchar(20), ReasonLN char(1), RecdOn varchar(10), SubmittedOn varchar(10),
	SysDate datetime, UserId varchar(20), Notes varchar(100), AOCert varchar(30), LowDeduction decimal(15, 2),
	ThresholdLmt varchar(20), Verified char(1));
create table MDM.EmployeeProfessionalDetail (EmployeeProfessionalDetailID int, EmployeeCode varchar(20),
	FirstName varchar(50), MiddleName varchar(50), LastName varchar(50), CompanyID varchar(10));
create table FIN.EmployeeStatutoryDetail (EmployeeProfessionalDetailID int, PANNumber varchar(10));
