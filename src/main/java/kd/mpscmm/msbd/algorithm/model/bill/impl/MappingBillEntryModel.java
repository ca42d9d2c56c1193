/*
 * Adapts one bill entry row to ICalBillModel so that expressions can read values by model key.
 * getValue maps the key to a bill field through the config and reads it from the row, or from the
 * row's parent for header fields.
 */
package kd.mpscmm.msbd.algorithm.model.bill.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msbd.algorithm.model.bill.CalBillModelConfig;
import kd.mpscmm.msbd.algorithm.model.bill.FieldInfo;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;

public class MappingBillEntryModel implements ICalBillModel {
	
	private String billEntity;
	
	private DynamicObject obj;
	
	private CalBillModelConfig config;
	
	public Long getPkId() {
		return this.obj.getLong("id");
	}

	
	public MappingBillEntryModel(CalBillModelConfig config, String billEntiy, DynamicObject obj) {
		this.billEntity = billEntiy;
		this.obj = obj;
		this.config = config;
	}

	@Override
	public String getBillEntity() {
		return billEntity;
	}
	
	@Override
	public Object getValue(String field) {
		FieldInfo mappingField = this.config.getFieldInfoByModelKey(field);
		// An unmapped key yields null rather than an error, and the executor passes that null on
		// as the factor value.
		if (mappingField == null)
			return null;
		// Header fields need the row to have a parent DynamicObject.
		if (mappingField.isHeadField())
			return ((DynamicObject) this.obj.getParent()).get(mappingField.getFieldKey());
		return this.obj.get(mappingField.getFieldKey());
	}

}
