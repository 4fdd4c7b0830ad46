/*
 * Holds one certificate-validation row as strings. It pairs the deductor's entries (deductee code
 * and name, certificate number, PAN, amount consumed) with the TRACES-prefixed values and the
 * validity dates, section, rate, limit and balance. Every field has a plain getter and setter, and
 * nothing is parsed, so amounts and dates keep their text form.
 */
package traces;

public class ValidateCertificate {
	private String serialNo;
	private String deducteeCode;
	private String deducteeName;
	private String certificateNo;
	private String pan;
	private String verify;
	/**
	 * The getter getfY and the setter setfY are built from this field's name. A JavaFX
	 * PropertyValueFactory builds its getter name by capitalising the property name's first
	 * letter, so the property fy needs getFy and fY would need getFY; neither of these is getfY.
	 */
	private String fY;
	private String reason;
	private String tracesCertificateNumber;
	private String tracesDeducteeName;
	private String validFrom;
	private String cancelDate;
	private String validUpto;
	private String section;
	/**
	 * The name starts with capitals, so its accessors are getTDSRate and setTDSRate, and the
	 * JavaBeans property derived from them stays TDSRate, not tdsRate.
	 */
	private String TDSRate;
	private String certificateLimit;
	private String tracesAmountConsumed;
	private String amountConsumed;
	/**
	 * Stored exactly as given; this class never derives it from certificateLimit or from either
	 * consumed amount, so callers must keep the three consistent.
	 */
	private String balanceAmount;
	/**
	 * Stands beside verify as separate free text; nothing here ties one to the other.
	 */
	private String verified;

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getDeducteeCode() {
		return deducteeCode;
	}

	public void setDeducteeCode(String deducteeCode) {
		this.deducteeCode = deducteeCode;
	}

	public String getDeducteeName() {
		return deducteeName;
	}

	public void setDeducteeName(String deducteeName) {
		this.deducteeName = deducteeName;
	}

	public String getCertificateNo() {
		return certificateNo;
	}

	public void setCertificateNo(String certificateNo) {
		this.certificateNo = certificateNo;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getfY() {
		return fY;
	}

	public void setfY(String fY) {
		this.fY = fY;
	}

	// Read by the FY column's PropertyValueFactory("fy").
	public String getFy() {
		return fY;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getTracesCertificateNumber() {
		return tracesCertificateNumber;
	}

	public void setTracesCertificateNumber(String tracesCertificateNumber) {
		this.tracesCertificateNumber = tracesCertificateNumber;
	}

	public String getTracesDeducteeName() {
		return tracesDeducteeName;
	}

	public void setTracesDeducteeName(String tracesDeducteeName) {
		this.tracesDeducteeName = tracesDeducteeName;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public String getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(String cancelDate) {
		this.cancelDate = cancelDate;
	}

	public String getValidUpto() {
		return validUpto;
	}

	public void setValidUpto(String validUpto) {
		this.validUpto = validUpto;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getTDSRate() {
		return TDSRate;
	}

	public void setTDSRate(String TDSRate) {
		this.TDSRate = TDSRate;
	}

	public String getCertificateLimit() {
		return certificateLimit;
	}

	public void setCertificateLimit(String certificateLimit) {
		this.certificateLimit = certificateLimit;
	}

	public String getTracesAmountConsumed() {
		return tracesAmountConsumed;
	}

	public void setTracesAmountConsumed(String tracesAmountConsumed) {
		this.tracesAmountConsumed = tracesAmountConsumed;
	}

	public String getAmountConsumed() {
		return amountConsumed;
	}

	public void setAmountConsumed(String amountConsumed) {
		this.amountConsumed = amountConsumed;
	}

	public String getBalanceAmount() {
		return balanceAmount;
	}

	public void setBalanceAmount(String balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}
}
