/*
 * The start: plays the host's part. It stores a few records (orgs, currencies, rates, bonds,
 * limits, a fee), opens each plug-in's form through the host stand-in, does what a user would
 * and prints what the form shows.
 */
package kd.tmc.bdim.example;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.chart.Chart;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The seed, save, idOf, open, openList and date helpers are also called by the tests, so changing
 * their signatures or the seeded records changes what those tests expect.
 */
public class Example {

    public static void main(String[] args) {
        // seed runs before any form opens, so every form below finds its records and the signed-in
        // org it needs.
        seed();
        FormView bond = open("cfm_loanbill_bond");
        // Fixed interest, a start date and a nonzero start rate together make the form add the
        // generated rate row read next. BondBillTest shows that a zero rate or a float type leaves
        // no generated row.
        bond.getModel().setValue("interesttype", "fixed");
        bond.getModel().setValue("startintdate", date("2026-01-01"));
        bond.getModel().setValue("startloanrate", 3.5);
        // get(0) relies on the generated row existing and sitting first, which the tests show
        // holds even after the user adds rows.
        DynamicObject rate = bond.getModel().getEntryEntity("rate_entry_t").get(0);
        System.out.println("New bond, generated rate row: " + rate.getBigDecimal("rate_year") + "% from " + format(rate.getDate("rate_effectivedate")));

        ListView list = openList("cfm_loanbill_bond");
        // The list acts on its current selection, so B001's id is looked up by bill number before
        // the operation runs.
        list.select(idOf("cfm_loanbill_bond", "billno", "B001"));
        // The confirm form opens only for an audited bond not yet off balance. B001 is seeded with
        // billstatus C and isabs false, so the form is shown here.
        list.invokeOperation("abscomfirm");
        FormView confirm = list.getShownForms().get(0);
        confirm.getModel().setValue("absdate", date("2026-06-30"));
        // Confirming needs an absdate; without one the form reports an error and stays open.
        confirm.invokeOperation("comfirm");
        // The row is read again after confirming, which is how isabs now shows as true.
        DynamicObject listed = list.getRows()[0];
        System.out.println("Off-balance confirmation: " + listed.getString("billno") + " isabs=" + listed.getBoolean("isabs")
                + " on " + format(listed.getDate("absdate")));

        list.invokeOperation("costshare");
        // This is the second form the list has shown, so it sits at index 1, after the confirm
        // form at index 0.
        FormView costShare = list.getShownForms().get(1);
        // feeamount comes to 15000, which the tests break down as the 5000 fee bill linked to B001
        // plus a 10000 discount.
        System.out.println("Cost share of B001: fee to share " + costShare.getModel().getValue("feeamount")
                + ", irr " + costShare.getModel().getValue("irr") + "%");
        // The default monthly frequency gives 12 rows over B001's one-year term. The first row's
        // interest is 1000000 × 3.5 × 31 / (100 × 365) = 2972.60.
        for (DynamicObject row : costShare.getModel().getEntryEntity("entryentity")) {
            System.out.println("  " + row.getString("e_period") + "  days " + row.get("e_day") + "  interest "
                    + row.getBigDecimal("e_payinterest") + "  share " + row.getBigDecimal("e_shareamount"));
        }

        // Only audited, enabled limits of the authorized org count, shown in units of 10k of the
        // base currency: (50000000 + 1000000 × 7.1) / 10000 = 5710.00. L003 is left out because it
        // is disabled, and L004 because it belongs to the other org.
        FormView limitCard = open("bdim_bond_limit_statistics");
        System.out.println("Limit card (10k CNY): total " + limitCard.<Label>getControl("total").getText()
                + ", available " + limitCard.<Label>getControl("available").getText());

        // Each category is a finance product, and its bar is the product's audited bond total in
        // base currency. B002 gives 100000 × 7.1 = 710000 and B001 gives 1000000; B003 has status
        // A and is not counted.
        Chart chart = open("bdim_bond_type_statistics").getControl("histogramchartap");
        System.out.println("Bond type chart: " + Arrays.toString(chart.getCategories()) + " " + chart.getSeries().get(0).getData());
    }

    /** Stores the example's records and signs the user in to org 华东集团, holding rights to it alone. */
    public static void seed() {
        BusinessDataServiceHelper.clear();
        DynamicObject cny = save("bd_currency", "number", "CNY", "name", "人民币", "amtprecision", 2);
        DynamicObject usd = save("bd_currency", "number", "USD", "name", "美元", "amtprecision", 2);
        DynamicObject table = save("bd_exratetable", "name", "基准汇率表");
        DynamicObject org = save("bos_org", "name", "华东集团", "basecurrency", cny, "exratetable", table);
        DynamicObject otherOrg = save("bos_org", "name", "华南公司", "basecurrency", cny, "exratetable", table);
        // Of the three USD rates, one is older, one is current and one lies far ahead. getRate
        // takes the latest one effective on or before today, and the tests expect 7.1.
        save("bd_exrate", "exratetable", table, "cur", usd, "orgcur", cny, "excval", 7.1, "effectdate", date("2026-01-01"));
        save("bd_exrate", "exratetable", table, "cur", usd, "orgcur", cny, "excval", 6.9, "effectdate", date("2025-01-01"));
        save("bd_exrate", "exratetable", table, "cur", usd, "orgcur", cny, "excval", 7.5, "effectdate", date("2099-01-01"));
        DynamicObject corporate = save("cfm_finproduct", "name", "公司债");
        DynamicObject mtn = save("cfm_finproduct", "name", "中期票据");
        // B001 is the only fully described bond: audited, fixed at 3.5% on act_365, priced at 99
        // against a ticket amount of 100, with a one-year term.
        DynamicObject b001 = save("cfm_loanbill_bond", "billno", "B001", "org", org, "currency", cny, "billstatus", "C",
                "loantype", "bond", "finproduct", corporate, "publishprice", 99, "ticketamt", 100, "drawamount", 1000000,
                "loanrate", 3.5, "interesttype", "fixed", "basis", "act_365", "bizdate", date("2026-01-01"),
                "startintdate", date("2026-01-01"), "expiredate", date("2027-01-01"), "isabs", false);
        save("cfm_loanbill_bond", "billno", "B002", "org", org, "currency", usd, "billstatus", "C", "loantype", "bond",
                "finproduct", mtn, "drawamount", 100000, "loanrate", 4, "interesttype", "fixed", "basis", "act_360");
        // B003 keeps status A, so views that take only audited bonds skip it.
        save("cfm_loanbill_bond", "billno", "B003", "org", org, "currency", cny, "billstatus", "A", "loantype", "bond",
                "finproduct", corporate, "drawamount", 500000);
        // b001's id exists only after its save, which is why the fee bill is saved after it.
        save("cfm_feebill", "sourcebillid", b001.getLong("id"), "org", org, "currency", cny, "loantype", "bond", "amount", 5000);
        save("bdim_bond_limit", "number", "L001", "org", org, "currency", cny, "status", "C", "enable", true,
                "totalamt", 50000000, "availamt", 20000000);
        save("bdim_bond_limit", "number", "L002", "org", org, "currency", usd, "status", "C", "enable", true,
                "totalamt", 1000000, "availamt", 500000);
        save("bdim_bond_limit", "number", "L003", "org", org, "currency", cny, "status", "C", "enable", false,
                "totalamt", 9000000, "availamt", 9000000);
        save("bdim_bond_limit", "number", "L004", "org", otherOrg, "currency", cny, "status", "C", "enable", true,
                "totalamt", 7000000, "availamt", 7000000);
        // The org id and the authorized org ids decide which limits the cards sum. HomeCardTest
        // shows that an empty authorized list gives a total of 0.00.
        RequestContext.get().setOrgId(org.getLong("id"));
        RequestContext.get().setAuthOrgIds(Arrays.asList(org.getLong("id")));
    }

    /** Stores a record of the given field-value pairs; whole and decimal numbers are kept as BigDecimal. */
    public static DynamicObject save(String entity, Object... fields) {
        DynamicObject record = new DynamicObject(entity);
        // fields alternates name and value. An odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            Object value = fields[i + 1];
            // Going through toString keeps 7.1 as exactly 7.1, where new BigDecimal(double) would
            // keep the binary expansion. Long values such as ids pass through unchanged.
            record.set((String) fields[i], value instanceof Integer || value instanceof Double ? new BigDecimal(value.toString()) : value);
        }
        // The record is returned after the save so callers can read its id.
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    public static long idOf(String entity, String field, Object value) {
        // queryOne returns a single row, so a bill number is expected to match one bill.
        return QueryServiceHelper.queryOne(entity, "id", new QFilter(field, "=", value).toArray()).getLong("id");
    }

    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return FormView.open(parameter);
    }

    public static ListView openList(String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        // The cast holds only if FormView.open returns a ListView for a ListShowParameter.
        return (ListView) FormView.open(parameter);
    }

    public static Date date(String text) {
        try {
            // A new SimpleDateFormat is made on each call because the class is not thread-safe. It
            // parses to midnight in the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // The checked ParseException is wrapped so that date(...) can be used inline in
            // expressions and in tests.
            throw new IllegalArgumentException(e);
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
