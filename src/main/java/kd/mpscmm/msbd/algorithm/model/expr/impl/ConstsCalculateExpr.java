/*
 * An expression with no factors that returns the value fixed at construction, whatever values it
 * is given. TopologicalCalExprSorter's reach never picks it up from an edit. A null value leaves
 * the bill's field unchanged.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * Always the same value.
 */
public class ConstsCalculateExpr implements ICalculateExpr {

	private final String targetField;

	private final Object value;

	public ConstsCalculateExpr(String targetField, Object value) {
		this.targetField = targetField;
		this.value = value;
	}

	@Override
	public String getTargetField() {
		return targetField;
	}

	@Override
	public Collection<String> getCalFactors() {
		return Collections.emptyList();
	}

	@Override
	public Object calculate(Map<String, Object> values) {
		return value;
	}
}
