/*
 * Lets the calculation read one bill row by model field and name its bill. getValueWithDef adds a
 * fallback for null values.
 */
package kd.sdk.mpscmm.msbd.algorithm.entity;

/**
 * <b>计算的业务模型</b>：按模型字段读取单据行的值
 */
public interface ICalBillModel {

    String getBillEntity();

    Object getValue(String field);

    /**
     * @return 模型字段的值，为 null 时返回 def
     */
    default Object getValueWithDef(String field, Object def) {
        Object value = getValue(field);
        return value == null ? def : value;
    }
}
