// Stand-in for the host ERP platform's class of the same name, which can't be had here.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;

/**
 * A bill head's or entry's type with the fields that stand on it.
 */
public class EntityType extends DynamicObjectType {

    private final Map<String, FieldProp> properties = new HashMap<>(32);

    public EntityType(String name) {
        super(name);
    }

    public void addProperty(FieldProp property) {
        properties.put(property.getName(), property);
    }

    /**
     * null where no such field stands on this type.
     */
    public FieldProp findProperty(String name) {
        return properties.get(name);
    }
}
