/* Replacement of the shared treasury library: one period of a cost share schedule. */
package kd.tmc.fbp.common.bean;

import java.math.BigDecimal;
import java.util.Date;

public class CostShareInfo {

    private final Date startDate;
    private final Date endDate;
    private final int days;
    private BigDecimal aiInterestAmt;
    private BigDecimal eiInterestAmt;
    private BigDecimal amAmt;
    private BigDecimal ytm;

    public CostShareInfo(Date startDate, Date endDate, int days) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.days = days;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getDays() {
        return days;
    }

    /** Interest paid at the coupon rate in the period. */
    public BigDecimal getAiInterestAmt() {
        return aiInterestAmt;
    }

    public void setAiInterestAmt(BigDecimal aiInterestAmt) {
        this.aiInterestAmt = aiInterestAmt;
    }

    /** Interest accrued at the effective rate in the period. */
    public BigDecimal getEiInterestAmt() {
        return eiInterestAmt;
    }

    public void setEiInterestAmt(BigDecimal eiInterestAmt) {
        this.eiInterestAmt = eiInterestAmt;
    }

    /** Amount amortized in the period. */
    public BigDecimal getAmAmt() {
        return amAmt;
    }

    public void setAmAmt(BigDecimal amAmt) {
        this.amAmt = amAmt;
    }

    public BigDecimal getYtm() {
        return ytm;
    }

    public void setYtm(BigDecimal ytm) {
        this.ytm = ytm;
    }
}
