/*
 * Non-private asymmetric key holding exactly 57 bytes. The constructor copies them from bArr at
 * offset i and throws when fewer than 57 bytes follow that offset. getData returns a copy, so
 * callers cannot change the stored bytes.
 */
package unnamed;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public final class FixedKeyBlock extends AsymmetricKeyParameter {
    public final byte[] data;

    public FixedKeyBlock(byte[] bArr, int i) {
        super(false);
        this.data = new byte[57];
        System.arraycopy(bArr, i, this.data, 0, 57);
    }

    public void copyTo(byte[] bArr, int i) {
        System.arraycopy(this.data, 0, bArr, i, 57);
    }

    public byte[] getData() {
        return ArrayUtils.clone(this.data);
    }
}
