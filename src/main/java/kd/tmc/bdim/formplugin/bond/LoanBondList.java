/*
 * Guards two list operations on bond issuance bills and chains each one to a follow-up. costshare
 * is allowed for one selected entry only, and on success it invokes pushcostshare. abscomfirm is
 * allowed only for an audited bill not yet flagged isabs. On success it opens bdim_abscomfirm
 * modally with the selected id and refreshes the list when that form closes. When the list is
 * opened from bdim_bond_type_statistics, the bizdate common filter starts blank.
 */
package kd.tmc.bdim.formplugin.bond;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class LoanBondList extends AbstractTmcBillBaseList {
	
	@Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate op = (AbstractOperate) args.getSource();
		if ("costshare".equals(op.getOperateKey())) {
			List<Long> selectedEntryIdList = getSelectedEntryIdList();
			// More than one selected entry cancels the operation, while one or none goes on to the
			// operation itself.
			if (selectedEntryIdList.size() > 1) {
				getView().showTipNotification(ResManager.loadKDString("不支持批量操作，请重新选择数据。", "LoanBondList_0", "tmc-bdim-formplugin", new Object[0]));
				args.setCancel(true);
			}
		} else if ("abscomfirm".equals(op.getOperateKey()) && checkAbsComfirm()) {
			args.setCancel(true);
		}
	}

	@Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		AbstractOperate op = (AbstractOperate)args.getSource();
		if ("costshare".equals(op.getOperateKey()) && args.getOperationResult().isSuccess()) {
			// pushcostshare runs only after costshare succeeded, so it acts on a selection already
			// limited to one entry.
			getView().invokeOperation("pushcostshare");
		} else if ("abscomfirm".equals(op.getOperateKey()) && args.getOperationResult().isSuccess()) {
			openAbsComfirm();
		}
	}

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
		ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // Only when the list is opened from the statistics form is the bizdate default replaced by
        // an empty value, so no default date narrows the list.
        if ("bdim_bond_type_statistics".equals(listShowParameter.getParentFormId())) {
            for (FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
                String fieldName = filterColumn.getFieldName();
                CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
                if ("bizdate".equals(fieldName)) {
					commonFilter.setDefaultValues(new Object[]{""});
                }
            }
        }
	}
	
	private boolean checkAbsComfirm() {
		Long selectedId = getSelectedId();
		// With nothing selected the operation is cancelled silently, without a message.
		if (EmptyUtil.isEmpty(selectedId)) {
			return true;
		}
		DynamicObject bondBill = QueryServiceHelper.queryOne("cfm_loanbill_bond", "id, billstatus, isabs", new QFilter("id", "=", selectedId).toArray());
		String status = bondBill.getString("billstatus");
		// Example: a bill in any status other than AUDIT is refused here, and an audited bill with
		// isabs false passes both checks.
		if (!BillStatusEnum.AUDIT.getValue().equals(status)) {
			getView().showTipNotification(ResManager.loadKDString("只能对已审核的发行单据进行出表操作。", "LoanBondList_1", "tmc-bdim-formplugin", new Object[0]));
			return true;
		}
		if (bondBill.getBoolean("isabs")) {
			getView().showTipNotification(ResManager.loadKDString("该债券资产已经出表。", "LoanBondList_2", "tmc-bdim-formplugin", new Object[0]));
			return true;
		}
		return false;
	}
	
	private void openAbsComfirm() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bdim_abscomfirm");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		// Passes the id that AbsConfirmPlugin reads back from its custom parameter "id", and the
		// action id must match the one tested in closedCallBack.
		parameter.setCustomParam("id", getSelectedId());
		parameter.setCloseCallBack(new CloseCallBack(this, "AbsComfirm"));
		getView().showForm(parameter);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		// Refreshing shows the isabs change saved by the confirmation form, and it runs however
		// that form was closed.
		if ("AbsComfirm".equals(actionId)) {
			getView().invokeOperation("refresh");
		}
	}
}
