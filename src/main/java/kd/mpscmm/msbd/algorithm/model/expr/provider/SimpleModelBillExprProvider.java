package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * Model without tax or discount, key simplebill. amount is qty times price; an edited amount gives
 * the price.
 */
public final class SimpleModelBillExprProvider extends AbstractModelExprProvider {

	@Override
	public List<ICalculateExpr> provide(String billentity, String changedProp) {
		List<ICalculateExpr> cals = new ArrayList<>(16);
		cals.add(FormulaCalculateExpr.create("amount", "qty * price"));
		if ("amount".equals(changedProp)) {
			cals.add(FormulaCalculateExpr.create("price", "amount / qty"));
		}
		cals.addAll(getQtyPreinBillAlgorithm());
		return cals;
	}

	@Override
	public String getKey() {
		return "simplebill";
	}

}
