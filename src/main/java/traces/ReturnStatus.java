/*
 * Holds one filed-statement status row as strings: token number, statement type, year, quarter and
 * form, the filing date, the status with the date it refers to, and remarks. Each field has a
 * plain getter and setter, and nothing is validated or parsed.
 */
package traces;

public class ReturnStatus {
	private String tokenNumber;
	private String statementType;
	private String financialYear;
	private String quarter;
	private String formType;
	private String dateofFiling;
	private String status;
	/**
	 * Pairs with status as the date that status text refers to; it is a separate field from
	 * dateofFiling, and the class never checks one against the other.
	 */
	private String statusAsOnDate;
	private String remarks;

	public String getTokenNumber() {
		return tokenNumber;
	}

	public void setTokenNumber(String tokenNumber) {
		this.tokenNumber = tokenNumber;
	}

	public String getStatementType() {
		return statementType;
	}

	public void setStatementType(String statementType) {
		this.statementType = statementType;
	}

	public String getFinancialYear() {
		return financialYear;
	}

	public void setFinancialYear(String financialYear) {
		this.financialYear = financialYear;
	}

	public String getQuarter() {
		return quarter;
	}

	public void setQuarter(String quarter) {
		this.quarter = quarter;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getDateofFiling() {
		return dateofFiling;
	}

	public void setDateofFiling(String dateofFiling) {
		this.dateofFiling = dateofFiling;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusAsOnDate() {
		return statusAsOnDate;
	}

	public void setStatusAsOnDate(String statusAsOnDate) {
		this.statusAsOnDate = statusAsOnDate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
