/*
 * Reads a mapped field's value from a bill row. Head fields come from the row's parent, so a row
 * built without its head as parent cannot supply them.
 */
package kd.mpscmm.msbd.algorithm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msbd.algorithm.model.bill.FieldInfo;

public class DynamicObjectUtils {

    /**
     * 从单据行取字段值，表头字段从其父对象取
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValueFromEntry(DynamicObject entry, FieldInfo fieldInfo) {
        DynamicObject owner = fieldInfo.isHeadField() ? (DynamicObject) entry.getParent() : entry;
        return (T) owner.get(fieldInfo.getFieldKey());
    }
}
