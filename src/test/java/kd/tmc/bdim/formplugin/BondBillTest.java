/*
 * Tests the bond bill and loan contract forms and the bond list's operations against records from
 * Example.seed, which runs again before each test. On the forms they check that the generated rate
 * row follows the start rate and interest type, stays first, can't be deleted, and is tidied when
 * a stored bill is opened or copied. On the list they check that off-balance confirmation and cost
 * share refuse bad selections and act on good ones, and that the business-date filter keeps its
 * default. rates and openStored read rate rows and open a stored bill in a chosen status.
 */
package kd.tmc.bdim.formplugin;

import static kd.tmc.bdim.example.Example.date;
import static kd.tmc.bdim.example.Example.idOf;
import static kd.tmc.bdim.example.Example.open;
import static kd.tmc.bdim.example.Example.openList;
import static kd.tmc.bdim.example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bdim.example.Example;

class BondBillTest {

    /**
     * B001's id is looked up after each seed rather than fixed.
     */
    private long b001;

    @BeforeEach
    void seed() {
        Example.seed();
        b001 = idOf("cfm_loanbill_bond", "billno", "B001");
    }

    /** rate_year of each rate row, "g" marking a generated one. */
    private static List<String> rates(AbstractFormDataModel model) {
        // stripTrailingZeros makes 3.20 and 3.2 both print as "3.2". The "g" prefix lets one list
        // assert both the order and the origin of the rows.
        return model.getEntryEntity("rate_entry_t").stream()
                .map(row -> ("0".equals(row.getString("rate_source")) ? "g" : "") + row.getBigDecimal("rate_year").stripTrailingZeros().toPlainString())
                .collect(Collectors.toList());
    }

    static FormView openStored(String formId, Object id, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The pk id and the status together decide how a stored bill opens: EDIT opens it for
        // editing and ADDNEW opens a new copy of it.
        parameter.setPkId(id);
        parameter.setStatus(status);
        return FormView.open(parameter);
    }

    @Test
    void startRateChangesRebuildGeneratedRowAheadOfUserRows() {
        AbstractFormDataModel model = open("cfm_loanbill_bond").getModel();
        model.setValue("interesttype", "fixed");
        model.setValue("startintdate", date("2026-03-01"));
        model.setValue("startloanrate", 3);
        // The two user rows, at 4 and 5, follow the generated row. Changing the start rate to 3.2
        // then rewrites the generated row in place, still ahead of them.
        model.setValue("rate_year", 4, model.createNewEntryRow("rate_entry_t"));
        model.setValue("rate_year", 5, model.createNewEntryRow("rate_entry_t"));
        model.setValue("startloanrate", 3.2);
        assertEquals(Arrays.asList("g3.2", "4", "5"), rates(model));
        // The generated row's effective date is the start interest date.
        assertEquals(date("2026-03-01"), model.getValue("rate_effectivedate", 0));
        // A zero start rate removes only the generated row and keeps the user rows.
        model.setValue("startloanrate", 0);
        assertEquals(Arrays.asList("4", "5"), rates(model));
        // Switching to float empties the rate rows entirely, user rows included.
        model.setValue("interesttype", "float");
        assertEquals(Collections.emptyList(), rates(model));
    }

    @Test
    void contractSyncDrawEmptiesAndRebuildsEntries() {
        AbstractFormDataModel model = open("cfm_loancontract_bo").getModel();
        model.setValue("interesttype", "fixed");
        model.setValue("syncstartloanrate", 3);
        model.createNewEntryRow("condition_entry_t");
        // On the contract, turning issyncdraw off empties both the rate entry and the condition
        // entry.
        model.setValue("issyncdraw", false);
        assertEquals(0, model.getEntryRowCount("rate_entry_t") + model.getEntryRowCount("condition_entry_t"));
        // Turning it back on rebuilds the generated row from syncstartloanrate.
        model.setValue("issyncdraw", true);
        assertEquals(Arrays.asList("g3"), rates(model));
    }

    @Test
    void openingAndCopyingTidyTheGeneratedRow() {
        DynamicObject bond = save("cfm_loanbill_bond", "billno", "B009", "billstatus", "A");
        bond.getDynamicObjectCollection("rate_entry_t").addNew().set("rate_source", "0");
        bond.getDynamicObjectCollection("rate_entry_t").addNew().set("rate_year", new BigDecimal(4));
        SaveServiceHelper.save(new DynamicObject[]{bond});
        // The stored generated row has no rate, and it is dropped on opening for edit, leaving
        // only the user row at 4.
        assertEquals(Arrays.asList("4"), rates(openStored("cfm_loanbill_bond", bond.get("id"), OperationStatus.EDIT).getModel()));

        DynamicObject contract = save("cfm_loancontract_bo", "issyncdraw", true, "syncstartloanrate", 3, "startintdate", date("2026-05-01"));
        DynamicObject generated = contract.getDynamicObjectCollection("rate_entry_t").addNew();
        generated.set("rate_source", "0");
        generated.set("rate_effectivedate", date("2025-01-01"));
        SaveServiceHelper.save(new DynamicObject[]{contract});
        // The copy replaces the stored row's stale effective date with the contract's
        // startintdate, and its determine date gets the same value.
        AbstractFormDataModel copy = openStored("cfm_loancontract_bo", contract.get("id"), OperationStatus.ADDNEW).getModel();
        assertEquals(date("2026-05-01"), copy.getValue("rate_effectivedate", 0));
        assertEquals(date("2026-05-01"), copy.getValue("rate_determinedate", 0));
    }

    @Test
    void deleteEntryRateRefusesTheGeneratedRow() {
        FormView view = open("cfm_loanbill_bond");
        AbstractFormDataModel model = view.getModel();
        model.setValue("interesttype", "fixed");
        model.setValue("startloanrate", 3);
        model.createNewEntryRow("rate_entry_t");
        // This delete targets the generated row and is refused with the message below. Once row 1
        // is current, the blank user row is deleted instead.
        assertFalse(view.invokeOperation("deleteentryrate").isSuccess());
        assertEquals(Arrays.asList("自动生成的分录行不允许删除。"), view.getNotifications());
        model.setEntryCurrentRowIndex("rate_entry_t", 1);
        view.invokeOperation("deleteentryrate");
        assertEquals(Arrays.asList("g3"), rates(model));
    }

    @Test
    void absConfirmIsRefusedWithoutAnAuditedBondNotYetOffBalance() {
        ListView list = openList("cfm_loanbill_bond");
        // With nothing selected the operation fails without adding a notification, as the two
        // messages checked later show.
        assertFalse(list.invokeOperation("abscomfirm").isSuccess());
        list.select(idOf("cfm_loanbill_bond", "billno", "B003"));
        list.invokeOperation("abscomfirm");
        // A new audited bond that is already off balance is refused with the second message.
        list.select(save("cfm_loanbill_bond", "billstatus", "C", "isabs", true).getLong("id"));
        list.invokeOperation("abscomfirm");
        assertEquals(Arrays.asList("只能对已审核的发行单据进行出表操作。", "该债券资产已经出表。"), list.getNotifications());
        // None of the refusals opens a confirm form.
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    void absConfirmFlagsTheBondAndRefreshesTheList() {
        ListView list = openList("cfm_loanbill_bond");
        list.select(b001);
        list.invokeOperation("abscomfirm");
        FormView confirm = list.getShownForms().get(0);
        assertEquals(ShowType.Modal, confirm.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(b001, ((DynamicObject) confirm.getModel().getValue("bondbill")).getLong("id"));
        // The lower bound for absdate comes from B001's seeded date.
        assertEquals(date("2026-01-01"), confirm.<DateEdit>getControl("absdate").getMinDate());
        confirm.invokeOperation("comfirm");
        assertEquals(Arrays.asList("出表日期不能为空。"), confirm.getNotifications());
        // A missing date leaves the form open for the user to correct.
        assertFalse(confirm.isClosed());
        confirm.getModel().setValue("absdate", date("2026-06-30"));
        confirm.invokeOperation("comfirm");
        assertTrue(confirm.isClosed());
        // The list row shows the new isabs and absdate without reopening the list.
        DynamicObject row = list.getRows()[0];
        assertTrue(row.getBoolean("isabs"));
        assertEquals(date("2026-06-30"), row.getDate("absdate"));
    }

    @Test
    void costShareTakesOneBondAndPushesIt() {
        ListView list = openList("cfm_loanbill_bond");
        // Selecting two bonds is refused, because cost share works on one bill at a time.
        list.select(b001, idOf("cfm_loanbill_bond", "billno", "B002"));
        list.invokeOperation("costshare");
        assertEquals(Arrays.asList("不支持批量操作，请重新选择数据。"), list.getNotifications());
        assertTrue(list.getShownForms().isEmpty());
        list.select(b001);
        assertTrue(list.invokeOperation("costshare").isSuccess());
        FormView costShare = list.getShownForms().get(0);
        assertEquals("bdim_costshare", costShare.getFormShowParameter().getFormId());
        // The pushed bill carries the bond's id as sourcebillid.
        assertEquals(b001, costShare.getModel().getValue("sourcebillid"));
    }

    @Test
    void bizdateFilterKeepsItsDefaultOnAPlainList() {
        CommonFilterColumn bizdate = (CommonFilterColumn) openList("cfm_loanbill_bond").getFilterColumns().get(0);
        // A plain list defaults bizdate to "thisyear", while the list opened from the type chart
        // has an empty default.
        assertEquals("thisyear", bizdate.getDefaultValues()[0]);
    }
}
