/*
 * Branches among expressions by a row's values. Each condition names one model field and a list of
 * quoted values, and conditions are tried in the order they were added. The factors collect every
 * condition field and every branch's factors, including the default's. A sorter therefore orders
 * this expression after anything that feeds any branch, not only the branch that runs.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * Runs the first expression whose condition holds for the row, else the default expression, else
 * gives the default value. A condition has the form {@code field in ('A','B')}.
 */
public class MulCondtionCalculateExpr implements ICalculateExpr {

	/**
	 * Group 1 is the field and group 2 is the text inside the parentheses. For "discounttype in
	 * ('A','B')" that gives discounttype and 'A','B'. The greedy (.*) runs to the last ')'.
	 */
	private static final Pattern IN_CONDITION = Pattern.compile("\\s*(\\w+)\\s+in\\s*\\((.*)\\)\\s*");

	private final String targetField;

	/**
	 * 条件表达式，按加入的先后
	 */
	private final List<ConditionExpr> conditionExprs = new ArrayList<>(4);

	private final Set<String> calFactors = new LinkedHashSet<>(16);

	private ICalculateExpr defaultExpr;

	private Object defaultValue;

	public MulCondtionCalculateExpr(String targetField) {
		this.targetField = targetField;
	}

	public void addConditionExpr(String condition, String formula) {
		addConditionExpr(condition, FormulaCalculateExpr.create(targetField, formula));
	}

	public void addConditionExpr(String condition, ICalculateExpr expr) {
		Matcher matcher = IN_CONDITION.matcher(condition);
		if (!matcher.matches()) {
			// Conditions in any other form, such as "=" comparisons, are rejected when the
			// expression is built, not when it is calculated.
			throw new IllegalArgumentException(condition);
		}
		Set<String> values = new HashSet<>(4);
		for (String value : matcher.group(2).split(",")) {
			// Each piece is trimmed, then one leading and one trailing quote are stripped: " 'B'"
			// becomes B. Unquoted values stay as written.
			values.add(value.trim().replaceAll("^'|'$", ""));
		}
		conditionExprs.add(new ConditionExpr(matcher.group(1), values, expr));
		calFactors.add(matcher.group(1));
		calFactors.addAll(expr.getCalFactors());
	}

	public void setDefaultExpr(String formula) {
		setDefaultExpr(FormulaCalculateExpr.create(targetField, formula));
	}

	public void setDefaultExpr(ICalculateExpr expr) {
		this.defaultExpr = expr;
		calFactors.addAll(expr.getCalFactors());
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public String getTargetField() {
		return targetField;
	}

	@Override
	public Collection<String> getCalFactors() {
		return calFactors;
	}

	@Override
	public Object calculate(Map<String, Object> values) {
		for (ConditionExpr conditionExpr : conditionExprs) {
			// Values are compared as strings. A missing value becomes "null", and BigDecimal 10
			// and 10.0 differ.
			if (conditionExpr.values().contains(String.valueOf(values.get(conditionExpr.field())))) {
				// The first matching branch's result is returned even when it is null. The default
				// is not tried after a match.
				return conditionExpr.expr().calculate(values);
			}
		}
		// A default expression takes precedence over a default value. With neither set, the result
		// is null, leaving the bill's value unchanged.
		if (defaultExpr != null) {
			return defaultExpr.calculate(values);
		}
		return defaultValue;
	}

	/**
	 * field in (values) --> expr
	 */
	private record ConditionExpr(String field, Set<String> values, ICalculateExpr expr) {
	}
}
