/*
 * Carries one statement row of the NSDL grid: quarter, form number, token number and date, the
 * action text in sendRequest, and the last request's date and number. All are strings behind plain
 * accessors.
 */
package traces;

public class Nsdl {
	private String quarter;
	private String formNumber;
	private String prnTokenNumber;
	private String prnTokenDate;
	/**
	 * Holds the text shown in the row's action cell rather than request data; the grid tests
	 * expect it to read <<Click Here>>.
	 */
	private String sendRequest;
	private String lastRequestedDate;
	private String lastRequestedNumber;

	public String getQuarter() {
		return quarter;
	}

	public void setQuarter(String quarter) {
		this.quarter = quarter;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	public String getPrnTokenNumber() {
		return prnTokenNumber;
	}

	public void setPrnTokenNumber(String prnTokenNumber) {
		this.prnTokenNumber = prnTokenNumber;
	}

	public String getPrnTokenDate() {
		return prnTokenDate;
	}

	public void setPrnTokenDate(String prnTokenDate) {
		this.prnTokenDate = prnTokenDate;
	}

	public String getSendRequest() {
		return sendRequest;
	}

	public void setSendRequest(String sendRequest) {
		this.sendRequest = sendRequest;
	}

	public String getLastRequestedDate() {
		return lastRequestedDate;
	}

	public void setLastRequestedDate(String lastRequestedDate) {
		this.lastRequestedDate = lastRequestedDate;
	}

	public String getLastRequestedNumber() {
		return lastRequestedNumber;
	}

	public void setLastRequestedNumber(String lastRequestedNumber) {
		this.lastRequestedNumber = lastRequestedNumber;
	}
}
