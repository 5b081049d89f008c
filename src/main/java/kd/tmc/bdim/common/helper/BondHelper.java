/*
 * Exchange rates for the home cards: the rate that converts an amount in one currency into the
 * current org's base currency, from the latest rate of the org's exchange rate table.
 */
package kd.tmc.bdim.common.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BondHelper {

    /**
     * 1 for the base currency itself, else the rate effective latest on or before today; number
     * names the record in the error raised when there is none.
     */
    public static BigDecimal getRate(Long currencyId, DynamicObject standardCurrency, DynamicObject org, String number) {
        if (currencyId.equals(standardCurrency.getLong("id"))) {
            return BigDecimal.ONE;
        }
        QFilter qFilter = new QFilter("exratetable", QCP.equals, org.getDynamicObject("exratetable").getLong("id"))
                .and("cur", QCP.equals, currencyId)
                .and("orgcur", QCP.equals, standardCurrency.getLong("id"));
        Date today = new Date();
        Row latest = null;
        try (DataSet rates = QueryServiceHelper.queryDataSet("bondrate", "bd_exrate", "excval,effectdate", qFilter.toArray(), null)) {
            for (Row row : rates) {
                Date effectDate = row.getDate("effectdate");
                if (!effectDate.after(today) && (latest == null || effectDate.after(latest.getDate("effectdate")))) {
                    latest = row;
                }
            }
        }
        if (latest == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("%s：未找到有效的汇率。", "BondHelper_0", "tmc-bdim-common"), number));
        }
        return latest.getBigDecimal("excval");
    }
}
