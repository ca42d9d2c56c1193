package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * Converts a quantity from one unit to another. One of a bd_measureunits unit is numerator /
 * denominator of its group's base unit.
 */
public class UnitConvertCalculateExpr implements ICalculateExpr {

	private final String destUnit;

	private final String destQty;

	private final String srcUnit;

	private final String srcQty;

	public UnitConvertCalculateExpr(String destUnit, String destQty, String srcUnit, String srcQty) {
		this.destUnit = destUnit;
		this.destQty = destQty;
		this.srcUnit = srcUnit;
		this.srcQty = srcQty;
	}

	@Override
	public String getTargetField() {
		return destQty;
	}

	@Override
	public Collection<String> getCalFactors() {
		return Arrays.asList(destUnit, srcUnit, srcQty);
	}

	/**
	 * null where a unit or the quantity is missing.
	 */
	@Override
	public Object calculate(Map<String, Object> values) {
		DynamicObject dest = (DynamicObject) values.get(destUnit);
		DynamicObject src = (DynamicObject) values.get(srcUnit);
		BigDecimal qty = (BigDecimal) values.get(srcQty);
		if (dest == null || src == null || qty == null) {
			return null;
		}
		if (dest.getLong("id") == src.getLong("id")) {
			return qty;
		}
		// qty * (src numerator / src denominator) / (dest numerator / dest denominator)
		BigDecimal dividend = qty.multiply((BigDecimal) src.get("numerator"))
				.multiply((BigDecimal) dest.get("denominator"));
		BigDecimal divisor = ((BigDecimal) src.get("denominator")).multiply((BigDecimal) dest.get("numerator"));
		return dividend.divide(divisor, MathContext.DECIMAL128);
	}
}
