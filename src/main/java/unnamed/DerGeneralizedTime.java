/*
 * Holds a GeneralizedTime value in the inherited time bytes and writes it as a DER element with
 * tag 24. Both encode and encodedLength take their content from getNormalizedBytes, so the length
 * they report always matches the bytes written. Normalization fills in missing minutes and seconds
 * and removes trailing zeros from any fractional seconds, but only for values ending in 'Z'. Other
 * values pass through unchanged.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

public class DerGeneralizedTime extends Asn1Encodable
{
    public DerGeneralizedTime(
        Date date)
    {
        super(date);
    }

    public DerGeneralizedTime(
        byte[]  bytes)
    {
        super(bytes);
    }

    @Override
    public void encode(
            EncodingWriter out)
            throws IOException
    {
        // tag 24: GeneralizedTime
        out.writeEncoded(24, getNormalizedBytes());
    }

    @Override
    public int encodedLength()

    {
        int length = getNormalizedBytes().length;

        // The total is one tag byte, then the bytes LengthEncoder needs to encode the content
        // length, then the content itself.
        return 1 + LengthEncoder.lengthOfLength(length) + length;
    }

    /**
     * Returns the stored time with minutes and seconds filled in and trailing fractional zeros removed.
     * @return the normalized bytes.
     */
    public final byte[] getNormalizedBytes()
    {
        byte[] bytes = this.time;
        
        //
        // standardise the format.
        //
        if (bytes[bytes.length - 1] == 'Z')
        {
            // Example: an 11-byte value that stops at the hour and then 'Z' becomes 15 bytes. The
            // first 10 bytes are copied, and "0000Z" is written at offset 10, over where the old
            // 'Z' was.
            if (!hasMinutes())
            {
                bytes = new byte[this.time.length + 4];

                System.arraycopy(this.time, 0, bytes, 0, this.time.length - 1);
                System.arraycopy(StringBytes.toByteArray("0000Z"), 0, bytes, this.time.length - 1, 5);

                return bytes;
            }
            else if (!hasSeconds())
            {
                // Minutes are present but seconds are not, so the result grows by two bytes and
                // "00Z" replaces the old trailing 'Z'.
                bytes = new byte[this.time.length + 2];

                System.arraycopy(this.time, 0, bytes, 0, this.time.length - 1);
                System.arraycopy(StringBytes.toByteArray("00Z"), 0, bytes, this.time.length - 1, 3);

                return bytes;
            }
            else if (hasFractionalSeconds())
            {
                //
                // strip trailing zeros if present
                //
                int index = this.time.length - 2;
                // The scan starts just before the 'Z' and steps back over '0' bytes. The index > 0
                // check stops it from running past the start of the array.
                while (index > 0 && bytes[index] == '0')
                {
                    index--;
                }

                // If every fractional digit was zero, the dot is dropped as well, so ".000Z" ends
                // up as just "Z" after the seconds. Otherwise ".500Z" is cut to ".5Z".
                if (bytes[index] == '.')
                {
                    bytes = new byte[index + 1];

                    System.arraycopy(this.time, 0, bytes, 0, index);

                    bytes[index] = 'Z';
                }
                else
                {
                    bytes = new byte[index + 2];

                    System.arraycopy(this.time, 0, bytes, 0, index + 1);

                    bytes[index + 1] = 'Z';
                }

                return bytes;
            }
            // else it's Z anyway
        }

        // When nothing needs changing, this is the stored array itself and not a copy. Writing to
        // it from outside changes this object's value.
        return bytes;
    }
}
