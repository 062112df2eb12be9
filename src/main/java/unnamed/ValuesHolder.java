package unnamed;

/**
 * Mutable holder; values stays null until setValues. The getter returns the stored array itself.
 */
public class ValuesHolder 
	implements PrecomputedInfo
{
    public ECPointResult.Point[] values;

    public ValuesHolder() {
        values = null;
    }

    public ECPointResult.Point[] getValues() {
        return values;
    }

    public void setValues(ECPointResult.Point[] values) {
        this.values = values;
    }
}
