/*
 * Evaluates a list of calculation expressions against one bill model and returns a map from each
 * target field to its computed value. doCalculate hands the list to calculateValue. For each
 * expression it gathers the factors through getValueMap, which prefers results of earlier
 * expressions over the model's stored values, and it keeps only non-null results.
 */
package kd.mpscmm.msbd.algorithm.model;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * Runs the expressions strictly in list order, the order that the sorter gives. Each expression
 * can read results of the ones before it.
 */
public class AlgorithmExecutor {
	
	private List<ICalculateExpr> calExprs = Collections.emptyList();
	
	
	public AlgorithmExecutor(List<ICalculateExpr> calExprs) {
		// A null list keeps the empty default, so doCalculate then returns an empty map.
		if (calExprs != null) {
			this.calExprs = calExprs;
		}
	}
	
	
	public Map<String, Object> doCalculate(ICalBillModel billModel)
	{
		List<ICalculateExpr> sortedCalExprs = getCalExprs();
		return calculateValue(billModel, sortedCalExprs);
	}

	
	private List<ICalculateExpr> getCalExprs()
	{
		return this.calExprs;
	}
	
	
	private Map<String,Object> calculateValue(ICalBillModel billModel,
			List<ICalculateExpr> sortedCalExprs) {
		Map<String,Object> calculatedValueMap = new HashMap<>(16);
		for(ICalculateExpr expr : sortedCalExprs)
		{
			Map<String, Object> valueMap = getValueMap(billModel, calculatedValueMap, expr.getCalFactors());
			Object calculateValue = expr.calculate(valueMap);
			// A null result is not stored, so later expressions that read this field fall back to
			// the model's value.
			if(calculateValue != null) {
				// A later expression with the same target overwrites the earlier result.
				calculatedValueMap.put(expr.getTargetField(), calculateValue);
			}
		}
		return  calculatedValueMap;
	}
	
	/**
	 * 根据字段，查询该字段对应的值，如果是结果值，则直接取结果值
	 */
	private Map<String,Object> getValueMap(ICalBillModel model,
			Map<String,Object> calculatedValueMap,
			Collection<String> fieldKey)
	{
		Map<String,Object> valueMap = new HashMap<>(16);
		for(String key : fieldKey)
		{
			Object calculatedValue = calculatedValueMap.get(key);
			// Stored results are never null, so null here means not computed yet; the model's
			// value that is used instead may itself be null.
			if(calculatedValue != null)
			{
				valueMap.put(key, calculatedValue);
				continue;
			}
			valueMap.put(key, model.getValue(key));
		}
		return valueMap;
	}
}
