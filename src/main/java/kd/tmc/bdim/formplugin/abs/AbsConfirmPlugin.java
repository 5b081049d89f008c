/*
 * Records that a bond issuance bill has been moved off the balance sheet, through a modal
 * confirmation form. On creation it reads the bond bill id passed in the custom parameter "id" and
 * links it to the form. It also stops the date picker from accepting anything before the bill's
 * business date. The "comfirm" operation is blocked while no date is entered. Once it succeeds,
 * the bond bill itself is reloaded, flagged with isabs and the chosen absdate, saved, and the form
 * closes.
 */
package kd.tmc.bdim.formplugin.abs;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AbsConfirmPlugin extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
        // The opener must put the bond bill id into the custom parameters as a Long, because the
        // cast fails for any other type.
        Long bondBillId = (Long) customParam.get("id");
        getModel().setValue("bondbill", bondBillId);
        // Only bizdate is queried, and it becomes the earliest date the absdate picker accepts, so
        // the off-balance date can never precede the bill's business date.
        DynamicObject bondBill = QueryServiceHelper.queryOne("cfm_loanbill_bond", "bizdate", new QFilter("id", "=", bondBillId).toArray());
        DateEdit absDate = (DateEdit) this.getView().getControl("absdate");
        absDate.setMinDate(bondBill.getDate("bizdate"));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("comfirm".equals(operateKey)) {
            Date absDate = (Date) getModel().getValue("absdate");
            if (EmptyUtil.isEmpty(absDate)) {
                this.getView().showTipNotification(ResManager.loadKDString("出表日期不能为空。", "AbsConfirmPlugin_1", "tmc-bdim-formplugin", new Object[0]));
                // Cancelling here stops the operation before it runs, so afterDoOperation never
                // sees a successful "comfirm" without a date.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("comfirm".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
            Long bondBillId = (Long) customParam.get("id");
            // The full bill is loaded here, not just bizdate as at creation, because it is changed
            // and saved back.
            DynamicObject bondBill = TmcDataServiceHelper.loadSingle(bondBillId, "cfm_loanbill_bond");
            bondBill.set("isabs", Boolean.TRUE);
            bondBill.set("absdate", getModel().getValue("absdate"));
            SaveServiceHelper.save(new DynamicObject[]{bondBill});
            // Closing the form fires the close callback that LoanBondList registered, and that
            // callback refreshes the list.
            this.getView().close();
        }
    }
}
