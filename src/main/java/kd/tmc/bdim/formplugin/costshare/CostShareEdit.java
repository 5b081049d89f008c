/*
 * Builds a per-period cost amortization schedule in "entryentity" from the bond loan bill
 * referenced by "sourcebillid". createEntryDatas loads that bond and derives the fee total and the
 * initial amortized cost. It passes them to CostShareServiceHelper for the period rows, and
 * batchCreateEntry then replaces only the unlocked rows. Generation runs when a new bill is bound,
 * after a successful "calculation" operation, and whenever "sharefrequency" changes. Rows flagged
 * e_islock survive every rebuild, and their share amounts are folded into the starting cost and
 * the tail-difference target. Edits to adjustment amounts keep actual equal to share plus
 * adjustment for each row and for the header, and the "h" fields mirror their visible counterparts
 * without marking the bill as changed.
 */
package kd.tmc.bdim.formplugin.costshare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.bdim.common.helper.CalcLoanBillHelper;
import kd.tmc.fbp.common.bean.CostShareInfo;
import kd.tmc.fbp.common.bean.CostShareParamBean;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.helper.CostShareServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description: 费用分摊表单
 */
public class CostShareEdit extends AbstractBillPlugIn {

    private static final Log logger = LogFactory.getLog(CostShareEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering "clearlab" here is what makes clicks on that control reach click().
        this.addClickListeners("clearlab");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setDefaultVal();
        // Only new bills get an automatic schedule; an existing bill keeps its saved rows until it
        // is recalculated or its frequency changes.
        if (OperationStatus.ADDNEW == getView().getFormShowParameter().getStatus()) {
            createEntryDatas();
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();

        // A missing or failed result skips all follow-up, so the entry is never rebuilt or
        // refreshed after an operation that did not succeed.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        switch (args.getOperateKey()) {
            case "calculation" :
                // The operation's own message is hidden because batchCreateEntry shows its own
                // success notification once the rows are rebuilt.
                operationResult.setShowMessage(false);
                createEntryDatas();
                break;
            case "unaudit" :
                getView().invokeOperation("refresh");
                break;
            case "audit" :
                // Audit can change the visible fields, so the hidden "h" copies are taken again.
                setDefaultVal();
                break;
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        if ("calculation".equals(op.getOperateKey())) {
            // Only the calculation operation carries the option variable isedit with the value
            // "1"; every other operation passes through unchanged.
            op.getOption().setVariableValue("isedit", "1");
        }
    }

    @Override
    public void click(EventObject evt) {

        super.click(evt);

        if (!"clearlab".equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        int entryRowCount = this.getModel().getEntryRowCount("entryentity");
        boolean isAdjust = false;
        // Looks for at least one unlocked row with a non-empty adjustment; locked rows are ignored
        // because the clear never touches them.
        for (int i = 0; i < entryRowCount; i++) {
            boolean isLock = (Boolean) getModel().getValue("e_islock", i);
            BigDecimal adjustAmt = (BigDecimal) getModel().getValue("e_adjustmentamount", i);
            if (!isLock && EmptyUtil.isNoEmpty(adjustAmt)) {
                isAdjust = true;
                break;
            }
        }
        if (isAdjust) {
            // The callback id "clearlab" routes the user's answer to confirmCallBack, where the
            // clearing actually happens.
            this.getView().showConfirm(ResManager.loadKDString("将清空所有的摊销调整。", "CostShareEdit_0", "tmc-bdim-formplugin", new Object[0]), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("clearlab", this));
        } else {
            getView().showTipNotification(ResManager.loadKDString("未进行摊销调整。", "CostShareEdit_1", "tmc-bdim-formplugin", new Object[0]));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("clearlab".equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            int entryRowCount = this.getModel().getEntryRowCount("entryentity");
            // The writes are wrapped in beginInit/endInit so they do not go through
            // propertyChanged, which would run adjustAmount on the focused row rather than row i;
            // updateView is then needed to show the new values.
            getModel().beginInit();
            for (int i = 0; i < entryRowCount; i++) {
                boolean isLock = (Boolean) getModel().getValue("e_islock", i);
                if (!isLock) {
                    // For example, a row with share 100.00 and adjustment 5.00 ends with
                    // adjustment 0 and actual 100.00.
                    getModel().setValue("e_adjustmentamount",0,i);
                    getModel().setValue("e_actualamount",getModel().getValue("e_shareamount",i),i);
                }
            }
            getModel().endInit();
            getView().updateView("entryentity");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String prop = e.getProperty().getName();
        switch (prop) {
            case "e_adjustmentamount" :
                // A row adjustment recomputes only that row's actual amount, and a header
                // adjustment recomputes only the header's actual amount.
                adjustAmount();
                break;
            case "sharefrequency" :
                createEntryDatas();
                break;
            case "adjustmentamount" :
                headAdjustmentamount();
                break;
        }
    }

    private void adjustAmount() {

        // Works on the focused row, so it assumes the edit came from that row; for example, share
        // 120.50 with adjustment -0.50 gives actual 120.00.
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        BigDecimal shareAmt = (BigDecimal)getModel().getValue("e_shareamount",entryCurrentRowIndex);
        BigDecimal adjustAmt = (BigDecimal)getModel().getValue("e_adjustmentamount",entryCurrentRowIndex);
        getModel().setValue("e_actualamount",shareAmt.add(adjustAmt),entryCurrentRowIndex);

    }

    private void headAdjustmentamount() {
        BigDecimal shareAmt = (BigDecimal)getModel().getValue("shareamount");
        BigDecimal adjustAmt = (BigDecimal)getModel().getValue("adjustmentamount");
        getModel().setValue("actualamount",shareAmt.add(adjustAmt));
    }

    private void createEntryDatas() {

        // Without a source bond there is nothing to amortize, so the method returns without
        // touching the entry.
        Long bondId = (Long) getModel().getValue("sourcebillid");
        if (EmptyUtil.isEmpty(bondId)) {
            return;
        }

        Map<String, Object> valMap = new HashMap<>(16);
        DynamicObject bondBill = TmcDataServiceHelper.loadSingle(bondId, "cfm_loanbill_bond",
                "productfactory,publishprice,ticketamt,startintdate,"
                        + "expiredate,basis,drawamount,loanrate,bizdate,interesttype,rateadjust_entry.ra_yearrate");

        DynamicObject factory = bondBill.getDynamicObject("productfactory");
        BigDecimal pubAmt = bondBill.getBigDecimal("publishprice");
        BigDecimal tickAmt = bondBill.getBigDecimal("ticketamt");
        Date startDate = bondBill.getDate("startintdate");
        valMap.put("bizdate", startDate);
        Date endDate = bondBill.getDate("expiredate");
        valMap.put("expiredate", endDate);
        final String feeShareType = (String) getModel().getValue("freesharetype");
        final DynamicObjectCollection entrys = getModel().getEntryEntity("entryentity");
        // The current entries are passed in, so the first period's start can depend on the rows
        // already present, such as locked ones.
        startDate = CostShareServiceHelper.getStartDate(entrys, startDate, factory);
        List<Pair<Date, Date>> dateList = CostShareServiceHelper.getDateList(factory, startDate, endDate,
                (String) getModel().getValue("sharefrequency"));

        BigDecimal amount = bondBill.getBigDecimal("drawamount");
        valMap.put("amount", amount);
        DynamicObject org = (DynamicObject) getModel().getValue("company");
        DynamicObject currency = (DynamicObject) getModel().getValue("currency");
        BigDecimal feeAmount = CostShareServiceHelper.getFeeAmount(bondId,
                org.getLong("id"), currency.getLong("id"), "bond");
        // Publish price over face amount, kept to 11 decimals; for example, 99/100 gives
        // 0.99000000000. A zero face amount raises ArithmeticException, which the catch below does
        // not cover.
        BigDecimal amtRate = pubAmt.divide(tickAmt,11,RoundingMode.HALF_UP);
        // shareAmt is the fee total actually to be shared, and it is also written to the header
        // feeamount.
        BigDecimal shareAmt = CostShareServiceHelper.getActFeeTotalAmt(feeAmount, pubAmt, tickAmt, amount);
        valMap.put("feeamount", shareAmt);

        // 初始摊余成本=发行价格/面额金额*到期金额-手续费，再加上已锁定分录的摊销金额
        BigDecimal initCcbAmt = amtRate.multiply(amount).subtract(feeAmount);
        // For example, with a rate of 0.99, an amount of 1,000,000 and a fee of 5,000, the start
        // is 985,000, before any locked share amounts are added.
        BigDecimal hasActualAmount = BigDecimal.ZERO;
        List<DynamicObject> lockEntrys = entrys.stream()
                .filter(entry -> entry.getBoolean("e_islock")).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(lockEntrys)) {
            // Each locked share amount is rounded to the currency precision before summing, so the
            // sum matches the amounts shown in the rows.
            hasActualAmount = lockEntrys.stream()
                    .map(entry -> entry.getBigDecimal("e_shareamount")
                    .setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            initCcbAmt = initCcbAmt.add(hasActualAmount);
        }

        String interestType = bondBill.getString("interesttype");
        BigDecimal loanRate = bondBill.getBigDecimal("loanrate");
        // 浮动利率取利率调整分录第一行的年利率
        if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            DynamicObjectCollection rateAdjustEntrys = bondBill.getDynamicObjectCollection("rateadjust_entry");
            if (EmptyUtil.isNoEmpty(rateAdjustEntrys)) {
                // Only the first rate-adjustment row is read; later rows have no effect on the
                // schedule.
                loanRate = rateAdjustEntrys.get(0).getBigDecimal("ra_yearrate");
            }
        }
        // The header receives the rate in its stored percentage form, because the division below
        // happens only after valMap is filled.
        valMap.put("loanrate", loanRate);
        valMap.put("interesttype", interestType);

        loanRate = loanRate.divide(Constants.ONE_HUNDRED);
        String basis = bondBill.getString("basis");
        valMap.put("basis", basis);
        // The header fields are written through the helper that skips data-changed handling, so
        // they do not trigger propertyChanged.
        TmcViewInputHelper.setValWithoutDataChanged(getModel(), valMap);
        BasisEnum basisEnum = BasisEnum.getEnum(basis);
        List<CostShareInfo> costShareInfoList = new ArrayList<>();
        Map<Date, BigDecimal> interestAmtMap = new HashMap<>();
        try {
            // For the straight-line share type, the fee total replaces the bond's draw amount as
            // the amount to spread across the periods.
            if (ShareTypeEnum.isStraight(feeShareType)) {
                amount = shareAmt;
            }

            CostShareParamBean bean = new CostShareParamBean();
            bean.setDateList(dateList);
            bean.setAmount(amount);
            bean.setInitCcbAmt(initCcbAmt);
            bean.setRate(loanRate);
            bean.setBasisEnum(basisEnum);
            bean.setAmtPrecision(currency.getInt("amtprecision"));
            bean.setShareType(feeShareType);

            // Interest per date is fetched only when a rate exists; otherwise the bean gets an
            // empty map.
            if (EmptyUtil.isNoEmpty(loanRate)) {
                interestAmtMap = CalcLoanBillHelper.getInterestAmtMap(bondId, dateList);
            }
            bean.setInterestAmtMap(interestAmtMap);
            costShareInfoList = CostShareServiceHelper.getCostShareList(bean);
            // The target passed here is the fee total minus what locked rows already carry, so the
            // new rows are balanced against the remaining amount.
            CostShareServiceHelper.dealCurrencyTailDiff(costShareInfoList, shareAmt.subtract(hasActualAmount),
                    currency.getInt("amtprecision"));
        } catch (KDBizException e) {
            logger.error(e);
            getView().showTipNotification(e.getMessage());
            return;
        }

        batchCreateEntry(costShareInfoList, feeShareType);
    }

    private void batchCreateEntry(List<CostShareInfo> costShareInfoList, String feeShareType) {

        // An empty result leaves the existing rows in place, and no success message is shown.
        if (EmptyUtil.isEmpty(costShareInfoList)) {
            return;
        }

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The dirty flag is saved here and restored at the end, so regenerating the schedule on
        // its own does not mark the bill as modified.
        boolean dataChanged = model.getDataChanged();
        // 清空未锁定的旧分摊数据
        model.beginInit();
        int entryRowCount = this.getModel().getEntryRowCount("entryentity");
        Set<Integer> rowIdx = new HashSet<>();
        // Indices of unlocked rows are collected first and deleted in one call, so the row numbers
        // do not shift during the loop.
        for (int i = 0; i < entryRowCount; i++) {
            if (!(Boolean)getModel().getValue("e_islock",i)) {
                rowIdx.add(i);
            }
        }
        if (rowIdx.size() > 0) {
            getModel().deleteEntryRows("entryentity",rowIdx.stream().mapToInt(Integer::intValue).toArray());
        }

        // The field order here must match the order of the values in each rowData array below.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("e_period");
        vs.addField("e_startdate");
        vs.addField("e_enddate");
        vs.addField("e_day");
        vs.addField("e_accrualinterest");
        vs.addField("e_payinterest");
        vs.addField("e_shareamount");
        vs.addField("e_actualamount");

        BigDecimal ytm = BigDecimal.ZERO;
        for (CostShareInfo info : costShareInfoList) {
            // Keeps the last non-null ytm from the schedule, or zero if none supplies one, for the
            // irr field.
            ytm = info.getYtm() != null ? info.getYtm() : ytm;
            String startDateStr = DateUtils.formatString(info.getStartDate(), "yyyy-MM-dd");
            String endDateStr = DateUtils.formatString(info.getEndDate(), "yyyy-MM-dd");
            // The period text is start and end date joined by "-" in yyyy-MM-dd form. Share and
            // actual both get getAmAmt, so every new row starts with no adjustment.
            Object[] rowData = new Object[]{
                    startDateStr + "-" + endDateStr, info.getStartDate(), info.getEndDate(),
                    info.getDays(), info.getEiInterestAmt(), info.getAiInterestAmt(), info.getAmAmt(), info.getAmAmt()};
            vs.addRow(rowData);
        }
        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();
        this.getView().updateView("entryentity");
        // irr is filled only for the interest share type, as ytm multiplied by
        // Constants.ONE_HUNDRED, and it is set after endInit like a normal edit.
        if (ShareTypeEnum.isInterest(feeShareType)) {
            model.setValue("irr", ytm.multiply(Constants.ONE_HUNDRED));
        }
        this.getModel().setDataChanged(dataChanged);
        this.getView().showSuccessNotification(ResManager.loadKDString("计算完成。",
                "CostShareEdit_2", "tmc-bdim-formplugin", new Object[0]));
    }

    private void setDefaultVal() {
        // The copies of share type, frequency, irr and fee amount are written without changing the
        // bill's dirty state.
        boolean dataChanged = this.getModel().getDataChanged();
        getModel().setValue("hfreesharetype", getModel().getValue("freesharetype"));
        getModel().setValue("hsharefrequency", getModel().getValue("sharefrequency"));
        getModel().setValue("hirr", getModel().getValue("irr"));
        getModel().setValue("hfeeamount", getModel().getValue("feeamount"));
        this.getModel().setDataChanged(dataChanged);
    }

}
