package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.udojava.evalex.Expression;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * An arithmetic formula over model fields, evaluated on BigDecimal by EvalEx with 34 significant
 * digits. Its factors are the formula's variables.
 */
public class FormulaCalculateExpr implements ICalculateExpr {

	private final String targetField;

	private final String formula;

	private final Set<String> calFactors;

	private FormulaCalculateExpr(String targetField, String formula) {
		this.targetField = targetField;
		this.formula = formula;
		this.calFactors = new LinkedHashSet<>(newExpression().getUsedVariables());
	}

	public static FormulaCalculateExpr create(String targetField, String formula) {
		return new FormulaCalculateExpr(targetField, formula);
	}

	@Override
	public String getTargetField() {
		return targetField;
	}

	@Override
	public Collection<String> getCalFactors() {
		return calFactors;
	}

	/**
	 * null where a factor has no value or the formula divides by zero.
	 */
	@Override
	public Object calculate(Map<String, Object> values) {
		// An EvalEx expression holds its variables, so each run gets its own.
		Expression expression = newExpression();
		for (String factor : calFactors) {
			Object value = values.get(factor);
			if (value == null) {
				return null;
			}
			expression.setVariable(factor, (BigDecimal) value);
		}
		try {
			return expression.eval(false);
		} catch (ArithmeticException e) {
			return null;
		}
	}

	private Expression newExpression() {
		return new Expression(formula, MathContext.DECIMAL128);
	}
}
