/*
 * Tests check how the topological sorter picks and orders formula expressions that follow an edit
 * to one field, and how the condition, formula, exchange-rate and unit-conversion expressions
 * compute a value. Each expression reads the field values it needs from a map built by the values
 * helper. Each test checks a result, or checks that the expression returns null when a value is
 * missing or unusable.
 */
package kd.mpscmm.msbd.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msbd.algorithm.model.expr.impl.ConstsCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.ExrateConvertCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.MulCondtionCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.UnitConvertCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.sort.impl.TopologicalCalExprSorter;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * The sorter and the expressions that the recalculation rests on.
 */
class CalculateExprRulesTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own sorter.
     */
    private final TopologicalCalExprSorter sorter = new TopologicalCalExprSorter();

    @Test
    void sorterRunsReachedExpressionsAfterWhatTheyRead() {
        // With a as the edited field, e and b read a directly and c reads b, so c must come after
        // b; e stays ahead of b as in the input list.
        ICalculateExpr c = FormulaCalculateExpr.create("c", "b * 2");
        ICalculateExpr e = FormulaCalculateExpr.create("e", "a * 3");
        ICalculateExpr b = FormulaCalculateExpr.create("b", "a + 1");
        ICalculateExpr d = FormulaCalculateExpr.create("d", "y + 1");
        ICalculateExpr a = FormulaCalculateExpr.create("a", "c + 1");
        // a computes the edited field and d is not reached
        assertEquals(List.of(e, b, c), sorter.sort(List.of(c, e, b, d, a), "a"));
        // A null expression list yields an empty list rather than an exception.
        assertEquals(List.of(), sorter.sort(null, "a"));
    }

    @Test
    void sorterRunsTheExpressionReachedFirstInACycle() {
        // Here p reads q and a, q reads p, and r reads q; p is reached first from a, so it runs
        // before q even though the two read each other, and r follows q.
        ICalculateExpr q = FormulaCalculateExpr.create("q", "p + 1");
        ICalculateExpr p = FormulaCalculateExpr.create("p", "q + a");
        ICalculateExpr r = FormulaCalculateExpr.create("r", "q * 2");
        assertEquals(List.of(p, q, r), sorter.sort(List.of(r, q, p), "a"));
    }

    @Test
    void conditionsThenDefaultExprThenDefaultValue() {
        // Conditions are tried in the order added; the constant branch adds no factor, so the
        // factors are just the condition field kind and the formula's x.
        MulCondtionCalculateExpr expr = new MulCondtionCalculateExpr("t");
        expr.addConditionExpr("kind in ('A','B')", "x * 2");
        expr.addConditionExpr("kind in ('C')", new ConstsCalculateExpr("t", BigDecimal.ONE));
        assertEquals(Set.of("kind", "x"), Set.copyOf(expr.getCalFactors()));
        // kind B matches the first condition, giving 3 × 2 = 6.
        assertEquals(new BigDecimal("6"), expr.calculate(values("kind", "B", "x", new BigDecimal("3"))));
        assertEquals(BigDecimal.ONE, expr.calculate(values("kind", "C")));
        assertNull(expr.calculate(values("kind", "Z", "x", BigDecimal.ONE)));
        expr.setDefaultValue(BigDecimal.ZERO);
        assertEquals(BigDecimal.ZERO, expr.calculate(values("kind", "Z", "x", BigDecimal.ONE)));
        // A default expression wins over the default value: with x = 1 it gives 1 + 1 = 2 instead
        // of 0.
        expr.setDefaultExpr("x + 1");
        assertEquals(new BigDecimal("2"), expr.calculate(values("kind", "Z", "x", BigDecimal.ONE)));
    }

    @Test
    void formulaGivesNullWithoutAFactorOrOnDivisionByZero() {
        ICalculateExpr expr = FormulaCalculateExpr.create("t", "x / y");
        assertNull(expr.calculate(values("x", BigDecimal.ONE)));
        // A missing divisor and a zero divisor both give null; 1 / 3 gives a quotient with 34
        // significant digits.
        assertNull(expr.calculate(values("x", BigDecimal.ONE, "y", BigDecimal.ZERO)));
        assertEquals(34, ((BigDecimal) expr.calculate(values("x", BigDecimal.ONE, "y", new BigDecimal("3")))).precision());
    }

    @Test
    void exchangeRateByQuotation() {
        ICalculateExpr expr = new ExrateConvertCalculateExpr("baseamount", "amount");
        BigDecimal amount = new BigDecimal("700");
        // Quotation 0 multiplies by the rate (700 × 7 = 4900) and quotation 1 divides by it (700 /
        // 7 = 100); without exrate the result is null.
        assertEquals(new BigDecimal("4900"), expr.calculate(values("amount", amount, "exrate", new BigDecimal("7"), "quotation", "0")));
        assertEquals(new BigDecimal("100"), expr.calculate(values("amount", amount, "exrate", new BigDecimal("7"), "quotation", "1")));
        assertNull(expr.calculate(values("amount", amount, "quotation", "1")));
    }

    @Test
    void unitConversion() {
        ICalculateExpr expr = new UnitConvertCalculateExpr("assistunit", "assistqty", "unit", "qty");
        DynamicObject box = AlgorithmHelperTest.unit(1L, "12", 0);
        BigDecimal qty = new BigDecimal("2");
        // Two of the unit built with 12 give 2 × 12 / 6 = 4 of the unit built with 6; the same
        // unit returns qty as it is, and a missing assistunit gives null.
        assertEquals(new BigDecimal("4"), expr.calculate(values("unit", box, "qty", qty, "assistunit", AlgorithmHelperTest.unit(2L, "6", 0))));
        assertEquals(qty, expr.calculate(values("unit", box, "qty", qty, "assistunit", box)));
        assertNull(expr.calculate(values("unit", box, "qty", qty)));
    }

    /**
     * Takes key, value pairs in turn; keys must be strings, and an odd count fails on the missing
     * last value.
     */
    private static Map<String, Object> values(Object... keyValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
        return values;
    }
}
