package unnamed;

/**
 * Build-time switches of the app. {@code socketV2} picks the {@code url2} entries of the {@code server.json} asset
 * (the second socket server generation) instead of {@code url}.
 */
public final class BuildFlags {
    public static final Boolean socketV2 = Boolean.FALSE;

    private BuildFlags() {
    }
}
