/*
 * Replacement of the shared treasury library: the cost share schedule. Periods run from the start
 * date at the share frequency; straight sharing spreads the amount by days, interest sharing finds
 * the effective annual rate that carries the initial amortized cost up to the amount.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.CostShareInfo;
import kd.tmc.fbp.common.bean.CostShareParamBean;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import org.apache.commons.lang3.tuple.Pair;

public class CostShareServiceHelper {

    private static final BigDecimal TWO = new BigDecimal(2);

    /** The latest end date of the locked rows, else the given start date. */
    public static Date getStartDate(DynamicObjectCollection entrys, Date startDate, DynamicObject factory) {
        return entrys.stream().filter(entry -> entry.getBoolean("e_islock"))
                .map(entry -> entry.getDate("e_enddate")).max(Date::compareTo).orElse(startDate);
    }

    public static List<Pair<Date, Date>> getDateList(DynamicObject factory, Date startDate, Date endDate, String frequency) {
        int months;
        switch (frequency) {
            case "month":
                months = 1;
                break;
            case "quarter":
                months = 3;
                break;
            case "halfyear":
                months = 6;
                break;
            case "year":
                months = 12;
                break;
            default:
                throw new KDBizException(ResManager.loadKDString("不支持的分摊频率。", "CostShareServiceHelper_0", "tmc-fbp-common"));
        }
        List<Pair<Date, Date>> dateList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (Date start = startDate; start.before(endDate); start = calendar.getTime()) {
            calendar.setTime(start);
            calendar.add(Calendar.MONTH, months);
            if (calendar.getTime().after(endDate)) {
                calendar.setTime(endDate);
            }
            dateList.add(Pair.of(start, calendar.getTime()));
        }
        return dateList;
    }

    /** The sum of the fee bills of a source bill, org and currency. */
    public static BigDecimal getFeeAmount(Long sourceBillId, long orgId, long currencyId, String loanType) {
        QFilter filter = new QFilter("sourcebillid", QCP.equals, sourceBillId).and("org", QCP.equals, orgId)
                .and("currency", QCP.equals, currencyId).and("loantype", QCP.equals, loanType);
        BigDecimal feeAmount = BigDecimal.ZERO;
        try (DataSet fees = QueryServiceHelper.queryDataSet("feeamount", "cfm_feebill", "amount", filter.toArray(), null)) {
            for (Row row : fees) {
                feeAmount = feeAmount.add(row.getBigDecimal("amount"));
            }
        }
        return feeAmount;
    }

    /** Fee plus the discount: the amount less the initial amortized cost. */
    public static BigDecimal getActFeeTotalAmt(BigDecimal feeAmount, BigDecimal publishPrice, BigDecimal ticketAmt, BigDecimal amount) {
        return feeAmount.add(amount).subtract(amount.multiply(publishPrice.divide(ticketAmt, 11, RoundingMode.HALF_UP)));
    }

    public static List<CostShareInfo> getCostShareList(CostShareParamBean bean) {
        List<CostShareInfo> infos = new ArrayList<>();
        int allDays = 0;
        for (Pair<Date, Date> period : bean.getDateList()) {
            CostShareInfo info = new CostShareInfo(period.getLeft(), period.getRight(),
                    DateUtils.getDiffDays(period.getLeft(), period.getRight()));
            info.setAiInterestAmt(bean.getInterestAmtMap().getOrDefault(period.getRight(), BigDecimal.ZERO)
                    .setScale(bean.getAmtPrecision(), RoundingMode.HALF_UP));
            allDays += info.getDays();
            infos.add(info);
        }
        if (ShareTypeEnum.isStraight(bean.getShareType())) {
            for (CostShareInfo info : infos) {
                info.setAmAmt(bean.getAmount().multiply(BigDecimal.valueOf(info.getDays()))
                        .divide(BigDecimal.valueOf(allDays), bean.getAmtPrecision(), RoundingMode.HALF_UP));
                info.setEiInterestAmt(info.getAiInterestAmt().add(info.getAmAmt()));
            }
            return infos;
        }
        if (bean.getBasisEnum() == null) {
            throw new KDBizException(ResManager.loadKDString("计息基准不能为空。", "CostShareServiceHelper_1", "tmc-fbp-common"));
        }
        // The carried cost at the end grows with the rate, so halving the interval finds the rate.
        BigDecimal low = BigDecimal.ONE.negate();
        BigDecimal high = BigDecimal.ONE;
        for (int i = 0; i < 60; i++) {
            BigDecimal middle = low.add(high).divide(TWO, 16, RoundingMode.HALF_UP);
            if (carry(bean, infos, middle).compareTo(bean.getAmount()) < 0) {
                low = middle;
            } else {
                high = middle;
            }
        }
        carry(bean, infos, low.add(high).divide(TWO, 10, RoundingMode.HALF_UP));
        return infos;
    }

    /** Fills each period at the annual rate and returns the amortized cost at the end. */
    private static BigDecimal carry(CostShareParamBean bean, List<CostShareInfo> infos, BigDecimal rate) {
        BigDecimal cost = bean.getInitCcbAmt();
        BigDecimal basisDays = BigDecimal.valueOf(bean.getBasisEnum().getDays());
        for (CostShareInfo info : infos) {
            BigDecimal eiInterestAmt = cost.multiply(rate).multiply(BigDecimal.valueOf(info.getDays()))
                    .divide(basisDays, bean.getAmtPrecision(), RoundingMode.HALF_UP);
            info.setEiInterestAmt(eiInterestAmt);
            info.setAmAmt(eiInterestAmt.subtract(info.getAiInterestAmt()));
            info.setYtm(rate);
            cost = cost.add(info.getAmAmt());
        }
        return cost;
    }

    /** Puts the target less the shares into the last row, so that the shares add up to the target. */
    public static void dealCurrencyTailDiff(List<CostShareInfo> infos, BigDecimal target, int amtPrecision) {
        if (infos.isEmpty()) {
            return;
        }
        BigDecimal diff = target.subtract(infos.stream().map(CostShareInfo::getAmAmt).reduce(BigDecimal.ZERO, BigDecimal::add));
        CostShareInfo last = infos.get(infos.size() - 1);
        last.setAmAmt(last.getAmAmt().add(diff));
        last.setEiInterestAmt(last.getEiInterestAmt().add(diff));
    }
}
