/*
 * Runs AlgorithmHelper end to end on rows built by taxRow, simpleRow and entry, checking the
 * returned maps of changed fields. Comparisons use assertEquals, where BigDecimal scale matters,
 * or assertDecimal, where it does not. The cases cover tax and non-tax bills, discount types,
 * reverse calculation from edited totals, rounding by control-field precision, batch order, error
 * messages and the order of built expressions.
 */
package kd.mpscmm.msbd.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.mpscmm.msbd.algorithm.business.cache.BillMappingCache;
import kd.mpscmm.msbd.algorithm.business.cache.CalculateExprLocalCache;
import kd.mpscmm.msbd.algorithm.business.helper.AlgorithmHelper;
import kd.mpscmm.msbd.algorithm.model.bill.impl.MappingBillEntryModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * Recalculation through AlgorithmHelper, on rows of the stand-in host's bills.
 */
class AlgorithmHelperTest {

    @Test
    void taxBillQty() {
        // The numbers trace as follows. 2 × 113 = 226, and 10% off gives 22.60 and amountandtax
        // 203.40. Tax is 203.40 × 13 / 113 = 23.40, and amount is 180.00. The cur totals are × 7
        // at one decimal, e.g. 1423.8. baseqty is 2 × 12 = 24, and qtyunit2nd is 24 / 6 = 4.
        assertEquals(decimals("discountamount", "22.60", "amountandtax", "203.40", "taxamount", "23.40",
                "amount", "180.00", "curamountandtax", "1423.8", "curtaxamount", "163.8", "curamount", "1260.0",
                "actualprice", "90.0000", "actualtaxprice", "101.7000", "baseqty", "24", "qtyunit2nd", "4"),
                AlgorithmHelper.entryCalculate("im_saloutbill", taxRow(true), "qty"));
    }

    @Test
    void noTaxBillPrice() {
        // Price 50 gives priceandtax 50 × 1.13 = 56.5000. The discount is 10% of 2 × 56.5 = 113,
        // i.e. 11.30. Amount is 100 − 10 = 90.00, tax is 11.70 and amountandtax is 101.70.
        assertEquals(decimals("priceandtax", "56.5000", "amount", "90.00", "discountamount", "11.30",
                "taxamount", "11.70", "amountandtax", "101.70", "curamount", "630.0", "curtaxamount", "81.9",
                "curamountandtax", "711.9", "actualprice", "45.0000", "actualtaxprice", "50.8500"),
                AlgorithmHelper.entryCalculate("im_purinbill", taxRow(false), "price"));
    }

    /**
     * Each edited total is solved back to a unit price. A and PRECENT act as a percent, B and
     * PREUNIT as an amount per unit, and C and TOTAL as a fixed total. For example, (113 − 11.3) ×
     * 2 = 203.4. With X no discount applies, so 203.4 / 2 = 101.7.
     */
    @ParameterizedTest
    @CsvSource({
        "true, A, 10, , amountandtax, 203.4, priceandtax, 113",
        "true, B, 11.3, , amountandtax, 203.4, priceandtax, 113",
        "true, C, , 22.6, amountandtax, 203.4, priceandtax, 113",
        "true, X, 10, 22.6, amountandtax, 203.4, priceandtax, 101.7",
        "false, PRECENT, 10, , amount, 90, price, 50",
        "false, PREUNIT, 5, , amount, 90, price, 50",
        "false, TOTAL, , 11.3, amount, 90, price, 50",
        "false, X, 10, 11.3, amount, 90, price, 45"})
    void reverseFromEditedTotal(boolean istax, String type, BigDecimal rate, BigDecimal discount, String field,
            BigDecimal value, String resultField, String expected) {
        assertDecimal(expected, edit(istax, type, rate, discount, field, value).get(resultField));
    }

    /**
     * Worked rows: PREUNIT 5 gives (113 − 5) × 2 = 216. C with total 20 ignores the rate: 226 − 20
     * = 206. X gives a zero discount. For B, an actualtaxprice of 101.7 gives back a rate of 113 −
     * 101.7 = 11.3.
     */
    @ParameterizedTest
    @CsvSource({
        "true, A, 10, , qty, 2, discountamount, 22.6",
        "true, PREUNIT, 5, , qty, 2, amountandtax, 216",
        "true, C, 10, 20, qty, 2, amountandtax, 206",
        "true, X, 10, 20, qty, 2, discountamount, 0",
        "false, TOTAL, , 11.3, price, 50, amount, 90",
        "true, A, , , actualtaxprice, 101.7, amountandtax, 203.4",
        "true, B, , , actualtaxprice, 101.7, discountrate, 11.3",
        "true, A, , , discountamount, 22.6, discountrate, 10",
        "true, B, , , discountamount, 22.6, discountrate, 11.3",
        "false, A, , , actualprice, 45, discountrate, 10",
        "false, B, , , actualprice, 45, discountrate, 5",
        "false, A, , , discountamount, 11.3, discountrate, 10",
        "false, B, , , discountamount, 10, discountrate, 5",
        "false, X, , , discountamount, 10, discountrate, 0"})
    void discounts(boolean istax, String type, BigDecimal rate, BigDecimal discount, String field, BigDecimal value,
            String resultField, String expected) {
        Map<String, Object> result = edit(istax, type, rate, discount, field, value);
        assertDecimal(expected, result.get(resultField));
        if ("C".equals(type)) {
            // the fixed total stays as typed
            assertNull(result.get("discountamount"));
        }
    }

    @Test
    void simpleBills() {
        // This bill's head currency field is settlescurrency. Amount is 2 × 50 = 100.00 at the
        // currency's two amount places.
        DynamicObject row = simpleRow("im_transdirbill", "settlescurrency", currency(3L, 4, 2));
        assertEquals(decimals("amount", "100.00", "baseqty", "24", "qtyunit2nd", "4"),
                AlgorithmHelper.entryCalculate("im_transdirbill", row, "qty"));
        row.set("amount", new BigDecimal("90"));
        // Editing amount returns only price, 90 / 2 = 45.0000, and quantities are not
        // recalculated.
        assertEquals(decimals("price", "45.0000"), AlgorithmHelper.entryCalculate("im_transdirbill", row, "amount"));
    }

    @Test
    void roundsHalfUpByControlFieldAndNotWithoutOne() {
        DynamicObject row = simpleRow("im_otherinbill", "settlecurrency", currency(3L, 4, 2));
        // One unit is 0.125 base units, so baseqty 0.125 is rounded half-up to the base unit's 2
        // places, giving 0.13. Amount 12.345 is rounded to 2 places, giving 12.35; half-even would
        // give 12.34.
        row.set("unit", unit(4L, "0.125", 0));
        row.set("baseunit", unit(5L, "1", 2));
        row.set("qty", BigDecimal.ONE);
        row.set("price", new BigDecimal("12.345"));
        Map<String, Object> result = AlgorithmHelper.entryCalculate("im_otherinbill", row, "qty");
        assertEquals(new BigDecimal("12.35"), result.get("amount"));
        assertEquals(new BigDecimal("0.13"), result.get("baseqty"));

        ((DynamicObject) row.getParent()).set("settlecurrency", null);
        assertEquals(new BigDecimal("12.345"), AlgorithmHelper.entryCalculate("im_otherinbill", row, "qty").get("amount"));
    }

    @Test
    void batchKeepsRowOrder() {
        DynamicObject first = taxRow(true);
        first.set("qty", BigDecimal.ONE);
        // Row one has qty 1 and row two qty 2, so the results 101.70 and 203.40 show that the
        // output keeps the input order.
        List<Map<String, Object>> results = AlgorithmHelper.batchEntryCalculate("im_purreceivebill",
                List.of(first, taxRow(true)), "qty");
        assertEquals(List.of(new BigDecimal("101.70"), new BigDecimal("203.40")),
                results.stream().map(result -> result.get("amountandtax")).collect(Collectors.toList()));
        assertEquals(List.of(), AlgorithmHelper.batchEntryCalculate("im_purreceivebill", List.of(), "qty"));
    }

    @Test
    void errors() {
        // The first case is an unmapped changed model field. The second is an unmapped bill. Both
        // give exact message texts.
        assertEquals("字段【nosuchfield】未配置对应映射。", assertThrows(KDBizException.class,
                () -> AlgorithmHelper.entryCalculate("im_saloutbill", taxRow(true), "nosuchfield")).getMessage());
        assertEquals("单据【ism_testbill】未配置对应映射。", assertThrows(KDBizException.class,
                () -> AlgorithmHelper.entryCalculate("ism_testbill", taxRow(true), "qty")).getMessage());

        MainEntityType original = EntityMetadataCache.getDataEntityType("im_productinbill");
        // This metadata has the billentry entry but no fields, so the first mapped field looked up
        // fails. The regex accepts any field, since the mapping's iteration order decides which
        // one is reported.
        MainEntityType bare = new MainEntityType("im_productinbill");
        bare.addEntryType(new EntityType("billentry"));
        EntityMetadataCache.register(bare);
        try {
            String message = assertThrows(KDBizException.class, () -> AlgorithmHelper.entryCalculate(
                    "im_productinbill", simpleRow("im_productinbill", "settlecurrency", null), "qty")).getMessage();
            assertTrue(message.matches("单据【im_productinbill】字段【\\w+】不存在。"), message);
        } finally {
            // The real metadata is registered again even on failure, so that other tests see
            // im_productinbill's fields.
            EntityMetadataCache.register(original);
        }
    }

    @Test
    void exprLookUp() {
        MappingBillEntryModel model = new MappingBillEntryModel(
                BillMappingCache.getInstance().getModelConfig("im_saloutbill", "billentry"), "im_saloutbill", taxRow(true));
        CalculateExprLocalCache cache = CalculateExprLocalCache.getInstance();
        List<String> cached = targets(cache.getBillCalExprs(model, "qty"));
        // Targets are listed in run order. actualprice and actualtaxprice each appear twice in the
        // list.
        assertEquals(List.of("discountamount", "amountandtax", "actualtaxprice", "taxamount", "amount", "actualprice",
                "baseamountandtax", "basetaxamount", "baseamount", "actualprice", "actualtaxprice", "baseqty",
                "assistqty"), cached);
        // A real-time build and a freshly built cache must give the same order as the shared
        // cache.
        assertEquals(cached, targets(cache.getBillCalExprsByRealTime(model, "qty")));
        assertEquals(cached, targets(CalculateExprLocalCache.build().getBillCalExprs(model, "qty")));
        // An unmapped changed field gives null from the cached lookup. A real-time lookup for an
        // unmapped bill gives an empty list.
        assertNull(cache.getBillCalExprs(model, "nosuchfield"));
        assertEquals(List.of(), cache.getBillCalExprsByRealTime(new MappingBillEntryModel(
                BillMappingCache.getInstance().getModelConfig("im_saloutbill", "billentry"), "ism_other", taxRow(true)), "qty"));
    }

    /**
     * Empty CSV cells arrive as null, so a case can clear discountrate or discountamount. The
     * edited field is set before the call and is also passed as the changed field.
     */
    private static Map<String, Object> edit(boolean istax, String type, BigDecimal rate, BigDecimal discount,
            String field, BigDecimal value) {
        DynamicObject row = taxRow(istax);
        row.set("discounttype", type);
        row.set("discountrate", rate);
        row.set("discountamount", discount);
        row.set(field, value);
        return AlgorithmHelper.entryCalculate("im_saloutbill", row, field);
    }

    private static void assertDecimal(String expected, Object actual) {
        // compareTo ignores scale, so 203.4 matches 203.40.
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), () -> "got " + actual);
    }

    private static List<String> targets(List<ICalculateExpr> exprs) {
        return exprs.stream().map(ICalculateExpr::getTargetField).collect(Collectors.toList());
    }

    /**
     * Values keep the scale written, so "180.00" requires scale 2 under assertEquals.
     */
    private static Map<String, Object> decimals(String... keyValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], new BigDecimal(keyValues[i + 1]));
        }
        return values;
    }

    /**
     * qty 2 boxes of 12 pieces, taxrate 13, 10 percent off; priceandtax 113 or price 50 by istax.
     */
    static DynamicObject taxRow(boolean istax) {
        DynamicObject head = new DynamicObject(new DynamicObjectType("im_saloutbill"));
        head.set("istax", istax);
        // Head currency has one amount place and settlecurrency two. So 203.40 × 7 comes back as
        // 1423.8 while amountandtax stays 203.40.
        head.set("currency", currency(1L, 4, 1));
        head.set("settlecurrency", currency(2L, 4, 2));
        head.set("exchangerate", new BigDecimal("7"));
        head.set("quotation", "0");
        DynamicObject row = entry(head);
        row.set("taxrate", new BigDecimal("13"));
        row.set("discounttype", "A");
        row.set("discountrate", new BigDecimal("10"));
        // Price and priceandtax agree at tax rate 13: 100 × 1.13 = 113 and 50 × 1.13 = 56.5.
        // Either one can be the edited field.
        row.set("price", new BigDecimal(istax ? "100" : "50"));
        row.set("priceandtax", new BigDecimal(istax ? "113" : "56.5"));
        return row;
    }

    private static DynamicObject simpleRow(String bill, String currencyField, DynamicObject currency) {
        DynamicObject head = new DynamicObject(new DynamicObjectType(bill));
        head.set(currencyField, currency);
        DynamicObject row = entry(head);
        row.set("price", new BigDecimal("50"));
        return row;
    }

    private static DynamicObject entry(DynamicObject head) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("billentry"), head);
        // A box of 12 base units and a unit2nd of 6 give, for qty 2, a baseqty of 24 and a
        // qtyunit2nd of 4.
        row.set("unit", unit(10L, "12", 0));
        row.set("baseunit", unit(11L, "1", 0));
        row.set("unit2nd", unit(12L, "6", 0));
        row.set("qty", new BigDecimal("2"));
        return row;
    }

    private static DynamicObject currency(long id, int priceprecision, int amtprecision) {
        DynamicObject currency = new DynamicObject(new DynamicObjectType("bd_currency"));
        currency.set("id", id);
        currency.set("priceprecision", priceprecision);
        currency.set("amtprecision", amtprecision);
        return currency;
    }

    static DynamicObject unit(long id, String numerator, int precision) {
        DynamicObject unit = new DynamicObject(new DynamicObjectType("bd_measureunits"));
        unit.set("id", id);
        unit.set("numerator", new BigDecimal(numerator));
        unit.set("denominator", BigDecimal.ONE);
        unit.set("precision", precision);
        return unit;
    }
}
