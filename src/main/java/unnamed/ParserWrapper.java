/*
 * Adapts an InternalParser to the TextParser interface by delegating both calls, turning the
 * CharSequence argument into a String first.
 */
package unnamed;

public class ParserWrapper implements TextParser {
    public final InternalParser parser;

    public ParserWrapper(InternalParser parser) {
        this.parser = parser;
    }

    /**
     * An ExtendedParser is returned as is, cast to TextParser, rather than wrapped; null yields
     * null, and any other parser gets a new wrapper.
     */
    public static TextParser wrap(InternalParser parser) {
        if (parser instanceof ExtendedParser) {
            return (TextParser) parser;
        }
        if (parser == null) {
            return null;
        }
        return new ParserWrapper(parser);
    }

    @Override
    public int parseInto(ParseBucket parseBucket, CharSequence charSequence, int n) {
        return this.parser.parseInto(parseBucket, charSequence.toString(), n);
    }

    public InternalParser getParser() {
        return this.parser;
    }

    @Override
    public int estimateParsedLength() {
        return this.parser.estimateParsedLength();
    }
}
