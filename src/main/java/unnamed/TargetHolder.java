/*
 * Attribute holder exposing its public target field through getTarget; the field is null until
 * assigned.
 */
package unnamed;

public class TargetHolder implements AttributeHolder {
    public Target target;

    public Target getTarget() {
        return this.target;
    }
}
