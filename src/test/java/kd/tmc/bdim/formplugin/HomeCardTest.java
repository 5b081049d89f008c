/*
 * Tests the two home cards. The limit card totals audited, enabled bond limits of the authorized
 * orgs in units of 10k of the base currency. The type chart groups audited bonds by finance
 * product in base currency. Both convert through the org's exchange rate table using the latest
 * effective rate. The tests check totals, refresh, drill-down into lists, and the tips shown when
 * a rate or the base currency is missing.
 */
package kd.tmc.bdim.formplugin;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static kd.tmc.bdim.example.Example.date;
import static kd.tmc.bdim.example.Example.idOf;
import static kd.tmc.bdim.example.Example.open;
import static kd.tmc.bdim.example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.bdim.example.Example;

class HomeCardTest {

    /**
     * The signed-in org is loaded so that its base currency and rate table can be reused when
     * saving records.
     */
    private DynamicObject org;

    @BeforeEach
    void seed() {
        Example.seed();
        org = BusinessDataServiceHelper.loadSingle(RequestContext.get().getOrgId(), "bos_org");
    }

    @Test
    void limitCardSumsAuditedEnabledLimitsOfTheUsersOrgs() {
        FormView card = open("bdim_bond_limit_statistics");
        assertEquals("5710.00", card.<Label>getControl("total").getText(), "50000000 + 1000000 x 7.1, today's USD rate");
        // The available amount is (20000000 + 500000 × 7.1) / 10000 = 2355.00.
        assertEquals("2355.00", card.<Label>getControl("available").getText());
        save("bdim_bond_limit", "number", "L005", "org", org, "currency", org.get("basecurrency"), "status", "C",
                "enable", true, "totalamt", 123456789, "availamt", 0);
        card.click("btn_refresh");
        // The new total is (57100000 + 123456789) / 10000 = 18055.6789, shown as 18055.67, so the
        // card cuts the figure rather than rounding it.
        assertEquals("18055.67", card.<Label>getControl("total").getText());
        assertEquals(singletonList("刷新成功。"), card.getNotifications());
        card.click("total");
        ListShowParameter shown = (ListShowParameter) card.getShownForms().get(0).getFormShowParameter();
        assertEquals("bdim_bond_limit", shown.getBillFormId());
        // Clicking the total opens the limit list in a new main tab.
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }

    @Test
    void cardsReportMissingRatesAndBaseCurrency() {
        RequestContext.get().setAuthOrgIds(Collections.emptyList());
        // With no authorized orgs nothing is summed, and the card shows 0.00.
        assertEquals("0.00", open("bdim_bond_limit_statistics").<Label>getControl("total").getText());
        RequestContext.get().setAuthOrgIds(singletonList(org.getLong("id")));
        save("bdim_bond_limit", "number", "L009", "org", org, "currency", save("bd_currency", "number", "EUR"),
                "status", "C", "enable", true, "totalamt", 1);
        // EUR has no rate, so the tip names the limit by its number.
        assertEquals(singletonList("L009：未找到有效的汇率。"), open("bdim_bond_limit_statistics").getNotifications());
        RequestContext.get().setOrgId(save("bos_org", "name", "无本位币").getLong("id"));
        assertEquals(singletonList("当前组织未设置本位币。"), open("bdim_bond_limit_statistics").getNotifications());
        FormView chartCard = open("bdim_bond_type_statistics");
        assertEquals(singletonList("当前组织未设置本位币。"), chartCard.getNotifications());
        // Without a base currency the chart is left with no categories.
        assertEquals(0, chartCard.<Chart>getControl("histogramchartap").getCategories().length);
    }

    @Test
    void typeChartShowsAuditedBondsByProductAndOpensThem() {
        FormView card = open("bdim_bond_type_statistics");
        Chart chart = card.getControl("histogramchartap");
        // Categories run from the smallest amount up, so 710000 comes before 1000000.
        assertEquals(asList("中期票据", "公司债"), asList(chart.getCategories()));
        BarSeries bars = (BarSeries) chart.getSeries().get(0);
        assertEquals(asList(new BigDecimal("710000.00"), new BigDecimal("1000000.00")), bars.getData());
        assertTrue(bars.getLabel().getShow());
        assertEquals("#40A9FF", bars.getItemColor());
        card.click("btn_refresh");
        assertEquals(singletonList("刷新成功。"), card.getNotifications());
        card.clickChart("histogramchartap", "公司债");
        ListView list = (ListView) card.getShownForms().get(0);
        assertEquals(1, list.getRows().length);
        assertEquals(idOf("cfm_loanbill_bond", "billno", "B001"), list.getRows()[0].getLong("id"));
        // Clicking a bar lists only that product's audited bonds. The list's bizdate filter has an
        // empty default here, unlike a plain list.
        assertEquals("", ((CommonFilterColumn) list.getFilterColumns().get(0)).getDefaultValues()[0]);
    }

    @Test
    void typeChartKeepsTheTenLargestAndTruncatesEachAddition() {
        for (int i = 1; i <= 11; i++) {
            // P1 to P11 each get i × 100000 + 1, which places them among the seeded products.
            save("cfm_loanbill_bond", "org", org, "currency", org.get("basecurrency"), "billstatus", "C", "loantype", "bond",
                    "finproduct", save("cfm_finproduct", "name", "P" + i), "drawamount", i * 100000 + 1);
        }
        DynamicObject jpy = save("bd_currency", "number", "JPY");
        // A rate with 7 places makes the truncation on each addition visible.
        save("bd_exrate", "exratetable", org.get("exratetable"), "cur", jpy, "orgcur", org.get("basecurrency"),
                "excval", 0.1234567, "effectdate", date("2026-01-01"));
        DynamicObject j = save("cfm_finproduct", "name", "J");
        for (int i = 0; i < 2; i++) {
            // Each J bond converts to 10001000 × 0.1234567 = 1234690.4567, which is cut to
            // 1234690.45. Two of them total 2469380.90, where rounding would give 2469380.91.
            save("cfm_loanbill_bond", "org", org, "currency", jpy, "billstatus", "C", "loantype", "bond", "finproduct", j, "drawamount", 10001000);
        }
        // A bond without a finance product adds no category.
        save("cfm_loanbill_bond", "org", org, "currency", jpy, "billstatus", "C", "loantype", "bond", "drawamount", 99999999);
        Chart chart = open("bdim_bond_type_statistics").getControl("histogramchartap");
        // Of the 14 products, the ten largest are kept, so P1 to P4 drop out. The rest are ordered
        // by amount, with J largest.
        assertEquals(asList("P5", "P6", "P7", "中期票据", "P8", "P9", "公司债", "P10", "P11", "J"), asList(chart.getCategories()));
        assertEquals(new BigDecimal("2469380.90"), chart.getSeries().get(0).getData().get(9), "2 x 1234690.4567, each cut to 2 places");
    }
}
