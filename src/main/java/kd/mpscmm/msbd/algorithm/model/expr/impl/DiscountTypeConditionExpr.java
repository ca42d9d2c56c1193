/*
 * Builds a condition expression whose result depends on the row's discount type. Each setter adds
 * a branch through addConditionExpr: the rate rule for A or PRECENT, the per-unit amount rule for
 * B or PREUNIT and the fixed total rule for C or TOTAL.
 */
package kd.mpscmm.msbd.algorithm.model.expr.impl;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

public class DiscountTypeConditionExpr extends MulCondtionCalculateExpr {


	public DiscountTypeConditionExpr(String targetField) {
		super(targetField);
	}

	public void setRateExpr(String expr)
	{
		addConditionExpr("discounttype in ('A','PRECENT')", expr);
	}
	
	public void setAmountExpr(String expr)
	{
		addConditionExpr("discounttype in ('B','PREUNIT')", expr);
	}
	
	public void setFixAmtNone()
	{
		// setFixAmtNone and setFixAmtExpr register under the same condition text, here with a
		// NoneCalculateExpr.
		addConditionExpr("discounttype in ('C','TOTAL')", new NoneCalculateExpr(getTargetField()));
	}
	
	public void setFixAmtExpr(ICalculateExpr expr)
	{
		addConditionExpr("discounttype in ('C','TOTAL')", expr);
	}
	
	public void setFixAmtExpr(String exprStr)
	{
		setFixAmtExpr(FormulaCalculateExpr.create(getTargetField(), exprStr));
	}
}
