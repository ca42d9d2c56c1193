/*
 * Builds the calculation steps for bills whose price includes tax, under the key taxbill. Taxed
 * price and quantity drive amountandtax, and taxamount, amount, price and the base-currency values
 * follow from it. The backward step depends on the edited field: amountandtax solves priceandtax,
 * while actualtaxprice or discountamount solves discountrate. The shared common steps are appended
 * last.
 */
package kd.mpscmm.msbd.algorithm.model.expr.provider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.impl.ConstsCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.DiscountTypeConditionExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.ExrateConvertCalculateExpr;
import kd.mpscmm.msbd.algorithm.model.expr.impl.FormulaCalculateExpr;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

public final class TaxModelBillExprProvider extends AbstractModelExprProvider {

	@Override
	public List<ICalculateExpr> provide(String billentity, String changedProp) {
		List<ICalculateExpr> cals = new ArrayList<>(16);
		// Example: priceandtax 113 and taxrate 13 give price 100.
		cals.add(FormulaCalculateExpr.create("price", "priceandtax / ( 1 + taxrate / 100 )"));
		cals.add(FormulaCalculateExpr.create("actualprice", "amount / qty"));
		cals.add(FormulaCalculateExpr.create("actualtaxprice", "amountandtax / qty"));
		// The sorter runs this after amountandtax and taxamount where the run computes them.
		cals.add(FormulaCalculateExpr.create("amount", "amountandtax - taxamount"));

		// Only an edited actualtaxprice makes amountandtax follow the discount type. Otherwise it
		// subtracts discountamount.
		if("actualtaxprice".equals(changedProp))
		{
			// 含折扣的金额和税金的首要价源为实际含税单价 
			DiscountTypeConditionExpr amountAndTaxExpr  = new DiscountTypeConditionExpr("amountandtax");
			amountAndTaxExpr.setRateExpr("priceandtax * qty * (1 - discountrate / 100 )");
			amountAndTaxExpr.setAmountExpr("(priceandtax - discountrate) * qty");
			amountAndTaxExpr.setFixAmtExpr("priceandtax * qty - discountamount");
			amountAndTaxExpr.setDefaultExpr("priceandtax * qty");
			cals.add(amountAndTaxExpr);
		}else
		{
			// Example: priceandtax 113, qty 10 and discountamount 113 give 1017.
			cals.add(FormulaCalculateExpr.create("amountandtax", "priceandtax * qty - discountamount"));
		}

		{

			DiscountTypeConditionExpr discountAmountExpr = new DiscountTypeConditionExpr("discountamount");
			discountAmountExpr.setRateExpr("priceandtax * ( discountrate / 100 ) * qty");
			discountAmountExpr.setAmountExpr("discountrate * qty");
			discountAmountExpr.setFixAmtNone();
			discountAmountExpr.setDefaultExpr(new ConstsCalculateExpr("discountamount", BigDecimal.ZERO));
			cals.add(discountAmountExpr);
		}

		// Tax is taken out of the taxed total; amountandtax 1130 and taxrate 13 give 1130 / 113 *
		// 13 = 130.
		cals.add(FormulaCalculateExpr.create("taxamount", "amountandtax / ( 100 + taxrate ) * taxrate"));
		cals.add(new ExrateConvertCalculateExpr("baseamountandtax", "amountandtax"));
		cals.add(new ExrateConvertCalculateExpr("basetaxamount", "taxamount"));
		// The base amount is the difference of the two converted values rather than a conversion
		// of amount.
		cals.add(FormulaCalculateExpr.create("baseamount", "baseamountandtax - basetaxamount"));

		if("amountandtax".equals(changedProp))
		{
			DiscountTypeConditionExpr priceAndTaxExpr = new DiscountTypeConditionExpr("priceandtax");
			// Example: amountandtax 1017, qty 10 and discountrate 10 under the rate rule give
			// 101.7 / 0.9 = 113.
			priceAndTaxExpr.setRateExpr("amountandtax / qty / (1 - discountrate/100)");
			priceAndTaxExpr.setAmountExpr("amountandtax / qty + discountrate");
			// The fixed discount is added back before dividing; 1017 plus 113 over qty 10 gives
			// 113.
			priceAndTaxExpr.setFixAmtExpr("(amountandtax + discountamount) / qty");
			priceAndTaxExpr.setDefaultExpr("amountandtax / qty");
			cals.add(priceAndTaxExpr);
		}
		else if("actualtaxprice".equals(changedProp))
		{
			DiscountTypeConditionExpr discountRateExpr = new DiscountTypeConditionExpr("discountrate");
			// Example: priceandtax 113 and actualtaxprice 101.7 give 10.
			discountRateExpr.setRateExpr("(priceandtax - actualtaxprice) / priceandtax * 100");
			// Under the per-unit rule the rate field holds the discount per unit, for example 113
			// - 101.7 = 11.3.
			discountRateExpr.setAmountExpr("priceandtax - actualtaxprice");
			discountRateExpr.setDefaultValue(BigDecimal.ZERO);
			cals.add(discountRateExpr);
		}else if("discountamount".equals(changedProp))
		{

			DiscountTypeConditionExpr discountRateExpr = new DiscountTypeConditionExpr("discountrate");
			// Example: discountamount 113, priceandtax 113 and qty 10 give 10.
			discountRateExpr.setRateExpr("discountamount /(priceandtax * qty ) * 100");
			discountRateExpr.setAmountExpr("discountamount / qty");
			discountRateExpr.setDefaultValue(BigDecimal.ZERO);
			cals.add(discountRateExpr);
		}
		cals.addAll(getCommonPreinBillAlgorithm(billentity,changedProp));
		return cals;
	}

	@Override
	public String getKey() {
		return "taxbill";
	}

}
