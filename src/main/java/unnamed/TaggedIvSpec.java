package unnamed;

import javax.crypto.spec.IvParameterSpec;
import org.bouncycastle.util.Arrays;

/**
 * IV spec that also carries an integer tag and optional extra bytes. The two-argument constructor
 * passes null extra bytes.
 */
public class TaggedIvSpec
		extends IvParameterSpec {

	public final int tag;
	public final byte[] extraBytes;

	/**
	 * Constructor - IV and tag.
	 * @param iv initialisation vector.
	 * @param tag tag to pass.
	 */
	public TaggedIvSpec(
			byte[] iv,
			int tag) {
		this(iv, tag, null);
	}

	/**
	 * Constructor - IV, tag and extra bytes.
	 * @param iv initialisation vector.
	 * @param tag tag to pass.
	 * @param extraBytes extra information to pass.
	 */
	public TaggedIvSpec(
			byte[] iv,
			int tag,
			byte[] extraBytes) {
		super(iv);
		this.tag = tag;
		this.extraBytes = Arrays.clone(extraBytes);
	}

	/**
	 * Get copy of the extra bytes.
	 * @return the extra bytes.
	 */
	public byte[] getExtraBytes() {
		return Arrays.clone(extraBytes);
	}

	/**
	 * Get the tag.
	 * @return the tag.
	 */
	public int getTag() {
		return tag;
	}

	/**
	 * Get the IV
	 * @return the IV
	 */
	public byte[] getIvBytes() {
		return getIV();
	}

}
