package kd.mpscmm.msbd.algorithm.model.expr.impl;

/**
 * Always null, so the bill's value of the target stands.
 */
public class NoneCalculateExpr extends ConstsCalculateExpr {

	public NoneCalculateExpr(String targetField) {
		super(targetField, null);
	}
}
