/*
 * Interest of a bond bill per period: drawn amount times the annual rate (a float bond takes the
 * first rate adjustment row's rate) over the bill's day-count basis.
 */
package kd.tmc.bdim.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * getInterestAmtMap loads the bond itself by id, so callers pass only the id and the period
 * bounds.
 */
public class CalcLoanBillHelper {

    /** The interest of each period, keyed by the period's end date. */
    public static Map<Date, BigDecimal> getInterestAmtMap(Long bondId, List<Pair<Date, Date>> dateList) {
        DynamicObject bondBill = TmcDataServiceHelper.loadSingle(bondId, "cfm_loanbill_bond");
        BasisEnum basis = BasisEnum.getEnum(bondBill.getString("basis"));
        // An empty or unknown basis stops the calculation before any interest is computed.
        // CostShareTest shows this message reaching the form as a tip.
        if (basis == null) {
            throw new KDBizException(ResManager.loadKDString("计息基准不能为空。", "CalcLoanBillHelper_0", "tmc-bdim-common"));
        }
        BigDecimal yearRate = bondBill.getBigDecimal("loanrate");
        DynamicObjectCollection rateAdjusts = bondBill.getDynamicObjectCollection("rateadjust_entry");
        // Only a float bond with at least one adjustment row swaps its rate, and it takes the
        // first row whatever follows. For example, rows of 5 and 9 give 5.
        if (InterestTypeEnum.FLOAT.getValue().equals(bondBill.getString("interesttype")) && !rateAdjusts.isEmpty()) {
            yearRate = rateAdjusts.get(0).getBigDecimal("ra_yearrate");
        }
        BigDecimal yearAmount = bondBill.getBigDecimal("drawamount").multiply(yearRate);
        // The rate is a percentage, so the divisor is 100 × the basis days. For act_365 that is
        // 36500.
        BigDecimal divisor = Constants.ONE_HUNDRED.multiply(BigDecimal.valueOf(basis.getDays()));
        Map<Date, BigDecimal> interestAmtMap = new HashMap<>();
        for (Pair<Date, Date> period : dateList) {
            // Each period's interest is computed as yearAmount × days / divisor at 10 places. For
            // 1000000 at 3.5 over 31 days that is 108500000 / 36500 = 2972.6027397260. Periods
            // sharing an end date overwrite one another in the map.
            interestAmtMap.put(period.getRight(), yearAmount.multiply(BigDecimal.valueOf(DateUtils.getDiffDays(period.getLeft(), period.getRight())))
                    .divide(divisor, 10, RoundingMode.HALF_UP));
        }
        return interestAmtMap;
    }
}
