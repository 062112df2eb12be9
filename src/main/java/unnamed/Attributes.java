package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.util.Integers;

/**
 * A set of attributes.
 * <p>
 * Content is stored using Integers as keys and byte[]s as values.
 * </p>
 */
public class Attributes implements CipherParameters
{
    /**
     * Builder(Hashtable) casts every key to Integer, so other key types fail there.
     */
    public Hashtable attributes;

    /**
     * Create an empty attribute table.
     */
    public Attributes()
    {
        this(new Hashtable());
    }

    /**
     * Create an attribute table with the content of an existing one.
     */
    public Attributes(Hashtable attrs)
    {
        // The given table is shared, not copied, so outside changes to it show here.
        this.attributes = attrs;
    }

    /**
     * Return the content of the attribute of type 0 in this table.
     */
    public byte[] getPayload()
    {
        // Null when no type-0 attribute was put.
        return (byte[])attributes.get(Integers.valueOf(0));
    }

    /**
     * Return the attributes in this table.
     */
    public Hashtable getAttributes()
    {
        return this.attributes;
    }

    /**
     * Builder class for instantiating a table of attributes.
     */
    public static class Builder
    {
        public Hashtable attributes = new Hashtable();

        /**
         * Create an empty builder.
         */
        public Builder()
        {
        }

        /**
         * Create a builder with content initialized by a collection of existing attributes.
         *
         * @param attributes An existing collection of attributes to initialize the builder.
         */
        public Builder(Hashtable attributes)
        {
            // Entries are copied, so later puts leave the source table unchanged; the byte arrays
            // themselves are shared.
            Enumeration enumer = attributes.keys();

            while (enumer.hasMoreElements())
            {
                Integer type = (Integer)enumer.nextElement();

                this.attributes.put(type, attributes.get(type));
            }
        }

        /**
         * Build the attributes table from the content of this builder.
         *
         * @return An attributes instance.
         */
        public Attributes build()
        {
            // Hands over the builder's own table: puts after build also change the returned
            // Attributes.
            return new Attributes(attributes);
        }

        /**
         * Generic method to add an attribute to this builder.
         *
         * @param attrType  The type of the attribute to be added.
         * @param attrValue The non-null value of the attribute to be added.
         * @return The modified Builder.
         * @throws IllegalArgumentException if the attrValue is null or if the attrType is not a valid type.
         */
        public Builder putAttribute(int attrType, byte[] attrValue)
        {
            if (attrValue == null)
            {
                throw new IllegalArgumentException("Parameter value must not be null.");
            }
            // Accepts 0, 4 and 5..62 except 48; negatives, 1..3, 48 and 63 up are rejected.
            if (attrType != 0 && (attrType < 4 || attrType >= 63 || attrType == 48))
            {
                throw new IllegalArgumentException("Parameter types must be in the range 0,5..47,49..62.");
            }
            // Type 4 passes the range test above and is rejected here with its own message.
            if (attrType == 4)
            {
                throw new IllegalArgumentException("Parameter type 4 is reserved for internal use.");
            }

            // A repeated type replaces the earlier value.
            attributes.put(Integers.valueOf(attrType), attrValue);

            return this;
        }

        /**
         * Adds the attribute of type 0.
         *
         * @param payload the data to be added as the attribute of type 0.
         * @return this builder.
         */
        public Builder putPayload(byte[] payload)
        {
            // A null payload throws in putAttribute.
            this.putAttribute(0, payload);
            return this;
        }

    }
}
