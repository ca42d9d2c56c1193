// Stand-in for the host ERP platform's class of the same name, which can't be had here.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A bill row or base-data object: values by field key, its type, and its parent row (the bill
 * head for an entry row).
 */
public class DynamicObject {

    private final DynamicObjectType dataEntityType;

    private final Object parent;

    private final Map<String, Object> values = new HashMap<>(16);

    public DynamicObject(DynamicObjectType dataEntityType) {
        this(dataEntityType, null);
    }

    public DynamicObject(DynamicObjectType dataEntityType, Object parent) {
        this.dataEntityType = dataEntityType;
        this.parent = parent;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public Object getParent() {
        return parent;
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * 0 where the field holds no value.
     */
    public long getLong(String key) {
        Object value = values.get(key);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }
}
