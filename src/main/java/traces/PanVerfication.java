/*
 * Holds one PAN-verification row as strings: the deductee's own name and PAN beside the name and
 * status the portal returned, plus serial, line, form and year fields. The tab's table reads
 * panNo, panStatus and tracesName from it.
 */
package traces;

public class PanVerfication {
	private String serialNo;
	private String lineNo;
	private String name;
	private String formNo;
	private String panNo;
	private String verify;
	/**
	 * tracesName and panStatus stay null until a lookup fills them, and a joined row then shows
	 * them as the text null, as in ABCPZ9999Z,null,null.
	 */
	private String tracesName;
	private String panStatus;
	private String finYear;

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getLineNo() {
		return lineNo;
	}

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormNo() {
		return formNo;
	}

	public void setFormNo(String formNo) {
		this.formNo = formNo;
	}

	public String getPanNo() {
		return panNo;
	}

	public void setPanNo(String panNo) {
		this.panNo = panNo;
	}

	public String getVerify() {
		return verify;
	}

	public String getTracesName() {
		return tracesName;
	}

	public void setTracesName(String tracesName) {
		this.tracesName = tracesName;
	}

	public String getPanStatus() {
		return panStatus;
	}

	public void setPanStatus(String panStatus) {
		this.panStatus = panStatus;
	}

	public String getFinYear() {
		return finYear;
	}

	public void setFinYear(String finYear) {
		this.finYear = finYear;
	}
}
