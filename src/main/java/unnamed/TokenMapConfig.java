/*
 * Adds a tokenMapProvider string to BaseResponse, with a plain getter and setter and no
 * validation.
 */
package unnamed;

public final class TokenMapConfig extends BaseResponse {

    public String tokenMapProvider;

    public final String getTokenMapProvider() {
        return this.tokenMapProvider;
    }

    public final void setTokenMapProvider(String tokenMapProvider) {
        this.tokenMapProvider = tokenMapProvider;
    }
}
