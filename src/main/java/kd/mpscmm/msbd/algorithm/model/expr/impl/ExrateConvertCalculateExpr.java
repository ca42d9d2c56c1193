package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * Converts an amount to the base currency by the exchange rate: multiplied under direct quotation,
 * divided where quotation is "1" (indirect quotation).
 */
public class ExrateConvertCalculateExpr implements ICalculateExpr {

	private final String targetField;

	private final String sourceField;

	public ExrateConvertCalculateExpr(String targetField, String sourceField) {
		this.targetField = targetField;
		this.sourceField = sourceField;
	}

	@Override
	public String getTargetField() {
		return targetField;
	}

	@Override
	public Collection<String> getCalFactors() {
		return Arrays.asList(sourceField, "exrate", "quotation");
	}

	/**
	 * null where the source amount or the exchange rate is missing.
	 */
	@Override
	public Object calculate(Map<String, Object> values) {
		BigDecimal source = (BigDecimal) values.get(sourceField);
		BigDecimal exrate = (BigDecimal) values.get("exrate");
		if (source == null || exrate == null) {
			return null;
		}
		if ("1".equals(String.valueOf(values.get("quotation")))) {
			return source.divide(exrate, MathContext.DECIMAL128);
		}
		return source.multiply(exrate);
	}
}
