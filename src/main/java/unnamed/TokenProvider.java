/*
 * Each provide call fetches a token from TokenSource and passes it through a not-null check before
 * returning it.
 */
package unnamed;

public final class TokenProvider implements SetProvider {
    public final TokenModule source;

    public TokenProvider(TokenModule source) {
        this.source = source;
    }

    @Override
    public final Object provide() {
        String token = TokenSource.getToken();
        ProvisionChecks.checkNotNull(token);
        return token;
    }
}
