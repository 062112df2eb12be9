/*
 * Precomputation record that holds an array of F2m curve points. The array is null until setValues
 * is called, and it is stored and returned by reference.
 */
package unnamed;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.PreCompInfo;

public class ValuesHolder 
	implements PreCompInfo
{
    public ECPoint.AbstractF2m[] values;

    public ValuesHolder() {
        values = null;
    }

    public ECPoint.AbstractF2m[] getValues() {
        return values;
    }

    public void setValues(ECPoint.AbstractF2m[] values) {
        this.values = values;
    }
}
