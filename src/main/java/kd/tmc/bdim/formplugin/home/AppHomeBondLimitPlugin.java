/*
 * Fills the two figures on an app home card with the total and available amounts of all audited,
 * enabled bdim_bond_limit records under the main organizations the user is authorized for in the
 * current app. Each amount is converted to the current organization's base currency, and the sums
 * are shown in units of ten thousand. refreshData runs after data binding and again on each
 * refresh click. Clicking either figure opens the full limit list in a new main tab.
 */
package kd.tmc.bdim.formplugin.home;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.bdim.common.helper.BondHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AppHomeBondLimitPlugin extends AbstractBasePlugIn {

    /**
     * number is passed to BondHelper.getRate together with each row's currency; totalamt and
     * availamt are the amounts summed.
     */
    private final static String BDIM_BOND_LIMIT_SET = "id,number,currency,totalamt,availamt";
    private final static BigDecimal TEN_THOUSAND = new BigDecimal("10000");


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The two label keys are registered as well, so clicking a figure reaches the list-opening
        // branch of click.
        this.addClickListeners("btn_refresh", "total", "available");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.refreshData();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        if ("btn_refresh".equals(key)) {
            this.refreshData();
            // The success notice appears even when refreshData returned early because no records
            // matched.
            this.getView().showSuccessNotification(ResManager.loadKDString("刷新成功。", "AppHomeBondLimitPlugin_1", "tmc-bdim-formplugin"));
        } else if ("total".equals(key) || "available".equals(key)) {
            // 打开额度列表窗口
            ListShowParameter fsp = new ListShowParameter();
            fsp.setBillFormId("bdim_bond_limit");
            fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(fsp);
        }
    }

    /**
     * 刷新
     */
    private void refreshData() {
        String appId = this.getView().getFormShowParameter().getAppId();
        QFilter qFilter = new QFilter("status", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("enable", QCP.equals, true)
                .and(TmcOrgDataHelper.getAuthMainOrgFilter(appId, "bdim_bond_limit"));

        try (DataSet dataSet = QueryServiceHelper.queryDataSet("bondlimithome", "bdim_bond_limit", BDIM_BOND_LIMIT_SET, qFilter.toArray(), null)) {
            // With no matching records both labels show zero, so none keeps an old total.
            if (dataSet.isEmpty()) {
                ((Label) this.getView().getControl("total")).setText("0.00");
                ((Label) this.getView().getControl("available")).setText("0.00");
                return;
            }

            // 查询当前组织信息和当前组织对应的本位币
            DynamicObject currentOrg = TmcOrgDataHelper.getCurrentOrg();
            DynamicObject standardCurrency = TmcBusinessBaseHelper.getBaseCurrency(currentOrg.getLong("id"));
            // Without a base currency no rate can be looked up, so the whole refresh stops with a
            // business error instead of showing partial sums.
            if (EmptyUtil.isEmpty(standardCurrency)) {
                throw new KDBizException(ResManager.loadKDString("当前组织未设置本位币。", "AppHomeBondLimitPlugin_0", "tmc-bdim-formplugin"));
            }
            BigDecimal sumTotal = BigDecimal.ZERO;
            BigDecimal sumAvailable = BigDecimal.ZERO;
            // Each row's amounts are multiplied by its rate and added. A null amount is skipped, so a
            // row can count toward one sum and not the other.
            for (Row row : dataSet) {
                Long currencyId = row.getLong("currency");
                String number = row.getString("number");
                BigDecimal rate = BondHelper.getRate(currencyId, standardCurrency, currentOrg, number);

                BigDecimal totalAmt = row.getBigDecimal("totalamt");
                BigDecimal availAmt = row.getBigDecimal("availamt");
                if (EmptyUtil.isNoEmpty(totalAmt)) {
                    sumTotal = sumTotal.add(totalAmt.multiply(rate));
                }
                if (EmptyUtil.isNoEmpty(availAmt)) {
                    sumAvailable = sumAvailable.add(availAmt.multiply(rate));
                }
            }
            // Truncates to two decimals in ten-thousands. For example, a sum of 123456789 becomes
            // 12345.67, because RoundingMode.DOWN drops the extra digits instead of rounding up.
            sumTotal = sumTotal.divide(TEN_THOUSAND, 2, RoundingMode.DOWN);
            sumAvailable = sumAvailable.divide(TEN_THOUSAND, 2, RoundingMode.DOWN);

            Label totalLabel = this.getView().getControl("total");
            totalLabel.setText(sumTotal.toString());

            Label availLabel = this.getView().getControl("available");
            availLabel.setText(sumAvailable.toString());
        }
    }
}
