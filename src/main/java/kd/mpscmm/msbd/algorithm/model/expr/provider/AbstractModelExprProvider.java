/*
 * Supplies the calculation steps shared by the tax and no-tax providers: actual prices derived
 * from the amounts and quantity, followed by two unit conversion steps that target baseqty and
 * assistqty from unit and qty.
 */
package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.UnitConvertCalculateExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalExprProvider;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

public abstract class AbstractModelExprProvider implements ICalExprProvider{

	protected List<ICalculateExpr> getCommonPreinBillAlgorithm(String billentity, String changedProp){
		List<ICalculateExpr> cals = new ArrayList<>(16);
		// Example: amount 90 and qty 3 give actualprice 30.
		cals.add(FormulaCalculateExpr.create("actualprice", "amount / qty"));
		cals.add(FormulaCalculateExpr.create("actualtaxprice", "amountandtax / qty"));
		cals.addAll(getQtyPreinBillAlgorithm());
		return cals;
	}	
	
	/**
	 * Kept apart from the common list so that a subclass can reuse or override the quantity steps
	 * alone.
	 */
	protected List<ICalculateExpr> getQtyPreinBillAlgorithm(){
		List<ICalculateExpr> cals = new ArrayList<>(16);
		cals.add(new UnitConvertCalculateExpr("baseunit","baseqty","unit","qty"));
		cals.add(new UnitConvertCalculateExpr("assistunit","assistqty","unit","qty"));
		return cals;
	}
}
