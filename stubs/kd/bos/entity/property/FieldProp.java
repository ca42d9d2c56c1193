// Stand-in for the host ERP platform's field metadata, which can't be had here.
package kd.bos.entity.property;

/**
 * A bill field's metadata: its key, its kind ("price", "amount", "qty", or null for any other
 * field) and the currency or unit field that controls its precision, or null.
 */
public class FieldProp {

    private final String name;

    private final String kind;

    private final String controlPropName;

    public FieldProp(String name, String kind, String controlPropName) {
        this.name = name;
        this.kind = kind;
        this.controlPropName = controlPropName;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getControlPropName() {
        return controlPropName;
    }
}
