/*
 * Keeps the interest rate entry rate_entry_t in step with its header fields on the
 * cfm_loanbill_bond form and the cfm_loancontract_bo form. Rows whose rate_source is "0" are
 * generated here from the start rate and start interest date, and all other rows are the user's. A
 * change to the interest type, start rate, start date or sync flag regenerates or drops the
 * generated row. Loading and copying tidy that row, and deleting it by hand is refused. The start
 * rate is read from startloanrate on cfm_loanbill_bond and from syncstartloanrate otherwise.
 */
package kd.tmc.bdim.formplugin.bond;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit;

public class BondSpecialTermsEdit extends AbstractTmcBillEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after every data binding, so stale generated rows are removed each time the bill is
        // shown.
        rateEntryInit();
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // A copy carries the generated row over, and only its dates are refreshed, only on the
        // cfm_loancontract_bo form.
        planRateEntryInit();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "interesttype":
            case "startloanrate":
            case "startintdate":
            case "syncstartloanrate":
                // All four fields feed the generated row, so a change to any of them rebuilds it.
                interestTypeChanged();
                break;
            case "issyncdraw":
                syncDrawChanged();
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "deleteentryrate":
                doDeleteentryrate(args);
                break;
            default:
                break;
        }
    }

    private void syncDrawChanged() {
        // Unchecking sync clears the rate entry and the three condition entries, while checking it
        // regenerates the rate row exactly as an interest type change does.
        if (!(Boolean) getModel().getValue("issyncdraw")) {
            getModel().deleteEntryData("rate_entry_t");
            getModel().deleteEntryData("condition_entry_t");
            getModel().deleteEntryData("condition_entry_s");
            getModel().deleteEntryData("condition_entry_b");
            return;
        }
        interestTypeChanged();
    }

    private void interestTypeChanged() {
        String interestType = (String) getModel().getValue("interesttype");
        // A non-fixed interest type keeps no rate rows at all, whether generated or entered by the
        // user.
        if (!InterestTypeEnum.isFixed(interestType)) {
            getModel().deleteEntryData("rate_entry_t");
            return;
        }
        String entityId = this.getView().getFormShowParameter().getFormId();
        Object startRate = getModel().getValue("cfm_loanbill_bond".equals(entityId) ? "startloanrate" : "syncstartloanrate");
        Object startIntDate = getModel().getValue("startintdate");
        DynamicObjectCollection entryEntitys = getModel().getEntryEntity("rate_entry_t");
        // Generated rows are removed first, so the user's rows stay in entryEntitys and the cache
        // and view show them even when no new row follows.
        entryEntitys.removeIf(o -> "0".equals(o.getString("rate_source")));
        getModel().updateEntryCache(entryEntitys);
        this.getView().updateView("rate_entry_t");
        // Without a start rate the entry ends here, holding only the user's rows.
        if (!(InterestTypeEnum.isFixed(interestType)) || EmptyUtil.isEmpty(startRate)) {
            return;
        }
        // The entry is emptied so that the new generated row becomes row 0, and the user rows from
        // userRows (deleteEntryData empties entryEntitys) are then appended after it. Example: user
        // rows A and B plus a generated G become G', A, B, where G' carries the current start date
        // and rate.
        List<DynamicObject> userRows = new ArrayList<>(entryEntitys);
        getModel().deleteEntryData("rate_entry_t");
        int newEntryRow = getModel().createNewEntryRow("rate_entry_t");
        getModel().setValue("rate_effectivedate", startIntDate, newEntryRow);
        getModel().setValue("rate_determinedate", startIntDate, newEntryRow);
        getModel().setValue("rate_year", startRate, newEntryRow);
        // The "0" marker is what the removal filters and the delete guard look for.
        getModel().setValue("rate_source", "0", newEntryRow);
        DynamicObjectCollection entryNewEntitys = getModel().getEntryEntity("rate_entry_t");
        entryNewEntitys.addAll(userRows);
        getModel().updateEntryCache(entryNewEntitys);
        this.getView().updateView("rate_entry_t");

    }

    /**
     * 分录利率初始维护
     */
    private void rateEntryInit() {
        if (!"cfm_loanbill_bond".equals(this.getView().getFormShowParameter().getFormId())) {
            return;
        }
        // 保存状态 && 初始利率为空时，分录清除生成行
        if (BillStatusEnum.isSave((String) getModel().getValue("billstatus"))
                && !EmptyUtil.isNoEmpty(getModel().getValue("startloanrate"))) {
            DynamicObjectCollection entryEntitys = getModel().getEntryEntity("rate_entry_t");
            entryEntitys.removeIf(o -> "0".equals(o.getString("rate_source")));
            getModel().updateEntryCache(entryEntitys);
            this.getView().updateView("rate_entry_t");
            return;
        }
    }

    private void doDeleteentryrate(BeforeDoOperationEventArgs args) {
        // Only the focused row is checked, and the delete is cancelled before it runs when that
        // row was generated.
        int currentRowIndex = getModel().getEntryCurrentRowIndex("rate_entry_t");
        if ("0".equals(getModel().getValue("rate_source", currentRowIndex))) {
            args.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("自动生成的分录行不允许删除。", "BondSpecialTermsEdit_0", "tmc-bdim-formplugin", new Object[0]));
        }
    }

    /**
     * 分录利率初始维护
     */
    private void planRateEntryInit() {
        if (!"cfm_loancontract_bo".equals(this.getView().getFormShowParameter().getFormId())) {
            return;
        }
        boolean isSyncDraw = (Boolean) getModel().getValue("issyncdraw");
        Date startIntdate = (Date) getModel().getValue("startintdate");
        BigDecimal startRate = (BigDecimal) getModel().getValue("syncstartloanrate");
        // There is nothing to adjust unless sync is on and both the start date and start rate are
        // set.
        if (!isSyncDraw || EmptyUtil.isEmpty(startIntdate) || EmptyUtil.isEmpty(startRate)) {
            return;
        }
        DynamicObjectCollection entryEntitys = getModel().getEntryEntity("rate_entry_t");
        // Only the first generated row is updated, and its rate is kept as copied.
        DynamicObject entry = entryEntitys.stream()
                .filter(o -> "0".equals(o.getString("rate_source")))
                .findFirst().orElse(null);
        if (EmptyUtil.isEmpty(entry)) {
            return;
        }
        entry.set("rate_effectivedate", startIntdate);
        entry.set("rate_determinedate", startIntdate);
        getModel().updateEntryCache(entryEntitys);
        this.getView().updateView("rate_entry_t");
    }
 
}
