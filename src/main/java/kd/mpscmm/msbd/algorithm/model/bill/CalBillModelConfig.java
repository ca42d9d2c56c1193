package kd.mpscmm.msbd.algorithm.model.bill;

import java.util.HashMap;
import java.util.Map;

/**
 * The mapping of one bill entry: model fields to the bill fields behind them.
 */
public class CalBillModelConfig {

	/**
	 * 模型字段 --> 单据字段信息
	 */
	private final Map<String, FieldInfo> fieldInfos;

	/**
	 * 单据字段 --> 模型字段
	 */
	private final Map<String, String> modelFields = new HashMap<>(32);

	public CalBillModelConfig(Map<String, FieldInfo> fieldInfos) {
		this.fieldInfos = fieldInfos;
		for (Map.Entry<String, FieldInfo> fieldInfo : fieldInfos.entrySet()) {
			modelFields.put(fieldInfo.getValue().getFieldKey(), fieldInfo.getKey());
		}
	}

	/**
	 * @return the model field mapped to that bill field, or null
	 */
	public String getModelFieldBySrcField(String srcField) {
		return modelFields.get(srcField);
	}

	/**
	 * @return the bill field's info behind that model field, or null
	 */
	public FieldInfo getFieldInfoByModelKey(String modelKey) {
		return fieldInfos.get(modelKey);
	}
}
