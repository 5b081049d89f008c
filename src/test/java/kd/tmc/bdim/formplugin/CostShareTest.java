/*
 * Tests the cost share bill. Pushed from one selected bond on the list, it builds a periodic
 * interest schedule from the bond, shares the fee across the periods and accrues effective
 * interest at irr on the amortized cost. push opens the list, selects a bond and returns the first
 * form shown; sum and accrual recompute expected totals from the rows. The tests cover rebuilding
 * when the frequency changes with locked rows kept, a float bond's rate, errors shown as tips,
 * manual adjustments and their clearing, and a saved bill going through audit and unaudit.
 */
package kd.tmc.bdim.formplugin;

import static kd.tmc.bdim.example.Example.date;
import static kd.tmc.bdim.example.Example.idOf;
import static kd.tmc.bdim.example.Example.openList;
import static kd.tmc.bdim.example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bdim.example.Example;

class CostShareTest {

    @BeforeEach
    void seed() {
        Example.seed();
    }

    /** The cost share bill pushed from the bond list for one bond. */
    private static FormView push(long bondId) {
        ListView list = openList("cfm_loanbill_bond");
        list.select(bondId);
        list.invokeOperation("costshare");
        return list.getShownForms().get(0);
    }

    private static DynamicObject b001() {
        // B001 is loaded fresh so that org and currency come back as records that can be set on a
        // new bill.
        return BusinessDataServiceHelper.loadSingle(idOf("cfm_loanbill_bond", "billno", "B001"), "cfm_loanbill_bond");
    }

    private static FormView pushB001() {
        return push(b001().getLong("id"));
    }

    private static BigDecimal sum(AbstractFormDataModel model, String field, boolean locked) {
        // The locked flag splits the rows: locked rows are kept on a rebuild, while unlocked ones
        // receive the shares computed again.
        return model.getEntryEntity("entryentity").stream().filter(row -> row.getBoolean("e_islock") == locked)
                .map(row -> row.getBigDecimal(field)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** Effective interest on the amortized cost at the irr for the days. */
    private static BigDecimal accrual(AbstractFormDataModel model, BigDecimal cost, int days) {
        // irr is held as a percentage, so movePointLeft(2) turns it into a fraction, and the
        // result is rounded HALF_UP to 2 places over 365 days. For example, 985000 × irr / 100 ×
        // 31 / 365.
        return cost.multiply(((BigDecimal) model.getValue("irr")).movePointLeft(2)).multiply(new BigDecimal(days))
                .divide(new BigDecimal(365), 2, RoundingMode.HALF_UP);
    }

    @Test
    void pushedBillBuildsTheInterestSchedule() {
        FormView view = pushB001();
        AbstractFormDataModel model = view.getModel();
        assertEquals(0, new BigDecimal(15000).compareTo((BigDecimal) model.getValue("feeamount")), "5000 fee + 10000 discount");
        assertEquals(date("2026-01-01"), model.getValue("bizdate"));
        assertEquals("act_365", model.getValue("basis"));
        assertEquals(12, model.getEntryRowCount("entryentity"));
        assertEquals("2026-01-01-2026-02-01", model.getValue("e_period", 0));
        // assertEquals on BigDecimal compares scale too, so the value must be exactly 2972.60,
        // that is 2972.6027 rounded to 2 places.
        assertEquals(new BigDecimal("2972.60"), model.getValue("e_payinterest", 0), "1000000 x 3.5% x 31 / 365");
        assertEquals(0, sum(model, "e_shareamount", false).compareTo((BigDecimal) model.getValue("feeamount")));
        // Without adjustments, the actual amount of every unlocked row equals its share.
        assertEquals(sum(model, "e_shareamount", false), sum(model, "e_actualamount", false));
        // The first amortized cost is 1000000 less the 15000 fee, which gives 985000.
        assertEquals(accrual(model, new BigDecimal(985000), 31), model.getValue("e_accrualinterest", 0), "on the initial amortized cost");
        // Building the schedule on push does not count as a change to the data.
        assertFalse(model.getDataChanged());
        assertEquals(Collections.singletonList("计算完成。"), view.getNotifications());
    }

    @Test
    void billBoundWithoutExpiryRunsToTheBondsExpiry() {
        DynamicObject b001 = b001();
        AbstractFormDataModel model = Example.open("bdim_costshare").getModel();
        model.setValue("company", b001.get("org"));
        model.setValue("currency", b001.get("currency"));
        model.setValue("sourcebillid", b001.get("id"));
        model.setValue("sharefrequency", "quarter");
        // A bill filled in by hand with no expiry takes the expiry from the bond named by
        // sourcebillid.
        assertEquals(date("2027-01-01"), model.getValue("expiredate"));
        // Quarterly over one year gives 4 periods.
        assertEquals(4, model.getEntryRowCount("entryentity"));
    }

    @Test
    void straightSharesFollowTheDays() {
        FormView view = pushB001();
        AbstractFormDataModel model = view.getModel();
        model.setValue("freesharetype", "straight");
        view.invokeOperation("calculation");
        // The second period has 28 days, and 15000 × 28 / 365 = 1150.684 rounds to 1150.68.
        assertEquals(new BigDecimal("1150.68"), model.getValue("e_shareamount", 1), "15000 x 28 / 365");
        // Even after rounding each row, the straight shares total exactly 15000.
        assertEquals(0, sum(model, "e_shareamount", false).compareTo(new BigDecimal(15000)));
    }

    @Test
    void rebuildingKeepsLockedRowsAndSharesTheRest() {
        AbstractFormDataModel model = pushB001().getModel();
        for (int row = 0; row < 3; row++) {
            model.setValue("e_islock", true, row);
        }
        model.setValue("sharefrequency", "quarter");
        // Three locked monthly rows cover the first quarter, and the remaining nine months make
        // three quarters, so there are 6 rows.
        assertEquals(6, model.getEntryRowCount("entryentity"));
        assertEquals(date("2026-04-01"), model.getValue("e_startdate", 3));
        // The amortized cost for the first new row is 985000 plus the shares already locked,
        // accrued over the quarter's 91 days.
        assertEquals(accrual(model, sum(model, "e_shareamount", true).add(new BigDecimal(985000)), 91), model.getValue("e_accrualinterest", 3));
        assertEquals(0, sum(model, "e_shareamount", false).add(sum(model, "e_shareamount", true)).compareTo(new BigDecimal(15000)));
    }

    @Test
    void floatBondTakesTheFirstAdjustmentRate() {
        DynamicObject b001 = b001();
        // With 365000 at act_365, a day's interest at 5% is exactly 50.
        DynamicObject floatBond = save("cfm_loanbill_bond", "org", b001.get("org"), "currency", b001.get("currency"),
                "publishprice", 100, "ticketamt", 100, "drawamount", 365000, "loanrate", 1, "interesttype", "float", "basis", "act_365",
                "startintdate", date("2026-01-01"), "expiredate", date("2026-07-01"));
        floatBond.getDynamicObjectCollection("rateadjust_entry").addNew().set("ra_yearrate", new BigDecimal(5));
        // The second adjustment row, at 9, is ignored.
        floatBond.getDynamicObjectCollection("rateadjust_entry").addNew().set("ra_yearrate", new BigDecimal(9));
        SaveServiceHelper.save(new DynamicObject[]{floatBond});
        AbstractFormDataModel model = push(floatBond.getLong("id")).getModel();
        assertEquals(0, new BigDecimal(5).compareTo((BigDecimal) model.getValue("loanrate")));
        // At 50 a day over 31 days the interest is 1550.00.
        assertEquals(new BigDecimal("1550.00"), model.getValue("e_payinterest", 0), "365000 x 5% x 31 / 365");
    }

    @Test
    void errorsShowAsTipsAndLeaveTheRows() {
        DynamicObject b001 = b001();
        DynamicObject noBasis = save("cfm_loanbill_bond", "org", b001.get("org"), "currency", b001.get("currency"),
                "publishprice", 100, "ticketamt", 100, "drawamount", 1000, "loanrate", 3, "interesttype", "fixed",
                "startintdate", date("2026-01-01"), "expiredate", date("2027-01-01"));
        FormView noBasisView = push(noBasis.getLong("id"));
        assertEquals(Collections.singletonList("计息基准不能为空。"), noBasisView.getNotifications());
        // The error leaves no rows, because the bill had none before the failed build.
        assertEquals(0, noBasisView.getModel().getEntryRowCount("entryentity"));

        FormView view = pushB001();
        view.getModel().setValue("sharefrequency", "week");
        // An unsupported frequency adds a tip after the earlier completion notice and keeps the 12
        // monthly rows.
        assertEquals(Arrays.asList("计算完成。", "不支持的分摊频率。"), view.getNotifications());
        assertEquals(12, view.getModel().getEntryRowCount("entryentity"));
    }

    @Test
    void adjustmentsSetActualAmountsAndClearOnConfirm() {
        FormView view = pushB001();
        AbstractFormDataModel model = view.getModel();
        view.click("clearlab");
        // With nothing adjusted, clearing only informs the user and asks no confirmation. The
        // notice is at index 1 because the completion notice comes first.
        assertEquals("未进行摊销调整。", view.getNotifications().get(1));
        model.setEntryCurrentRowIndex("entryentity", 2);
        model.setValue("e_adjustmentamount", 10, 2);
        BigDecimal share = (BigDecimal) model.getValue("e_shareamount", 2);
        // An adjustment adds to the row's share to give its actual amount.
        assertEquals(share.add(BigDecimal.TEN), model.getValue("e_actualamount", 2));
        model.setValue("shareamount", 100);
        model.setValue("adjustmentamount", -5);
        // The header amounts follow the same rule: 100 + (−5) = 95.
        assertEquals(new BigDecimal(95), model.getValue("actualamount"));

        view.click("clearlab");
        assertEquals("将清空所有的摊销调整。", view.getConfirmMessage());
        view.answer(MessageBoxResult.No);
        // Answering No leaves the adjustments in place.
        assertEquals(0, BigDecimal.TEN.compareTo((BigDecimal) model.getValue("e_adjustmentamount", 2)));
        model.setValue("e_islock", true, 3);
        model.setEntryCurrentRowIndex("entryentity", 3);
        model.setValue("e_adjustmentamount", 1, 3);
        view.click("clearlab");
        view.answer(MessageBoxResult.Yes);
        // Answering Yes clears adjustments on unlocked rows only and puts each actual amount back
        // to its share.
        assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) model.getValue("e_adjustmentamount", 3)), "locked rows keep theirs");
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) model.getValue("e_adjustmentamount", 2)));
        assertEquals(share, model.getValue("e_actualamount", 2));
    }

    @Test
    void savedBillIsNotRebuiltAndAuditOperationsFollowUp() {
        FormView view = pushB001();
        AbstractFormDataModel model = view.getModel();
        view.invokeOperation("save");
        FormView opened = BondBillTest.openStored("bdim_costshare", model.getValue("id"), OperationStatus.EDIT);
        assertTrue(opened.getNotifications().isEmpty());
        // Opening the saved bill shows no notifications and keeps its 12 rows, so it was not built
        // again.
        assertEquals(12, opened.getModel().getEntryRowCount("entryentity"));

        opened.getModel().setValue("irr", 7);
        opened.invokeOperation("audit");
        // Auditing copies the current irr into hirr.
        assertEquals(0, new BigDecimal(7).compareTo((BigDecimal) opened.getModel().getValue("hirr")));
        opened.getModel().setValue("irr", 8);
        opened.invokeOperation("unaudit");
        // Unaudit puts the bill back to status A, and the irr set after the audit is no longer a
        // pending change.
        assertEquals("A", opened.getModel().getValue("billstatus"));
        assertFalse(opened.getModel().getDataChanged(), "refresh reloaded the bill");
    }
}
