/*
 * Draws a bar chart of drawn amounts on audited bond loan bills whose settle status is not addnew
 * and that belong to authorized main organizations. Amounts are grouped by financing product name
 * and converted to the current organization's base currency. refreshData computes the grouped sums
 * and stores them as JSON in the page cache under bondtypestatistics. drawChart in the parent
 * class then calls getXValue and getSeriesValue, which read that cache entry back, so refreshData
 * must run before every drawChart. Clicking a bar opens the bond bill list for the clicked
 * product.
 */
package kd.tmc.bdim.formplugin.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Series;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.bdim.common.helper.BondHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.chart.AbstractLineChartEdit;

public class AppHomeBondTypePlugin extends AbstractLineChartEdit {

    /**
     * finproduct.name is the grouping key and drawamount is the summed value; billno and currency
     * feed the rate lookup.
     */
    private final static String BOND_BILL_SET = "billno,finproduct.name,drawamount,currency";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册控件的click事件
        this.addClickListeners("btn_refresh", "histogramchartap");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.refreshData();
        super.drawChart();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("btn_refresh".equals(key)) {
            this.refreshData();
            super.drawChart();
            this.getView().showSuccessNotification(ResManager.loadKDString("刷新成功。", "AppHomeBondLimitPlugin_1", "tmc-bdim-formplugin"));
        } else if ("histogramchartap".equals(key)) {
            ChartClickEvent chartClickEvent = (ChartClickEvent)evt;
            // Only a click that carries a category name opens the list.
            if (StringUtils.isNotBlank(chartClickEvent.getName())) {
                // Repeats the status, loan type and settle status conditions of queryBizData and
                // adds the clicked product name.
                QFilter qFilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                        .and("loantype", QCP.equals, "bond")
                        .and("settlestatus", QCP.not_equals, "addnew")
                        .and("finproduct.name", QCP.equals, chartClickEvent.getName());

                // 打开列表窗口
                ListShowParameter fsp = new ListShowParameter();
                fsp.setBillFormId("cfm_loanbill_bond");
                fsp.getListFilterParameter().getQFilters().add(qFilter);
                fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(fsp);
            }
        }
    }

    @Override
    protected String getXTitleName() {
        // Empty titles leave both axes unlabeled.
        return "";
    }

    @Override
    protected String getYTitleName() {
        return "";
    }

    @Override
    protected String getChartCtlName() {
        return "histogramchartap";
    }

    @Override
    protected String[] getXValue() {
        String resultDataStr = this.getPageCache().get("bondtypestatistics");
        // The cached list is already in ascending order of amount, so categories appear in that
        // order. getSeriesValue reads the same list in the same order, which keeps each label
        // paired with its bar.
        List<Map.Entry<String, BigDecimal>> entryList = JSON.parseObject(resultDataStr, new TypeReference<List<Map.Entry<String, BigDecimal>>>(){});
        return entryList.stream().map(Map.Entry::getKey).collect(Collectors.toList()).toArray(new String[entryList.size()]);
    }

    @Override
    protected List<Object> getSeriesValue() {
        String resultDataStr = this.getPageCache().get("bondtypestatistics");
        List<Map.Entry<String, BigDecimal>> entryList = JSON.parseObject(resultDataStr, new TypeReference<List<Map.Entry<String, BigDecimal>>>(){});
        List<Number> yValue = entryList.stream().map(Map.Entry::getValue).collect(Collectors.toList());
        List<Object> seriesValue = new ArrayList<>(1);
        // The parent takes one entry per series, and this chart has a single series holding all
        // product sums.
        seriesValue.add(yValue);
        return seriesValue;
    }

    @Override
    protected void initSeriesStyle(int index, Chart chart, Series series, String color) {
        super.initSeriesStyle(index, chart, series, color);
        BarSeries barSeries = (BarSeries)series;
        Label label = barSeries.getLabel();
        label.setShow(Boolean.TRUE);
        barSeries.setLabel(label);
        // Bars show their value labels and use one fixed color.
        barSeries.setItemColor("#40A9FF");
    }

    private void refreshData() {
        List<Map.Entry<String, BigDecimal>> resultData = this.queryBizData();
        String resultDataStr = JSON.toJSONString(resultData);
        this.getPageCache().put("bondtypestatistics", resultDataStr);
    }

    private List<Map.Entry<String, BigDecimal>> queryBizData() {
        // An empty list is returned when no bills match or the base currency is missing, and
        // refreshData still caches it.
        List<Map.Entry<String, BigDecimal>> result = new ArrayList<>(10);
        Map<String, BigDecimal> finProductMap = new HashMap<>();
        // 查询组织
        String appId = this.getView().getFormShowParameter().getAppId();
        QFilter qFilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue())
                .and("loantype", QCP.equals, "bond")
                .and("settlestatus", QCP.not_equals, "addnew")
                .and(TmcOrgDataHelper.getAuthMainOrgFilter(appId, "cfm_loanbill_bond"));
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("bondtypestatistics", "cfm_loanbill_bond", BOND_BILL_SET, qFilter.toArray(), null)) {
            if (dataSet.isEmpty()) {
                return result;
            }
            Iterator<Row> iterator = dataSet.iterator();

            // 查询当前组织信息和当前组织对应的本位币
            DynamicObject currentOrg = TmcOrgDataHelper.getCurrentOrg();
            DynamicObject standardCurrency = TmcBusinessBaseHelper.getBaseCurrency(currentOrg.getLong("id"));
            // Unlike the limit card, a missing base currency here only shows a tip and yields an empty
            // result instead of throwing.
            if (EmptyUtil.isEmpty(standardCurrency)) {
                this.getView().showTipNotification(ResManager.loadKDString("当前组织未设置本位币。", "AppHomeBondLimitPlugin_0", "tmc-bdim-formplugin"));
                return result;
            }

            while (iterator.hasNext()) {
                Row row = iterator.next();
                // 获取币别的汇率
                Long currencyId = row.getLong("currency");
                String number = row.getString("billno");
                BigDecimal rate = BondHelper.getRate(currencyId, standardCurrency, currentOrg, number);

                // 分组，累加
                String finProductName = row.getString("finproduct.name");
                // Bills without a product name are left out of every group.
                if (EmptyUtil.isEmpty(finProductName)) {
                    continue;
                }
                // The first bill of a product starts its sum at zero.
                if (!finProductMap.containsKey(finProductName)) {
                    finProductMap.put(finProductName, BigDecimal.ZERO);
                }
                BigDecimal sumDrawAmount = finProductMap.get(finProductName);
                BigDecimal drawAmount = row.getBigDecimal("drawamount");
                if (EmptyUtil.isNoEmpty(drawAmount)) {
                    // The running sum is truncated to two decimals after every addition. For example,
                    // 1000 × 0.1234567 = 123.4567 is added as 123.45, so the truncation can add up
                    // over many bills.
                    sumDrawAmount = sumDrawAmount.add(drawAmount.multiply(rate)).setScale(2, RoundingMode.DOWN);
                }
                finProductMap.put(finProductName, sumDrawAmount);
            }
        }

        // 排序-取出前10条
        List<Map.Entry<String, BigDecimal>> entryList = new ArrayList<>(finProductMap.entrySet());
        // Ten or fewer products are all kept and sorted ascending by amount.
        if (entryList.size() <= 10) {
            entryList.sort(Map.Entry.comparingByValue());
            return entryList;
        }
        // 冒泡排序，倒数10个数取最大值,直到10条都取到最大值
        for (int i = 0; i < 10; i++) {
            // Each pass walks from the end toward the front and swaps a strictly larger value
            // forward. After pass i, position i holds the (i+1)-th largest amount, so ten passes
            // fix the top ten in descending order. Equal amounts are never swapped.
            for (int j = entryList.size() - 1; j >= 1; j--) {
                if (entryList.get(j).getValue().compareTo(entryList.get(j - 1).getValue()) > 0) {
                    Map.Entry<String, BigDecimal> temp = entryList.get(j - 1);
                    entryList.set(j - 1, entryList.get(j));
                    entryList.set(j, temp);
                }
            }
        }
        // Keeps the ten largest and then reverses them, so both paths return ascending order and
        // the largest bar comes last. For example, descending 9, 7, 5 becomes 5, 7, 9.
        result = entryList.stream().limit(10).collect(Collectors.toList());
        // 反转
        Collections.reverse(result);
        return result;
    }
}
