/*
 * Holds one download-request row as plain strings, with a getter and setter for each of its eight
 * fields. Nothing is parsed or checked, so dates, years and statuses keep whatever text the caller
 * supplies, and a field never set reads back as null.
 */
package traces;

public class Download {
	/**
	 * Kept as text rather than a date type, so sorting or comparing by it needs parsing first.
	 */
	private String requisitionDate;
	private String requisitionNo;
	private String financialYear;
	private String quarter;
	private String formType;
	private String downloadType;
	private String downloadStatus;
	private String remarks;

	public String getRequisitionDate() {
		return requisitionDate;
	}

	public void setRequisitionDate(String requisitionDate) {
		this.requisitionDate = requisitionDate;
	}

	public String getRequisitionNo() {
		return requisitionNo;
	}

	public void setRequisitionNo(String requisitionNo) {
		this.requisitionNo = requisitionNo;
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

	public String getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(String downloadType) {
		this.downloadType = downloadType;
	}

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
