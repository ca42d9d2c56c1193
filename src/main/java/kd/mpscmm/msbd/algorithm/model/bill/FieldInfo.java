/*
 * An immutable description of one mapped bill field, built by BillMappingCache from entity
 * metadata. Its control field info is another FieldInfo, resolved head-first the same way, or null
 * when the property names no control field.
 */
package kd.mpscmm.msbd.algorithm.model.bill;

/**
 * A bill field as the calculation sees it.
 */
public class FieldInfo {

	private final String fieldKey;

	private final boolean headField;

	/**
	 * price、amount、qty，其他字段为 null
	 */
	private final String fieldProp;

	/**
	 * 控制精度的币别或计量单位字段
	 */
	private final FieldInfo controlFieldInfo;

	public FieldInfo(String fieldKey, boolean headField, String fieldProp, FieldInfo controlFieldInfo) {
		this.fieldKey = fieldKey;
		this.headField = headField;
		this.fieldProp = fieldProp;
		this.controlFieldInfo = controlFieldInfo;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public boolean isHeadField() {
		return headField;
	}

	public String getFieldProp() {
		return fieldProp;
	}

	public FieldInfo getControlFieldInfo() {
		return controlFieldInfo;
	}
}
