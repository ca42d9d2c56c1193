/*
 * Builds the calculation steps for bills whose price excludes tax, under the key notaxbill. Unit
 * price, quantity and discount drive amount, and the tax and base-currency amounts follow from it.
 * The backward step depends on the edited field: amount solves price, while actualprice or
 * discountamount solves discountrate. The shared common steps are appended last.
 */
package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.DiscountTypeConditionExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.ExrateConvertCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

public final class NoTaxModelBillExprProvider extends AbstractModelExprProvider {

	@Override
	public List<ICalculateExpr> provide(String billentity, String changedProp) {
		List<ICalculateExpr> cals = new ArrayList<>(16);
		cals.add(FormulaCalculateExpr.create("priceandtax", "price * (1 + taxrate / 100)"));
		// The common list appended at the end computes them again.
		cals.add(FormulaCalculateExpr.create("actualprice", "amount / qty"));
		cals.add(FormulaCalculateExpr.create("actualtaxprice", "amountandtax / qty"));

		{
			
			DiscountTypeConditionExpr amountExpr = new DiscountTypeConditionExpr("amount");
			// Example: qty 10, price 50 and discountrate 10 give 450 under the rate rule; under
			// the per-unit rule discountrate is an amount per unit, giving 10 * (50 - 10) = 400.
			amountExpr.setRateExpr("qty * price * (1 - discountrate / 100)");
			amountExpr.setAmountExpr("qty * (price - discountrate)");
			// The fixed discount includes tax, so it is divided by (1 + taxrate/100) before it is
			// taken off the untaxed total; qty 10, price 50, discountamount 113 and taxrate 13
			// give 400.
			amountExpr.setFixAmtExpr("qty * price - discountamount/( 1 + taxrate/100)");
			amountExpr.setDefaultExpr("qty * price");
			cals.add(amountExpr);
		}
		
		// The sorter runs this after taxamount where the run computes it.
		cals.add(FormulaCalculateExpr.create("amountandtax", "amount + taxamount"));
		
		{
			DiscountTypeConditionExpr discoutAmtExpr = new DiscountTypeConditionExpr("discountamount");
			// The discount is measured on the taxed price; priceandtax 56.5, qty 10 and
			// discountrate 10 give 56.5.
			discoutAmtExpr.setRateExpr("priceandtax * qty * (discountrate/100)");
			discoutAmtExpr.setAmountExpr("discountrate * qty");
			discoutAmtExpr.setFixAmtNone();
			discoutAmtExpr.setDefaultValue(BigDecimal.ZERO);
			cals.add(discoutAmtExpr);
		}
		
		// Example: amount 450 and taxrate 13 give 58.5.
		cals.add(FormulaCalculateExpr.create("taxamount", "amount * taxrate/100"));
		cals.add(FormulaCalculateExpr.create("baseamountandtax", "baseamount + basetaxamount"));
		cals.add(new ExrateConvertCalculateExpr("basetaxamount", "taxamount"));
		cals.add(new ExrateConvertCalculateExpr("baseamount", "amount"));
		
		if("amount".equals(changedProp))
		{
			DiscountTypeConditionExpr priceExpr = new DiscountTypeConditionExpr("price");
			// Reverses the amount step; amount 450, qty 10 and discountrate 10 under the rate rule
			// give 450 / 10 / 0.9 = 50.
			priceExpr.setRateExpr("amount / qty / (1 - discountrate/100)");
			priceExpr.setAmountExpr("amount / qty + discountrate");
			priceExpr.setFixAmtExpr("(amount + discountamount / (1 + taxrate/100)) / qty");
			priceExpr.setDefaultExpr("amount / qty");
			cals.add(priceExpr);
		}
		else if("actualprice".equals(changedProp))
		{
			DiscountTypeConditionExpr discountRateExpr = new DiscountTypeConditionExpr("discountrate");
			// Example: price 50 and actualprice 45 give 10 under the rate rule and 5 under the
			// unit rule.
			discountRateExpr.setRateExpr("(price - actualprice) / price * 100");
			discountRateExpr.setAmountExpr("price - actualprice");
			discountRateExpr.setDefaultValue(BigDecimal.ZERO);
			cals.add(discountRateExpr);
		}else if("discountamount".equals(changedProp))
		{
			DiscountTypeConditionExpr discountRateExpr = new DiscountTypeConditionExpr("discountrate");
			// Example: discountamount 56.5, priceandtax 56.5 and qty 10 give a rate of 10.
			discountRateExpr.setRateExpr("discountamount / (priceandtax * qty) * 100");
			discountRateExpr.setAmountExpr("discountamount / (qty)");
			discountRateExpr.setDefaultValue(BigDecimal.ZERO);
			cals.add(discountRateExpr);
		}
		cals.addAll(getCommonPreinBillAlgorithm(billentity,changedProp));
		return cals;
	}

	@Override
	public String getKey() {
		return "notaxbill";
	}

}
